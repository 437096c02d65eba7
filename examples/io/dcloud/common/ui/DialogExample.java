/*
 * Shows the privacy dialog as a host app would and prints what the dialog holds. It then taps the
 * link and follows the started intent into WebviewActivity, and prints the url that page loaded.
 * Last it taps agree, and converts the same HTML with LinkTextHelper to print each span and the
 * text it covers. The dialog is read back from Robolectric after show, because its views are found
 * by id.
 */
package io.dcloud.common.ui;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import io.dcloud.WebviewActivity;
import io.dcloud.base.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * Shows the privacy dialog as a host app would, taps its link and its agree button, and prints what
 * shows and what was started.
 */
@RunWith(RobolectricTestRunner.class)
public class DialogExample {
    static final String HTML = "Please read our <a href=\"https://example.com/privacy\">privacy policy</a>.";

    @Test
    public void run() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        PrivacyDialogBuilder builder = new PrivacyDialogBuilder(activity);
        // Sets the title text and colour, then the content's HTML, colour and alignment. The
        // content shows the HTML's visible text with the anchor turned into a link.
        builder.setContentText("Privacy", Color.BLACK).setContentStyle(HTML, Color.DKGRAY, "left");
        // The button labels come from these string resources. Each listener prints a line so the
        // console shows which one ran.
        builder.getOptions().setSureButton(R.string.dcloud_privacy_agree,
                (d, which) -> System.out.println("agree listener ran"));
        builder.getOptions().setCancelButton(R.string.dcloud_privacy_disagree,
                (d, which) -> System.out.println("disagree listener ran"));
        builder.show();

        Dialog dialog = ShadowDialog.getLatestDialog();
        TextView content = dialog.findViewById(R.id.tv_privacy_content);
        System.out.println("title: " + ((TextView) dialog.findViewById(R.id.tv_custom_privacy_title)).getText());
        System.out.println("content: " + content.getText());
        System.out.println("buttons: " + ((TextView) dialog.findViewById(R.id.btn_custom_privacy_sure)).getText()
                + " / " + ((TextView) dialog.findViewById(R.id.btn_custom_privacy_cancel)).getText());

        // Only the builder's own LinkSpan is tapped; any other ClickableSpan on the text is
        // skipped.
        Spanned text = (Spanned) content.getText();
        for (ClickableSpan span : text.getSpans(0, text.length(), ClickableSpan.class)) {
            if (span instanceof PrivacyDialogBuilder.LinkSpan) {
                span.onClick(content);
            }
        }
        // Robolectric only records the start and does not launch the activity. This call takes the
        // recorded intent off its queue.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        System.out.println("started: " + intent + " url=" + intent.getStringExtra("url")
                + " ANIM=" + intent.getStringExtra("ANIM"));
        // Launches WebviewActivity by hand with the recorded intent, so its onCreate reads the url
        // extra.
        WebviewActivity page = Robolectric.buildActivity(WebviewActivity.class, intent).setup().get();
        // WebviewActivity's only content view is the WebView, so it is child 0 of
        // android.R.id.content.
        WebView webView = (WebView) page.<ViewGroup>findViewById(android.R.id.content).getChildAt(0);
        System.out.println("WebviewActivity loaded: " + shadowOf(webView).getLastLoadedUrl());

        // The agree listener prints before the dialog closes, so the next line prints false.
        dialog.findViewById(R.id.btn_custom_privacy_sure).performClick();
        System.out.println("dialog showing after agree: " + dialog.isShowing());

        Spanned linked = (Spanned) LinkTextHelper.getInstance(activity).toLinkedText(HTML);
        // Prints spans of every type, so both the styling spans and the click spans show up with
        // the link word they cover.
        for (Object span : linked.getSpans(0, linked.length(), Object.class)) {
            System.out.println("LinkTextHelper span: " + span.getClass().getName() + " on \""
                    + linked.subSequence(linked.getSpanStart(span), linked.getSpanEnd(span)) + "\"");
        }
    }
}
