// Stand-in for an item the player owns at Samsung Apps (see SamsungIapHelper; none here).
package com.sec.android.iap;

public class InBoxVO
{
	private String itemId, paymentId, purchaseDate;

	public String getItemId() { return itemId; }
	public String getPaymentId() { return paymentId; }
	public String getPurchaseDate() { return purchaseDate; }
}
