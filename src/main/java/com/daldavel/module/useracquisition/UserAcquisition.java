/*
 * Provides a single shared entry point that builds request bodies from device and app data, posts
 * them through UserAcquisitionNetwork and reports results to listener callbacks on the main
 * thread. getInstance creates the object on first call and stores the application context, which
 * both request methods use to read values from ModuleData. Each request copies the current server
 * state into UserAcquisitionNetwork, builds a JSON body, then posts it; errors found before the
 * post are also delivered through the main-thread Handler instead of being returned. Empty or
 * literal "null" values are sent as JSON null through checkNull.
 */
package com.daldavel.module.useracquisition;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import com.daldavel.module.C2SModuleArgument;
import com.daldavel.module.C2SModuleConstants;
import com.daldavel.module.manager.ModuleData;
import com.daldavel.module.manager.ModuleManager;
import com.daldavel.module.manager.NetworkTimeoutProperties;
import com.daldavel.module.util.Logger;
import com.daldavel.module.util.LoggerGroup;

import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class UserAcquisition {
	/**
	 * Result codes handed to listeners inside UAResult: 0 is success and every failure code is
	 * negative, which is what UAResult.isSuccess relies on.
	 */
	public static final int USER_ACQUISITION_RESULT_OK = 0;
	public static final int USER_ACQUISITION_UNKNOWN_ERROR = -2000;
	public static final int USER_ACQUISITION_RESULT_FAIL = -1000;
	public static final int USER_ACQUISITION_INVALID_ARGUMENT = -1001;
	public static final int USER_ACQUISITION_INVALID_JSON_FORMAT = -1002;
	public static final int USER_ACQUISITION_NOT_SUPPORTED = -1005;
	public static final int USER_ACQUISITION_NETWORK_NOT_AVAILABLE = -1007;
	public static final int USER_ACQUISITION_BAD_RESPONSE = -1008;
	public static final int USER_ACQUISITION_RESPONSE_FAIL = -1009;
	

	protected Context context;
	/**
	 * Volatile so an instance written by one thread is seen by other threads reading it in
	 * getInstance.
	 */
	private static volatile UserAcquisition mUserAcquisition = null;
	private static final Logger logger = LoggerGroup.createLogger(Constants.TAG);
    
    private UserAcquisition(Context con) {
        logger.v("[" + Constants.TAG + "] create " +  Constants.TAG + ": " + Constants.Version);
        // Only the application context is stored, so this object does not keep the caller's
        // context, which may be a short-lived activity; the original context is still handed to
        // NetworkTimeoutProperties.
        context = con.getApplicationContext();
		NetworkTimeoutProperties.setContext(con);
    }

    /**
     * UserAcquisition의 인스턴스를 반환한다. (한번만 생성이 되면, 여러 인스턴스를 생성할 필요가 없다) 
     * @param con
     * @return UserAcquisition
     */
    public static UserAcquisition getInstance(Context con) {
		logger.v("[" + Constants.TAG + "] getInstance");
        // Once an instance exists, later calls return it and ignore their context argument.
        if (mUserAcquisition == null) {
        	synchronized (UserAcquisition.class) {
                mUserAcquisition = new UserAcquisition(con);
            }
        }
        return mUserAcquisition;
    }
    
    /**
     * 해당 라이브러리의 버전을 반환하는 메서드이다.
     * @return String 
     */
    public static String getVersion() {
    	return Constants.Version;
    }

    /**
     * It is provided to make debug messages be seen in logcat when QA and development tests, only.
     * 해당 메서드는 QA와 개발 테스트시에 Debug 메시지를 로그캣에서 보이도록 하기 위해 개발된 메서드이다. 해당 메서드의 인자로 true를 넣을경우, 로그캣에서 Debug 메시지를 확인할 수 있다.
     * @param TRUE or FALSE(default)
     */
    public void setLogged(boolean isLogged) {
    	logger.v("[" + Constants.TAG + " setLogged : " +  isLogged);
		// The setting goes to the static logger shared by all log calls in this class.
		logger.setLogged(isLogged);
    }

	/**
	 * Request user information from Hive server.
	 * 회원사 서버에서 Hive로 로그인을 한 뒤 그 결과로 획득된 vid, uid, did(optional) 값을 이용해 하이브 서버에 유저 정보를 요청하는 메서드. 획득된 데이터는 UAData 객체에 담겨서 반환된다.

	 * @param vid the user's viewer id.
	 *            Hive의 로그인 뷰어 id 값
	 * @param uid the user's unique id.
	 *            Hive의 회원 UID 값
	 * @param did unique id of the user's device.
	 *            Hive의 did 값
	 * @param privateField
	 *            회원사에서 유저에게 보여주는 추가 데이터 영역.
	 * @param listener
	 *            A callback to handle the result of requesting user data. {@link UserAcquisitionInterface.OnRequestUADataListener#onRequestUADataListener(UAResult result, UAData uadata)}
	 */
	public void requestUAData(final String vid, final String uid, final String did, final String privateField,
			final UserAcquisitionInterface.OnRequestUADataListener listener) {
		String gameWorld = ModuleData.getInstance(context).getServerId();
		String gameLanguage = ModuleData.getInstance(context).getGameLanguage();
		logger.v("[" + Constants.TAG + "] requestUAData - vid: " + vid + ", uid: " + uid + ", did: " + did
				+ ", gameWorld: " + gameWorld + ", gameLanguage: " + gameLanguage);

		// With no listener the request is dropped silently, since there is nowhere to report a
		// result.
		if (listener == null) {
			logger.w("[" + Constants.TAG + "] requestUAData - listener is null");
			return;
		}

		// Created here so every outcome, including the early JSON error, reaches the listener on
		// the main thread whatever thread runs this method or the network callback.
		final Handler handler = new Handler(Looper.getMainLooper());

		// The server state is copied before the post call so the post sees the current setting.
		UserAcquisitionNetwork.setServerState(ModuleManager.getInstance().getServerState());

		JSONObject params = new JSONObject();
		try {
			params.put("appid", checkNull(ModuleData.getInstance(context).getAppID()));
			params.put("vid", checkNull(vid));
			params.put("uid", checkNull(uid));
			params.put("did", checkNull(did));
			params.put("world", checkNull(gameWorld));

			String languageCode = ModuleData.getInstance(context).getLanguage();
			// A non-empty game language takes priority over the ModuleData language; for example
			// game language "ko" with language "en" sends "ko".
			String language = (!TextUtils.isEmpty(gameLanguage) ? gameLanguage : languageCode);
			params.put("language", checkNull(language));

			String country = ModuleData.getInstance(context).getCountry();
			// An empty or null country is left as is and becomes JSON null through checkNull;
			// otherwise it is upper-cased with a fixed locale, so "us" becomes "US" whatever the
			// device locale.
			country = (TextUtils.isEmpty(country) ? country : country.toUpperCase(Locale.US));
			params.put("country", checkNull(country));

			params.put("device", checkNull(ModuleData.getInstance(context).getDeviceModel()));
			params.put("app_version", checkNull(ModuleData.getInstance(context).getAppVersion()));
			params.put("os_version", checkNull(ModuleData.getInstance(context).getOSVersion()));
			params.put("lib_version", checkNull(Constants.Version));
			params.put("additionalinfo", checkNull(privateField));

			ModuleData.getInstance(context).addNetworkDataFromJson(params);
		} catch (JSONException e) {
			logger.w("[" + Constants.TAG + "] requestUAData - invalid json formet : " + e.toString());
			handler.post(new Runnable() {
				@Override
				public void run() {
					listener.onRequestUADataListener(new UAResult(USER_ACQUISITION_INVALID_JSON_FORMAT, "invalid json formet"), null);
				}
			});
			return;
		}
 
		UserAcquisitionNetwork.post(Constants.Network.Gateway.REQUEST_NETWORK_API.REQUEST_USER, params, new UserAcquisitionNetwork.OnRequestNetworkTaskListener() {
			@Override
			public void onRequestNetworkTaskListener(UAResult uaResult, String resultString) {
				// A successful network result is checked again against the result_code inside the
				// response body.
				if (uaResult.isSuccess()) {
					logger.i("[" + Constants.TAG + "] requestUAData - onRequestNetworkTaskListener : " + uaResult);
					
					final UAResult result;
					final UAData uaData;
					try {
						JSONObject object = new JSONObject(resultString);
						// getInt and getString throw if result_code or result_message is missing,
						// which the catch below turns into RESULT_FAIL.
						int resultCode = object.getInt("result_code");
						String resultMsg = object.getString("result_message");
						// Only code 0 parses UAData; any other server code becomes RESPONSE_FAIL
						// carrying the server's message, with null data.
						if(resultCode == 0) {
							result = new UAResult(USER_ACQUISITION_RESULT_OK, resultMsg);
							uaData = new UAData(resultString);
						} else {
							result = new UAResult(USER_ACQUISITION_RESPONSE_FAIL, resultMsg);
							uaData = null;
						}
						logger.d("[" + Constants.TAG + "] onRequestUADataListener - " + result + ", uaData : " + uaData);
						handler.post(new Runnable() {
							@Override
							public void run() {
								listener.onRequestUADataListener(result, uaData);
							}
						});
					} catch (Exception e) {
						String msg = "[" + Constants.TAG + "] requestUAData - UAData error : " + e.toString();
						logger.w(msg);
						final UAResult failResult = new UAResult(USER_ACQUISITION_RESULT_FAIL, msg);
						handler.post(new Runnable() {
							@Override
							public void run() {
								listener.onRequestUADataListener(failResult, null);
							}
						});
					}
				} else {
					logger.w("[" + Constants.TAG + "] requestUAData - onRequestNetworkTaskListener : " + uaResult);
					// A failed network result is passed to the listener unchanged.
					final UAResult result = uaResult;
					handler.post(new Runnable() {
						@Override
						public void run() {
							listener.onRequestUADataListener(result, null);
						}
					});
				}
			}
		});
	}

	// companion type request api
	public void requestUAType(String vid,
			String uid,
			String did,
			String privateField,
			C2SModuleArgument typeData,
			UserAcquisitionInterface.OnRequestUATypeListener listener) {
		logger.v("[" + Constants.TAG + "] requestUAType");
		String gameWorld = ModuleData.getInstance(context).getServerId();
		String gameLanguage = ModuleData.getInstance(context).getGameLanguage();
		logger.v("[" + Constants.TAG + "] requestUAType - vid: " + vid + ", uid: " + uid + ", did: " + did
				+ ", gameWorld: " + gameWorld + ", gameLanguage: " + gameLanguage);

		if (listener == null) {
			logger.w("[" + Constants.TAG + "] requestUAType - listener is null");
			return;
		}

		final Handler handler  = new Handler(Looper.getMainLooper());

		// setting api test or target
		UserAcquisitionNetwork.setServerState(ModuleManager.getInstance().getServerState());

		// check typeData
		if(typeData != null && typeData.containsKey("type")) {
			// Only the type "companion" is accepted; another type fails with RESULT_FAIL, while a
			// null typeData or one without type fails with INVALID_JSON_FORMAT.
			if(typeData.getString("type").equals("companion")){
				logger.v("[" + Constants.TAG + "] get type_webview : " + typeData.getString("type"));
			} else {
				logger.w("[" + Constants.TAG + "] requestUAType - invalid type_webview data in typeData");
				handler.post(new Runnable() {
					@Override
					public void run() {
						listener.onRequestUATypeListener(new UAResult(USER_ACQUISITION_RESULT_FAIL, "invalid type_webview data."),
								null);
					}
				});
				return;
			}
		} else {
			logger.w("[" + Constants.TAG + "] requestUAType - typeData is null, typeData has not type");
			handler.post(new Runnable() {
				@Override
				public void run() {
					listener.onRequestUATypeListener(new UAResult(USER_ACQUISITION_INVALID_JSON_FORMAT, "typeData is null, typeData has not type."),
							null);
				}
			});
			return;
		}

		// json data create
		JSONObject params = new JSONObject(); // body의 파라메터들을 담고 있는 객체 
		try {
			// user key
			{
				// The body has three nested objects: user for identity, device and locale data,
				// game for app and library versions, and promotion for the webview type and
				// optional deeplink.
				JSONObject userJson = new JSONObject();
				userJson.put("vid", checkNull(vid));
				userJson.put("uid", checkNull(uid));
				userJson.put("server_id", checkNull(ModuleData.getInstance(context).getServerId()));
				userJson.put("did", checkNull(did));
				userJson.put("mac", checkNull(ModuleData.getInstance(context).getMacAddress()));
				userJson.put("imei", checkNull(ModuleData.getInstance(context).getDeviceID()));
				userJson.put("advertising_id", checkNull(ModuleData.getInstance(context).getSyncAdvertisingID()));
				// Sent as 1 or 0 rather than a boolean.
				userJson.put("is_limit_ad_tracking", ModuleData.getInstance(context).getSyncIsLimitAdTracking() ? 1 : 0);
				userJson.put("mcc", checkNull(ModuleData.getInstance(context).getMobileCountryCode()));

				String languageCode = ModuleData.getInstance(context).getLanguage();
				String language = (!TextUtils.isEmpty(gameLanguage) ? gameLanguage : languageCode);
				userJson.put("language", checkNull(language));
				// game_language is sent as stored, while language above falls back to the
				// ModuleData language when the game language is empty.
				userJson.put("game_language", checkNull(ModuleData.getInstance(context).getGameLanguage()));
				String country = ModuleData.getInstance(context).getCountry();
				country = (TextUtils.isEmpty(country) ? country : country.toUpperCase(Locale.US));
				userJson.put("country", checkNull(country));
				userJson.put("hive_country", checkNull(ModuleData.getInstance(context).getHiveCountry()));

				// Width and height come from the default display's metrics in pixels and are sent
				// as numbers, without passing through checkNull.
				DisplayMetrics defaultMetrics = new DisplayMetrics();         
				WindowManager w = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
				w.getDefaultDisplay().getMetrics(defaultMetrics);
				logger.v("[" + Constants.TAG + "] defaultMetrics.widthPixels : " + defaultMetrics.widthPixels
						+ ", defaultMetrics.heightPixels : " + defaultMetrics.heightPixels);
				userJson.put("width", defaultMetrics.widthPixels);
				userJson.put("height", defaultMetrics.heightPixels);

				userJson.put("device", checkNull(ModuleData.getInstance(context).getDeviceModel()));
				userJson.put("os_version", checkNull(ModuleData.getInstance(context).getOSVersion()));
				ModuleData.getInstance(context).addNetworkDataFromJson(userJson);

				// game key
				JSONObject gameJson = new JSONObject();
				gameJson.put("appid", checkNull(ModuleData.getInstance(context).getAppID()));
				gameJson.put("app_version", checkNull(ModuleData.getInstance(context).getAppVersion()));
				// app_versioncode is filled with Build.VERSION.SDK_INT, the platform API level.
				gameJson.put("app_versioncode", checkNull(String.valueOf(Build.VERSION.SDK_INT)));
				gameJson.put("lib_version", checkNull(Constants.Version));
				gameJson.put("sdk_version", checkNull(String.valueOf(C2SModuleConstants.Version)));
				gameJson.put("additionalinfo", checkNull(privateField));

				// typeJson key
				JSONObject typeJson = new JSONObject();
				typeJson.put("type_webview", checkNull(typeData.getString("type")));
				// deeplink is added only when typeData has it; otherwise the key is absent rather
				// than null.
				if(typeData.containsKey("deeplink")) {
					typeJson.put("deeplink", checkNull(typeData.getString("deeplink")));
				}
				// put userdata, gamedata, promotion data
				params.put("user", userJson);
				params.put("game", gameJson);
				params.put("promotion", typeJson);

				logger.v("[" + Constants.TAG + "] body.toString() : " + params.toString());
			}
			
		} catch (JSONException e) {
			logger.w("[" + Constants.TAG + "] requestUAType - invalid json format : " + e.toString());
			handler.post(new Runnable() {
				@Override
				public void run() {
					listener.onRequestUATypeListener(new UAResult(USER_ACQUISITION_INVALID_JSON_FORMAT, "invalid json formet"),
							null);
				}
			});
			return;
		}

		logger.v("post data start");
		UserAcquisitionNetwork.post(Constants.Network.Gateway.REQUEST_NETWORK_API.REQUEST_COMPANION, params, new UserAcquisitionNetwork.OnRequestNetworkTaskListener() {
			@Override
			public void onRequestNetworkTaskListener(UAResult uaResult, String resultString) {
				// Both branches forward the network result unchanged and never supply UAData, so
				// this listener always receives null data.
				if (uaResult.isSuccess()) {
					logger.i("[" + Constants.TAG + "] companion post data success");
					logger.i("[" + Constants.TAG + "] requestUAData - onRequestNetworkTaskListener(companion/success) : " + uaResult);
					
					final UAResult result = uaResult;
					handler.post(new Runnable() {
						@Override
						public void run() {
							listener.onRequestUATypeListener(result, null);
						}
					});
				} else {
					logger.w("[" + Constants.TAG + "] requestUAType - onRequestNetworkTaskListener(companion/fail) : " + uaResult);
					logger.w("[" + Constants.TAG + "] companion post data fail");
					final UAResult result = uaResult;
					handler.post(new Runnable() {
						@Override
						public void run() {
							listener.onRequestUATypeListener(result, null);
						}
					});
				}
			}
		});
	}

	@Deprecated
	protected void sendSafariCookieData() {
		logger.i("[" + Constants.TAG + "] (deprecated) " + "sendSafariCookieData");

		return;
	}

	private static Object checkNull(String data) {
		// Maps null, empty and the literal text "null" to JSONObject.NULL so the key is still
		// written, whereas putting a Java null into a JSONObject removes the key. Other strings
		// pass through unchanged.
		return (TextUtils.isEmpty(data) || TextUtils.equals("null", data) ? JSONObject.NULL : data);
	}
}
