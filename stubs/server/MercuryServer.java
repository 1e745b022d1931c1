// Stand-in for the legacy promotion servers (Mercury "pmtn", Offerwall "pmtn_wall", staging zone) and the
// user-acquisition server (/ua/user, companion /api/init): replies built from each request.
package stubs.server;

import com.sun.net.httpserver.HttpExchange;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.HashSet;
import java.util.Set;

import javax.imageio.ImageIO;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MercuryServer implements StubServer.Part
{
	private static final String MERCURY = "test.mercury.vendor.example", WALL = "test.wall.vendor.example",
		UA = "test-promotion.example";

	/** appid/uid/type of the pages each player has seen: their badge is no longer new. */
	private final Set<String> seen = new HashSet<String>();

	public boolean answer(StubServer.Request request, HttpExchange exchange) throws IOException
	{
		String host = request.host == null ? "" : request.host.replaceFirst(":\\d+$", "");
		String server = host.matches("test\\.mercury\\.vendor\\.example|m-mercury\\.platform\\.example") ? MERCURY
			: host.matches("test\\.wall\\.vendor\\.example|m-wall\\.platform\\.example") ? WALL
			: host.matches("((test|sandbox)-)?promotion\\.example") ? UA : null;
		if (server == null)
			return false;
		if (request.method.equals("GET")) {
			StubServer.reply(exchange, 200, "text/html", "<html><body><p>" + host + request.path + " " + request.query
				+ "</p><a href=\"mercury://close\">close</a></body></html>");
			return true;
		}
		JSONObject body;
		try {
			body = new JSONObject(request.body);
		} catch (JSONException e) {
			StubServer.reply(exchange, 400, "text/plain", "malformed body: " + e.getMessage());
			return true;
		}
		JSONObject reply;
		try {
			reply = server.equals(MERCURY) ? mercury(request.path, body) : server.equals(WALL) ? wall(request.path, body) : ua(request.path, body);
		} catch (JSONException e) {
			throw new IOException(e);
		}
		if (reply == null)
			return false;
		StubServer.reply(exchange, 200, "application/json", reply.toString());
		return true;
	}

	private JSONObject mercury(String path, JSONObject body) throws JSONException
	{
		String key = body.optString("appid") + "/" + body.optString("uid") + "/" + badge(body.optInt("type"));
		String page = "http://" + MERCURY + "/page?appid=" + body.optString("appid") + "&uid=" + body.optString("uid") + "&type=" + body.optInt("type");
		JSONObject reply = new JSONObject().put("result", 0);
		switch (path) {
		case "/badge":
			synchronized (seen) {
				return reply.put("type", body.optInt("type")).put("badge", seen.contains(key) ? "none" : "new");
			}
		case "/view/info":
			return reply.put("type", body.optInt("type")).put("url", page);
		case "/show":
			synchronized (seen) {
				seen.add(key);
			}
			return reply.put("url", page + "&additionalinfo=" + body.optString("additionalinfo"));
		case "/review":
			return reply.put("url", "market://details?id=" + body.optString("appid"))
				.put("texts", texts("Rate " + body.optString("appid"), "Tell others what you think of the game.", "Later", "No", "OK"));
		case "/moregames":
			return reply.put("url", "http://" + MERCURY + "/page?moregames=" + body.optString("language"))
				.put("texts", texts("Quit " + body.optString("appid") + "?", "Try our other games.", "Quit", "Cancel", "More games"));
		case "/popup/log":
			return reply.put("logged", body.optString("popup") + " " + body.optInt("selected"));
		default:
			return null;
		}
	}

	/** The badge a page belongs to: full banner, main (notice and event), notice only, or a custom view's own. */
	private static int badge(int type)
	{
		return type == -11 ? -20 : type <= -12 && type >= -15 ? -21 : type == -16 || type == -17 ? -22 : type;
	}

	private static JSONObject texts(String title, String message, String... buttons) throws JSONException
	{
		JSONObject texts = new JSONObject()
			.put("mainTitle", new JSONObject().put("text", title).put("color", "#FFFFFF").put("size", 30))
			.put("subTitle", new JSONObject().put("text", message).put("color", "#DDDDDD").put("size", 24));
		for (int i = 0; i < buttons.length; i++)
			texts.put("textButton" + (i + 1), new JSONObject().put("text", buttons[i]).put("color", "#FFFFFF").put("size", 26));
		return texts;
	}

	/** The offerwall is on for a known player. */
	private JSONObject wall(String path, JSONObject body) throws JSONException
	{
		boolean on = !body.optString("uid").isEmpty() && !body.isNull("uid");
		JSONObject reply = new JSONObject().put("result", on ? 0 : 1).put("state", on ? "on" : "off");
		switch (path) {
		case "/init":
			return reply;
		case "/show":
			return on ? reply.put("url", "http://" + WALL + "/wall?appid=" + body.optString("appid") + "&uid=" + body.optString("uid")) : reply;
		default:
			return null;
		}
	}

	private JSONObject ua(String path, JSONObject body) throws JSONException
	{
		if (path.equals("/ua/user")) {
			if (body.isNull("vid") || body.isNull("uid") || body.isNull("appid"))
				return new JSONObject().put("result_code", 401).put("result_message", "appid, vid and uid are needed");
			String link = "http://" + UA + "/ua/invite?appid=" + body.getString("appid") + "&vid=" + body.getString("vid");
			StringBuilder qrcode = new StringBuilder();
			for (byte b : qrcode(link))
				qrcode.append(String.format("%02x", b));
			JSONObject campaign = new JSONObject().put("title", "Invite a friend to " + body.getString("appid"))
				.put("description", "for " + body.getString("vid")).put("img", "http://cdn.stub.example/files/blank.png")
				.put("item", new JSONObject().put("gem", 10)).put("count", 0).put("limit", 5);
			return new JSONObject().put("result_code", 0).put("result_message", "ok")
				.put("invite_link", new JSONObject().put("common", link).put("hivemsg", link + "&via=hivemsg")
					.put("facebook", link + "&via=facebook").put("qrcode", qrcode.toString()))
				.put("campaigns", new JSONObject().put("each", new JSONArray().put(campaign)).put("stage", new JSONArray()));
		}
		if (path.equals("/api/init")) {
			JSONObject promotion = body.optJSONObject("promotion");
			return new JSONObject().put("result_code", 200).put("result_message",
				(promotion == null ? "" : promotion.optString("type_webview") + " " + promotion.optString("deeplink")) + " registered");
		}
		return null;
	}

	/** The link's QR code as a PNG picture, 4 pixels a module. */
	private static byte[] qrcode(String link) throws JSONException
	{
		try {
			BitMatrix matrix = new QRCodeWriter().encode(link, BarcodeFormat.QR_CODE, 0, 0);
			BufferedImage image = new BufferedImage(matrix.getWidth() * 4, matrix.getHeight() * 4, BufferedImage.TYPE_BYTE_BINARY);
			for (int y = 0; y < image.getHeight(); y++)
				for (int x = 0; x < image.getWidth(); x++)
					image.setRGB(x, y, matrix.get(x / 4, y / 4) ? 0xFF000000 : 0xFFFFFFFF);
			ByteArrayOutputStream png = new ByteArrayOutputStream();
			ImageIO.write(image, "png", png);
			return png.toByteArray();
		} catch (WriterException | IOException e) {
			throw new JSONException(e.toString());
		}
	}
}
