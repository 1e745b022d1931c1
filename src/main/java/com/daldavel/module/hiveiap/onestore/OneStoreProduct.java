/*
 * Wraps a OneStore Response.Product by copying its fields and filling the inherited MarketProduct
 * market fields. toJSONObject and toString expose only id, name, type, kind and price.
 */
package com.daldavel.module.hiveiap.onestore;

import com.daldavel.module.hiveiap.MarketProduct;
import com.skplanet.dodo.pdu.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class OneStoreProduct extends MarketProduct {
	String appid;
	String id;
	String name;
	String type;
	String kind;
	String startDate;
	String endDate;
	int validity;
	double price;
	boolean purchasability;
	Response.Status status;

	public OneStoreProduct(Response.Product product) {
		this.appid = product.appid;
		this.id = product.id;
		this.name = product.name;
		this.type = product.type;
		this.kind = product.kind;
		// These source fields can be null; unboxing null would throw NullPointerException, so 0, 0
		// and false are used as defaults.
		this.validity = product.validity == null ? 0 : product.validity;
		this.price = product.price == null ? 0 : product.price;
		this.startDate = product.startDate;
		this.endDate = product.endDate;
		this.purchasability = product.purchasability == null ? false : product.purchasability;
		this.status = product.status;

		mMarketPid = id;
		// The currency is fixed as KRW for every product, and the price is copied unconverted.
		mMarketCurrency = "KRW";
		mMarketPrice = price;
		mMarketTitle = name;
		// Name doubles as the description because no separate description is taken from the
		// product.
		mMarketDescription = name;
	}

	@Override
	public JSONObject toJSONObject() throws JSONException {
		JSONObject o = new JSONObject();

		// With org.json, put with a null value removes the key, so a null id, name, type or kind
		// is simply absent from the output.
		o.put("id", id);
		o.put("name", name);
		o.put("type", type);
		o.put("kind", kind);
		o.put("price", price);

		return o;
	}

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getType() {
		return type;
	}

	public String getKind() {
		return kind;
	}

	public double getPrice() {
		return price;
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append("OneStoreProduct Info");
		sb.append("\n id: ").append(id);
		sb.append("\n name: ").append(name);
		sb.append("\n type: ").append(type);
		sb.append("\n kind: ").append(kind);
		sb.append("\n price: ").append(price);

		return sb.toString();
	}
}
