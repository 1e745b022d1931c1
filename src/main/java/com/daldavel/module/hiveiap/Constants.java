/*
 * Groups the module's fixed values. These are a version string built from its numeric parts, the
 * permissions it requires, gateway endpoints for each environment with the API names used for
 * requests, a network timeout, and the action strings for activity intents.
 */
package com.daldavel.module.hiveiap;

import android.Manifest;

import com.daldavel.module.util.VersionEx;

public interface Constants {
	
	String TAG = "HiveIAP";
	int VERSION_MAJOR = 1;
	int VERSION_MINOR = 3;
	int VERSION_BUILD = 4;
	String STATUS = null;
	int REVISION = 0;
	/**
	 * Computed once when the interface initialises, from major 1, minor 3 and build 4, with a null
	 * status and revision 0.
	 */
	String Version = new VersionEx(VERSION_MAJOR, VERSION_MINOR, VERSION_BUILD,  STATUS, REVISION).toString();
	
	String[] PERMISSION = {
			Manifest.permission.INTERNET
	};
	
	interface Network {

		interface Gateway {
			/**
			 * Set to the same address as GATEWAY_LIVE_SERVER below.
			 */
			String GATEWAY_TARGET_SERVER = "https://gateway.example/api/call";			// live
			String GATEWAY_SANDBOX_SERVER = "https://sandbox.gateway.example/api/call";
			String GATEWAY_STAGING_SERVER = "http://staging.gateway.example/api/call";
			String GATEWAY_LIVE_SERVER = "https://gateway.example/api/call";

			/**
			 * Each constant carries the string name of one gateway call, fixed at construction and
			 * read through getValue.
			 */
			enum REQUEST_NETWORK_API {
				REQUEST_MARKET("market"),
				REQUEST_SHOP("shop"),
				REQUEST_SHOP_BADGE("shop_badge"),
				REQUEST_PURCHASE("purchase"),
				REQUEST_PURCHASE_CHECK("purchase_check");

				private String value;

				REQUEST_NETWORK_API(String value) {
					setValue(value);
				}

				public String getValue() {
					return this.value;
				}

				private void setValue(String value) {
					this.value = value;
				}
			}
		}
		
		int TIMEOUT = 15000;
	}

	interface Action {
		/**
		 * Each constant holds one action string in this module's package namespace, returned by
		 * getValue.
		 */
		enum ACTIVITY_ACTION_NAME {
			PAYMENT_ACTION("com.daldavel.module.hiveiap.PAYMENT"),
			PLAYSTORE_ACTION("com.daldavel.module.hiveiap.PLAYSTORE"),
			LEBISTORE_ACTION("com.daldavel.module.hiveiap.LEBISTORE"),
			ONESTORE_PRODUCTINFO_ACTION("com.daldavel.module.hiveiap.ONESTORE_PRODUCTINFO"),
			ONESTORE_PURCHASE_ACTION("com.daldavel.module.hiveiap.ONESTORE_PURCHASE");

			private final String value;

			ACTIVITY_ACTION_NAME(String value) {
				this.value = value;
			}

			public String getValue() {
				return this.value;
			}
		}
	}
}
