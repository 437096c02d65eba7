/*
 * Shows the privacy dialog through Robolectric and checks its views, buttons, back-press handling,
 * link styling, window size and the activity a link tap starts. setUp gives each test a fresh
 * activity and a builder whose title and HTML content are already set. Tests therefore only add
 * buttons or a layout before show. linkSpan and drawn expose a link's colour and underline.
 * assertWebviewIntent holds the expectations shared by every link tap: target, url, animation and
 * flags.
 */
package io.dcloud.common.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.text.style.TextAppearanceSpan;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;

import io.dcloud.WebviewActivity;
import io.dcloud.base.R;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class PrivacyDialogBuilderTest {
    static final String URL = "https://example.com/privacy";
    /**
     * The visible text is "Read the policy first.", so the link word "policy" covers offsets 9 to
     * 15.
     */
    static final String HTML = "Read the <a href=\"" + URL + "\">policy</a> first.";

    private Activity activity;
    private PrivacyDialogBuilder builder;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        builder = new PrivacyDialogBuilder(activity);
        builder.setContentText("Privacy", Color.BLACK).setContentStyle(HTML, Color.DKGRAY, "left");
    }

    /**
     * The dialog is taken as Robolectric's latest shown dialog. The first test checks that a
     * second show reuses the same Dialog object.
     */
    private Dialog show() {
        builder.show();
        return ShadowDialog.getLatestDialog();
    }

    private static ClickableSpan linkSpan(Dialog dialog) {
        Spanned text = (Spanned) ((TextView) dialog.findViewById(R.id.tv_privacy_content)).getText();
        // Takes the first LinkSpan on the content text; with none, the index throws and the test
        // fails.
        return text.getSpans(0, text.length(), PrivacyDialogBuilder.LinkSpan.class)[0];
    }

    private static TextPaint drawn(ClickableSpan span) {
        TextPaint paint = new TextPaint();
        // Starts from a blank paint, so the colour and underline read back come only from the
        // span.
        span.updateDrawState(paint);
        return paint;
    }

    @Test
    public void showsTitleContentAndButtonsWhoseListenersRunBeforeItCloses() {
        List<String> events = new ArrayList<>();
        builder.getOptions().setSureButton(R.string.dcloud_privacy_agree,
                (d, which) -> events.add("agree, showing=" + ((Dialog) d).isShowing()));
        builder.getOptions().setCancelButton(R.string.dcloud_privacy_disagree, (d, which) -> events.add("disagree"));
        Dialog dialog = show();

        TextView title = dialog.findViewById(R.id.tv_custom_privacy_title);
        TextView content = dialog.findViewById(R.id.tv_privacy_content);
        Button sure = dialog.findViewById(R.id.btn_custom_privacy_sure);
        assertEquals("Privacy", title.getText().toString());
        assertEquals(Color.BLACK, title.getCurrentTextColor());
        assertEquals("Read the policy first.", content.getText().toString());
        assertEquals(Color.DKGRAY, content.getCurrentTextColor());
        // The mask drops the vertical bits, so only the "left" alignment is compared.
        assertEquals(Gravity.LEFT, content.getGravity() & Gravity.HORIZONTAL_GRAVITY_MASK);
        assertEquals("Agree", sure.getText().toString());
        assertEquals("Disagree", ((Button) dialog.findViewById(R.id.btn_custom_privacy_cancel)).getText().toString());

        // Neither an outside touch nor the back key may close the dialog; only the buttons do.
        assertFalse(shadowOf(dialog).isCancelableOnTouchOutside());
        dialog.onBackPressed();
        assertTrue(dialog.isShowing());

        sure.performClick();
        assertEquals(List.of("agree, showing=true"), events);
        assertFalse(dialog.isShowing());

        // A show after dismiss brings back the very same dialog.
        assertSame(dialog, show());
        assertTrue(dialog.isShowing());
    }

    @Test
    public void defaultLayoutDrawsLinksBlueInAWrapSizedWindow() {
        Dialog dialog = show();

        TextPaint paint = drawn(linkSpan(dialog));
        // Links in the default layout are blue and not underlined. The default window width wraps
        // its content.
        assertEquals(Color.BLUE, paint.getColor());
        assertFalse(paint.isUnderlineText());
        assertEquals(WindowManager.LayoutParams.WRAP_CONTENT, dialog.getWindow().getAttributes().width);
    }

    @Test
    public void callersLayoutTagsStyleLinksAndFillTheWindow() {
        // Looks up a layout by name in the io.dcloud.base package. With this layout, links are
        // drawn red and underlined, and the window fills both directions.
        builder.setLayoutId(activity.getResources().getIdentifier("styled_privacy_dialog", "layout", "io.dcloud.base"));
        Dialog dialog = show();

        TextPaint paint = drawn(linkSpan(dialog));
        assertEquals(Color.RED, paint.getColor());
        assertTrue(paint.isUnderlineText());
        assertEquals(WindowManager.LayoutParams.MATCH_PARENT, dialog.getWindow().getAttributes().width);
        assertEquals(WindowManager.LayoutParams.MATCH_PARENT, dialog.getWindow().getAttributes().height);
    }

    @Test
    public void linkTapOpensWebviewActivityWithTheUrl() {
        Dialog dialog = show();
        linkSpan(dialog).onClick(dialog.findViewById(R.id.tv_privacy_content));

        // The for-result variant also carries the options bundle that holds the animations.
        // Reading it takes the start off Robolectric's queue.
        IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertWebviewIntent(started);
        // Robolectric does not launch the started activity, so the test builds it from the intent
        // to check the loaded url.
        WebviewActivity page = Robolectric.buildActivity(WebviewActivity.class, started.intent).setup().get();
        WebView webView = (WebView) page.<ViewGroup>findViewById(android.R.id.content).getChildAt(0);
        assertEquals(URL, shadowOf(webView).getLastLoadedUrl());
    }

    static void assertWebviewIntent(IntentForResult started) {
        Intent intent = started.intent;
        assertEquals(WebviewActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(URL, intent.getStringExtra("url"));
        // The url travels both as the "url" extra and as the intent's data.
        assertEquals(URL, intent.getDataString());
        assertEquals("POP", intent.getStringExtra("ANIM"));
        // Only the new-task bit is checked, so other flags may also be set.
        assertTrue((intent.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        Bundle options = started.options;
        // These keys hold the enter and exit animation resources passed with the start.
        assertEquals(R.anim.dcloud_pop_in, options.getInt("android:activity.animEnterRes"));
        assertEquals(R.anim.dcloud_pop_in_out, options.getInt("android:activity.animExitRes"));
    }

    @Test
    public void linkTextHelperStylesAndOpensLinks() {
        Spanned text = (Spanned) LinkTextHelper.getInstance(activity).toLinkedText(HTML);
        // start is 9 here, and the link word is six characters long.
        int start = text.toString().indexOf("policy");

        TextAppearanceSpan appearance = text.getSpans(start, start + 6, TextAppearanceSpan.class)[0];
        assertEquals(start, text.getSpanStart(appearance));
        assertEquals(start + 6, text.getSpanEnd(appearance));
        // The appearance span spans exactly the link word and sets this opaque ARGB colour.
        assertEquals(0xFF1565C0, appearance.getTextColor().getDefaultColor());
        // A tap runs the first ClickableSpan at its offset, as LinkMovementMethod does.
        text.getSpans(start, start, ClickableSpan.class)[0].onClick(new TextView(activity));
        // The helper's link opens the same WebviewActivity intent as the dialog's link.
        assertWebviewIntent(shadowOf(activity).getNextStartedActivityForResult());
        // The builder's toLinkedText, given null as its second argument, must still yield a link
        // that starts the same intent.
        Spanned dialogText = (Spanned) builder.toLinkedText(HTML, null);
        dialogText.getSpans(start, start, ClickableSpan.class)[0].onClick(new TextView(activity));
        assertWebviewIntent(shadowOf(activity).getNextStartedActivityForResult());
    }
}
