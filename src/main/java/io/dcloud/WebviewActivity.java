package io.dcloud;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;

/**
 * Shows the page whose address the starting intent carries in its "url" extra.
 */
public class WebviewActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WebView webView = new WebView(this);
        // The WebView is the only child of android.R.id.content, and tests find it at index 0.
        setContentView(webView);
        webView.loadUrl(getIntent().getStringExtra("url"));
    }
}
