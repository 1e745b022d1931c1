// Stand-in for a receipt of Amazon IAP (see PurchasingService: the store makes one only for a purchase a test has paid).
package com.amazon.device.iap.model;

import org.json.JSONObject;

public final class Receipt
{
	private String receiptId, sku;

	public Receipt(String receiptId, String sku)
	{
		this.receiptId = receiptId;
		this.sku = sku;
	}

	public String getReceiptId() { return receiptId; }
	public String getSku() { return sku; }

	public JSONObject toJSON()
	{
		JSONObject json = new JSONObject();
		try {
			json.put("receiptId", receiptId).put("sku", sku);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return json;
	}
}
