package com.daldavel.module.activeuser;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;
import android.text.TextUtils;

import com.daldavel.module.activeuser.checkpermission.CheckPermission;
import com.daldavel.module.activeuser.useragree.UserAgreeNotifier;
import com.daldavel.module.manager.AppStateAdapter;
import com.daldavel.module.manager.ModuleData;
import com.daldavel.module.manager.ModuleManager;
import com.daldavel.module.util.Logger;
import com.daldavel.module.util.LoggerGroup;

import org.json.JSONException;
import org.json.JSONObject;

public class ActiveUser extends AppStateAdapter {
	private static final Logger logger = LoggerGroup.createLogger("ActiveUser");
	private static final int NOTICE_ACTION_SETTINGS = 11;
	private static final int RESULT_FAILED = -1;

	public enum POPUP_STATE {
		CLOSE(0), UNSHOWN(1);

		private final int value;

		POPUP_STATE(int value) {
			this.value = value;
		}

		public int getValue() {
			return value;
		}
	}

	public enum SHOW_POPUP {
		SHOW(0), NOT_SHOW(1);

		private final int value;

		SHOW_POPUP(int value) {
			this.value = value;
		}

		public int getValue() {
			return value;
		}
	}

	public interface NoticeShowPopupCBWithData {
		void noticeShowPopupCBWithData(POPUP_STATE state);
	}

	public interface NoticePopupInfoCBWithData {
		void noticePopupInfoCBWithData(SHOW_POPUP show, String data);
	}

	private final Activity activity;
	private ActiveUserNotifier activeUserNotifier;
	private UserAgreeNotifier userAgreeNotifier;
	private boolean enableUserAgreeUI = false;
	private JSONObject configuration;

	public ActiveUser(Activity activity) {
		this.activity = activity;
		ActiveUserData.create(activity);
	}

	public static String getDID() {
		return ActiveUserData.get(ActiveUserData.DATA_INDEX.DID);
	}

	public void setServerId(String serverId) {
		ActiveUserData.set(ActiveUserData.DATA_INDEX.SERVER_ID, serverId);
	}

	public void setGameLanguage(String gameLanguage) {
		ActiveUserData.set(ActiveUserData.DATA_INDEX.GAME_LANGUAGE, gameLanguage);
	}

	public void setEnableUserAgreeUI(int colorType) {
		enableUserAgreeUI = true;
	}

	public void setEnableRequestStoragePermission() {
		CheckPermission.getInstance().setEnableRequestStoragePermission();
	}

	public void setLogged(boolean isLogged) {
		logger.setLogged(isLogged);
	}

	public void setActiveUserNotifier(ActiveUserNotifier notifier) {
		activeUserNotifier = notifier;
	}

	public void setUserAgreeNotifier(UserAgreeNotifier notifier) {
		userAgreeNotifier = notifier;
	}

	public void start() {
		start(ModuleManager.SERVER_STATE.LIVE_SERVER, true);
	}

	public void start(ModuleManager.SERVER_STATE state) {
		start(state, true);
	}

	public void start(ModuleManager.SERVER_STATE state, final boolean showNotice) {
		logger.d("[ActiveUser] start " + state + " showNotice " + showNotice);
		ModuleManager.getInstance().setServerState(state);
		new Thread() {
			@Override
			public void run() {
				JSONObject reply = ActiveUserNetwork.request(ActiveUserNetwork.API_CONFIGURATION, deviceData());
				if (reply != null && reply.optInt("result_code", RESULT_FAILED) == 0 && reply.has("did")) {
					configuration = reply;
					ActiveUserData.set(ActiveUserData.DATA_INDEX.DID, reply.optString("did"));
					ActiveUserData.set(ActiveUserData.DATA_INDEX.COUNTRY, reply.optString("country", null));
					ActiveUserProperties.setProperty("did", getDID());
					ActiveUserProperties.storeProperties(activity);
				}
				if (getDID() == null) {
					notifyResult(RESULT_FAILED);
					return;
				}
				if (showNotice) {
					showNoticePopup(new NoticeShowPopupCBWithData() {
						public void noticeShowPopupCBWithData(POPUP_STATE state) {
							afterNotice();
						}
					});
				} else {
					afterNotice();
				}
			}
		}.start();
	}

	private JSONObject deviceData() {
		ModuleData data = ModuleData.getInstance(activity);
		JSONObject body = new JSONObject();
		try {
			body.put("appid", data.getAppID()).put("device_id", data.getDeviceID()).put("did", getDID())
					.put("country", data.getDeviceCountry()).put("language", data.getLanguage())
					.put("game_language", data.getGameLanguage()).put("server_id", data.getServerId())
					.put("os_version", data.getOSVersion()).put("device_model", data.getDeviceModel())
					.put("referrer", ActiveUserProperties.getProperty("install_referrer"));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return data.addNetworkDataFromJson(body);
	}

	private void afterNotice() {
		JSONObject agreement = configuration == null ? null : configuration.optJSONObject("agreement");
		if (!enableUserAgreeUI || agreement == null || "Y".equals(ActiveUserProperties.getProperty("user_agree"))) {
			notifyResult(0);
			return;
		}
		showDialog(agreement.optString("title"), agreement.optString("message"), agreement.optString("button"),
				new Runnable() {
					public void run() {
						ActiveUserProperties.setProperty("user_agree", "Y");
						ActiveUserProperties.storeProperties(activity);
						sendAgreementLogWithVid();
						if (userAgreeNotifier != null)
							userAgreeNotifier.onUserAgreeResult(0);
						notifyResult(0);
					}
				});
	}

	private void notifyResult(final int error) {
		logger.d("[ActiveUser] result " + error);
		if (activeUserNotifier != null) {
			activity.runOnUiThread(new Runnable() {
				public void run() {
					activeUserNotifier.onActiveUserResult(error);
				}
			});
		}
	}

	private ActiveUserNetwork.ReceivedConfigurationData notice() {
		return ActiveUserNetwork.ReceivedConfigurationData.fromJson(configuration == null ? null : configuration.optJSONObject("notice"));
	}

	public void showNoticePopup(final NoticeShowPopupCBWithData listener) {
		final ActiveUserNetwork.ReceivedConfigurationData notice = notice();
		if (notice.notice_show != 1) {
			listener.noticeShowPopupCBWithData(POPUP_STATE.UNSHOWN);
			return;
		}
		showDialog(notice.notice_title, notice.notice_message, notice.notice_button, new Runnable() {
			public void run() {
				if (notice.notice_action == NOTICE_ACTION_SETTINGS)
					activity.startActivity(new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse(notice.notice_url)));
				else if (!TextUtils.isEmpty(notice.notice_url))
					activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(notice.notice_url)));
				listener.noticeShowPopupCBWithData(POPUP_STATE.CLOSE);
			}
		});
	}

	public void getNoticePopupInfo(NoticePopupInfoCBWithData listener) {
		ActiveUserNetwork.ReceivedConfigurationData notice = notice();
		if (notice.notice_show != 1) {
			listener.noticePopupInfoCBWithData(SHOW_POPUP.NOT_SHOW, null);
			return;
		}
		try {
			listener.noticePopupInfoCBWithData(SHOW_POPUP.SHOW, notice.toJson().toString());
		} catch (JSONException e) {
			listener.noticePopupInfoCBWithData(SHOW_POPUP.NOT_SHOW, null);
		}
	}

	private void showDialog(final String title, final String message, final String button, final Runnable onButton) {
		activity.runOnUiThread(new Runnable() {
			public void run() {
				new AlertDialog.Builder(activity).setTitle(title).setMessage(message).setCancelable(false)
						.setPositiveButton(button, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								onButton.run();
							}
						}).show();
			}
		});
	}

	public void showUserAgreeTerms() {
		showUserAgreeTerms(null);
	}

	public void showUserAgreeTerms(String redirectURL) {
		String terms = configuration == null ? null : configuration.optString("terms_url", null);
		if (terms == null)
			return;
		Uri.Builder page = Uri.parse(terms).buildUpon();
		if (redirectURL != null)
			page.appendQueryParameter("redirect", redirectURL);
		activity.startActivity(new Intent(Intent.ACTION_VIEW, page.build()));
	}

	public void sendAgreementLogWithVid() {
		final JSONObject body = new JSONObject();
		try {
			body.put("appid", ModuleData.getInstance(activity).getAppID()).put("did", getDID())
					.put("vid", ModuleData.getInstance(activity).getVID())
					.put("agree", ActiveUserProperties.getProperty("user_agree"));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		new Thread() {
			@Override
			public void run() {
				ActiveUserNetwork.request(ActiveUserNetwork.API_AGREEMENT, body);
			}
		}.start();
	}

	public void resetUserAgree() {
		ActiveUserProperties.setProperty("user_agree", null);
		ActiveUserProperties.storeProperties(activity);
	}
}
