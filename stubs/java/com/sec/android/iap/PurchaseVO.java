// Stand-in for Samsung Apps' purchase result, read from the purchase screen's JSON (see SamsungIapHelper).
package com.sec.android.iap;

import org.json.JSONObject;

public class PurchaseVO
{
	private final JSONObject json;

	public PurchaseVO(String json)
	{
		JSONObject parsed;
		try {
			parsed = new JSONObject(json);
		} catch (Exception e) {
			parsed = new JSONObject();
		}
		this.json = parsed;
	}

	public String getPaymentId() { return json.optString("paymentId"); }
	public String getPurchaseId() { return json.optString("purchaseId"); }
	public String getItemId() { return json.optString("itemId"); }
	public String getVerifyUrl() { return json.optString("verifyUrl"); }
	public String getPurchaseDate() { return json.optString("purchaseDate"); }
}
