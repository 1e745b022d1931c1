// Stand-in for Singular's attribution SDK (not served by any registry here): it sends nothing,
// it writes each event it is given after init to the log (tag "Singular").
package com.singular.sdk;

import android.content.Context;
import android.util.Log;

public class Singular
{
	private static final String TAG = "Singular";
	private static SingularConfig config;
	private static String userId;

	public static boolean init(Context context, SingularConfig singularConfig)
	{
		config = singularConfig;
		Log.i(TAG, "init " + config.apiKey);
		return true;
	}

	public static void setGCMDeviceToken(String token)
	{
		Log.i(TAG, "device token " + token);
	}

	public static void setCustomUserId(String id)
	{
		userId = id;
	}

	public static boolean event(String name)
	{
		if (config == null)
			return false;
		Log.i(TAG, "event " + name + " user " + userId);
		return true;
	}

	public static boolean revenue(String currency, double amount, String productSku, String productName,
		String productCategory, int productQuantity, double productPrice)
	{
		if (config == null)
			return false;
		Log.i(TAG, "revenue " + currency + " " + amount + " " + productName + " x" + productQuantity + " user " + userId);
		return true;
	}
}
