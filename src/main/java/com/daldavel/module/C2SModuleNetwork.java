/*
 * Sends login-gateway requests as encrypted, hashed HTTP POSTs and turns the decrypted JSON
 * replies into typed response objects. processNetworkTask serializes the request JSON and gets the
 * endpoint from selectTarget, based on server state and command. It posts the body AES-encrypted
 * with a key derived from a seconds timestamp, and sends that timestamp and a SHA-1 hex digest of
 * the plain JSON as headers. Socket-timeout retries are driven by a NetworkTimeChecker whose wait
 * time is loaded from, and saved back to, persisted timeout properties. The reply is decrypted
 * with a key derived from the server's Timestamp header, checked against its Hash header, and
 * mapped by parseReceiveData to the response class for the command.
 */
package com.daldavel.module;

import android.content.Context;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import com.daldavel.module.manager.ModuleData;
import com.daldavel.module.manager.ModuleManager;
import com.daldavel.module.manager.NetworkTimeChecker;
import com.daldavel.module.manager.NetworkTimeoutProperties;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.spec.AlgorithmParameterSpec;
import java.util.List;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;
import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class C2SModuleNetwork {

	/**
	 * Only consulted when the server state is not sandbox; it then switches to the test host,
	 * which is reached over plain http.
	 */
	protected static boolean useStaging = false;
	/**
	 * Gates LogD; while false, nothing in this class writes to logcat.
	 */
	protected static boolean isShowLog = false;

	private static final String cryptAlgorithm = "AES";
	private static final String cryptMode = "CBC";
	private static final String cryptPadding = "PKCS7Padding";
	/**
	 * One transformation string used for both directions, so a change here affects encryption of
	 * requests and decryption of replies alike.
	 */
	private static final String ENC_FORMAT = cryptAlgorithm + "/" + cryptMode	+ "/" + cryptPadding;
	private static String TAG = "C2SModule";

	/**
	 * encrypt and decrypt both use this one IV, so a reply decrypts only if it was produced with
	 * the same IV and derived key.
	 */
	private static AlgorithmParameterSpec spec = new IvParameterSpec(new byte[16]);

	/**
	 * Not instantiable; every member is reached statically.
	 */
	private C2SModuleNetwork() {
	}
	
	/**
	 * Each command selects both the endpoint path in selectTarget and the response class built in
	 * parseReceiveData.
	 */
	public static enum RequestNetworkCmd {
		/*gateway*/ LoginCenter_preLogin, LoginCenter_Login, LoginCenter_GuestLogin, LoginCenter_Logout, LoginCenter_Update, LoginCenter_GetVid, LoginCenter_GetUid,
	}

	public static class RequestPreloginData {
		public String did;
		public String gameid;
		public String appid;

		@Override
		public String toString() {
			return "appid=" + appid + ", gameid=" + gameid + ", did=" + did;
		}
	}

	/**
	 * errno starts at -1, but parseReceiveData always overwrites it from the required errno key,
	 * or throws JSONException when that key is missing.
	 */
	public static class ResponsePreloginData {
		public int errno = -1;
		public String error = null;
		public String vid = null;
		public String platform = null;
		public String uid = null;

		@Override
		public String toString() {
			return "errno=" + errno + ", error=" + error + ", vid=" + vid
					+ ", platform=" + platform + ", uid=" + uid;
		}
	}

	public static class RequestLoginData {
		public String did;
		public String platform;
		public String gameid;
		public String appid;
		public String uid;
		public String token;
		public String kakao_sdkver;
		public String kakao_hased_id;
		public String vid;
		public String sessionkey;
		public String country;
		public String language;

		@Override
		public String toString() {
			return "appid=" + appid + ", gameid=" + gameid + ", did=" + did
					+ ", platform=" + platform + ", uid=" + uid + ", token="
					+ token + ", kakao_sdkver=" + kakao_sdkver
					+ ", kakao_hased_id=" + kakao_hased_id + ", vid=" + vid
					+ ", sessionkey=" + sessionkey + ", country=" + country
					+ ", language=" + language;
		}
	}

	/**
	 * The block fields are filled only when errno is 2000; the customer button and link default to
	 * "" rather than null and stay "" when the block lacks those keys.
	 */
	public static class ResponseLoginData {
		public int errno = -1;
		public String error = null;
		public String vid = null;
		public String sessionkey = null;
		public String url = null;

		public String block_title = null;
		public String block_message = null;
		public String block_button = null;
		public int block_action = -1;
		public String block_customerButton = "";
		public String block_customerLink = "";

		@Override
		public String toString() {
			return "errno=" + errno + ", error=" + error + "vid=" + vid
					+ ", sessionkey=" + sessionkey + ", url=" + url
					+ ", block_title=" + block_title + ", block_message="
					+ block_message + ", block_button=" + block_button
					+ ", block_action=" + block_action
					+ ", block_customerButton=" + block_customerButton
					+ ", block_customerLink=" + block_customerLink;
		}
	}

	public static class RequestGuestloginData {
		public String did;
		public String gameid;
		public String appid;
		public String vid;
		public String sessionkey;
		public String country;
		public String language;

		@Override
		public String toString() {
			return "appid=" + appid + ", gameid=" + gameid + ", did=" + did
					+ ", vid=" + vid + ", sessionkey=" + sessionkey
					+ ", country=" + country + ", language=" + language;
		}
	}

	/**
	 * Same shape as the login response without url; parsed with the same errno 2000 block rule.
	 */
	public static class ResponseGuestloginData {
		public int errno = -1;
		public String error = null;
		public String vid = null;
		public String sessionkey = null;

		public String block_title = null;
		public String block_message = null;
		public String block_button = null;
		public int block_action = -1;
		public String block_customerButton = "";
		public String block_customerLink = "";		

		@Override
		public String toString() {
			return "errno=" + errno + ", error=" + error + ", vid=" + vid
					+ ", sessionkey=" + sessionkey + ", block_title="
					+ block_title + ", block_message=" + block_message
					+ ", block_button=" + block_button + ", block_action="
					+ block_action	+ ", block_customerButton=" + block_customerButton
					+ ", block_customerLink=" + block_customerLink;
		}
	}

	public static class RequestLogoutData {
		public String did;
		public String gameid;
		public String appid;
		public String vid;
		public String sessionkey;

		@Override
		public String toString() {
			return "appid=" + appid + ", gameid=" + gameid + ", did=" + did
					+ ", vid=" + vid + ", sessionkey=" + sessionkey;
		}
	}

	public static class ResponseLogoutData {
		public int errno = -1;
		public String error = null;

		@Override
		public String toString() {
			return "errno=" + errno + ", error=" + error;
		}
	}

	public static class RequestUpdateData {
		public String did;
		public String gameid;
		public String appid;
		public String vid;
		public String sessionkey;
		public String platform;
		public String uid;
		public String token;
		public String update_vid;
		public String kakao_sdkver;
		
		@Override
		public String toString() {
			return "appid=" + appid + ", gameid=" + gameid + ", did=" + did
					+ ", vid=" + vid + ", sessionkey=" + sessionkey
					+ ", platform=" + platform + ", uid=" + uid 
					+ ", token=" + token
					+ ", update_vid=" + update_vid
					+ ", kakao_sdkver=" + kakao_sdkver;
		}
	}

	/**
	 * Same shape and block rule as the guest-login response.
	 */
	public static class ResponseUpdateData {
		public int errno = -1;
		public String error = null;
		public String vid = null;
		public String sessionkey = null;

		public String block_title = null;
		public String block_message = null;
		public String block_button = null;
		public int block_action = -1;
		public String block_customerButton = "";
		public String block_customerLink = "";		

		@Override
		public String toString() {
			return "errno=" + errno + ", error=" + error + "vid=" + vid + ", sessionkey=" + sessionkey
						+ ", block_title=" + block_title + ", block_message=" + block_message
						+ ", block_button=" + block_button + ", block_action=" + block_action
					+ ", block_customerButton=" + block_customerButton
					+ ", block_customerLink=" + block_customerLink;
		}
	}

	/**
	 * Has no toString override, so logging it prints the default Object form.
	 */
	public static class RequestGetvidData {
		public String did;
		public String platform;
		public String gameid;
		public String vid;
		public String sessionkey;
		public JSONArray uid_list = null;
	}

	/**
	 * vid_list stays null when the reply has no vid_list key or its value is not an array, because
	 * optJSONArray returns null then.
	 */
	public static class ResponseGetvidData {
		public int errno = -1;
		public String error = null;
		public JSONArray vid_list = null;

		@Override
		public String toString() {
			return "errno=" + errno + ", error=" + error + ", vid_list="
					+ vid_list;
		}
	}

	public static class RequestGetuidData {
		public String did;
		public String platform;
		public String gameid;
		public String vid;
		public String sessionkey;
		public JSONArray vid_list = null;
	}

	/**
	 * uid_list follows the same null rule as vid_list in ResponseGetvidData.
	 */
	public static class ResponseGetuidData {
		public int errno = -1;
		public String error = null;
		public JSONArray uid_list = null;

		@Override
		public String toString() {
			return "errno=" + errno + ", error=" + error + ", uid_list="
					+ uid_list;
		}
	}

	/**
	 * Process respHttpClient GateWay communication
	 */
	public static synchronized Object processNetworkTask(Context context,
			RequestNetworkCmd requestCmd, JSONObject object) {

		LogD("[C2SModuleNetwork][processNetworkTask] requestCmd : "
				+ requestCmd + ", jsonData : " + object);

		// The request JSON is handed to ModuleData before anything is sent, so this happens even
		// when the request later fails.
		ModuleData.getInstance(context).addNetworkDataFromJson(object);

		String url = null;
		String header_ts = null;
		String header_hash = null;
		String strRespData = null;

		/** JSON object -> string */
		String jsonString = object.toString();
		// A null object would already have thrown on toString above, so this only guards an empty
		// serialization.
		if (TextUtils.isEmpty(jsonString))
			return null;

		url = selectTarget(requestCmd);

		NetworkTimeoutProperties.setContext(context);
		NetworkTimeoutProperties.loadProperties();
		String value_tmp;
		int timeout;

		// The stored value is in milliseconds. If none is stored yet, MIN_TIME_TO_WAIT is used; a
		// non-numeric value makes parseInt throw NumberFormatException out of this method, since
		// this code is outside the try.
		value_tmp = NetworkTimeoutProperties.getProperty("logincenter_rq");
		if (value_tmp == null)
			timeout = (int) NetworkTimeChecker.MIN_TIME_TO_WAIT;
		else
			timeout = Integer.parseInt(value_tmp);

		// Constructed with 3 and the loaded timeout; shouldRetry, getTimeToWait, errorOccured and
		// stopRetry on this object are the only things that end or continue the loop below.
		NetworkTimeChecker networkTimeChecker = new NetworkTimeChecker(3, timeout);
		
		while (networkTimeChecker.shouldRetry()) {
			// Elapsed time is measured over the whole attempt (connect, write, read), and on
			// success it becomes the next stored timeout.
			long startTime = System.currentTimeMillis();
			HttpURLConnection conn = null;
			try {
				URL uri = new URL(url);
				conn = (HttpURLConnection) uri.openConnection();
				
				/** time out */
				int currentTimeout = (int)networkTimeChecker.getTimeToWait();
				// The same value is used for both the connect and the read timeout.
				LogD("processNetworkTask timeout time : " + currentTimeout);
				conn.setConnectTimeout(currentTimeout);
				conn.setReadTimeout(currentTimeout);

				/** hash & timestamp */
				String timeStamp = String.valueOf(System.currentTimeMillis() / 1000);

				/** create hash target */
				String hashTarget = jsonString;
				// The hash covers the plain JSON, not the ciphertext, so the receiver must decrypt
				// before it can check the Hash header.
				String strHash = createHash("SHA-1", hashTarget.getBytes());
				// SHA-1 gives 40 hex characters; the first 16 become 16 key bytes in
				// creaetSecretKey, which means AES-128. The receiver must derive the same key from
				// the Timestamp header, so header and key must come from this one timeStamp value.
				String key = createHash("SHA-1", timeStamp.getBytes()).substring(0,	16);

				/** set header */
				conn.setRequestProperty("Content-Type", "text/html");
				conn.setRequestProperty("Timestamp", timeStamp);
				conn.setRequestProperty("Hash", strHash);

				/** encrypt data */
				byte[] encData;
				try {
					// CRLF makes the Base64 output use CR LF line ends, and decoding below uses
					// the same flag.
					encData = Base64.encode(encrypt(key, jsonString), Base64.CRLF);
				} catch (Exception e) {
					e.printStackTrace();
					encData = null;
				}

				String post_data = new String(encData);
				LogD("[C2SModuleNetwork][processNetworkTask] send data : " + post_data);

				// For https only, a host is accepted when its SSL session is still valid and the
				// platform's default hostname verifier also accepts it.
				if (conn instanceof HttpsURLConnection) {
					HttpsURLConnection httpsConnection = (HttpsURLConnection) conn;

					httpsConnection
							.setHostnameVerifier(new HostnameVerifier() {

								public boolean verify(String hostname,
										SSLSession session) {
									return session.isValid()
											&& HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, session);
								}

							});
				}

				// POST with both input and output must be configured before getOutputStream opens
				// the request body.
				conn.setRequestMethod("POST");
				conn.setDoInput(true);
				conn.setDoOutput(true);

				OutputStream post = conn.getOutputStream();
				// The body sent is the Base64 text, encoded as UTF-8.
				post.write(post_data.getBytes("UTF-8"));
				post.close();

				// The status code is only logged. A 4xx or 5xx status makes getInputStream throw
				// IOException, which the generic catch below turns into a null return.
				int resCode = conn.getResponseCode();
				String resMsg = conn.getResponseMessage();

				InputStream is = conn.getInputStream();
				ByteArrayOutputStream baos = new ByteArrayOutputStream();

				int read = 0; // bytes read per call
				byte[] buf = new byte[8096]; // read buffer
				// read returns -1 at end of stream and at least 1 otherwise with this non-empty
				// buffer, so > 0 reads everything.
				while ((read = is.read(buf)) > 0) { // read all data
					baos.write(buf, 0, read);
				}

				// The body is Base64 text, so the default charset used by toString does not change
				// it.
				strRespData = baos.toString();
				LogD("[C2SModuleNetwork][processNetworkTask] response code, msg, string : "
								+ resCode + "," + resMsg + "," + strRespData);

				Map<String, List<String>> headers = conn.getHeaderFields();
				// If the server omits Timestamp or Hash, get returns null and this loop throws,
				// which ends the call with null through the generic catch. When a header repeats,
				// its last value wins.
				for (String ts : headers.get("Timestamp"))
					header_ts = ts;
				for (String hash : headers.get("Hash"))
					header_hash = hash;

				// On success the elapsed milliseconds go to setTimeToWait, and whatever
				// getTimeToWait then reports is persisted, so the next call starts from the latest
				// observed duration.
				networkTimeChecker.setTimeToWait((int)(System.currentTimeMillis() - startTime));
    			NetworkTimeoutProperties.setProperty("logincenter_rq", String.valueOf(networkTimeChecker.getTimeToWait()));
    			NetworkTimeoutProperties.storeProperties();
    			
    			// Ends the while loop so the reply is processed below.
    			networkTimeChecker.stopRetry();
			} catch (SocketTimeoutException e) {
				LogD("processNetworkTask Exception e : " + e.toString());
				try {
					// On a socket timeout the checker is told about the error and the loop may try
					// again. If errorOccured throws, retries are abandoned: the elapsed time is
					// stored as on success and null is returned.
					networkTimeChecker.errorOccured();
				} catch (Exception e1) {
					LogD("processNetworkTask Exception e1 : "	+ e1.toString());
					networkTimeChecker.setTimeToWait((int)(System.currentTimeMillis() - startTime));
	    			NetworkTimeoutProperties.setProperty("logincenter_rq", String.valueOf(networkTimeChecker.getTimeToWait()));
	    			NetworkTimeoutProperties.storeProperties();
	    			
	    			networkTimeChecker.stopRetry();
					return null;
				}
			} catch (Exception e) {
				// Any other failure (bad URL, I/O error, HTTP error status, missing header, failed
				// encryption) ends without retry.
				networkTimeChecker.stopRetry();				
				return null;
			} finally {
				// Runs for every attempt, including the returns inside the catch blocks, so no
				// connection is left open.
				if(conn != null){
					LogD("[C2SModuleNetwork][processNetworkTask] connection is not null. so try to disconnect.");
					conn.disconnect();
				}				
			}
		}

		/** parse receive data. string -> JSONObject */
		if (strRespData != null) {

			try {
				// Derived like the request key, but from the server's Timestamp header rather than
				// the timestamp this method sent.
				String key = createHash("SHA-1", header_ts.getBytes())
						.substring(0, 16);
				byte[] decData = decrypt(key,
						Base64.decode(strRespData, Base64.CRLF));
				String jsonRespData = new String(decData);
				LogD("[C2SModuleNetwork][processNetworkTask] gateway responseStr ("
								+ requestCmd + ") : " + jsonRespData);
				String strHash = createHash("SHA-1", jsonRespData.getBytes());
				// createHash yields lowercase hex and equals is case-sensitive, so the Hash header
				// must match exactly; any mismatch returns null.
				if (strHash.equals(header_hash)) {
					LogD("[C2SModuleNetwork][processNetworkTask] gateway response hash equals true");
					// A JSONException from parsing is caught below and becomes null too.
					return parseReceiveData(requestCmd, jsonRespData);
				} else {
					return null;
				}
			} catch (Exception e) {
				LogD("[C2SModuleNetwork][processNetworkTask] " + e.toString());
				return null;
			}
		} else {
			return null;
		}
	}
	
	
	/**
	 * select gateway url
	 */
	protected static String selectTarget(RequestNetworkCmd requestCmd) {

		String target = "";

		StringBuffer buffer = new StringBuffer();
		// Sandbox always uses https, and useStaging is only checked outside sandbox.
		if(ModuleManager.getInstance().getServerState() == ModuleManager.SERVER_STATE.SANDBOX_SERVER) {
			buffer.append("https://");
			buffer.append("sandbox-login.gateway.example");
		} else {
			if(useStaging) {
				buffer.append("http://");
				buffer.append("test-login.gateway.example");
			} else {
				buffer.append("https://");
				buffer.append("login.gateway.example");
			}
		}

		/*gateway*/ 
		switch (requestCmd) {
		// Each case appends the command's path to the chosen host and stores the full URL.
		case LoginCenter_preLogin:
			buffer.append("/api/preLogin");
			target = buffer.toString();
			break;
		case LoginCenter_Login:
			buffer.append("/api/login");
			target = buffer.toString();
			break;
		case LoginCenter_GuestLogin:
			buffer.append("/api/guestLogin");
			target = buffer.toString();
			break;
		case LoginCenter_Logout:
			buffer.append("/api/logout");
			target = buffer.toString();
			break;
		case LoginCenter_Update:
			buffer.append("/api/update");
			target = buffer.toString();
			break;
		case LoginCenter_GetVid:
			buffer.append("/api/getVid");
			target = buffer.toString();
			break;
		case LoginCenter_GetUid:
			buffer.append("/api/getUid");
			target = buffer.toString();
			break;
		}

		return target;
	}

	/**
	 * parse and get response data
	 * 
	 * @param requestCmd request id
	 * @param responseString receive data
	 * @throws JSONException
	 */
	protected static Object parseReceiveData(RequestNetworkCmd requestCmd, String responseString) throws JSONException {
		/*gateway*/ 
		if (requestCmd == RequestNetworkCmd.LoginCenter_preLogin) {

			ResponsePreloginData data = new ResponsePreloginData();
			try {
				JSONObject json = new JSONObject(responseString);
				// errno is required via getInt. The other keys use optString, which returns ""
				// when absent, so after parsing these fields are "" rather than their null
				// defaults.
				data.errno = json.getInt("errno");
				data.error = json.optString("error");
				data.vid = json.optString("vid");
				data.platform = json.optString("platform");
				data.uid = json.optString("uid");
			} catch (JSONException e) {
				// The catch only rethrows, so a parse error reaches the caller unchanged.
				throw e;
			}
			return data;
		} else if (requestCmd == RequestNetworkCmd.LoginCenter_Login) {

			ResponseLoginData data = new ResponseLoginData();
			try {
				JSONObject json = new JSONObject(responseString);
				data.errno = json.getInt("errno");
				data.error = json.optString("error");
				data.vid = json.optString("vid");
				data.sessionkey = json.optString("sessionkey");
				data.url = json.optString("url");

				// Only errno 2000 reads the nested block object. Its action key is required via
				// getInt and throws JSONException when missing.
				if (data.errno == 2000) {
					JSONObject block = json.optJSONObject("block");
					data.block_title = block.optString("title");
					data.block_message = block.optString("message");
					data.block_button = block.optString("button");
					data.block_action = block.getInt("action");
					// The has checks leave the "" defaults in place when the block omits these
					// keys.
					if(block.has("customerButton")) {
						data.block_customerButton = block.optString("customerButton");
					}
					if(block.has("customerLink")) {
						data.block_customerLink = block.optString("customerLink");
					}
				}
			} catch (JSONException e) {
				throw e;
			}
			return data;

		} else if (requestCmd == RequestNetworkCmd.LoginCenter_GuestLogin) {

			ResponseGuestloginData data = new ResponseGuestloginData();
			try {
				JSONObject json = new JSONObject(responseString);
				data.errno = json.getInt("errno");
				data.error = json.optString("error");
				data.vid = json.optString("vid");
				data.sessionkey = json.optString("sessionkey");

				if (data.errno == 2000) {
					JSONObject block = json.optJSONObject("block");
					data.block_title = block.optString("title");
					data.block_message = block.optString("message");
					data.block_button = block.optString("button");
					data.block_action = block.getInt("action");
					if(block.has("customerButton")) {
						data.block_customerButton = block.optString("customerButton");
					}
					if(block.has("customerLink")) {
						data.block_customerLink = block.optString("customerLink");
					}
				}				
			} catch (JSONException e) {
				throw e;
			}

			return data;

		} else if (requestCmd == RequestNetworkCmd.LoginCenter_Logout) {
			
			ResponseLogoutData data = new ResponseLogoutData();
			try {
				JSONObject json = new JSONObject(responseString);
				data.errno = json.getInt("errno");
				data.error = json.optString("error");
			} catch (JSONException e) {
				throw e;
			}
			return data;
		} else if (requestCmd == RequestNetworkCmd.LoginCenter_Update) {
			
			ResponseUpdateData data = new ResponseUpdateData();
			try {
				JSONObject json = new JSONObject(responseString);
				data.errno = json.getInt("errno");				
				data.error = json.optString("error");
				data.vid = json.optString("vid");
				data.sessionkey = json.optString("sessionkey");

				if (data.errno == 2000) {
					JSONObject block = json.optJSONObject("block");
					data.block_title = block.optString("title");
					data.block_message = block.optString("message");
					data.block_button = block.optString("button");
					data.block_action = block.getInt("action");
					if(block.has("customerButton")) {
						data.block_customerButton = block.optString("customerButton");
					}
					if(block.has("customerLink")) {
						data.block_customerLink = block.optString("customerLink");
					}
				}				
			} catch (JSONException e) {
				throw e;
			}
			return data;
		} else if (requestCmd == RequestNetworkCmd.LoginCenter_GetVid) {

			ResponseGetvidData data = new ResponseGetvidData();
			try {
				JSONObject json = new JSONObject(responseString);
				data.errno = json.getInt("errno");
				data.error = json.optString("error");
				// optJSONArray leaves vid_list null when the key is absent or not an array.
				data.vid_list = json.optJSONArray("vid_list");
			} catch (JSONException e) {
				throw e;
			}
			return data;
		} else if (requestCmd == RequestNetworkCmd.LoginCenter_GetUid) {

			ResponseGetuidData data = new ResponseGetuidData();
			try {
				JSONObject json = new JSONObject(responseString);
				data.errno = json.getInt("errno");
				data.error = json.optString("error");
				data.uid_list = json.optJSONArray("uid_list");
			} catch (JSONException e) {
				throw e;
			}
			return data;
		}  else {
			// Reached only for a command with no branch above.
			return null;
		}
	}

	/*
	 * encrypt & decrypt feature
	 */
	protected static SecretKeySpec creaetSecretKey(String key) {

		// The key bytes come from the default charset. The 16 hex characters passed by
		// processNetworkTask are ASCII, giving 16 bytes, an AES-128 key.
		SecretKeySpec keySpec = new SecretKeySpec(key.getBytes(),
				cryptAlgorithm);

		return keySpec;
	}

	/**
	 * Produces the digest as lowercase hex, two characters per byte, so SHA-1's 20 bytes give 40
	 * characters.
	 */
	protected static String createHash(String hash, byte[] target) {

		String strResult = new String();

		/* Hash 생성 */
		MessageDigest md = null;
		try {
			md = MessageDigest.getInstance(hash);
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
		md.update(target);
		byte[] result = md.digest();

		if (result != null) {
			for (int i = 0; i < result.length; i++) {
				// For a Byte argument, %x prints the unsigned value, so a byte of -1 becomes "ff"
				// and 10 becomes "0a".
				strResult += String.format("%02x", result[i]);
			}

			return strResult;
		} else {
			return strResult;
		}
	}

	protected static byte[] encrypt(String plainText_key, String plainText) throws Exception {
		Cipher localCipher = Cipher.getInstance(ENC_FORMAT);
		SecretKeySpec keySpec = creaetSecretKey(plainText_key);

		// CBC with PKCS7 pads to 16-byte blocks; for example a 20-byte JSON string encrypts to 32
		// bytes, and an exact 32-byte input to 48.
		localCipher.init(Cipher.ENCRYPT_MODE, keySpec, spec);

		// The plaintext is converted with the default charset, and decrypted replies are rebuilt
		// the same way in processNetworkTask.
		return localCipher.doFinal(plainText.getBytes());
	}

	protected static byte[] decrypt(String plainText_key, byte[] cipherText_enc) throws Exception {

		Cipher localCipher = Cipher.getInstance(ENC_FORMAT);
		SecretKeySpec keySpec = creaetSecretKey(plainText_key);

		localCipher.init(Cipher.DECRYPT_MODE, keySpec, spec);

		// With a wrong key or IV, the padding check here usually fails with an exception rather
		// than returning garbage.
		return localCipher.doFinal(cipherText_enc);
	}

	private static void LogD(String msg) {
		// Messages are dropped unless isShowLog is set.
		if (isShowLog)
			Log.d(TAG, msg);
	}
}
