/*
 * Connects the Tencent QQ login SDK to the Peppermint social plugin framework, and reports the
 * user-token request as its only supported action. plugin() stores the main activity and reads the
 * QQ app id from the string resource "qq_appid"; the constructor then builds the Tencent instance
 * and the login listener from those static fields, so plugin() has to run first. connect() starts
 * a QQ login when no valid session exists. The listener stores the token, expiry and openid in
 * static fields, sets isLoginSuccess and calls doWork. requestUserTokenWithResponseCallback reads
 * those fields to build its result, and onActivityResult passes the SDK's login result to the
 * listener.
 */
package com.daldavel.peppermint.socialextension;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.daldavel.peppermint.PeppermintCallback;
import com.daldavel.peppermint.util.PeppermintLog;
import com.tencent.connect.UnionInfo;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import org.json.JSONException;
import org.json.JSONObject;

public class PeppermintSocialPluginQQ extends PeppermintSocialPlugin {	

	/**
	 * Main activity set by plugin(); the SDK instance, login and logout all use it, and a null
	 * value makes the constructor skip initialisation.
	 */
	public static Activity activity;
	/**
	 * Stays null when the app id is empty or createInstance throws; connect, disconnect and
	 * isConnected check for that before using it.
	 */
	public static Tencent mTencent;
	public static String mAppid;
	/**
	 * Created in the constructor and shared by connect's login call and onActivityResult, so both
	 * deliver results to the same handlers.
	 */
	private static IUiListener loginListener;
	/**
	 * Static, so values written by setOpenIdAndToken outlive any one plugin instance; expires and
	 * accessToken are only logged or passed on to the SDK.
	 */
	private static String token, expires, openId, unionId, accessToken;

	/**
	 * Set true only after a non-empty login response; disconnect, logout and the listener's error
	 * and cancel paths set it back to false.
	 */
	private static boolean isLoginSuccess;
	
	/**
	 * Sets activity and mAppid before constructing, because the constructor reads both static
	 * fields.
	 */
	public static PeppermintSocialPlugin plugin() {
		PeppermintLog.i("PeppermintSocialPluginQQ plugin");
		activity = PeppermintSocialManager.getPeppermint().getMainActivity();
		setQQAppId(activity);
		return new PeppermintSocialPluginQQ();
	}
	
	private static void setQQAppId(Activity activity){
		PeppermintLog.i("PeppermintSocialPluginQQ getQQAppId");
		
		if(activity != null){
			try{
				// Looks up the resource id by name at runtime; if no such string exists,
				// getIdentifier returns 0, getString throws, and the catch leaves mAppid null.
				mAppid = activity.getApplicationContext().getString(activity.getApplicationContext().getResources().getIdentifier("qq_appid", "string", activity.getApplicationContext().getPackageName()));
				PeppermintLog.i("PeppermintSocialPluginQQ mAppid : " + mAppid);
			}catch(Exception e){
				e.printStackTrace();
				PeppermintLog.i("PeppermintSocialPluginQQ getQQAppId failed, mAppid is null");
				mAppid = null;
			}
		}
	}
	
	
	public PeppermintSocialPluginQQ() {
		PeppermintLog.i("PeppermintSocialPluginQQ()");
		// If either value is missing, mTencent is not created and loginListener keeps whatever
		// value it already held.
		if ((activity != null) && !TextUtils.isEmpty(mAppid)) {
			PeppermintLog.i("PeppermintSocialPluginQQ init");
			try {				
				mTencent = Tencent.createInstance(mAppid, activity);
				// The listener has to exist before connect() hands it to login().
				setLoginListener();
			} catch (Exception e) {
				e.printStackTrace();
				PeppermintLog.i("PeppermintSocialPluginQQ init exception");
			}
		} else {
			PeppermintLog.i("PeppermintSocialPluginQQ init fail");
		}
	}
	
	
	@Override
	public boolean isSupportedAction(PeppermintSocialActionType type) {
		PeppermintLog.i("PeppermintSocialPluginQQ isSupportedAction");
		if (type == PeppermintSocialActionType.PEPPERMINT_SOCIAL_ACTION_REQUEST_USER_TOKEN) {
			return true;
		}
		return false;
	}
	
	@Override
	public void connect() {
		PeppermintLog.i("PeppermintSocialPluginQQ connect");
		
		if(mTencent != null) {
			if(!mTencent.isSessionValid()) {
				PeppermintLog.i("connect isSessionValid false");
				// Login runs asynchronously; its result comes back through onActivityResult to
				// loginListener, which calls doWork, so doWork is not called directly on this
				// path.
				mTencent.login(activity, "all", loginListener, true);
			} else {
				PeppermintLog.i("connect isSessionValid true");
				doWork();
			}
		} else {
			PeppermintLog.i("PeppermintSocialPluginQQ mTencent is null");
			// With no SDK instance, doWork still runs, so the caller's flow moves on even though
			// no login can happen.
			doWork();
		} 
	}
	
	@Override
	public void disconnect() {
		PeppermintLog.i("PeppermintSocialPluginQQ disconnect");
		// Cleared before logout, so later token requests fail even though the old token and openId
		// remain in their static fields.
		isLoginSuccess = false;
		if (activity != null && mTencent != null) {
			PeppermintLog.i("disconnect logout");
			mTencent.logout(activity);
		}
	}
	
	@Override
	public boolean isConnected(){
		PeppermintLog.i("PeppermintSocialPluginQQ isConnected");
		boolean isConnected = false;
		if (mTencent == null) {
			PeppermintLog.i("isConnected mTencent is null");
			return isConnected;
		}else {
			// Both conditions must hold: a valid session whose QQ token has no openid still counts
			// as not connected.
			isConnected =  mTencent.isSessionValid() && (mTencent.getQQToken().getOpenId() != null);
		}

		if(!isConnected){
			PeppermintLog.i("isConnected need to login");
		}
		return isConnected;
	}
	
	@Override
	public void sendBusinessModel(final PeppermintCallback callback) {
		PeppermintLog.i("PeppermintSocialPluginQQ sendBusinessModel");
	}
	
	@Override
	public void requestUserMeWithResponseCallback(final PeppermintCallback callback) {
		PeppermintLog.i("PeppermintSocialPluginQQ requestUserMeWithResponseCallback");
	}

	@Override
	public void requestUserTokenWithResponseCallback(final PeppermintCallback callback) {
		PeppermintLog.i("PeppermintSocialPluginQQ requestUserTokenWithResponseCallback(PeppermintCallback");
	}
	
	@Override
	public void requestUserTokenWithResponseCallback(JSONObject params,
			final PeppermintCallback callback) {
		PeppermintLog.i("PeppermintSocialPluginQQ requestUserTokenWithResponseCallback(JSONOBject, PeppermintCallback)");
		JSONObject result = new JSONObject();
		
		PeppermintLog.i("PeppermintSocialPluginQQ requestUserTokenWithResponseCallback token : " + (TextUtils.isEmpty(token) ? "empty" : "set"));
		PeppermintLog.i("PeppermintSocialPluginQQ requestUserTokenWithResponseCallback openId : " + openId);
		
		// All three conditions must pass; for example, after logout the token and openId are still
		// set, but isLoginSuccess is false, so the failure branch runs.
		if (!TextUtils.isEmpty(token) && !TextUtils.isEmpty(openId) && isLoginSuccess) {
			try {
				result.put("error_code", 0);
				result.put("service", getServiceName());
				result.put("type", PeppermintSocialAction.nameFromType(PeppermintSocialActionType.PEPPERMINT_SOCIAL_ACTION_REQUEST_USER_TOKEN));

				result.put("token", token);
				result.put("openId", openId);
				callback.run(result);
				// The early return skips the failure result below; an exception from put or run
				// falls through to it instead.
				return;
			} catch (JSONException e) {
				e.printStackTrace();
				PeppermintLog.i("requestUserTokenWithResponseCallback JSONException");
			} catch (Exception e) {
				e.printStackTrace();
				PeppermintLog.i("requestUserTokenWithResponseCallback Exception");
			}
		} else {
			PeppermintLog.i("requestUserTokenWithResponseCallback token or openId is null");
		}
		
		try {
			// Every failure case reports error_code 2003, with the same service and type fields as
			// the success result.
			result.put("error_code", 2003);
			result.put("service", getServiceName());
			result.put("type", PeppermintSocialAction.nameFromType(PeppermintSocialActionType.PEPPERMINT_SOCIAL_ACTION_REQUEST_USER_TOKEN));
		} catch (Exception e) {
			e.printStackTrace();
		}

		callback.run(result);
	}

	
	@Override
	public void requestFriendsWithResponseCallback(final PeppermintCallback callback) {
		PeppermintLog.i("PeppermintSocialPluginQQ requestFriendsWithResponseCallback");
	}
	
	@Override
	public void requestFriendsWithResponseCallback(final JSONObject params, final PeppermintCallback callback) {
		PeppermintLog.i("PeppermintSocialPluginQQ requestFriendsWithResponseCallback");
	}
	
	
	@Override
	public void requestInvitationListWithResponseCallback(final PeppermintCallback callback) { 
		PeppermintLog.i("PeppermintSocialPluginQQ requestInvitationListWithResponseCallback");
	}
	
	@Override
	public void shareAppActivityWithParams(JSONObject params, final PeppermintCallback callback) {
		PeppermintLog.i("PeppermintSocialPluginQQ shareAppActivityWithParams");
	}
	
	@Override
	public void sendAppMessageWithParams(JSONObject params, final PeppermintCallback callback) {
		PeppermintLog.i("PeppermintSocialPluginQQ sendAppMessageWithParams");
	}
	
	@Override
	public void sendAppInvitationWithParams(JSONObject params, final PeppermintCallback callback) {
		PeppermintLog.i("PeppermintSocialPluginQQ sendAppInvitationWithParams");
	}
	
	@Override
	public void queryWithParams(JSONObject params, final PeppermintCallback callback) {
		PeppermintLog.i("PeppermintSocialPluginQQ queryWithParams");
	}

	
	
	@Override
	public void requestInviteDialog(JSONObject params, final PeppermintCallback callback) {
		PeppermintLog.i("PeppermintSocialPluginQQ requestInviteDialog");
	}
	
	@Override
	public void requestReceivedInvite(JSONObject params, final PeppermintCallback callback) {
		PeppermintLog.i("PeppermintSocialPluginQQ requestReceivedInvite");
	}
	
	@Override
	public void requestUserProfileImage(JSONObject params, final PeppermintCallback callback) {
		PeppermintLog.i("PeppermintSocialPluginQQ requestUserProfileImage");
	}

	@Override
	public void isAuthorized(final PeppermintCallback callback) {
		PeppermintLog.i("PeppermintSocialPluginQQ isAuthorized");
	}
	
	@Override
	public void logout(final PeppermintCallback callback) {
		PeppermintLog.i("PeppermintSocialPluginQQ logout");
		isLoginSuccess = false;
		// The callback runs only when activity is non-null; otherwise it is never called.
		if (activity != null) {
			PeppermintLog.i("do logout");
			// disconnect also clears isLoginSuccess and logs out of the SDK when mTencent exists.
			disconnect();
			JSONObject result = new JSONObject();
			try {
				result.put("service", getServiceName());
				result.put("type", PeppermintSocialAction.nameFromType(PeppermintSocialActionType.PEPPERMINT_SOCIAL_ACTION_LOGOUT));
				result.put("error_code", 0);
			} catch (Exception e) {
				e.printStackTrace();
			}
			callback.run(result);
		}
	}
	
	
	@Override
	public void requestConnectWithResponseCallback(final PeppermintCallback callback) {
		PeppermintLog.i("PeppermintSocialPluginQQ requestConnectWithResponseCallback");
	}

	@Override
	public String getServiceName() {
		return "qq";
	}

	
	private void setLoginListener() {
		loginListener = new IUiListener() {
			
			@Override
			public void onComplete(Object response) {
				PeppermintLog.i("loginListener onComplete");
				if (response == null) {
					PeppermintLog.i("loginListener onComplete response is null");
					return;
				}
				// The cast assumes the SDK delivers a JSONObject; any other type would throw
				// ClassCastException here.
				JSONObject jsonResponse = (JSONObject) response;
				// An empty object counts as no login: the flag is left unchanged and doWork is not
				// called.
				if (jsonResponse != null && jsonResponse.length() == 0) {
					PeppermintLog.i("loginListener onComplete response is null");
					return;
				}
				setOpenIdAndToken(jsonResponse);
				// The flag is set even if setOpenIdAndToken stopped early on a missing key;
				// requestUserTokenWithResponseCallback checks token and openId again before use.
				isLoginSuccess = true;
				doWork();
			}
			
			@Override
			public void onError(UiError error) {
				PeppermintLog.i("loginListener onError : " + error.toString());
				isLoginSuccess = false;
				// doWork runs on failure too, so each login outcome resumes the pending flow.
				doWork();
			}
			
			@Override
			public void onCancel() {
				PeppermintLog.i("loginListener onCancel");
				isLoginSuccess = false;
				doWork();
			}
		};
	}
	
	private void setOpenIdAndToken(JSONObject response) {
		PeppermintLog.i("PeppermintSocialPluginQQ setOpenIdAndToken");
		try {
			// getString throws JSONException for a missing key, which skips the remaining
			// assignments and leaves those fields at their earlier values.
			token = response.getString("access_token");	
			PeppermintLog.i("setOpenIdAndToken token : " + (TextUtils.isEmpty(token) ? "empty" : "set"));

			expires = response.getString("expires_in");
			PeppermintLog.i("setOpenIdAndToken expires : " + expires);

			openId = response.getString("openid");
			PeppermintLog.i("setOpenIdAndToken openId : " + openId);
			
			// Read before setAccessToken below, so this holds the SDK's earlier token; it is only
			// logged.
			accessToken = mTencent.getAccessToken();
			PeppermintLog.i("setOpenIdAndToken accessToken : " + (TextUtils.isEmpty(accessToken) ? "empty" : "set"));

			// The values are pushed into the SDK session only when all three are non-empty;
			// otherwise the SDK keeps its earlier session.
			if (!TextUtils.isEmpty(token) && !TextUtils.isEmpty(expires) && !TextUtils.isEmpty(openId))

			{
				mTencent.setAccessToken(token, expires);
				mTencent.setOpenId(openId);
				PeppermintLog.i("setOpenIdAndToken set token, expires, openId");
			}
		} catch (JSONException e) {
			PeppermintLog.i("setOpenIdAndToken JSONException");
			e.printStackTrace();
		} catch (Exception e) {
			PeppermintLog.i("setOpenIdAndToken Exception");
			e.printStackTrace();
		}
	}
	
	private void getUnionId() {
		PeppermintLog.i("PeppermintSocialPluginQQ getUnionId");
		IUiListener unionlistener = new IUiListener() {

			@Override
			public void onComplete(Object result) {
				PeppermintLog.i("getUnionId unionlistener onComplete : " +  String.valueOf(result));
				if(result != null){
					JSONObject response = (JSONObject) result;
					try {
						unionId = response.getString("unionid");
					} catch (Exception e) {
						PeppermintLog.i("getUnionId unionlistener onComplete Exception");
						e.printStackTrace();
					}
				}else {
					PeppermintLog.i("getUnionId unionlistener onComplete response is null");
				} 				
			}

			@Override
			public void onError(UiError error) {
				PeppermintLog.i("getUnionId unionlistener onError");

			}

			@Override
			public void onCancel() {
				PeppermintLog.i("getUnionId unionlistener onCancel");

			}
		};
		
		if (mTencent == null || !mTencent.isSessionValid())
		{
			return;
		}
		UnionInfo unionInfo = new UnionInfo(activity, mTencent.getQQToken());
		unionInfo.getUnionId(unionlistener);
	}
	
	
	/**
	 * The host activity must forward its results here; the SDK parses the login data and calls the
	 * static loginListener.
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		PeppermintLog.i("PeppermintSocialPluginQQ onActivityResult");
		Tencent.onActivityResultData(requestCode, resultCode, data,
				loginListener);
	}


}
