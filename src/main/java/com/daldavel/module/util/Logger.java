package com.daldavel.module.util;

import android.util.Log;

public class Logger {
	private final String tag;
	private boolean isLogged = false;

	Logger(String tag) {
		this.tag = tag;
	}

	public boolean isLogged() {
		return isLogged;
	}

	public void setLogged(boolean isLogged) {
		this.isLogged = isLogged;
	}

	public void v(String msg) {
		if (isLogged) Log.v(tag, msg);
	}

	public void d(String msg) {
		if (isLogged) Log.d(tag, msg);
	}

	public void d(String subTag, String msg) {
		if (isLogged) Log.d(tag, "[" + subTag + "] " + msg);
	}

	public void i(String msg) {
		if (isLogged) Log.i(tag, msg);
	}

	public void w(String msg) {
		if (isLogged) Log.w(tag, msg);
	}

	public void e(String msg) {
		if (isLogged) Log.e(tag, msg);
	}
}
