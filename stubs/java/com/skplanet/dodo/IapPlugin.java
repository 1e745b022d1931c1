// Stand-in for SK planet's IAP SDK (T store / ONE store), which can't be had here. The store holds
// the products a test adds; a payment is not made (the reply is the store's cancel code 9100)
// unless a test's own call sets payments to succeed. Replies come on the main thread.
package com.skplanet.dodo;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.skplanet.dodo.helper.PaymentParams;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class IapPlugin
{
	public interface RequestCallback
	{
		void onResponse(IapResponse response);

		void onError(String requestId, String errorCode, String errorMessage);
	}

	private static final List<JSONObject> catalog = new ArrayList<JSONObject>();
	private static final List<JSONObject> bought = new ArrayList<JSONObject>();
	private static boolean paymentsSucceed;
	private static int requests;

	private final Handler handler = new Handler(Looper.getMainLooper());

	/** mode is "development" or "release"; both reach this same stand-in store. */
	public static IapPlugin getPlugin(Context context, String mode)
	{
		return new IapPlugin();
	}

	/** For tests: a product the store offers for an app. */
	public static synchronized void addProduct(String appId, String id, String name, String kind, double price)
	{
		try {
			catalog.add(new JSONObject().put("appid", appId).put("id", id).put("name", name).put("type", "item")
				.put("kind", kind).put("price", price).put("validity", 0).put("purchasability", true));
		} catch (JSONException e) {
			throw new IllegalArgumentException(e);
		}
	}

	/** For tests: whether payments are made (they are not unless a test says so). */
	public static synchronized void setPaymentsSucceed(boolean succeed)
	{
		paymentsSucceed = succeed;
	}

	/** For tests: forgets the products, the purchases and the setting above. */
	public static synchronized void reset()
	{
		catalog.clear();
		bought.clear();
		paymentsSucceed = false;
	}

	public String sendCommandProductInfo(RequestCallback callback, ProcessType type, String appId)
	{
		return answer(callback, "request_product_info", "0000", "success", null, null, products(catalog, appId, null));
	}

	public String sendCommandPurchaseHistory(RequestCallback callback, ProcessType type, String appId, String[] productIds)
	{
		List<String> ids = new ArrayList<String>();
		for (String id : productIds)
			ids.add(id);
		return answer(callback, "request_purchase_history", "0000", "success", null, null, products(bought, appId, ids));
	}

	public String sendPaymentRequest(RequestCallback callback, PaymentParams params)
	{
		JSONArray found = products(catalog, params.appId, Collections.singletonList(params.productId));
		synchronized (IapPlugin.class) {
			if (!paymentsSucceed || found.length() == 0)
				return answer(callback, "payment", "9100", "payment not made", null, null, new JSONArray());
			bought.add(found.optJSONObject(0));
		}
		String txid = "TX" + System.currentTimeMillis() + "-" + requests;
		return answer(callback, "payment", "0000", "success", txid, params.appId + "|" + params.productId + "|" + txid
			+ (params.tid == null ? "" : "|" + params.tid), found);
	}

	public void exit()
	{
	}

	private static synchronized JSONArray products(List<JSONObject> from, String appId, List<String> ids)
	{
		JSONArray list = new JSONArray();
		for (JSONObject p : from)
			if (p.optString("appid").equals(appId) && (ids == null || ids.contains(p.optString("id")))) {
				try {
					list.put(from == bought ? new JSONObject(p.toString()).put("status", new JSONObject()
						.put("code", "PH00").put("message", "purchased")) : p);
				} catch (JSONException e) {
					throw new IllegalStateException(e);
				}
			}
		return list;
	}

	private String answer(final RequestCallback callback, String method, String code, String message, String txid,
		String receipt, JSONArray products)
	{
		final String requestId;
		final String text;
		synchronized (IapPlugin.class) {
			requestId = "req" + (++requests);
		}
		try {
			JSONObject result = new JSONObject().put("code", code).put("message", message).put("count", products.length())
				.put("product", products);
			if (txid != null)
				result.put("txid", txid).put("receipt", receipt);
			text = new JSONObject().put("api_version", "1").put("identifier", requestId).put("method", method)
				.put("result", result).toString();
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
		handler.post(new Runnable() {
			public void run() {
				callback.onResponse(new IapResponse(text));
			}
		});
		return requestId;
	}
}
