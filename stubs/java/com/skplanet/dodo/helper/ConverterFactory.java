// Stand-in for SK planet's IAP SDK, which can't be had here: turns the store's JSON replies into
// pdu.Response objects (null for text that is not such a reply).
package com.skplanet.dodo.helper;

import com.skplanet.dodo.pdu.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

public class ConverterFactory
{
	public static class Converter
	{
		public Response fromJson(String json)
		{
			try {
				JSONObject o = new JSONObject(json);
				JSONObject r = o.getJSONObject("result");
				Response response = new Response();
				response.api_version = o.optString("api_version", null);
				response.identifier = o.optString("identifier", null);
				response.method = o.optString("method", null);
				response.result = new Response.Result();
				response.result.code = r.getString("code");
				response.result.message = r.optString("message", null);
				response.result.txid = r.optString("txid", null);
				response.result.receipt = r.optString("receipt", null);
				response.result.count = r.has("count") ? r.getInt("count") : null;
				JSONArray list = r.optJSONArray("product");
				if (list != null) {
					response.result.product = new ArrayList<Response.Product>();
					for (int i = 0; i < list.length(); i++)
						response.result.product.add(product(list.getJSONObject(i)));
				}
				return response;
			} catch (JSONException e) {
				return null;
			}
		}

		private static Response.Product product(JSONObject p) throws JSONException
		{
			Response.Product product = new Response.Product();
			product.id = p.getString("id");
			product.name = p.optString("name", null);
			product.appid = p.optString("appid", null);
			product.type = p.optString("type", null);
			product.kind = p.optString("kind", null);
			product.startDate = p.optString("startDate", null);
			product.endDate = p.optString("endDate", null);
			product.validity = p.has("validity") ? p.getInt("validity") : null;
			product.price = p.has("price") ? p.getDouble("price") : null;
			product.purchasability = p.has("purchasability") ? p.getBoolean("purchasability") : null;
			JSONObject status = p.optJSONObject("status");
			if (status != null) {
				product.status = new Response.Status();
				product.status.code = status.optString("code", null);
				product.status.message = status.optString("message", null);
			}
			return product;
		}
	}

	private static final Converter converter = new Converter();

	public static Converter getConverter()
	{
		return converter;
	}
}
