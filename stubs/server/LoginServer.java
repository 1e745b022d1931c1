// Stand-in for the login center (test, sandbox and live hosts): preLogin, login, guestLogin,
// logout, update, getVid, getUid, with the encrypted bodies and the Timestamp/Hash headers of
// C2SModuleNetwork. Accounts and sessions are kept in memory; a VID is derived from the account.
// It answers the select reply when an account that has had a VID comes with another (the guest's), and
// serves its select page (a link for each of the two accounts posted to it), errno 10/103 for a session
// key/Hub session it does not know, and 2000 while -Dstub.maintenance is set.
package stubs.server;

import com.sun.net.httpserver.HttpExchange;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class LoginServer implements StubServer.Part
{
	/** The last login of each device: {vid, platform, uid}. */
	private static final Map<String, String[]> devices = new HashMap<String, String[]>();
	/** The session key of each VID logged in. */
	private static final Map<String, String> sessions = new HashMap<String, String>();
	/** The VID each account ("platform:uid") has had since its first login. */
	private static final Map<String, String> accounts = new HashMap<String, String>();

	public boolean answer(StubServer.Request request, HttpExchange exchange) throws IOException
	{
		if (request.host == null || !request.host.contains("login.gateway"))
			return false;
		if (request.path.equals("/select"))
			return selectPage(request, exchange);
		if (!request.path.startsWith("/api/"))
			return false;
		try {
			String timestamp = exchange.getRequestHeaders().getFirst("Timestamp");
			String plain = new String(crypt(Cipher.DECRYPT_MODE, timestamp,
				Base64.getMimeDecoder().decode(request.body)), StandardCharsets.UTF_8);
			if (!hash(plain).equals(exchange.getRequestHeaders().getFirst("Hash")))
				throw new IOException("hash mismatch");
			JSONObject body = new JSONObject(plain);
			JSONObject reply = api(request.path.substring("/api/".length()), body, request.host);
			String replyTimestamp = String.valueOf(System.currentTimeMillis() / 1000);
			String text = reply.toString();
			exchange.getResponseHeaders().set("Timestamp", replyTimestamp);
			exchange.getResponseHeaders().set("Hash", hash(text));
			StubServer.reply(exchange, 200, "text/html", Base64.getMimeEncoder().encodeToString(
				crypt(Cipher.ENCRYPT_MODE, replyTimestamp, text.getBytes(StandardCharsets.UTF_8))));
		} catch (Exception e) {
			StubServer.reply(exchange, 400, "text/plain", "bad request: " + e);
		}
		return true;
	}

	/** The page where the player keeps the guest's VID or the account's: c2s://logincenter?vid=<vid> closes it. */
	private static boolean selectPage(StubServer.Request request, HttpExchange exchange) throws IOException
	{
		StringBuilder links = new StringBuilder();
		try {
			JSONObject body = new JSONObject(request.body);
			for (String account : new String[] { "guest_account", "official_account" }) {
				String vid = body.getJSONObject(account).getString("vid");
				links.append("<a href=\"c2s://logincenter?vid=").append(vid).append("\">").append(account).append(" ").append(vid).append("</a>\n");
			}
		} catch (JSONException e) {
			StubServer.reply(exchange, 400, "text/plain", "bad request: " + e.getMessage());
			return true;
		}
		StubServer.reply(exchange, 200, "text/html", "<html><body>\n" + links + "</body></html>");
		return true;
	}

	private static synchronized JSONObject api(String name, JSONObject body, String host) throws JSONException
	{
		JSONObject reply = new JSONObject().put("errno", 0).put("error", "");
		String did = body.optString("did");
		// -Dstub.maintenance=1 (maintenance: the game closes) or 2 (blocked: the login ends) holds the logins
		int block = Integer.getInteger("stub.maintenance", 0);
		if (block != 0 && (name.equals("login") || name.equals("guestLogin") || name.equals("update")))
			return reply.put("errno", 2000).put("error", "maintenance").put("block", new JSONObject().put("action", block)
				.put("title", "Maintenance").put("message", "The game's servers are under maintenance.")
				.put("button", block == 1 ? "Quit" : "OK").put("customerButton", "Help").put("customerLink", "http://" + host + "/help"));
		if (body.has("token") && !PeppermintServer.signedIn(body.optString("token"), body.optString("uid")))
			return reply.put("errno", 103).put("error", "unknown hub session");
		if ((body.has("sessionkey") || name.equals("logout") || name.equals("update"))
				&& !body.optString("sessionkey").equals(sessions.get(body.optString("vid"))))
			return reply.put("errno", 10).put("error", "unknown session key");
		switch (name) {
		case "preLogin": {
			String[] last = devices.get(did);
			return reply.put("vid", last == null ? "" : last[0]).put("platform", last == null ? "" : last[1])
				.put("uid", last == null ? "" : last[2]);
		}
		case "login":
		case "guestLogin": {
			String platform = name.equals("login") ? body.optString("platform") : "guest";
			String uid = name.equals("login") ? body.optString("uid") : did;
			if (uid.isEmpty())
				return reply.put("errno", 1).put("error", "no account");
			String used = accounts.get(platform + ":" + uid), vid = used == null ? vid(platform, uid) : used;
			// the account has had another VID than this device's guest one the player comes with: the player selects one
			if (used != null && !used.equals(body.optString("vid")) && body.optString("vid").equals(vid("guest", did)))
				return reply.put("vid", used).put("sessionkey", "").put("url", "http://" + host + "/select");
			accounts.put(platform + ":" + uid, vid);
			devices.put(did, new String[] { vid, platform, uid });
			sessions.put(vid, hash(vid + System.nanoTime()).substring(0, 20));
			return reply.put("vid", vid).put("sessionkey", sessions.get(vid));
		}
		case "logout": {
			String vid = body.optString("vid");
			sessions.remove(vid);
			devices.remove(did);
			return reply;
		}
		case "update": {
			String vid = body.optString("vid");
			String updated = body.optString("update_vid", "").isEmpty() ? vid(body.optString("platform"), body.optString("uid")) : body.getString("update_vid");
			sessions.put(updated, sessions.remove(vid));
			devices.put(did, new String[] { updated, body.optString("platform"), body.optString("uid") });
			accounts.put(body.optString("platform") + ":" + body.optString("uid"), updated);
			return reply.put("vid", updated).put("sessionkey", sessions.get(updated));
		}
		case "getVid": {
			JSONArray uids = body.optJSONArray("uid_list");
			JSONArray vids = new JSONArray();
			for (int i = 0; uids != null && i < uids.length(); i++)
				vids.put(vid(body.optString("platform"), uids.getString(i)));
			return reply.put("vid_list", vids);
		}
		case "getUid": {
			JSONArray vids = body.optJSONArray("vid_list");
			JSONArray uids = new JSONArray();
			for (int i = 0; vids != null && i < vids.length(); i++) {
				String uid = "";
				for (String[] account : devices.values())
					if (account[0].equals(vids.getString(i)))
						uid = account[2];
				uids.put(uid);
			}
			return reply.put("uid_list", uids);
		}
		default:
			return reply.put("errno", 404).put("error", "no such api: " + name);
		}
	}

	private static String vid(String platform, String uid)
	{
		return String.valueOf(Long.parseLong(hash(platform + ":" + uid).substring(0, 12), 16));
	}

	private static byte[] crypt(int mode, String timestamp, byte[] data) throws Exception
	{
		Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
		cipher.init(mode, new SecretKeySpec(hash(timestamp).substring(0, 16).getBytes(StandardCharsets.UTF_8), "AES"),
			new IvParameterSpec(new byte[16]));
		return cipher.doFinal(data);
	}

	private static String hash(String text)
	{
		try {
			StringBuilder hex = new StringBuilder();
			for (byte b : MessageDigest.getInstance("SHA-1").digest(text.getBytes(StandardCharsets.UTF_8)))
				hex.append(String.format("%02x", b));
			return hex.toString();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}
}
