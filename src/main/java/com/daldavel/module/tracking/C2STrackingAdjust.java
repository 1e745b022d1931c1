/*
 * Sends app events and purchase revenue to the Adjust SDK. The setters run first: SetProperty
 * supplies the app token, SetDebugMode picks the environment, and SetAppSecret or the two-argument
 * constructor supplies optional secret fields, all read once by Initialize. Caller event names are
 * translated to Adjust event tokens through the table given to SetKeyMatchTable. Every send is
 * dropped while SetEnable(false) is in effect.
 */
package com.daldavel.module.tracking;

import android.app.Activity;
import android.text.TextUtils;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustConfig;
import com.adjust.sdk.AdjustEvent;

import org.json.JSONException;
import org.json.JSONObject;

public class C2STrackingAdjust extends C2STracking
{
	private String appToken = null;
	private JSONObject appSecretInfo = null;
	
	public C2STrackingAdjust(Activity activity)
	{
		super(activity);
		
		moduleName = "Adjust";
	}
	
	public C2STrackingAdjust(Activity activity, JSONObject appSecretInfo)
	{
		super(activity, appSecretInfo);
		
		this.appSecretInfo = appSecretInfo;
		moduleName = "Adjust";
	}
	
	@Override
	public void Initialize()
	{
		LogD("[" + (moduleName) + "] Initiaize.");
		LogD("[" + (moduleName) + "] debugMode : " + isDebugMode);
		LogD("[" + (moduleName) + "] appToken : " + appToken);
		// A null or empty token stops here, before Adjust.onCreate is reached.
		if(appToken == null || appToken.isEmpty() || appToken.equals(""))
		{
			LogE("[" + (moduleName) + "] : Cannot initialize. (reason:invaild key.)");
			return;
		}
		
		// Debug mode selects the sandbox environment; otherwise production is used.
		String env = (isDebugMode) ? AdjustConfig.ENVIRONMENT_SANDBOX : AdjustConfig.ENVIRONMENT_PRODUCTION;
		final AdjustConfig config = new AdjustConfig(context, appToken, env);
		
		// Secret fields are optional: a missing key throws JSONException and a non-numeric value
		// throws NumberFormatException, both caught, and the config is then created below without
		// a secret.
		if(appSecretInfo != null)
		{
			try 
			{
				String secretId = appSecretInfo.getString("secretId");
				String info1 = appSecretInfo.getString("info1");
				String info2 = appSecretInfo.getString("info2");
				String info3 = appSecretInfo.getString("info3");
				String info4 = appSecretInfo.getString("info4");
				
				// secret values are never written to the log
				LogD("[" + (moduleName) + "] secretId : " + (TextUtils.isEmpty(secretId) ? "empty" : "set"));
				LogD("[" + (moduleName) + "] info1 : " + (TextUtils.isEmpty(info1) ? "empty" : "set"));
				LogD("[" + (moduleName) + "] info2 : " + (TextUtils.isEmpty(info2) ? "empty" : "set"));
				LogD("[" + (moduleName) + "] info3 : " + (TextUtils.isEmpty(info3) ? "empty" : "set"));
				LogD("[" + (moduleName) + "] info4 : " + (TextUtils.isEmpty(info4) ? "empty" : "set"));
				
				// The secret is set only when all five values are present, each parsed as a long.
				if(TextUtils.isEmpty(secretId) == false
						&& TextUtils.isEmpty(info1) == false
						&& TextUtils.isEmpty(info2) == false
						&& TextUtils.isEmpty(info3) == false
						&& TextUtils.isEmpty(info4) == false)
				{
					LogD("[" + (moduleName) + "] AppSecretInfo setAppSecret.");
					config.setAppSecret(	Long.valueOf(secretId),
											Long.valueOf(info1),
											Long.valueOf(info2),
									        Long.valueOf(info3),
									        Long.valueOf(info4));
				}
				else
				{
					LogD("[" + (moduleName) + "] AppSecretInfo data is empty.");
				}
			} 
			catch (JSONException e) 
			{
				e.printStackTrace();
			}
			catch (Exception e) 
			{
				e.printStackTrace();
			}
		}
		
		LogD("[" + (moduleName) + "] onCreate.");
		// The only place the SDK is started, using the finished config.
		Adjust.onCreate(config);
	}
	
	@Override
	public void SetShowLog(boolean isShowLog)
	{
		this.isShowLog = isShowLog;
	}
	
	@Override
	public void SetDebugMode(boolean isDebugMode)
	{
		this.isDebugMode = isDebugMode;
	}
	
	@Override
	public void SetEnable(boolean isEnable) 
	{
		// Logged only if SetShowLog(true) ran earlier.
		LogD("[" + (moduleName) + "] isEnable : " + isEnable);
		this.isEnable = isEnable;
	}
	
	/**
	 * The token that Initialize reads; it has to be set before that call.
	 */
	public void SetProperty(String appToken)
	{
		this.appToken = appToken;
	}
	
	@Override
	public void SetKeyMatchTable(JSONObject eventTable)
	{
		this.eventTable = eventTable;
	}
	
	/**
	 * eventTable is read without a null check, so SetKeyMatchTable must come first. A name missing
	 * from the table raises JSONException, which is logged, and nothing is sent.
	 */
	@Override
	public void SendEvent(String eventName)
	{       
		if(!isEnable)
		{
			return;
		}
		try 
		{
			// For example, with the table {"Login":"t1"}, SendEvent("Login") tracks token t1.
			String newEventName = eventTable.getString(eventName);
			LogD("[" + (moduleName) + "] SendEvent");
			LogD("[" + (moduleName) + "] input name : " + eventName);
			LogD("[" + (moduleName) + "] event name : " + newEventName);
			Adjust.trackEvent(new AdjustEvent(newEventName));
		}
		catch (JSONException e) 
		{
			e.printStackTrace();
			LogE("[" + (moduleName) + "] SendEvent no match event name.");
		}
	}
	
	@Override
	public void SendRevenueEvent(C2SRevenueInfo revenueInfo)
	{
		if(!isEnable)
		{
			return;
		}
		
		if(revenueInfo == null)
		{
			return;
		}
		
		try
		{
			LogD("[" + (moduleName) + "] SendRevenueEvent");
			LogD("[" + (moduleName) + "] description : " + revenueInfo.description);
			LogD("[" + (moduleName) + "] price : " + revenueInfo.getPriceDouble());
			LogD("[" + (moduleName) + "] currency : " + revenueInfo.currency);
			LogD("[" + (moduleName) + "] refId : " + revenueInfo.refId);
			
			String newEventName = eventTable.getString("Purchase");
			
			AdjustEvent event = new AdjustEvent(newEventName);
			event.setRevenue(revenueInfo.getPriceDouble(), revenueInfo.currency);
			Adjust.trackEvent(event);
		}
		catch (JSONException e)
		{
			e.printStackTrace();
			LogD("[" + (moduleName) + "] SendRevenueEvent(info) no match event name.");
		}
	}
	
	@Override
	public void SendRevenueEvent(String eventName, C2SRevenueInfo revenueInfo)
	{
		if(!isEnable)
		{
			return;
		}
		
		if(revenueInfo == null)
		{
			return;
		}

		try 
		{
			LogD("[" + (moduleName) + "] SendRevenueEvent name : " + eventName);
			LogD("[" + (moduleName) + "] description : " + revenueInfo.description);
			LogD("[" + (moduleName) + "] price : " + revenueInfo.getPriceDouble());
			LogD("[" + (moduleName) + "] currency : " + revenueInfo.currency);
			LogD("[" + (moduleName) + "] refId : " + revenueInfo.refId);
			
			String newEventName = eventTable.getString(eventName);
			LogD("[" + (moduleName) + "] event name : " + eventName);
			LogD("[" + (moduleName) + "] event token : " + newEventName);
			
			AdjustEvent event = new AdjustEvent(newEventName);
			event.setRevenue(revenueInfo.getPriceDouble(), revenueInfo.currency);
			Adjust.trackEvent(event);
		}
		catch (JSONException e) 
		{
			e.printStackTrace();
			LogD("[" + (moduleName) + "] SendRevenueEvent no match event name : [" + eventName + "]");
		}
	}
	
	/**
	 * Takes effect only if called before Initialize, which reads it once.
	 */
	public void SetAppSecret(JSONObject info)
	{	
		appSecretInfo = info;
	}

	@Override
	public void onResume()
	{
		LogD("[" + (moduleName) + "] onResume");
		Adjust.onResume();
	}
	
	@Override
	public void onPause()
	{
		LogD("[" + (moduleName) + "] onPause");
		Adjust.onPause();
	}

	@Override
	public void onStart()
	{
	}

	@Override
	public void onStop()
	{
	}
}
