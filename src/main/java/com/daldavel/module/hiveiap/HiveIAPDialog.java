/*
 * Wraps a one-button HiveDialog built from a HiveIAPNetwork.Response's title, message, email and
 * mdn. Pressing the button calls the given listener's onDismiss with the dialog, and HiveDialog's
 * own click handling then dismisses it. show() posts to the main looper, so it can be called from
 * any thread.
 */
package com.daldavel.module.hiveiap;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

public class HiveIAPDialog {
	
	private final HiveDialog iapDialog;
	
	public HiveIAPDialog(Context context, HiveIAPNetwork.Response iapDialogRes,
			final DialogInterface.OnDismissListener listener) {
		HiveDialog.Builder builder = new HiveDialog.Builder(context);
		builder.setTitle(iapDialogRes.title);
		builder.setMessage(iapDialogRes.message);
		builder.setEmail(iapDialogRes.email);
		builder.setMdn(iapDialogRes.mdn);
		builder.setButton1(iapDialogRes.button, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(listener != null) {
					// iapDialog is read only at click time, after the constructor has assigned it.
					listener.onDismiss(iapDialog);
				}
			}
		});
		iapDialog = builder.create();
	}
	
	public void show() {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				iapDialog.show();
			}
		});
	}
}
