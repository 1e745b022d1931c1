/*
 * Builds a three-button exit popup from a more-games response and routes each button choice, and a
 * cancel, to a PromotionExitDialogListener. A static flag shared by all instances blocks a second
 * show until the shown dialog is dismissed. The show itself is posted to the main looper, so
 * show() can be called from any thread.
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
import android.widget.TextView;

import com.daldavel.module.hivepromotion.base.Resource;

public class PromotionExitDialog {

    public interface PromotionExitDialogListener {
        public void onDialogShow();
        public void onExit();
        public void onCancel();
        public void onMoreGames();
    }

    /**
     * Static, so it guards across instances: set in show() before posting and cleared only by the
     * dismiss listener.
     */
    private static boolean bShowing = false;
    private final PromotionPopupDialog exitDialog;

    public PromotionExitDialog(final Context context, final PromotionNetwork.ResponseMoregames moreGameResponse, final PromotionExitDialogListener listener) {

        PromotionPopupDialog.Builder builder = new PromotionPopupDialog.Builder(context);
        builder.setTitle(moreGameResponse.label_msg);
        builder.setButton1(moreGameResponse.label_close, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onExit();
                }
            }
        });
        builder.setButton2(moreGameResponse.label_cancel, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onCancel();
                }
            }
        });
        builder.setButton3(moreGameResponse.label_more, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the response URL in an external viewer only when one is given; NEW_TASK is
                // set since the context may not be an Activity. A failure to start is only
                // printed, and onMoreGames still fires.
                if (!TextUtils.isEmpty(moreGameResponse.url)) {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(moreGameResponse.url));
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    try {
                        context.startActivity(intent);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
                if (listener != null) {
                    listener.onMoreGames();
                }
            }
        });
        exitDialog = builder.create();
        exitDialog.setCancelable(true);
        // Cancelling the dialog reports onCancel, the same callback as the second button.
        exitDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                if(listener != null) {
                    listener.onCancel();
                }
            }
        });
        exitDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                bShowing = false;
            }
        });
        exitDialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface d) {
                listener.onDialogShow();
            }
        });

        final TextView textView = (TextView) exitDialog.findViewById(Resource.getViewId(context, "promotion_popup_dialog_title"));
        // Caps the title text at three lines.
        textView.setMaxLines(3);
    }

    public void show() {
        if (bShowing) {
            return;
        }
        // Set before the post, so repeat calls made before the dialog actually appears are ignored
        // too.
        bShowing = true;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            public void run() {
                exitDialog.show();
            }
        });
    }

}
