/*
 * Resolves service base addresses by the active zone: a single shared instance holds a two-level
 * map from zone string ("test", "sandbox", "real") to a map from short service key to address. The
 * private constructor fills all three zone maps from the UrlConsts table, one entry per UrlKeys
 * constant, before getInstance can hand the instance out. getUrl and setUrl read
 * Configuration.getZone() on every call, so they act only on the map of whatever zone is active at
 * that moment. copyUrlMap and debugPrint take the zone explicitly. All four lock on the instance,
 * so readers and writers of the shared maps are serialized.
 */
package com.daldavel.module.hivepromotion.base;

import com.daldavel.module.hivepromotion.Configuration;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Created only through its private constructor, so every caller shares the one instance returned
 * by getInstance.
 */
public class UrlManager {
	/**
	 * Tag passed to Logger.i when debugPrint logs a zone's map.
	 */
	public String TAG = UrlManager.class.getSimpleName();

	/**
	 * Each constant carries the short string that serves as the key inside every zone map; the
	 * String overloads of getUrl and setUrl take the same strings directly.
	 */
	public static enum UrlKeys {
		ACTIVEUSER("au"),
		LOGINCENTER("lc"),
		SOCIAL_API("sc_api"),
		SOCIAL_WEB("sc_web"),
		SOCIAL_API_CN("sc_api_cn"),
		SOCIAL_WEB_CN("sc_web_cn"),
		SOCIAL_FRIEND_API("sc_fri_api_cn"),
		SOCIAL_FRIEND_WEB("sc_fri_web_cn"),
		PROMOTION("pmtn"),
		NEW_PROMOTION("new_pmtn"),
		PROMOTION_OFFERWALL("pmtn_wall"),
		PROMOTION_ACQUISITION("pmtn_acquisition"),
		USER_ENGAGEMENT_COUPON("ue_coupon"),
		PUSH("push"),
		IAP("iap"),
		IAP_LEBI_API("iap_lebi"),
		IAP_LEBI_WEB("iap_lebi_charge"),
		ANALYTICS("analytics"),
	    ADULT_CONFIRM("adult_confirm");

		/**
		 * The inner-map key, compared by string equality in HashMap lookups.
		 */
		private String value;
		private UrlKeys(String value) {
			this.value = value;
		}
		public String getValue() {
			return this.value;
		}
	}

	/**
	 * Default address table: three constants per UrlKeys entry, one each for the test, sandbox and
	 * real zones. The constructor picks the constant for each zone by name, so a new key needs a
	 * UrlKeys constant, three constants here and three puts in the constructor.
	 */
	private static enum UrlConsts {
		ACTIVEUSER_TEST(UrlKeys.ACTIVEUSER.getValue(), "http://test.activeuser.vendor-net.example"),
		ACTIVEUSER_SANDBOX(UrlKeys.ACTIVEUSER.getValue(), "http://sandbox-activeuser.platform.example"),
		ACTIVEUSER_REAL(UrlKeys.ACTIVEUSER.getValue(), "http://activeuser.platform.example"),

		LOGINCENTER_TEST(UrlKeys.LOGINCENTER.getValue(), "http://test-logincenter.vendor-net.example"),
		LOGINCENTER_SANDBOX(UrlKeys.LOGINCENTER.getValue(), "http://sandbox-logincenter.platform.example"),
		LOGINCENTER_REAL(UrlKeys.LOGINCENTER.getValue(), "http://logincenter.platform.example"),

		SOCIAL_API_TEST(UrlKeys.SOCIAL_API.getValue(), "http://test-api.vendor.example"),
		SOCIAL_API_SANDBOX(UrlKeys.SOCIAL_API.getValue(), "http://sandbox-api.vendor.example"),
		SOCIAL_API_REAL(UrlKeys.SOCIAL_API.getValue(), "http://api.vendor.example"),

		SOCIAL_API_CN_TEST(UrlKeys.SOCIAL_API_CN.getValue(), "http://test-api.platform.example"),
		SOCIAL_API_CN_SANDBOX(UrlKeys.SOCIAL_API_CN.getValue(), "http://sandbox-api.platform.example"),
		SOCIAL_API_CN_REAL(UrlKeys.SOCIAL_API_CN.getValue(), "http://api.platform.example"),

		SOCIAL_WEB_TEST(UrlKeys.SOCIAL_WEB.getValue(), "http://test-hub.vendor.example"),
		SOCIAL_WEB_SANDBOX(UrlKeys.SOCIAL_WEB.getValue(), "http://sandbox-hub.vendor.example"),
		SOCIAL_WEB_REAL(UrlKeys.SOCIAL_WEB.getValue(), "http://hub.vendor.example"),

		SOCIAL_WEB_CN_TEST(UrlKeys.SOCIAL_WEB_CN.getValue(), "http://test-hub.platform.example"),
		SOCIAL_WEB_CN_SANDBOX(UrlKeys.SOCIAL_WEB_CN.getValue(), "http://sandbox-hub.platform.example"),
		SOCIAL_WEB_CN_REAL(UrlKeys.SOCIAL_WEB_CN.getValue(), "http://hub.platform.example"),

		SOCIAL_FRIEND_API_TEST(UrlKeys.SOCIAL_FRIEND_API.getValue(), "http://test-friend-api.platform.example/api"),
		SOCIAL_FRIEND_API_SANDBOX(UrlKeys.SOCIAL_FRIEND_API.getValue(), "http://sandbox-friend-api.platform.example/api"),
		SOCIAL_FRIEND_API_REAL(UrlKeys.SOCIAL_FRIEND_API.getValue(), "http://friend-api.platform.example/api"),

		SOCIAL_FRIEND_WEB_TEST(UrlKeys.SOCIAL_FRIEND_WEB.getValue(), "http://test-friend-hub.platform.example"),
		SOCIAL_FRIEND_WEB_SANDBOX(UrlKeys.SOCIAL_FRIEND_WEB.getValue(), "http://sandbox-friend-hub.platform.example"),
		SOCIAL_FRIEND_WEB_REAL(UrlKeys.SOCIAL_FRIEND_WEB.getValue(), "http://friend-hub.platform.example"),

		PROMOTION_TEST(UrlKeys.PROMOTION.getValue(), "http://test.mercury.vendor.example"),
		PROMOTION_SANDBOX(UrlKeys.PROMOTION.getValue(), "http://sandbox-m-mercury.platform.example"),
		PROMOTION_REAL(UrlKeys.PROMOTION.getValue(), "http://m-mercury.platform.example"),

		NEW_PROMOTION_TEST(UrlKeys.NEW_PROMOTION.getValue(), "http://test-promotion.platform.example"),
		NEW_PROMOTION_SANDBOX(UrlKeys.NEW_PROMOTION.getValue(), "https://sandbox-promotion.platform.example"),
		NEW_PROMOTION_REAL(UrlKeys.NEW_PROMOTION.getValue(), "https://promotion.platform.example"),

		PROMOTION_OFFERWALL_TEST(UrlKeys.PROMOTION_OFFERWALL.getValue(), "http://test.wall.vendor.example"),
		PROMOTION_OFFERWALL_SANDBOX(UrlKeys.PROMOTION_OFFERWALL.getValue(), "http://sandbox-m-wall.platform.example"),
		PROMOTION_OFFERWALL_REAL(UrlKeys.PROMOTION_OFFERWALL.getValue(), "http://m-wall.platform.example"),

		PROMOTION_ACQUISITION_TEST(UrlKeys.PROMOTION_ACQUISITION.getValue(), "http://test-promotion.platform.example/ua/"),
		PROMOTION_ACQUISITION_SANDBOX(UrlKeys.PROMOTION_ACQUISITION.getValue(), "http://sandbox-promotion.platform.example/ua/"),
		PROMOTION_ACQUISITION_REAL(UrlKeys.PROMOTION_ACQUISITION.getValue(), "http://promotion.platform.example/ua/"),

		USER_ENGAGEMENT_COUPON_TEST(UrlKeys.USER_ENGAGEMENT_COUPON.getValue(), "http://test.event.vendor.example/ci/coupon_page/version2/submit"),
		USER_ENGAGEMENT_COUPON_SANDBOX(UrlKeys.USER_ENGAGEMENT_COUPON.getValue(), "http://sandbox-coupon.platform.example/ci/coupon_page/version2/submit"),
		USER_ENGAGEMENT_COUPON_REAL(UrlKeys.USER_ENGAGEMENT_COUPON.getValue(), "http://coupon.platform.example/ci/coupon_page/version2/submit"),

		PUSH_TEST(UrlKeys.PUSH.getValue(), "http://test-push.platform.example/api"),
		PUSH_SANDBOX(UrlKeys.PUSH.getValue(), "http://sandbox-push.platform.example/api"),
		PUSH_REAL(UrlKeys.PUSH.getValue(), "http://push.platform.example/api"),

		IAP_TEST(UrlKeys.IAP.getValue(), "http://test-payments.vendor-net.example/api/call"),
		IAP_SANDBOX(UrlKeys.IAP.getValue(), "https://sandbox-payments.platform.example/api/call"),
		IAP_REAL(UrlKeys.IAP.getValue(), "https://payments.platform.example/api/call"),

		IAP_LEBI_API_TEST(UrlKeys.IAP_LEBI_API.getValue(), "http://test.m.billapp.vendor.example/module/api"),
		IAP_LEBI_API_SANDBOX(UrlKeys.IAP_LEBI_API.getValue(), "http://sandbox-m-billapp.platform.example/module/api"),
		IAP_LEBI_API_REAL(UrlKeys.IAP_LEBI_API.getValue(), "http://m-billapp.platform.example/module/api"),

		IAP_LEBI_WEB_TEST(UrlKeys.IAP_LEBI_WEB.getValue(), "http://test-m-bill.vendor.example/cn/login/BillLogin.jsp"),
		IAP_LEBI_WEB_SANDBOX(UrlKeys.IAP_LEBI_WEB.getValue(), "http://sandbox-m-bill.platform.example/cn/login/BillLogin.jsp"),
		IAP_LEBI_WEB_REAL(UrlKeys.IAP_LEBI_WEB.getValue(), "http://m-bill.platform.example/cn/login/BillLogin.jsp"),

		ANALYTICS_TEST(UrlKeys.ANALYTICS.getValue(), "http://test-analytics-log.analytics-platform.example"),
		ANALYTICS_SANDBOX(UrlKeys.ANALYTICS.getValue(), "http://test-analytics-log.analytics-platform.example"),
		ANALYTICS_REAL(UrlKeys.ANALYTICS.getValue(), "http://analytics-log.analytics-platform.example"),

		ADULT_CONFIRM_TEST(UrlKeys.ADULT_CONFIRM.getValue(), "http://test-adult-auth.vendor-net.example/api/call"),
		ADULT_CONFIRM_SANDBOX(UrlKeys.ADULT_CONFIRM.getValue(), "http://sandbox-adult-auth.platform.example/api/call"),
		ADULT_CONFIRM_REAL(UrlKeys.ADULT_CONFIRM.getValue(), "http://adult-auth.platform.example/api/call");

		private String value;
		private String url;
		/**
		 * value repeats the matching UrlKeys string; url is the address the constructor copies
		 * into the zone map.
		 */
		private UrlConsts(String value, String url) {
			this.value = value;
			this.url = url;
		}
		public String getValue() {
			return this.value;
		}
		public String getUrl() {
			return this.url;
		}
	}

	/**
	 * Built during class initialization, so the maps are filled before any caller can obtain the
	 * instance.
	 */
	private static final UrlManager urlManager = new UrlManager();

	public static UrlManager getInstance() {
		return urlManager;
	}

    /**
     * Outer key is a zone string and inner key a UrlKeys value; for example
     * mapUrl.get("sandbox").get("push") yields PUSH_SANDBOX's address. Only the three zone strings
     * set in the constructor are ever present as outer keys.
     */
    private Map<String, Map<String, String>> mapUrl;

    /**
     * Populates 19 entries per zone, one for each UrlKeys constant, so a lookup by any UrlKeys
     * value finds an address in any of the three zones.
     */
    private UrlManager() {
    	mapUrl = new HashMap<String, Map<String, String>>();

		mapUrl.put("test", new HashMap<String, String>());
		// Fetches the map just stored so the following puts fill the instance held in mapUrl. The
		// same put-then-get pattern repeats for sandbox and real.
		Map<String, String> mapTest = mapUrl.get("test");
		mapTest.put(UrlKeys.ACTIVEUSER.getValue(), UrlConsts.ACTIVEUSER_TEST.getUrl());
		mapTest.put(UrlKeys.LOGINCENTER.getValue(), UrlConsts.LOGINCENTER_TEST.getUrl());

		mapTest.put(UrlKeys.SOCIAL_API.getValue(), UrlConsts.SOCIAL_API_TEST.getUrl());
		mapTest.put(UrlKeys.SOCIAL_API_CN.getValue(), UrlConsts.SOCIAL_API_CN_TEST.getUrl());
		mapTest.put(UrlKeys.SOCIAL_WEB.getValue(), UrlConsts.SOCIAL_WEB_TEST.getUrl());
		mapTest.put(UrlKeys.SOCIAL_WEB_CN.getValue(), UrlConsts.SOCIAL_WEB_CN_TEST.getUrl());
		mapTest.put(UrlKeys.SOCIAL_FRIEND_API.getValue(), UrlConsts.SOCIAL_FRIEND_API_TEST.getUrl());
		mapTest.put(UrlKeys.SOCIAL_FRIEND_WEB.getValue(), UrlConsts.SOCIAL_FRIEND_WEB_TEST.getUrl());

		mapTest.put(UrlKeys.PROMOTION.getValue(), UrlConsts.PROMOTION_TEST.getUrl());
		mapTest.put(UrlKeys.NEW_PROMOTION.getValue(), UrlConsts.NEW_PROMOTION_TEST.getUrl());
		mapTest.put(UrlKeys.PROMOTION_OFFERWALL.getValue(), UrlConsts.PROMOTION_OFFERWALL_TEST.getUrl());
		mapTest.put(UrlKeys.PROMOTION_ACQUISITION.getValue(), UrlConsts.PROMOTION_ACQUISITION_TEST.getUrl());
		mapTest.put(UrlKeys.USER_ENGAGEMENT_COUPON.getValue(), UrlConsts.USER_ENGAGEMENT_COUPON_TEST.getUrl());
		mapTest.put(UrlKeys.PUSH.getValue(), UrlConsts.PUSH_TEST.getUrl());
		mapTest.put(UrlKeys.IAP.getValue(), UrlConsts.IAP_TEST.getUrl());
		mapTest.put(UrlKeys.IAP_LEBI_API.getValue(), UrlConsts.IAP_LEBI_API_TEST.getUrl());
		mapTest.put(UrlKeys.IAP_LEBI_WEB.getValue(), UrlConsts.IAP_LEBI_WEB_TEST.getUrl());
		mapTest.put(UrlKeys.ANALYTICS.getValue(), UrlConsts.ANALYTICS_TEST.getUrl());
		mapTest.put(UrlKeys.ADULT_CONFIRM.getValue(), UrlConsts.ADULT_CONFIRM_TEST.getUrl());

		// Same 19 keys as the test map, filled from the _SANDBOX constants.
		mapUrl.put("sandbox", new HashMap<String, String>());
		Map<String, String> mapSandbox = mapUrl.get("sandbox");
		mapSandbox.put(UrlKeys.ACTIVEUSER.getValue(), UrlConsts.ACTIVEUSER_SANDBOX.getUrl());
		mapSandbox.put(UrlKeys.LOGINCENTER.getValue(), UrlConsts.LOGINCENTER_SANDBOX.getUrl());

		mapSandbox.put(UrlKeys.SOCIAL_API.getValue(), UrlConsts.SOCIAL_API_SANDBOX.getUrl());
		mapSandbox.put(UrlKeys.SOCIAL_API_CN.getValue(), UrlConsts.SOCIAL_API_CN_SANDBOX.getUrl());
		mapSandbox.put(UrlKeys.SOCIAL_WEB.getValue(), UrlConsts.SOCIAL_WEB_SANDBOX.getUrl());
		mapSandbox.put(UrlKeys.SOCIAL_WEB_CN.getValue(), UrlConsts.SOCIAL_WEB_CN_SANDBOX.getUrl());
		mapSandbox.put(UrlKeys.SOCIAL_FRIEND_API.getValue(), UrlConsts.SOCIAL_FRIEND_API_SANDBOX.getUrl());
		mapSandbox.put(UrlKeys.SOCIAL_FRIEND_WEB.getValue(), UrlConsts.SOCIAL_FRIEND_WEB_SANDBOX.getUrl());

		mapSandbox.put(UrlKeys.PROMOTION.getValue(), UrlConsts.PROMOTION_SANDBOX.getUrl());
		mapSandbox.put(UrlKeys.NEW_PROMOTION.getValue(), UrlConsts.NEW_PROMOTION_SANDBOX.getUrl());
		mapSandbox.put(UrlKeys.PROMOTION_OFFERWALL.getValue(), UrlConsts.PROMOTION_OFFERWALL_SANDBOX.getUrl());
		mapSandbox.put(UrlKeys.PROMOTION_ACQUISITION.getValue(), UrlConsts.PROMOTION_ACQUISITION_SANDBOX.getUrl());
		mapSandbox.put(UrlKeys.USER_ENGAGEMENT_COUPON.getValue(), UrlConsts.USER_ENGAGEMENT_COUPON_SANDBOX.getUrl());
		mapSandbox.put(UrlKeys.PUSH.getValue(), UrlConsts.PUSH_SANDBOX.getUrl());
		mapSandbox.put(UrlKeys.IAP.getValue(), UrlConsts.IAP_SANDBOX.getUrl());
		mapSandbox.put(UrlKeys.IAP_LEBI_API.getValue(), UrlConsts.IAP_LEBI_API_SANDBOX.getUrl());
		mapSandbox.put(UrlKeys.IAP_LEBI_WEB.getValue(), UrlConsts.IAP_LEBI_WEB_SANDBOX.getUrl());
		mapSandbox.put(UrlKeys.ANALYTICS.getValue(), UrlConsts.ANALYTICS_SANDBOX.getUrl());
		mapSandbox.put(UrlKeys.ADULT_CONFIRM.getValue(), UrlConsts.ADULT_CONFIRM_SANDBOX.getUrl());

		// Same 19 keys again, filled from the _REAL constants.
		mapUrl.put("real", new HashMap<String, String>());
		Map<String, String> mapReal = mapUrl.get("real");
		mapReal.put(UrlKeys.ACTIVEUSER.getValue(), UrlConsts.ACTIVEUSER_REAL.getUrl());
		mapReal.put(UrlKeys.LOGINCENTER.getValue(), UrlConsts.LOGINCENTER_REAL.getUrl());

		mapReal.put(UrlKeys.SOCIAL_API.getValue(), UrlConsts.SOCIAL_API_REAL.getUrl());
		mapReal.put(UrlKeys.SOCIAL_API_CN.getValue(), UrlConsts.SOCIAL_API_CN_REAL.getUrl());
		mapReal.put(UrlKeys.SOCIAL_WEB.getValue(), UrlConsts.SOCIAL_WEB_REAL.getUrl());
		mapReal.put(UrlKeys.SOCIAL_WEB_CN.getValue(), UrlConsts.SOCIAL_WEB_CN_REAL.getUrl());
		mapReal.put(UrlKeys.SOCIAL_FRIEND_API.getValue(), UrlConsts.SOCIAL_FRIEND_API_REAL.getUrl());
		mapReal.put(UrlKeys.SOCIAL_FRIEND_WEB.getValue(), UrlConsts.SOCIAL_FRIEND_WEB_REAL.getUrl());

		mapReal.put(UrlKeys.PROMOTION.getValue(), UrlConsts.PROMOTION_REAL.getUrl());
		mapReal.put(UrlKeys.NEW_PROMOTION.getValue(), UrlConsts.NEW_PROMOTION_REAL.getUrl());
		mapReal.put(UrlKeys.PROMOTION_OFFERWALL.getValue(), UrlConsts.PROMOTION_OFFERWALL_REAL.getUrl());
		mapReal.put(UrlKeys.PROMOTION_ACQUISITION.getValue(), UrlConsts.PROMOTION_ACQUISITION_REAL.getUrl());
		mapReal.put(UrlKeys.USER_ENGAGEMENT_COUPON.getValue(), UrlConsts.USER_ENGAGEMENT_COUPON_REAL.getUrl());
		mapReal.put(UrlKeys.PUSH.getValue(), UrlConsts.PUSH_REAL.getUrl());
		mapReal.put(UrlKeys.IAP.getValue(), UrlConsts.IAP_REAL.getUrl());
		mapReal.put(UrlKeys.IAP_LEBI_API.getValue(), UrlConsts.IAP_LEBI_API_REAL.getUrl());
		mapReal.put(UrlKeys.IAP_LEBI_WEB.getValue(), UrlConsts.IAP_LEBI_WEB_REAL.getUrl());
		mapReal.put(UrlKeys.ANALYTICS.getValue(), UrlConsts.ANALYTICS_REAL.getUrl());
		mapReal.put(UrlKeys.ADULT_CONFIRM.getValue(), UrlConsts.ADULT_CONFIRM_REAL.getUrl());
    }

	/**
	 * Looks up the active zone's map first, then the key within it. With the zone value "real" and
	 * key "iap" it returns IAP_REAL's address. It returns null either when the zone string matches
	 * none of the three maps or when the key was never set.
	 */
	public String getUrl(String key) {
		synchronized (this) {
			// The zone is read inside the lock on each call, so a zone switch between two calls
			// changes which map the second call reads.
			Configuration.ZoneType zone = Configuration.getZone();
			Map<String, String> mapUrls = this.mapUrl.get(zone.getValue());
			// Reached when the zone's getValue() string is not exactly "test", "sandbox" or
			// "real".
			if (mapUrls == null) {
				return null;
			}
			return mapUrls.get(key);
		}
	}

	/**
	 * Delegates to the String overload, so both share one lock and one lookup path; a null key
	 * throws NullPointerException at key.getValue().
	 */
	public String getUrl(UrlKeys key) {
		return this.getUrl(key.getValue());
	}

	/**
	 * Overrides or adds an address only in the map of the zone active at call time; the other two
	 * zones keep their values. The change lasts as long as the shared instance, and later getUrl
	 * calls in that zone return it.
	 */
	public void setUrl(String key, String value) {
		synchronized (this) {
			Configuration.ZoneType zone = Configuration.getZone();
			Map<String, String> mapUrls = this.mapUrl.get(zone.getValue());
			if (mapUrls == null) {
				// With an unknown zone the call does nothing and gives no sign of failure.
				return;
			}
			// HashMap.put replaces any existing entry, and an unknown key is simply added as a new
			// entry.
			mapUrls.put(key, value);
		}
	}

	/**
	 * Enum form of setUrl; it converts the constant to its string key, so both overloads write the
	 * same entry.
	 */
	public void setUrl(UrlKeys key, String value) {
		this.setUrl(key.getValue(), value);
	}

	/**
	 * Copies one named zone's entries into a map the caller supplies, leaving the shared maps
	 * untouched. It returns false without modifying the caller's map when the zone is unknown, and
	 * true after copying.
	 */
	public Boolean copyUrlMap(Configuration.ZoneType zoneType, Map<String, String> mapUrls) {
		synchronized (this) {
			Map<String, String> mapUrl = this.mapUrl.get(zoneType.getValue());
			if (mapUrl == null) {
				return false;
			}
			// putAll copies entries, not the map, so later setUrl calls do not show up in the
			// caller's copy; entries the caller already had under the same keys are overwritten.
			mapUrls.putAll(mapUrl);
			return true;
		}
	}

	/**
	 * Renders a zone's map as indented JSON, logs it and returns the same text. It returns an
	 * empty string when the zone is unknown or the conversion throws JSONException.
	 */
	public String debugPrint(Configuration.ZoneType zoneType) {
		synchronized (this) {
			Map<String, String> mapUrl = this.mapUrl.get(zoneType.getValue());
			if (mapUrl == null) {
				return "";
			}
			// The lock is still held here, so the map cannot change while it is converted.
			JSONObject json = (JSONObject) Android.mapToJSON(mapUrl);
			try {
				// toString(2) formats the JSON with two-space indentation, one key per line.
				String str = json.toString(2);
				Logger.i(TAG, str);
				return str;
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		// Reached only after a JSONException, once the lock has been released.
		return "";
	}
}
