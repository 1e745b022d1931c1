/*
 * Sends JSON POST requests to the Peppermint servers on background threads and passes each result,
 * or a JSON error object, to a PeppermintCallback. Every request method uses the same attempt
 * loop. The loop takes its timeout from the persisted peppermint_rq property, lets a
 * NetworkTimeChecker decide whether to retry after socket timeouts, and saves the measured
 * duration after a success or a final timeout. requestInnerSync chains follow-up calls on its
 * worker thread: a guest/key response leads to requestGuestGenerate, and v2 user data leads to
 * requestUserProfile calls, one per chunk of up to 300 uids. Those calls merge profile images and
 * names into userInfo before a single final callback. The chained calls share state through the
 * instance fields, so getRequestUserProfileCnt must set userInfoListKey before getUidList or
 * renewProfileImageAndName read it.
 */
package com.daldavel.peppermint;

import android.text.TextUtils;

import com.daldavel.module.manager.ModuleData;
import com.daldavel.module.manager.ModuleManager;
import com.daldavel.module.manager.NetworkTimeChecker;
import com.daldavel.module.manager.NetworkTimeoutProperties;
import com.daldavel.module.manager.WebCookieManager;
import com.daldavel.peppermint.util.PeppermintEncryption;
import com.daldavel.peppermint.util.PeppermintLog;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * All calls share the instance fields. If a second call starts on the same instance before the
 * first call's worker has read mUrl or mType, that worker sends to and reports the newer values.
 */
public class PeppermintRequest {
	/**
	 * Largest number of uids sent in one profile/get-user request. A list of 650 uids is split
	 * into positions 0 to 299, 300 to 599 and 600 to 649, so it takes three requests.
	 */
	private static final int ProfileGetUser_MAX_UidListSize = 300;	

	/**
	 * Response keys that may hold an array of user objects, each with a uid field.
	 */
	private static final String UserInfo_FriendList	= "friend_list";
	private static final String UserInfo_ReceiveList	= "receive_list";
	private static final String UserInfo_UserList		= "user_list";

	
	/**
	 * Full endpoint URL of the current call. The worker thread reads it again at the start of
	 * every attempt, so it always reflects the latest call made on this instance.
	 */
	private String mUrl;
	private String requestUrl; // INNER Sync에서 Guest Generate 호출할 때 사용
	/**
	 * Type tag written into error objects and retagged responses. requestInnerSync maps old paths
	 * to new names, so v2/user/me is reported as user/me.
	 */
	private String mType;
	/**
	 * Raw body of the most recent response, decoded with the platform default charset.
	 */
	private String mResponseJSONString = new String();
	
	
	/**
	 * Number of profile/get-user chunks expected for the current user data, and how many have
	 * finished. When the two match, requestUserProfile sends the final callback and resets both to
	 * 0.
	 */
	private int profileGetUserMaxReqCnt = 0;
	private int profileGetUserReqCnt 	= 0;
	/**
	 * Key of the uid array inside userInfo, set by getRequestUserProfileCnt. An empty string means
	 * the data describes one user with a top-level uid.
	 */
	private String userInfoListKey;
	/**
	 * The inner sync response being enriched. It is the same object passed to setUserInfo, not a
	 * copy, and renewProfileImageAndName writes picture and name into it in place.
	 */
	private JSONObject userInfo;
	
	
	
	/**
	 * Returns this at once, and the POST runs on a new thread. The callback runs on that thread
	 * with the parsed response, or with an object holding type, error_code and error_msg. The
	 * codes are 2101 for a body that is not JSON, 2100 once timeouts are no longer retried, and
	 * 2000 for any other exception.
	 */
	public PeppermintRequest request(final String url, final String subPath, final JSONObject jObj, final PeppermintCallback cb) {
		PeppermintLog.i("request url="+url+" subPath="+subPath+" jObj="+jObj);

		// No separator is inserted between url and subPath, so any slash must already be part of
		// one of them.
		mUrl = url + subPath;
		requestUrl = url;
		mType = subPath;


		final String cookieURL = PeppermintURL.PEPPERMINT_QPYOU_COOKIE_URL;

		new Thread(new Runnable() {
			@Override
			public void run() {
				HttpURLConnection 	connection;

				// If addNetworkDataFromJson returns null, the body stays the caller's JSON text,
				// or an empty string when jObj was null.
				String jsonStr 	 = jObj == null ? "" : jObj.toString();
				JSONObject obj = jObj == null ? new JSONObject() : jObj;
				// network data 적용
				obj = ModuleManager.getDatas(Peppermint.getPeppermintMainActivity()).addNetworkDataFromJson(obj);
				if(obj != null)
					jsonStr = obj.toString();
				PeppermintLog.i("request, jsonStr : "+jsonStr);

				NetworkTimeoutProperties.loadProperties();
				// The timeout starts from the last saved duration, or from the checker's minimum
				// when nothing has been saved yet. It is used as both the connect timeout and the
				// read timeout.
				int lastTimeToWait = NetworkTimeoutProperties.getProperty("peppermint_rq") == null ? (int)NetworkTimeChecker.MIN_TIME_TO_WAIT : Integer.parseInt(NetworkTimeoutProperties.getProperty("peppermint_rq"));
				NetworkTimeChecker checker = new NetworkTimeChecker(3, lastTimeToWait);

				// Each pass is one attempt. Every pass calls stopRetry except a socket timeout
				// after which errorOccured returns normally; only that case goes round the loop
				// again.
				while (checker.shouldRetry()) {
					long timestamp = System.currentTimeMillis();

					connection = null;

					try {
						URL _url = new URL(mUrl);
						connection = (HttpURLConnection) _url.openConnection();

						// The verifier passes every check to the default HttpsURLConnection
						// verifier, so host names are checked exactly as without it.
						if (connection instanceof HttpsURLConnection) {
							((HttpsURLConnection)connection).setHostnameVerifier(new HostnameVerifier() {
								public boolean verify(String s, SSLSession sslSession) {
									return HttpsURLConnection.getDefaultHostnameVerifier().verify(s, sslSession);
								}
							});
						}

						// The stored cookie string is only logged here; it is not attached to the
						// request.
						String cookieString = WebCookieManager.getCookieString(cookieURL);

						PeppermintLog.i("request cookieString = " + (cookieString != null ? cookieString : "null"));

						connection.setRequestProperty("Content-Type", "text/plain; charset=utf-8");
						PeppermintLog.i("Accept-Language : "+ModuleManager.getDatas(Peppermint.getPeppermintMainActivity()).getGameLanguage()+"-"+ Locale.getDefault().getCountry());
						// Accept-Language joins the game language and the device country with a
						// hyphen. A game language of ko on a device whose country is KR sends
						// ko-KR.
						connection.setRequestProperty("Accept-Language", ModuleManager.getDatas(Peppermint.getPeppermintMainActivity()).getGameLanguage()+"-"+Locale.getDefault().getCountry());


						connection.setConnectTimeout((int) checker.getTimeToWait());
						connection.setReadTimeout((int) checker.getTimeToWait());
						connection.setRequestMethod("POST");
						connection.setDoInput(true);
						connection.setDoOutput(true);

						// Getting the output stream opens the connection. getBytes encodes the
						// body with the platform default charset.
						OutputStream os = connection.getOutputStream();
						os.write(jsonStr.getBytes());
						os.flush();
						os.close();

						InputStream in;
						int resultCode = connection.getResponseCode();
						PeppermintLog.i("ResponseCode="+resultCode);
						// Status 400 and above is read from the error stream, so a server error
						// body still reaches the JSON parser and the callback.
						if (resultCode >= 400) {
							in = connection.getErrorStream();
						} else {
							in = connection.getInputStream();
						}

						ByteArrayOutputStream buff = new ByteArrayOutputStream();

						byte[] tmp = new byte[8096];
						int info;

						// Reads until read returns -1 at end of stream. The 8096-byte buffer only
						// limits the size of each chunk read, not the size of the body.
						while ((info = in.read(tmp)) > 0) {
							buff.write(tmp,0, info);
						}

						// The Set-Cookie value is only logged; syncCookie is then asked to bring
						// the cookie store in line.
						cookieString = connection.getHeaderField("Set-Cookie");
						PeppermintLog.i("request Server sent cookieValue : " + cookieString);
						
						WebCookieManager.syncCookie();

						mResponseJSONString = buff.toString();
						PeppermintLog.i("response="+mResponseJSONString);

						// The elapsed time of this attempt is handed to the checker, and the value
						// it then reports is saved as peppermint_rq for the next request. An
						// attempt that took 850 ms passes 850.
						checker.setTimeToWait((int) (System.currentTimeMillis() - timestamp));
						NetworkTimeoutProperties.setProperty("peppermint_rq", String.valueOf(checker.getTimeToWait()));
						NetworkTimeoutProperties.storeProperties();

						// stopRetry runs before the callback, so the loop ends after this pass
						// whatever the callback does.
						checker.stopRetry();

						JSONObject response = null;
						try {
							response = new JSONObject(mResponseJSONString);
						} catch (JSONException e) {
							// A body that is not JSON, such as an HTML error page, becomes error
							// 2101 tagged with the request type.
							response = new JSONObject();
							response.put("type", mType);
							response.put("error_code", 2101);
							response.put("error_msg", "Invalid JSON Format");
						}
						cb.run(response);
					} catch (SocketTimeoutException e) {
						e.printStackTrace();
						try {
							// If errorOccured returns normally, another attempt follows. Once it
							// throws, retries are over and the caller receives error 2100.
							checker.errorOccured();
						} catch (Exception e2) {
							PeppermintLog.i("PeppermintRequest request : "+e2.toString());

							// The time spent on the failed attempt is still saved as the new
							// starting timeout.
							checker.setTimeToWait((int) (System.currentTimeMillis() - timestamp));
							NetworkTimeoutProperties.setProperty("peppermint_rq", String.valueOf(checker.getTimeToWait()));
							NetworkTimeoutProperties.storeProperties();

							checker.stopRetry();

							JSONObject timeoutResponse = new JSONObject();
							try {
								timeoutResponse.put("type", mType);
								timeoutResponse.put("error_code", 2100);
								timeoutResponse.put("error_msg", "Connection Timeout");
							} catch (JSONException e1) {
								e1.printStackTrace();
							}
							cb.run(timeoutResponse);
						}
					} catch (Exception e) {
						// Any other failure, such as a malformed URL or a refused connection, ends
						// retries at once and reports 2000 with the exception text.
						e.printStackTrace();
						checker.stopRetry();

						JSONObject response = new JSONObject();
						try {
							response.put("type", mType);
							response.put("error_code", 2000);
							response.put("error_msg", e.toString());
						} catch (JSONException e1) {
							e1.printStackTrace();
						}
						cb.run(response);
					} finally {
						// Runs after every attempt, including the one that invoked the callback.
						if (connection != null) {
							PeppermintLog.i("connection is not null. so try to disconnect.");
							connection.disconnect();
						}
					}
				}
			}
		}).start();

		return this;
	}
	
	
	
	/**
	 * Same attempt loop as request, but the response is post-processed by path before anything is
	 * reported. guest/key leads to requestGuestGenerate, and v2 user data leads to
	 * requestUserProfile calls. On those paths the callback comes from the follow-up call, not
	 * from this method.
	 */
	public PeppermintRequest requestInnerSync(final String url, final String subPath, final JSONObject jObj, final PeppermintCallback cb) {
		PeppermintLog.i("requestInnerSync url="+url+" subPath="+subPath+" jObj="+jObj);
		
		mUrl = url + subPath;
		requestUrl = url;
		
		// mType 을 새 API 에 맞게 변환
		if(subPath.equals("guest/key")){
			// The caller sees guest/create as the type of the guest/key call.
			mType = "guest/create";
			PeppermintLog.i("requestInnerSync, mType(convert guest api type) : "+mType);
		}else if(subPath.contains("v2/")){
			// Only the first v2/ is removed, so v2/friend/list is reported as friend/list.
			mType = subPath.replaceFirst("v2/", "");
			PeppermintLog.i("requestInnerSync, mType(convert v2 api type) : "+mType);
		}else{
			mType = subPath;
		}

		final String cookieURL = PeppermintURL.PEPPERMINT_QPYOU_COOKIE_URL;

		// The worker thread also makes every follow-up call, so requestUserProfile's join blocks
		// this worker, not the caller of requestInnerSync.
		new Thread(new Runnable() {
			@Override
			public void run() {
				HttpURLConnection 	connection = null;;

				String jsonStr 	 = jObj == null ? "" : jObj.toString();
				JSONObject obj = jObj == null ? new JSONObject() : jObj;
				// network data 적용
				obj = ModuleManager.getDatas(Peppermint.getPeppermintMainActivity()).addNetworkDataFromJson(obj);
				if(obj != null)
					jsonStr = obj.toString();
				PeppermintLog.i("request, jsonStr : "+jsonStr);

				NetworkTimeoutProperties.loadProperties();
				int lastTimeToWait = NetworkTimeoutProperties.getProperty("peppermint_rq") == null ? (int)NetworkTimeChecker.MIN_TIME_TO_WAIT : Integer.parseInt(NetworkTimeoutProperties.getProperty("peppermint_rq"));;
				NetworkTimeChecker checker = new NetworkTimeChecker(3, lastTimeToWait);


				while (checker.shouldRetry()) {
					long timestamp = System.currentTimeMillis();

					try{
						URL _url = new URL(mUrl);
						connection = null;
						connection = (HttpURLConnection) _url.openConnection();
						String cookieString;

						if (connection instanceof HttpsURLConnection) {
							((HttpsURLConnection)connection).setHostnameVerifier(new HostnameVerifier() {
								public boolean verify(String s, SSLSession sslSession) {
									return HttpsURLConnection.getDefaultHostnameVerifier().verify(s, sslSession);
								}
							});
						}

						cookieString = WebCookieManager.getCookieString(cookieURL);

						PeppermintLog.i("request cookieString = " + (cookieString != null ? cookieString : "null"));

						connection.setRequestProperty("Content-Type", "text/plain; charset=utf-8");
						// game language 적용
						PeppermintLog.i("Accept-Language : "+ModuleManager.getDatas(Peppermint.getPeppermintMainActivity()).getGameLanguage()+"-"+ Locale.getDefault().getCountry());
						connection.setRequestProperty("Accept-Language", ModuleManager.getDatas(Peppermint.getPeppermintMainActivity()).getGameLanguage()+"-"+Locale.getDefault().getCountry());
						connection.setConnectTimeout((int) checker.getTimeToWait());
						connection.setReadTimeout((int) checker.getTimeToWait());
						connection.setRequestMethod("POST");
						connection.setDoInput(true);
						connection.setDoOutput(true);

						OutputStream os = connection.getOutputStream();
						os.write(jsonStr.getBytes());
						os.flush();
						os.close();

						InputStream in = null;
						int resultCode = connection.getResponseCode();
						PeppermintLog.i("ResponseCode="+resultCode);
						if(resultCode >= 400) {
							in = connection.getErrorStream();
						}else{
							in = connection.getInputStream();
						}

						ByteArrayOutputStream buff = new ByteArrayOutputStream();

						byte [] tmp = new byte[8096];
						int info = -1;

						while ((info = in.read(tmp)) > 0) {
							buff.write(tmp,0, info);
						}

						cookieString = connection.getHeaderField("Set-Cookie");
						PeppermintLog.i("request Server sent cookieValue : " + cookieString);

						WebCookieManager.syncCookie();

						mResponseJSONString = buff.toString();
						PeppermintLog.i("response="+mResponseJSONString);

						checker.setTimeToWait((int) (System.currentTimeMillis() - timestamp));
						NetworkTimeoutProperties.setProperty("peppermint_rq", String.valueOf(checker.getTimeToWait()));
						NetworkTimeoutProperties.storeProperties();

						checker.stopRetry();

						JSONObject response = null;
						try {
							response = new JSONObject(mResponseJSONString);
						} catch (JSONException e) {
							response = new JSONObject();
							response.put("type", mType);
							response.put("error_code", 2101);
							response.put("error_msg", "Invalid JSON Format");
						}

						// 새 API type 처리
						// guest/key : public_key 가 있으면 guest/generate 호출
						// v2 API : profile/get-user 로 프로필 이미지와 이름 갱신
						if(subPath.equals("guest/key")){
							// A public_key means the server issued a key. The whole response,
							// including the key and any signature, is passed to
							// requestGuestGenerate, which then invokes cb.
							if(response.has("public_key")){
								if(connection != null){
									connection.disconnect();
								}
								requestGuestGenerate(requestUrl, "guest/generate", mType, response, cb);
								// Returning from run leaves the attempt loop, which stopRetry had
								// already ended. The finally block still runs and disconnects the
								// connection again.
								return;
							}else{
								if(response.has("type"))
									response.remove("type");
							}
							// Without a key, the response is retagged guest/create and reported as
							// error 2000. Any error_code or error_msg the server sent is
							// overwritten.
							try {
								response.put("type", mType);
								response.put("error_code", 2000);
								response.put("error_msg", "can not find key");
								cb.run(response);
							} catch (Exception e){
								PeppermintLog.i("json put type exception (about guest key)");
								e.printStackTrace();
							}
							return;
						}else if(subPath.contains("v2/")){
							// Paths for which PeppermintURL.isUserHubUidApi returns false, other
							// than user/me, are handled as list responses. user/me and hub uid
							// paths are handled as one user with a top-level uid.
							if(!mType.equals("user/me") && !PeppermintURL.isUserHubUidApi(mType)){
								if(connection != null){
									connection.disconnect();
								}

								// Multi user
								if(response.has("user_list") || response.has("friend_list") || response.has("receive_list")){
									// The counters are reset and the chunk count computed before
									// the first requestUserProfile call. Computing the count also
									// sets userInfoListKey, which getUidList and
									// renewProfileImageAndName read.
									setUserInfo(response, mType);
									profileGetUserReqCnt = 0;
									profileGetUserMaxReqCnt = getRequestUserProfileCnt(response);
									PeppermintLog.i("profileGetUserMaxReqCnt(Multi users data) : "+profileGetUserMaxReqCnt);

									for (int i = 0; i < profileGetUserMaxReqCnt; i++) {
										// Chunk i covers list positions 300*i to 300*i+299.
										// Because requestUserProfile waits for its worker, the
										// chunks run one after another, and the last one delivers
										// the merged userInfo. Each call also overwrites mUrl with
										// the profile endpoint.
										requestUserProfile(requestUrl, "profile/get-user", mType, response, i, cb);
									}
									return;
								}
								if(response.has("type"))
									response.remove("type");
								// A response without user data is passed on with its type replaced
								// by the converted one. If that put fails, no callback is made.
								try {
									response.put("type", mType);
								} catch (Exception e){
									PeppermintLog.i("json put type exception (about user/me, user{hub_uid} error)");
									e.printStackTrace();
									return;
								}
								PeppermintLog.i("new response(about v2 api): "+response.toString());
								cb.run(response);
								return;
							}

							if(connection != null){
								connection.disconnect();
							}

							// Single user
							if(response.has("uid")){
								// A top-level uid gets a single profile lookup with chunk index 0.
								setUserInfo(response, mType);
								profileGetUserReqCnt = 0;
								profileGetUserMaxReqCnt = getRequestUserProfileCnt(response);
								PeppermintLog.i("profileGetUserMaxReqCnt(single user data) : "+profileGetUserMaxReqCnt);

								requestUserProfile(requestUrl, "profile/get-user", mType, response, 0, cb);
								return;
							}
							if(response.has("type"))
								response.remove("type");
							try {
								response.put("type", mType);
							} catch (Exception e){
								PeppermintLog.i("json put type exception (about user/me, user{hub_uid} error)");
								e.printStackTrace();
								return;
							}
							PeppermintLog.i("new response(about v2 api) : "+response.toString());
							cb.run(response);
							return;
						}
						// Paths that are neither guest/key nor v2 get the parsed response
						// unchanged.
						cb.run(response);

					} catch (SocketTimeoutException e) {
						e.printStackTrace();
						try {
							// Timeout handling is the same as in request: retry while errorOccured
							// returns normally, then report 2100.
							checker.errorOccured();
						}
						catch (Exception e2) {
							PeppermintLog.i("PeppermintRequest request : "+e2.toString());

							checker.setTimeToWait((int) (System.currentTimeMillis() - timestamp));
							NetworkTimeoutProperties.setProperty("peppermint_rq", String.valueOf(checker.getTimeToWait()));
							NetworkTimeoutProperties.storeProperties();

							checker.stopRetry();

							JSONObject timeoutResponse = new JSONObject();
							try {
								timeoutResponse.put("type", mType);
								timeoutResponse.put("error_code", 2100);
								timeoutResponse.put("error_msg", "Connection Timeout");
							} catch (JSONException e1) {
								e1.printStackTrace();
							}
							cb.run(timeoutResponse);
						}

					} catch (Exception e) {
						e.printStackTrace();
						checker.stopRetry();
						JSONObject response = new JSONObject();
						try {
							response.put("type", mType);
							response.put("error_code", 2000);
							response.put("error_msg", e.toString());
						} catch (JSONException e1) {
							e1.printStackTrace();
						}
						cb.run(response);

					} finally {
						if(connection != null){
							PeppermintLog.i("connection is not null. so try to disconnect.");
							connection.disconnect();
						}
					}
				}
			}
		}).start();

		return this;
	}
	
	
	
	/**
	 * Fetches profile data for one chunk of uids; requestCnt is the zero-based chunk index. It
	 * waits for its worker with join, so the calling thread blocks until the attempt loop ends. It
	 * calls cb only when this chunk is the last one expected.
	 */
	public PeppermintRequest requestUserProfile(final String url, final String subPath, final String originSubPath, final JSONObject jObj,
												final int requestCnt, final PeppermintCallback cb){
		PeppermintLog.i("requestUserProfile");
		if(subPath.equals("profile/get-user")){
			// The profile lookup goes to the profile API host. The url argument is used only for
			// other subPaths.
			mUrl = PeppermintURL.PEPPERMINT_PROFILE_API_URL + subPath;
			PeppermintLog.i("requestUserProfile mUrl : "+mUrl);
		}else{
			mUrl = url + subPath;
		}
		PeppermintLog.i("requestUserProfile url = "+url+", subPath = "+subPath+", jObj = "+jObj+", requestCnt = "+requestCnt+", originSubPath = "+originSubPath);

		// 새 API type 을 key 값으로 사용
		mType = originSubPath;

		final String cookieURL = PeppermintURL.PEPPERMINT_QPYOU_COOKIE_URL;

		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				HttpURLConnection 	connection;

				String jsonStr 	 = jObj == null ? "" : jObj.toString();
				// Only profile/get-user fills the body; for any other subPath the POST body is an
				// empty JSON object.
				JSONObject postData = new JSONObject();

				/**
				 profile/get-user http data : hive_country, user_id
				_ user_id(only one) : 하나의 Uid 인 경우 string uid
				_ user_id(uid list) : uid list 인 경우 Json Array uid 값
				 */
				if(subPath.equals("profile/get-user")){
					try{
						PeppermintLog.i("requestUserProfile profile/get-user");
						postData.put("hive_country", ModuleData.getInstance(Peppermint.getPeppermintMainActivity()).getHiveCountry());

						List<String> uidList = new ArrayList<String>();
						uidList = getUidList(mType, jObj, requestCnt);
						// One uid is sent as a string and several as a JSON array. A null list,
						// from an empty or unreadable uid list, sends user_id as JSON null.
						if((uidList != null) && (uidList.size() == 1)){
							PeppermintLog.i("requestUserProfile only one uid");
							postData.put("user_id", uidList.get(0));
						}else if((uidList != null) && (uidList.size() > 1)){
							PeppermintLog.i("requestUserProfile uid list (size : "+uidList.size()+")");
							postData.put("user_id", new JSONArray(uidList));
						}else{
							postData.put("user_id", JSONObject.NULL);
						}

					}catch(Exception e){
						PeppermintLog.i("exception : put json data exception for profile API");
						e.printStackTrace();

						// If building the body fails, an empty object is sent instead.
						postData = new JSONObject();
					}
				}

				if(postData != null)
					PeppermintLog.i("profile/get-user request data : " + postData.toString());

				NetworkTimeoutProperties.loadProperties();
				int lastTimeToWait = NetworkTimeoutProperties.getProperty("peppermint_rq") == null ? (int)NetworkTimeChecker.MIN_TIME_TO_WAIT : Integer.parseInt(NetworkTimeoutProperties.getProperty("peppermint_rq"));;
				NetworkTimeChecker checker = new NetworkTimeChecker(3, lastTimeToWait);

				while (checker.shouldRetry()) {
					long timestamp = System.currentTimeMillis();

					connection = null;
					try{
						URL _url = new URL(mUrl);
						connection = (HttpURLConnection)_url.openConnection();

						if (connection instanceof HttpsURLConnection) {
							((HttpsURLConnection)connection).setHostnameVerifier(new HostnameVerifier() {
								public boolean verify(String s, SSLSession sslSession) {
									return HttpsURLConnection.getDefaultHostnameVerifier().verify(s, sslSession);
								}
							});
						}

						String cookieString = WebCookieManager.getCookieString(cookieURL);

						PeppermintLog.i("request cookieString = " + (cookieString != null ? cookieString : "null"));

						connection.setRequestProperty("Content-Type", "text/plain; charset=utf-8");
						// game language 적용
						PeppermintLog.i("Accept-Language : "+ModuleManager.getDatas(Peppermint.getPeppermintMainActivity()).getGameLanguage()+"-"+ Locale.getDefault().getCountry());
						connection.setRequestProperty("Accept-Language", ModuleManager.getDatas(Peppermint.getPeppermintMainActivity()).getGameLanguage()+"-"+ Locale.getDefault().getCountry());

						connection.setConnectTimeout((int) checker.getTimeToWait());
						connection.setReadTimeout((int) checker.getTimeToWait());
						connection.setRequestMethod("POST");
						connection.setDoInput(true);
						connection.setDoOutput(true);

						OutputStream os = connection.getOutputStream();
						os.write(postData.toString().getBytes());
						os.flush();
						os.close();

						InputStream in;
						int resultCode = connection.getResponseCode();
						PeppermintLog.i("ResponseCode="+resultCode);
						if (resultCode >= 400) {
							in = connection.getErrorStream();
						} else {
							in = connection.getInputStream();
						}

						ByteArrayOutputStream buff = new ByteArrayOutputStream();
						byte [] tmp = new byte[8096];
						int info = -1;

						while ((info = in.read(tmp)) > 0) {
							buff.write(tmp,0, info);
						}

						cookieString = connection.getHeaderField("Set-Cookie");
						PeppermintLog.i("request Server sent cookieValue : " + cookieString);

						// Device 쿠키 동기화
						WebCookieManager.syncCookie();

						mResponseJSONString = buff.toString();
						PeppermintLog.i("response="+mResponseJSONString);
						PeppermintLog.i("asyncRequest, timestamp(end) : "+System.currentTimeMillis());

						checker.setTimeToWait((int) (System.currentTimeMillis() - timestamp));
						NetworkTimeoutProperties.setProperty("peppermint_rq", String.valueOf(checker.getTimeToWait()));
						NetworkTimeoutProperties.storeProperties();

						checker.stopRetry();

						// profile/get-user user data 에 대해서 image와 name만 업데이트 진행
						try{
							JSONObject response = new JSONObject(mResponseJSONString);
							// optInt yields 0 when result_code is missing or not numeric, so such
							// a response is merged as well. Any other code leaves the inner sync
							// data unchanged.
							int resultCode2 = response.optInt("result_code");
							// result_code 0 인 경우 응답 데이터 사용, 나머지 에러 경우 inner sync 에서 받은 데이터 업데이트 없이 사용
							if(resultCode2 == 0){
								userInfo = renewProfileImageAndName(userInfo, response);
							}
						}catch (JSONException e) {
							// A body that is not JSON is only logged, and the chunk still counts
							// as finished.
							e.printStackTrace();
							PeppermintLog.i("response data JSONException");
						}
					} catch (SocketTimeoutException e) {
						// Timeouts are retried as in request, but no error reaches the callback.
						// After the last retry, the chunk counts as finished with its data not
						// refreshed.
						e.printStackTrace();
						try {
							checker.errorOccured();
						}
						catch (Exception e2) {
							PeppermintLog.i("PeppermintRequest request : "+e2.toString());

							checker.setTimeToWait((int) (System.currentTimeMillis() - timestamp));
							NetworkTimeoutProperties.setProperty("peppermint_rq", String.valueOf(checker.getTimeToWait()));
							NetworkTimeoutProperties.storeProperties();

							checker.stopRetry();
						}
					} catch (Exception e) {
						// Any other failure also ends this chunk without a callback of its own.
						e.printStackTrace();
						checker.stopRetry();

					} finally {
						if(connection != null){
							PeppermintLog.i("connection is not null. so try to disconnect.");
							connection.disconnect();
						}
					}
				}
			}
		});
		thread.start();
		try {
			// join runs consecutive calls from requestInnerSync one chunk at a time on its worker
			// thread.
			thread.join();
			// The counter advances after every chunk, successful or not, so the final callback
			// still fires when some lookups failed. With 650 uids, the third call brings the
			// counter to 3 and triggers delivery.
			profileGetUserReqCnt = profileGetUserReqCnt + 1;

			PeppermintLog.i("requestUserProfile, now profileGetUserReqCnt : "+profileGetUserReqCnt
					+", profileGetUserMaxReqCnt : "+profileGetUserMaxReqCnt);
			if(profileGetUserReqCnt == profileGetUserMaxReqCnt){
				PeppermintLog.i("requestUserProfile, finally response, userInfo : "+userInfo.toString());

				cb.run(userInfo);

				// refresh UserInfo data
				userInfo = null;
				// Clearing these, together with userInfo, lets the next chain start from a fresh
				// merge. Until then, the next requestInnerSync overwrites userInfo and recomputes
				// both counters itself.
				userInfoListKey = null;
				profileGetUserMaxReqCnt = 0;
				profileGetUserReqCnt = 0;
			}

		} catch (Exception e) {
			// If the wait is interrupted, the counter is not updated, so this chunk never counts
			// towards the final callback.
			e.printStackTrace();
		}

		return this;
	}
	
	
	
	/**
	 * Requests a guest token. For guest/generate, the body is RSA-encrypted JSON built from the
	 * guest/key response's signature plus the app id, device id, country and an expiry stamp,
	 * encrypted with that response's public_key. The callback receives the server reply retagged
	 * with originSubPath.
	 */
	public PeppermintRequest requestGuestGenerate(final String url, final String subPath, final String originSubPath, final JSONObject jObj, final PeppermintCallback cb) {
		PeppermintLog.i("requestGuestGenerate url = "+url+", subPath = "+subPath+", jObj = "+jObj+", originSubPath = "+originSubPath);
		
		mUrl = url + subPath;
		
		// OriginSubPath(새 API 에 해당하는 type) 를 type 값으로 넣는다
		mType = originSubPath;
		
		final String cookieURL = PeppermintURL.PEPPERMINT_QPYOU_COOKIE_URL;

		new Thread(new Runnable() {
			@Override
			public void run() {
				HttpURLConnection 	connection;
				
				final String jsonStr 	 = jObj == null ? "" : jObj.toString();
				JSONObject postData = new JSONObject();
				String encJsonStr 	 = jsonStr;
				
				// data encrypt
				if(!TextUtils.isEmpty(jsonStr) && subPath.equals("guest/generate")){
					// Encryption applies only to guest/generate with non-empty input. Otherwise
					// the JSON text of jObj, or an empty string for null, is posted as it is.
					try{
						postData.put("signature", jObj.optString("signature"));
						postData.put("appid", Peppermint.getAppId());
						postData.put("did", ModuleData.getInstance(Peppermint.getPeppermintMainActivity()).getDID());
						postData.put("hive_country", ModuleData.getInstance(Peppermint.getPeppermintMainActivity()).getHiveCountry());

						// Expire Time for Token
						String expireTime = Long.valueOf(System.currentTimeMillis() / 1000).toString();
						// The expiry is the current epoch time in seconds as a decimal string, so
						// 12345678 ms gives 12345.
						postData.put("expire_time", expireTime);						
					}catch(Exception e){
						PeppermintLog.i("exception : put json data exception for GUEST API");
						e.printStackTrace();
						
						JSONObject obj = new JSONObject();
						try {
							obj.put("type", mType);
							obj.put("error_code", 2000);
							obj.put("error_msg", "set json data error");
						} catch (JSONException je) {
							PeppermintLog.i("put json exception");
							je.printStackTrace();
						}
						// Both failures before the loop report 2000 and return before any network
						// request is made.
						cb.run(obj);
						return;
					}

					PeppermintLog.i("RSA Encrypt start, plain data : "+postData.toString());
					try{
						// The cipher text returned by RsaEncrypt becomes the request body in place
						// of the plain JSON.
						encJsonStr = PeppermintEncryption.RsaEncrypt(postData.toString(), jObj.optString("public_key"));
					}catch(Exception e){
						PeppermintLog.i("exception : encrypt exception for GUEST API");
						e.printStackTrace();
						
						JSONObject obj = new JSONObject();
						try {
							obj.put("type", mType);
							obj.put("error_code", 2000);
							obj.put("error_msg", "encrypt error");
						} catch (JSONException je) {
							PeppermintLog.i("put json exception");
							je.printStackTrace();
						}
						cb.run(obj);
						return;
					}
					PeppermintLog.i("RSA Encrypt end, cipher data : "+encJsonStr.toString());
				}


				NetworkTimeoutProperties.loadProperties();
				int lastTimeToWait = NetworkTimeoutProperties.getProperty("peppermint_rq") == null ? (int)NetworkTimeChecker.MIN_TIME_TO_WAIT : Integer.parseInt(NetworkTimeoutProperties.getProperty("peppermint_rq"));;
				NetworkTimeChecker checker = new NetworkTimeChecker(3, lastTimeToWait);


				while (checker.shouldRetry()) {
					long timestamp = System.currentTimeMillis();

					connection = null;

					try{
						URL _url = new URL(mUrl);
						connection = (HttpURLConnection)_url.openConnection();
						String cookieString;

						if (connection instanceof HttpsURLConnection) {
							((HttpsURLConnection)connection).setHostnameVerifier(new HostnameVerifier() {
								public boolean verify(String s, SSLSession sslSession) {
									return HttpsURLConnection.getDefaultHostnameVerifier().verify(s, sslSession);
								}
							});
						}

						cookieString = WebCookieManager.getCookieString(cookieURL);

						PeppermintLog.i("request cookieString = " + (cookieString != null ? cookieString : "null"));

						connection.setRequestProperty("Content-Type", "text/plain; charset=utf-8");
						// game language 적용
						PeppermintLog.i("Accept-Language : "+ModuleManager.getDatas(Peppermint.getPeppermintMainActivity()).getGameLanguage()+"-"+ Locale.getDefault().getCountry());
						connection.setRequestProperty("Accept-Language", ModuleManager.getDatas(Peppermint.getPeppermintMainActivity()).getGameLanguage()+"-"+Locale.getDefault().getCountry());

						connection.setConnectTimeout((int) checker.getTimeToWait());
						connection.setReadTimeout((int) checker.getTimeToWait());
						connection.setRequestMethod("POST");
						connection.setDoInput(true);
						connection.setDoOutput(true);

						OutputStream os = connection.getOutputStream();
						os.write(encJsonStr.getBytes());
						os.flush();
						os.close();

						InputStream in;
						int resultCode = connection.getResponseCode();
						PeppermintLog.i("ResponseCode="+resultCode);
						if(resultCode >= 400) {
							in = connection.getErrorStream();
						}else{
							in = connection.getInputStream();
						}

						ByteArrayOutputStream buff = new ByteArrayOutputStream();

						byte [] tmp = new byte[8096];
						int info = -1;

						while ((info = in.read(tmp)) > 0) {
							buff.write(tmp,0, info);
						}

						cookieString = connection.getHeaderField("Set-Cookie");
						PeppermintLog.i("request Server sent cookieValue : " + cookieString);

						WebCookieManager.syncCookie();

						mResponseJSONString = buff.toString();
						PeppermintLog.i("response="+mResponseJSONString);
						PeppermintLog.i("asyncRequest, timestamp(end) : "+System.currentTimeMillis());

						checker.setTimeToWait((int) (System.currentTimeMillis() - timestamp));
						NetworkTimeoutProperties.setProperty("peppermint_rq", String.valueOf(checker.getTimeToWait()));
						NetworkTimeoutProperties.storeProperties();

						checker.stopRetry();

						JSONObject response = null;
						try {
							response = new JSONObject(mResponseJSONString);
							
							// Originsubpath 를 type 값으로 응답메시지 전달
							if(response.has("type") && response.optString("type").equals("guest/generate")){
								// put overwrites any type the server set, so callers see
								// guest/create when this call came from the guest/key path of
								// requestInnerSync.
								response.remove("type");
							}
							response.put("type", mType);
							
						} catch (JSONException e) {
							response = new JSONObject();
							response.put("type", mType);
							response.put("error_code", 2101);
							response.put("error_msg", "Invalid JSON Format");
						}
						cb.run(response);

					} catch (SocketTimeoutException e) {
						e.printStackTrace();
						try {
							checker.errorOccured();
						}
						catch (Exception e2) {
							PeppermintLog.i("PeppermintRequest request : " + e2.toString());

							checker.setTimeToWait((int) (System.currentTimeMillis() - timestamp));
							NetworkTimeoutProperties.setProperty("peppermint_rq", String.valueOf(checker.getTimeToWait()));
							NetworkTimeoutProperties.storeProperties();

							checker.stopRetry();

							JSONObject obj = new JSONObject();
							try {
								obj.put("type", mType);
								obj.put("error_code", 2100);
								obj.put("error_msg", "Connection Timeout");
							} catch (JSONException e1) {
								e1.printStackTrace();
							}
							cb.run(obj);
						}

					} catch (Exception e) {
						e.printStackTrace();
						checker.stopRetry();

						JSONObject response = new JSONObject();
						try {
							response.put("type", mType);
							response.put("error_code", 2000);
							response.put("error_msg", e.toString());
						} catch (JSONException e1) {
							e1.printStackTrace();
						}
						cb.run(response);

					} finally {
						if(connection != null){
							PeppermintLog.i("connection is not null. so try to disconnect.");
							connection.disconnect();
						}
					}
				}
			}
		}).start();

		return this;
	}

	
	
	/**
	 * Returns the uids of chunk requestCnt from the array under userInfoListKey. With no list key,
	 * it returns a one-element list holding the top-level uid. A null return means an empty array
	 * or a read error, for example a chunk index past the end of the array.
	 */
	private List<String> getUidList(String originSubPath, JSONObject jObj, int requestCnt){
		PeppermintLog.i("getUidList");
		
		/**
         uid list key 값 종류 : user_list, friend_list, receive_list
         없는 경우 단일 uid 사용
        */

		List<String> uidList = new ArrayList<String>();

		try{
			if(!TextUtils.isEmpty(userInfoListKey)){
				PeppermintLog.i("getUidList, listKey : "+userInfoListKey);
				
				JSONArray uidJsonArr = jObj.getJSONArray(userInfoListKey);
				if(uidJsonArr.length() == 0){
					return null;
				}

				// Covers positions 300*requestCnt to 300*requestCnt+299 and stops at the last
				// element. With 650 entries, chunk 2 reads positions 600 to 649.
				for (int i = (ProfileGetUser_MAX_UidListSize * requestCnt) ; i < (ProfileGetUser_MAX_UidListSize * (requestCnt+1)) ; i++) {
					PeppermintLog.i("listKey cnt : "+i);
					JSONObject obj = uidJsonArr.getJSONObject(i);
					// optString gives an empty string for an entry without a uid, and that empty
					// string is still added.
					String uid = obj.optString("uid");
					uidList.add(uid);

					if((uidJsonArr.length() - 1) == i){
						break;
					}
				}
			}else{
				PeppermintLog.i("getUidList, not listKey, only one uid");
				// An empty uid from optString is sent as it is.
				String uid = jObj.optString("uid");
				uidList.add(uid);
			}
		}catch(Exception e){
			PeppermintLog.i("getUidList exception");
			e.printStackTrace();
			uidList = null;
		}
		
		return uidList;
	}

	
	
	/**
	 * Matches each user in userData to the data array of the profile response where uid equals
	 * user_id, and overwrites picture and name. It edits userData in place and returns it, even
	 * when an exception stops the merge part way.
	 */
	private JSONObject renewProfileImageAndName(JSONObject userData, JSONObject respJsonData){
		PeppermintLog.i("renewProfileImageAndName");
		
		JSONObject newUsersJson = userData;
		PeppermintLog.i("renewProfileImageAndName, match data");

		try {
			if(!TextUtils.isEmpty(userInfoListKey)){
				PeppermintLog.i("renewProfileImageAndName, process list("+userInfoListKey+") data");

				// Every local user is compared with every returned entry. Users belonging to other
				// chunks find no match and are left unchanged.
				JSONArray localUserData = userData.getJSONArray(userInfoListKey);
				JSONArray respUserData = respJsonData.getJSONArray("data");
				
				for (int i = 0; i < localUserData.length(); i++) {
					for (int j = 0; j < respUserData.length(); j++) {
						if(localUserData.getJSONObject(i).optString("uid").equals(respUserData.getJSONObject(j).optString("user_id")) ){
							PeppermintLog.i("renewProfileImageAndName. renewing..");

							// A matched entry without profile_img or profile_name writes an empty
							// string.
							userData.getJSONArray(userInfoListKey).getJSONObject(i).put("picture", respUserData.getJSONObject(j).optString("profile_img"));
							userData.getJSONArray(userInfoListKey).getJSONObject(i).put("name", respUserData.getJSONObject(j).optString("profile_name"));
						}
					}
				}
				
				newUsersJson = userData;
			}else{
				PeppermintLog.i("renewProfileImageAndName, process only one uid");
				
				// For a single uid, only the first element of data is checked. An empty data array
				// throws and leaves userData unchanged.
				JSONArray respUserData = respJsonData.getJSONArray("data");
				if(userData.optString("uid").equals( respUserData.getJSONObject(0).optString("user_id") )){
					PeppermintLog.i("renewProfileImageAndName, renewing...");
					
					userData.put("picture", respUserData.getJSONObject(0).optString("profile_img"));
					userData.put("name", respUserData.getJSONObject(0).optString("profile_name"));
				}
				
				newUsersJson = userData;
			}
			
		} catch (Exception e) {
			PeppermintLog.i("renewProfileImageAndName exception");
			e.printStackTrace();
		}
		
		return newUsersJson;
	}


	/**
	 * Picks the list key, checking user_list, then friend_list, then receive_list, and stores it
	 * in userInfoListKey as a side effect. Returns the number of 300-uid chunks the list needs,
	 * rounded up, with a minimum of 1.
	 */
	private int getRequestUserProfileCnt(JSONObject jObj) {
		PeppermintLog.i("getRequestUserProfileCnt");

		JSONArray uidJsonArr = new JSONArray();
		// MULTI 유저 중에 user_list, friend_list, receive_list 로 검색
		if (jObj.has("user_list")) {
			userInfoListKey = UserInfo_UserList;
		} else if (jObj.has("friend_list")) {
			userInfoListKey = UserInfo_FriendList;
		} else if (jObj.has("receive_list")) {
			userInfoListKey = UserInfo_ReceiveList;
		} else {
			userInfoListKey = "";
		}

		try {
			if (!TextUtils.isEmpty(userInfoListKey)) {
				PeppermintLog.i("getRequestUserProfileCnt, listKey : " + userInfoListKey);
				uidJsonArr = jObj.getJSONArray(userInfoListKey);

				// getJSONArray throws instead of returning null, so a key holding something other
				// than an array ends in the catch and yields 1.
				if (uidJsonArr != null) {
					// Examples: 0 entries gives 1, 600 gives 2, and 601 gives 3.
					if (uidJsonArr.length() == 0){
						return 1;
					} else if (uidJsonArr.length() % ProfileGetUser_MAX_UidListSize > 0){
						return (uidJsonArr.length() / ProfileGetUser_MAX_UidListSize) + 1;
					} else {
						return uidJsonArr.length() / ProfileGetUser_MAX_UidListSize;
					}
				}else{
					return 1;
				}
			} else {
				PeppermintLog.i("getRequestUserProfileCnt, not listKey, only one uid");
			}
		} catch (Exception e) {
			e.printStackTrace();
			PeppermintLog.i("getRequestUserProfileCnt exception");
		}
		return 1;
	}


	/**
	 * Makes jObj the shared userInfo and replaces its type with origin_type, so the final callback
	 * carries the converted type. The response object passed in is modified itself.
	 */
	private void setUserInfo(JSONObject jObj, String origin_type) {
		PeppermintLog.i("setUserInfo");
		try {
			userInfo = jObj;
			if(userInfo.has("type")){
				userInfo.remove("type");
			}
			userInfo.put("type", origin_type);
		} catch (Exception e) {
			e.printStackTrace();
			PeppermintLog.i("setUserInfo exception");
		}

		PeppermintLog.i("setUserInfo, userInfo : " + userInfo.toString());
	}
}
