/*
 * Builds and runs a modal Android dialog whose layout, drawables and view ids are all looked up by
 * name at runtime. A Builder fills one HiveDialogParams object, and create() passes it to the
 * constructor, which shows or hides the title, message, countdown timer, contact rows and one to
 * three buttons depending on which fields are empty. The countdown ticks once a second on the main
 * thread and decrements params.remainingTime in place; when it runs out, the dialog dismisses and
 * the process exits. A button click runs that button's listener, cancels the countdown and
 * dismisses.
 */
package com.daldavel.module.hiveiap;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Dialog;
import android.content.Context;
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

import java.util.Timer;
import java.util.TimerTask;

public class HiveDialog extends Dialog {
	/**
	 * Set only when a countdown is started, and null otherwise; the click handler cancels it so
	 * that a dismissed dialog stops ticking.
	 */
	private Timer countdownTimer = null;
	
	protected HiveDialog(final HiveDialogParams params) {
		super(params.context);
		
		// Window features must be requested before setContentView adds content, so this call has
		// to stay first.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// The back key and outside touches can't cancel the dialog, so only a button or the
		// countdown closes it.
		setCancelable(false);
		// The transparent window background means only the layout's own drawables are drawn, while
		// FLAG_DIM_BEHIND with dimAmount 0.80 darkens the screen behind the dialog.
		getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.dimAmount = 0.80f;
        getWindow().setAttributes(lp);
		
		// getIdentifier returns 0 for any name it can't find, so the layout, ids and drawables
		// must exist under exactly these names in the app's package.
		setContentView(this.getResourceId("layout", "hivedialog"));
		
		final TextView titleView = (TextView) findViewById(this.getResourceId("id",
				"hivedialog_title"));
		final TextView messageView = (TextView) findViewById(this.getResourceId("id",
				"hivedialog_message"));
		final RelativeLayout timerLayout = (RelativeLayout) findViewById(this.getResourceId("id",
				"hivedialog_timer_layout"));
		final TextView timerView = (TextView) findViewById(this.getResourceId("id",
				"hivedialog_timer"));
		final LinearLayout contactLayout = (LinearLayout) findViewById(this.getResourceId("id",
				"hivedialog_user_contact_layout"));
		final LinearLayout emailLayout = (LinearLayout) findViewById(this.getResourceId("id",
				"hivedialog_user_email_layout"));
		final LinearLayout mdnLayout = (LinearLayout) findViewById(this.getResourceId("id",
				"hivedialog_user_mdn_layout"));
		final TextView emailView = (TextView) findViewById(this.getResourceId("id",
				"hivedialog_icon_email_input"));
		final TextView mdnView = (TextView) findViewById(this.getResourceId("id",
				"hivedialog_icon_mdn_input"));
		final RelativeLayout centerAreaLayout = (RelativeLayout) findViewById(this.getResourceId("id",
				"hivedialog_3button_center_area_layout"));
		final RelativeLayout rightAreaLayout = (RelativeLayout) findViewById(this.getResourceId("id",
				"hivedialog_3button_right_area_layout"));
		final TextView leftButton = (TextView) findViewById(this.getResourceId("id",
				"hivedialog_3button_1_left"));
		final ImageView leftTouch = (ImageView) findViewById(this.getResourceId("id",
				"hivedialog_3touch_1_left"));
		final TextView centerButton = (TextView) findViewById(this.getResourceId("id",
				"hivedialog_3button_2_center"));
		final ImageView centerTouch = (ImageView) findViewById(this.getResourceId("id",
				"hivedialog_3touch_2_center"));
		final TextView rightButton = (TextView) findViewById(this.getResourceId("id",
				"hivedialog_3button_3_right"));
		final ImageView rightTouch = (ImageView) findViewById(this.getResourceId("id",
				"hivedialog_3touch_3_right"));
		
		// TextUtils.isEmpty treats null and zero-length text alike, so either one hides the view.
		if(TextUtils.isEmpty(params.title)) {
			titleView.setVisibility(View.GONE);
		} else {
			titleView.setText(params.title);
			// Fake bold is OR'd into the existing paint flags so that any other flags stay set.
			titleView.setPaintFlags(titleView.getPaintFlags() | Paint.FAKE_BOLD_TEXT_FLAG);
		}
		if(TextUtils.isEmpty(params.message)) {
			messageView.setVisibility(View.GONE);
		} else {
			messageView.setText(params.message);
		}
		// Only positive values start a countdown; the default -1 and 0 hide the timer row.
		// Example: with 3, the view first shows 00:00:03. The tick at delay 0 lowers it to 2, and
		// later ticks one second apart reach 0. The next tick then finds 0 and exits.
		if(params.remainingTime > 0) {
			timerView.setText(calTime(params.remainingTime));
			final Timer timer = new Timer();
			countdownTimer = timer;
			// TimerTask runs on the Timer's own thread, so each tick posts to the main looper
			// before it touches any views.
			timer.schedule(new TimerTask() { 
				@Override
				public void run() {
					new Handler(Looper.getMainLooper()).post(new Runnable() {
						@Override
						public void run() {
							// At zero the dialog is dismissed and System.exit(0) ends the whole
							// process; the clamp keeps the last display at 00:00:00.
							if(params.remainingTime <= 0) {
								params.remainingTime = 0;
								String tempTime = calTime(params.remainingTime);
								timerView.setText(tempTime);
								timer.cancel();
								dismiss();
								System.exit(0);
							} else {
								// The decrement writes into the shared params object, so that
								// object holds the seconds left after each tick.
								params.remainingTime--;
								String tempTime = calTime(params.remainingTime);
								timerView.setText(tempTime);
							}
						}
					});
				}
			}, 0, 1000);
		} else {
			timerLayout.setVisibility(View.GONE);
		}
		// The contact block hides only when both email and mdn are empty; otherwise each row hides
		// on its own.
		if(TextUtils.isEmpty(params.email) && TextUtils.isEmpty(params.mdn)) {
			contactLayout.setVisibility(View.GONE);
		} else {
			if(TextUtils.isEmpty(params.email)) {
				emailLayout.setVisibility(View.GONE);
			} else {
				emailView.setText(params.email);
			}
			if(TextUtils.isEmpty(params.mdn)) {
				mdnLayout.setVisibility(View.GONE);
			} else {
				mdnView.setText(params.mdn);
			}
		}
		// The button count follows the highest-numbered non-empty text: button3Text gives three
		// buttons, else button2Text gives two, else one. button1Text is never checked, so the left
		// button shows even when its text is empty.
		if(!TextUtils.isEmpty(params.button3Text)) {
			leftButton.setBackgroundResource(this.getResourceId("drawable",
					"hivedialog_3button_1_left"));
			leftTouch.setBackgroundResource(this.getResourceId("drawable",
					"hivedialog_3touch_1_left"));
			centerButton.setBackgroundResource(this.getResourceId("drawable",
					"hivedialog_3button_2_center"));
			centerTouch.setBackgroundResource(this.getResourceId("drawable",
					"hivedialog_3touch_2_center"));
			rightButton.setBackgroundResource(this.getResourceId("drawable",
					"hivedialog_3button_3_right"));
			rightTouch.setBackgroundResource(this.getResourceId("drawable",
					"hivedialog_3touch_3_right"));
			
			leftButton.setText(params.button1Text);
			centerButton.setText(params.button2Text);
			rightButton.setText(params.button3Text);
		} else if(!TextUtils.isEmpty(params.button2Text)) {
			rightButton.setVisibility(View.GONE);
			rightTouch.setVisibility(View.GONE);
			rightAreaLayout.setVisibility(View.GONE);
			leftButton.setBackgroundResource(this.getResourceId("drawable",
					"hivedialog_2button_1_left"));
			leftTouch.setBackgroundResource(this.getResourceId("drawable",
					"hivedialog_2touch_1_left"));
			centerButton.setBackgroundResource(this.getResourceId("drawable",
					"hivedialog_2button_2_right"));
			centerTouch.setBackgroundResource(this.getResourceId("drawable",
					"hivedialog_2touch_2_right"));
			
			leftButton.setText(params.button1Text);
			centerButton.setText(params.button2Text);
			centerButton.setTextColor(rightButton.getTextColors());
		} else {
			centerButton.setVisibility(View.GONE);
			centerTouch.setVisibility(View.GONE);
			centerAreaLayout.setVisibility(View.GONE);
			rightButton.setVisibility(View.GONE);
			rightTouch.setVisibility(View.GONE);
			rightAreaLayout.setVisibility(View.GONE);
			leftButton.setBackgroundResource(this.getResourceId("drawable",
					"hivedialog_1button_1"));
			leftTouch.setBackgroundResource(this.getResourceId("drawable",
					"hivedialog_1touch_1"));
			
			leftButton.setText(params.button1Text);
			leftButton.setTextColor(rightButton.getTextColors());
		}
		
		// Shows the matching pressed overlay on ACTION_DOWN and hides it on ACTION_UP; any other
		// action leaves the overlay unchanged.
		View.OnTouchListener touchListener = new View.OnTouchListener() {
			@SuppressLint("ClickableViewAccessibility")
			@Override
			public boolean onTouch(final View v, final MotionEvent event) {
				new Handler(Looper.getMainLooper()).post(new Runnable() {
					@Override
					public void run() {
						if(event.getAction() == MotionEvent.ACTION_DOWN) {
							if(v.getId() == leftButton.getId()) {
								leftTouch.setVisibility(View.VISIBLE);
							} else if(v.getId() == centerButton.getId()) {
								centerTouch.setVisibility(View.VISIBLE);
							} else if(v.getId() == rightButton.getId()) {
								rightTouch.setVisibility(View.VISIBLE);
							}
						} else if(event.getAction() == MotionEvent.ACTION_UP) {
							if(v.getId() == leftButton.getId()) {
								leftTouch.setVisibility(View.INVISIBLE);
							} else if(v.getId() == centerButton.getId()) {
								centerTouch.setVisibility(View.INVISIBLE);
							} else if(v.getId() == rightButton.getId()) {
								rightTouch.setVisibility(View.INVISIBLE);
							}
						}
					}
				});
				
				// Returning false leaves the event unconsumed, so the view still runs its own
				// click handling and clickListener fires.
				return false;
			}
		};
		
		// Buttons are matched by view id, so the three buttons need distinct ids in the layout.
		View.OnClickListener clickListener = new View.OnClickListener() {
			@Override
			public void onClick(final View v) {
				new Handler(Looper.getMainLooper()).post(new Runnable() {
					@Override
					public void run() {
						if(v.getId() == leftButton.getId()) {
							if(params.button1Listener != null) {
								params.button1Listener.onClick(v);
							}
						} else if(v.getId() == centerButton.getId()) {
							if(params.button2Listener != null) {
								params.button2Listener.onClick(v);
							}
						} else if(v.getId() == rightButton.getId()) {
							if(params.button3Listener != null) {
								params.button3Listener.onClick(v);
							}
						}
						
						// The caller's listener runs before the countdown is cancelled and
						// dismiss() is called.
						if(countdownTimer != null) {
							countdownTimer.cancel();
						}
						dismiss();
					}
				});
			}
		};
		
		leftButton.setOnTouchListener(touchListener);
		leftButton.setOnClickListener(clickListener);
		centerButton.setOnTouchListener(touchListener);
		centerButton.setOnClickListener(clickListener);
		rightButton.setOnTouchListener(touchListener);
		rightButton.setOnClickListener(clickListener);
	}
	
	/**
	 * Formats a count of seconds as HH:MM:SS, padding each field below 10 with a zero. Example:
	 * 3725 gives hour 1, min (3725-3600)/60 = 2 and sec 5, so the result is 01:02:05. Hours aren't
	 * capped, so 360000 gives 100:00:00.
	 */
	private String calTime(int totalTime) {
		int hour = totalTime / 60 / 60;
		int min = (totalTime - hour * 60 * 60) / 60;
		int sec = (totalTime - hour * 60 * 60 - min * 60);
		
		String time = "";
		if(hour < 10) {
			time = (time + "0" + String.valueOf(hour) + ":");
		} else {
			time = (time + String.valueOf(hour) + ":");
		}
		if(min < 10) {
			time = (time + "0" + String.valueOf(min) + ":");
		} else {
			time = (time + String.valueOf(min) + ":");
		}
		if(sec < 10) {
			time = (time + "0" + String.valueOf(sec));
		} else {
			time = (time + String.valueOf(sec));
		}
		
		return time;
	}
	
	/**
	 * Resolves a resource of the given type and name in the context's own package, returning 0
	 * when there is no match.
	 */
	private int getResourceId(String resType, String resName) {
		return getContext().getResources().getIdentifier(resName, resType,
				getContext().getPackageName());
	}

	/**
	 * A plain holder filled by Builder and read by the constructor. Null text and remainingTime -1
	 * mean the matching part is hidden.
	 */
	private static class HiveDialogParams {
		protected Context context;
		protected CharSequence title = null;
		protected CharSequence message = null;
		/**
		 * Seconds left. The running timer counts this field down in place.
		 */
		protected int remainingTime = -1;
		protected CharSequence email = null;
		protected CharSequence mdn = null;
		protected CharSequence button1Text = null;
		protected CharSequence button2Text = null;
		protected CharSequence button3Text = null;
		protected View.OnClickListener button1Listener = null;
		protected View.OnClickListener button2Listener = null;
		protected View.OnClickListener button3Listener = null;
		
		public HiveDialogParams(Context context) {
			this.context = context;
		}
	}
	
	/**
	 * On API N and above the Html setters call fromHtml with FROM_HTML_MODE_LEGACY; below N they
	 * use the one-argument form, which is why deprecation warnings are suppressed.
	 */
	@SuppressWarnings("deprecation")
	@TargetApi(Build.VERSION_CODES.N)
	public static class Builder {
		/**
		 * create() hands this same object to every dialog it builds. The countdown writes
		 * remainingTime into it, and click handlers read the listener fields at click time, so
		 * setter calls made after create() can change an existing dialog's button actions.
		 */
		private final HiveDialogParams hiveDialogParams;
		
		public Builder(Context context) {
			hiveDialogParams = new HiveDialogParams(context);
		}
		
		public Builder setHtmlTitle(String html) {
			if(Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
				return setTitle(Html.fromHtml(html));
			} else {
				return setTitle(Html.fromHtml(html, Html.FROM_HTML_MODE_LEGACY));
			}
		}
		
		public Builder setTitle(CharSequence title) {
			hiveDialogParams.title = title;
			return this;
		}
		
		public Builder setHtmlMessage(String html) {
			if(Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
				return setMessage(Html.fromHtml(html));
			} else {
				return setMessage(Html.fromHtml(html, Html.FROM_HTML_MODE_LEGACY));
			}
		}
		
		public Builder setMessage(CharSequence message) {
			hiveDialogParams.message = message;
			return this;
		}
		
		/**
		 * Seconds to count down; a value of 0 or less leaves the timer hidden.
		 */
		public Builder setTimer(int remainingTime) {
			hiveDialogParams.remainingTime = remainingTime;
			return this;
		}
		
		public Builder setHtmlEmail(String html) {
			if(Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
				return setEmail(Html.fromHtml(html));
			} else {
				return setEmail(Html.fromHtml(html, Html.FROM_HTML_MODE_LEGACY));
			}
		}
		
		public Builder setEmail(CharSequence email) {
			hiveDialogParams.email = email;
			return this;
		}
		
		public Builder setHtmlMdn(String html) {
			if(Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
				return setMdn(Html.fromHtml(html));
			} else {
				return setMdn(Html.fromHtml(html, Html.FROM_HTML_MODE_LEGACY));
			}
		}
		
		public Builder setMdn(CharSequence mdn) {
			hiveDialogParams.mdn = mdn;
			return this;
		}
		
		public Builder setHtmlButton1(String html, View.OnClickListener listener) {
			if(Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
				return setButton1(Html.fromHtml(html), listener);
			} else {
				return setButton1(Html.fromHtml(html, Html.FROM_HTML_MODE_LEGACY), listener);
			}
		}
		
		/**
		 * A null listener is allowed; a click then only cancels the countdown and dismisses the
		 * dialog.
		 */
		public Builder setButton1(CharSequence text, View.OnClickListener listener) {
			hiveDialogParams.button1Text = text;
			hiveDialogParams.button1Listener = listener;
			return this;
		}
		
		public Builder setHtmlButton2(String html, View.OnClickListener listener) {
			if(Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
				return setButton2(Html.fromHtml(html), listener);
			} else {
				return setButton2(Html.fromHtml(html, Html.FROM_HTML_MODE_LEGACY), listener);
			}
		}
		
		public Builder setButton2(CharSequence text, View.OnClickListener listener) {
			hiveDialogParams.button2Text = text;
			hiveDialogParams.button2Listener = listener;
			return this;
		}
		
		public Builder setHtmlButton3(String html, View.OnClickListener listener) {
			if(Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
				return setButton3(Html.fromHtml(html), listener);
			} else {
				return setButton3(Html.fromHtml(html, Html.FROM_HTML_MODE_LEGACY), listener);
			}
		}
		
		public Builder setButton3(CharSequence text, View.OnClickListener listener) {
			hiveDialogParams.button3Text = text;
			hiveDialogParams.button3Listener = listener;
			return this;
		}
		
		public HiveDialog create() {
			return new HiveDialog(hiveDialogParams);
		}
	}
}
