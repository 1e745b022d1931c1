package com.daldavel.module.hivepromotion;

import android.app.Activity;
import android.content.Context;

import com.daldavel.module.C2SModuleConstants;
import com.daldavel.module.hivepromotion.impl.ConfigurationImpl;

public class Configuration
{
	/**
	 * An enumerated type used to specify the server's zone.
	 * 
	 */
	public enum ZoneType {
		/**
		 * getValue gives the lowercase string for each zone, for example REAL gives "real".
		 */
		SANDBOX ("sandbox"), TEST ("test"), REAL ("real");
		private String value;
		ZoneType(String value) {
			this.value = value;
		}
		public String getValue() {
			return this.value;
		}
	};

	/**
	 * These fields are static and shared across the whole process. The last setActivity or
	 * setContext call wins.
	 */
	private static Context context;
	private static Activity activity;
	private static boolean isLandscapeForHivePromotion;
	
	/**
	 * Retrieve the Hive module version.
	 * 
	 */
	public static String getHivePromotionModuleVersion()
	{
		// The version comes from the Const class in this package, not from ConfigurationImpl.
		return Const.HIVE_PROMOTION_MODULE_VERSION;
	}
	
	/**
	 * Retrieve the reference sdk version.
	 * 
	 */
	public static String getReferenceSDKVersion()
	{
		return ConfigurationImpl.getInstance().getReferenceSDKVersion();
	}

	/**
	 * Retrieve the HIVE version.
	 * 
	 */
	public static String getHIVEVersion()
	{
		// The HIVE version is read from C2SModuleConstants, separate from the promotion module
		// version.
		return C2SModuleConstants.Version;
	}
	
	/**
	 * Retrieve the application context.
	 * 
	 */
	public static Context getContext() 
	{
		return context;	
	}

	/** 
	 * Set the application context.
	 * 
	 */
	public static void setContext(Context context) 
	{
		Configuration.context = context;
	}

	/**
	 * Retrieve the activity.
	 * 
	 */
	public static Activity getActivity()
	{
		return activity;
	}

	/**
	 * Set the activity.
	 * 
	 */
	public static void setActivity(Activity activity)
	{
		Configuration.activity = activity;
		// The context is overwritten with the activity, replacing any value set earlier through
		// setContext.
		setContext(activity);
		
		// The activity must be non-null, because it is dereferenced here. Orientation is read only
		// at this moment, so a later rotation is not seen until setActivity is called again.
		if (activity.getApplicationContext().getResources().getConfiguration().orientation == android.content.res.Configuration.ORIENTATION_LANDSCAPE) {
			isLandscapeForHivePromotion = true;
		} else {
			isLandscapeForHivePromotion = false;	
		}
	}

	/**
	 * Retrieve the App ID. 
	 * 
	 */
	public static String getAppId() 
	{
		return ConfigurationImpl.getInstance().getAppId();
	}

	/** 
	 * Set the App ID. 
	 * 
	 */
	public static void setAppId(String appId) 
	{
		ConfigurationImpl.getInstance().setAppId(appId);
	}

	/**
	 * Retrieve the server zone type. 
	 * 
	 */
	public static ZoneType getZone()
	{
		return ConfigurationImpl.getInstance().getZone();
	}
	
	/**
	 * Set the server zone type. 
	 * 
	 */
	public static void setZone(ZoneType zone)
	{
		ConfigurationImpl.getInstance().setZone(zone);
	}

	/**
	 * Retrieve the server ID. 
	 * 
	 */
	public static String getServerId()
	{
		return ConfigurationImpl.getInstance().getServerId();
	}

	/**
	 * Retrieve whether logging is enabled or disabled.
	 * 
	 */
	public static Boolean getUseLog()
	{
		return ConfigurationImpl.getInstance().getUseLog();
	}

	/**
	 * Set whether logging is enabled or disabled.
	 * 
	 */
	public static void setUseLog(Boolean isUseLogging) 
	{
		ConfigurationImpl.getInstance().setUseLog(isUseLogging);
	}
	
	/**
	 * Returns the connect timeout.
	 * 
	 * @return connect timeout.
	 */
	public static int getHttpConnectTimeout()
	{
		return ConfigurationImpl.getInstance().getHttpConnectTimeout();
	}

	/**
	 * Sets the connect timeout.
	 * 
	 * @param timeout connect timeout.
	 */
	public static void setHttpConnectTimeout(int timeout) 
	{
		ConfigurationImpl.getInstance().setHttpConnectTimeout(timeout);
	}

	/**
	 * Returns the read timeout.
	 * 
	 * @return read timeout.
	 */
	public static long getHttpReadTimeout()
	{
		return ConfigurationImpl.getInstance().getHttpReadTimeout();
	}

	/**
	 * Sets the read timeout.
	 * 
	 * @param timeout read timeout.
	 */
	public static void setHttpReadTimeout(int timeout) 
	{
		ConfigurationImpl.getInstance().setHttpReadTimeout(timeout);
	}

	/**
	 * Retrieve the HIVE UID.
	 * 
	 * @return the HIVE UID
	 */
	public static String getUid()
	{
		return ConfigurationImpl.getInstance().getUid();
	}

	/**
	 * Set the HIVE UID.
	 * 
	 * @param value The HIVE UID
	 */
	public static void setUid(String value)
	{
		ConfigurationImpl.getInstance().setUid(value);
	}

	/**
	 * Retrieve the device ID.
	 * 
	 * @return the device ID
	 */
	public static String getDid()
	{
		return ConfigurationImpl.getInstance().getDid();
	}

	/**
	 * Retrieve the HIVE VID.
	 * 
	 * @return the HIVE VID  
	 */
	public static String getVid()
	{
		return ConfigurationImpl.getInstance().getVid();
	}

	/**
	 * Set the HIVE VID.
	 * 
	 * @param value The HIVE VID
	 */
	public static void setVid(String value)
	{
		ConfigurationImpl.getInstance().setVid(value);
	}

	/**
	 * Retrieve the Advertising ID.
	 * 
	 * @return the Advertising ID
	 */
	public static String getAdvertisingId()
	{
		return ConfigurationImpl.getInstance().getAdvertisingId();
	}
	
	/**
	 * Retrieves the status of Limit Ad Tracking.
	 * 
	 */
	public static int getIsLimitAdTracking()
	{
		return ConfigurationImpl.getInstance().getIsLimitAdTracking();
	}
	
	/**
	 * Retrieve the orientation of activity.
	 * 
	 */
	public static boolean getIsLandscape() {
		// This stays false until setActivity has been called at least once.
		return Configuration.isLandscapeForHivePromotion;
	}

	/**
	 * Retrieve the Youtube Developer ID.
	 * 
	 */
	public static String getYoutubeDeveloperId() {
		return ConfigurationImpl.getInstance().getYoutuveDeveloperId();
	}
}
