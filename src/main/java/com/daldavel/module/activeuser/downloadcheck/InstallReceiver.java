package com.daldavel.module.activeuser.downloadcheck;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.daldavel.module.activeuser.ActiveUserProperties;

public class InstallReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		String referrer = intent.getStringExtra("referrer");
		if (referrer == null)
			return;
		ActiveUserProperties.loadProperties(context);
		ActiveUserProperties.setProperty("install_referrer", referrer);
		ActiveUserProperties.storeProperties(context);
	}
}
