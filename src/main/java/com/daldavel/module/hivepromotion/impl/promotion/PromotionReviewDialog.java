/*
 * Wraps a PromotionPopupDialog that asks the user for a review, building it from a
 * ResponseReview's labels and URL and reporting the outcome through PromotionReviewDialogListener.
 * The buttons map to onCancel, onNext and onReview, a cancel also reports onNext, and showing
 * reports onDialogShow. A static flag shared by all instances blocks a second show until the
 * dialog is dismissed.
 */
package com.daldavel.module.hivepromotion.impl.promotion;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;

public class PromotionReviewDialog {
    private final PromotionPopupDialog reviewDialog;

    public PromotionReviewDialog(final Context context, final PromotionNetwork.ResponseReview responseApiReview, final PromotionReviewDialogListener listener) {
        PromotionPopupDialog.Builder builder = new PromotionPopupDialog.Builder(context);

        builder.setTitle(responseApiReview.label_title);
        builder.setMessage(responseApiReview.label_msg);
        /*
            <button1 : no>
            <button2 : next>
            <button3 : ok>
         */
        builder.setButton1(responseApiReview.label_no, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onCancel();
                }
            }
        });
        builder.setButton2(responseApiReview.label_next, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onNext();
                }
            }
        });
        builder.setButton3(responseApiReview.label_ok, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With a URL, it is opened through an ACTION_VIEW intent, and
                // FLAG_ACTIVITY_NEW_TASK lets a non-Activity context start it. A failure to start,
                // such as no app for the URL, is only printed, so onReview is reported either way.
                if (!TextUtils.isEmpty(responseApiReview.url)) {
                    Intent intent = new Intent(Intent.ACTION_VIEW,  Uri.parse(responseApiReview.url));
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                    try {
                        context.startActivity(intent);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                if (listener != null) {
                    listener.onReview();
                }
            }
        });

        reviewDialog = builder.create();
        reviewDialog.setCancelable(true);
        // Cancelling, as by back press, counts as choosing next rather than no.
        reviewDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {
                if (listener != null) {
                    listener.onNext();
                }
            }
        });
        // Dismissal, which also follows each button click, clears the shared flag so the next
        // show() can proceed.
        reviewDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                bShowing = false;
            }
        });

        reviewDialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {
                if (listener != null) {
                    listener.onDialogShow();
                }
            }
        });
    }

    public void show() {
        // The flag is set before posting, so repeat calls return at once even before the post has
        // run. Because the flag is static, it also blocks show() on any other instance.
        if (bShowing) return;
        bShowing = true;

        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                reviewDialog.show();
            }
        });
    }

    public interface PromotionReviewDialogListener {
        void onCancel();
        void onNext();
        void onReview();
        void onDialogShow();
    }

    private static boolean bShowing = false;
}
