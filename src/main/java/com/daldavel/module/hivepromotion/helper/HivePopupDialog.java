package com.daldavel.module.hivepromotion.helper;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.Window;

public abstract class HivePopupDialog extends Dialog {

	public static class HivePopupDialogParams {
		public Context context;
		public String title;
		public String message;
		public String button1Text;
		public String button2Text;
		public String button3Text;
		public View.OnClickListener button1Listener;
		public View.OnClickListener button2Listener;
		public View.OnClickListener button3Listener;
		public DialogInterface.OnCancelListener cancelListener;
		public DialogInterface.OnDismissListener dismissListener;

		public HivePopupDialogParams(Context context) {
			this.context = context;
		}
	}

	public HivePopupDialog(HivePopupDialogParams hivePopupDialogParams) {
		super(hivePopupDialogParams.context);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
	}

	public abstract void hivePopupDialogLoadLayout(HivePopupDialogParams hivePopupDialogParams);

	public abstract void hivePopupDialogButtonSetting(HivePopupDialogParams hivePopupDialogParams);

	public abstract static class Builder {
		protected HivePopupDialogParams hivePopupDialogParams;

		public Builder(Context context) {
			hivePopupDialogParams = new HivePopupDialogParams(context);
		}

		public Builder setTitle(String title) {
			hivePopupDialogParams.title = title;
			return this;
		}

		public Builder setMessage(String message) {
			hivePopupDialogParams.message = message;
			return this;
		}

		public Builder setButton1(String text, View.OnClickListener listener) {
			hivePopupDialogParams.button1Text = text;
			hivePopupDialogParams.button1Listener = listener;
			return this;
		}

		public Builder setButton2(String text, View.OnClickListener listener) {
			hivePopupDialogParams.button2Text = text;
			hivePopupDialogParams.button2Listener = listener;
			return this;
		}

		public Builder setButton3(String text, View.OnClickListener listener) {
			hivePopupDialogParams.button3Text = text;
			hivePopupDialogParams.button3Listener = listener;
			return this;
		}

		public abstract HivePopupDialog create();
	}
}
