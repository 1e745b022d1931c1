// Stand-in for the HiveIAP gateway (POST JSON to /api/call, by "api") and the Lebi billing server
// (form posts to /module/api/<call>, the charge page), which can't be reached here. The gateway
// offers Google Play when the device has it, else the market of the request's country (KR: ONE
// store, CN: Lebi), unless a test names the markets, and its market page links the markets it last
// offered; shops are built from the request, a badge from the shop served at its location (a shop
// with products has one). Lebi sells only the items of its item list.
// Receipts are never verified (not paid) unless a test's own call says they are. Lebi balances are
// 0 unless a test charges one.
package stubs.server;

import com.sun.net.httpserver.HttpExchange;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class HiveIAPServer implements StubServer.Part
{
	private static int[] markets, offered = {};
	private static final Map<String, JSONObject> shops = new HashMap<String, JSONObject>();
	private static final String[] LEBI_PIDS = { "gem100", "subscription30" };
	private static final int[] LEBI_PRICES = { 100, 300 };
	private static boolean receiptsVerified;
	private static final Map<String, Integer> lebi = new HashMap<String, Integer>();
	private static final Map<String, JSONObject> trades = new HashMap<String, JSONObject>();
	private static int lastTrade = 1000;

	/** For tests: the market ids the gateway offers (null: chosen from the request). */
	public static synchronized void setMarkets(int... ids)
	{
		markets = ids;
	}

	/** For tests: whether the gateway finds receipts paid (it does not unless a test says so). */
	public static synchronized void setReceiptsVerified(boolean verified)
	{
		receiptsVerified = verified;
	}

	/** For tests: charges a Lebi account. */
	public static synchronized void chargeLebi(String uid, int amount)
	{
		lebi.merge(uid, amount, Integer::sum);
	}

	/** For tests: back to the defaults. */
	public static synchronized void reset()
	{
		markets = null;
		offered = new int[0];
		shops.clear();
		receiptsVerified = false;
		lebi.clear();
		trades.clear();
	}

	public boolean answer(StubServer.Request request, HttpExchange exchange) throws IOException
	{
		try {
			if (request.path.equals("/api/call") && request.host.contains("hiveiap.")) {
				StubServer.reply(exchange, 200, "text/html", gateway(new JSONObject(request.body)).toString());
				return true;
			}
			if (request.path.startsWith("/module/api/") && request.host.matches(".*m[.-]billapp\\..*")) {
				lebiApi(request.path.substring("/module/api/".length()), request.form(), exchange);
				return true;
			}
			if (request.path.equals("/cn/login/BillLogin.jsp")) {
				StubServer.reply(exchange, 200, "text/html", "<html><body>Lebi charge for " + request.form().get("uid") + "</body></html>");
				return true;
			}
			if (request.path.equals("/market_select")) {
				StubServer.reply(exchange, 200, "text/html", marketPage(new JSONObject(request.body)));
				return true;
			}
		} catch (JSONException e) {
			StubServer.reply(exchange, 400, "text/plain", "bad request: " + e.getMessage());
			return true;
		}
		return false;
	}

	private static synchronized JSONObject gateway(JSONObject request) throws JSONException
	{
		String api = request.optString("api");
		JSONObject reply = new JSONObject().put("result", 0).put("result_msg", "success");
		switch (api) {
		case "market": {
			int[] ids = markets;
			if (ids == null) {
				String country = request.optString("country");
				ids = request.optBoolean("google_service_available") ? new int[] { 2 }
					: "KR".equalsIgnoreCase(country) ? new int[] { 4 }
					: "CN".equalsIgnoreCase(country) ? new int[] { 3 } : new int[] { 2 };
			}
			offered = ids;
			JSONArray list = new JSONArray();
			for (int id : ids)
				list.put(new JSONObject().put("market_id", id).put("market_app_id", request.optString("appid") + ".m" + id)
					.put("market_pid_list", new JSONArray().put(marketPid(id, "gem100")).put(marketPid(id, "subscription30"))));
			reply.put("market_list", list);
			if (ids.length > 1)
				reply.put("market_select_url", "http://test-hiveiap.daldavel.net/market_select");
			return reply;
		}
		case "shop": {
			JSONArray products = new JSONArray();
			JSONArray offered = request.optJSONArray("market_product_list");
			for (int i = 0; offered != null && i < offered.length(); i++) {
				JSONObject p = offered.getJSONObject(i);
				String marketPid = p.has("billitemid") ? p.getString("billitemid") : p.has("productId") ? p.getString("productId") : p.getString("id");
				double price = p.has("lebi") ? p.getDouble("lebi") : p.has("price_amount_micros") ? p.getLong("price_amount_micros") / 1e6 : p.optDouble("price", 0);
				String currency = p.has("lebi") ? "LEBI" : p.optString("price_currency_code", p.has("kind") ? "KRW" : "USD");
				String pid = marketPid.substring(marketPid.lastIndexOf('.') + 1);
				JSONObject product = new JSONObject().put("pid", pid).put("market_pid", marketPid).put("price", price)
					.put("display_price", price + " " + currency).put("currency", currency).put("title", pid)
					.put("description", pid + " of " + request.optString("location_code"))
					.put("product_type", pid.startsWith("subscription") ? "subscription" : "consumable");
				if (pid.startsWith("subscription"))
					product.put("series_info", new JSONObject().put("series_purchase_status", 0).put("series_seq", 1).put("series_total_count", 30));
				products.put(product);
			}
			String key = request.optString("market_id") + ":" + request.optString("location_code").toUpperCase();
			JSONObject shop = new JSONObject().put("location_code", request.optString("location_code"))
				.put("shop_id", shops.containsKey(key) ? shops.get(key).getInt("shop_id") : shops.size() + 1).put("type", "normal")
				.put("badge", products.length() > 0 ? 1 : 0).put("badge_img_url", products.length() > 0 ? "http://cdn.stub.example/files/blank.png" : "");
			shops.put(key, new JSONObject(shop.toString()));
			return reply.put("shop", shop.put("product_list", products));
		}
		case "shop_badge": {
			JSONObject shop = shops.get(request.optString("market_id") + ":" + request.optString("location_code").toUpperCase());
			return reply.put("shop", shop != null ? shop : new JSONObject().put("location_code", request.optString("location_code"))
				.put("shop_id", 0).put("type", "normal").put("badge", 0).put("badge_img_url", ""));
		}
		case "purchase_check":
			if (request.optString("pid").isEmpty())
				return reply.put("result", 1).put("result_msg", "no pid");
			return reply;
		case "purchase": {
			if (request.optInt("market_purchase_status") != 1 || request.isNull("receipt"))
				return reply.put("result_msg", "purchase failure logged");
			if (!receiptsVerified)
				return reply.put("result", 1000008).put("result_msg", "receipt not verified: not paid");
			String pid = request.optString("pid");
			reply.put("product", new JSONObject().put("pid", pid).put("market_pid", request.opt("market_pid")))
				.put("hiveiap_transaction_id", "T" + Math.abs((request.optString("receipt") + pid).hashCode()));
			if (pid.startsWith("subscription"))
				reply.put("subscription_msg_info", new JSONObject().put("title", "Subscription").put("message", pid + " started")
					.put("email", "help@stub.example").put("phone_number", "000").put("confirm_button_text", "OK"));
			return reply;
		}
		default:
			return reply.put("result", 1).put("result_msg", "unknown api: " + api);
		}
	}

	private static String marketPid(int market, String pid)
	{
		return (market == 3 ? "lebi." : "m" + market + ".") + pid;
	}

	/** The market page: a link per market the gateway last offered, in the request's game language. */
	private static synchronized String marketPage(JSONObject request)
	{
		String[] names = { null, "apple", "google", "lebi", "onestore" };
		StringBuilder links = new StringBuilder();
		for (int id : offered)
			if (id > 0 && id < names.length)
				links.append("<a href=\"c2s://marketSelectResult?result=").append(names[id]).append("\">").append(names[id]).append("</a>\n");
		return "<html lang=\"" + request.optString("game_language") + "\"><body>\n" + links + "</body></html>";
	}

	private static void lebiApi(String call, Map<String, String> form, HttpExchange exchange) throws IOException, JSONException
	{
		String uid = form.getOrDefault("uid", "");
		JSONObject answer;
		synchronized (HiveIAPServer.class) {
			switch (call) {
			case "itemlist":
				JSONArray items = new JSONArray();
				for (int i = 0; i < LEBI_PIDS.length; i++)
					items.put(new JSONObject().put("game_name", form.get("appid")).put("lebi", LEBI_PRICES[i]).put("rmb", LEBI_PRICES[i] / 10.0)
						.put("usd", LEBI_PRICES[i] / 60.0).put("billitemid", marketPid(3, LEBI_PIDS[i])).put("sale_status", "1")
						.put("item_name", LEBI_PIDS[i]).put("item_name_en", LEBI_PIDS[i]).put("itemdiv", "item"));
				StubServer.reply(exchange, 200, "application/json", items.toString());
				return;
			case "balance":
				if (uid.isEmpty()) {
					StubServer.reply(exchange, 401, "text/plain", "login required");
					return;
				}
				int total = lebi.getOrDefault(uid, 0);
				answer = new JSONObject().put("total", total).put("real", total).put("bonus", 0);
				break;
			case "purchase": {
				String item = form.getOrDefault("billitemid", "");
				int price = -1;
				for (int i = 0; i < LEBI_PIDS.length; i++)
					if (marketPid(3, LEBI_PIDS[i]).equals(item))
						price = LEBI_PRICES[i];
				if (price < 0) {
					StubServer.reply(exchange, 404, "text/plain", "no such item: " + item);
					return;
				}
				if (lebi.getOrDefault(uid, 0) < price) {
					StubServer.reply(exchange, 402, "text/plain", "not enough lebi");
					return;
				}
				lebi.merge(uid, -price, Integer::sum);
				answer = new JSONObject().put("uid", uid).put("vid", form.get("vid")).put("tradeno", ++lastTrade)
					.put("billitemid", item).put("game_name", form.get("appid")).put("appid", form.get("appid"))
					.put("trademoney", price).put("tradedate", "2020-01-01 00:00:00").put("itemname", item);
				trades.put(String.valueOf(lastTrade), answer);
				break;
			}
			case "verify":
				answer = trades.get(form.getOrDefault("tradeno", ""));
				if (answer == null || !answer.optString("uid").equals(uid)) {
					StubServer.reply(exchange, 404, "text/plain", "no such order");
					return;
				}
				break;
			default:
				StubServer.reply(exchange, 404, "text/plain", "no such call: " + call);
				return;
			}
		}
		StubServer.reply(exchange, 200, "application/json", answer.toString());
	}
}
