package com.daldavel.module;

public class C2SModuleAppInfo {
	private static final C2SModuleAppInfo instance = new C2SModuleAppInfo();
	private String appId;

	public static C2SModuleAppInfo getInstance() {
		return instance;
	}

	public String getAppId() {
		return appId;
	}

	public void setAppId(String appId) {
		this.appId = appId;
	}
}
