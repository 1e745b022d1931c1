package com.daldavel.appinfo;

import android.content.Context;

public class AppInfo {
	private static final AppInfo instance = new AppInfo();

	public static AppInfo getInstance() {
		return instance;
	}

	private String value(String service, String name) {
		Context context = ApplicationContextProvider.getContext();
		int id = context.getResources().getIdentifier(service.toLowerCase(java.util.Locale.US) + "_" + name, "string",
				context.getPackageName());
		return id == 0 ? null : context.getString(id);
	}

	public String getSocialAppId(String service) {
		return value(service, "app_id");
	}

	public String getSocialAppSecret(String service) {
		return value(service, "app_secret");
	}

	public String getSocialRedirectURI(String service) {
		return value(service, "redirect_uri");
	}
}
