/*
 * Each worker runs at most one background thread at a time that drains the loader's shared queue.
 * For each request the thread serves cached bytes or downloads them, caches new downloads, and
 * posts a completion or failure callback through the request's Handler. The isIdle flag, guarded
 * by the worker's own monitor, decides whether work() may start a thread. When the queue looks
 * empty the thread marks itself idle, then checks again and restarts if requests arrived
 * meanwhile.
 */
package com.daldavel.module.hiveiap.helper;

import android.content.Context;

import com.daldavel.module.util.Logger;
import com.daldavel.module.util.LoggerGroup;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

class HiveImageWorker {
	
	private static final Logger logger = LoggerGroup.createLogger("HiveIAP");
	
	/**
	 * Used only to fetch the loader singleton.
	 */
	Context context;
	/**
	 * Identity hash taken once and used only as a tag that tells workers apart in logs.
	 */
	int hashCode;
	/**
	 * Cleared in work() before the thread starts and set again after the drain loop, both under
	 * this worker's monitor.
	 */
	boolean isIdle = true;
	
	protected HiveImageWorker(Context context) {
		this.context = context;
		hashCode = hashCode();
	}
	
	public synchronized void work() {
		logger.v("[HiveIAPImageWorker]("+hashCode+") work!");
		
		if(!isIdle) {
			logger.d("[HiveIAPImageWorker]("+hashCode+") is working");
			return;
		}
		
		final HiveImageLoader loader = HiveImageLoader.getInstance(context);
		// Set before the thread starts so that a second work() call from loadImage returns instead
		// of spawning a second thread.
		isIdle = false;
		logger.d("[HiveIAPImageWorker]("+hashCode+") worker state: working");
		new Thread(new Runnable() {
			@Override
			public void run() {
				// A null from poll means another worker took the item after peek; continue just
				// checks the queue again.
				while(loader.peekTaskQueue()!=null) {
					final HiveImageRequestData requestData = loader.pollTaskQueue();
					logger.d("[HiveIAPImageLoader]("+hashCode+") pollTaskQueue");
					if(requestData==null)
						continue;
					
					// A cache hit skips the network and posts completion straight away.
					final byte[] data = loader.readCache(requestData.getUrl());
					
					if(data != null) {
						logger.d("[HiveIAPImageWorker]("+hashCode+") cache data exist: " + requestData.getUrl());
						// Posting to the request's main-looper Handler runs the listener on the
						// main thread, not on this worker thread.
						requestData.getHandler().post(new Runnable() {
							@Override
							public void run() {
								logger.v("[HiveIAPImageWorker]("+hashCode+") onLoadingComplete: " + requestData.getUrl());
								requestData.getListener().onLoadingComplete(requestData.getUrl(), data);
							}
						});
					} else {
						byte[] buf = null;
						String failReason = null;
						// Every exception becomes its toString text as the fail reason. Any normal
						// return counts as success, including an empty body.
						try{
							buf = getByteFromUrl(requestData.getUrl());
						} catch (IllegalArgumentException e) {
							failReason = e.toString();
						} catch (IOException e) {
							failReason = e.toString();
						} catch(Exception e) {
							failReason = e.toString();
						}
						
						if(buf!=null) {
							// Cached before the callback is posted, so later requests for the same
							// URL hit the cache.
							loader.writeCache(requestData.getUrl(), buf);
							final byte[] sendData = buf;
							requestData.getHandler().post(new Runnable() {
								@Override
								public void run() {
									logger.v("[HiveIAPImageWorker]("+hashCode+") onLoadingComplete: " + requestData.getUrl());
									requestData.getListener().onLoadingComplete(requestData.getUrl(), sendData);
								}
							});
						} else {
							final String sendFailReason = failReason;
							requestData.getHandler().post(new Runnable() {
								@Override
								public void run() {
									logger.w("[HiveIAPImageWorker]("+hashCode+") onLoadingFailed: " + sendFailReason + ", url: " + requestData.getUrl());
									requestData.getListener().onLoadingFailed(requestData.getUrl(), sendFailReason);
								}
							});
						}
							
					}
				}
				// After the flag is cleared the queue is checked again, because a doWork call made
				// after the loop ended, while the flag was still false, returned without starting
				// a thread.
				synchronized (HiveImageWorker.this) {
					isIdle = true;
				}
				logger.d("[HiveIAPImageWorker]("+hashCode+") worker state: idle");
				if(loader.peekTaskQueue()!=null)
					work();
			}

		}).start();
	}
	
	/**
	 * A malformed URL becomes IllegalArgumentException. Any later failure is rethrown as a plain
	 * Exception carrying the cause's text. The stream and connection are closed in finally either
	 * way.
	 */
	private byte[] getByteFromUrl(String url) throws IOException, IllegalArgumentException, Exception {
		URL urlUrl = null;
		HttpURLConnection conn = null;
		InputStream is = null;
		ByteArrayOutputStream output = null;
		
		
		try {
			urlUrl = new URL(url);
		} catch (MalformedURLException e) {
			logger.w("[HiveIAPImageWorker]("+hashCode+") invalid url: " + url);
			throw new IllegalArgumentException("[HiveIAPImageWorker]("+hashCode+") invalid url: " + url);
		}
		
		logger.v("[HiveIAPImageLoader] request to " + urlUrl);
		output = new ByteArrayOutputStream();
		
		try {
			
			// A URL with a non-HTTP scheme yields a connection of another type, so this cast
			// throws, and the catch below rethrows it.
			conn = (HttpURLConnection) urlUrl.openConnection();
			
			if(conn instanceof HttpsURLConnection) {
				((HttpsURLConnection) conn).setHostnameVerifier(new HostnameVerifier() {
					
					@Override
					public boolean verify(String hostname, SSLSession session) {
						logger.d("[HiveIAPImageWorker]("+hashCode+") hostname: " + hostname);
						logger.d("[HiveIAPImageWorker]("+hashCode+") session: " + session.isValid());
						// A host is accepted only when the session is still valid and the platform
						// default verifier also accepts it.
						return session.isValid() && HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, session);
					}
				});
			}
			
			// Connect and read each time out after 15000 ms, that is 15 seconds.
			conn.setConnectTimeout(15000);
			conn.setReadTimeout(15000);
			
			// Reading the response message sends the request. getInputStream then throws for error
			// statuses of 400 and above, which ends in the catch.
			String msg = conn.getResponseMessage();
			logger.i("[HiveIAPImageWorker]("+hashCode+") Response Message : "+msg) ;
			
			is = conn.getInputStream();
			
			byte[] buf = new byte[8096];
			int len = -1;
			// read returns -1 at end of stream; the loop also stops on a zero-length read.
			while ((len = is.read(buf)) > 0) {
				output.write(buf, 0, len);
			}
			
			byte[] bodyBuf = output.toByteArray();
			
			logger.i("[HiveIAPImageWorker]("+hashCode+") Response data success");
			
			return bodyBuf;
			
		} catch (Exception e) {
			logger.w("[HiveIAPImageWorker]("+hashCode+") getByteFromUrl failed with exception: " + e.toString());
			throw new Exception("[HiveIAPImageWorker]("+hashCode+") getByteFromUrl failed with exception: " + e.toString());
		} finally {
			if (is != null) {
				try {
					is.close();
				} catch (IOException e) {
				}
			}
			if (output != null) {
				try {
					output.close();
				} catch (IOException e) {
				}
			}
			if (conn != null) {
				try {
					conn.disconnect();
				} catch (Exception e) {
				}
			}			
		}
		
	}

}
