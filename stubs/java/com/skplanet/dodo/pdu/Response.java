// Stand-in for SK planet's IAP SDK, which can't be had here: a store reply as an object.
package com.skplanet.dodo.pdu;

import java.util.List;

public class Response
{
	public String api_version, identifier, method;
	public Result result;

	public static class Result
	{
		public String code, message, txid, receipt;
		public Integer count;
		public List<Product> product;
	}

	public static class Product
	{
		public String id, name, appid, type, kind, startDate, endDate;
		public Integer validity;
		public Double price;
		public Boolean purchasability;
		public Status status;
	}

	public static class Status
	{
		public String code, message;
	}

	@Override
	public String toString()
	{
		return "Response{" + method + ", " + (result == null ? null : result.code + " " + result.message
			+ ", txid " + result.txid + ", " + (result.product == null ? 0 : result.product.size()) + " products") + "}";
	}
}
