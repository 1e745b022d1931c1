// Stand-in for the login center (test, sandbox and live hosts): preLogin, login, guestLogin,
// logout, update, getVid, getUid, with the encrypted bodies and the Timestamp/Hash headers of
// C2SModuleNetwork. Accounts and sessions are kept in memory; a VID is derived from the account.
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

	public boolean answer(StubServer.Request request, HttpExchange exchange) throws IOException
	{
		if (request.host == null || !request.host.contains("login.gateway") || !request.path.startsWith("/api/"))
			return false;
		try {
			String timestamp = exchange.getRequestHeaders().getFirst("Timestamp");
			String plain = new String(crypt(Cipher.DECRYPT_MODE, timestamp,
				Base64.getMimeDecoder().decode(request.body)), StandardCharsets.UTF_8);
			if (!hash(plain).equals(exchange.getRequestHeaders().getFirst("Hash")))
				throw new IOException("hash mismatch");
			JSONObject body = new JSONObject(plain);
			JSONObject reply = api(request.path.substring("/api/".length()), body);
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

	private static synchronized JSONObject api(String name, JSONObject body) throws JSONException
	{
		JSONObject reply = new JSONObject().put("errno", 0).put("error", "");
		String did = body.optString("did");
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
			String vid = vid(platform, uid);
			devices.put(did, new String[] { vid, platform, uid });
			sessions.put(vid, hash(vid + System.nanoTime()).substring(0, 20));
			return reply.put("vid", vid).put("sessionkey", sessions.get(vid));
		}
		case "logout": {
			String vid = body.optString("vid");
			if (!body.optString("sessionkey").equals(sessions.get(vid)))
				return reply.put("errno", 3).put("error", "no session");
			sessions.remove(vid);
			devices.remove(did);
			return reply;
		}
		case "update": {
			String vid = body.optString("vid");
			if (!body.optString("sessionkey").equals(sessions.get(vid)))
				return reply.put("errno", 3).put("error", "no session");
			String updated = body.optString("update_vid", "").isEmpty() ? vid(body.optString("platform"), body.optString("uid")) : body.getString("update_vid");
			sessions.put(updated, sessions.remove(vid));
			devices.put(did, new String[] { updated, body.optString("platform"), body.optString("uid") });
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
