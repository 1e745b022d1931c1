/*
 * Parses one market's JSON into an id, an app id and a list of product ids, keeping the original
 * text for getOriginalJson and toString.
 */
package com.daldavel.module.hiveiap;

import android.text.TextUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Market {
    int mMarketId;
    String mMarketAppId;
    String[] mMarketPidList;

    String mOriginalJson;

    /**
     * Null or empty input throws before parsing. market_id is required through getInt,
     * market_app_id falls back to an empty string via optString, and a missing market_pid_list
     * array throws in createMarketPidList.
     */
    public Market(String jsonMarketInfo) throws JSONException {
        if (TextUtils.isEmpty(jsonMarketInfo)) {
            throw new JSONException("jsonMarketInfo is null");
        }

        mOriginalJson = jsonMarketInfo;
        JSONObject jsonObject = new JSONObject(mOriginalJson);

        mMarketId = jsonObject.getInt("market_id");
        mMarketAppId = jsonObject.optString("market_app_id");
        mMarketPidList = createMarketPidList(jsonObject.optJSONArray("market_pid_list"));
    }

    String[] createMarketPidList(JSONArray jsonArray) throws JSONException {
        if (jsonArray == null) throw new JSONException("Invalid market pid list");

        int length = jsonArray.length();
        String[] array = new String[length];

        for (int i = 0; i < length; ++i) {
            array[i] = new String(jsonArray.getString(i));
        }

        return array;
    }

    public int getMarketId() {
        return mMarketId;
    }

    public String getMarketAppId() {
        return mMarketAppId;
    }

    /**
     * Returns the internal array itself, so changes made by the caller show up here.
     */
    public String[] getMarketPidList() {
        return mMarketPidList;
    }

    public String getOriginalJson() {
        return mOriginalJson;
    }

    @Override
    public String toString() {
        return "Market Info : " + mOriginalJson;
    }

}
