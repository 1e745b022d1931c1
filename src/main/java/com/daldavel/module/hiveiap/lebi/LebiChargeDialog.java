/*
 * Builds a two-button HiveDialog saying the user lacks Lebi, with text chosen by game language or,
 * failing that, by country. The constructor fills the text fields through setText before using
 * them, then wires textBtnLeft to onCancel and textBtnRight to onCharge, skipping a null listener.
 * show posts to the main looper, so callers on any thread can use it.
 */
package com.daldavel.module.hiveiap.lebi;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;

import com.daldavel.module.hiveiap.HiveDialog;
import com.daldavel.module.manager.ModuleManager;

import java.util.Locale;

public class LebiChargeDialog {
	public interface LebiChargeDialogListener {
		public void onCharge();
		public void onCancel();
	}

	private final HiveDialog lebiChargeDialog;
	private String textTitle;
	private String textMessage;
	private String textBtnLeft;
	private String textBtnRight;

	public LebiChargeDialog (Context context, int lackLebi, final LebiChargeDialogListener listener) {

		final HiveDialog.Builder builder = new HiveDialog.Builder (context);
		// Must run first: the text fields stay null until setText assigns them.
		setText(context);

		String _lackLebi = String.valueOf(lackLebi);
		// The amount gets its own colored font tag after the message; lackLebi 30 shows the
		// message followed by "30".
		String msg = "<font color=\"#777777\">" + textMessage + "</font><font color=\"#D82A2A\">" + _lackLebi + "</font>";
		builder.setTitle(textTitle);
		builder.setHtmlMessage(msg);


		builder.setButton1(textBtnLeft, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(listener != null) {
					listener.onCancel();
				}
			}
		});

		builder.setButton2(textBtnRight, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(listener != null) {
					listener.onCharge();	
				}
			}
		});

		this.lebiChargeDialog = builder.create();
	}

	public void show() {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {		
				lebiChargeDialog.show();
			}
		});
	}
	
	private void setText (Context context) {
		String lang   = ModuleManager.getDatas(context).getGameLanguage();
		String country = ModuleManager.getDatas(context).getHiveCountry();
		
		// Null becomes an empty string, which matches no language, so the country check or the
		// default decides.
		if (lang != null) {
			lang = lang.toLowerCase(Locale.US);
		} else {
			lang = "";
		}
		
		if (country != null) {
			country = country.toUpperCase(Locale.US);
		} else {
			country = "";
		}
		
		// Language wins over country: zh-hant with country CN still takes this chain's zh-hant
		// branch. Only an unmatched language looks at country, where TW, HK or MO get the zh-hant
		// text and any other gets the zh-hans text.
		if (TextUtils.equals("ko", lang)) {
			this.textTitle 		= "러비가 부족합니다.\n충전페이지로 이동하시겠습니까?";
			this.textMessage	= "보유러비 : ";
			this.textBtnLeft	= "취소";
			this.textBtnRight 	= "확인";
		} else if (TextUtils.equals("zh-hant", lang)) {
			this.textTitle 		= "樂幣不足。\n是否前往加值?";
			this.textMessage	= "擁有樂幣數 : ";
			this.textBtnLeft	= "取消";
			this.textBtnRight 	= "確認";
		} else if (TextUtils.equals("zh-hans", lang)) {
			this.textTitle 		= "乐币不足。\n是否跳转至充值界面?";
			this.textMessage	= "乐币余额 : ";
			this.textBtnLeft	= "取消";
			this.textBtnRight 	= "确认";
		} else if (TextUtils.equals("TW", country) || TextUtils.equals("HK", country) || TextUtils.equals("MO", country)) {
			this.textTitle 		= "樂幣不足。\n是否前往加值?";
			this.textMessage	= "擁有樂幣數 : ";
			this.textBtnLeft	= "取消";
			this.textBtnRight 	= "確認";
		} else {
			this.textTitle 		= "乐币不足。\n是否跳转至充值界面?";
			this.textMessage	= "乐币余额 : ";
			this.textBtnLeft	= "取消";
			this.textBtnRight 	= "确认";
		}
	}
}
