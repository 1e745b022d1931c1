// Stand-in for the HivePromotion server (staging zone, http://test-promotion.platform.example):
// the webview list of /api/init, the review and more-games dialogs, the click and video logs, and
// the promotion pages the webviews load. Replies are built from the request's JSON body.
package stubs.server;

import com.sun.net.httpserver.HttpExchange;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;

public class PromotionServer implements StubServer.Part
{
	private static final String HOST = "test-promotion.platform.example";
	private static final String[] ALL = {"news", "notice", "custom_view", "custom_board"};

	public boolean answer(StubServer.Request request, HttpExchange exchange) throws IOException
	{
		if (request.host == null || !request.host.matches("((test|sandbox)-)?promotion\\.platform\\.example(:\\d+)?"))
			return false;
		try {
			if (request.path.startsWith("/promotion/") || request.path.equals("/news/direct"))
				StubServer.reply(exchange, 200, "text/html", page(request.path));
			else if (request.path.equals("/api/init"))
				StubServer.reply(exchange, 200, "text/html", init(new JSONObject(request.body)).toString());
			else if (request.path.equals("/api/review"))
				StubServer.reply(exchange, 200, "text/html", review(new JSONObject(request.body)).toString());
			else if (request.path.equals("/api/moregames"))
				StubServer.reply(exchange, 200, "text/html", moregames(new JSONObject(request.body)).toString());
			else if (request.path.endsWith("/click"))
				StubServer.reply(exchange, 200, "text/html", logged("button " + promotion(request).optString("type_button")));
			else if (request.path.startsWith("/video/"))
				StubServer.reply(exchange, 200, "text/html", logged("video " + promotion(request).optInt("pid") + " " + request.path.substring(7)));
			else
				return false;
		} catch (JSONException e) {
			StubServer.reply(exchange, 400, "text/plain", "bad request: " + e.getMessage());
		}
		return true;
	}

	private static JSONObject promotion(StubServer.Request request) throws JSONException
	{
		JSONObject promotion = new JSONObject(request.body).optJSONObject("promotion");
		return promotion != null ? promotion : new JSONObject();
	}

	private static String logged(String what) throws JSONException
	{
		return new JSONObject().put("result_code", 200).put("result_message", what + " logged").toString();
	}

	/** The promotions of the asked type ("all": those that carry badges), each running since the start of this hour. */
	private static JSONObject init(JSONObject request) throws JSONException
	{
		JSONObject promotion = request.getJSONObject("promotion");
		String type = promotion.getString("type_webview");
		String key = promotion.optString("content_key", "");
		String[] types = type.equals("all") ? ALL : new String[] {type};
		long now = System.currentTimeMillis() / 1000;

		JSONArray webviews = new JSONArray();
		for (int i = 0; i < types.length; i++) {
			String contentKey = key.isEmpty() || key.equals("null") ? types[i] + "_main" : key;
			JSONObject webview = new JSONObject()
				.put("url", "http://" + HOST + "/promotion/" + types[i] + "/" + contentKey)
				.put("type_webview", types[i])
				.put("content_key", contentKey)
				.put("pid", 100 + i)
				.put("state", 1)
				.put("style", types[i].equals("banner") ? "banner" : "fullscreen");
			if (type.equals("all"))
				webview.put("badge", new JSONObject().put("type_badge", "new").put("startdate", now - now % 3600).put("expire", 24));
			String appearance = types[i].equals("custom_view") ? "fullscreen" : types[i].equals("custom_board") ? "frame"
				: types[i].equals("spot") ? "classic" : null;
			if (appearance != null)
				webview.put("appearance", new JSONObject().put("type", appearance).put("frame_color", "#3060c0"));
			webviews.put(webview);
		}
		return new JSONObject().put("result_code", 200).put("result_message", "success")
			.put("count", webviews.length()).put("webview", webviews);
	}

	private static JSONObject review(JSONObject request) throws JSONException
	{
		String appId = request.getJSONObject("game").optString("appid");
		return new JSONObject().put("result_code", 200).put("result_message", "success").put("state", 1)
			.put("url", "market://details?id=" + appId)
			.put("label", new JSONObject().put("title", "Enjoying the game?").put("msg", "Rate " + appId + " in the store.")
				.put("ok", "Rate").put("no", "No, thanks").put("next", "Later"));
	}

	private static JSONObject moregames(JSONObject request) throws JSONException
	{
		String appId = request.getJSONObject("game").optString("appid");
		return new JSONObject().put("result_code", 200).put("result_message", "success")
			.put("url", "http://" + HOST + "/moregames?appid=" + appId)
			.put("label", new JSONObject().put("msg", "Quit the game?").put("more", "More games")
				.put("close", "Quit").put("cancel", "Cancel"));
	}

	/** A promotion page: its name and the links a page can send to the game. */
	private static String page(String path)
	{
		return "<!DOCTYPE html><html><body><h1>" + path.substring(path.lastIndexOf('/') + 1) + "</h1>"
			+ "<p><a href=\"hivepromotion://offauto?" + path.split("/")[path.split("/").length > 2 ? 2 : 1] + "|0\">Not today</a></p>"
			+ "<p><a href=\"hivepromotion://close\">Close</a></p></body></html>";
	}
}
