/*
 * Shows a non-cancelable two-button block dialog, filled from either a guest-login or a login
 * response. Layout and view ids are looked up by resource name at runtime. The left button opens
 * the response's customer link, and the center button acts on the response's numeric action code.
 * The activity is kept in a static field, so it is shared by every instance and holds whichever
 * activity was passed in last.
 */
package com.daldavel.module.internal.sns.hub;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.method.ScrollingMovementMethod;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.daldavel.module.C2SModuleNetwork;

import java.util.HashMap;

public class C2SModuleSnsHubDialog extends Dialog {
	
	 /**
	  * Callback for action code 2, called just before the dialog dismisses itself.
	  */
	 public interface OnFinishListener {
		void onFinish();
	}
	
	private static Activity _activity = null;
	private static Context context = null;
	private OnFinishListener mlistener = null;
    
	/**
	 * Builds the dialog for a guest-login response. createUI gets null for the login packet, which
	 * makes the getLayout helpers read from the guest packet.
	 */
	public C2SModuleSnsHubDialog(Activity activity,C2SModuleNetwork.ResponseGuestloginData guestPacket) {
		super(activity);
		
		_activity = activity;
		 // Requesting the window feature here works because setContentView runs afterwards, inside
		 // createUI. Android rejects the request once content has been set.
		 requestWindowFeature(Window.FEATURE_NO_TITLE);
         this.setCancelable(false);
         getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
         getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
         WindowManager.LayoutParams mPara = getWindow().getAttributes();
         // With FLAG_DIM_BEHIND set, 0.8 darkens the screen behind the transparent dialog to 80%.
         mPara.dimAmount = 0.8f;
         getWindow().setAttributes(mPara);
		createUI(activity,guestPacket,null);

	}

	/**
	 * Builds the dialog for a login response. The guest packet is passed as null, so the helpers
	 * read the login fields instead.
	 */
	public C2SModuleSnsHubDialog(Activity activity,C2SModuleNetwork.ResponseLoginData loginPacket) {
		super(activity);
		
		_activity = activity;
		requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.setCancelable(false);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        WindowManager.LayoutParams mPara = getWindow().getAttributes();
        mPara.dimAmount = 0.8f;
        getWindow().setAttributes(mPara);
		createUI(activity,null,loginPacket);

	}

	public void setOnFinishListener(OnFinishListener listener) {
		mlistener = listener;
	}

	/**
	 * Compares the screen's short side in pixels with the density in dots per inch. Because the
	 * division is on ints, the inch count is truncated: 1080 px at 480 dpi gives 2 (false), while
	 * 1600 px at 320 dpi gives 5 (true).
	 */
	public boolean isTablet(Activity activity) {
		Point screen = getScreenSize(activity);
		int smallside = Math.min(screen.x, screen.y);

		int densityDpi = activity.getResources().getDisplayMetrics().densityDpi;

		densityDpi = smallside / densityDpi;
		return densityDpi>2;
	}

	/**
	 * Each branch writes both sources, and the second write wins. On API 11 and 12 the result is
	 * the decor view's current size. On every other level it is the display metrics' pixel size.
	 */
	public Point getScreenSize(Activity _activity) {
		Point size = new Point();
		View v = _activity.getWindow().getDecorView();

		if ((Build.VERSION.SDK_INT == 11) || (Build.VERSION.SDK_INT == 12)) {
			size.x = _activity.getResources().getDisplayMetrics().widthPixels;
			size.y = _activity.getResources().getDisplayMetrics().heightPixels;
			size.x = v.getWidth();
			size.y = v.getHeight();
		} else {
			size.x = v.getWidth();
			size.y = v.getHeight();
			size.x = _activity.getResources().getDisplayMetrics().widthPixels;
			size.y = _activity.getResources().getDisplayMetrics().heightPixels;
		}

		return size;
	}


	/**
	 * 다이얼로그 화면을 만든다
	 */
	private void createUI(Activity activity,C2SModuleNetwork.ResponseGuestloginData _guestpacket,C2SModuleNetwork.ResponseLoginData _loginpacket) {
		// Any exception while building the content is caught at the end and only printed. The
		// dialog can then show with only part of its content set.
		try {
			// The three maps are filled from whichever packet is non-null, using the same keys
			// both times.
			HashMap<String, Integer> layoutNumData = getLayoutNumData(_guestpacket, _loginpacket);
			HashMap<String, String> layoutText = getLayoutText(_guestpacket, _loginpacket);
			HashMap<String, String> layoutLink = getLayoutLink(_guestpacket, _loginpacket);

			// All layout and view ids are resolved by name from the application's package. A
			// missing name yields id 0.
			setContentView(_activity.getApplicationContext().getResources().getIdentifier("auth_maintenance_2btn_dialog", "layout", _activity.getApplicationContext().getPackageName()));
	
			final TextView title = (TextView)findViewById(_activity.getApplicationContext().getResources().getIdentifier("auth_maintenance_dialog_title", "id", _activity.getApplicationContext().getPackageName()));
			title.setText(layoutText.get("title"));
			
			final TextView message = (TextView)findViewById(_activity.getApplicationContext().getResources().getIdentifier("auth_maintenance_dialog_message", "id", _activity.getApplicationContext().getPackageName()));
			message.setText(layoutText.get("message"));
			message.setMovementMethod(ScrollingMovementMethod.getInstance());     
			
			final RelativeLayout timerLayout = (RelativeLayout)findViewById(_activity.getApplicationContext().getResources().getIdentifier("auth_maintenance_dialog_timer_layout", "id", _activity.getApplicationContext().getPackageName()));
			// The timer section of the shared layout is hidden, because this dialog has no
			// countdown.
			timerLayout.setVisibility(View.GONE);
	
	
			final TextView tv_btnLeft = (TextView)findViewById(_activity.getApplicationContext().getResources().getIdentifier("auth_maintenance_dialog_3button_1_left", "id", _activity.getApplicationContext().getPackageName()));
			final ImageView iv_btnLeft = (ImageView)findViewById(_activity.getApplicationContext().getResources().getIdentifier("auth_maintenance_dialog_3touch_1_left", "id", _activity.getApplicationContext().getPackageName()));
			final TextView tv_btnCenter = (TextView)findViewById(_activity.getApplicationContext().getResources().getIdentifier("auth_maintenance_dialog_3button_2_center", "id", _activity.getApplicationContext().getPackageName()));
			final ImageView iv_btnCenter = (ImageView)findViewById(_activity.getApplicationContext().getResources().getIdentifier("auth_maintenance_dialog_3touch_2_center", "id", _activity.getApplicationContext().getPackageName()));
			
			
			/* Touch Event 추가*/
			View.OnTouchListener touchListener = new View.OnTouchListener() {
				@SuppressLint("ClickableViewAccessibility") 
				@Override
				public boolean onTouch(final View v, final MotionEvent event) {
					// The visibility change is posted to the main looper, so it runs after this
					// callback returns.
					Handler mHandler = new Handler(Looper.getMainLooper());
					mHandler.post(new Runnable(){                     
						public void run(){
							if (event.getAction() == MotionEvent.ACTION_DOWN) {
								if (v.getId() == tv_btnLeft.getId()) {
									iv_btnLeft.setVisibility(View.VISIBLE);
								} else if (tv_btnCenter != null && v.getId() == tv_btnCenter.getId()) {
									iv_btnCenter.setVisibility(View.VISIBLE);
								}
							}else if(event.getAction() == MotionEvent.ACTION_UP) {
								
								if (v.getId() == tv_btnLeft.getId()) {
									iv_btnLeft.setVisibility(View.INVISIBLE);
								} else if (tv_btnCenter != null && v.getId() == tv_btnCenter.getId()) {
									iv_btnCenter.setVisibility(View.INVISIBLE);
								}
								
							}
	
						}//run
					});
	
					// Returning false leaves the event unconsumed, so the view still runs its
					// click handling and onClick fires.
					return false;
				}
				
	
			};		  
			
			/* Click Event 추가*/
			View.OnClickListener clickListener = new View.OnClickListener() {
				public void onClick(final View v) {
	
					Handler mHandler = new Handler(Looper.getMainLooper());
					mHandler.post(new Runnable(){                     
						public void run(){
							if (v.getId() == tv_btnLeft.getId()) {
								Intent intent = new Intent(Intent.ACTION_VIEW);
								intent.setData(Uri.parse(layoutLink.get("customerLink")));
								_activity.startActivity(intent);
							} else if (tv_btnCenter != null && v.getId() == tv_btnCenter.getId()) {
								// Action code 1 dismisses the dialog and finishes the activity.
								// Code 2 notifies the listener and then dismisses. Any other code
								// does nothing, and the dialog stays open, since it cannot be
								// cancelled.
								switch (layoutNumData.get("action")) {
								case 1:
									C2SModuleSnsHubDialog.this.dismiss();
									_activity.finish();
									break;
								case 2:
									// The listener is optional: with none set, code 2 only
									// dismisses the dialog.
									if (mlistener != null) {
										mlistener.onFinish();
									}
									C2SModuleSnsHubDialog.this.dismiss();
									break;
								}
							} 
	
						}//run
					});
	
				}
			};
			
			// The left button is the customer-link button. The center button carries the
			// response's own button label and action.
			tv_btnLeft.setText(layoutText.get("customerBtn"));
			tv_btnLeft.setTextColor(Color.parseColor("#444444"));
			tv_btnLeft.setOnTouchListener(touchListener);
			tv_btnLeft.setOnClickListener(clickListener);
			
			tv_btnCenter.setText(layoutText.get("btn"));
			tv_btnCenter.setTextColor(Color.parseColor("#2a84d8"));
			tv_btnCenter.setOnTouchListener(touchListener);
			tv_btnCenter.setOnClickListener(clickListener);
			
		} catch (Exception e) {
			e.printStackTrace();
		}


	}
	
	/**
	 * Picks the label set from the login packet when the guest packet is null, and from the guest
	 * packet otherwise. If both are non-null the map stays empty, and every lookup returns null.
	 */
	private HashMap<String, String> getLayoutText(C2SModuleNetwork.ResponseGuestloginData _guestpacket,C2SModuleNetwork.ResponseLoginData _loginpacket){
		HashMap<String, String> layoutText = new HashMap<String, String>();
		
		if(_guestpacket==null){
			layoutText.put("title", _loginpacket.block_title);
			layoutText.put("message", _loginpacket.block_message);
			layoutText.put("btn", _loginpacket.block_button);
			layoutText.put("customerBtn", _loginpacket.block_customerButton);
		}else if(_loginpacket==null){
			layoutText.put("title", _guestpacket.block_title);
			layoutText.put("message", _guestpacket.block_message);
			layoutText.put("btn", _guestpacket.block_button);
			layoutText.put("customerBtn", _guestpacket.block_customerButton);
		}
		
	

		return layoutText;
	}
	

	/**
	 * Holds only the action code under the key "action". The guest packet is checked first here,
	 * and the order of the null checks does not change the result.
	 */
	private HashMap<String, Integer> getLayoutNumData(C2SModuleNetwork.ResponseGuestloginData _guestpacket,C2SModuleNetwork.ResponseLoginData _loginpacket){

		HashMap<String, Integer> layoutNumData = new HashMap<String, Integer>();

		if (_loginpacket == null) {
			layoutNumData.put("action", _guestpacket.block_action);
		} else if (_guestpacket == null) {
			layoutNumData.put("action", _loginpacket.block_action);
		}

		return layoutNumData;
	}
	
	/**
	 * Holds the customer-link URL that the left button opens with ACTION_VIEW.
	 */
	private HashMap<String, String> getLayoutLink(C2SModuleNetwork.ResponseGuestloginData _guestpacket,C2SModuleNetwork.ResponseLoginData _loginpacket){
		
		HashMap<String, String> layoutLink = new HashMap<String, String>();
		
		if(_loginpacket==null){
			layoutLink.put("customerLink", _guestpacket.block_customerLink);
		}else if(_guestpacket==null){
			layoutLink.put("customerLink", _loginpacket.block_customerLink);
		}
	

		return layoutLink;
	}

}
