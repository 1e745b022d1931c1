package com.daldavel.module.hiveiap.google;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A product as Google Play describes it (one entry of getSkuDetails' DETAILS_LIST).
 */
public class SkuDetails {
	String mSku;
	long mPriceAmountMicros;
	String mPriceCurrencyCode;
	String mTitle;
	String mDescription;
	String mJson;

	public SkuDetails(String jsonSkuDetails) throws JSONException {
		mJson = jsonSkuDetails;
		JSONObject o = new JSONObject(mJson);
		mSku = o.getString("productId");
		mPriceAmountMicros = o.optLong("price_amount_micros");
		mPriceCurrencyCode = o.optString("price_currency_code");
		mTitle = o.optString("title");
		mDescription = o.optString("description");
	}

	public String getSku() {
		return mSku;
	}

	@Override
	public String toString() {
		return "SkuDetails: " + mJson;
	}
}
