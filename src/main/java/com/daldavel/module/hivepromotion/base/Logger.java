package com.daldavel.module.hivepromotion.base;

import android.util.Log;

import com.daldavel.module.hivepromotion.Configuration;

/**
 * The promotion library's log: written while Configuration's use-log switch is on.
 */
public class Logger {
	private static final String TAG = "HivePromotion";

	private static boolean isLogged() {
		Boolean useLog = Configuration.getUseLog();
		return useLog != null && useLog;
	}

	public static void log(String msg) {
		if (isLogged()) Log.d(TAG, msg);
	}

	public static void i(String tag, String msg) {
		if (isLogged()) Log.i(tag, msg);
	}
}
