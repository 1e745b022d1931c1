// Stand-in for the adult-authorization gateway (its staging hosts): adult_auth_check asks players in
// Korea for an authorization and points them at the authorization page, which ends at c2s://adultAuthResult.
package stubs.server;

import com.sun.net.httpserver.HttpExchange;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;

public class AdultAuthServer implements StubServer.Part
{
	public boolean answer(StubServer.Request request, HttpExchange exchange) throws IOException
	{
		if (request.host == null || !request.host.contains("adult-auth"))
			return false;
		JSONObject body;
		try {
			body = new JSONObject(request.body);
		} catch (JSONException e) {
			StubServer.reply(exchange, 400, "text/plain", "not JSON");
			return true;
		}
		try {
			if (request.path.equals("/api/call") && body.optString("api").equals("adult_auth_check"))
				StubServer.reply(exchange, 200, "application/json", check(request.host, body).toString());
			else if (request.path.equals("/adult/auth"))
				page(exchange, body);
			else
				return false;
		} catch (JSONException e) {
			throw new IOException(e);
		}
		return true;
	}

	/** Y with the page's address for a player in Korea, N elsewhere; no result without a player. */
	private static JSONObject check(String host, JSONObject body) throws JSONException
	{
		JSONObject reply = new JSONObject();
		if (body.isNull("uid") && body.isNull("vid"))
			return reply.put("result_msg", "no player to check");
		if ("KR".equalsIgnoreCase(body.optString("country")))
			return reply.put("result", "Y").put("result_msg", "authorization required").put("auth_url", "http://" + host + "/adult/auth");
		return reply.put("result", "N").put("result_msg", "no authorization required in " + body.optString("country"));
	}

	/** The authorization page: it authorizes a player who comes with the session key of his vid. */
	private static void page(HttpExchange exchange, JSONObject body) throws IOException
	{
		boolean authorized = !body.isNull("vid") && !body.optString("vid_sessionkey").isEmpty();
		String end = "c2s://adultAuthResult?result=" + (authorized ? "Y" : "N&result_msg=no%20session");
		StubServer.reply(exchange, 200, "text/html", "<html><body><script>location.href='" + end + "';</script></body></html>");
	}
}
