/*
 * Holds a Lebi balance parsed once from a JSON object string: total, real and bonus counts plus
 * the raw text. Null or empty input throws JSONException before any parsing.
 */
package com.daldavel.module.hiveiap.lebi;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class LebiBalance {
	int 	mTotal;
	int 	mReal;
	int 	mBonus;
	String  mOriginalJson;
	
	public LebiBalance (String jsonLebiBalanceInfo) throws JSONException {
		if (TextUtils.isEmpty(jsonLebiBalanceInfo)) {
			throw new JSONException("jsonLebiBalanceInfo is null");
		}
		
		this.mOriginalJson 	= jsonLebiBalanceInfo;
		JSONObject jsonLebiBalance = new JSONObject(mOriginalJson);
		// optInt returns 0 for a missing or non-numeric key, so absent fields read as zero instead
		// of failing.
		this.mTotal 		= jsonLebiBalance.optInt("total");
		this.mReal	 		= jsonLebiBalance.optInt("real");
		this.mBonus 		= jsonLebiBalance.optInt("bonus");
	}
	
	public int getTotal() {
		return mTotal;
	}
	
	public int getReal() {
		return mReal;
	}
	
	public int getBonus() {
		return mBonus;
	}
	
	public String getOriginalJson ()
	{
		return mOriginalJson;
	}

	public String toString ()
	{
		return "LebiBalance Info: " + mOriginalJson;
	}
}
