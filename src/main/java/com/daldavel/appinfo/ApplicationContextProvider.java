package com.daldavel.appinfo;

import android.app.Application;
import android.content.Context;

/**
 * The application class (named in the manifest): it keeps the application context for the
 * modules that have no activity at hand.
 */
public class ApplicationContextProvider extends Application {
	private static Context context;

	public static Context getContext() {
		return context;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		context = getApplicationContext();
	}
}
