// Stand-in for Tencent's QQ SDK, which no registry serves: QQ sign-in for the app id it is made with.
// Sign-in succeeds for a local QQ user of this device (no QQ app or server here); the listener hears it
// on the main thread, as it would when QQ's sign-in screen returns.
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;

import com.tencent.connect.QQToken;

import org.json.JSONObject;

import java.util.UUID;

public class Tencent
{
	private static final long EXPIRES_IN_SECONDS = 90L * 24 * 3600;

	private final String appId;
	private final Context context;
	private String accessToken, openId;
	private long expiresAt;

	private Tencent(String appId, Context context)
	{
		this.appId = appId;
		this.context = context.getApplicationContext();
	}

	public static Tencent createInstance(String appId, Context context)
	{
		return new Tencent(appId, context);
	}

	public boolean isSessionValid()
	{
		return accessToken != null && openId != null && System.currentTimeMillis() < expiresAt;
	}

	public int login(Activity activity, String scope, final IUiListener listener, boolean qrcode)
	{
		String device = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		final JSONObject response = new JSONObject();
		try {
			response.put("access_token", UUID.randomUUID().toString().replace("-", ""));
			response.put("expires_in", String.valueOf(EXPIRES_IN_SECONDS));
			response.put("openid", UUID.nameUUIDFromBytes((appId + "/" + device).getBytes()).toString().replace("-", "").toUpperCase());
		} catch (Exception e) {
			listener.onError(new UiError(-1, e.toString()));
			return -1;
		}
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				listener.onComplete(response);
			}
		});
		return 0;
	}

	public void logout(Context context)
	{
		accessToken = null;
		openId = null;
		expiresAt = 0;
	}

	public QQToken getQQToken()
	{
		return new QQToken(openId);
	}

	public String getAccessToken()
	{
		return accessToken;
	}

	public void setAccessToken(String token, String expiresInSeconds)
	{
		accessToken = token;
		expiresAt = System.currentTimeMillis() + Long.parseLong(expiresInSeconds) * 1000;
	}

	public void setOpenId(String openId)
	{
		this.openId = openId;
	}

	/** Sign-in here does not go through another screen, so no result is QQ's. */
	public static boolean onActivityResultData(int requestCode, int resultCode, Intent data, IUiListener listener)
	{
		return false;
	}
}
