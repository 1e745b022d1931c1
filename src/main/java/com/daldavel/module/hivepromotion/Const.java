/*
 * Holds the promotion module's log tag and version string.
 */
package com.daldavel.module.hivepromotion;

public class Const {
	public static final String TAG = "HIVEPromotion";
	public static final String HIVE_PROMOTION_MODULE_VERSION = "4.2.1";
}
