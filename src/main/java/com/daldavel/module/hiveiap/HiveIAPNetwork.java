/*
 * Builds request bodies for an in-app-purchase gateway, posts them over HTTP and turns the JSON
 * replies into typed Response objects. Callers either block in synchronizedRequestNetworkTask or
 * call requestNetworkTask, which runs RequestNetworkTask on a new thread and hands the result to
 * the listener on the main looper. Both paths run basePostBody, then internalRequestNetwork, which
 * posts to the static GATEWAY_TARGET_SERVER that setStaging rewrites. Market requests first probe
 * the device billing service through checkGoogleService and add the outcome to the body. Because
 * post and internalRequestNetwork are static synchronized on the same class, only one gateway call
 * runs at a time.
 */
package com.daldavel.module.hiveiap;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.text.TextUtils;

import com.daldavel.module.hiveiap.Constants.Network.Gateway.REQUEST_NETWORK_API;
import com.daldavel.module.manager.ModuleData;
import com.daldavel.module.manager.ModuleManager;
import com.daldavel.module.util.Logger;
import com.daldavel.module.util.LoggerGroup;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.List;
import java.util.Random;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HiveIAPNetwork {
	
	 static final Logger logger = LoggerGroup.createLogger("HiveIAP");
	 /**
	  * Shared by every request and read inside internalRequestNetwork, so a setStaging call
	  * changes the target of every later post, including calls already waiting on the class lock.
	  */
	 protected static String GATEWAY_TARGET_SERVER = "https://hiveiap.qpyou.cn/api/call";
		
    /**
     * Any state other than the two named ones falls to default and restores the first URL, so
     * calling this also undoes an earlier staging or sandbox switch.
     */
    protected static void setStaging(ModuleManager.SERVER_STATE isStaging) {
		switch (isStaging) {
		case STAGING_SERVER:
			GATEWAY_TARGET_SERVER = "http://test-hiveiap.daldavel.net/api/call";
			break;
		case SANDBOX_SERVER:
			GATEWAY_TARGET_SERVER = "https://sandbox-hiveiap.qpyou.cn/api/call";
			break;
		default:
			GATEWAY_TARGET_SERVER = "https://hiveiap.qpyou.cn/api/call";
			break;
		}
	}

    /**
     * base response class
     */
    public static class Response {
    	/**
    	 * Always set by both constructors, so callers can read it without a null check; subclasses
    	 * may replace it after their own parsing.
    	 */
    	public HiveIAPResult mResult;
    	public String mOriginalJson;
    	/**
    	 * Stays null when the input is empty or not valid JSON, so subclasses only touch it after
    	 * a successful base result.
    	 */
    	public JSONObject mJson;
    	
    	/**
    	 * Set to true only when the reply carries a subscription_msg_info object; the five strings
    	 * below come from that object and stay null otherwise.
    	 */
    	public boolean isShowDialog = false;
    	public String title;
        public String message;
        public String email;
        public String mdn;
        public String button;
    	
		/**
		 * Parses a raw gateway reply and maps the server result code onto a local error code,
		 * falling back to -1008 when the text is empty or cannot be parsed.
		 */
		public Response(String msg) {
			mOriginalJson = msg;
			try {
				// TextUtils.isEmpty treats both null and "" as empty, so a post that returned
				// nothing still yields a result instead of a parse failure.
				if (TextUtils.isEmpty(mOriginalJson)) {
					
					mResult = new HiveIAPResult(-1008, "request network failed");
				}
				else {
					mJson = new JSONObject(mOriginalJson);
					// getInt throws when "result" is missing or not numeric; the outer catch turns
					// that into -1008 with the exception text.
					int result = mJson.getInt("result");
					int errorCode;
					
					// Only three outcomes exist: 0 stays 0, 1000008 becomes -1010, and any other
					// value becomes -1009; for example a reply with result 5 yields -1009 with the
					// server's result_msg.
					switch (result) {
					case 0:		errorCode = 0;			break;
					case 1000008: 	errorCode = -1010; 	break;
					default:		errorCode = -1009;				break;
					}
					
					// optString returns an empty string when result_msg is absent, so the message
					// is never null here.
					mResult = new HiveIAPResult(errorCode, mJson.optString("result_msg"));
					
					// A separate try so a broken popup block only clears the dialog flag and keeps
					// the result already computed above.
					try {
						JSONObject spm = mJson.optJSONObject("subscription_msg_info");
						if (spm != null) {
							title = spm.optString("title");
							message = spm.optString("message");
							email = spm.optString("email");
							mdn = spm.optString("phone_number");
							button = spm.optString("confirm_button_text");
							
							isShowDialog = true;
						} else {
							isShowDialog = false;
						}
					} catch (Exception e) {
						logger.w("create Response Popup-data Exception: " + e.toString() + ", original: " + mOriginalJson);
						isShowDialog = false;
					}
				}				
			}
			catch (Exception e) {
				logger.w("create Response Exception: " + e.toString() + ", original: " + mOriginalJson);
				mResult = new HiveIAPResult(-1008, e.toString());
			}
		}
		
		/**
		 * Wraps a locally built result, used when no reply text exists; a null result becomes
		 * -1008 so mResult is still never null.
		 */
		public Response(HiveIAPResult result) {
			if(result == null) {
				mResult = new HiveIAPResult(-1008, "bad response content");
			}
			else {
				mResult = result;				
			}
		}
		
		/**
		 * Determine result is success or failed.
		 * 
		 * @return true if result is success, false failed.
		 */
		public boolean isSuccess() {
			// A response with no result counts as failed.
			return mResult != null ? mResult.isSuccess() : false;
		}
		
		@Override
		public String toString() {
			return "Response Info: " + mResult + "\nOriginal Message: " + mOriginalJson;
		}
    }
    
    /**
     * response market class<br>
     * 
     * protocol: 
     * <pre>
<strong>Success</strong>
{
  "result": 0, 
  "result_msg": "success", 
  "market_select_url": "...",
  "market_list": [
    ...
  ]
}
     * </pre>
     * 
     * @see Response
     * 
     */
    public static class ResponseMarket extends Response {    	
    	public Market[] mMarket_list;
    	public String mMarketSelectUrl;
    	
    	/**
    	 * The market list is only read when the base constructor reported success; on any failure
    	 * mMarket_list stays null.
    	 */
    	public ResponseMarket(String msg) {
    		super(msg);
			if (mResult.isSuccess()) {
				try {					
					// optJSONArray returns null both when the key is missing and when it is not an
					// array, and both cases become -1009.
					JSONArray list = mJson.optJSONArray("market_list");
					if (list != null) {						
					
						// An empty array is accepted and gives a zero-length list with the success
						// result unchanged.
						mMarket_list = new Market[list.length()];
						for (int i = 0; i < list.length(); ++i) {
							// Each element is handed to Market as text; a failure on any element
							// turns the whole response into -1008 and leaves the array partly
							// filled.
							mMarket_list[i] = new Market(list.getString(i));
						}
					}
					else {
						mResult = new HiveIAPResult(-1009, "market list is empty");
					}

					// Read even when the list was missing, and optString gives an empty string
					// when the key is absent.
					mMarketSelectUrl = mJson.optString("market_select_url");
				} catch (Exception e) {
					logger.w("create ResponseMarket Exception: " + e.toString() + ", original: " + msg);
					mResult = new HiveIAPResult(-1008, e.toString());
				}
			}
		}

    	public ResponseMarket(HiveIAPResult result) {
    		super(result);
		}
    }
    
    /**
     * response shop class
     * 
     * <pre>
<strong>Success</strong>
{
  "result": 0,
  "result_msg": "success",
  "shop": {
    ...
  }
}
     * </pre>
     * 
     * @see Response
     * @see Shop
     */
    public static class ResponseShop extends Response {
    	public Shop mShop;

    	public ResponseShop(String msg) {
    		super(msg);
			if (mResult.isSuccess()) {
				try {
					// Only a JSON object under "shop" counts; a missing key or a value of another
					// type becomes -1009.
					JSONObject object = mJson.optJSONObject("shop");
					if (object != null) {
						mShop = new Shop(object.toString());
					}
					else {
						mResult = new HiveIAPResult(-1009, "shop info is empty");				
					}
				} catch (Exception e) {
					logger.w("create ResponseShop Exception: " + e.toString() + ", original: " + msg);
					mResult = new HiveIAPResult(-1008, e.toString());
				}
			}
		}

    	public ResponseShop(HiveIAPResult result) {
    		super(result);
		}
    }
    
    /**
     * response shop badge class
     * 
     * <pre>
<strong>Success</strong>
{
  "result": 0,
  "result_msg": "success",
  "shop": {
    ...
  }
}
     * </pre>
     * 
     * @see Response
     * @see Badge
     */
    public static class ResponseShopBadge extends Response {
    	public Badge mBadge;

    	public ResponseShopBadge(String msg) {
    		super(msg);
			if (mResult.isSuccess()) {
				try {
					// The badge data is read from the same "shop" key the shop response uses,
					// serialized back to text for Badge.
					JSONObject object = mJson.optJSONObject("shop");
					if (object != null) {
						mBadge = new Badge(object.toString());
					}
					else {
						mResult = new HiveIAPResult(-1009, "badge info is empty");				
					}
				} catch (Exception e) {
					logger.w("create ResponseShopBadge Exception: " + e.toString() + ", original: " + msg);
					mResult = new HiveIAPResult(-1008, e.toString());
				}
			}
		}

    	public ResponseShopBadge(HiveIAPResult result) {
    		super(result);
		}
    }
    
    /**
     * response purchase class
     * 
     * protocol:
     * <pre>
<strong>Success</strong>
{
    "result" : 0,
    "result_msg" : "success",
    "product" : {
		...
	},
	"hiveiap_transaction_id": "..."
}
     * </pre>
     * 
     * @see Response
     */
    public static class ResponsePurchase extends Response {
    	public Product mProduct;
    	public String mIapTransactionId;
    	
    	public ResponsePurchase(String msg) {
    		super(msg);
			if (mResult.isSuccess()) {
				try {					
					// Unlike the other responses, a missing product keeps the success result and
					// simply leaves mProduct null.
					JSONObject product = mJson.optJSONObject("product");
					if (product != null) {
						mProduct = new Product(product.toString());
					}
					
					// Empty string, not null, when the reply has no transaction id.
					mIapTransactionId = mJson.optString("hiveiap_transaction_id");
				} catch (Exception e) {
					logger.w("create ResponsePurchase Exception: " + e.toString() + ", original: " + msg);
					mResult = new HiveIAPResult(-1008, e.toString());
				}
			}
		}

    	public ResponsePurchase(HiveIAPResult result) {
    		super(result);
		}
    }
    
    /**
     * response purchase check class
     * 
     * protocol:
     * <pre>
<strong>Success</strong>
{
    "result" : 0,
    "result_msg" : "success"
}
     * </pre>
     * 
     * @see Response
     */
    public static class ResponsePurchaseCheck extends Response {
    	
    	/**
    	 * Adds no fields; the outcome is fully described by the base result code.
    	 */
    	public ResponsePurchaseCheck(String msg) {
    		super(msg);
		}

    	public ResponsePurchaseCheck(HiveIAPResult result) {
    		super(result);
		}    	
    }
    
    /**
     * callback for response api data
     * 
     * @see HiveIAPNetwork#requestNetworkTask(Context, REQUEST_NETWORK_API, HiveIAPUser, JSONObject, OnRequestNetworkTaskListener)
     */
    public interface OnRequestNetworkTaskListener {
    	/**
    	 * call when {@link HiveIAPNetwork#requestNetworkTask(Context, REQUEST_NETWORK_API, HiveIAPUser, JSONObject, OnRequestNetworkTaskListener)} finish
    	 * 
    	 * @param api
    	 * @param response response of the request
    	 */
    	public void onRequestNetworkTaskListener(REQUEST_NETWORK_API api, Response response);
	}
    
    /**
     * Reports whether the billing service on the device could be bound; the value arrives once per
     * check along each path in checkGoogleService.
     */
    interface OnCheckGoogleServiceFinishedListener{
    	public void onCheckGoogleServiceFinishedListener(boolean isContains);
    }    
    
    /**
     * One static slot for all checks, so a second checkGoogleService call replaces the connection
     * the first one will try to unbind.
     */
    private static ServiceConnection mServiceConn;    
    
    /**
     * synchronized request network api
     * 
     * @param context context
     * @param api
     * @param user
     * @param params JSONObject 
     * @return response (e.g.: subclass of {@link Response})
     * 
     * @see #requestNetworkTask(Context, REQUEST_NETWORK_API, HiveIAPUser, JSONObject, OnRequestNetworkTaskListener)
     */
    public static Response synchronizedRequestNetworkTask(Context context, REQUEST_NETWORK_API api, HiveIAPUser user, JSONObject params) {
        logger.i("[HiveIAPNetwork] synchronizedRequestNetworkTask '" + api + "' user: " + user + " extends json: " + params);
        if (context == null || api == null) {
            String msg = "[HiveIAPNetwork] context or requestCmd is null";
            logger.w(msg);
            return new Response(new HiveIAPResult(-1001, msg));
        }
        
        // Yields 0 to 99998 and only tags log lines; it is not unique, so two calls can share an
        // id.
        final int requestId = new Random().nextInt(99999);
        
        try {
        	// basePostBody writes into params itself, so the caller's JSONObject comes back filled
        	// with the common fields.
        	JSONObject json = basePostBody(context, api, user, params);
        	
        	// The casts hold because internalRequestNetwork builds the subclass that matches the
        	// same api value. Only shop, badge, purchase and purchase-check are dispatched; any
        	// other value, market included, returns -1001 without a network call.
        	switch (api) {
			case REQUEST_SHOP:				return (ResponseShop)internalRequestNetwork(requestId, api, json);
			case REQUEST_SHOP_BADGE:		return (ResponseShopBadge)internalRequestNetwork(requestId, api, json);
			case REQUEST_PURCHASE:			return (ResponsePurchase)internalRequestNetwork(requestId, api, json);
			case REQUEST_PURCHASE_CHECK:	return (ResponsePurchaseCheck)internalRequestNetwork(requestId, api, json);
			default:
				logger.w("[HiveIAPNetwork] [" + requestId + "] invaild request cmd: " + api);
				String msg = "[HiveIAPNetwork] [" + requestId + "] invaild request cmd: " + api;
				return new Response(new HiveIAPResult(-1001, msg));			
			}
		} catch (JSONException e) {
			logger.w("[HiveIAPNetwork] [" + requestId + "] JSONException: " + e.toString());
			String msg = "[HiveIAPNetwork] [" + requestId + "] JSONException: " + e.toString();
			return new Response(new HiveIAPResult(-1001, msg));
		}
    }
    
    /**
     * async request network api
     * 
     * @param context context
     * @param api
     * @param user
     * @param params JSONObject
     * @param listener
     */
    public static void requestNetworkTask(Context context, REQUEST_NETWORK_API api, HiveIAPUser user, JSONObject params, OnRequestNetworkTaskListener listener) {
    	logger.i("[HiveIAPNetwork] requestNetworkTask '" + api + "' user: " + user + " extends json: " + params);            
    	
    	// Bound to the main looper so every listener call made by RequestNetworkTask runs on the
    	// main thread.
    	final Handler handler = new Handler(Looper.getMainLooper());
    	
        // With no listener there is nowhere to report, so the request is dropped without any
        // callback.
        if (listener == null) {
            logger.w("[HiveIAPNetwork] listener is null");
            return;
        }
        
        if (context == null || api == null) {
            String msg = "[HiveIAPNetwork] context or requestCmd is null";
            logger.w(msg);
            
            final Response response = new Response(new HiveIAPResult(-1001, msg));
            
            // This early failure is delivered right away on the caller's thread, not through the
            // handler.
            listener.onRequestNetworkTaskListener(api, response);
            return;
        }
        
        // A fresh thread per request; the gateway calls themselves still run one at a time because
        // of the class lock.
        new Thread(new RequestNetworkTask(context, api, user, params, handler, listener)).start();
    }
        
    /**
     * check can use google service or not
     * 
     * @param context
     * @param listener
     */
    static void checkGoogleService(Context context, final OnCheckGoogleServiceFinishedListener listener) {
    	logger.i("[HiveIAPNetwork] checkGoogleService");
    	
    	// The probe first checks that the package exists, then that it exposes the billing service
    	// intent, then tries to bind; every failing step reports false.
    	PackageManager pm = context.getPackageManager(); 
        
        try {     
           pm.getPackageInfo("com.android.vending", 0);     
        } catch (PackageManager.NameNotFoundException e1) {     
        	logger.w("[HiveIAPNetwork] CheckGoogleService, Device does not have package com.android.vending");
           listener.onCheckGoogleServiceFinishedListener(false);    
           return;
        } 

        // Binding callbacks arrive on the main thread, so the listener may be called there rather
        // than on the thread that started the check.
        mServiceConn = new ServiceConnection() {    	
        	@Override
        	public void onServiceDisconnected(ComponentName name) {	
        		logger.w("[HiveIAPNetwork] CheckGoogleService, onServiceDisconnected");
        		listener.onCheckGoogleServiceFinishedListener(false);
        	}

        	@Override
        	public void onServiceConnected(ComponentName name, IBinder service) {	
        		logger.i("[HiveIAPNetwork] CheckGoogleService, onServiceConnected");
        		// The listener hears true before the unbind, so the binding is held only long
        		// enough to prove the service answers.
        		listener.onCheckGoogleServiceFinishedListener(true);
        		if (mServiceConn != null) {
        			context.unbindService(mServiceConn);
        		}
        	}
        };

        try {     
        	Intent serviceIntent = new Intent("com.android.vending.billing.InAppBillingService.BIND");     
        	serviceIntent.setPackage("com.android.vending");     
        	List<ResolveInfo> intentServices = context.getPackageManager().queryIntentServices(serviceIntent, 0);     
        	// bindService is only attempted when at least one service resolves for the intent; an
        	// empty list reports false without binding.
        	if (!intentServices.isEmpty()) {     			
        		context.bindService(serviceIntent, mServiceConn, Context.BIND_AUTO_CREATE);     
        	} else {     
        		logger.w("[HiveIAPNetwork] CheckGoogleService, No matching google services");
        		listener.onCheckGoogleServiceFinishedListener(false);     
        	}
        }  
        catch (Exception e) {     
        	logger.w("[HiveIAPNetwork] CheckGoogleService, query google services exception");
        	listener.onCheckGoogleServiceFinishedListener(false);     
        }     
    }
    
    /**
     * Empty or null strings become JSONObject.NULL so the key is still sent with a JSON null;
     * putting a plain null would remove the key instead.
     */
    private static Object checkNull(String value) {
    	return TextUtils.isEmpty(value) ? JSONObject.NULL : value; 
    }
    
    /**
     * Fills the shared fields every gateway call needs and returns the same object it was given,
     * or a new one when params is null.
     */
    static JSONObject basePostBody(Context context, REQUEST_NETWORK_API api, HiveIAPUser user, JSONObject params) throws JSONException {
    	logger.i("[HiveIAPNetwork] basePostBody");
    	JSONObject obj = params == null ? new JSONObject() : params;
    	
    	obj.put("api", api.getValue());
    	
    	// A selected market of 0 is treated as none and sent as JSON null; any other value goes as
    	// an integer.
    	obj.put("market_id", HiveIAP.selectedMarket == 0 ? JSONObject.NULL : Integer.valueOf(HiveIAP.selectedMarket));
    	obj.put("appid", checkNull(ModuleData.getInstance(context).getAppID()));
    	obj.put("appversion", checkNull(ModuleData.getInstance(context).getAppVersion()));
    	obj.put("did", checkNull(ModuleData.getInstance(context).getDID()));
    	obj.put("country", checkNull(ModuleData.getInstance(context).getCountry()));
    	obj.put("language", checkNull(ModuleData.getInstance(context).getLanguage()));
    	obj.put("game_language", checkNull(ModuleData.getInstance(context).getGameLanguage()));
    	obj.put("mcc", checkNull(ModuleData.getInstance(context).getMobileCountryCode()));
        obj.put("mnc", checkNull(ModuleData.getInstance(context).getMobileNetworkCode()));
        
        // Without a user the four identity keys are left out entirely, while a user with empty
        // values sends them as JSON null.
        if (user != null) {
    		obj.put("vid", checkNull(user.getVid()));
        	obj.put("uid", checkNull(user.getUid()));
        	obj.put("vid_sessionkey", checkNull(user.getVidSessionkey()));
        	obj.put("uid_sessionkey", checkNull(user.getUidSessionkey()));	
		}
    	
    	obj.put("world", checkNull(ModuleData.getInstance(context).getServerId()));
    	obj.put("device_model", checkNull(ModuleData.getInstance(context).getDeviceModel()));
    	obj.put("os_version", checkNull(ModuleData.getInstance(context).getOSVersion()));
    	obj.put("os_api_level", Build.VERSION.SDK_INT);
    	
    	// Lets ModuleData add its own fields to the body after the fixed ones, so it can overwrite
    	// any key set above.
    	ModuleData.getInstance(context).addNetworkDataFromJson(obj);
    	
    	// session keys are left out of the log
    	JSONObject logData = new JSONObject(obj.toString());
    	logData.remove("vid_sessionkey");
    	logData.remove("uid_sessionkey");
    	logger.i("[HiveIAPNetwork] basePostBody data : " + logData.toString());
        
    	return obj;    	
    }
    
    /**
     * Static synchronized, so all posts share the class lock with internalRequestNetwork and run
     * strictly one after another.
     */
    private static synchronized String post(int reqId, String urladdress, JSONObject params) throws IOException, IllegalArgumentException, Exception {

    	URL url = null;
        try {
            url = new URL(urladdress);
        } catch (MalformedURLException e) {
        	// Thrown before the connection block, so it reaches the caller as
        	// IllegalArgumentException and is mapped to -1001.
        	throw new IllegalArgumentException("[HiveIAPNetwork] [" + reqId + "] invalid url: " + urladdress);
        }
        
        if (params == null) {
        	throw new IllegalArgumentException("[HiveIAPNetwork] [" + reqId + "] invalid params: " + params);
        }
        
        String body = params.toString();
        logger.v("[HiveIAPNetwork] [" + reqId + "] Posting " + body.length() + " chars to " + url);
        
        // Encoded with the platform default charset, and the same byte count is used for the
        // fixed-length streaming mode below.
        byte[] bytes = body.getBytes();
        HttpURLConnection conn = null;
        ByteArrayOutputStream os = new ByteArrayOutputStream();
        InputStream is = null;
        String strResult = null;
        
        try {
            conn = (HttpURLConnection) url.openConnection();

            if(conn instanceof HttpsURLConnection) {
            	((HttpsURLConnection) conn).setHostnameVerifier(new HostnameVerifier() {
					@Override
					public boolean verify(String hostname, SSLSession session) {
						logger.d("[HiveIAPNetwork] hostname: "+hostname);
						logger.d("[HiveIAPNetwork] session: "+session.isValid());
						return HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, session);
					}
				});
            }
            
            conn.setDoInput(true);
            conn.setDoOutput(true);
            conn.setUseCaches(false);
            // Requires exactly bytes.length bytes to be written; sending a different amount fails
            // the request.
            conn.setFixedLengthStreamingMode(bytes.length);
            conn.setRequestMethod("POST");
            conn.setRequestProperty("Content-Type", "text/html");
            conn.setRequestProperty("Accept", "text/html");
            // The same timeout applies to connecting and to each read, so a slow reply can take
            // longer than one timeout in total.
            conn.setConnectTimeout(Constants.Network.TIMEOUT);
            conn.setReadTimeout(Constants.Network.TIMEOUT);

            OutputStream out = conn.getOutputStream();
            out.write(bytes);
            out.close();
            
            int responseCode = conn.getResponseCode();
            
            String responseMsg = conn.getResponseMessage();
            logger.i("[HiveIAPNetwork] [" + reqId + "] Post Response Message : "+responseMsg);
            
            // Any status other than 200 is thrown inside the try, so the catch below rewraps it
            // and the caller never sees an IOException.
            if (responseCode != HttpURLConnection.HTTP_OK) {
            	throw new IOException("[HiveIAPNetwork] [" + reqId + "] Post failed with error code " + responseCode);
            }
            else {
                is = conn.getInputStream();
                
                int len = 0;
                byte[] buffer = new byte[8096];
                // read returns -1 at end of stream, which ends the loop; each chunk of up to 8096
                // bytes is appended in order.
                while ((len = is.read(buffer)) > 0) {
                	os.write(buffer, 0, len);
                }
               
                // Decoded with the platform default charset; a 200 with an empty body gives "",
                // which Response later treats as a failed request.
                strResult = os.toString(); 
                
                logger.i("[HiveIAPNetwork] [" + reqId + "] Post Response data : "+strResult);
            }
                
        } catch(Exception e) {
        	// Every failure in the connection block, including the non-200 check, leaves here as a
        	// plain Exception carrying the original text.
        	throw new Exception("[HiveIAPNetwork] [" + reqId + "] Post failed with exception: " + e.toString());
        } finally {
            
        	// Streams and the connection are released on every path; close errors are ignored so
        	// they cannot hide the real result.
        	if (is != null) {
                try {
                	is.close();
                } catch (IOException ignored) { }
            }

            if (os != null) {
                try {
                	os.close();
                } catch (IOException ignored) { }
            }

            if (conn != null) {
                try {
                	conn.disconnect();
                } catch (Exception ignored) { }
            }
        }      
        
        return strResult;
    }
    
    /**
     * Runs under the same class lock as post, which it re-enters; it turns post's outcome into the
     * response subclass chosen by api.
     */
    static synchronized Response internalRequestNetwork(int reqId, REQUEST_NETWORK_API api, JSONObject params) {
    	logger.i("[HiveIAPNetwork] [" + reqId + "] internalRequestNetwork");
        String data = null;
        HiveIAPResult error = null;
        
        try {
        	data = post(reqId, GATEWAY_TARGET_SERVER, params);
        	
        } catch (JSONException e) {
            logger.w("[HiveIAPNetwork] [" + reqId + "] post JSONException: " + e.toString());
            error = new HiveIAPResult(-1002, e.toString());
        } catch (IllegalArgumentException e) {
        	logger.w("[HiveIAPNetwork] [" + reqId + "] post IllegalArgumentException: " + e.toString());
        	error = new HiveIAPResult(-1001, e.toString());
        } catch (IOException e) {
        	logger.w("[HiveIAPNetwork] [" + reqId + "] post IOException: " + e.toString());
        	error = new HiveIAPResult(-1008, e.toString());
        } catch (Exception e) {
        	logger.w("[HiveIAPNetwork] [" + reqId + "] post Exception: " + e.toString());
        	error = new HiveIAPResult(-2000, e.toString());
        }
        
        // data is non-null only when post returned, and then error is null; when post threw, data
        // stays null and error holds the code. For example a timeout in post gives new
        // ResponseShop(error) with -2000.
        switch (api) {
		case REQUEST_MARKET:			
			return data != null ? new ResponseMarket(data) : new ResponseMarket(error);
		case REQUEST_SHOP:				
			return data != null ? new ResponseShop(data) : new ResponseShop(error);
		case REQUEST_SHOP_BADGE:			
			return data != null ? new ResponseShopBadge(data) : new ResponseShopBadge(error);
		case REQUEST_PURCHASE:			
			return data != null ? new ResponsePurchase(data) : new ResponsePurchase(error);
		case REQUEST_PURCHASE_CHECK:		
			return data != null ? new ResponsePurchaseCheck(data) : new ResponsePurchaseCheck(error);
		// No network result is used here; the post already happened before the api value is
		// checked.
		default:
			logger.w("[HiveIAPNetwork] [" + reqId + "] internalRequestNetwork invalid requestCmd: " + api);
			
			String msg = "[HiveIAPNetwork] [" + reqId + "] invalid requestCmd: " + api;
			
			HiveIAPResult result = new HiveIAPResult(-1001, msg);
			Response response = new Response(result);
			return response;
		}
    }

	/**
	 * Runs one asynchronous request on its own thread and posts every outcome, success or failure,
	 * to the main-looper handler so the listener always runs there.
	 */
	static class RequestNetworkTask implements Runnable {
		private final Context context;
		private final Constants.Network.Gateway.REQUEST_NETWORK_API requestCmd;
		private final HiveIAPUser user;
		private final JSONObject jsonObj;
		private final Handler handler;
		private final HiveIAPNetwork.OnRequestNetworkTaskListener listener;

		RequestNetworkTask(Context context, Constants.Network.Gateway.REQUEST_NETWORK_API requestCmd,
							  HiveIAPUser user, JSONObject jsonObj, Handler handler,
							  HiveIAPNetwork.OnRequestNetworkTaskListener listener) {
			this.context = context;
			this.requestCmd = requestCmd;
			this.user = user;
			this.jsonObj = jsonObj;
			this.handler = handler;
			this.listener = listener;
		}

		@Override
		public void run() {
			// The task's identity hash stands in for the request id and only tags log lines.
			final int hashCode = hashCode();
			try {
				// A JSONException from building the body skips the switch and is reported as -1001
				// by the catch at the end.
				final JSONObject object = HiveIAPNetwork.basePostBody(context, requestCmd, user, jsonObj);
				switch (requestCmd) {
					case REQUEST_SHOP: {
						final HiveIAPNetwork.ResponseShop requestCmdResponse =
								(HiveIAPNetwork.ResponseShop) HiveIAPNetwork.internalRequestNetwork(hashCode, requestCmd, object);
						handler.post(new Runnable() {
							@Override
							public void run() {
								listener.onRequestNetworkTaskListener(requestCmd, requestCmdResponse);
							}
						});
						break;
					}

					case REQUEST_SHOP_BADGE: {
						final HiveIAPNetwork.ResponseShopBadge requestCmdResponse =
								(HiveIAPNetwork.ResponseShopBadge) HiveIAPNetwork.internalRequestNetwork(hashCode, requestCmd, object);
						handler.post(new Runnable() {
							@Override
							public void run() {
								listener.onRequestNetworkTaskListener(requestCmd, requestCmdResponse);
							}
						});
						break;
					}

					// The market call waits for the billing probe; the request itself is sent from
					// the probe's callback rather than from this thread.
					case REQUEST_MARKET: {
						HiveIAPNetwork.checkGoogleService(context, new HiveIAPNetwork.OnCheckGoogleServiceFinishedListener() {
							@Override
							public void onCheckGoogleServiceFinishedListener(final boolean isAvailable) {
								// The probe can answer on the main thread, so a new thread is
								// started to keep the network post off it.
								new Thread(new Runnable() {
									@Override
									public void run() {
										try {
											// Added to the already built body, so the probe result
											// is part of the same object internalRequestNetwork
											// posts.
											object.put("google_service_available", isAvailable);
											object.put("ios_service_available", false);
											HiveIAPNetwork.ResponseMarket requestCmdResponse =
													(HiveIAPNetwork.ResponseMarket) HiveIAPNetwork.internalRequestNetwork(hashCode, requestCmd, object);
											// Passes the inner Runnable as the first argument;
											// delivery itself only uses the listener, api and
											// response.
											handler.post(new MarketResponseDelivery(this, listener, requestCmd, requestCmdResponse));
										} catch (JSONException e) {
											HiveIAPNetwork.logger.w("[HiveIAPNetwork] [" + hashCode + "] REQUEST_MARKET JSONException: " + e.toString());
											final HiveIAPNetwork.ResponseMarket requestCmdResponse =
													new HiveIAPNetwork.ResponseMarket(new HiveIAPResult(-1008, e.toString()));

											handler.post(new Runnable() {
												@Override
												public void run() {
													listener.onRequestNetworkTaskListener(requestCmd, requestCmdResponse);
												}
											});
										}
									}
								}).start();
							}
						});
						break;
					}

					case REQUEST_PURCHASE: {
						final HiveIAPNetwork.ResponsePurchase requestCmdResponse =
								(HiveIAPNetwork.ResponsePurchase) HiveIAPNetwork.internalRequestNetwork(hashCode, requestCmd, object);
						handler.post(new Runnable() {
							@Override
							public void run() {
								listener.onRequestNetworkTaskListener(requestCmd, requestCmdResponse);
							}
						});
						break;
					}

					case REQUEST_PURCHASE_CHECK: {
						final HiveIAPNetwork.ResponsePurchaseCheck requestCmdResponse =
								(HiveIAPNetwork.ResponsePurchaseCheck) HiveIAPNetwork.internalRequestNetwork(hashCode, requestCmd, object);
						handler.post(new Runnable() {
							@Override
							public void run() {
								listener.onRequestNetworkTaskListener(requestCmd, requestCmdResponse);
							}
						});
						break;
					}

					// Reached for any api value this switch does not list; no network call is
					// made.
					default: {
						HiveIAPNetwork.logger.w("[HiveIAPNetwork] [" + hashCode + "] invaild request cmd: " + requestCmd);
						final HiveIAPNetwork.Response requestCmdResponse = new HiveIAPNetwork.Response(new HiveIAPResult(-1001,
								"[HiveIAPNetwork] [" + hashCode + "] invaild request cmd: " + requestCmd));
						handler.post(new Runnable() {
							@Override
							public void run() {
								listener.onRequestNetworkTaskListener(requestCmd, requestCmdResponse);
							}
						});
						break;
					}
				}
			} catch (JSONException e) {
				// basePostBody failed, so nothing was sent and the listener gets a plain Response
				// with -1001.
				HiveIAPNetwork.logger.w("[HiveIAPNetwork] [" + hashCode + "] JSONException: " + e.toString());
				final HiveIAPNetwork.Response requestCmdResponse = new HiveIAPNetwork.Response(new HiveIAPResult(-1001,
						"[HiveIAPNetwork] [" + hashCode + "] JSONException: " + e.toString()));
				handler.post(new Runnable() {
					@Override
					public void run() {
						listener.onRequestNetworkTaskListener(requestCmd, requestCmdResponse);
					}
				});
			}
		}
	}

	/**
	 * Carries a finished market response to the listener; built off the main thread and run
	 * through the main-looper handler.
	 */
	static class MarketResponseDelivery implements Runnable {
		final Object outer;
		private final HiveIAPNetwork.OnRequestNetworkTaskListener listener;
		private final Constants.Network.Gateway.REQUEST_NETWORK_API api;
		private final HiveIAPNetwork.ResponseMarket responseMarket;

		MarketResponseDelivery(final Object outer,
				HiveIAPNetwork.OnRequestNetworkTaskListener listener, Constants.Network.Gateway.REQUEST_NETWORK_API api,
				HiveIAPNetwork.ResponseMarket responseMarket) {
			this.outer = outer;
			this.listener = listener;
			this.api = api;
			this.responseMarket = responseMarket;
		}

		@Override
		public void run() {
			// Hands over the stored api and response unchanged.
			listener.onRequestNetworkTaskListener(
					this.api, this.responseMarket);
		}
	}
}
