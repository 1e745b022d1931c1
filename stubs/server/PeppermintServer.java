// Stand-in for the Hub's (Peppermint's) API server, which can't be reached here: guest sign-in with
// an RSA-sealed guest/generate, sessions (a cookie), users and their profiles, friends (the other users
// it knows), messages, wall posts, image upload, save data and the social services' actions (each
// service's users known from their requests there, and the invitations sent), all kept in memory and
// answered from the request.
package stubs.server;

import com.sun.net.httpserver.HttpExchange;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import javax.crypto.Cipher;

public class PeppermintServer implements StubServer.Part
{
	private static final String COOKIE = "hub_session";
	private static final int NOT_SIGNED_IN = 1001, REFUSED = 1002;

	private final KeyPair keys;
	private final Set<String> signatures = new HashSet<String>();
	private static final Map<String, String> sessions = Collections.synchronizedMap(new HashMap<String, String>());	// session key -> uid
	private final Set<String> users = new LinkedHashSet<String>();
	private final Map<String, JSONArray> messages = new HashMap<String, JSONArray>();
	private final Map<String, JSONObject> saveData = new HashMap<String, JSONObject>();
	private final Map<String, Map<String, String>> serviceUsers = new HashMap<String, Map<String, String>>();	// service -> its user id -> Hub uid
	private final Map<String, JSONArray> invitations = new HashMap<String, JSONArray>();	// "service:user id" -> invitations sent to it

	public PeppermintServer()
	{
		try {
			KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
			generator.initialize(2048);
			keys = generator.generateKeyPair();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	public synchronized boolean answer(StubServer.Request request, HttpExchange exchange) throws IOException
	{
		String host = request.host == null ? "" : request.host.split(":")[0];
		if (!host.equals("api.vendor.example") && !host.endsWith("-api.vendor.example"))
			return false;
		String type = request.path.substring(1).replaceFirst("^v2/", "");
		String me = sessions.get(cookie(exchange));
		JSONObject reply = new JSONObject();
		try {
			JSONObject body = type.equals("guest/generate") || request.body.isEmpty() ? new JSONObject() : new JSONObject(request.body);
			reply.put("type", type);
			reply.put("error_code", 0);
			if (type.equals("guest/key")) {
				String signature = UUID.randomUUID().toString();
				signatures.add(signature);
				reply.put("public_key", Base64.getEncoder().encodeToString(keys.getPublic().getEncoded()));
				reply.put("signature", signature);
			} else if (type.equals("guest/generate")) {
				JSONObject sealed = new JSONObject(open(request.body));
				long age = System.currentTimeMillis() / 1000 - Long.parseLong(sealed.getString("expire_time"));
				if (!signatures.remove(sealed.optString("signature")) || Math.abs(age) > 300)
					return refuse(exchange, reply, REFUSED, "invalid signature");
				String uid = uid(sealed.optString("appid") + "/" + sealed.optString("did"));
				reply.put("guest_uid", uid);
				reply.put("sessionkey", signIn(exchange, uid));
			} else if (type.equals("guest/auth")) {
				reply.put("is_auth", body.optString("guest_uid").equals(me));
			} else if (type.equals("auth")) {
				String uid = sessions.remove(body.optString("sessionkey"));
				if (uid == null || !uid.equals(body.optString("uid")))
					return refuse(exchange, reply, NOT_SIGNED_IN, "invalid session");
				reply.put("uid", uid);
				reply.put("sessionkey", signIn(exchange, uid));
			} else if (me == null) {
				return refuse(exchange, reply, NOT_SIGNED_IN, "not signed in");
			} else if (type.equals("guest/bind")) {
				if (!me.equals(body.optString("guest_uid")))
					return refuse(exchange, reply, REFUSED, "not this guest");
				sessions.remove(cookie(exchange));
				reply.put("uid", body.optString("uid"));
				reply.put("sessionkey", signIn(exchange, body.optString("uid")));
			} else if (type.equals("logout")) {
				sessions.remove(cookie(exchange));
				exchange.getResponseHeaders().add("Set-Cookie", COOKIE + "=; Path=/; Max-Age=0");
			} else if (type.equals("user/me")) {
				copy(user(me), reply);
			} else if (type.equals("user/me/notifications")) {
				reply.put("new_messages", inbox(me).length());
				reply.put("new_friend_count", 0);
				reply.put("new_friend_request", 0);
			} else if (type.startsWith("user/")) {
				copy(user(type.substring("user/".length())), reply);
			} else if (type.equals("users")) {
				JSONArray list = new JSONArray();
				JSONArray uids = body.optJSONArray("uid_list");
				for (int i = 0; uids != null && i < uids.length(); i++)
					list.put(user(uids.getString(i)));
				reply.put("user_list", list);
			} else if (type.equals("friends/facebook")) {
				social(type, body, reply, me);
			} else if (type.equals("friends") || type.startsWith("friends/")) {
				JSONArray list = new JSONArray();
				for (String uid : users)
					if (!uid.equals(me))
						list.put(user(uid));
				reply.put("friend_list", list);
			} else if (type.equals("message/write")) {
				for (String uid : body.optString("uid").split(","))
					inbox(uid).put(new JSONObject().put("uid", me).put("message", body.optString("text")));
				reply.put("uid", body.optString("uid"));
			} else if (type.equals("message/noticount")) {
				reply.put("data", new JSONObject().put("messages_count", inbox(me).length()));
			} else if (type.equals("message/get_invitations")) {
				reply.put("messages", inbox(me));
			} else if (type.equals("wall/write")) {
				reply.put("message", body.optString("message"));
			} else if (type.equals("upload/image_with_json")) {
				String image = body.optString("image");
				reply.put("img_url", "http://" + host + "/upload/" + uid(me + "/" + image) + ".png");
			} else if (type.equals("savedata/upload")) {
				saveData.put(me, new JSONObject().put("data", body.optString("data")).put("hash", body.optString("hash")));
			} else if (type.equals("savedata/download")) {
				reply.put("retry_required", false);
				copy(saveData.getOrDefault(me, new JSONObject()), reply);
			} else if (type.equals("profile/get-user")) {
				JSONArray data = new JSONArray();
				Object ids = body.opt("user_id");
				JSONArray uids = ids instanceof JSONArray ? (JSONArray) ids : new JSONArray().put(ids);
				for (int i = 0; i < uids.length(); i++)
					data.put(new JSONObject().put("user_id", uids.getString(i))
						.put("profile_name", "Player " + uids.getString(i))
						.put("profile_img", "http://" + host + "/profile/" + uids.getString(i) + ".png"));
				reply.put("result_code", 0);
				reply.put("data", data);
			} else if (type.startsWith("social/")) {
				social(type, body, reply, me);
			} else {
				return false;
			}
		} catch (Exception e) {
			return refuse(exchange, reply, REFUSED, e.toString());
		}
		StubServer.reply(exchange, 200, "application/json", reply.toString());
		return true;
	}

	/**
	 * A social service's data, read with the user's token there (no service here: only what the token names,
	 * and the service's other users that have come with their token).
	 */
	private void social(String type, JSONObject body, JSONObject reply, String me) throws Exception
	{
		String service = body.optString("service"), id = body.optString("openId");
		reply.put("service", service);
		if (body.optString("token").isEmpty() || id.isEmpty()) {
			reply.put("error_code", 2003);
			reply.put("error_msg", "no " + service + " token");
			return;
		}
		if (!serviceUsers.containsKey(service))
			serviceUsers.put(service, new LinkedHashMap<String, String>());
		serviceUsers.get(service).put(id, me);
		if (type.equals("social/request_user_profile")) {
			reply.put("uid", id).put("email", "").put("screen_name", service + ":" + id).put("username", id)
				.put("second_email", "").put("about", "");
		} else if (type.equals("social/user_profile_image")) {
			reply.put("url", picture(service, body.optString("user_id", id)));
		} else if (type.equals("social/request_friends")) {
			reply.put("friends", others(service, id, false));
		} else if (type.equals("social/request_invitation_list")) {
			reply.put("users", others(service, id, false));
		} else if (type.equals("friends/facebook")) {
			reply.put("data", others(service, id, true));
		} else if (type.equals("social/received_invite")) {
			JSONArray received = invitations.getOrDefault(service + ":" + id, new JSONArray()), data = new JSONArray();
			for (int i = 0; i < received.length() && i < body.optInt("limit", received.length()); i++)
				data.put(received.get(i));
			reply.put("data", data);
		} else if (type.equals("social/send_app_invitation") || type.equals("social/invite_dialog")) {
			JSONArray receivers = body.has("to") ? new JSONArray(body.getString("to").split(",")) : new JSONArray();
			for (int i = 0; i < receivers.length(); i++) {
				String to = service + ":" + receivers.getString(i);
				if (!invitations.containsKey(to))
					invitations.put(to, new JSONArray());
				invitations.get(to).put(new JSONObject().put("from", id).put("message", body.optString("message")));
			}
			reply.put("receivers", receivers);
		}
	}

	/** The service's users other than id, each with its id there or its Hub uid as uid. */
	private JSONArray others(String service, String id, boolean hubUids) throws Exception
	{
		JSONArray list = new JSONArray();
		for (Map.Entry<String, String> user : serviceUsers.get(service).entrySet())
			if (!user.getKey().equals(id))
				list.put(new JSONObject().put("uid", hubUids ? user.getValue() : user.getKey())
					.put("name", service + ":" + user.getKey()).put("picture", picture(service, user.getKey())));
		return list;
	}

	private static String picture(String service, String id)
	{
		return "http://" + service + ".stub.example/" + id + ".png";
	}

	/** Whether the Hub session key is the user's (the login center asks it of the Hub). */
	public static boolean signedIn(String key, String uid)
	{
		return uid.equals(sessions.get(key));
	}

	private JSONObject user(String uid) throws Exception
	{
		return new JSONObject().put("uid", uid).put("id", "user" + uid).put("name", "").put("picture", "").put("country", "");
	}

	private JSONArray inbox(String uid)
	{
		if (!messages.containsKey(uid))
			messages.put(uid, new JSONArray());
		return messages.get(uid);
	}

	private String signIn(HttpExchange exchange, String uid)
	{
		String key = UUID.randomUUID().toString();
		sessions.put(key, uid);
		users.add(uid);
		exchange.getResponseHeaders().add("Set-Cookie", COOKIE + "=" + key + "; Path=/");
		return key;
	}

	private static String cookie(HttpExchange exchange)
	{
		String header = exchange.getRequestHeaders().getFirst("Cookie");
		if (header != null)
			for (String pair : header.split(";\\s*"))
				if (pair.startsWith(COOKIE + "="))
					return pair.substring(COOKIE.length() + 1);
		return null;
	}

	/** A numeric Hub uid for a name. */
	private static String uid(String name)
	{
		return String.valueOf(10000000L + (UUID.nameUUIDFromBytes(name.getBytes(StandardCharsets.UTF_8)).getMostSignificantBits() >>> 1) % 90000000L);
	}

	private String open(String sealed) throws Exception
	{
		Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
		cipher.init(Cipher.DECRYPT_MODE, keys.getPrivate());
		byte[] data = Base64.getDecoder().decode(sealed.trim());
		ByteArrayOutputStream plain = new ByteArrayOutputStream();
		for (int offset = 0; offset < data.length; offset += 256)
			plain.write(cipher.doFinal(data, offset, Math.min(256, data.length - offset)));
		return plain.toString(StandardCharsets.UTF_8);
	}

	private static void copy(JSONObject from, JSONObject to) throws Exception
	{
		for (java.util.Iterator<String> keys = from.keys(); keys.hasNext();) {
			String key = keys.next();
			to.put(key, from.get(key));
		}
	}

	private static boolean refuse(HttpExchange exchange, JSONObject reply, int code, String message) throws IOException
	{
		try {
			reply.put("error_code", code);
			reply.put("error_msg", message);
		} catch (Exception e) {
			throw new IOException(e);
		}
		StubServer.reply(exchange, 200, "application/json", reply.toString());
		return true;
	}
}
