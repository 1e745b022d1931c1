package com.daldavel.module.manager;

public interface Modulable {
	String getName();
	String[] getPermission();
	String getVersion();
	void setAppIdForIdentity(String appId);
	void setLogged(boolean isLogged);
	void destroy();
}
