package com.daldavel.module.hiveiap.google;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A Google Play purchase: Play's purchase data with its signature, and the game pid and additional
 * info that PlayStore put in the developer payload.
 */
public class Purchase {
	String mSku;
	String mToken;
	String mDeveloperPayload;
	String mOriginalJson;
	String mSignature;
	String mPid;
	String mAdditionalInfo;

	public Purchase(String jsonPurchaseInfo, String signature) throws JSONException {
		mOriginalJson = jsonPurchaseInfo;
		mSignature = signature;
		JSONObject o = new JSONObject(mOriginalJson);
		mSku = o.getString("productId");
		mToken = o.optString("token", o.optString("purchaseToken"));
		mDeveloperPayload = o.optString("developerPayload");

		JSONObject payload = mDeveloperPayload.isEmpty() ? new JSONObject() : new JSONObject(mDeveloperPayload);
		mPid = payload.optString(PlayStore.JSONTOKEN_PID, null);
		mAdditionalInfo = payload.isNull(PlayStore.JSONTOKEN_ADDITIONAL_INFO) ? null : payload.optString(PlayStore.JSONTOKEN_ADDITIONAL_INFO);
	}

	public String getSku() {
		return mSku;
	}

	public String getOriginalJson() {
		return mOriginalJson;
	}

	public String getSignature() {
		return mSignature;
	}

	public String getPid() {
		return mPid;
	}

	public String getAdditionalInfo() {
		return mAdditionalInfo;
	}

	@Override
	public String toString() {
		return "Purchase: " + mOriginalJson;
	}
}
