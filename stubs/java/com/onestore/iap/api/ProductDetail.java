// Stand-in for a product of ONE store (see PurchaseClient).
package com.onestore.iap.api;

public class ProductDetail
{
	private final String productId, title, price, type;

	ProductDetail(String productId, String title, String price, String type)
	{
		this.productId = productId;
		this.title = title;
		this.price = price;
		this.type = type;
	}

	public String getProductId() { return productId; }
	public String getTitle() { return title; }
	public String getPrice() { return price; }
	public String getType() { return type; }
}
