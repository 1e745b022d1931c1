package com.daldavel.module.hiveiap;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class Product {

	public static class SeriesInfo {
		int mSeriesPurchaseStatus;
		int mSeriesSeq;
		int mSeriesTotalCount;

		SeriesInfo(JSONObject jsonObject) {
			mSeriesPurchaseStatus = jsonObject.optInt("series_purchase_status");
			mSeriesSeq = jsonObject.optInt("series_seq");
			mSeriesTotalCount = jsonObject.optInt("series_total_count");
		}

		public int getSeriesPurchaseStatus() {
			return mSeriesPurchaseStatus;
		}

		public int getSeriesSeq() {
			return mSeriesSeq;
		}

		public int getSeriesTotalCount() {
			return mSeriesTotalCount;
		}
	}

	public Product(String jsonProductInfo) throws JSONException {
		if (TextUtils.isEmpty(jsonProductInfo)) {
			throw new JSONException("jsonProductInfo is null");
		}

		mOriginalJson = jsonProductInfo;

		JSONObject jsonObject = new JSONObject(mOriginalJson);
		mPid = jsonObject.getString("pid");
		mMarketPid = jsonObject.optString("market_pid");
		mPrice = jsonObject.optDouble("price", 0);
		mDisplayPrice = jsonObject.optString("display_price");
		mCurrency = jsonObject.optString("currency");
		mTitle = jsonObject.optString("title");
		mDescription = jsonObject.optString("description");
		mBadgeImgUrl = jsonObject.optString("badge_img_url");
		mProductImgUrl = jsonObject.optString("product_img_url");
		mTitleLandscapeImgUrl = jsonObject.optString("title_landscape_img_url");
		mTitlePortraitImgUrl = jsonObject.optString("title_portrait_img_url");
		mDescLandscapeImgUrl = jsonObject.optString("desc_landscape_img_url");
		mDescPortraitImgUrl = jsonObject.optString("desc_portrait_img_url");
		mProductType = jsonObject.optString("product_type");
		mSalesStartUTC = jsonObject.optLong("sales_start_utc");
		mSalesExpireUTC = jsonObject.optLong("sales_expire_utc");

		JSONObject seriesInfo = jsonObject.optJSONObject("series_info");
		mSeriesInfo = seriesInfo == null ? null : new SeriesInfo(seriesInfo);
	}

	private static String orNull(String value) {
		return TextUtils.isEmpty(value) ? null : value;
	}

	public String getPid() {
		return mPid;
	}

	public String getMarketPid() {
		return mMarketPid;
	}

	public double getPrice() {
		return mPrice;
	}

	public String getDisplayPrice() {
		return mDisplayPrice;
	}

	public String getCurrency() {
		return mCurrency;
	}

	public String getTitle() {
		return mTitle;
	}

	public String getDescription() {
		return mDescription;
	}

	public String getBadgeImgUrl() {
		return orNull(mBadgeImgUrl);
	}

	public String getProductImgUrl() {
		return orNull(mProductImgUrl);
	}

	public String getTitleLandscapeImgUrl() {
		return orNull(mTitleLandscapeImgUrl);
	}

	public String getTitlePortraitImgUrl() {
		return orNull(mTitlePortraitImgUrl);
	}

	public String getDescLandscapeImgUrl() {
		return orNull(mDescLandscapeImgUrl);
	}

	public String getDescPortraitImgUrl() {
		return orNull(mDescPortraitImgUrl);
	}

	public String getProductType() {
		return mProductType;
	}

	public long getSalesStartUTC() {
		return mSalesStartUTC;
	}

	public long getSalesExpireUTC() {
		return mSalesExpireUTC;
	}

	public SeriesInfo getSeriesInfo() {
		return mSeriesInfo;
	}

	@Override
	public String toString() {
		return "Product Info : " + mOriginalJson;
	}

	String mPid;
	String mMarketPid;
	double mPrice;
	String mDisplayPrice;
	String mCurrency;
	String mTitle;
	String mDescription;
	String mBadgeImgUrl;
	String mProductImgUrl;
	String mTitleLandscapeImgUrl;
	String mTitlePortraitImgUrl;
	String mDescLandscapeImgUrl;
	String mDescPortraitImgUrl;
	String mProductType;
	long mSalesStartUTC;
	long mSalesExpireUTC;
	SeriesInfo mSeriesInfo;

	String mOriginalJson;
}
