// Stand-in for Google Cloud Messaging's client (GCM can't be reached here): registering hands out
// a registration id made on the device and kept in its preferences.
package com.google.android.gcm;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

public final class GCMRegistrar
{
	private static final String PREFS = "com.google.android.gcm", KEY = "regId";

	public static void register(Context context, String... senderIds)
	{
		SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
		if (prefs.getString(KEY, "").isEmpty())
			prefs.edit().putString(KEY, "APA91" + UUID.randomUUID().toString().replace("-", "")).commit();
	}

	public static String getRegistrationId(Context context)
	{
		return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString(KEY, "");
	}
}
