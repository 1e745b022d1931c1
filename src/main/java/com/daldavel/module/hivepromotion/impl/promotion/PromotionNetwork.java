/*
 * Builds JSON request bodies for the promotion server's HTTP endpoints and parses its JSON replies
 * into plain objects. Each request method either puts its endpoint fields into a small JSONObject
 * or passes null, then hands that to generateRequestObject. That method wraps it with user and
 * game sections read from Configuration and Android device queries. The resulting string goes
 * through a new HttpClient to the NEW_PROMOTION base URL plus a fixed path. The static
 * addtionalInfo string is shared by all requests and copied into every body's game section. The
 * nested Response classes take a reply string and fill public fields, keeping their initial values
 * wherever parsing stops.
 */
package com.daldavel.module.hivepromotion.impl.promotion;

import android.content.Context;
import android.graphics.Point;
import android.text.TextUtils;

import com.daldavel.module.hivepromotion.Configuration;
import com.daldavel.module.hivepromotion.Promotion;
import com.daldavel.module.hivepromotion.base.Android;
import com.daldavel.module.hivepromotion.base.HttpClient;
import com.daldavel.module.hivepromotion.base.UrlManager;
import com.daldavel.module.manager.ModuleData;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 *------------------------------------------------------------------------------
 *@brief  프로모션 서버 API 요청과 응답 파싱을 위한 클래스
 *네트워크 요청으로 응답 받은 데이터는 이 클래스의 Response 클래스에서 받아 파싱처리한다.
 *------------------------------------------------------------------------------
 */
public class PromotionNetwork {

	/**
	 * Eagerly created single instance; with the private constructor below, getInstance always
	 * returns this same object.
	 */
	private static PromotionNetwork promotionNetwork = new PromotionNetwork();
	
	public static PromotionNetwork getInstance() {
		return promotionNetwork;
	}
	
	private PromotionNetwork() {
	}
	
	/**
	 * Process-wide value written by setAddtionalInfo and read through getAddtionalInfo each time a
	 * body is built, so a value set once goes into every later request until it is replaced.
	 */
	private static String addtionalInfo;
	
	/**
	 *------------------------------------------------------------------------------
	 *@brief request body 를 http request를 보내기 위해 JSONObject로 생성하여 리턴한다.
	 *
	 *@param JSONObject : promotion 필드를 byPromotion 파라미터로 받는다.
	 *@return JSONObject : 완성된 request body
	 *------------------------------------------------------------------------------
	 */
	public JSONObject generateRequestObject(JSONObject byPromotion) {
		// Context can be null here; it is passed to the Android helpers and checked again before
		// ModuleData is used.
		Context context = Configuration.getContext();
		JSONObject json = new JSONObject();
		try {
			JSONObject userData = new JSONObject();
			
			// A null uid is sent as an empty string, so the key is always present.
			userData.put("uid", (Configuration.getUid() != null ? Configuration.getUid() : ""));
			// Three cases for vid: null gives "", an empty string gives "-703", and any other
			// value is sent unchanged, e.g. "abc" stays "abc".
			userData.put("vid", (Configuration.getVid() != null ? ((TextUtils.isEmpty(Configuration.getVid())) ? "-703" : Configuration.getVid()) : ""));
			userData.put("world", Configuration.getServerId());

			// Android's JSONObject.put drops the key instead of storing null, so any getter here
			// that returns null leaves its field out of the user section.
			userData.put("did", Configuration.getDid());
			userData.put("mac", Android.getMacAddress(context));
			userData.put("mcc", Android.getMobileCountryCode(context));
			userData.put("advertising_id", Configuration.getAdvertisingId());
			userData.put("imei", Android.getDeviceID(context));
			userData.put("is_limit_ad_tracking", Configuration.getIsLimitAdTracking()); 

			// Width and height are sent as strings, e.g. a display of 1080 by 1920 becomes "1080"
			// and "1920".
			Point display = Android.getDisplaySize(context);
			userData.put("width", String.valueOf(display.x));
			userData.put("height", String.valueOf(display.y));
			
			userData.put("device", Android.getDeviceModel());
			userData.put("os_version", Android.getOSVersion());
			
			JSONObject gameData = new JSONObject();
			
			gameData.put("appid", Configuration.getAppId());
			gameData.put("app_version", Android.getAppVersion(context));
			gameData.put("app_versioncode", Android.getAppVersionCode(context));
			gameData.put("lib_version", Configuration.getHivePromotionModuleVersion());
			
			//코드로 전달된 파라미터
			gameData.put("additionalinfo", getAddtionalInfo());
			
			//context 를 이용하므로 Configuration.getContext()가 null이면 값을 넣어주지 않는다.
			if (Configuration.getContext() != null) {
				// Lets ModuleData add its own network fields to userData before it is attached to
				// the body; skipped when there is no context, since ModuleData is built from it.
				ModuleData.getInstance(context).addNetworkDataFromJson(userData);
			}
			
			json.put("user", userData);
			json.put("game", gameData);
			// When byPromotion is null, put removes the key, so bodies for review, moregames and
			// user requests carry no promotion section at all.
			json.put("promotion", (byPromotion != null ? byPromotion : null));
		} catch(JSONException e) {
			// The error is only printed; the object is still returned with whatever sections were
			// put before the failure, possibly without user or game.
			e.printStackTrace();
		}
		return json;
	}

	/**
	 *------------------------------------------------------------------------------
	 *@brief init API를 요청하는 함수
	 *
	 *@param 각각 content key, 웹뷰 종류, Boolean:강제 웹뷰 on off 스위치
	 *@param httpRequestListener
	 *@return 없음
	 *------------------------------------------------------------------------------
	 */
	public void apiInit(String content_key, Promotion.PromotionWebviewType type_webview, 
		    Boolean forced, HttpClient.HttpRequestListener httpRequestListener) {
	
		// Init always sends pid 0; the server is not told any product here.
		int pid = 0;
		
		JSONObject json = new JSONObject();
		try {
			json.put("content_key", 	content_key);
			json.put("pid", 			pid);
			json.put("type_webview", 	type_webview.getValue());
			// forced is a Boolean object that is unboxed here, so it must not be null; true is
			// sent as "on", false as "off". type_webview must also be non-null for the line above.
			json.put("forced",			(forced ? "on" : "off"));
		} catch (JSONException e) {
			e.printStackTrace();
		}

		String body = generateRequestObject(json).toString();
		// A new HttpClient is made per call; the path is appended to the base URL that UrlManager
		// returns for NEW_PROMOTION.
		HttpClient httpClient = new HttpClient(UrlManager.getInstance().getUrl(UrlManager.UrlKeys.NEW_PROMOTION) + "/api/init");
		httpClient.requestHttp(body, httpRequestListener);
	}

	/**
	 *------------------------------------------------------------------------------
	 *@brief review를 요청 하는 함수
	 *
	 *@param httpRequestListener
	 *@return 없음
	 *------------------------------------------------------------------------------
	 */
	public void apiReview(HttpClient.HttpRequestListener httpRequestListener) {
		
	  // No endpoint fields are added, so the body holds only the user and game sections.
	  String body = generateRequestObject(null).toString();
	  HttpClient httpClient = new HttpClient(UrlManager.getInstance().getUrl(UrlManager.UrlKeys.NEW_PROMOTION) + "/api/review");
	  httpClient.requestHttp(body, httpRequestListener);
	}
	
	public void apiReviewClick(String type_btn, HttpClient.HttpRequestListener httpRequestListener) {

		JSONObject json = new JSONObject();
		try {
			// The button type string is sent unchanged under the key type_button; the moregames
			// click method below uses the same key.
			json.put("type_button", type_btn);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		String body = generateRequestObject(json).toString();
		HttpClient httpClient = new HttpClient(UrlManager.getInstance().getUrl(UrlManager.UrlKeys.NEW_PROMOTION) + "/api/review/click");
		httpClient.requestHttp(body, httpRequestListener);
	}
	
	public void apiMoregames(HttpClient.HttpRequestListener httpRequestListener) {

		String body = generateRequestObject(null).toString();
		HttpClient httpClient = new HttpClient(UrlManager.getInstance().getUrl(UrlManager.UrlKeys.NEW_PROMOTION) + "/api/moregames");
		httpClient.requestHttp(body, httpRequestListener);
	}
	public void apiMoregamesClick(String type_btn, HttpClient.HttpRequestListener httpRequestListener) {
		JSONObject json = new JSONObject();
		try {
			json.put("type_button", type_btn);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		String body = generateRequestObject(json).toString();
		HttpClient httpClient = new HttpClient(UrlManager.getInstance().getUrl(UrlManager.UrlKeys.NEW_PROMOTION) + "/api/moregames/click");
		httpClient.requestHttp(body, httpRequestListener);
	}
	
	/**
	 *------------------------------------------------------------------------------
	 *@brief (AppInvitation)API 호출 함수.
	 *
	 *@param Listener
	 *@return 없음
	 *------------------------------------------------------------------------------
	 */
	public void appInvitationData(HttpClient.HttpRequestListener  httpRequestListener) {

		String body = generateRequestObject(null).toString();
		// Same body as apiReview, sent to the /ua/user path.
		HttpClient httpClient = new HttpClient(UrlManager.getInstance().getUrl(UrlManager.UrlKeys.NEW_PROMOTION) + "/ua/user");
		httpClient.requestHttp(body, httpRequestListener);
	}
	
	/**
	 *------------------------------------------------------------------------------
	 *@brief 입력된 String이 비어있거나 "null"인지 검사하여 JSONObject.NULL 을 반환한다. 
	 *
	 *@param String : 체크 할 String 파라미터
	 *@return Object : String parameter가 비어있거나 "null"일 경우 JSONObject.NULL을 반환하고 아닐 경우에는 원본 String을 반환한다.
	 *------------------------------------------------------------------------------
	 */
	private static Object checkNull(String parameter) {
		// Example: "" or "null" returns JSONObject.NULL, while "abc" returns "abc" unchanged, so a
		// JSON null can be stored where put would otherwise drop the key.
		if (TextUtils.isEmpty(parameter) || TextUtils.equals("null", parameter)) {
			return JSONObject.NULL;
		} else {
			return parameter;
		}
	}
	

	/**
	 * 입력된 string 으로 set 한다.
	 */
	public static void setAddtionalInfo(String additionalInfo){
		
		// Any value is accepted, including null or empty; the getter maps both to "".
		addtionalInfo = additionalInfo;
	}
	
	/**
	 * @return  String 값이 없는 경우 ""반환
	 */
	public static String getAddtionalInfo(){
		
		// Example: after setAddtionalInfo(null) or setAddtionalInfo(""), this returns "", so the
		// additionalinfo field always holds a string.
		if(TextUtils.isEmpty(addtionalInfo)){
			return "";
		}else{
			return addtionalInfo;
		}
	}
	

	/**
	 * 동영상 시청이 종료됨을 알리기 위해 호출하는 api.
	 */
	public void apiVideoEnd(String content_key, String purchase_price, Promotion.PromotionWebviewType type_webview, boolean forced, HttpClient.HttpRequestListener httpRequestListener) {		
		JSONObject json = new JSONObject();
		try {
			json.put("content_key", content_key);
			// The given string is put under the pid key, while the other three fields match those
			// built by apiInit.
			json.put("pid", purchase_price);
			json.put("type_webview", type_webview.getValue());
			json.put("forced", (forced ? "on" : "off"));
		} catch (JSONException e) {		
			e.printStackTrace();
		}

		String body = generateRequestObject(json).toString();
		HttpClient httpClient = new HttpClient(UrlManager.getInstance().getUrl(UrlManager.UrlKeys.NEW_PROMOTION) + "/video/end");
		httpClient.requestHttp(body, httpRequestListener);
	}

	/**
	 *------------------------------------------------------------------------------
	 *@brief 동영상 시청이 종료됨을 알리기 위해 호출하는 api.
	 *
	 *@param int pid
	 *@param HttpRequestListener httpRequestListener
	 *------------------------------------------------------------------------------
	 */
	public void apiVideoEnd(int pid, HttpClient.HttpRequestListener httpRequestListener) {

		JSONObject json = new JSONObject();
		try {
			// This overload sends only pid, to the same /video/end path as the overload above.
			json.put("pid", pid);
		} catch (JSONException e) {		
			e.printStackTrace();
		}

		String body = generateRequestObject(json).toString();
		HttpClient httpClient = new HttpClient(UrlManager.getInstance().getUrl(UrlManager.UrlKeys.NEW_PROMOTION) + "/video/end");
		httpClient.requestHttp(body, httpRequestListener);
	}
	
	/**
	 *------------------------------------------------------------------------------
	 *@brief 동영상 종료 사례에 대해 서버에 보고하는 api.
	 *
	 *@param int pid
	 *@param String type_video_close : 종료 유형
	 *@param String message : 종료 메세지
	 *@param int runtime : 종료 시간
	 *------------------------------------------------------------------------------
	 */
	public void apiVideoClose(int pid, String type_video_close, String message, int runtime, HttpClient.HttpRequestListener httpRequestListener) {

		JSONObject json = new JSONObject();
		try {
			// All four values are put as given; a null type_video_close or message drops that key
			// from the promotion section.
			json.put("pid", pid);
			json.put("type_video_close", type_video_close);
			json.put("message", message);
			json.put("runtime", runtime);
		} catch (JSONException e) {		
			e.printStackTrace();
		}

		String body = generateRequestObject(json).toString();
		HttpClient httpClient = new HttpClient(UrlManager.getInstance().getUrl(UrlManager.UrlKeys.NEW_PROMOTION) + "/video/close");
		httpClient.requestHttp(body, httpRequestListener);
	}
	
    /**
     *------------------------------------------------------------------------------
     *@brief init 전용 파싱 class
     *------------------------------------------------------------------------------
     */
	public static class ResponseInit {
 		 	    	
		/**
		 * Stored before parsing, so the full reply text stays available even when the fields below
		 * keep their initial values.
		 */
		public String rawdata 		= null;	//API response 통응답 데이터

		//init data
		public int result_code 		= 0;
        public String result_message;
		/**
		 * The count reported by the server; it is not checked against how many webview entries
		 * were actually parsed.
		 */
		public int count;
		/**
		 * Starts empty and is only appended to, so callers can iterate it without a null check.
		 */
		public ArrayList<WebviewInfo> webview_infos	= new ArrayList<WebviewInfo>();; 
		

    	//response data
		public static class WebviewInfo {
			
			public String rawdata 		= null;
			
			public String url = null;
		        public String type_webview = null;
		        public String content_key = null;
		        /**
		         * These fields hold their initial values only until the constructor runs; opt
		         * reads then store "" or 0 for missing keys, and null only for badge and
		         * appearance.
		         */
		        public int pid = 0;
		        public int state = 0;
		        public Badge badge = null;
		        public String style = null;
		        public ViewAppearance appearance = null;
			
			public static class Badge {
				
				public String rawdata 			= null;
				
				public String type_badge;
				public int startdate;
				public int expire;
				/**
				 * Reads use strict getters in order type_badge, startdate, expire; the first
				 * missing or mistyped key stops parsing and leaves the later fields at null or 0.
				 */
				public Badge(JSONObject json) {
					rawdata = json.toString();
					try {
						type_badge = json.getString("type_badge");
						startdate = json.getInt("startdate");
						expire = json.getInt("expire");
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				public String toString() {
					return "type_badge="+type_badge+", startdate="+startdate+", expire="+expire;
				}
			}
			public static class ViewAppearance {
				
				public String rawdata 			= null;
				
				public String type;
				/**
				 * Fallback colours kept whenever the reply omits the matching key.
				 */
				public String frame_color = "#ff9030";
				public String navbar_color = "#ba9d81";
				public String navbar_button_inactive_color = "#f9f9f9";

				public ViewAppearance(JSONObject json) {
				  rawdata = json.toString();
				  try {
				    // type is required; if it is missing, the exception skips all three colour
				    // overrides, so every default colour stays.
				    type = json.getString("type");
				    if(json.has("frame_color"))
				      frame_color = json.getString("frame_color");
				    if(json.has("navbar_color"))
				      navbar_color = json.getString("navbar_color");
				    if(json.has("navbar_button_inactive_color"))
				      navbar_button_inactive_color = json.getString("navbar_button_inactive_color");
				  } catch (JSONException e) {
				    e.printStackTrace();
				  }
				}
				
				public String toString() {

				  String ret = "type="+type+", frame_color="+frame_color
				      +", navbar_color="+navbar_color
				      +", navbar_button_inactive_color="+navbar_button_inactive_color;
				  return ret;
				}
			}
			/**
			 * Uses opt reads throughout, so a missing url, type_webview, content_key or style
			 * becomes "" and a missing pid or state becomes 0, and construction never fails on
			 * absent keys.
			 */
			public WebviewInfo(JSONObject json) {				
				rawdata = json.toString();
				
				url = json.optString("url");
			        type_webview = json.optString("type_webview");
			        content_key = json.optString("content_key");
			        pid = json.optInt("pid");
			        state = json.optInt("state");
			        JSONObject badgeinfo = json.optJSONObject("badge");
				// badge and appearance are built only when the reply holds a JSON object under
				// that key; otherwise they are null.
				if(badgeinfo != null){
					badge = new Badge(badgeinfo);
				}else{
					badge = null;
				}
				style = json.optString("style");
			        JSONObject viewappearance = json.optJSONObject("appearance");
				if(viewappearance != null) {
					appearance = new ViewAppearance(viewappearance);
				}else{
					appearance = null;
				}
			}
			
			public String toString() {

				// A null badge or appearance is printed as null inside the braces, e.g.
				// "badge={null}".
				String ret = "url_landing="+url
				    +", type_webview="+type_webview
				    +", content_key="+content_key
				    +", pid="+pid
				    +", state_activation="+state
				    +", badge={"+((badge != null) ? badge.toString() : null)+"}"
				    +", style="+style
				    +", appearance={"+(appearance != null ? appearance.toString() : null)+"}";
				return ret;
			}	
		}

		
		//constructor
		public ResponseInit(String rawdata) {
			this.rawdata = rawdata;
			
			try {
				// result_code, result_message and count are read with strict getters in that
				// order; if any is missing, the webview array is not read and webview_infos stays
				// empty.
				JSONObject json = new JSONObject(this.rawdata);
				
			        this.result_code = json.getInt("result_code");
				this.result_message = json.getString("result_message");
				this.count = json.getInt("count");

				JSONArray webviews = json.optJSONArray("webview");
				if (webviews != null) {
					// If entry i is not a JSON object, getJSONObject throws, the loop ends and
					// only entries 0 to i-1 are kept.
					for(int i = 0; i < webviews.length(); i++) {
						WebviewInfo info = new WebviewInfo(webviews.getJSONObject(i));
						webview_infos.add(info);
					}
				}				
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		

		public String toString() {
			
			StringBuilder strBuilder = new StringBuilder();
			strBuilder.append("result_code=").append(result_code);
			strBuilder.append(", result_message=").append(result_message);
			strBuilder.append(", count_webview=").append(count);

			strBuilder.append(", webview=[");
			// This local count shadows the field and uses the parsed list size, so count_webview
			// can differ from the number of entries printed.
			int count = (this.webview_infos == null ? 0 : this.webview_infos.size());
			for(int i = 0; i < count; i++) {
				if(i > 0) strBuilder.append(", ");
				strBuilder.append("{").append(webview_infos.get(i).toString()).append("}");
			}
			strBuilder.append("]");
			
			return strBuilder.toString();
		}
	}	
	/**
	 *------------------------------------------------------------------------------
	 *@brief review 전용 파싱 class
	 *------------------------------------------------------------------------------
	 */
	public static class ResponseReview {

		//init data
		public int result_code 		= -1;
		/**
		 * Initial values of -1 and null remain when the reply is empty or cannot be parsed.
		 */
		public String result_message= null;
		public int state = -1;
		public String url = null;
		public String language = null;
		public String label_title = null;
		public String label_msg = null;
		/**
		 * key_ok, key_no and key_next act as fallback labels when the label object lacks the
		 * matching entry.
		 */
		public final String key_ok = "ok";
		public String label_ok = null;
		public final String key_no = "no";
		public String label_no = null;
		public final String key_next = "next";
		public String label_next = null;
		
		private String originalJson = null;	//API response 통응답 데이터
		
		public ResponseReview(String responseContent) {
			
		    originalJson = responseContent;
		  
		    JSONObject json = null;
		    try {
		    	// Throwing here sends empty or null input to the catch below, so all fields keep
		    	// their initial values.
		    	if(TextUtils.isEmpty(originalJson))
		    		throw new JSONException("responseContent is null");
		    	
		    	json = new JSONObject(originalJson);
		    	// Once the text parses, opt reads replace the initial -1: a reply without
		    	// result_code yields 0 and one without state yields 0.
		    	result_code = json.optInt("result_code");
		    	result_message = json.optString("result_message");
		    	state = json.optInt("state");
		    	// Only state 1 reads url and label; for any other state those fields stay null.
		    	if(state == 1) {
		    		url = json.optString("url");
		    		JSONObject label = json.optJSONObject("label");
		    		if(label != null) {
		    			label_title = label.optString("title");
		    			label_msg = label.optString("msg");
		    			// Example: a label object without "ok" gives label_ok "ok"; without
		    			// "title", label_title becomes "".
		    			label_ok = label.optString("ok", key_ok);
		    			label_no = label.optString("no", key_no);
		    			label_next = label.optString("next", key_next);
		    		}
		    	} 
		    } catch (JSONException e) {
				e.printStackTrace();
			}
		}
		
		public String toString() {
			
			StringBuilder strBuilder = new StringBuilder();
			strBuilder.append("result_code=").append(result_code);
			strBuilder.append(", result_message=").append(result_message);
			strBuilder.append(", state=").append(state);
			
			// The url and label block is printed only for state 1, matching when the constructor
			// fills them.
			if(state == 1) {
				strBuilder.append("url=").append(url);
				strBuilder.append("label:{");
				strBuilder.append("label_title=").append(label_title);
				strBuilder.append("label_msg=").append(label_msg);
				strBuilder.append("label_ok=").append(label_ok);
				strBuilder.append("label_no=").append(label_no);
				strBuilder.append("label_next=").append(label_next);
				strBuilder.append("}");
			}
			return strBuilder.toString();
		}
	}
	

	/**
	 *------------------------------------------------------------------------------
	 *@brief review_ok, review_no click 용 파싱 class
	 *------------------------------------------------------------------------------
	 */
	public static class ResponseReviewClick {
 		 	    	
		//init data
		public int result_code 		= -1;
		public String result_message= null;
		
		private String originalJson = null;
		
		public ResponseReviewClick(String responseContent) {
			originalJson = responseContent;
			
			try {
				if(TextUtils.isEmpty(originalJson))
					throw new JSONException("responseContent is null");
				
				JSONObject json = new JSONObject(originalJson);
				
				// Strict getters: a missing result_code throws before result_message is read,
				// leaving -1 and null.
				result_code = json.getInt("result_code");
				result_message = json.getString("result_message");
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
	

	/**
	 *------------------------------------------------------------------------------
	 *@brief moregames 전용 파싱 class
	 *------------------------------------------------------------------------------
	 */
	public static class ResponseMoregames {

		//init data
		public int result_code 		= -1;
		public String result_message= null;
		public String url = null;
		public String language = null;
		public String label_msg = null;
		
		public final String key_more = "more";
		public String label_more = null;
		
		public final String key_close = "close";
		public String label_close = null;
		
		public final String key_cancel = "cancel";
		public String label_cancel = null;
		
		private String originalJson = null;	//API response 통응답 데이터
		
		public ResponseMoregames(String responseContent) {
			originalJson = responseContent;
			
			try {
				if(TextUtils.isEmpty(originalJson))
					throw new JSONException("responseContent is null");
				
				JSONObject json = new JSONObject(originalJson);
				
				result_code = json.optInt("result_code");
				result_message = json.optString("result_message");
				url = json.optString("url");
				JSONObject label = json.optJSONObject("label");
				if(label != null) { //label 값이 없을 수도 있다.
					// Example: a label object without "msg" gives label_msg "Exit?"; if label
					// itself is absent, all four labels stay null.
					label_msg = label.optString("msg", "Exit?");
					label_more = label.optString("more", key_more);
					label_close = label.optString("close", key_close);
					label_cancel = label.optString("cancel", key_cancel);
				}
					
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		
		public String toString() {
			
			StringBuilder strBuilder = new StringBuilder();
			strBuilder.append("result_code=").append(result_code);
			strBuilder.append(", result_message=").append(result_message);
			strBuilder.append("url=").append(url);
			strBuilder.append("label:{");
			strBuilder.append("label_msg=").append(label_msg);
			
			strBuilder.append("label_more=").append(label_more);
			strBuilder.append("label_close=").append(label_close);
			strBuilder.append("label_cancel=").append(label_cancel);
			strBuilder.append("}");
			return strBuilder.toString();
		}
	}

	/**
	 *------------------------------------------------------------------------------
	 *@brief moregames_more click 용 파싱 class
	 *------------------------------------------------------------------------------
	 */
	public static class ResponseMoregamesClick {
 		 	    	
		//init data
		public int result_code 		= -1;
		public String result_message= null;
		
		private String originalJson = null;
		
		public ResponseMoregamesClick(String responseContent) {
			originalJson = responseContent;
			
			try {
				if(TextUtils.isEmpty(originalJson))
					throw new JSONException("responseContent is null");
				
				JSONObject json = new JSONObject(originalJson);
				
				result_code = json.getInt("result_code");
				result_message = json.getString("result_message");
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 *------------------------------------------------------------------------------
	 *@brief video_close 전용 파싱 class
	 *------------------------------------------------------------------------------
	 */
	public static class ResponseVideoClose {

		// init data
		public int result_code = -1;
		public String result_message = null;

		private String originalJson = null;

		public ResponseVideoClose(String responseContent) {
			originalJson = responseContent;

			try {
				// No emptiness check here; an empty string fails parsing with a JSONException,
				// which is caught and leaves -1 and null.
				JSONObject json = new JSONObject(originalJson);

				result_code = json.getInt("result_code");
				result_message = json.getString("result_message");
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

	}
	
	/**
	 * Parses replies of the same result_code and result_message shape as ResponseVideoClose, with
	 * the same strict getters and fallback values.
	 */
	public static class ResponseVideoEnd {

		// init data
		public int result_code = -1;
		public String result_message = null;

		private String originalJson = null;

		public ResponseVideoEnd(String responseContent) {
			originalJson = responseContent;

			try {
				JSONObject json = new JSONObject(originalJson);

				result_code = json.getInt("result_code");
				result_message = json.getString("result_message");
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

	}

}
