package com.daldavel.module.hivepromotion.base;

import android.util.Log;

import com.daldavel.module.hivepromotion.Configuration;

import java.util.List;
import java.util.Map;

public class Logger {
	private static final String TAG = "HivePromotion";

	private static boolean isLogged() {
		Boolean useLog = Configuration.getUseLog();
		return useLog != null && useLog;
	}

	public static void log(String msg) {
		if (isLogged()) Log.d(TAG, msg);
	}

	public static void i(String tag, String msg) {
		if (isLogged()) Log.i(tag, msg);
	}

	public static void d(String msg) {
		if (isLogged()) Log.d(TAG, msg);
	}

	public static void d(String tag, String msg) {
		if (isLogged()) Log.d(tag, msg);
	}

	public static void w(String tag, String msg) {
		Log.w(tag, msg);
	}

	public static String getCallMethodName(int depth) {
		StackTraceElement[] stack = Thread.currentThread().getStackTrace();
		if (depth < 0 || depth >= stack.length) return "";
		String className = stack[depth].getClassName();
		return className.substring(className.lastIndexOf('.') + 1) + "." + stack[depth].getMethodName();
	}

	public static void apiCalledLog(String tag, String msg) {
		i(tag, getCallMethodName(3) + " called: " + msg);
	}

	public static void apiReturnLog(String tag, String msg) {
		i(tag, getCallMethodName(3) + " returned: " + msg);
	}

	public static void apiCallbackLog(String tag, String api, String msg) {
		i(tag, api + " callback: " + msg);
	}

	public static void httpRequestLog(int requestId, String method, String url, Map<String, List<String>> headers, byte[] body) {
		i("HttpClient", "request " + requestId + " " + method + " " + url + " " + headers + " " + (body != null ? new String(body) : ""));
	}

	public static void httpResponseSuccessLog(int requestId, String method, String url, String content) {
		i("HttpClient", "response " + requestId + " " + method + " " + url + " : " + content);
	}

	public static void httpResponseFailLog(int requestId, String method, String url, String content) {
		w("HttpClient", "response failed " + requestId + " " + method + " " + url + " : " + content);
	}
}
