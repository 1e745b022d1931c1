package com.daldavel.module.hiveiap.lebi;

import android.app.Activity;
import android.text.TextUtils;

import com.daldavel.module.hiveiap.HiveIAPProperties;
import com.daldavel.module.hiveiap.HiveIAPResult;
import com.daldavel.module.hiveiap.HiveIAPUser;
import com.daldavel.module.hivepromotion.Configuration;
import com.daldavel.module.hivepromotion.base.UrlManager;
import com.daldavel.module.manager.ModuleManager;
import com.daldavel.module.util.Logger;
import com.daldavel.module.util.LoggerGroup;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public class LebiStoreHelper {
	private static final Logger logger = LoggerGroup.createLogger("HiveIAP");

	public interface OnLebiStoreInitializeListener {
		void onLebiStoreInitializeListener(HiveIAPResult result, ItemList itemList);
	}

	public interface OnLebiStorePurchaseListener {
		void onLebiStorePurchaseListener(HiveIAPResult result, String appItemID, String marketPid, String extraData,
				PurchaseInfo purchaseInfo);
	}

	public interface OnLebiStoreVerifyOrderListener {
		void onLebiStoreVerifyOrderListener(HiveIAPResult result, PurchaseInfo purchaseInfo);
	}

	public interface OnLebiStoreBalanceListener {
		void onLebiStoreBalanceListener(HiveIAPResult result, LebiBalance lebiBalance);
	}

	final Activity activity;
	final Map<String, String> urls = new HashMap<String, String>();

	public LebiStoreHelper(Activity activity) {
		this.activity = activity;
		setStaging(ModuleManager.SERVER_STATE.LIVE_SERVER);
	}

	public void setStaging(ModuleManager.SERVER_STATE state) {
		Configuration.ZoneType zone;
		switch (state) {
		case STAGING_SERVER:
			zone = Configuration.ZoneType.TEST;
			break;
		case SANDBOX_SERVER:
			zone = Configuration.ZoneType.SANDBOX;
			break;
		default:
			zone = Configuration.ZoneType.REAL;
			break;
		}
		urls.clear();
		UrlManager.getInstance().copyUrlMap(zone, urls);
	}

	public String getChargeUrl() {
		return urls.get(UrlManager.UrlKeys.IAP_LEBI_WEB.getValue());
	}

	public void initialize(final OnLebiStoreInitializeListener listener) {
		request("itemlist", null, null, new Reply() {
			void onReply(HiveIAPResult result, String body) throws Exception {
				listener.onLebiStoreInitializeListener(result, result.isSuccess() ? new ItemList(body) : null);
			}
		});
	}

	public void balance(HiveIAPUser user, final OnLebiStoreBalanceListener listener) {
		request("balance", user, null, new Reply() {
			void onReply(HiveIAPResult result, String body) throws Exception {
				listener.onLebiStoreBalanceListener(result, result.isSuccess() ? new LebiBalance(body) : null);
			}
		});
	}

	public void purchase(HiveIAPUser user, final String appItemID, final String marketPid, final String extraData,
			final OnLebiStorePurchaseListener listener) {
		Map<String, String> fields = new LinkedHashMap<String, String>();
		fields.put("billitemid", marketPid);
		request("purchase", user, fields, new Reply() {
			void onReply(HiveIAPResult result, String body) throws Exception {
				PurchaseInfo purchaseInfo = null;
				if (result.isSuccess()) {
					purchaseInfo = new PurchaseInfo(body);
					// paid in Lebi: kept until the HiveIAP server has verified it (restore verifies the order)
					HiveIAPProperties properties = HiveIAPProperties.getInstance(activity);
					properties.loadProperties();
					properties.setProperty("purchase_transaction", HiveIAPProperties.PURCHASE_TRANSACTION_VALUE_DALDAVEL_LEBI);
					properties.setProperty("purchase_transaction_game_pid", appItemID);
					properties.setProperty("purchase_transaction_lebi_tradeno", String.valueOf(purchaseInfo.getTradeNo()));
					properties.setProperty("purchase_transaction_lebi_additional_info", extraData);
					properties.storeProperties();
				}
				listener.onLebiStorePurchaseListener(result, appItemID, marketPid, extraData, purchaseInfo);
			}
		});
	}

	public void verifyOrder(HiveIAPUser user, long tradeNo, final OnLebiStoreVerifyOrderListener listener) {
		Map<String, String> fields = new LinkedHashMap<String, String>();
		fields.put("tradeno", String.valueOf(tradeNo));
		request("verify", user, fields, new Reply() {
			void onReply(HiveIAPResult result, String body) throws Exception {
				listener.onLebiStoreVerifyOrderListener(result, result.isSuccess() ? new PurchaseInfo(body) : null);
			}
		});
	}

	abstract static class Reply {
		abstract void onReply(HiveIAPResult result, String body) throws Exception;
	}

	void request(final String api, final HiveIAPUser user, final Map<String, String> extra, final Reply reply) {
		final Map<String, String> fields = new LinkedHashMap<String, String>();
		if (user != null) {
			fields.put("uid", user.getUid());
			fields.put("sessionKey_hive", user.getUidSessionkey());
			fields.put("vid", user.getVid());
			fields.put("sessionKey_lc", user.getVidSessionkey());
		}
		fields.put("appid", ModuleManager.getDatas(activity).getAppID());
		fields.put("did", ModuleManager.getDatas(activity).getDID());
		if (extra != null) {
			fields.putAll(extra);
		}
		final String url = urls.get(UrlManager.UrlKeys.IAP_LEBI_API.getValue()) + "/" + api;

		new Thread(new Runnable() {
			public void run() {
				HiveIAPResult result;
				String body = null;
				try {
					body = post(url, fields);
					result = new HiveIAPResult(0, "[HiveIAP] LebiStoreHelper " + api + " success");
				} catch (Exception e) {
					logger.w("[HiveIAP] LebiStoreHelper " + api + " error: " + e.toString());
					result = new HiveIAPResult(-1009, "[HiveIAP] LebiStoreHelper " + api + " error: " + e.getMessage());
				}
				try {
					reply.onReply(result, body);
				} catch (Exception e) {
					logger.w("[HiveIAP] LebiStoreHelper " + api + " bad response: " + e.toString());
					try {
						reply.onReply(new HiveIAPResult(-1008, "[HiveIAP] LebiStoreHelper " + api + " bad response: " + e.toString()), null);
					} catch (Exception ignored) {
					}
				}
			}
		}).start();
	}

	static String post(String url, Map<String, String> fields) throws Exception {
		StringBuilder sb = new StringBuilder();
		for (Map.Entry<String, String> field : fields.entrySet()) {
			if (sb.length() > 0) sb.append('&');
			String value = field.getValue();
			sb.append(field.getKey()).append('=').append(URLEncoder.encode(TextUtils.isEmpty(value) ? "" : value, "UTF-8"));
		}
		byte[] bytes = sb.toString().getBytes("UTF-8");

		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		try {
			conn.setDoOutput(true);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			conn.setConnectTimeout(15000);
			conn.setReadTimeout(15000);
			OutputStream out = conn.getOutputStream();
			out.write(bytes);
			out.close();

			int code = conn.getResponseCode();
			InputStream in = code == HttpURLConnection.HTTP_OK ? conn.getInputStream() : conn.getErrorStream();
			ByteArrayOutputStream data = new ByteArrayOutputStream();
			if (in != null) {
				byte[] buffer = new byte[4096];
				int len;
				while ((len = in.read(buffer)) > 0) data.write(buffer, 0, len);
				in.close();
			}
			String text = data.toString("UTF-8");
			if (code != HttpURLConnection.HTTP_OK) {
				throw new Exception("HTTP " + code + " " + text);
			}
			return text;
		} finally {
			conn.disconnect();
		}
	}
}
