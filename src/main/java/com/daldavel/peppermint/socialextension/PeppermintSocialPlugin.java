package com.daldavel.peppermint.socialextension;

import android.content.Intent;

import com.daldavel.peppermint.PeppermintCallback;
import com.daldavel.peppermint.util.PeppermintLog;

import org.json.JSONException;
import org.json.JSONObject;

// A social service's sign-in and the actions it answers itself (isSupportedAction); the other actions go to the server
public abstract class PeppermintSocialPlugin {
	// the action waiting for the sign-in that connect() starts
	private PeppermintSocialActionType pendingType;
	private String pendingAction;
	private JSONObject pendingParams;
	private PeppermintCallback pendingCallback;

	void request(final String action, final JSONObject params, final PeppermintCallback callback) {
		PeppermintSocialActionType type = PeppermintSocialAction.typeFromName(action);
		if (type == null) {
			callback.run(PeppermintSocialManager.reply(getServiceName(), action, 2000, "unknown action"));
			return;
		}
		if (type == PeppermintSocialActionType.PEPPERMINT_SOCIAL_ACTION_IS_AUTHORIZED && !isSupportedAction(type)) {
			JSONObject result = PeppermintSocialManager.reply(getServiceName(), action, 0, null);
			put(result, "is_authorized", isConnected() ? 1 : 0);
			callback.run(result);
		} else if (type == PeppermintSocialActionType.PEPPERMINT_SOCIAL_ACTION_LOGOUT) {
			logout(callback);
		} else if (pendingCallback != null) {
			// a sign-in is under way for an earlier action: this one waits for its end too
			final PeppermintCallback earlier = pendingCallback;
			pendingCallback = new PeppermintCallback() {
				@Override
				public void run(JSONObject result) {
					earlier.run(result);
					if (isConnected()) {
						request(action, params, callback);
					} else {
						callback.run(PeppermintSocialManager.reply(getServiceName(), action, 2004, "not connected"));
					}
				}
			};
		} else if (type == PeppermintSocialActionType.PEPPERMINT_SOCIAL_ACTION_CONNECT || !isConnected()) {
			pendingType = type;
			pendingAction = action;
			pendingParams = params;
			pendingCallback = callback;
			connect();
		} else {
			perform(type, action, params, callback);
		}
	}

	// The plugin calls this when its sign-in has ended, and the waiting action goes on
	protected void doWork() {
		PeppermintCallback callback = pendingCallback;
		if (callback == null) {
			return;
		}
		pendingCallback = null;
		PeppermintLog.i("PeppermintSocialPlugin doWork " + pendingAction + " connected : " + isConnected());
		if (!isConnected()) {
			callback.run(PeppermintSocialManager.reply(getServiceName(), pendingAction, 2004, "not connected"));
		} else if (pendingType == PeppermintSocialActionType.PEPPERMINT_SOCIAL_ACTION_CONNECT) {
			callback.run(PeppermintSocialManager.reply(getServiceName(), pendingAction, 0, null));
		} else {
			perform(pendingType, pendingAction, pendingParams, callback);
		}
	}

	private void perform(PeppermintSocialActionType type, final String action, final JSONObject params, final PeppermintCallback callback) {
		if (isSupportedAction(type)) {
			switch (type) {
			case PEPPERMINT_SOCIAL_ACTION_IS_AUTHORIZED: isAuthorized(callback); break;
			case PEPPERMINT_SOCIAL_ACTION_USER_PROFILE_IMAGE: requestUserProfileImage(params, callback); break;
			case PEPPERMINT_SOCIAL_ACTION_REQUEST_USER_PROFILE: requestUserMeWithResponseCallback(callback); break;
			case PEPPERMINT_SOCIAL_ACTION_REQUEST_USER_TOKEN: requestUserTokenWithResponseCallback(params, callback); break;
			case PEPPERMINT_SOCIAL_ACTION_REQUEST_FRIENDS: requestFriendsWithResponseCallback(params, callback); break;
			case PEPPERMINT_SOCIAL_ACTION_RECEIVED_INVITE: requestReceivedInvite(params, callback); break;
			case PEPPERMINT_SOCIAL_ACTION_REQUEST_INVITATION_LIST: requestInvitationListWithResponseCallback(callback); break;
			case PEPPERMINT_SOCIAL_ACTION_SEND_APP_INVITATION: sendAppInvitationWithParams(params, callback); break;
			case PEPPERMINT_SOCIAL_ACTION_INVITE_DIALOG: requestInviteDialog(params, callback); break;
			case PEPPERMINT_SOCIAL_ACTION_SHARE_APP_ACTIVITY: shareAppActivityWithParams(params, callback); break;
			default: requestConnectWithResponseCallback(callback); break;
			}
		} else if (isSupportedAction(PeppermintSocialActionType.PEPPERMINT_SOCIAL_ACTION_REQUEST_USER_TOKEN)) {
			// the server reads the service's data with the user's token
			requestUserTokenWithResponseCallback(params, new PeppermintCallback() {
				@Override
				public void run(JSONObject token) {
					if (token.optInt("error_code", -1) != 0) {
						put(token, "type", action);
						callback.run(token);
						return;
					}
					JSONObject body = copy(params);
					put(body, "token", token.optString("token"));
					put(body, "openId", token.optString("openId"));
					PeppermintSocialManager.requestServer(getServiceName(), action, body, callback);
				}
			});
		} else {
			PeppermintSocialManager.requestServer(getServiceName(), action, copy(params), callback);
		}
	}

	static JSONObject copy(JSONObject params) {
		try {
			return params == null ? new JSONObject() : new JSONObject(params.toString());
		} catch (JSONException e) {
			return new JSONObject();
		}
	}

	static void put(JSONObject json, String key, Object value) {
		try {
			json.put(key, value);
		} catch (JSONException e) {
			PeppermintLog.i("PeppermintSocialPlugin put " + key + " : " + e);
		}
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	}

	public abstract boolean isSupportedAction(PeppermintSocialActionType type);
	public abstract void connect();
	public abstract void disconnect();
	public abstract boolean isConnected();
	public abstract String getServiceName();
	public abstract void sendBusinessModel(PeppermintCallback callback);
	public abstract void requestUserMeWithResponseCallback(PeppermintCallback callback);
	public abstract void requestUserTokenWithResponseCallback(PeppermintCallback callback);
	public abstract void requestUserTokenWithResponseCallback(JSONObject params, PeppermintCallback callback);
	public abstract void requestFriendsWithResponseCallback(PeppermintCallback callback);
	public abstract void requestFriendsWithResponseCallback(JSONObject params, PeppermintCallback callback);
	public abstract void requestInvitationListWithResponseCallback(PeppermintCallback callback);
	public abstract void shareAppActivityWithParams(JSONObject params, PeppermintCallback callback);
	public abstract void sendAppMessageWithParams(JSONObject params, PeppermintCallback callback);
	public abstract void sendAppInvitationWithParams(JSONObject params, PeppermintCallback callback);
	public abstract void queryWithParams(JSONObject params, PeppermintCallback callback);
	public abstract void requestInviteDialog(JSONObject params, PeppermintCallback callback);
	public abstract void requestReceivedInvite(JSONObject params, PeppermintCallback callback);
	public abstract void requestUserProfileImage(JSONObject params, PeppermintCallback callback);
	public abstract void isAuthorized(PeppermintCallback callback);
	public abstract void logout(PeppermintCallback callback);
	public abstract void requestConnectWithResponseCallback(PeppermintCallback callback);
}
