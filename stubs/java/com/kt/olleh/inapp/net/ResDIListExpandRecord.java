// Stand-in for one item of KT's olleh market item list (see KTInAppActivity).
package com.kt.olleh.inapp.net;

public class ResDIListExpandRecord
{
	private String giftFlag, diId, diTitle, price;

	public String getGiftFlag() { return giftFlag; }
	public String getDiID() { return diId; }
	public String getDiTitle() { return diTitle; }
	public String getPrice() { return price; }
}
