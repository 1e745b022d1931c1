/*
 * Defines the string keys that name commands, services and fields exchanged through this module's
 * argument data, grouped by feature under section comments. Every member is a public static final
 * String with a literal value, so the class holds no state and needs no call order. Callers match
 * these values exactly, and case, underscores and hyphens in a value all count toward a match.
 * Several constants share one value, so they stand for the same key wherever they are used.
 */
package com.daldavel.module.constant;

/**
 * Each field here is a compile-time constant, so javac copies its value into every class that
 * reads it; after changing a value, rebuild those classes or they keep the old text. The class has
 * only the implicit public constructor and no methods, and an instance adds nothing over static
 * access.
 */
public class C2SModuleArgKey {
	
	//After Control Process
	public static final String LIST			= "list";
	public static final String DATA			= "data";
	public static final String SHOW_LOG		= "showLog";
	
	// exit
	public static final String EXIT			= "exit";
	
	// refresh
	public static final String REFRESH        = "refresh";
	/**
	 * CHECK_AGREEMENT uses camelCase in its value, unlike REFRESH above it, so the two styles have
	 * to be matched exactly as written.
	 */
	public static final String CHECK_AGREEMENT = "checkAgreement";
	
	
	//login
	public static final String LOGIN       = "login";
	/**
	 * The login keys keep the identifier's words in camelCase in the value, e.g. UID_SESSION
	 * becomes "uidSession".
	 */
	public static final String UID_SESSION = "uidSession";
	public static final String VID_SESSION = "vidSession";
	public static final String SESSION_TOKEN ="sessionToken";
	public static final String IS_DUPLICATE_LOGIN = "isDuplicateLogin";
	
	//init
	public static final String CONNECT 	   = "connect";
	public static final String LOCAL 	   = "local";
	
	//showNotice
	public static final String SHOWNOTICE 	   = "showNotice";
	public static final String CLOSE 	   = "close";
	public static final String OPEN 	   = "open";
	
	/*
	 *  Pid
	 */
	public static final String APP_ID   = "appId";
	public final static String MM		= "mm";
	public final static String KDDI 	= "kddi";
	public final static String OLLEHMARKET	 = "ollehmarket";
	public final static String LEBI		= "lebi";
	public final static String GOOGLEPLAY	= "googleplay";
	public final static String GOOGLEPLUS= "googleplus";
	public final static String AMAZON	= "amazon";
	public final static String OZSTORE	= "ozstore";
	public final static String TSTORE	= "tstore";
	
	//inapp
	public static final String PID 		= "pid";
	public static final String PID_LIST = "pidList";
	/**
	 * PID_LIST_LEBI mixes camelCase with an underscore suffix, so it is a separate key from
	 * PID_LIST and not a variant of it that lookups would fold together.
	 */
	public static final String PID_LIST_LEBI = "pidList_lebi";
	public static final String INAPP_ID = "inappId";
	public static final String RESULT_MSG = "resultMsg";
	public static final String TRANSACTION_ID = "transactionId";
	public static final String VID =	"vid";


	//payment
	public static final String PAYMENT = "payment";
	public static final String USE_SANDBOX = "useSandbox";
	public static final String RECEIPT = "receipt";
	
	/*
	 * Operation Control Key
	 */
	public static final String OPERATION_GCM			= "operationGCM";
	public static final String OPERATION_LOCAL			= "operationLocal";

	/*
	 *  Service
	 */
	public static final String SERVICE	   = "service";
	public static final String LINK_SHARE	   = "linkShare";
	public static final String POSTBOX	   = "postbox";
	public static final String EVENT	   = "event";
	public static final String NOTICE	   = "notice";
	public static final String HIVEUSER	   = "hiveuser";
	public static final String OFFERWALL 	 = "offerwall";
	public static final String REVIEW 	 = "review";
	public static final String SHOP 	 = "shop";
	public static final String SHOPINFO 	 = "shopInfo";
	public static final String SNS 		 = "Sns";
	public static final String PUSH		 = "Push";
	public static final String TRACKING	 = "Tracking";
	public static final String HIVE_PROMOTION  = "HivePromotion";
	public static final String BROADCAST_ACTION = "broadcastAction";
	/**
	 * MAIN_PAGE's value is only "main", so search by the literal, not the identifier, when tracing
	 * where it is read.
	 */
	public static final String MAIN_PAGE	 = "main";
	public static final String SELECT	 = "select";
	/**
	 * STATE and POPUP_STATE both hold "state"; in a switch on strings, using both as case labels
	 * fails to compile as a duplicate label.
	 */
	public static final String STATE	 = "state";
	
	
	//Postbox
	public static final String UID = "uid";
	public static final String TYPE = "type";
	public static final String MESSAGE = "message";
	/**
	 * The post id keys use snake_case ("post_id", "post_id_list"), unlike the camelCase keys
	 * around them.
	 */
	public static final String POST_ID = "post_id";
	public static final String POST_ID_LIST = "post_id_list";
	public static final String NEW_MESSAGE_COUNT = "newMessageCount";
	public static final String MESSAGE_COUNT = "messageCount";
	public static final String REMAIN = "remain";
	public static final String MESSAGES = "messages";
	public static final String MESSAGE_BLOCKED = "messageBlocked";
	public static final String REQUEST_PERMISSION = "requestPermission";
	public static final String PERMISSION_WRITE_EXTERNAL_STORAGE = "permissionWriteExternalStorage";
	public static final String CURRENT_VID = "currentVid";
	public static final String USED_VID = "usedVid";
	public static final String USED_VID_DATA = "usedVidData";
	public static final String CURRENT_VID_DATA = "currentVidData";
	public static final String RECEIVE = "receive";
	public static final String SELECT_VID = "selectVid";
	public static final String IMAGE = "image";
	/**
	 * IMAGE_DATA has the same value as DATA, so putting both into one map keeps only the last
	 * value written.
	 */
	public static final String IMAGE_DATA = "data";
	public static final String QUANTITY = "quantity";
	public static final String SERVER_ID = "serverId";
	public static final String LIMIT = "limit";
	
	//FriendList
	public static final String NEW_FRIEND_COUNT = "newFriendCount";
	public static final String NEW_REQUEST_COUNT = "newRequestCount";
	public static final String GET_INVITAIONS = "getInvitations";
	public static final String IS_AUTHORIZED = "isAuthorized";
	public static final String FORMATTED_STRING = "formattedString";
	public static final String FRIENDS_LIST = "friendsList";
	public static final String ALL = "all";
	/**
	 * USE_PUSH_NOTICE and USE_PUSH_NIGHT drop "Push" from their values ("useNotice", "useNight").
	 */
	public static final String USE_PUSH_NOTICE = "useNotice";
	public static final String USE_PUSH_NIGHT = "useNight";
	public static final String USE_DEVELOP = "useDevelop";
	public static final String USE_STAGING = "useStaging";
	
	// Event
	public static final String COUNTRY = "country";
	public static final String GENDER = "gender";
	public static final String NICKNAME = "nickName";
	public static final String BIRTHDAY = "birthDay";
	public static final String SHOWAGREEMENT = "showAgreement";
	public static final String FACEBOOK = "facebook";
	public static final String GAME_LANGUAGE = "gameLanguage";
	public static final String AGREEMENT_COLOR_TYPE = "agreementColorType";
	//NOTICE
	public static final String GETNOTICE = "notice";
	public static final String TERMS = "terms";
	public static final String NEWS = "news";
	/**
	 * DATE_ADDED is snake_case ("date_added") while the keys beside it are camelCase.
	 */
	public static final String DATE_ADDED = "date_added";
	public static final String GAME = "game";
	public static final String IS_CONTACT = "isContact";
	public static final String IMAGE_URL = "imageURL";
	public final static String TITLE			 = "title";
	/**
	 * DESC is spelled out in its value as "description", so the short name does not appear in the
	 * data.
	 */
	public final static String DESC				 = "description";
	public static final String IS_CHECKED = "isChecked";
	
	//postbox
	public static final String DATA_DEEPLINK 			= "deeplink";
	public final static String DATA_DEEPLINK_CID 		= "cid";
	public final static String DATA_DEEPLINK_TID 		= "tid";
	
	//ZMoimSocial
	public final static String MBIZ				 = "mbiz";

	/**
	 * E_MAIL's value has a hyphen ("e-mail"), not the underscore of its identifier.
	 */
	public static final String E_MAIL = "e-mail";
	public static final String SINAWEIBO    = "sinaweibo";

	public static final String PUSH_ID  =  "pushId";
	
	//Hive Iap
	public static final String PUSH_TOKEN  =  "pushToken";
	public static final String BUCKET_SIZE = "bucketSize";
	public static final String BUCKET_TYPE = "bucketType";
	public static final String HIVEIAP = "HiveIAP";
	public static final String DEVICE_TOKEN = "deviceToken";
	public static final String USE_GOOGLEACCOUNTID = "useGoogleAccountId";
	public static final String WORLD_NAME = "worldName";
	public static final String FACEBOOK_ID = "facebookId";
	public static final String GOOGLEPLUS_ID = "googleplusId";
	public static final String SINAWEIBO_ID = "sinaweiboId";
	/**
	 * INAPP is "Inapp" with a capital I, a different key from INAPP_ID's "inappId".
	 */
	public static final String INAPP = "Inapp";
	public static final String IS_GAME = "isGame";
	public static final String USE_PUSH  =  "usePush";
	public static final String USER_MSG = "user_msg";
	public static final String GCM = "GCM";
	public static final String LOCATION_CODE = "locationCode";
	public static final String OTHER = "other";
	public static final String MARKET_PID = "marketPid";
	public static final String MARKET_TARGET = "marketTarget";
	public final static String NOTICE_ONLY		   = "noticeOnly";
	public static final String USE_THIRDPARTY_PUSH = "useThirdPartyPush";
	public static final String IS_HIVE = "isHive";
	public static final String PGS = "PGS";
	public static final String PGS_LOGIN_PROC = "PGSLoginProc";
	public static final String IS_PURCHASE_SUCCESS = "isPurchaseSuccess";
	public static final String CURRENCY_CODE = "currencyCode";
	public static final String AMOUNT_MICROS = "amountMicros";
	public static final String PRICE = "price";
	public static final String DISPLAY_PRICE = "displayPrice";
	public static final String BALANCE = "balance";
	public static final String CHARGE = "charge";
	public static final String LOCALIZED_TITLE = "localizedTitle";
	public static final String LOCALIZED_DESCRIPTION = "localizedDescription";
	/**
	 * PGS_PLAYER_ID and PGS_PLAYER_NAME are fully lowercase ("playerid", "playername"), and
	 * PGS_IS_LOGIN reorders its words as "isPGSLogin".
	 */
	public static final String PGS_PLAYER_ID = "playerid";
	public static final String PGS_PLAYER_NAME = "playername";
	public static final String PGS_IS_LOGIN = "isPGSLogin";
	public static final String IS_FACEBOOK = "isFacebook";
	public static final String PROMOTION = "Promotion";
	public final static String PROMOTION_CODE =	"promotionCode";
	public final static String MARKET_ID =	"marketId";
	/**
	 * MARKET_ID_LIST's value is the plural "marketIds", not a "List" form.
	 */
	public final static String MARKET_ID_LIST =	"marketIds";
	public final static String USE_AMAZONPUSH =	"useAmazonPush";
	public final static String SENDER_ID_LIST =	"senderIdList";
	
	//DeepLink
	public final static String REDIRECT_URL 			 = "redirectURL";

	//Hive Iap v3
	public static final String OFFERWALLSTATE = "offerwallState";
	public static final String SOUND = "sound";
	public static final String VIBRATE = "vibrate";
	public static final String ICON_COLOR = "iconColor";
	public static final String BIG_MESSAGE = "bigMessage";
	public static final String BIG_PICTURE = "bigPicture";
	/**
	 * The game product and transaction keys leave the identifier prefix out of the value, e.g.
	 * HIVEIAP_GAME_PRODUCT_LIST is "gameProducts".
	 */
	public static final String HIVEIAP_GAME_PRODUCT_LIST = "gameProducts";
	public static final String HIVEIAP_GAME_PRODUCT = "gameProduct";
	public static final String HIVEIAP_GAME_TRANSACTIONID_LIST = "gameTransactionIds";
	public static final String HIVEIAP_GAME_TRANSACTIONID = "gameTransactionId";
	public static final String HIVEIAP_SALES_EXPIRE_UTC = "salesExpireUTC";
	public static final String HIVEIAP_SALES_START_UTC = "salesStartUTC";
	public static final String HIVEIAP_PRODUCT_TYPE = "productType";
	public static final String RESULT_CODE = "resultCode";
	public static final String HIVEIAP_SERIES_SEQUENCE = "seriesSeq";
	/**
	 * "public final static" and "public static final" give the same modifiers, since their order
	 * has no effect in Java.
	 */
	public final static String HIVEIAP_SERIES_TOTAL_COUNT = "seriesTotalCount";
    public final static String HIVEIAP_SERIES_PURCHASE_STATUS ="seriesPurchaseStatus";
    public final static String HIVEIAP_SERIES_INFO = "seriesInfo";
    public static final String MORE_GAMES = "moreGames";
    public static final String MORE_GAMES_FINISH_APP = "finishApp";
	public static final String SHOW = "show";
	public final static String LAUNCH_OPTIONS 	 = "launchOptions";
	/**
	 * POPUP_STATE repeats STATE's value, so popup state and the service state key are read from
	 * the same entry.
	 */
	public final static String POPUP_STATE 	 	 = "state";
	
	
	//ForceUpdate
	public final static String CUSTOM_VIEW 				= "customView";
	/**
	 * In these image URL keys, P and L in the identifier stand for the words "Portrait" and
	 * "Landscape" that the values spell out.
	 */
	public final static String TITLE_P_URL 				= "titlePortraitImageUrl";
	public final static String DESC_P_URL 				= "descPortraitImageUrl";
	public final static String TITLE_L_URL				= "titleLandscapeImageUrl";
	public final static String DESC_L_URL 				= "descLandscapeImageUrl";
	public final static String FORCED 					= "forced";
	public final static String APP_LINK_URL 			= "appLinkURL";
	
	//update
	public final static String USE_JPUSH =	"useJpush";
	
	//Promotion
	public final static String BADGE_TYPE 					= "badgeType";
	public final static String BADGE_URL					= "badgeImageUrl";
	public final static String PRODUCT_URL 					= "productImageUrl";
	
	// Badge
	public final static String COMMENT 			= "comment";
	/**
	 * AUTO_LOGIN_TYPE sits under the Badge heading, but only its value, "autoLoginType", decides
	 * which data it reads.
	 */
	public final static String AUTO_LOGIN_TYPE 			= "autoLoginType";
	
	//Slot Machine
	public final static String SHOP_TYPE 				 = "shopType";
	public final static String GUEST 					 = "guest";
	
	//AdultAuth
	public final static String ADULTAUTH = "adultAuth";
	public final static String IS_ADULT = "isAdult";
	public final static String USER_INFO = "userInfo";
	public final static String ADDITIONALINFO = "additionalInfo";
	//NoticeView TypeView
	public static final String TYPEWEBVIEW_COMPANION = "companion";
	public final static String CUSTOM_BOARD = "customBoard";
	public final static String CUSTOM_WEBVIEW = "customWebview";
	
	public final static String AUTO_VERIFY = "autoVerify";
	
	//JSON Meta Data
	public final static String JSON_META_DATA = "jsonMetaData";
	public final static String CONTENT_KEY = "contentKey";

	//Invite
	//ContentShare
	public static final String LINK_URL 		 = "url";
	public static final String LINK_SHARE_URL 		 = "linkShareURL";
	public static final String ICON  = "icon";
	public static final String CUSTOM_SELECT  = "customSelect";
	public static final String ALIAS  = "alias";
	public static final String INVITE  = "invite";
	public static final String RECEIVED_INVITE  = "receivedInvite";
	public static final String DID	 = "did";
	/**
	 * The asset keys use snake_case ("asset_amount", "asset_code"), like the post id keys.
	 */
	public static final String ASSET_AMOUNT	 = "asset_amount";
	public static final String ASSET_CODE	 = "asset_code";
	public static final String QRCODE_SAVE	 = "qrcodeSave";
	public static final String QRCODE_SHARE	 = "qrcodeShare";
	public static final String TEMPLATE_ID	 = "templateId";
	
	
	//Banner
	public static final String SPOT = "spot";
	public static final String BANNER = "banner";
	public static final String TICKER = "ticker";
	public static final String IS_BADGE_EXIST = "isBadgeExist";
	public static final String DIRECT = "direct";
	/**
	 * FULLBANNER's value puts a capital letter inside ("fullBanner"), unlike the single lowercase
	 * words above it.
	 */
	public static final String FULLBANNER  =  "fullBanner";
	
	//Event
	public static final String CURRENCY = "currency";
	
	public static final String INVITE_DIALOG = "inviteDialog";
	public final static String VIEW_ID =	"viewId";
	
	/**
	 * These store keys are lowercase like the Pid group, and GOOGLEPLAY_LEBI's underscore makes it
	 * a separate key from GOOGLEPLAY.
	 */
	public final static String THIRDPARTYBILLING =	"thirdpartybilling";
	public final static String GOOGLEPLAY_LEBI =	"googleplay_lebi";
	public final static String SAMSUNGAPPS          = 				"samsungapps";
	
	public final static String BADGE            =  "badge";
	public final static String THUMBNAIL_URL    =  "thumbnailURL";
	public final static String ACTIVE           = "active";
	//Video
	public final static String VIDEO_URL                = "videoURL";
	public final static String REVIEW_EX 				 = "reviewEx";
	
	//Samsung Iap
	public static final String PRODUCTS    = "products";
	
	//Vungle
	public static final String AFTER = "after";
	
	public final static String VIEW = "view";
	
	/**
	 * PROFILE_IMAGE_URL's value is "profileImageURL", with URL in capitals, matching IMAGE_URL's
	 * "imageURL".
	 */
	public final static String PROFILE_IMAGE_URL =  "profileImageURL";
}
