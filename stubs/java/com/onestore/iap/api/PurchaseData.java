// Stand-in for a purchase of ONE store (see PurchaseClient; no purchase is made here).
package com.onestore.iap.api;

public class PurchaseData
{
	private String productId, purchaseId, orderId, packageName, developerPayload, signature;
	private long purchaseTime;

	public String getProductId() { return productId; }
	public String getPurchaseId() { return purchaseId; }
	public String getOrderId() { return orderId; }
	public String getPackageName() { return packageName; }
	public long getPurchaseTime() { return purchaseTime; }
	public String getDeveloperPayload() { return developerPayload; }
	public String getSignature() { return signature; }
}
