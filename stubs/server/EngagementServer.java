// Stand-in for the push server (the user engagement coupons are answered by StubServer's coupon page):
// POST {push}/register takes a device's registration id for a player and answers with what it took.
package stubs.server;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.util.Map;

public class EngagementServer implements StubServer.Part
{
	public boolean answer(StubServer.Request request, HttpExchange exchange) throws IOException
	{
		if (!request.path.equals("/api/register") || request.host == null || !request.host.matches("(test-)?push\\..*"))
			return false;
		Map<String, String> form = request.form();
		String vid = form.getOrDefault("vid", ""), regId = form.getOrDefault("reg_id", "");
		if (vid.isEmpty() || regId.isEmpty()) {
			StubServer.reply(exchange, 200, "application/json", "{\"result\":1,\"message\":\"vid and reg_id are needed\"}");
			return true;
		}
		StubServer.reply(exchange, 200, "application/json", "{\"result\":0,\"vid\":\"" + vid + "\",\"reg_id\":\"" + regId
			+ "\",\"push\":" + form.getOrDefault("push", "3") + "}");
		return true;
	}
}
