package com.daldavel.peppermint;

import com.daldavel.module.hivepromotion.Configuration;
import com.daldavel.module.hivepromotion.base.UrlManager;

import java.util.HashMap;
import java.util.Map;

public class PeppermintURL {
	public static String PEPPERMINT_API_URL;
	public static String PEPPERMINT_WEB_URL;
	public static String PEPPERMINT_QPYOU_COOKIE_URL;
	public static String PEPPERMINT_PROFILE_API_URL;

	// serverType as Peppermint.initializeEx takes it: 0 live, 1 sandbox, 2 staging
	static void setServer(int serverType) {
		Configuration.ZoneType zone = serverType == 1 ? Configuration.ZoneType.SANDBOX
				: serverType == 2 ? Configuration.ZoneType.TEST : Configuration.ZoneType.REAL;
		Map<String, String> urls = new HashMap<String, String>();
		UrlManager.getInstance().copyUrlMap(zone, urls);

		PEPPERMINT_API_URL = urls.get(UrlManager.UrlKeys.SOCIAL_API.getValue()) + "/";
		PEPPERMINT_WEB_URL = urls.get(UrlManager.UrlKeys.SOCIAL_WEB.getValue()) + "/";
		PEPPERMINT_QPYOU_COOKIE_URL = PEPPERMINT_API_URL;
		PEPPERMINT_PROFILE_API_URL = PEPPERMINT_API_URL;
	}

	// user/{hub uid}
	public static boolean isUserHubUidApi(String type) {
		return type != null && type.matches("user/\\d+");
	}
}
