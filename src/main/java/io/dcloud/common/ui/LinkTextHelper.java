/*
 * Turns an HTML string into styled text whose links open the app's WebviewActivity. toLinkedText
 * parses the HTML and passes each URLSpan found to applyLinkSpan. applyLinkSpan lays a
 * ClickableSpan and a TextAppearanceSpan over the link's range and drops the URLSpan. getInstance
 * lazily creates one shared helper, bound to the context given on its first call.
 */
package io.dcloud.common.ui;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.text.style.TextAppearanceSpan;
import android.text.style.URLSpan;
import android.view.View;

import androidx.core.app.ActivityOptionsCompat;

import io.dcloud.WebviewActivity;
import io.dcloud.base.R;

public class LinkTextHelper {
	/**
	 * Set only by getInstance; once created it keeps the context from that first call.
	 */
	private static LinkTextHelper instance;
	public LinkTextHelper(Context context){
		this.context = context;
	}
	Context context;
	public CharSequence toLinkedText(String htmlTxt){
		Spanned spanned = Html.fromHtml(htmlTxt);
		SpannableStringBuilder ssb  = new SpannableStringBuilder(spanned);
		// Spans are read from the builder copy, so their offsets are valid for the ssb that
		// applyLinkSpan edits in place.
		URLSpan urlSpans[] = ssb.getSpans(0,spanned.length(), URLSpan.class);

		for(int i=0;i<urlSpans.length;i++){
			applyLinkSpan(ssb,urlSpans[i]);

		}
		
		return ssb;
	}
	/**
	 * Later calls return the existing instance and ignore ctx, so clicks always launch with the
	 * first caller's context.
	 */
	public static LinkTextHelper getInstance(Context ctx){
		if(instance == null){
			instance = new LinkTextHelper(ctx);
		}
		return instance;
	}
	private void applyLinkSpan(SpannableStringBuilder builder, final URLSpan urlSpan){
		int start = builder.getSpanStart(urlSpan);
		int end = builder.getSpanEnd(urlSpan);
		int flags = builder.getSpanFlags(urlSpan);
		// The URL is read from the original span at click time; the span itself is removed below so
		// a tap can't open it in the default browser. Errors while launching are ignored.
		ClickableSpan clickableSpan = new ClickableSpan() {

			@Override
			public void onClick(View widget) {
				try{
					String url = urlSpan.getURL();
					Intent intent = new Intent();
					intent.setClass(context, WebviewActivity.class);
					intent.putExtra("url", url);
		            intent.setData(Uri.parse(url));
		            intent.setAction(Intent.ACTION_VIEW);
		            // NEW_TASK is required for startActivity when the stored context is not an
		            // Activity.
		            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		            intent.putExtra("ANIM", "POP");
		            ActivityOptionsCompat compat = ActivityOptionsCompat.makeCustomAnimation(context, R.anim.dcloud_pop_in, R.anim.dcloud_pop_in_out);
		            context.startActivity(intent, compat.toBundle());
				}catch (Exception e) {
				}
				
			}
		};
		builder.setSpan(clickableSpan, start, end, flags);
		builder.removeSpan(urlSpan);

        // Exclusive-exclusive flags keep text inserted at the link's edges from taking on the link
        // appearance.
        TextAppearanceSpan textAppearanceSpan = new TextAppearanceSpan(context, R.style.textAppearance);
        builder.setSpan(textAppearanceSpan, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

	}
	
}
