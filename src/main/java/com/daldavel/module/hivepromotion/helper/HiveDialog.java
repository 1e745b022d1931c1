/*
 * Builds a modal dialog with an optional title, message, countdown timer and contact lines, plus
 * one to three buttons, all configured through Builder. Builder setters fill one HiveDialogParams,
 * and create passes it to the constructor, which inflates the layout, hides unused sections and
 * wires the listeners. The countdown runs on a java.util.Timer that posts each tick to the main
 * thread. When it reaches zero, the dialog dismisses itself and the process exits. onStop cancels
 * the timer and sets a flag that silences ticks already posted.
 */
package com.daldavel.module.hivepromotion.helper;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.Html;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.daldavel.module.hivepromotion.base.Resource;

import java.util.Timer;
import java.util.TimerTask;

public class HiveDialog extends Dialog {

	/**
	 * Held so onStop can cancel the countdown; it stays null when no timer was requested.
	 */
	private Timer mTimer;
	/**
	 * Set in onStop. Ticks already queued on the main thread check it, because cancelling the
	 * Timer does not remove runnables already posted to the Handler.
	 */
	private boolean mTimerStopped;

	protected HiveDialog(final HiveDialogParams params) {
		super(params.context);

		// This must come before setContentView, because window features can only be requested
		// before content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// The transparent background lets the layout's own drawables define the dialog's shape,
		// and FLAG_DIM_BEHIND with dimAmount 0.8 darkens the screen behind it.
		getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		lp.dimAmount = 0.8f;
		getWindow().setAttributes(lp);
		// Layout, view and drawable ids are all looked up by name strings through Resource.
		setContentView(Resource.getLayoutId(params.context, "hivedialog"));

		TextView tv_title = (TextView) findViewById(Resource.getViewId(params.context, "hivedialog_title"));
		TextView tv_msg = (TextView) findViewById(Resource.getViewId(params.context, "hivedialog_message"));
		RelativeLayout layout_timer = (RelativeLayout) findViewById(Resource.getViewId(params.context, "hivedialog_timer_layout"));
		final TextView tv_timer = (TextView) findViewById(Resource.getViewId(params.context, "hivedialog_timer"));
		LinearLayout layout_contact = (LinearLayout) findViewById(Resource.getViewId(params.context, "hivedialog_user_contact_layout"));
		LinearLayout layout_email = (LinearLayout) findViewById(Resource.getViewId(params.context, "hivedialog_user_email_layout"));
		LinearLayout layout_mdn = (LinearLayout) findViewById(Resource.getViewId(params.context, "hivedialog_user_mdn_layout"));
		TextView tv_email = (TextView) findViewById(Resource.getViewId(params.context, "hivedialog_icon_email_input"));
		TextView tv_mdn = (TextView) findViewById(Resource.getViewId(params.context, "hivedialog_icon_mdn_input"));
		RelativeLayout layout_center_touch = (RelativeLayout) findViewById(Resource.getViewId(params.context, "hivedialog_3button_center_area_layout"));
		RelativeLayout layout_right_touch = (RelativeLayout) findViewById(Resource.getViewId(params.context, "hivedialog_3button_right_area_layout"));
		final TextView tv_btnLeft = (TextView) findViewById(Resource.getViewId(params.context, "hivedialog_3button_1_left"));
		final ImageView iv_btnLeft = (ImageView) findViewById(Resource.getViewId(params.context, "hivedialog_3touch_1_left"));
		final TextView tv_btnCenter = (TextView) findViewById(Resource.getViewId(params.context, "hivedialog_3button_2_center"));
		final ImageView iv_btnCenter = (ImageView) findViewById(Resource.getViewId(params.context, "hivedialog_3touch_2_center"));
		final TextView tv_btnRight = (TextView) findViewById(Resource.getViewId(params.context, "hivedialog_3button_3_right"));
		final ImageView iv_btnRight = (ImageView) findViewById(Resource.getViewId(params.context, "hivedialog_3touch_3_right"));

		//Title
		if (TextUtils.isEmpty(params.title)) {
			tv_title.setVisibility(View.GONE);
		} else {
			tv_title.setText(params.title);
			tv_title.setPaintFlags(tv_title.getPaintFlags() | Paint.FAKE_BOLD_TEXT_FLAG);
		}

		//Message
		if (TextUtils.isEmpty(params.message)) {
			tv_msg.setVisibility(View.GONE);
		} else {
			tv_msg.setText(params.message);
		}

		//Timer
		if (params.remainingTime > 0) {
			tv_timer.setText(calTime(params.remainingTime));
			// The first tick fires immediately and later ones every 1000 ms on the Timer's own
			// thread. Each tick posts to the main looper, because views may only be touched on
			// that thread.
			final Timer timer = new Timer();
			mTimer = timer;

			timer.schedule(new TimerTask() {
				public void run() {
					Handler mHandler = new Handler(Looper.getMainLooper());
					mHandler.post(new Runnable() {

						public void run() {
							if (mTimerStopped) {
								return;
							}
							// For setTimer(3): the constructor shows 00:00:03, the immediate first
							// tick shows 00:00:02, and 00:00:01 and 00:00:00 follow one second
							// apart. The next tick lands here, dismisses the dialog and ends the
							// process with System.exit(0).
							if (params.remainingTime <= 0) {
								params.remainingTime = 0;
								String time = calTime(params.remainingTime);
								tv_timer.setText(time);
								timer.cancel();
								HiveDialog.this.dismiss();
								System.exit(0);
							} else {
								// The count goes down inside the Builder's own params object, so a
								// second create() from the same Builder starts from whatever time
								// is left.
								params.remainingTime--;
								String time = calTime(params.remainingTime);
								tv_timer.setText(time);
							}
						}
					});
				}
			}, 0, 1000);
		} else {
			layout_timer.setVisibility(View.GONE);
		}

		//User Info.
		if (TextUtils.isEmpty(params.email) && TextUtils.isEmpty(params.mdn)) {
			layout_contact.setVisibility(View.GONE);
		} else {
			if (TextUtils.isEmpty(params.email)) {
				layout_email.setVisibility(View.GONE);
			} else {
				tv_email.setText(params.email);
			}

			if (TextUtils.isEmpty(params.mdn)) {
				layout_mdn.setVisibility(View.GONE);
			} else {
				tv_mdn.setText(params.mdn);
			}
		}

		//Button
		if (!TextUtils.isEmpty(params.button3Text)) {
			tv_btnLeft.setBackgroundResource(Resource.getDrawableId(params.context, "hivedialog_3button_1_left"));
			iv_btnLeft.setBackgroundResource(Resource.getDrawableId(params.context, "hivedialog_3touch_1_left"));
			tv_btnCenter.setBackgroundResource(Resource.getDrawableId(params.context, "hivedialog_3button_2_center"));
			iv_btnCenter.setBackgroundResource(Resource.getDrawableId(params.context, "hivedialog_3touch_2_center"));
			tv_btnRight.setBackgroundResource(Resource.getDrawableId(params.context, "hivedialog_3button_3_right"));
			iv_btnRight.setBackgroundResource(Resource.getDrawableId(params.context, "hivedialog_3touch_3_right"));
			tv_btnLeft.setText(params.button1Text);
			tv_btnCenter.setText(params.button2Text);
			tv_btnRight.setText(params.button3Text);
		} else if (!TextUtils.isEmpty(params.button2Text)){
			// With two buttons the right slot is hidden. The center button takes the two-button
			// right-hand drawables and the right button's text colors.
			tv_btnRight.setVisibility(View.GONE);
			iv_btnRight.setVisibility(View.GONE);
			layout_right_touch.setVisibility(View.GONE);
			tv_btnLeft.setBackgroundResource(Resource.getDrawableId(params.context, "hivedialog_2button_1_left"));
			iv_btnLeft.setBackgroundResource(Resource.getDrawableId(params.context, "hivedialog_2touch_1_left"));
			tv_btnCenter.setBackgroundResource(Resource.getDrawableId(params.context, "hivedialog_2button_2_right"));
			iv_btnCenter.setBackgroundResource(Resource.getDrawableId(params.context, "hivedialog_2touch_2_right"));
			tv_btnLeft.setText(params.button1Text);
			tv_btnCenter.setText(params.button2Text);
			tv_btnCenter.setTextColor(tv_btnRight.getTextColors());
		} else {
			tv_btnCenter.setVisibility(View.GONE);
			iv_btnCenter.setVisibility(View.GONE);
			layout_center_touch.setVisibility(View.GONE);
			tv_btnRight.setVisibility(View.GONE);
			iv_btnRight.setVisibility(View.GONE);
			layout_right_touch.setVisibility(View.GONE);
			// With one button only the left slot remains. It uses single-button drawables and the
			// right button's text colors.
			tv_btnLeft.setBackgroundResource(Resource.getDrawableId(params.context, "hivedialog_1button_1"));
			iv_btnLeft.setBackgroundResource(Resource.getDrawableId(params.context, "hivedialog_1touch_1"));
			tv_btnLeft.setText(params.button1Text);
			tv_btnLeft.setTextColor(tv_btnRight.getTextColors());
		}
		
		// Shows the button's paired ImageView on ACTION_DOWN and hides it on ACTION_UP. Returning
		// false leaves the event to the click listener, so clicks still fire.
		final View.OnTouchListener btnTouchListener = new View.OnTouchListener() {
			@SuppressLint("ClickableViewAccessibility")
			@Override
			public boolean onTouch(final View v, final MotionEvent event) {
				Handler mHandler = new Handler(Looper.getMainLooper());
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						if (event.getAction() == MotionEvent.ACTION_DOWN) {
							if (v.getId() == tv_btnLeft.getId()) {
								iv_btnLeft.setVisibility(View.VISIBLE);
							} else if (v.getId() == tv_btnCenter.getId()) {
								iv_btnCenter.setVisibility(View.VISIBLE);
							} else if (v.getId() == tv_btnRight.getId()) {
								iv_btnRight.setVisibility(View.VISIBLE);
							}
						} else if (event.getAction() == MotionEvent.ACTION_UP) {
							if (v.getId() == tv_btnLeft.getId()) {
								iv_btnLeft.setVisibility(View.INVISIBLE);
							} else if (v.getId() == tv_btnCenter.getId()) {
								iv_btnCenter.setVisibility(View.INVISIBLE);
							} else if (v.getId() == tv_btnRight.getId()) {
								iv_btnRight.setVisibility(View.INVISIBLE);
							}
						}
					}
				});

				return false;
			}
		};

		// Runs the matching button's listener if one was set, then dismisses the dialog in every
		// case, so listeners need not dismiss it themselves. The listener runs before dismiss is
		// called.
		final View.OnClickListener btnListener = new View.OnClickListener() {
			@Override
			public void onClick(final View v) {
				Handler mHandler = new Handler(Looper.getMainLooper());
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						if (v.getId() == tv_btnLeft.getId()) {
							if (params.button1Listener != null) {
								params.button1Listener.onClick(v);
							}
						} else if (v.getId() == tv_btnCenter.getId()) {
							if (params.button2Listener != null) {
								params.button2Listener.onClick(v);
							}
						} else if (v.getId() == tv_btnRight.getId()) {
							if (params.button3Listener != null) {
								params.button3Listener.onClick(v);
							}
						}
						HiveDialog.this.dismiss();
					}
				});
			}
		};

		tv_btnLeft.setOnTouchListener(btnTouchListener);
		tv_btnLeft.setOnClickListener(btnListener);
		tv_btnCenter.setOnTouchListener(btnTouchListener);
		tv_btnCenter.setOnClickListener(btnListener);
		tv_btnRight.setOnTouchListener(btnTouchListener);
		tv_btnRight.setOnClickListener(btnListener);

		if (params.cancelListener != null) {
			setOnCancelListener(params.cancelListener);
		}

		// The dismiss listener also fires after any button click and on timer expiry, since both
		// paths call dismiss.
		if (params.dismissListener != null) {
			setOnDismissListener(params.dismissListener);
		}
	}
	
	/**
	 * Runs when the dialog stops showing. Cancelling here stops future ticks, and mTimerStopped
	 * silences any tick already posted.
	 */
	@Override
	protected void onStop() {
		super.onStop();
		mTimerStopped = true;
		if (mTimer != null) {
			mTimer.cancel();
		}
	}

	/**
	 * Formats seconds as zero-padded HH:MM:SS. For 3725: hours 3725/3600 = 1, leaving 125; minutes
	 * 125/60 = 2; seconds 5; the result is '01:02:05'. Hours are not capped, so 360000 shows
	 * '100:00:00'.
	 */
	private String calTime(int time) {
		int time_hours, time_minus, time_sec;

		time_hours = time / 60 / 60;
		time = time - (time_hours * 60 * 60);
		time_minus = time / 60;
		time_sec = time - (time_minus * 60);

		String result = "";
		if (time_hours < 10) {
			result += "0" + String.valueOf(time_hours) + ":";
		} else {
			result += String.valueOf(time_hours) + ":";
		}

		if (time_minus < 10) {
			result += "0" + String.valueOf(time_minus) + ":";
		} else {
			result += String.valueOf(time_minus) + ":";
		}

		if (time_sec < 10) {
			result += "0" + String.valueOf(time_sec);
		} else {
			result += String.valueOf(time_sec);
		}

		return result;
	}

	/**
	 * Mutable settings shared by Builder and the dialog. Null texts and listeners mean the item is
	 * absent, and remainingTime counts seconds, with -1 meaning no timer.
	 */
	private static class HiveDialogParams {

		protected Context context;
		protected CharSequence title = null;
		protected CharSequence message = null;
		protected int remainingTime = -1;
		protected CharSequence email = null;
		protected CharSequence mdn = null;
		protected CharSequence button1Text = null;
		protected CharSequence button2Text = null;
		protected CharSequence button3Text = null;
		protected View.OnClickListener button1Listener = null;
		protected View.OnClickListener button2Listener = null;
		protected View.OnClickListener button3Listener = null;
		protected DialogInterface.OnCancelListener cancelListener = null;
		protected DialogInterface.OnDismissListener dismissListener = null;

		public HiveDialogParams(Context _context) {
			this.context = _context;
		}

	}

	@TargetApi(24)
	public static class Builder {

		private final HiveDialogParams hiveDialogParams;

		public Builder(Context context) {
			hiveDialogParams = new HiveDialogParams(context);
		}

		public Builder setHtmlTitle(String title) {
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
				return setTitle(Html.fromHtml(title));
			} else {
				return setTitle(Html.fromHtml(title, 0));
			}
		}

		public Builder setTitle(CharSequence title) {
			hiveDialogParams.title =  title;
			return this;
		}

		public Builder setHtmlMessage(String msg) {
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
				return setMessage(Html.fromHtml(msg));
			} else {
				return setMessage(Html.fromHtml(msg, 0));
			}
		}

		public Builder setMessage(CharSequence msg) {
			hiveDialogParams.message =  msg;
			return this;
		}

		/**
		 * Seconds to count down, shown as HH:MM:SS. Values at or below zero disable the timer.
		 */
		public Builder setTimer(int time) {
			hiveDialogParams.remainingTime =  time;
			return this;
		}

		public Builder setHtmlEmail(String email) {
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
				return setEmail(Html.fromHtml(email));
			} else {
				return setEmail(Html.fromHtml(email, 0));
			}
		}

		public Builder setEmail(CharSequence email) {
			hiveDialogParams.email =  email;
			return this;
		}

		public Builder setHtmlMdn(String mdn) {
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
				return setMdn(Html.fromHtml(mdn));
			} else {
				return setMdn(Html.fromHtml(mdn, 0));
			}
		}

		public Builder setMdn(CharSequence mdn) {
			hiveDialogParams.mdn =  mdn;
			return this;
		}

		public Builder setHtmlButton1(String text, View.OnClickListener listener) {
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
				return setButton1(Html.fromHtml(text), listener);
			} else {
				return setButton1(Html.fromHtml(text, 0), listener);
			}
		}

		/**
		 * The listener may be null, and clicking the button still dismisses the dialog.
		 */
		public Builder setButton1(CharSequence text, View.OnClickListener listener) {
			hiveDialogParams.button1Text = text;
			hiveDialogParams.button1Listener = listener;
			return this;
		}

		public Builder setHtmlButton2(String text, View.OnClickListener listener) {
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
				return setButton2(Html.fromHtml(text), listener);
			} else {
				return setButton2(Html.fromHtml(text, 0), listener);
			}
		}

		public Builder setButton2(CharSequence text, View.OnClickListener listener) {
			hiveDialogParams.button2Text = text;
			hiveDialogParams.button2Listener = listener;
			return this;
		}

		public Builder setHtmlButton3(String text, View.OnClickListener listener) {
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
				return setButton3(Html.fromHtml(text), listener);
			} else {
				return setButton3(Html.fromHtml(text, 0), listener);
			}
		}

		public Builder setButton3(CharSequence text, View.OnClickListener listener) {
			hiveDialogParams.button3Text = text;
			hiveDialogParams.button3Listener = listener;
			return this;
		}

		public Builder setCancelListener(DialogInterface.OnCancelListener listener) {
			hiveDialogParams.cancelListener = listener;
			return this;
		}

		public Builder setDissmissListener(DialogInterface.OnDismissListener listener) {
			hiveDialogParams.dismissListener = listener;
			return this;
		}

		/**
		 * Each call builds a new dialog from the same params object. The dialog is not shown until
		 * show() is called.
		 */
		public HiveDialog create() {
			HiveDialog dialog = new HiveDialog(hiveDialogParams);
			return dialog;
		}
	}

}
