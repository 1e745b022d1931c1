// Stand-in for an item of Samsung Apps' store (see SamsungIapHelper).
package com.sec.android.iap;

public class ItemVO
{
	private final String itemId, itemName, itemPriceString, itemDesc;

	ItemVO(String itemId, String itemName, String itemPriceString, String itemDesc)
	{
		this.itemId = itemId;
		this.itemName = itemName;
		this.itemPriceString = itemPriceString;
		this.itemDesc = itemDesc;
	}

	public String getItemId() { return itemId; }
	public String getItemName() { return itemName; }
	public String getItemPriceString() { return itemPriceString; }
	public String getItemDesc() { return itemDesc; }
}
