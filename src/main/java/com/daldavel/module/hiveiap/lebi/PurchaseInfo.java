/*
 * Parses a purchase record JSON string once, in the constructor, into typed fields. The getters
 * return those parsed values, while getOriginalJson and toString expose the raw text as it was
 * received.
 */
package com.daldavel.module.hiveiap.lebi;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class PurchaseInfo {
	String mOriginalJson;

	long mUid;
	long mVid;
	long mTradeno;
	String mBillItemId;
	String mGameName;
	String mAppId;
	int mTradeMoney;
	String mTradeDate;
	String mItemName;

	public PurchaseInfo(String jsonPurchaseInfo) throws JSONException {
		// TextUtils.isEmpty is true for both null and "", so both are rejected with a
		// JSONException before parsing.
		if(TextUtils.isEmpty(jsonPurchaseInfo)) {
			throw new JSONException("jsonPurchaseInfo is null");
		}

		mOriginalJson = jsonPurchaseInfo;

		// Malformed JSON throws JSONException here, and it propagates out of the constructor.
		JSONObject o = new JSONObject(mOriginalJson);
		// The opt getters never throw for missing keys, so an absent number becomes 0 and an
		// absent string becomes "".
		mUid = o.optLong("uid");
		mVid = o.optLong("vid");
		mTradeno = o.optLong("tradeno");
		mBillItemId = o.optString("billitemid");
		mGameName = o.optString("game_name");
		mAppId = o.optString("appid");
		mTradeMoney = o.optInt("trademoney");
		mTradeDate = o.optString("tradedate");
		mItemName = o.optString("itemname");
	}

	public long getUid() {
		return mUid;
	}

	public long getVid() {
		return mVid;
	}

	public long getTradeNo() {
		return mTradeno;
	}

	public String getBillItemId() {
		return mBillItemId;
	}

	public String getGameName() {
		return mGameName;
	}

	public String getAppId() {
		return mAppId;
	}

	public int getTradeMoney() {
		return mTradeMoney;
	}

	public String getTradeDate() {
		return mTradeDate;
	}

	public String getItemName() {
		return mItemName;
	}

	public String getOriginalJson() {
		return mOriginalJson;
	}

	@Override
	public String toString() {
		return "LebiStore Purchase Info: " + mOriginalJson;
	}
}
