package com.daldavel.module.inapp;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;
import android.widget.Toast;

import com.daldavel.module.manager.ModuleData;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;
import java.util.Properties;

public abstract class DefaultBilling
{
	public static Activity activity;
	public static String appid = "";
	public static int CallBackRef = 0;
	public static int LicenseCallbackRef = 0;

	static InAppCallback callback;
	static boolean logged;

	protected String VERSION = "";
	protected boolean autoVerify;
	protected boolean isUseTestServer;
	protected boolean useRestoring;
	protected boolean useDialog = true;
	protected String Toast_NetworkInactive = "Network is not available.";
	protected LicenseCallback licenseCallback;
	protected ModuleData moduleData;
	protected PropertyUtil propertyUtil;

	public DefaultBilling(Activity activity)
	{
		DefaultBilling.activity = activity;
		moduleData = ModuleData.getInstance(activity);
		propertyUtil = new PropertyUtil(new File(activity.getFilesDir(), getClass().getSimpleName() + ".properties"));
	}

	protected abstract int iapInitialize(String[] productIds, String appid, boolean autoVerify, int callBackRef);
	protected abstract void iapUninitialize();
	protected abstract void iapStoreStart();
	protected abstract void iapStoreEnd();
	protected abstract void iapRestoreItem(String uid);
	protected abstract void iapBuyItem(String pid, int quantity, String uid, String additionalInfo);
	protected abstract void iapBuyFinish();
	protected abstract void pause();
	protected abstract void resume();

	protected void iapUseTestServer()
	{
		isUseTestServer = true;
	}

	protected void iapAuthorizeLicense()
	{
		resultPostLicense(101, "licence check not supported by this store");
	}

	protected int iapRequestBalance(String uid)
	{
		return -1;
	}

	protected void activityResult(int requestCode, int resultCode, android.content.Intent data)
	{
	}

	protected void setUseDialog(boolean useDialog)
	{
		this.useDialog = useDialog;
	}

	protected void destroy()
	{
	}

	protected void resultPostInApp(int state, String pid, int quantity, String uid, String additionalInfo, Object stateValue)
	{
		InAppCallback cb = callback;
		if (cb == null || CallBackRef == 0)
			return;
		LogI("result " + state + " : " + pid);
		switch (state)
		{
		case 1: cb.GET_ITEM_LIST(pid, quantity, uid, additionalInfo, stateValue); break;
		case 0:
		case 2: cb.BUY_SUCCESS(pid, quantity, uid, additionalInfo, stateValue); break;
		case 3: cb.BUY_FAILED(pid, quantity, uid, additionalInfo, stateValue); break;
		case 4: cb.BUY_CANCELED(pid, quantity, uid, additionalInfo, stateValue); break;
		case 5: cb.RESTORE_SUCCESS(pid, quantity, uid, additionalInfo, stateValue); break;
		case 6: cb.RESTORE_FAILED(pid, quantity, uid, additionalInfo, stateValue); break;
		case 7: cb.PURCHASE_UPDATED(pid, quantity, uid, additionalInfo, stateValue); break;
		default: break;
		}
	}

	protected void resultPostLicense(int state, Object value)
	{
		LicenseCallback cb = licenseCallback;
		if (cb == null || LicenseCallbackRef == 0)
			return;
		if (state == 100)
			cb.AUTHORIZE_LICENSE_SUCCESS(value);
		else
			cb.AUTHORIZE_LICENSE_FAILED(value);
	}

	public static void LogI(String msg)
	{
		if (logged)
			Log.i("C2SInApp", msg);
	}

	public static String makeHash(String text)
	{
		try {
			MessageDigest md = MessageDigest.getInstance("SHA-1");
			StringBuilder sb = new StringBuilder();
			for (byte b : md.digest(text.getBytes("UTF-8")))
				sb.append(String.format("%02x", b));
			return sb.toString();
		} catch (Exception e) {
			e.printStackTrace();
			return text;
		}
	}

	protected String GetUDID()
	{
		String id = moduleData.getDeviceID();
		if (id == null)
			id = moduleData.getDID();
		return id != null ? id : "";
	}

	protected String getVID()
	{
		return moduleData.getVID();
	}

	protected boolean checkNetworkState()
	{
		ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		if (info != null && info.isConnected())
			return true;
		activity.runOnUiThread(new Runnable() {
			public void run() {
				Toast.makeText(activity, Toast_NetworkInactive, Toast.LENGTH_SHORT).show();
			}
		});
		return false;
	}

	protected String sendToServer(String body, String url)
	{
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(10000);
			conn.setDoOutput(true);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Content-Type", "application/json; charset=utf-8");
			OutputStream out = conn.getOutputStream();
			out.write(body.getBytes("UTF-8"));
			out.close();
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK)
				return null;
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream data = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			for (int n; (n = in.read(buffer)) > 0; )
				data.write(buffer, 0, n);
			in.close();
			LogI("sendToServer " + url + " : " + data);
			return data.toString("UTF-8");
		} catch (Exception e) {
			LogI("sendToServer " + url + " failed : " + e);
			return null;
		} finally {
			if (conn != null)
				conn.disconnect();
		}
	}

	protected void showPreviousProgressInfoDialog(final Activity activity, final Runnable next)
	{
		activity.runOnUiThread(new Runnable() {
			public void run() {
				new AlertDialog.Builder(activity)
					.setMessage("A previous purchase is still being processed. It will be completed first.")
					.setCancelable(false)
					.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							next.run();
						}
					})
					.show();
			}
		});
	}

	public static class PropertyUtil extends Properties
	{
		private final File file;

		PropertyUtil(File file)
		{
			this.file = file;
			if (file.exists()) {
				try (FileInputStream in = new FileInputStream(file)) {
					load(in);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}

		public void storeProperty(String comments)
		{
			try (FileOutputStream out = new FileOutputStream(file)) {
				store(out, comments);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
