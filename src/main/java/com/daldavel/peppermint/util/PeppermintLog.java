package com.daldavel.peppermint.util;

import android.util.Log;

public class PeppermintLog {
	private static final String TAG = "Peppermint";

	public static void i(String msg) {
		Log.i(TAG, msg);
	}
}
