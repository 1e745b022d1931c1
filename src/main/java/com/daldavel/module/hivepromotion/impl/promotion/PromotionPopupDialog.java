/*
 * Builds a promotion popup with one, two or three text buttons on top of HivePopupDialog.
 * Builder.create first constructs the dialog from the builder's shared params. It then calls
 * hivePopupDialogLoadLayout, which picks a layout resource by how many button labels are filled.
 * Only after that does it call hivePopupDialogButtonSetting, which finds views in that layout,
 * fills the title, message and labels, and wires the buttons. Each button shares one touch
 * listener that shows or hides its pressed-state image. Each also shares one click listener that
 * runs the matching params callback and then dismisses the dialog, and both listeners defer their
 * work to the main thread.
 */
package com.daldavel.module.hivepromotion.impl.promotion;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.daldavel.module.hivepromotion.Configuration;
import com.daldavel.module.hivepromotion.base.Resource;
import com.daldavel.module.hivepromotion.helper.HivePopupDialog;

public class PromotionPopupDialog extends HivePopupDialog {

    public PromotionPopupDialog(@NonNull HivePopupDialogParams hivePopupDialogParams){
        super(hivePopupDialogParams);
    }


    @Override
    public void hivePopupDialogLoadLayout(@NonNull final HivePopupDialogParams hivePopupDialogParams){
        // The layout is picked by the highest filled label, checked from button3Text down. With
        // button3Text set and button2Text empty, the three-button layout is still used and the
        // center label stays unset; with all three empty, the one-button layout is used.
        if (!TextUtils.isEmpty(hivePopupDialogParams.button3Text)) {
            setContentView(Resource.getLayoutId(hivePopupDialogParams.context, "promotion_popup_3btn_dialog"));
        }// 3Button 팝업
        else if (!TextUtils.isEmpty(hivePopupDialogParams.button2Text)) {
            setContentView(Resource.getLayoutId(hivePopupDialogParams.context, "promotion_popup_2btn_dialog"));
        }// 2Button  팝업
        else {
            setContentView(Resource.getLayoutId(hivePopupDialogParams.context, "promotion_popup_1btn_dialog"));
        }// 1Button  팝업
    }

    @Override
    public void hivePopupDialogButtonSetting(@NonNull final HivePopupDialogParams hivePopupDialogParams){
        // Views are looked up by resource name against whichever layout was set. Center and right
        // are null-checked further down, so a layout without them is tolerated, while the left
        // button, title and message views are used without a check.
        final TextView titleView = findViewById(Resource.getViewId(hivePopupDialogParams.context, "promotion_popup_dialog_title"));
        final TextView messageView = findViewById(Resource.getViewId(hivePopupDialogParams.context, "promotion_popup_dialog_message"));
        final TextView tv_btnLeft = findViewById(Resource.getViewId(hivePopupDialogParams.context, "promotion_popup_dialog_3button_1_left"));
        final ImageView iv_btnLeft = findViewById(Resource.getViewId(hivePopupDialogParams.context, "promotion_popup_dialog_3touch_1_left"));
        final TextView tv_btnCenter = findViewById(Resource.getViewId(hivePopupDialogParams.context, "promotion_popup_dialog_3button_2_center"));
        final ImageView iv_btnCenter = findViewById(Resource.getViewId(hivePopupDialogParams.context, "promotion_popup_dialog_3touch_2_center"));
        final TextView tv_btnRight = findViewById(Resource.getViewId(hivePopupDialogParams.context, "promotion_popup_dialog_3button_3_right"));
        final ImageView iv_btnRight = findViewById(Resource.getViewId(hivePopupDialogParams.context, "promotion_popup_dialog_3touch_3_right"));

        // An empty or null title removes the title view from layout; otherwise the text gets the
        // fake-bold paint flag, added by OR so the existing flags are kept.
        if (TextUtils.isEmpty(hivePopupDialogParams.title)) {
            titleView.setVisibility(View.GONE);
        }
        else {
            titleView.setText(hivePopupDialogParams.title);
            titleView.setPaintFlags(titleView.getPaintFlags() | Paint.FAKE_BOLD_TEXT_FLAG);
        }
        // With no message, the message scroll view is removed and the bottom and top article
        // images get fixed heights in pixels, derived from dp values.
        if (TextUtils.isEmpty(hivePopupDialogParams.message)) {
            ScrollView scrollView = findViewById(Resource.getViewId(hivePopupDialogParams.context, "promotion_popup_dialog_message_scrollview"));
            scrollView.setVisibility(View.GONE);

            // Density converts dp to pixels and is read from Configuration's context, not the
            // params context. At density 2.0 the bottom image becomes 34 px and the top 64 px, and
            // the cast truncates any fraction (17 x 1.5 = 25.5 gives 25).
            float density = Configuration.getContext().getResources().getDisplayMetrics().density;

            ImageView ivBottom = findViewById(Resource.getViewId(hivePopupDialogParams.context, "promotion_popup_dialog_article_bottom"));
            LinearLayout.LayoutParams bottomParams = (LinearLayout.LayoutParams) ivBottom.getLayoutParams();
            bottomParams.height = (int) (17f * density);

            ImageView ivTop = findViewById(Resource.getViewId(hivePopupDialogParams.context, "promotion_popup_dialog_article_top"));
            RelativeLayout.LayoutParams topParams = (RelativeLayout.LayoutParams) ivTop.getLayoutParams();
            topParams.height = (int) (32f * density);
        }
        else {
            messageView.setText(hivePopupDialogParams.message);

        }

        // Labels go only to the buttons the chosen layout was picked for, using the same order of
        // checks as hivePopupDialogLoadLayout so the two stay in step.
        if (!TextUtils.isEmpty(hivePopupDialogParams.button3Text)) {
            tv_btnLeft.setText(hivePopupDialogParams.button1Text);
            tv_btnCenter.setText(hivePopupDialogParams.button2Text);
            tv_btnRight.setText(hivePopupDialogParams.button3Text);
        }
        else if (!TextUtils.isEmpty(hivePopupDialogParams.button2Text)) {
            tv_btnLeft.setText(hivePopupDialogParams.button1Text);
            tv_btnCenter.setText(hivePopupDialogParams.button2Text);
        }
        else {
            tv_btnLeft.setText(hivePopupDialogParams.button1Text);
        }

        // The touched view is matched by ID: a press shows that button's pressed image and a
        // release hides it.
        View.OnTouchListener touchListener = new View.OnTouchListener() {
            @Override @SuppressLint("ClickableViewAccessibility")
            public boolean onTouch(final View v, final MotionEvent event) {
                // The visibility change is posted to the main looper, so it runs after this
                // callback returns rather than within it.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    public void run() {
                        if (event.getAction() == MotionEvent.ACTION_DOWN){
                            if (v.getId() == tv_btnLeft.getId())
                                iv_btnLeft.setVisibility(View.VISIBLE);
                            else if (tv_btnCenter != null && v.getId() == tv_btnCenter.getId())
                                iv_btnCenter.setVisibility(View.VISIBLE);
                            else if (tv_btnRight != null && v.getId() == tv_btnRight.getId())
                                iv_btnRight.setVisibility(View.VISIBLE);
                        }
                        else if (event.getAction() == MotionEvent.ACTION_UP){
                            if (v.getId() == tv_btnLeft.getId())
                                iv_btnLeft.setVisibility(View.INVISIBLE);
                            else if (tv_btnCenter != null && v.getId() == tv_btnCenter.getId())
                                iv_btnCenter.setVisibility(View.INVISIBLE);
                            else if (tv_btnRight != null && v.getId() == tv_btnRight.getId())
                                iv_btnRight.setVisibility(View.INVISIBLE);
                        }
                    }
                });

                // Returning false leaves the event unconsumed, so the view's own click handling
                // still runs and the click listener below fires.
                return false;
            }
        };

        View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    public void run(){
                        if (v.getId() == tv_btnLeft.getId()){
                            if (hivePopupDialogParams.button1Listener != null)
                                hivePopupDialogParams.button1Listener.onClick(v);
                        }
                        else if (tv_btnCenter != null && v.getId() == tv_btnCenter.getId()){
                            if (hivePopupDialogParams.button2Listener != null)
                                hivePopupDialogParams.button2Listener.onClick(v);
                        }
                        else if (tv_btnRight != null && v.getId() == tv_btnRight.getId()){
                            if (hivePopupDialogParams.button3Listener != null)
                                hivePopupDialogParams.button3Listener.onClick(v);
                        }
                        // Every button click ends here whether or not a callback was set, so the
                        // caller's callback runs first and the dialog closes after it.
                        dismiss();
                    }
                });
            }
        };

        // The left button is wired without a null check, while center and right are wired only
        // when found; the shared listeners tell the buttons apart by view ID.
        tv_btnLeft.setOnTouchListener(touchListener);
        tv_btnLeft.setOnClickListener(clickListener);

        if (tv_btnCenter != null) {
            tv_btnCenter.setOnTouchListener(touchListener);
            tv_btnCenter.setOnClickListener(clickListener);
        }
        if (tv_btnRight != null) {
            tv_btnRight.setOnTouchListener(touchListener);
            tv_btnRight.setOnClickListener(clickListener);
        }

        // Listeners from the params are installed only when given, so a null one leaves whatever
        // listener the dialog already has.
        if (hivePopupDialogParams.cancelListener != null) {
            setOnCancelListener(hivePopupDialogParams.cancelListener);
        }

        if (hivePopupDialogParams.dismissListener != null) {
            setOnDismissListener(hivePopupDialogParams.dismissListener);
        }
    }

    @TargetApi(24)
    public static class Builder extends HivePopupDialog.Builder{

        public Builder(Context context) {
            super(context);
        }

        @Override
        public PromotionPopupDialog create() {
            PromotionPopupDialog appPromotionPopupDialog = new PromotionPopupDialog(hivePopupDialogParams);

            // Layout must load first, because the button setting finds every view through
            // findViewById on the content view set here.
            appPromotionPopupDialog.hivePopupDialogLoadLayout(hivePopupDialogParams);
            appPromotionPopupDialog.hivePopupDialogButtonSetting(hivePopupDialogParams);

            return appPromotionPopupDialog;
        }

    }
}
