package com.daldavel.module.hiveiap.google;

import com.daldavel.module.hiveiap.MarketProduct;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A Google Play product of the market's pid list, with Play's details when Play has them.
 */
public class PlayStoreProduct extends MarketProduct {
	SkuDetails mSkuDetails;
	long mPriceAmountMicros;

	public PlayStoreProduct(SkuDetails skuDetails) {
		mSkuDetails = skuDetails;
		mMarketPid = skuDetails.mSku;
		mMarketCurrency = skuDetails.mPriceCurrencyCode;
		mPriceAmountMicros = skuDetails.mPriceAmountMicros;
		mMarketPrice = mPriceAmountMicros / 1000000.0;
		mMarketTitle = skuDetails.mTitle;
		mMarketDescription = skuDetails.mDescription;
	}

	public PlayStoreProduct(String marketPid) {
		mMarketPid = marketPid;
	}

	public String getProductId() {
		return mMarketPid;
	}

	public String getPriceCurrencyCode() {
		return mMarketCurrency;
	}

	public long getPriceAmountMicros() {
		return mPriceAmountMicros;
	}

	@Override
	public JSONObject toJSONObject() throws JSONException {
		return mSkuDetails != null ? new JSONObject(mSkuDetails.mJson) : new JSONObject().put("productId", mMarketPid);
	}

	@Override
	public String toString() {
		return "PlayStoreProduct Info: " + mMarketPid + (mSkuDetails != null ? ", " + mSkuDetails : "");
	}
}
