package com.daldavel.module.push;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.daldavel.module.hivepromotion.Configuration;
import com.daldavel.module.hivepromotion.base.UrlManager;
import com.google.android.gcm.GCMRegistrar;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

public class Push
{
	private static final String TAG = "Push";
	private static final String PREFS = "com.daldavel.module.push";
	private static final String ACTION_LOCAL_PUSH = "com.daldavel.module.push.LOCAL_PUSH";
	private static final String ACTION_GCM_PUSH = "com.google.android.c2dm.intent.RECEIVE";
	private static final String CHANNEL = "push";
	private static final int ON = 3, OFF = 2;

	private static Push instance = null;

	private Context context;
	private SharedPreferences prefs;
	private boolean useTestServer = false;
	private boolean useThirdPartyPush = false;
	private String[] senderIds = new String[0];
	private boolean logged = false;
	private boolean running = false;
	private PushCallback callback = null;
	private String vid = null;

	private Push(Context context)
	{
		this.context = context.getApplicationContext();
		this.prefs = this.context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
	}

	public static synchronized Push getInstance(Context context)
	{
		if (instance == null)
			instance = new Push(context);
		return instance;
	}

	public void setUseTestServer(boolean useTestServer)
	{
		this.useTestServer = useTestServer;
	}

	public void setUseThirdPartyPush(boolean useThirdPartyPush)
	{
		this.useThirdPartyPush = useThirdPartyPush;
	}

	public void setExtendsSenderIDs(String[] senderIds)
	{
		this.senderIds = (senderIds == null ? new String[0] : senderIds);
	}

	public void setLogged(boolean logged)
	{
		this.logged = logged;
	}

	public void registerCallbackHandler(PushCallback callback)
	{
		this.callback = callback;
	}

	public void start()
	{
		if (!useThirdPartyPush)
			GCMRegistrar.register(context, senderIds);
		log("start, registration id " + getRegistrationId());
		sendRegistration();
	}

	public String getRegistrationId()
	{
		return GCMRegistrar.getRegistrationId(context);
	}

	public void setVID(String vid)
	{
		this.vid = vid;
		sendRegistration();
	}

	// settings
	public int getPush()
	{
		return prefs.getInt("push", ON);
	}

	public void setPush(int value)
	{
		prefs.edit().putInt("push", value).commit();
		sendRegistration();
	}

	public int getSound()
	{
		return prefs.getInt("sound", ON);
	}

	public void setSound(int value)
	{
		prefs.edit().putInt("sound", value).commit();
	}

	public int getVib()
	{
		return prefs.getInt("vib", ON);
	}

	public void setVib(int value)
	{
		prefs.edit().putInt("vib", value).commit();
	}

	public int getAgreeNotice()
	{
		return prefs.getInt("agree_notice", 0);
	}

	public int getAgreeNight()
	{
		return prefs.getInt("agree_night", 0);
	}

	public void setAgree(int notice, int night)
	{
		prefs.edit().putInt("agree_notice", notice).putInt("agree_night", night).commit();
		sendRegistration();
	}

	public boolean getOperationGCMPushOnRunning()
	{
		return prefs.getBoolean("operation_gcm", false);
	}

	public void setOperationGCMPushOnRunning(boolean operation)
	{
		prefs.edit().putBoolean("operation_gcm", operation).commit();
	}

	public boolean getOperationLocalPushOnRunning()
	{
		return prefs.getBoolean("operation_local", false);
	}

	public void setOperationLocalPushOnRunning(boolean operation)
	{
		prefs.edit().putBoolean("operation_local", operation).commit();
	}

	// local push
	public void registerLocalpush(Bundle bundle)
	{
		int id = bundle.getInt("noticeID");
		long at = System.currentTimeMillis() + bundle.getLong("after") * 1000;
		Intent intent = localPushIntent(id).putExtras(bundle);
		PendingIntent operation = PendingIntent.getBroadcast(context, id, intent,
			PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
		((AlarmManager) context.getSystemService(Context.ALARM_SERVICE)).set(AlarmManager.RTC_WAKEUP, at, operation);
		log("local push " + id + " at " + at);
	}

	public void unRegisterLocalpush(int id)
	{
		PendingIntent operation = PendingIntent.getBroadcast(context, id, localPushIntent(id),
			PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
		((AlarmManager) context.getSystemService(Context.ALARM_SERVICE)).cancel(operation);
		operation.cancel();
		log("local push " + id + " cancelled");
	}

	private Intent localPushIntent(int id)
	{
		return new Intent(ACTION_LOCAL_PUSH, Uri.parse("localpush://" + id)).setClass(context, Receiver.class);
	}

	private void received(Bundle data, boolean remote)
	{
		int notifyId = toInt(data.get("noticeID"));
		int sequence = remote ? toInt(data.get("seq")) : notifyId;
		log((remote ? "push " : "local push ") + notifyId + " received");
		if (getPush() != ON)
			return;
		boolean showOnRunning = remote ? getOperationGCMPushOnRunning() : getOperationLocalPushOnRunning();
		if (!running || showOnRunning)
			showNotification(notifyId, data);
		if (callback != null) {
			if (remote)
				callback.onReceivedGCMPush(sequence, notifyId);
			else
				callback.onReceivedLocalPush(sequence, notifyId);
		}
	}

	private void showNotification(int notifyId, Bundle data)
	{
		NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification.Builder builder;
		if (Build.VERSION.SDK_INT >= 26) {
			manager.createNotificationChannel(new NotificationChannel(CHANNEL,
				context.getApplicationInfo().loadLabel(context.getPackageManager()), NotificationManager.IMPORTANCE_DEFAULT));
			builder = new Notification.Builder(context, CHANNEL);
		} else {
			builder = new Notification.Builder(context);
		}
		int icon = 0;
		if (!TextUtils.isEmpty(data.getString("icon")))
			icon = context.getResources().getIdentifier(data.getString("icon"), "drawable", context.getPackageName());
		if (icon == 0)
			icon = context.getApplicationInfo().icon;
		if (icon == 0)
			icon = android.R.drawable.sym_def_app_icon;
		int defaults = 0;
		if (getSound() != OFF)
			defaults |= Notification.DEFAULT_SOUND;
		if (getVib() != OFF)
			defaults |= Notification.DEFAULT_VIBRATE;
		builder.setSmallIcon(icon)
			.setContentTitle(data.getString("title"))
			.setContentText(data.getString("msg"))
			.setTicker(data.getString("ticker"))
			.setDefaults(defaults)
			.setAutoCancel(true);
		if (!TextUtils.isEmpty(data.getString("bigmsg")))
			builder.setStyle(new Notification.BigTextStyle().bigText(data.getString("bigmsg")));
		Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		if (launch != null)
			builder.setContentIntent(PendingIntent.getActivity(context, notifyId, launch, PendingIntent.FLAG_IMMUTABLE));
		manager.notify(notifyId, builder.build());
	}

	private static int toInt(Object value)
	{
		if (value instanceof Integer)
			return (Integer) value;
		try {
			return Integer.parseInt(String.valueOf(value));
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	// push server
	private void sendRegistration()
	{
		final String regId = getRegistrationId();
		if (TextUtils.isEmpty(regId) || TextUtils.isEmpty(vid))
			return;
		Map<String, String> urls = new HashMap<String, String>();
		UrlManager.getInstance().copyUrlMap(useTestServer ? Configuration.ZoneType.TEST : Configuration.ZoneType.REAL, urls);
		final String url = urls.get(UrlManager.UrlKeys.PUSH.getValue()) + "/register";
		final String form = new Uri.Builder()
			.appendQueryParameter("appid", context.getPackageName())
			.appendQueryParameter("vid", vid)
			.appendQueryParameter("reg_id", regId)
			.appendQueryParameter("push", String.valueOf(getPush()))
			.appendQueryParameter("agree_notice", String.valueOf(getAgreeNotice()))
			.appendQueryParameter("agree_night", String.valueOf(getAgreeNight()))
			.appendQueryParameter("os", "android")
			.build().getEncodedQuery();
		new Thread() {
			@Override
			public void run() {
				HttpURLConnection conn = null;
				try {
					conn = (HttpURLConnection) new URL(url).openConnection();
					conn.setRequestMethod("POST");
					conn.setDoOutput(true);
					conn.setConnectTimeout(10000);
					conn.setReadTimeout(10000);
					conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
					OutputStream os = conn.getOutputStream();
					os.write(form.getBytes("UTF-8"));
					os.close();
					InputStream in = conn.getInputStream();
					ByteArrayOutputStream reply = new ByteArrayOutputStream();
					byte[] buffer = new byte[4096];
					int length;
					while ((length = in.read(buffer)) > 0)
						reply.write(buffer, 0, length);
					log("registration sent: " + reply.toString("UTF-8"));
				} catch (Exception e) {
					log("registration failed: " + e);
				} finally {
					if (conn != null)
						conn.disconnect();
				}
			}
		}.start();
	}

	private void log(String message)
	{
		if (logged)
			Log.d(TAG, message);
	}

	// lifecycle
	public void onActivityStarted()
	{
	}

	public void onActivityRestarted()
	{
	}

	public void onActivityResumed()
	{
		running = true;
	}

	public void onActivityPaused()
	{
		running = false;
	}

	public void onActivityStopped()
	{
	}

	public void onActivityDestroyed()
	{
		running = false;
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
	}

	public void onWindowFocusChanged(boolean hasFocus)
	{
	}

	public void onNewIntent(Intent intent)
	{
	}

	public static class Receiver extends BroadcastReceiver
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			Bundle data = intent.getExtras() == null ? new Bundle() : intent.getExtras();
			Push.getInstance(context).received(data, ACTION_GCM_PUSH.equals(intent.getAction()));
		}
	}
}
