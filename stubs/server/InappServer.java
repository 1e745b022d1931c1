// Stand-in for the C2S InApp servers: the verify/log/init servers of the store billings
// (/common/billing/*.c2s, JSON bodies) and ThirdPartyBilling's gbill pages (item cart, charge
// check, restore list). Nothing is paid here: verification answers "not paid" (result 1) and a
// charge check "FAIL", unless a test sets another answer. A charge checked "OK" is kept for the
// player (udid, uid) until a restore list has handed it over.
package stubs.server;

import com.sun.net.httpserver.HttpExchange;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;

public class InappServer implements StubServer.Part
{
	/** The verify server's result for the next requests: 0 ok, 1 forged/not paid, 2 retry. */
	public static volatile int verifyResult = 1;
	/** The charge check's answer for the next requests (WAIT, OK, FAIL, RESTORE). */
	public static volatile String chargeResult = "FAIL";
	private static final Map<String, String> cartQuantities = new HashMap<String, String>();
	private static final List<Map<String, String>> charges = new ArrayList<Map<String, String>>();

	public boolean answer(StubServer.Request request, HttpExchange exchange) throws IOException
	{
		switch (request.path) {
		case "/common/billing/verify.c2s":
		case "/common/billing/log.c2s":
		case "/common/billing/init.c2s":
			billing(request, exchange);
			return true;
		case "/google/checkout/itemcart/": {
			Map<String, String> form = request.form();
			synchronized (charges) {
				cartQuantities.put(form.get("orderkey"), form.get("quantity"));
			}
			StubServer.reply(exchange, 200, "text/html", "<html><body><p>" + form.get("quantity") + " x " + form.get("itemcode")
				+ "</p><p>order " + form.get("orderkey") + "</p></body></html>");
			return true;
		}
		case "/chargecheck/check/": {
			Map<String, String> form = request.form();
			String answer = form.containsKey("orderkey") ? chargeResult : "FAIL";
			if (answer.startsWith("OK"))
				synchronized (charges) {
					charges.add(form);
				}
			StubServer.reply(exchange, 200, "text/plain", answer);
			return true;
		}
		case "/restore/getlist":
			StubServer.reply(exchange, 200, "application/json", restoreList(request.form()).toString());
			return true;
		default:
			return false;
		}
	}

	/** The player's accepted charges not yet restored, as [{itemcode, quantity, orderkey}]; they count as restored now. */
	private static JSONArray restoreList(Map<String, String> player)
	{
		JSONArray list = new JSONArray();
		synchronized (charges) {
			for (Iterator<Map<String, String>> i = charges.iterator(); i.hasNext();) {
				Map<String, String> charge = i.next();
				if (!Objects.equals(charge.get("udid"), player.get("udid")) || !Objects.equals(charge.get("uid"), player.get("uid")))
					continue;
				i.remove();
				list.put(new JSONObject(Map.of("itemcode", charge.get("itemcode"), "orderkey", charge.get("orderkey"),
					"quantity", Integer.parseInt(cartQuantities.getOrDefault(charge.get("orderkey"), "1")))));
			}
		}
		return list;
	}

	private static void billing(StubServer.Request request, HttpExchange exchange) throws IOException
	{
		JSONObject reply = new JSONObject();
		try {
			JSONObject body = new JSONObject(request.body);
			String market = body.optString("market");
			if (market.isEmpty()) {
				reply.put("result", 3).put("errormsg", "no market");
			} else if (request.path.endsWith("/verify.c2s")) {
				reply.put("result", verifyResult).put("errormsg", market + " purchase of " + body.optString("pid", "?")
					+ (verifyResult == 0 ? " verified" : verifyResult == 2 ? ": try again" : " not paid"));
				if (verifyResult == 0 && market.equals("amazon")) // Amazon's verifier hands the purchase back
					reply.put("m_productID", body.opt("productid")).put("m_quantity", 1).put("uid", body.opt("uid")).put("ptokn", body.opt("additionalInfo"));
			} else if (request.path.endsWith("/log.c2s")) {
				reply.put("result", 0).put("errormsg", market + " log kept");
			} else {
				reply.put("result", 0).put("onestore_license_key", "license-" + body.optString("appid"));
			}
		} catch (JSONException e) {
			reply = new JSONObject(Map.of("result", 3, "errormsg", "bad request"));
		}
		StubServer.reply(exchange, 200, "application/json", reply.toString());
	}
}
