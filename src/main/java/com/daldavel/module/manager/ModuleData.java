package com.daldavel.module.manager;

import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.daldavel.module.activeuser.ActiveUser;
import com.daldavel.module.activeuser.ActiveUserData;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Locale;
import java.util.TimeZone;

public class ModuleData {
	private static ModuleData instance;

	private final Context context;
	private String appID;
	private String vid;

	private ModuleData(Context context) {
		this.context = context.getApplicationContext();
	}

	public static synchronized ModuleData getInstance(Context context) {
		if (instance == null || (context != null && instance.context != context.getApplicationContext()))
			instance = new ModuleData(context);
		return instance;
	}

	public String getAppID() {
		return appID != null ? appID : context.getPackageName();
	}

	public void setAppID(String appID) {
		this.appID = appID;
	}

	public String getVID() {
		return vid;
	}

	public void setVID(String vid) {
		this.vid = vid;
	}

	public String getAppVersion() {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			return "";
		}
	}

	public String getLanguage() {
		return Locale.getDefault().getLanguage();
	}

	public String getCountry() {
		return Locale.getDefault().getCountry();
	}

	public String getDeviceCountry() {
		TelephonyManager telephony = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		String country = telephony == null ? null : telephony.getSimCountryIso();
		return TextUtils.isEmpty(country) ? getCountry() : country.toUpperCase(Locale.US);
	}

	public String getHiveCountry() {
		String country = ActiveUserData.get(ActiveUserData.DATA_INDEX.COUNTRY);
		return TextUtils.isEmpty(country) ? getDeviceCountry() : country;
	}

	public String getGameLanguage() {
		String language = ActiveUserData.get(ActiveUserData.DATA_INDEX.GAME_LANGUAGE);
		return TextUtils.isEmpty(language) ? getLanguage() : language;
	}

	public String getServerId() {
		return ActiveUserData.get(ActiveUserData.DATA_INDEX.SERVER_ID);
	}

	public String getDID() {
		return ActiveUser.getDID();
	}

	public String getDeviceID() {
		return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
	}

	public String getDeviceModel() {
		return Build.MODEL;
	}

	public String getOSVersion() {
		return Build.VERSION.RELEASE;
	}

	public String getMacAddress() {
		try {
			WifiManager wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
			return wifi.getConnectionInfo().getMacAddress();
		} catch (Exception e) {
			return "";
		}
	}

	public String getMobileCountryCode() {
		String operator = networkOperator();
		return operator.length() >= 3 ? operator.substring(0, 3) : "";
	}

	public String getMobileNetworkCode() {
		String operator = networkOperator();
		return operator.length() > 3 ? operator.substring(3) : "";
	}

	private String networkOperator() {
		TelephonyManager telephony = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		String operator = telephony == null ? null : telephony.getNetworkOperator();
		return operator == null ? "" : operator;
	}

	public String getSyncAdvertisingID() {
		return "";
	}

	public boolean getSyncIsLimitAdTracking() {
		return false;
	}

	public JSONObject getTimezone() {
		TimeZone zone = TimeZone.getDefault();
		JSONObject timezone = new JSONObject();
		try {
			timezone.put("id", zone.getID());
			timezone.put("offset", zone.getOffset(System.currentTimeMillis()) / 1000);
		} catch (JSONException e) {
			return null;
		}
		return timezone;
	}

	public JSONObject addNetworkDataFromJson(JSONObject json) {
		if (json == null)
			return null;
		String network = "none";
		ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = connectivity == null ? null : connectivity.getActiveNetworkInfo();
		if (info != null && info.isConnected())
			network = info.getType() == ConnectivityManager.TYPE_WIFI ? "wifi" : "mobile";
		try {
			json.put("network", network);
		} catch (JSONException e) {
			return json;
		}
		return json;
	}
}
