package com.daldavel.module.hiveiap;

import android.text.TextUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Shop {

	public Shop(String jsonShopInfo) throws JSONException {
		if (TextUtils.isEmpty(jsonShopInfo)) {
			throw new JSONException("jsonShopInfo is null");
		}

		mOriginalJson = jsonShopInfo;

		JSONObject jsonObject = new JSONObject(mOriginalJson);
		mLocationCode = jsonObject.optString("location_code");
		mType = jsonObject.optString("type");
		mBadgeExist = jsonObject.optInt("badge");
		mBadgeImgUrl = jsonObject.optString("badge_img_url");

		JSONArray list = jsonObject.optJSONArray("product_list");
		if (list == null) {
			throw new JSONException("Invalid shop product list");
		}
		mProductList = new Product[list.length()];
		for (int i = 0; i < list.length(); ++i) {
			mProductList[i] = new Product(list.getJSONObject(i).toString());
		}
	}

	public String getLocationCode() {
		return mLocationCode;
	}

	public String getType() {
		return mType;
	}

	public boolean getBadgeExist() {
		return (mBadgeExist != 0);
	}

	public String getBadgeImgUrl() {
		return ((TextUtils.isEmpty(mBadgeImgUrl)) ? null : mBadgeImgUrl);
	}

	public Product[] getProductList() {
		return mProductList;
	}

	@Override
	public String toString() {
		return "Shop Info : " + mOriginalJson;
	}

	String mLocationCode;
	String mType;
	int mBadgeExist;
	String mBadgeImgUrl;
	Product[] mProductList;

	String mOriginalJson;
}
