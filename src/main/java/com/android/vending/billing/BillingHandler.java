/*
 * Keeps the activity passed to the constructor in a static field that static callers read through
 * getAppActivity. It also offers empty billing callbacks for subclasses to override, and opens the
 * purchase screen held by a PendingIntent. A handler must be built before startBuyPage or
 * getAppActivity gives a usable activity.
 */
package com.android.vending.billing;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.IntentSender;

import java.lang.reflect.Method;

//! InAppBilling implementation class
/*! InAppBilling 구현을 위해 필요한 Callback 과 시스템호출등의 함수
 * 
 */	

public class BillingHandler {
	/**
	 * Static, so every instance shares it and each new handler replaces the activity for all.
	 */
	private static Activity mActivity;
	public BillingHandler ( Activity activity) {
		mActivity = activity;
	}
	
	public static Activity getAppActivity() {
		return mActivity;
	}	

	
	/** In-app Billing API Callback Methods */
	public void onCheckBillingSupportedResponse(int response) {}
	public void onPurchaseStateChange() {}    
    public void onRestoreTransactionResponse(int response) {}
    public void onError(int paramAnonymousInt, int arg2) {}
    
    /** Start BillingView(Google Play) */
	public void startBuyPage(PendingIntent paramPendingIntent)
	{
		try
		{
			Intent localIntent = new Intent();
			Class localClass = mActivity.getClass();
			Class[] arrayOfClass = new Class[5];
			arrayOfClass[0] = IntentSender.class;
			arrayOfClass[1] = Intent.class;
			arrayOfClass[2] = Integer.TYPE;
			arrayOfClass[3] = Integer.TYPE;
			arrayOfClass[4] = Integer.TYPE;
			// Looks up the activity's startIntentSender(IntentSender, Intent, int, int, int) by
			// reflection; Integer.TYPE matches the primitive int parameters.
			Method localMethod = localClass.getMethod("startIntentSender", arrayOfClass);
			if (localMethod != null)
			{
				// Passes the pending intent's sender, an empty fill-in intent, and zero for the
				// flags mask, flag values and extra flags.
				Object[] arrayOfObject = new Object[5];
				arrayOfObject[0] = paramPendingIntent.getIntentSender();
				arrayOfObject[1] = localIntent;
				arrayOfObject[2] = Integer.valueOf(0);
				arrayOfObject[3] = Integer.valueOf(0);
				arrayOfObject[4] = Integer.valueOf(0);
				localMethod.invoke(mActivity, arrayOfObject);
				
			}
			else
			{
				paramPendingIntent.send(mActivity, 0, localIntent);
			}
		}
		catch (Exception localException)
		{
			// Any failure here, including a null activity, is only printed and the caller is not
			// told.
			localException.printStackTrace();
		}
	}
}
