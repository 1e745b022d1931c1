/*
 * Holds one queued request: the main-looper Handler that callbacks are posted to, the requested
 * URL, and the listener to notify; none are reassigned after construction.
 */
package com.daldavel.module.hiveiap.helper;

import android.os.Handler;

class HiveImageRequestData {
	private Handler handler;
	private String url;
	private HiveImageLoadingListener listener;
	
	protected HiveImageRequestData(Handler handler, String url, HiveImageLoadingListener listener) {
		this.handler = handler;
		this.url = url;
		this.listener = listener;
	}
	
	public Handler getHandler() {
		return handler;
	}
	
	public String getUrl() {
		return url;
	}
	
	public HiveImageLoadingListener getListener() {
		return listener;
	}
}
