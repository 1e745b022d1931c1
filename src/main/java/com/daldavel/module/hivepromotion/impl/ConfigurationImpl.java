package com.daldavel.module.hivepromotion.impl;

import android.content.Context;

import com.daldavel.appinfo.ApplicationContextProvider;
import com.daldavel.module.C2SModuleConstants;
import com.daldavel.module.activeuser.ActiveUser;
import com.daldavel.module.hivepromotion.Configuration.ZoneType;
import com.daldavel.module.manager.ModuleData;
import com.daldavel.module.manager.ModuleManager;

public class ConfigurationImpl {
	private static final ConfigurationImpl instance = new ConfigurationImpl();

	private String appId;
	private ZoneType zone;
	private Boolean useLog = false;
	private int httpConnectTimeout = 10000;
	private long httpReadTimeout = 10000;
	private String uid;
	private String vid;

	public static ConfigurationImpl getInstance() {
		return instance;
	}

	private ModuleData data() {
		return ModuleData.getInstance(ApplicationContextProvider.getContext());
	}

	public String getAppId() {
		return appId != null ? appId : data().getAppID();
	}

	public void setAppId(String appId) {
		this.appId = appId;
	}

	public ZoneType getZone() {
		if (zone != null)
			return zone;
		switch (ModuleManager.getInstance().getServerState()) {
		case STAGING_SERVER:
			return ZoneType.TEST;
		case SANDBOX_SERVER:
			return ZoneType.SANDBOX;
		default:
			return ZoneType.REAL;
		}
	}

	public void setZone(ZoneType zone) {
		this.zone = zone;
	}

	public String getServerId() {
		return data().getServerId();
	}

	public Boolean getUseLog() {
		return useLog;
	}

	public void setUseLog(Boolean useLog) {
		this.useLog = useLog;
	}

	public int getHttpConnectTimeout() {
		return httpConnectTimeout;
	}

	public void setHttpConnectTimeout(int timeout) {
		httpConnectTimeout = timeout;
	}

	public long getHttpReadTimeout() {
		return httpReadTimeout;
	}

	public void setHttpReadTimeout(int timeout) {
		httpReadTimeout = timeout;
	}

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public String getDid() {
		return ActiveUser.getDID();
	}

	public String getVid() {
		return vid != null ? vid : data().getVID();
	}

	public void setVid(String vid) {
		this.vid = vid;
	}

	public String getAdvertisingId() {
		return data().getSyncAdvertisingID();
	}

	public int getIsLimitAdTracking() {
		return data().getSyncIsLimitAdTracking() ? 1 : 0;
	}

	public String getReferenceSDKVersion() {
		return C2SModuleConstants.Version;
	}

	public String getYoutuveDeveloperId() {
		Context context = ApplicationContextProvider.getContext();
		int id = context.getResources().getIdentifier("youtube_developer_id", "string", context.getPackageName());
		return id == 0 ? "" : context.getString(id);
	}
}
