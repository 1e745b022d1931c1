/*
 * Parses one campaign entry from a JSON object string into plain fields and keeps the raw text for
 * getOriginalJson and toString; the getters only return what the constructor stored.
 */
package com.daldavel.module.useracquisition;

import org.json.JSONException;
import org.json.JSONObject;

public class Campaign {
	String mOriginalJson;
	String mTitle;
	String mDesc;
	String mImgUrl;
	JSONObject mItem;
	int mCount;
	int mLimit;

    /**
     * Throws JSONException if the text is not a JSON object, but absent keys do not throw: title,
     * description and img become empty strings, count and limit become 0, and item becomes null.
     */
    public Campaign(String json) throws JSONException {
		mOriginalJson = json;
		JSONObject object = new JSONObject(mOriginalJson);
		mTitle = object.optString("title");
		mDesc = object.optString("description");
		mImgUrl = object.optString("img");
		mItem = object.optJSONObject("item");
		mCount = object.optInt("count");
		mLimit = object.optInt("limit");
	}

	public String getTitle() {
		return mTitle;
	}
	public String getDesc() {
		return mDesc;
	}
	public String getImgUrl() {
		return mImgUrl;
	}
	public JSONObject getItem() {
		return mItem;
	}
	public int getCount() {
		return mCount;
	}
	public int getLimit() {
		return mLimit;
	}

	public String getOriginalJson() {
		return mOriginalJson;
	}

	public String toString() {
		return "Campaign Info : " + mOriginalJson;
	}
}
