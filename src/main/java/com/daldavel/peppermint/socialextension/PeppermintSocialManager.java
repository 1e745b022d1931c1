package com.daldavel.peppermint.socialextension;

import android.content.Intent;

import com.daldavel.peppermint.Peppermint;
import com.daldavel.peppermint.PeppermintCallback;
import com.daldavel.peppermint.PeppermintRequest;
import com.daldavel.peppermint.PeppermintURL;
import com.daldavel.peppermint.util.PeppermintLog;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

// Hands each social request to its service's plugin: the class PeppermintSocialPlugin<SERVICE> of this package, made by its static plugin()
public class PeppermintSocialManager {
	private static Peppermint peppermint;
	private final Map<String, PeppermintSocialPlugin> plugins = new HashMap<String, PeppermintSocialPlugin>();

	public PeppermintSocialManager(Peppermint peppermint) {
		PeppermintSocialManager.peppermint = peppermint;
	}

	public static Peppermint getPeppermint() {
		return peppermint;
	}

	public void request(String service, String action, JSONObject params, PeppermintCallback callback) {
		PeppermintSocialPlugin plugin = service == null ? null : plugin(service);
		if (plugin == null) {
			callback.run(reply(service, action, 2000, "not supported service : " + service));
			return;
		}
		plugin.request(action, params, callback);
	}

	private synchronized PeppermintSocialPlugin plugin(String service) {
		if (!plugins.containsKey(service)) {
			PeppermintSocialPlugin plugin = null;
			try {
				Class<?> type = Class.forName(PeppermintSocialPlugin.class.getName() + service.toUpperCase(Locale.US));
				plugin = (PeppermintSocialPlugin) type.getMethod("plugin").invoke(null);
			} catch (Exception e) {
				PeppermintLog.i("PeppermintSocialManager no plugin for " + service + " : " + e);
			}
			plugins.put(service, plugin);
		}
		return plugins.get(service);
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		for (PeppermintSocialPlugin plugin : plugins.values()) {
			if (plugin != null) {
				plugin.onActivityResult(requestCode, resultCode, data);
			}
		}
	}

	static JSONObject reply(String service, String action, int errorCode, String errorMsg) {
		JSONObject result = new JSONObject();
		PeppermintSocialPlugin.put(result, "service", service);
		PeppermintSocialPlugin.put(result, "type", action);
		PeppermintSocialPlugin.put(result, "error_code", errorCode);
		if (errorMsg != null) {
			PeppermintSocialPlugin.put(result, "error_msg", errorMsg);
		}
		return result;
	}

	// the actions a plugin leaves to the server: POST social/<action> with the service
	static void requestServer(String service, String action, JSONObject body, PeppermintCallback callback) {
		PeppermintSocialPlugin.put(body, "service", service);
		new PeppermintRequest().request(PeppermintURL.PEPPERMINT_API_URL, action, body, callback);
	}
}
