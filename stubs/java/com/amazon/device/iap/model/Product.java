// Stand-in for a product of Amazon's store (see PurchasingService).
package com.amazon.device.iap.model;

public final class Product
{
	private final String sku, price, title, description;

	public Product(String sku, String price, String title, String description)
	{
		this.sku = sku;
		this.price = price;
		this.title = title;
		this.description = description;
	}

	public String getSku() { return sku; }
	public String getPrice() { return price; }
	public String getTitle() { return title; }
	public String getDescription() { return description; }
}
