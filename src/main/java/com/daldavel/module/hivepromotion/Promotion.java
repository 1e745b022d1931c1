package com.daldavel.module.hivepromotion;

import android.app.Activity;
import android.text.TextUtils;

import com.daldavel.module.hivepromotion.base.DataModel;
import com.daldavel.module.hivepromotion.base.Logger;
import com.daldavel.module.hivepromotion.impl.PromotionImpl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Request the Hive Promotion.
 *
 */
public class Promotion {

	public final static String TAG = "Promotion";
	
	/**
	 * Promotion view result type.
	 *
	 */
	public enum PromotionViewResultType { 
		/** The view is opened. */
		OPENED, 
		/** The view is closed. */
		CLOSED,
		/** Media playback started. */
		START_PLAYBACK,
		/** Media playback ended. */
		FINISH_PLAYBACK,
		/** Indicates that the application needs to exit. */
		NEED_TO_EXIT
	};
	
	/**
	 * Promotion custom view type.
	 *
	 */
	public enum PromotionCustomType {
		/** View */
	    VIEW("view"),
	    /** Board */
	    BOARD("board"),
	    /** Spot */
	    SPOT("spot"),
	    /** Direct */
	    DIRECT("direct");
	    
	    private String value;
	    /**
	     * Filled once when the class initializes. By then every constant has been built, so
	     * values() is complete. Two constants with the same value string would leave only the
	     * later one in the map.
	     */
	    private static Map<String, PromotionCustomType> map = new HashMap<String, PromotionCustomType>(); 
	    static{
	        for(PromotionCustomType type : PromotionCustomType.values()){
	        	map.put(type.value, type);
	        }
	    }
	    
	    private PromotionCustomType(String value){
	    	this.value = value;
	    }
	    
	    public String getValue(){
	    	return value;
	    }
	    
	    // value로 Type 받아오기
	    public static PromotionCustomType get(String value){
	    	return map.get(value);
	    }
	}
	
	/**
	 * Promotion Inner(Webview) view type.
	 *
	 */
	public enum PromotionWebviewType {
		
		/** Indicates that current view type is all. */
	    ALL("all"),
	    /** Indicates that current view type is news. */
	    NEWS("news"),
	    /** Indicates that current view type is notice. */
	    NOTICE("notice"),
	    /** Indicates that current view type is banner. */
	    BANNER("banner"),
	    /** Indicates that current view type is spot. */
	    SPOT("spot"),
	    /** Indicates that current view type is board. */
	    CUSTOM_BOARD("custom_board"),
	    /** Indicates that current view type is view. */
	    CUSTOM_VIEW("custom_view"),
	    /** Indicates that current view type is offerwall. */
	    OFFERWALL("offerwall"),
	    /** Indicates that current view type is UA. */
	    UA("ua"),
	    /** Indicates that current view type is direct. */
	    DIRECT("direct"),
	    /** Indicates that current view type is companion. */
	    COMPANION("companion"),
	    /** Indicates that current view type is review. */
	    REVIEW("review"),
	    /** Indicates that current view type is more games. */
	    MOREGAMES("more_games");
	    
	    private String value;
	    private static Map<String, PromotionWebviewType> map = new HashMap<String, PromotionWebviewType>(); 
	    
	    static{
	        for(PromotionWebviewType type : PromotionWebviewType.values()){
	            map.put(type.value, type);
	        }
	    }
	    
	    private PromotionWebviewType(String value){
	    	this.value = value;
	    }
	    
	    public String getValue(){
	    	return value;
	    }
	    
	    /**
	     * Returns null for any string not listed above, including "news" spelled in a different
	     * case.
	     */
	    public static PromotionWebviewType get(String value){
	    	return map.get(value);
	    }
	}
	
	/**
	 * Promotion view type.
	 *
	 */
	public enum PromotionViewType {
		
		/** Indicates that current view type is banner. */
	    BANNER("banner"),
	    /** Indicates that current view type is news. */
	    NEWS("news"),
	    /** Indicates that current view type is notice. */
	    NOTICE("notice");
	    
	    private String value;
	    private static Map<String, PromotionViewType> map = new HashMap<String, PromotionViewType>(); 
	    
	    static{
	        for(PromotionViewType type : PromotionViewType.values()){
	            map.put(type.value, type);
	        }
	    }
	    
	    private PromotionViewType(String value){
	    	this.value = value;
	    }
	    
	    public String getValue(){
	    	return value;
	    }
	    
	    /**
	     * Only "banner", "news" and "notice" resolve; anything else returns null.
	     */
	    public static PromotionViewType get(String value){
	    	return map.get(value);
	    }
	}
	
	/**
	 * Promotion webview(Inner) native result.
	 *
	 */
	public enum PromotionWebviewNativeResult {
		/** news is opened. */
		NEWS_OPEN(0), 
		/** news is closed. */
		NEWS_CLOSE(1),
		/** notice is opened. */
		NOTICE_OPEN(2), 
		/** notice is closed. */
		NOTICE_CLOSE(3),
		/** banner is opened. */
		BANNER_OPEN(4), 
		/** banner is closed. */
		BANNER_CLOSE(5),
		/** view is opened. */
		CUSTOM_VIEW_OPEN(6), 
		/** view is closed. */
		CUSTOM_VIEW_CLOSE(7),
		/** board is opened. */
		CUSTOM_BOARD_OPEN(8), 
		/** board is closed. */
		CUSTOM_BOARD_CLOSE(9),
		/** spot is opened. */
		SPOT_OPEN(10), 
		/** spot is closed. */
		SPOT_CLOSE(11),
		/** direct is opened. */
		DIRECT_OPEN(12), 
		/** direct is closed. */
		DIRECT_CLOSE(13),
		/** offerwall is opened. */
		OFFERWALL_OPEN(14), 
		/** offerwall is closed. */
		OFFERWALL_CLOSE(15),
		/** review is opened. */
		REVIEW_OPEN(16), 
		/** review is closed. */
		REVIEW_CLOSE(17),
		/** more games is opened. */
		MORE_GAMES_OPEN(18), 
		/** more games is closed. */
		MORE_GAMES_CLOSE(19),
		/** more games exit. */
		MORE_GAMES_EXIT(20);
		
	    private int value;
	    
	    private PromotionWebviewNativeResult(int resultType){
	    	setValue(resultType);
	    }
	    
	    private void setValue(int resultType){
	    	value = resultType;
	    }
	    
	    public int getValue(){
	    	return value;
	    }
	}
	
	/**
	 * Promotion webview(Inner) native view type.
	 *
	 */
	public enum PromotionWebviewNativeViewType {
		/**
		 * NEWS and NOTICE take the first two slots. The *_OPEN constants carry the same numbers as
		 * the like-named constants in PromotionWebviewNativeResult, and code may match the two
		 * enums by these integers.
		 */
		NEWS(0),
		NOTICE(1),
		BANNER_OPEN(4),
		CUSTOM_VIEW_OPEN(6),
		CUSTOM_BOARD_OPEN(8),
		SPOT_OPEN(10),
		DIRECT_OPEN(12),
		OFFERWALL_OPEN(14),
		REVIEW_OPEN(16),
		MORE_GAMES_OPEN(18);
		
		private int value;
		
	    private PromotionWebviewNativeViewType(int resultType){
	    	setValue(resultType);
	    }
	    
	    private void setValue(int resultType){
	    	value = resultType;
	    }
	    
	    public int getValue(){
	    	return value;
	    }
	}
	
	/**
	 * Promotion webview exit type.
	 *
	 */
	public enum PromotionWebviewResult {
		/** Indicates that more games exit. */
		EXIT(-1),
		/** Indicates that view is opened. */
		OPEN(0),
		/** Indicates that view is closed. */
		CLOSE(1);
		
	    private int value;
	    
	    private PromotionWebviewResult(int resultType){
	    	setValue(resultType);
	    }
	    
	    private void setValue(int resultType){
	    	value = resultType;
	    }
	    
	    public int getValue(){
	    	return value;
	    }
	}
	
	/**
	 * Promotion badge target type.
	 *
	 */
	public enum PromotionBadgeTarget {
		/**
		 * The second argument is a separate key string, not derived from value; NEWS uses
		 * "time_requested_new", not "news". Renaming a key changes which stored entry it refers
		 * to.
		 */
		NEWS("news", "promotion.time_requested_new"),
		NOTICE("notice", "promotion.time_requested_notice"),
		CUSTOMVIEW("customview", "promotion.time_requested_customview"),
		CUSTOMBOARD("customboard", "promotion.time_requested_customboard");
		
	    private String value;
		private String mPmKey;
	    
	    private PromotionBadgeTarget(String value, String key) {
	    	this.value = value;
			this.mPmKey = key;
	    }
	    
	    public String getValue() {
	    	return value;
	    }
		
		public String getPromotionKey() {
			return mPmKey;
		}
	}
	
	/**
	 * Promotion view info class.
	 *
	 */
	public static class PromotionViewInfo extends DataModel {
		
		/** View info url. */
        public String url;
        /** Posting JSON data. */
        public JSONObject postString;
        
        /**
         * Both fields are stored as passed, and neither is checked for null.
         */
        public PromotionViewInfo(String url, JSONObject postString) {
            this.url = url;
            this.postString = postString;
        }
    }
	
	/**
	 * Promotion badge info class.
	 *
	 */
	public static class PromotionBadge extends DataModel {
		
		/** Promotion Badge target information. */
        public PromotionBadgeTarget target;
        /** Promotion content key. */
        public String content_key;
        /** Promotion badge type. */
        public String badgeType;
        
        public PromotionBadge() {
        }
        
        public PromotionBadge(PromotionBadgeTarget target, String content_key, String badgeType) {
            this.target = target;
            this.content_key = content_key;
            this.badgeType = badgeType;
        }
    }
	
	/**
	 * Promotion offerwall effect state.
	 *
	 */
	public enum OfferwallState {
		/**
		 * Unlike the enums above, there is no string-to-constant lookup here.
		 */
		ENABLED("enabled"),
		DISABLED("disabled"),
		UNKNOWN("unknown");
		
		private String value;
		
		private OfferwallState(String value){
			this.value = value;
		}
		
		public String getValue(){
			return value;
		}
	}
	
    /**
	 * Promotion offerwall reward class.
	 *
	 */
	public static class OfferwallReward extends DataModel {
		/** Error number. */
        public int errorNo;
        /** Error message. */
        public String errorMessage;
        /** Reward result. */
        public int result;
        /** Event ID. */
        public String eventID;
        /** Asset code. */
        public String assetCode;
        /** Amount of assets. */
        public int assetAmount;
        
        public OfferwallReward() {
        	super();
		}

        public OfferwallReward(int errorNo, String errorMessage, int result, String eventID, String assetCode, int assetAmount) {
            super();
            this.errorNo = errorNo;
            this.errorMessage = errorMessage;
            this.result = result;
            this.eventID = eventID;
            this.assetCode = assetCode;
            this.assetAmount = assetAmount;
        }
    }
	

	/**
	 * Promotion listener interface that informing callback occurred when the view is opened or closed.
	 *
	 */
	public interface PromotionViewListener {

		/**
		 * Notifies that the Hive Promotion's inner view is updated.
		 *
		 * @param error
		 * 		The error code.
		 * @param result
		 * 		The result code.
		 */
		public void onPromotionView(ResultAPI error, PromotionViewResultType result);;
	}
	
	/**
	 * Promotion listener interface that informing callback occurred to Information of view.
	 *
	 */
	public interface PromotionViewInfoListener {

		/**
		 * Notifies that the Hive Promotion's information is updated. 
		 * The information include view url and posting json string.
		 *
		 * @param error
		 * 		The error code.
		 * @param info
		 * 		The information of view.
		 */
		public void onReceiveInfo(ResultAPI error, ArrayList<PromotionViewInfo> info);;
	}
	
	/**
	 * Promotion listener interface that informing callback occurred to Information of badge.
	 *
	 */
	public interface PromotionBadgeInfoListener {

		/**
		 * Notifies that the Hive Promotion's badge information is updated.
		 *
		 * @param error
		 * 		The error code.
		 * @param info  
		 * 		The information of badge.
		 *
		 */
		public void onReceiveInfo(ResultAPI error, ArrayList<PromotionBadge> info);;
	}

	/**
	 * Initializes the Hive Promotion.
	 *
	 * @param activity
	 * 		activity context
	 *
	 */
	public static void init(Activity activity) {
		Logger.d("Hive Promotion init.");
		// Stores the activity in Configuration; the later entry points take no activity argument.
		Configuration.setActivity(activity);
	}
	
	/**
	 * Shows Hive Promotion specified type(news, banner, notice).
	 *
	 * @param promotionViewType
	 *      The view type of promotion.
	 * @param topMost
	 *      Whether the promotion view is displayed on top of the application.
	 * @param uid
	 *      User's uid string.
	 * @param promotionViewListener
	 *      The listener which is called when the promotion view state changes.
	 *
	 */
	public static void showPromotion(PromotionViewType promotionViewType, Boolean topMost, String uid, PromotionViewListener promotionViewListener) {
		// %s formats the listener through its toString, so a null listener is logged as "null".
		final String formatInfo = String.format("listener = %s", promotionViewListener);
		Logger.apiCalledLog(TAG, formatInfo);
		// The uid is set before the implementation call so that the request made there sees this
		// user. The same order holds in every show and get method below.
		Configuration.setUid(uid);
		PromotionImpl.getInstance().showPromotion(promotionViewType, topMost, promotionViewListener);
		Logger.apiReturnLog(TAG, "");
	}
	
	/**
	 * Shows Hive Promotion with custom type(view, board, spot, direct).
	 *
	 * @param promotionCustomType
	 *      This parameter is the view type of promotion.
	 * @param customID 
	 *      This parameter indicates the custom ID.
	 * @param uid
	 *      User's uid string.
	 * @param promotionViewListener
	 *      The listener which is called when the promotion view state changes.
	 *
	 */
	public static void showCustomContents(PromotionCustomType promotionCustomType, final String customID, String uid, final PromotionViewListener promotionViewListener) {
		final String formatInfo = String.format("listener = %s", promotionViewListener);
		Logger.apiCalledLog(TAG, formatInfo);
		Configuration.setUid(uid);
		PromotionImpl.getInstance().showCustomContents(promotionCustomType, customID, promotionViewListener);
		Logger.apiReturnLog(TAG, "");
	}
	
	/**
	 * Returns current state of the offerwall.
	 *
	 * @return 
	 * 		The OfferwallState (enabled, disabled or unknown)
	 *
	 */
	public static OfferwallState getOfferwallState() {
		Logger.apiCalledLog(TAG, null);
		// The result must be non-null, because getValue is called on it before returning.
		final OfferwallState result = PromotionImpl.getInstance().getOfferwallState();
		Logger.apiReturnLog(TAG, result.getValue());
		return result;
	}
	
	/**
	 * Shows Hive Promotion with offerwall type.
	 *
	 * @param uid 
	 * 		User's uid string.
	 * @param promotionViewListener 
	 * 		The listener which is called when the offerwall view state changes.
	 *
	 */
	public static void showOfferwall(String uid, final PromotionViewListener promotionViewListener) {
		final String formatInfo = String.format("listener = %s", promotionViewListener);
		Logger.apiCalledLog(TAG, formatInfo);
		Configuration.setUid(uid);
		PromotionImpl.getInstance().showOfferwall(promotionViewListener);
		Logger.apiReturnLog(TAG, "");
	}
	
	/**
	 * Shows Hive Promotion with Review type.
	 *
	 * @param uid
	 *      User's uid string.
	 * @param promotionViewListener
	 *      The listener which is called when the promotion view state changes.
	 *
	 */
	public static void showReview(String uid, final PromotionViewListener promotionViewListener) {
		final String formatInfo = String.format("listener = %s", promotionViewListener);
		Logger.apiCalledLog(TAG, formatInfo);
		Configuration.setUid(uid);
		PromotionImpl.getInstance().showReview(promotionViewListener);
		Logger.apiReturnLog(TAG, "");
	}
	
	/**
	 * Shows Hive Promotion with Native Review type.
	 *
	 * @param uid
	 *      User's uid string.
	 * @param promotionViewListener
	 *      The listener; it is only logged and not passed on to the native review.
	 *
	 */
	public static void showNativeReview(String uid, final PromotionViewListener promotionViewListener) {
		final String formatInfo = String.format("listener = %s", promotionViewListener);
		Logger.apiCalledLog(TAG, formatInfo);
		Configuration.setUid(uid);
		PromotionImpl.getInstance().showNativeReview();
		Logger.apiReturnLog(TAG, "");
	}
	
	/**
	 * Shows Hive Promotion's more games.
	 *
	 * @param uid
	 * 		User's uid string.
	 * @param promotionViewListener 
	 * 		The promotionViewListener which is called when the more games action is performed.
	 *
	 */
	public static void showExit(String uid, final PromotionViewListener promotionViewListener) {
		final String formatInfo = String.format("listener = %s", promotionViewListener);
		Logger.apiCalledLog(TAG, formatInfo);
		Configuration.setUid(uid);
		PromotionImpl.getInstance().showExit(promotionViewListener);
		Logger.apiReturnLog(TAG, "");
	}
	
	/**
	 * Gets information of Hive Promotion.
	 *
	 * @param promotionCustomType
	 *      The PromotionCustomType for current promotion custom type.
	 * @param customID
	 *      This parameter indicates the custom ID.
	 * @param uid
	 *      User's uid string.
	 * @param promotionViewInfoListener
	 *      The promotionViewInfoListener which is called when promotion view information is returned.
	 *
	 */
	public static void getViewInfo(PromotionCustomType promotionCustomType, final String customID, String uid, final PromotionViewInfoListener promotionViewInfoListener) {
		final String formatInfo = String.format("listener = %s", promotionViewInfoListener);
		Logger.apiCalledLog(TAG, formatInfo);
		Configuration.setUid(uid);
		PromotionImpl.getInstance().getViewInfo(promotionCustomType, customID, promotionViewInfoListener);
		Logger.apiReturnLog(TAG, "");
	}
	
	/**
	 * Getting information of Hive Promotion whether it has badge or not.
	 *
	 * @param uid
	 *      User's uid string.
	 * @param promotionBadgeInfoListener
	 *      The BadgeInfoListener which is called when badge information is returned.
	 *
	 */
	public static void getBadgeInfo(String uid, final PromotionBadgeInfoListener promotionBadgeInfoListener) {
		final String formatInfo = String.format("listener = %s", promotionBadgeInfoListener);
		Logger.apiCalledLog(TAG, formatInfo);
		Configuration.setUid(uid);
		PromotionImpl.getInstance().getBadgeInfo(promotionBadgeInfoListener);
		Logger.apiReturnLog(TAG, "");
	}
	
	/**
	 * Sets additional info.
	 *
	 * @param additionalInfo
	 *     The additional infomation to set.
	 * 
	 *
	 */
	public static void setAdditionalInfo(String additionalInfo) {
		// The formatted string is empty, so additionalInfo itself never reaches the log.
		final String formatInfo = String.format("");
		Logger.apiCalledLog(TAG, formatInfo);
		PromotionImpl.getInstance().setAdditionalInfo(additionalInfo);
		Logger.apiReturnLog(TAG, "");
	}
	
	/**
	 * Gets additional info.
	 *
	 * @return String
	 * additional info string
	 *
	 * @see setAdditionalInfo
	 *
	 */
	public static String getAdditionalInfo() {
		// Unlike the other entry points, this getter writes no called or return log.
		return PromotionImpl.getInstance().getAdditionalInfo();
	}
	
	/**
	 * Listener for the app invitation data.
	 *
	 */
	public interface AppInvitationDataListener {
		
		/**
		 * Called with the app invitation data.
		 *
		 * @param error
		 * 		The error code
		 * @param info
		 * 		The app invitation data
		 * 
		 * @see getAppInvitationData
		 *
		 */
		public void onAppInvitationData(ResultAPI error, AppInvitationData info);
	}
	
    /**
     * Contains the invitation campaign info.
     * 
     */
	public static class AppInvitationCampaign {
		public String title;
		public String description;
		public String imageUrl;
		public JSONObject item;
		public int count;
		public int limit;

		public AppInvitationCampaign() {
		}
	    
	    /**
	     * A null or empty string throws JSONException; the message says null in both cases.
	     * Missing fields take the opt defaults: an empty string for text, 0 for count and limit,
	     * and null for item.
	     */
	    public AppInvitationCampaign(String jsonCampaignInfo) throws JSONException {
	    	if (TextUtils.isEmpty(jsonCampaignInfo)) {
	    		throw new JSONException("jsonCampaignInfo is null");
	    	}
	    	
	    	JSONObject json = new JSONObject(jsonCampaignInfo);
	    	title = json.optString("title");
	    	description = json.optString("description");
	    	// The input key is "img", but toJson writes "imageUrl". Output from toJson is
	    	// therefore not in this constructor's input format.
	    	imageUrl = json.optString("img");
	    	item = json.optJSONObject("item");
	    	count = json.optInt("count");
	    	limit = json.optInt("limit");	    	
	    }

		public AppInvitationCampaign(String title, String description, String imageUrl, JSONObject item,
				int count, int limit) {
			this.title = title;
			this.description = description;
			this.imageUrl = imageUrl;
			this.item = item;
			this.count = count;
			this.limit = limit;
		}
		
		public JSONObject toJson() {
			JSONObject json = new JSONObject();
			try {
				json.put("title", title);
				json.put("description", description);
				json.put("imageUrl", imageUrl);
				json.put("item", item);
				json.put("count", count);
				json.put("limit", limit);
			} catch (JSONException e) {
				// A JSONException only stops the remaining puts. The partly filled object is still
				// returned, never null.
				e.printStackTrace();
			}
			return json;
		}

		@Override
		public String toString() {
			final StringBuffer sb = new StringBuffer();
			// The result always ends with a newline.
			sb.append("Campaign ").append(toJson().toString()).append("\n");
			return sb.toString();
		}
	}
	
    /**
     * Contains the app invitation data info. 
     * 
     */
	public static class AppInvitationData {
		public byte[] qrcode;
		public String inviteCommonLink;
		public String inviteHivemsgLink;
		public String inviteFacebookLink;
		public AppInvitationCampaign[] eachCampaignList;
		public AppInvitationCampaign[] stageCampaignList;

		public AppInvitationData() {
		}
		
		public AppInvitationData(String inviteCommonLink, String inviteHivemsgLink, String inviteFacebookLink,
				byte[] qrcode, AppInvitationCampaign[] eachCampaignList, AppInvitationCampaign[] stageCampaignList) {
			this.qrcode = qrcode;
			this.inviteCommonLink = inviteCommonLink;
			this.inviteHivemsgLink = inviteHivemsgLink;
			this.inviteFacebookLink = inviteFacebookLink;
			this.eachCampaignList = eachCampaignList;
			this.stageCampaignList = stageCampaignList;
		}
		
		/**
		 * This constructor parses the whole invitation response, with links, QR code and both
		 * campaign lists. It uses the same empty-input rule as AppInvitationCampaign.
		 */
		public AppInvitationData(String jsonCampaignInfo) throws JSONException {
			if (TextUtils.isEmpty(jsonCampaignInfo)) {
				throw new JSONException("jsonCampaignInfo is null");
			}
			
	    	JSONObject json = new JSONObject(jsonCampaignInfo);
	    	// The payload must hold an "invite_link" object and a "campaigns" object, because the
	    	// reads below are made directly on what optJSONObject returns.
	    	JSONObject inviteLink = json.optJSONObject("invite_link");
	    	qrcode = hexToByteArray(inviteLink.optString("qrcode"));
	    	inviteCommonLink = inviteLink.optString("common");
	    	inviteHivemsgLink = inviteLink.optString("hivemsg");
	    	inviteFacebookLink = inviteLink.optString("facebook");
	    	
	    	JSONObject campaign = json.optJSONObject("campaigns");	    	
	    	// Both "each" and "stage" arrays are required; createCampaignList throws JSONException
	    	// when either is absent.
	    	eachCampaignList = createCampaignList(campaign.optJSONArray("each"));
	    	stageCampaignList = createCampaignList(campaign.optJSONArray("stage"));	    	
	    }
		
		/**
		 * An empty array gives a zero-length array, not null. Every element must be a JSON object,
		 * or getJSONObject throws. Each element is serialized back to a string so the string
		 * constructor of AppInvitationCampaign parses it.
		 */
		AppInvitationCampaign[] createCampaignList(JSONArray jsonCampaignList) throws JSONException {
			if (jsonCampaignList == null) {
				throw new JSONException("Invalid campaign list");
			}			
			
			int count = jsonCampaignList.length();
			AppInvitationCampaign[] campaignList = new AppInvitationCampaign[count];
			
			for (int i = 0; i < count; i++) {				
				JSONObject campaignInfo = jsonCampaignList.getJSONObject(i);
				campaignList[i] = new AppInvitationCampaign(campaignInfo.toString());
			}			
			return campaignList;
		}		
		
		/**
		 * Decodes two hex digits per byte, high digit first. An odd-length string gets a leading
		 * "0", so "abc" becomes "0abc" and yields the bytes 0x0A and 0xBC. An empty or null string
		 * gives null, not an empty array.
		 */
		byte[] hexToByteArray(String hex) {
			if (hex == null || hex.length() == 0) {
				return null;
			}

			if (hex.length() % 2 != 0) {
				hex = "0" + hex;
			}

			try {
				byte ba[] = new byte[hex.length() / 2];

				// The loop body advances i a second time through ++i, so each pass consumes one
				// digit pair and index fills ba in order.
				for (int i = 0, index = 0; i < hex.length(); i++) {
					int high = Character.digit(hex.charAt(i), 16) << 4;
					int low = Character.digit(hex.charAt(++i), 16);

					ba[index++] = (byte) (high + low);
				}

				return ba;
			} catch (Exception e) {
			}

			return null;
		}

		/**
		 * Inverse of hexToByteArray, written in lowercase. A null or empty array gives null, so
		 * toJson then has no usable qrcode value.
		 */
		String byteArrayToHex(byte[] ba) {
			if (ba == null || ba.length == 0) {
				return null;
			}

			try {
				StringBuffer sb = new StringBuffer();

				for (int i = 0; i < ba.length; i++) {
					// Bytes below 0x10 get a leading zero so every byte is exactly two characters;
					// 0x0A becomes "0a", not "a".
					if ((ba[i] & 0xff) < 0x10)
						sb.append("0");

					// The & 0xff mask turns the signed byte into 0..255, so (byte) 0xBC, which is
					// -68, prints as "bc" instead of a negative number.
					sb.append(Long.toString(ba[i] & 0xff, 16));
				}

				return sb.toString();
			} catch (Exception e) {
			}

			return null;
		}
	    
		/**
		 * eachCampaignList and stageCampaignList must be non-null here, because both are iterated
		 * directly. Instances built with the no-argument constructor leave them null.
		 */
		public JSONObject toJson() {
			JSONObject json = new JSONObject();
			try {
				json.put("inviteCommonLink", inviteCommonLink);
				json.put("inviteHivemsgLink", inviteHivemsgLink);
				json.put("inviteFacebookLink", inviteFacebookLink);
				// In org.json, putting a null value removes the key, so a null or empty qrcode
				// leaves no "qrcode" entry.
				json.put("qrcode", byteArrayToHex(qrcode));
				JSONArray jsonEachCampaignList = new JSONArray();
				for (AppInvitationCampaign campaign : eachCampaignList) {
					jsonEachCampaignList.put(campaign.toJson());
				}
				json.put("eachCampaignList", jsonEachCampaignList);

				JSONArray jsonStageCampaignList = new JSONArray();
				for (AppInvitationCampaign campaign : stageCampaignList) {
					jsonStageCampaignList.put(campaign.toJson());
				}
				json.put("stageCampaignList", jsonStageCampaignList);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return json;
		}

		@Override
		public String toString() {
			final StringBuffer sb = new StringBuffer();
			sb.append("AppInvitationData ").append(toJson().toString()).append("\n");
			return sb.toString();
		}
	}
	
    /**
	 * Gets app invitation data.
	 *
	 * @param uid 
	 * 		User identifier
	 * @param appInvitationDataListener 
	 * 		The listener which is called when app invitation data will be sent
	 *
	 */
	public static void getAppInvitationData(String uid, final AppInvitationDataListener appInvitationDataListener) {
		final String formatInfo = String.format("listener = %s", appInvitationDataListener);
		Logger.apiCalledLog(TAG, formatInfo);
		Configuration.setUid(uid);
		PromotionImpl.getInstance().getAppInvitationData(appInvitationDataListener);
		Logger.apiReturnLog(TAG, "");
	}
	
}
