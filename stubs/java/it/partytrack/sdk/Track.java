// Stand-in for the PartyTrack attribution SDK (not served by any registry here): it sends nothing,
// it writes each event it is given after start to the log (tag "PartyTrack").
package it.partytrack.sdk;

import android.content.Context;
import android.util.Log;

public class Track
{
	private static final String TAG = "PartyTrack";
	private static boolean started, optimize = true;

	public static void setDebugMode(boolean debug)
	{
	}

	public static void disableAdvertisementOptimize()
	{
		optimize = false;
	}

	public static void start(Context context, int appId, String appKey)
	{
		started = true;
		Log.i(TAG, "start " + appId + " optimize " + optimize);
	}

	public static void event(String name)
	{
		if (started)
			Log.i(TAG, "event " + name);
	}

	public static void payment(String itemName, float price, String currency, int count)
	{
		if (started)
			Log.i(TAG, "payment " + itemName + " " + price + " " + currency + " x" + count);
	}
}
