/*
 * Parses one badge record from a JSON string and keeps the raw text alongside the extracted
 * fields, so callers can read either. Missing keys fall back to the optString and optInt defaults,
 * which are an empty string or 0.
 */
package com.daldavel.module.hiveiap;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class Badge {

	public Badge(String jsonBadgeInfo) throws JSONException {
		// Null and empty input are both rejected before parsing. Malformed JSON still throws from
		// the JSONObject constructor below.
		if (TextUtils.isEmpty(jsonBadgeInfo)) {
			throw new JSONException("jsonBadgeInfo is null");
		}

		mOriginalJson = jsonBadgeInfo;

		JSONObject jsonObject = new JSONObject(mOriginalJson);
		mLocationCode = jsonObject.optString("location_code");
		mShopId = jsonObject.optInt("shop_id");
		mType = jsonObject.optString("type");
		mBadgeExist = jsonObject.optInt("badge");
		mBadgeImgUrl = jsonObject.optString("badge_img_url");
	}

	public String getLocationCode() {
		return mLocationCode;
	}

	public int getShopId() {
		return mShopId;
	}

	public String getType() {
		return mType;
	}

	/**
	 * Any nonzero stored value counts as present. For example, 2 gives true, while 0 or a missing
	 * "badge" key gives false.
	 */
	public boolean getBadgeExist() {
		return (mBadgeExist != 0);
	}

	public String getBadgeImgUrl() {
		// A missing key leaves an empty string from optString, and that is reported to callers as
		// null.
		return ((TextUtils.isEmpty(mBadgeImgUrl)) ? null : mBadgeImgUrl);
	}

	public String getOriginalJson() {
		return mOriginalJson;
	}

	@Override
	public String toString() {
		return "Badge Info : " + mOriginalJson;
	}

	String mLocationCode;
	int mShopId;
	String mType;
	int mBadgeExist;
	String mBadgeImgUrl;

	String mOriginalJson;
}
