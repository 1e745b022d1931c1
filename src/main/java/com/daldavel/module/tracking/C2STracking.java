/*
 * Base class for tracking back ends: it keeps the activity, its application context and the log,
 * debug and enable flags that subclasses read. Its logging helpers print only when isShowLog is
 * set.
 */
package com.daldavel.module.tracking;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import org.json.JSONObject;

public abstract class C2STracking implements C2STrackingInterface
{
	public String moduleName = null;
	protected Activity activity;
	protected Context context;
	protected boolean isShowLog = false;
	protected boolean isDebugMode = false;
	protected boolean isEnable = true;
	protected String TAG = "C2STracking";
	protected JSONObject eventTable = null;
	
	public C2STracking(Activity activity)
	{
		this.activity = activity;
		this.context = this.activity.getApplicationContext();
	}
	
	public C2STracking(Activity activity, JSONObject appSecretInfo)
	{
		this.activity = activity;
		this.context = this.activity.getApplicationContext();
	}
	
	protected void LogD(String msg)
	{
		if(isShowLog)
		{
			Log.d(TAG, msg);
		}
	}
	
	protected void LogI(String msg)
	{
		if(isShowLog)
		{
			Log.i(TAG, msg);
		}
	}
	
	protected void LogE(String msg)
	{
		if(isShowLog)
		{
			Log.e(TAG, msg);
		}
	}
	
	/**
	 * Maps null or empty text to JSONObject.NULL, so a JSON put keeps the key with an explicit
	 * null.
	 */
	protected Object checkNull(String data)
	{
		if(TextUtils.isEmpty(data))
		{
			return JSONObject.NULL;
		}
		
		return data;
	}
}
