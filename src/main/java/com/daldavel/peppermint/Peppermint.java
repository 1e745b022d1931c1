package com.daldavel.peppermint;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.daldavel.module.manager.NetworkTimeoutProperties;
import com.daldavel.module.manager.WebCookieManager;
import com.daldavel.peppermint.socialextension.PeppermintSocialManager;
import com.daldavel.peppermint.util.PeppermintLanguageResource;
import com.daldavel.peppermint.util.PeppermintLog;
import com.daldavel.peppermint.util.PeppermintWebView;
import com.google.android.gms.games.GamesClient;

import org.json.JSONException;
import org.json.JSONObject;

// The Hub SDK: its server's API (sc_api), its web pages (sc_web), social services and Play Games sign-in
public class Peppermint {
	private static final String PREFERENCES = "peppermint";
	private static final String SESSION_UID = "uid";
	private static final String SESSION_KEY = "sessionkey";

	private static Activity mainActivity;
	private static String appId;
	private static int isPGS = 0;

	private final Activity activity;
	private final PeppermintSocialManager socialManager;
	private boolean initialized = false;
	private Dialog dialog;

	public Peppermint(Activity activity) {
		this.activity = activity;
		mainActivity = activity;
		socialManager = new PeppermintSocialManager(this);
	}

	public static Activity getPeppermintMainActivity() {
		return mainActivity;
	}

	public static String getAppId() {
		return appId;
	}

	public static int getIsPGS() {
		return isPGS;
	}

	public Activity getMainActivity() {
		return activity;
	}

	// serverType: 0 live, 1 sandbox, 2 staging
	public int initializeEx(String appId, int serverType) {
		PeppermintLog.i("initializeEx appId=" + appId + " serverType=" + serverType);
		if (TextUtils.isEmpty(appId) || serverType < 0 || serverType > 2) {
			return -1;
		}
		Peppermint.appId = appId;
		PeppermintURL.setServer(serverType);
		NetworkTimeoutProperties.setContext(activity);
		WebCookieManager.startSync(activity);
		initialized = true;
		return 0;
	}

	public int asyncRequest(String path, JSONObject json, PeppermintCallback cb) {
		PeppermintLog.i("asyncRequest path=" + path);
		if (!initialized || TextUtils.isEmpty(path) || cb == null) {
			return -1;
		}
		if (path.equals("guest/key")) {
			new PeppermintRequest().requestInnerSync(PeppermintURL.PEPPERMINT_API_URL, path, json, keepSession(cb));
		} else if (isUserDataApi(path)) {
			// the v2 API answers the users, and their names and pictures come from the profile API
			new PeppermintRequest().requestInnerSync(PeppermintURL.PEPPERMINT_API_URL, "v2/" + path, json, cb);
		} else {
			new PeppermintRequest().request(PeppermintURL.PEPPERMINT_API_URL, path, json, keepSession(cb));
		}
		return 0;
	}

	private static boolean isUserDataApi(String path) {
		return path.equals("users") || path.equals("user/me") || PeppermintURL.isUserHubUidApi(path)
				|| path.startsWith("friends") || path.equals("message/get_invitations");
	}

	public int socialRequest(String service, String action, JSONObject json, PeppermintCallback cb) {
		PeppermintLog.i("socialRequest service=" + service + " action=" + action);
		if (!initialized || TextUtils.isEmpty(action) || cb == null) {
			return -1;
		}
		socialManager.request(service, action, json, cb);
		return 0;
	}

	// signs in with the saved Hub session, or else as this device's guest (guest/key, then guest/generate)
	public int auth(PeppermintCallback cb) {
		SharedPreferences sp = preferences();
		JSONObject json = new JSONObject();
		try {
			json.put("appid", appId);
			if (sp.contains(SESSION_KEY)) {
				json.put("uid", sp.getString(SESSION_UID, null));
				json.put("sessionkey", sp.getString(SESSION_KEY, null));
				return asyncRequest("auth", json, dropRefusedSession(cb));
			}
		} catch (JSONException e) {
			return -1;
		}
		return asyncRequest("guest/key", json, cb);
	}

	public int guestBind(String oldUid, String uid, PeppermintCallback cb) {
		if (TextUtils.isEmpty(oldUid) || TextUtils.isEmpty(uid)) {
			return -1;
		}
		JSONObject json = new JSONObject();
		try {
			json.put("guest_uid", oldUid);
			json.put("uid", uid);
		} catch (JSONException e) {
			return -1;
		}
		return asyncRequest("guest/bind", json, cb);
	}

	public int logout(PeppermintCallback cb) {
		SharedPreferences sp = preferences();
		if (!sp.contains(SESSION_KEY)) {
			return -1;
		}
		JSONObject json = new JSONObject();
		try {
			json.put("uid", sp.getString(SESSION_UID, null));
			json.put("sessionkey", sp.getString(SESSION_KEY, null));
		} catch (JSONException e) {
			return -1;
		}
		sp.edit().clear().commit();
		return asyncRequest("logout", json, cb);
	}

	// the Hub session of a guest/create, auth or guest/bind reply is kept for the next auth
	private PeppermintCallback keepSession(final PeppermintCallback cb) {
		return new PeppermintCallback() {
			@Override
			public void run(JSONObject json) {
				if (json.optInt("error_code", -1) == 0 && json.has("sessionkey")) {
					String uid = json.has("guest_uid") ? json.optString("guest_uid") : json.optString("uid");
					preferences().edit().putString(SESSION_UID, uid).putString(SESSION_KEY, json.optString("sessionkey")).commit();
				}
				cb.run(json);
			}
		};
	}

	// the kept session that the Hub refuses is dropped as logout does (not when no answer came: PeppermintRequest's 2000, 2100, 2101)
	private PeppermintCallback dropRefusedSession(final PeppermintCallback cb) {
		return new PeppermintCallback() {
			@Override
			public void run(JSONObject json) {
				int code = json.optInt("error_code", -1);
				if (code > 0 && code != 2000 && code != 2100 && code != 2101) {
					preferences().edit().clear().commit();
				}
				cb.run(json);
			}
		};
	}

	private SharedPreferences preferences() {
		return activity.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
	}

	public int pgsLoginProc(final PeppermintCallback cb) {
		if (!initialized || cb == null) {
			return -1;
		}
		new GamesClient(activity).signIn(new GamesClient.SignInCallback() {
			@Override
			public void onSignInResult(boolean signedIn) {
				isPGS = signedIn ? 1 : 0;
				JSONObject json = new JSONObject();
				try {
					json.put("type", "pgs/login");
					json.put("use_pgs", true);
					json.put("didLogout", false);
					json.put("error_code", signedIn ? 0 : 2000);
					if (!signedIn) {
						json.put("error_msg", "Play Games sign-in failed");
					}
				} catch (JSONException e) {
					PeppermintLog.i("pgsLoginProc " + e);
				}
				cb.run(json);
			}
		});
		return 0;
	}

	// the Hub web page of a type (e.g. "message/view/<uid>"); cb runs when it is closed
	public int showDialog(final String type, final PeppermintCallback cb) {
		if (!initialized || TextUtils.isEmpty(type) || cb == null || dialog != null) {
			return -1;
		}
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				final Dialog hub = new Dialog(activity, android.R.style.Theme_Black_NoTitleBar);
				LinearLayout layout = new LinearLayout(activity);
				layout.setOrientation(LinearLayout.VERTICAL);
				TextView back = new TextView(activity);
				back.setText(PeppermintLanguageResource.getBacktoGameText());
				back.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						hub.dismiss();
					}
				});
				PeppermintWebView webView = new PeppermintWebView(activity);
				webView.getSettings().setJavaScriptEnabled(true);
				webView.loadUrl(PeppermintURL.PEPPERMINT_WEB_URL + type);
				layout.addView(back);
				layout.addView(webView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
				hub.setContentView(layout);
				hub.setOnDismissListener(new DialogInterface.OnDismissListener() {
					@Override
					public void onDismiss(DialogInterface d) {
						dialog = null;
						JSONObject json = new JSONObject();
						try {
							json.put("type", type);
							json.put("error_code", 0);
						} catch (JSONException e) {
							PeppermintLog.i("showDialog " + e);
						}
						cb.run(json);
					}
				});
				dialog = hub;
				hub.show();
			}
		});
		return 0;
	}

	public Object getDialog() {
		return dialog;
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		socialManager.onActivityResult(requestCode, resultCode, data);
	}

	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		PeppermintLog.i("onRequestPermissionsResult requestCode=" + requestCode);
	}
}
