// Stand-in for Singular's install-referrer receiver (not served by any registry here): it takes
// the referrer of the install broadcast and writes it to the log (tag "Singular").
package com.singular.sdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class SingularInstallReceiver extends BroadcastReceiver
{
	@Override
	public void onReceive(Context context, Intent intent)
	{
		Log.i("Singular", "referrer " + intent.getStringExtra("referrer"));
	}
}
