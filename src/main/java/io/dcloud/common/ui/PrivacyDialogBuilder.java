/*
 * Builds and shows a privacy dialog from a layout resource that the user cannot dismiss by
 * touching outside it or pressing back. The layout defaults to
 * PdrR.UNI_CUSTOM_PRIVACY_DIALOG_LAYOUT. Callers fill a DialogOptions through the builder's
 * setters or getOptions, then call show. show creates PrivacyDialog once, binds the options onto
 * its views and displays it. PrivacyDialog reads JSON from view tags: a fullscreen flag on the
 * content layout, and link color and underline on the content text. It turns the HTML content into
 * text whose links open WebviewActivity through LinkSpan. setLayoutId only matters before the
 * first show, because the layout is inflated when the dialog is built.
 */
package io.dcloud.common.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.text.util.Linkify;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.app.ActivityOptionsCompat;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import io.dcloud.PdrR;
import io.dcloud.WebviewActivity;
import io.dcloud.base.R;

/**
 * 隐私协议自定义对话框
 */
public class PrivacyDialogBuilder {

    /**
     * Created on the first show and reused; each later show binds the current options again onto
     * the same views.
     */
    PrivacyDialog dialog;
    /**
     * Filled in the constructor; initOptions re-creates it only if it has been set to null.
     */
    DialogOptions options = null;
    private int layoutId = PdrR.UNI_CUSTOM_PRIVACY_DIALOG_LAYOUT;
    Context context;
    public PrivacyDialogBuilder(Context context){
        this.context = context;
        options = new DialogOptions(context);
    }

    public DialogOptions getOptions(){
        return options;
    }
    public void show(){
        if(dialog==null){
            dialog = new PrivacyDialog(this.context);
            dialog.setCanceledOnTouchOutside(false);
            dialog.setCancelable(false);
        }
        dialog.bind(options);
        dialog.show();
    }

    /**
     * Zero is ignored and keeps the current layout.
     */
    public void setLayoutId(int layoutId){
        if(layoutId != 0){
            this.layoutId = layoutId;
        }
    }

    public void initOptions(){
        if(this.options == null){
            this.options = new DialogOptions(this.context);
        }
    }

    // Sets the dialog title text and its color.
    public PrivacyDialogBuilder setContentText(CharSequence title,int color){
        // A null or empty title leaves any earlier title in the options unchanged.
        if(!TextUtils.isEmpty(title)){
            options.setTitle(color,title.toString());
        }
        return this;
    }

    // Sets the dialog title from a string resource with the given color.
    public PrivacyDialogBuilder setContentResource(int resId, int color){
        CharSequence text = this.context.getResources().getString(resId);
        setContentText(text,color);
        return this;
    }

    public PrivacyDialogBuilder setContentStyle(String content, int color,String gravityName){
        // Empty content is ignored. Content is treated as HTML, and gravityName is matched later
        // by parseGravity.
        if(!TextUtils.isEmpty(content)){
            options.setContent(content, color ,gravityName);
        }
        return this;
    }

    class PrivacyDialog extends Dialog {

        Context context;
        public PrivacyDialog(Context context) {
            super(context);
            this.requestWindowFeature(Window.FEATURE_NO_TITLE);
            this.context = context;
            initViews();
            // setupListeners gives both buttons close-only handlers; bind replaces them for each
            // button that has a listener.
            setupListeners();
            // The tag may hold JSON such as {"fullscreen":true}, which stretches the window to
            // match the parent both ways. This must run after initViews, which assigns
            // contentLayout.
            FullscreenStyle fullscreenStyle = FullscreenStyle.parse(contentLayout.getTag()!=null?contentLayout.getTag().toString():"");
            if(fullscreenStyle.fullscreen){
                this.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT,WindowManager.LayoutParams.MATCH_PARENT);
            }
        }

        private Button sureButton;
        private Button cancelButton;
        private TextView contentView;
        private TextView titleView;
        private LinearLayout contentLayout;

        private void initViews() {
            // The five views below are used by setupListeners and bind without null checks, so a
            // custom layout must define every one of these ids.
            View view = LayoutInflater.from(this.context).inflate(layoutId,null);
            setContentView(view);
            this.cancelButton = view.findViewById(R.id.btn_custom_privacy_cancel);
            this.sureButton =  view.findViewById(R.id.btn_custom_privacy_sure);
            this.contentView =  view.findViewById(R.id.tv_privacy_content);
            this.titleView =  view.findViewById(R.id.tv_custom_privacy_title);
            this.contentLayout = view.findViewById(R.id.ll_content_layout);
            // A transparent window background lets the layout draw its own background instead of
            // the default dialog frame.
            this.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }

        public void bind(DialogOptions options) {
            // Only non-empty fields overwrite the views; anything left unset keeps what the layout
            // defines.
            if(!TextUtils.isEmpty(options.getContentText())){
                // The content view's tag may hold JSON link styling with keys "linkLine" and
                // "linkColor"; a missing tag yields the default LinkStyle: blue, not underlined.
                LinkStyle linkStyle = LinkStyle.parse(this.contentView.getTag()!=null?this.contentView.getTag().toString():"");
                this.contentView.setMovementMethod(LinkMovementMethod.getInstance());
                // This is set before setText so that auto-linking applies to the text passed next.
                this.contentView.setAutoLinkMask(Linkify.ALL);
                this.contentView.setText(toLinkedText(options.getContentText(),linkStyle));
                this.contentView.setTextColor(options.getContentColor());
                this.contentView.setGravity(parseGravity(options.getGravityName()));
            }

            if(!TextUtils.isEmpty(options.getTitleText())){
                this.titleView.setText(options.getTitleText());
                this.titleView.setTextColor(options.getTitleColor());
            }

            if(options.sureListener!=null){
                // The listener gets this dialog and which=0, then the dialog is cancelled.
                this.sureButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        options.sureListener.onClick(PrivacyDialog.this,0);
                        cancel();
                    }
                });
            }
            // The button is made visible only when text was set; otherwise its visibility stays as
            // the layout declares it.
            if(!TextUtils.isEmpty(options.sureText)){
                this.sureButton.setVisibility(View.VISIBLE);
                this.sureButton.setText(options.sureText);
            }
            if(options.cancelListener!=null){
                this.cancelButton.setText(options.getCancelText());
                this.cancelButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // As with the sure button, the listener gets which=0 before the dialog
                        // closes.
                        options.cancelListener.onClick(PrivacyDialog.this,0);
                        cancel();
                    }
                });
            }
            if(!TextUtils.isEmpty(options.cancelText)){
                this.cancelButton.setVisibility(View.VISIBLE);
                this.cancelButton.setText(options.cancelText);
            }
        }
        private void setupListeners() {
            this.cancelButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    cancel();
                }
            });
            this.sureButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    cancel();
                }
            });
        }
    }

    /**
     * Holds the dialog's texts, colors and listeners. PrivacyDialog reads the listener and
     * button-text fields directly as well as through the getters. The context is used only to
     * resolve button-text string resources.
     */
    public static class DialogOptions{

        Context context;
        private String cancelText ;
        private DialogInterface.OnClickListener cancelListener;
        private String sureText;
        private DialogInterface.OnClickListener sureListener;
        private String contentText;
        private int contentColor;
        private String titleText;
        private int titleColor;
        private String gravityName;
        DialogOptions(Context context){
            this.context = context;
        }

        public String getTitleText() {
            return titleText;
        }

        public int getTitleColor() {
            return titleColor;
        }
        
        /**
         * text is a string resource id, resolved at once. A null listener leaves the close-only
         * handler from setupListeners in place.
         */
        public void setCancelButton(int text, DialogInterface.OnClickListener listener){
            this.cancelText =  this.context.getString(text);
           this.cancelListener = listener;
        }

        public void setSureButton(int text,DialogInterface.OnClickListener listener){
            this.sureText = this.context.getString(text);
            this.sureListener = listener;
        }

        public int getContentColor() {
            return contentColor;
        }

        public String getCancelText() {
            return cancelText;
        }

        public void  setTitle(int color,String text){
            this.titleText = text;
            this.titleColor = color;
        }

        public String getContentText() {
            return contentText;
        }

        public void setContent(String content,int color, String gravityName){
            this.contentColor = color;
            this.contentText = content;
            this.gravityName = gravityName;
        }

        public String getGravityName() {
            return gravityName;
        }
    }

    /**
     * Matching is case-sensitive, and null, empty, "center" or unknown names give CENTER. For
     * example, "right" gives Gravity.RIGHT, while "Right" gives Gravity.CENTER.
     */
    private int parseGravity(String gravityName){
        int gravity = Gravity.CENTER;
        if(!TextUtils.isEmpty(gravityName)){
            switch(gravityName){
                case "bottom":
                    gravity = Gravity.BOTTOM;
                    break;
                case "left":
                    gravity = Gravity.LEFT;
                    break;
                case "right":
                    gravity = Gravity.RIGHT;
                    break;
                case "center" :
                default:
                    gravity = Gravity.CENTER;
            }
        }
        return gravity;
    }

    /**
     * Parses the HTML, then replaces each URLSpan through applyLinkSpan with a LinkSpan drawn
     * using style. The builder copy is edited so that the span offsets stay valid.
     */
    public CharSequence toLinkedText(String htmlTxt, LinkStyle style){
        Spanned spanned = Html.fromHtml(htmlTxt);
       SpannableStringBuilder ssb  = new SpannableStringBuilder(spanned);
       URLSpan urlSpans[] = ssb.getSpans(0,spanned.length(), URLSpan.class);
       for(int i=0;i<urlSpans.length;i++){
           applyLinkSpan(ssb,urlSpans[i],style);
       }
        return ssb;
    }

    public static class LinkStyle {
        public boolean linkUnderline;
        public int linkColor = Color.BLUE;

        /**
         * An empty string gives blue, not underlined. Otherwise both keys are read; for example
         * {"linkLine":true,"linkColor":"#FF0000"} gives underlined red links.
         */
        public static LinkStyle parse(String styleStr){
            LinkStyle linkStyle = new LinkStyle();
            if(TextUtils.isEmpty(styleStr)){
                return linkStyle;
            }
            // Color.parseColor accepts forms such as "#RRGGBB", "#AARRGGBB" or a named color like
            // "red".
            JSONObject jsonObject = JSON.parseObject(styleStr);
            linkStyle.linkUnderline = jsonObject.getBoolean("linkLine");
            linkStyle.linkColor = Color.parseColor(jsonObject.getString("linkColor"));
            return linkStyle;
        }
    }

    public static class FullscreenStyle {
        public boolean fullscreen = false;

        /**
         * Unlike LinkStyle, a missing "fullscreen" key keeps the default, so "{}" gives false.
         */
        public static FullscreenStyle parse(String styleStr){
            FullscreenStyle style = new FullscreenStyle();
            if(TextUtils.isEmpty(styleStr)){
                return style;
            }
            JSONObject jsonObject = JSON.parseObject(styleStr);
            if(jsonObject.containsKey("fullscreen")){
                style.fullscreen = jsonObject.getBoolean("fullscreen");
            }
            return style;
        }
    }

    private void applyLinkSpan(SpannableStringBuilder builder, final URLSpan urlSpan, LinkStyle style){
        int start = builder.getSpanStart(urlSpan);
        int end = builder.getSpanEnd(urlSpan);
        int flags = builder.getSpanFlags(urlSpan);
        // The new span takes the original URLSpan's range and flags; the URLSpan is removed so a tap
        // can't open it in the default browser.
        LinkSpan clickableSpan = new LinkSpan(style) {
            @Override
            public void onClick(View widget) {
                // Any failure while parsing the URL or starting the activity is caught, so the tap
                // then does nothing.
                try{
                    String url = urlSpan.getURL();
                    Intent intent = new Intent();
                    intent.setClass(PrivacyDialogBuilder.this.context, WebviewActivity.class);
                    intent.putExtra("url", url);
                    intent.setData(Uri.parse(url));
                    intent.setAction(Intent.ACTION_VIEW);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.putExtra("ANIM", "POP");
                    // The pop-in animations go to startActivity as an options bundle, used for the
                    // transition into WebviewActivity.
                    ActivityOptionsCompat compat = ActivityOptionsCompat.makeCustomAnimation(PrivacyDialogBuilder.this.context, R.anim.dcloud_pop_in, R.anim.dcloud_pop_in_out);
                    PrivacyDialogBuilder.this.context.startActivity(intent, compat.toBundle());
                }catch (Exception e){

                }
            }
        };
        builder.setSpan(clickableSpan, start, end, flags);
        builder.removeSpan(urlSpan);
    }

    /**
     * Overrides only how the link is drawn; each instance supplies its own onClick.
     */
    abstract class LinkSpan extends ClickableSpan{

        LinkStyle linkStyle;
        LinkSpan(LinkStyle style){
            this.linkStyle = style;
        }

        @Override
        public void updateDrawState(TextPaint tp) {
            // The superclass first applies the paint's link color and an underline; the lines
            // below override both.
            super.updateDrawState(tp);
            // The style only sets underline and color; without a style tag links are drawn blue and
            // not underlined.
            if(linkStyle!=null){
                tp.setUnderlineText(linkStyle.linkUnderline);
                tp.setColor(linkStyle.linkColor);
            }else{
                tp.setUnderlineText(false);
                tp.setColor(Color.BLUE);
            }
        }
    }
}
