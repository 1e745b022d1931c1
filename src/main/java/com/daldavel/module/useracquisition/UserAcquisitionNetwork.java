/*
 * Sends a JSON body by HTTP POST to a promotion gateway on a background thread and passes the
 * outcome to a listener on the main thread. setServerState rewrites the two static base URLs that
 * post reads when it builds a request URL. post retries after socket timeouts under a
 * NetworkTimeChecker, whose wait time is seeded from the stored "ua_rq" property and saved back to
 * it. The listener gets a UAResult code and message, plus the response text only on success.
 */
package com.daldavel.module.useracquisition;

import android.os.Handler;
import android.os.Looper;

import com.daldavel.module.manager.ModuleManager;
import com.daldavel.module.manager.NetworkTimeChecker;
import com.daldavel.module.manager.NetworkTimeoutProperties;
import com.daldavel.module.util.Logger;
import com.daldavel.module.util.LoggerGroup;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.net.URL;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

import org.json.JSONObject;

public class UserAcquisitionNetwork {
	static String GATEWAY_PROMOTION_SERVER = "https://promotion.example";
	static String GATEWAY_TARGET_SERVER = "https://promotion.example/ua/";
	final static Logger logger = LoggerGroup.createLogger("UserAcquisition");
	
	/**
	 * Called on the main thread with code 0 and the response body on success, or with a negative
	 * code and null data.
	 */
	protected interface OnRequestNetworkTaskListener {
		void onRequestNetworkTaskListener(UAResult uaResult, String data);
	}
	
	/**
	 * Any state other than STAGING_SERVER or SANDBOX_SERVER gets the default pair, the same values
	 * the fields start with; only URLs built after this call use the new pair.
	 */
	protected static void setServerState(ModuleManager.SERVER_STATE state) {
		logger.i("[UserAcqusisionNetwork] setServerState : " + state);
		
		switch (state) {
		case STAGING_SERVER:
			GATEWAY_TARGET_SERVER = "http://test-promotion.example/ua/";
			GATEWAY_PROMOTION_SERVER = "http://test-promotion.example";
			break;
		case SANDBOX_SERVER:
			GATEWAY_TARGET_SERVER = "https://sandbox-promotion.example/ua/";
			GATEWAY_PROMOTION_SERVER = "https://sandbox-promotion.example";
			break;
		default:
			GATEWAY_TARGET_SERVER = "https://promotion.example/ua/";
			GATEWAY_PROMOTION_SERVER = "https://promotion.example";
			break;
		}
	}
	
	/**
	 * Returns at once; the request runs on a new thread, and every listener call is posted through
	 * a main-looper Handler.
	 */
	protected static void post(
			final Constants.Network.Gateway.REQUEST_NETWORK_API endpoint,
			final JSONObject params,
			final OnRequestNetworkTaskListener listener) {
		
		logger.i("[UserAcqusisionNetwork] post - REQUEST_NETWORK_API: " + endpoint);
		
		// Bound to the main looper explicitly, so post works even when called from a thread that
		// has no looper.
		final Handler handler = new Handler(Looper.getMainLooper());
		
		new Thread(new Runnable() {
			@Override
			public void run() {
				
				// This is the anonymous Runnable's hash code; it only tags this request's log
				// lines and error messages.
				final int requestId = hashCode();
				URL url = null;
				HttpURLConnection conn = null;
				InputStream in = null;
				ByteArrayOutputStream baos = null;
				
				try {
					
					try {
						
						if (endpoint == Constants.Network.Gateway.REQUEST_NETWORK_API.REQUEST_COMPANION) {
							logger.i("set acquisition companion url");
							
							url = new URL(GATEWAY_PROMOTION_SERVER + "/api/init");
						} else {
							logger.i("set acquisition user url");
							
							url = new URL(GATEWAY_TARGET_SERVER + endpoint.getValue());
						}
						
					} catch (MalformedURLException e) {
						final String errorMessage = "[UserAcqusisionNetwork] [" + requestId + "] IllegalArgumentException - invalid url: " + endpoint;
						
						logger.w(errorMessage);
						handler.post(new Runnable() {
							@Override
							public void run() {
								listener.onRequestNetworkTaskListener(new UAResult(-1001, errorMessage), null);
							}
						});
						
						return;
					}
					
					// Checked after the URL is built, so a bad URL is reported first; both
					// failures use code -1001.
					if (params == null) {
						final String errorMessage = "[UserAcqusisionNetwork] [" + requestId + "] IllegalArgumentException - invalid params: " + params;
						
						logger.w(errorMessage);
						handler.post(new Runnable() {
							@Override
							public void run() {
								listener.onRequestNetworkTaskListener(new UAResult(-1001, errorMessage), null);
							}
						});
						
						return;
					}
					
					final String jsonString = params.toString();
					logger.v("[UserAcqusisionNetwork] [" + requestId + "] Posting '"+ jsonString +"' to " + url);
					
					byte[] postData = jsonString.getBytes();
					baos = new ByteArrayOutputStream();
					
					NetworkTimeoutProperties.loadProperties();
					// A stored "ua_rq" of "5000" seeds 5000; with nothing stored the seed is
					// NetworkTimeChecker.MIN_TIME_TO_WAIT.
					int firstTimeout = NetworkTimeoutProperties.getProperty("ua_rq") == null ? 
								(int) NetworkTimeChecker.MIN_TIME_TO_WAIT : Integer.parseInt(NetworkTimeoutProperties.getProperty("ua_rq"));
					NetworkTimeChecker checker = new NetworkTimeChecker(3, firstTimeout);
					while (checker.shouldRetry()) {
						long current_time = System.currentTimeMillis();
						
						try {
							conn = (HttpURLConnection)url.openConnection();
							
							if(conn instanceof HttpsURLConnection)
				                ((HttpsURLConnection)conn).setHostnameVerifier(new HostnameVerifier() {
				                	@Override
				                	public boolean verify(String hostname, SSLSession session) {
				                		return HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, session);
				                	}
				                });
							
							conn.setDoInput(true);
							conn.setDoOutput(true);
							conn.setUseCaches(false);
							// Fixed-length mode expects exactly postData.length bytes, the encoded
							// byte count rather than the string length.
							conn.setFixedLengthStreamingMode(postData.length);
							conn.setRequestMethod("POST");
							conn.setRequestProperty("Content-Type", "text/html");
							conn.setRequestProperty("Accept", "text/html");
							
							// The same value bounds both connecting and each read.
							int connTimeOut = (int) checker.getTimeToWait();
							logger.d("UserAcqusisionNetwork processNetworkTask timeout time : " + connTimeOut);
							conn.setConnectTimeout(connTimeOut);
							conn.setReadTimeout(connTimeOut);
							
							OutputStream outputStream = conn.getOutputStream();
							outputStream.write(postData);
							outputStream.close();
							
							final int resopnseCode = conn.getResponseCode();
							String responseMessage = conn.getResponseMessage();
							
							logger.i("[UserAcqusisionNetwork] [" + requestId + "] Post Response Message : " + responseMessage);
							
							// If everything was done without exception, store the current time window.
							current_time = System.currentTimeMillis() - current_time;
							// Runs for any status code, before 200 is checked: an exchange that
							// took 1200 ms calls setTimeToWait(1200), and whatever getTimeToWait
							// then reports is saved as "ua_rq".
							checker.setTimeToWait((int) current_time);
							NetworkTimeoutProperties.setProperty("ua_rq", String.valueOf(checker.getTimeToWait()));
							NetworkTimeoutProperties.storeProperties();
							
							// Retrying stops before the status is examined, so a non-200 reply is
							// reported once and never retried.
							checker.stopRetry();
							
							if (resopnseCode == 200) {
								in = conn.getInputStream();
								
								final byte[] b = new byte[8096];
								int count = 0;
								// Reads until read returns 0 or -1; baos.toString decodes with the
								// platform default charset.
								while ((count = in.read(b)) > 0) {
									baos.write(b, 0, count);
								}
								final String responseData = baos.toString();
								
								String log ="[UserAcqusisionNetwork] [" + requestId + "] Post Response data : " + responseData;
								logger.i(log);
								
								handler.post(new Runnable() {
									@Override
									public void run() {
										listener.onRequestNetworkTaskListener(new UAResult(0, log), responseData);
									}
								});
							} else {
								final String errorMessage = "[UserAcqusisionNetwork] [" + requestId + "] IOException - Post failed with error code " + resopnseCode + ", msg: " + responseMessage;
								
								logger.w(errorMessage);
								handler.post(new Runnable() {
									@Override
									public void run() {
										// Any final status other than 200 is reported as -1008
										// with a null body.
										listener.onRequestNetworkTaskListener(new UAResult(-1008, errorMessage), null);
									}
								});
							}
							
							return;
						} catch (SocketTimeoutException e) {
							final String errorMessage = "[UserAcqusisionNetwork] [" + requestId + "] Post failed with exception: " + e.toString();
							logger.w(errorMessage);
							
							try {
								// When errorOccured throws, the code gives up: it saves this
								// failed attempt's elapsed time as the seed, stops retrying and
								// reports -1008 with the timeout message.
								checker.errorOccured();
							} catch (Exception e1) {
								logger.d("UserAcqusisionNetwork processNetworkTask Exception e1 " + e1.toString());
								current_time = System.currentTimeMillis() - current_time;
								checker.setTimeToWait((int) current_time);
								NetworkTimeoutProperties.setProperty("ua_rq", String.valueOf(checker.getTimeToWait()));
								NetworkTimeoutProperties.storeProperties();
								checker.stopRetry();
								
								
								handler.post(new Runnable() {
									@Override
									public void run() {
										listener.onRequestNetworkTaskListener(new UAResult(-1008, errorMessage), null);
									}
								});
								
								return;
							}
							
							// Release this attempt's resources before retrying
							if (in != null) {
								try { in.close(); } catch (IOException e2) {}
							}
							if (baos != null) {
								try { baos.close(); } catch (IOException e2) {}
							}
							if (conn != null) {
								try { conn.disconnect(); } catch (Exception e2) {}
							}
							// The next attempt opens a fresh connection from the same url.
							continue;
						} catch (Exception e) {
							// Any other exception, such as a refused connection or an I/O error,
							// ends the request at once with -1008 and no retry.
							final String errorMessage = "[UserAcqusisionNetwork] [" + requestId + "] Post failed with exception: " + e.toString();
							logger.w(errorMessage);
							
							checker.stopRetry();
							
							handler.post(new Runnable() {
								@Override
								public void run() {
									listener.onRequestNetworkTaskListener(new UAResult(-1008, errorMessage), null);
								}
							});
							
							return;
						}
					}
				} finally {
					// Runs on every exit from the worker, early returns included; resources
					// already closed in the timeout branch are closed again here.
					if (in != null) {
						try { in.close(); } catch (IOException e) {}
					}
					if (baos != null) {
						try { baos.close(); } catch (IOException e) {}
					}
					if (conn != null) {
						try { conn.disconnect(); } catch (Exception e) {}
					}
				}
			}
		}).start();
	}
}
