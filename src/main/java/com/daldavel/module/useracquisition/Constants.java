/*
 * Holds shared settings for the user acquisition module: the log tag, a version string built once
 * from its parts, the permission list, a network timeout value, the two request kinds and gateway
 * address prefixes for each server environment. Members of an interface are implicitly public,
 * static and final, so classes read them directly.
 */
package com.daldavel.module.useracquisition;

import android.Manifest;

import com.daldavel.module.util.VersionEx;

public interface Constants {
	static final String TAG = "UserAcquisition";

	static final int VERSION_MAJOR = 1;
	static final int VERSION_MINOR = 0;
	static final int VERSION_BUILD = 1;
	static final String STATUS = null;
	static final int REVISION = 0;
	/**
	 * Built from major 1, minor 0, build 1, a null status and revision 0; the same string is
	 * logged, returned by getVersion and sent as lib_version.
	 */
	static final String Version = new VersionEx(VERSION_MAJOR, VERSION_MINOR, VERSION_BUILD, STATUS, REVISION).toString();

	static final String[] PERMISSION = new String[] {
		Manifest.permission.INTERNET
	};

	static interface Network {
		static final int TIMEOUT = 15000;

		static interface Gateway {
			/**
			 * Each constant carries a fixed string read through getValue; the setter is private,
			 * so only the constructor sets it.
			 */
			public enum REQUEST_NETWORK_API {
				REQUEST_USER("user"),
				REQUEST_COMPANION("companion");

				private String value;
				private REQUEST_NETWORK_API(String value) {
					setValue(value);
				}
				public String getValue() {
					return value;
				}
				private void setValue(String value) {
					this.value = value;
				}
			}

			final static String GATEWAY_LIVE_SERVER = "https://promotion.qpyou.cn/ua/";
			final static String GATEWAY_STAGING_SERVER = "http://test-promotion.qpyou.cn/ua/";
			final static String GATEWAY_SANDBOX_SERVER = "https://sandbox-promotion.qpyou.cn/ua/";
			final static String GATEWAY_TARGET_SERVER = "https://promotion.qpyou.cn/ua/";

			final static String GATEWAY_LIVE_SERVER_PROMOTION = "https://promotion.qpyou.cn";
			final static String GATEWAY_STAGING_SERVER_PROMOTION = "http://test-promotion.qpyou.cn";
			final static String GATEWAY_SANDBOX_SERVER_PROMOTION = "https://sandbox-promotion.qpyou.cn";
			final static String GATEWAY_PROMOTION_SERVER = "https://promotion.qpyou.cn";

			final static String SUBPATH_API_INIT = "/api/init";
		}
	}
}
