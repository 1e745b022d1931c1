package com.daldavel.module.activeuser;

import com.daldavel.module.hivepromotion.base.UrlManager;
import com.daldavel.module.manager.NetworkTimeChecker;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class ActiveUserNetwork {
	public static final String API_CONFIGURATION = "/api/configuration";
	public static final String API_AGREEMENT = "/api/agreement";

	public static class ReceivedConfigurationData {
		public int notice_show;
		public int notice_action;
		public String notice_title;
		public String notice_url;
		public String notice_button;
		public String notice_message;

		static ReceivedConfigurationData fromJson(JSONObject notice) {
			ReceivedConfigurationData data = new ReceivedConfigurationData();
			if (notice != null) {
				data.notice_show = notice.optInt("notice_show");
				data.notice_action = notice.optInt("notice_action");
				data.notice_title = notice.optString("notice_title");
				data.notice_url = notice.optString("notice_url");
				data.notice_button = notice.optString("notice_button");
				data.notice_message = notice.optString("notice_message");
			}
			return data;
		}

		JSONObject toJson() throws JSONException {
			return new JSONObject().put("notice_show", notice_show).put("notice_action", notice_action)
					.put("notice_title", notice_title).put("notice_url", notice_url)
					.put("notice_button", notice_button).put("notice_message", notice_message);
		}
	}

	static JSONObject request(String api, JSONObject body) {
		HttpURLConnection connection = null;
		try {
			connection = (HttpURLConnection) new URL(UrlManager.getInstance().getUrl(UrlManager.UrlKeys.ACTIVEUSER) + api).openConnection();
			connection.setConnectTimeout((int) NetworkTimeChecker.MIN_TIME_TO_WAIT);
			connection.setReadTimeout((int) NetworkTimeChecker.MIN_TIME_TO_WAIT);
			connection.setRequestMethod("POST");
			connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
			connection.setDoOutput(true);
			OutputStream out = connection.getOutputStream();
			out.write(body.toString().getBytes("UTF-8"));
			out.close();
			if (connection.getResponseCode() != HttpURLConnection.HTTP_OK)
				return null;
			InputStream in = connection.getInputStream();
			ByteArrayOutputStream reply = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int n;
			while ((n = in.read(buffer)) > 0)
				reply.write(buffer, 0, n);
			in.close();
			return new JSONObject(reply.toString("UTF-8"));
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			if (connection != null)
				connection.disconnect();
		}
	}
}
