// Stand-in for the Hub's plugins of outside sign-in services whose SDKs can't be had here (Facebook,
// Google+, Sina Weibo: one small class each below, naming its service): sign-in succeeds for a local
// user of that service on this device (no app or server of the service here). As QQ's plugin does, it
// answers the user's token itself and leaves the service's other actions to the Hub's server, which
// reads them with it.
package com.daldavel.peppermint.socialextension;

import android.app.Activity;
import android.provider.Settings;

import com.daldavel.peppermint.PeppermintCallback;
import com.daldavel.peppermint.util.PeppermintLog;

import org.json.JSONObject;

import java.util.UUID;

public abstract class PeppermintSocialPluginLocal extends PeppermintSocialPlugin {
	private final Activity activity;
	private final String service;
	private String token, userId;

	PeppermintSocialPluginLocal(String service) {
		PeppermintLog.i("PeppermintSocialPlugin" + service.toUpperCase() + " plugin");
		this.activity = PeppermintSocialManager.getPeppermint().getMainActivity();
		this.service = service;
	}

	@Override
	public boolean isSupportedAction(PeppermintSocialActionType type) {
		return type == PeppermintSocialActionType.PEPPERMINT_SOCIAL_ACTION_REQUEST_USER_TOKEN;
	}

	@Override
	public void connect() {
		String device = Settings.Secure.getString(activity.getContentResolver(), Settings.Secure.ANDROID_ID);
		userId = UUID.nameUUIDFromBytes((getServiceName() + "/" + device).getBytes()).toString().replace("-", "");
		token = UUID.randomUUID().toString().replace("-", "");
		doWork();
	}

	@Override
	public void disconnect() {
		token = null;
		userId = null;
	}

	@Override
	public boolean isConnected() {
		return token != null;
	}

	@Override
	public String getServiceName() {
		return service;
	}

	@Override
	public void requestUserTokenWithResponseCallback(JSONObject params, PeppermintCallback callback) {
		JSONObject result = PeppermintSocialManager.reply(getServiceName(), PeppermintSocialAction.nameFromType(PeppermintSocialActionType.PEPPERMINT_SOCIAL_ACTION_REQUEST_USER_TOKEN), 0, null);
		put(result, "token", token);
		put(result, "openId", userId);
		callback.run(result);
	}

	@Override
	public void logout(PeppermintCallback callback) {
		disconnect();
		JSONObject result = PeppermintSocialManager.reply(getServiceName(), PeppermintSocialAction.nameFromType(PeppermintSocialActionType.PEPPERMINT_SOCIAL_ACTION_LOGOUT), 0, null);
		put(result, "result", 1);
		callback.run(result);
	}

	// the actions below are not this plugin's (isSupportedAction): the base leaves them to the server
	@Override
	public void sendBusinessModel(PeppermintCallback callback) {
	}

	@Override
	public void requestUserMeWithResponseCallback(PeppermintCallback callback) {
	}

	@Override
	public void requestUserTokenWithResponseCallback(PeppermintCallback callback) {
	}

	@Override
	public void requestFriendsWithResponseCallback(PeppermintCallback callback) {
	}

	@Override
	public void requestFriendsWithResponseCallback(JSONObject params, PeppermintCallback callback) {
	}

	@Override
	public void requestInvitationListWithResponseCallback(PeppermintCallback callback) {
	}

	@Override
	public void shareAppActivityWithParams(JSONObject params, PeppermintCallback callback) {
	}

	@Override
	public void sendAppMessageWithParams(JSONObject params, PeppermintCallback callback) {
	}

	@Override
	public void sendAppInvitationWithParams(JSONObject params, PeppermintCallback callback) {
	}

	@Override
	public void queryWithParams(JSONObject params, PeppermintCallback callback) {
	}

	@Override
	public void requestInviteDialog(JSONObject params, PeppermintCallback callback) {
	}

	@Override
	public void requestReceivedInvite(JSONObject params, PeppermintCallback callback) {
	}

	@Override
	public void requestUserProfileImage(JSONObject params, PeppermintCallback callback) {
	}

	@Override
	public void isAuthorized(PeppermintCallback callback) {
	}

	@Override
	public void requestConnectWithResponseCallback(PeppermintCallback callback) {
	}
}
