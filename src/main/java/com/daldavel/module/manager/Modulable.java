package com.daldavel.module.manager;

/**
 * What a module tells about itself and the switches every module has.
 */
public interface Modulable {
	String getName();
	String[] getPermission();
	String getVersion();
	void setAppIdForIdentity(String appId);
	void setLogged(boolean isLogged);
	void destroy();
}
