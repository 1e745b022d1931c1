// Stand-in for the active-user server (test, sandbox and live hosts): the device configuration
// (a DID derived from the device, the player's country, the terms, the agreement and the notice)
// and the agreement log.
package stubs.server;

import com.sun.net.httpserver.HttpExchange;

import org.json.JSONObject;

import java.io.IOException;

public class ActiveUserServer implements StubServer.Part
{
	/** The notice the server has to show; a test may set it to null for none. */
	public static String notice = "Maintenance is planned for tonight.";

	public boolean answer(StubServer.Request request, HttpExchange exchange) throws IOException
	{
		if (request.host == null || !request.host.contains("activeuser"))
			return false;
		JSONObject body;
		try {
			body = new JSONObject(request.body);
		} catch (Exception e) {
			StubServer.reply(exchange, 400, "text/plain", "not JSON");
			return true;
		}
		JSONObject reply = new JSONObject();
		try {
			if (request.path.equals("/api/configuration")) {
				String device = body.optString("device_id") + "/" + body.optString("appid");
				reply.put("result_code", 0);
				reply.put("did", body.isNull("did") ? String.valueOf(Math.abs((long) device.hashCode())) : body.getString("did"));
				reply.put("country", body.optString("country", "US"));
				reply.put("terms_url", "http://" + request.host + "/terms?appid=" + body.optString("appid"));
				reply.put("agreement", new JSONObject().put("title", "Terms").put("message",
					"Agree to the terms of " + body.optString("appid") + "?").put("button", "Agree"));
				reply.put("notice", notice == null ? new JSONObject().put("notice_show", 0) : new JSONObject()
					.put("notice_show", 1).put("notice_action", 3).put("notice_title", "Notice")
					.put("notice_message", notice).put("notice_button", "OK").put("notice_url", ""));
			} else if (request.path.equals("/api/agreement")) {
				reply.put("result_code", body.has("did") ? 0 : 1);
			} else {
				return false;
			}
		} catch (org.json.JSONException e) {
			throw new IOException(e);
		}
		StubServer.reply(exchange, 200, "application/json", reply.toString());
		return true;
	}
}
