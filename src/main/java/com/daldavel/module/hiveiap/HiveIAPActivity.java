package com.daldavel.module.hiveiap;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;

import com.daldavel.module.hiveiap.Constants.Action.ACTIVITY_ACTION_NAME;
import com.daldavel.module.hiveiap.google.PlayStore;
import com.daldavel.module.hiveiap.google.PlayStore.OnPlayStorePurchaseFinishedListener;
import com.daldavel.module.hiveiap.google.PlayStoreHelper;
import com.daldavel.module.hiveiap.google.PlayStoreResult;
import com.daldavel.module.hiveiap.google.Purchase;
import com.daldavel.module.hiveiap.onestore.OneStore;
import com.daldavel.module.hiveiap.onestore.OneStore.OnOneStoreProductInfoFinishiedListener;
import com.daldavel.module.hiveiap.onestore.OneStore.OnOneStorePurchaseFinishedListener;
import com.daldavel.module.util.Logger;
import com.daldavel.module.util.LoggerGroup;
import com.skplanet.dodo.IapPlugin;
import com.skplanet.dodo.IapPlugin.RequestCallback;
import com.skplanet.dodo.IapResponse;
import com.skplanet.dodo.ProcessType;
import com.skplanet.dodo.helper.ConverterFactory;
import com.skplanet.dodo.helper.PaymentParams;
import com.skplanet.dodo.pdu.Response;

import java.io.UnsupportedEncodingException;
import java.security.SecureRandom;
import java.util.List;

/**
 * One activity class serves all five actions, so most fields are used by only some paths and stay
 * null on the others.
 */
public class HiveIAPActivity extends Activity {
	private static final Logger logger = LoggerGroup.createLogger("HiveIAP");
	
	/**
	 * Play billing helper taken from the PlayStore instance. It is set only on the
	 * PLAYSTORE_ACTION path and nulled in onDestroy, so onActivityResult forwards results to it
	 * only during a Play purchase.
	 */
	PlayStoreHelper mHelper;
	/**
	 * Which intent action started this activity. It stays null when the action matched none of the
	 * five, and in that case onCreate finishes at once.
	 */
	Constants.Action.ACTIVITY_ACTION_NAME ACTION_STATE;
	/**
	 * Created in onCreate before any web view exists, because WebViewCallBack.onPageStarted posts
	 * its delayed fallback on this handler.
	 */
	Handler mHandler = null;
	
	/**
	 * The page shown for PAYMENT_ACTION and LEBISTORE_ACTION. It stays null on the OneStore and
	 * Play paths, which set no content view.
	 */
	WebView mWebView = null;
	/**
	 * The navigation bar buttons are created only by createBaseView, on the charge screen.
	 * onPageFinished checks the back button for null because the market screen has none.
	 */
	ImageView mBackButton = null;
	ImageView mCloseButton = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		logger.v("[HiveIAP] HiveIAPActivity onCreate: " + this.getIntent().getAction());
		
		mHandler = new Handler();
		if (TextUtils.equals(this.getIntent().getAction(), 
				ACTIVITY_ACTION_NAME.PAYMENT_ACTION.getValue())) {
			// ACTION_STATE must be set before createWebView runs, because that method checks it to
			// decide whether an empty URL means loading the local payment page.
			ACTION_STATE = ACTIVITY_ACTION_NAME.PAYMENT_ACTION;

			String marketSelectUrl = getIntent().getExtras().getString("market_select_url");
			String market_select_body_data = getIntent().getExtras().getString("market_select_body_data");
			logger.v("[HiveIAP] HiveIAPActivity marketSelectUrl: " 
					+ marketSelectUrl + ", market_select_body_data: " + market_select_body_data);
			
			// The market screen shows the bare web view with no navigation bar, so leaving it
			// depends on the page itself.
			mWebView = createWebView(marketSelectUrl, market_select_body_data);
			this.setContentView(mWebView);
			
		} else if (TextUtils.equals(this.getIntent().getAction(), 
				ACTIVITY_ACTION_NAME.PLAYSTORE_ACTION.getValue())) {
			
			ACTION_STATE = ACTIVITY_ACTION_NAME.PLAYSTORE_ACTION;
			
			// If no PlayStore instance is available, there is neither a helper nor a listener to
			// report to, so the activity just closes without notifying anyone.
			PlayStore mPlayStore = PlayStore.getInstance(this, null);
         	if (mPlayStore != null) {
         		mHelper = mPlayStore.getGooglePlayHelper();
         		OnPlayStorePurchaseFinishedListener purchaseListener = mPlayStore.getOnPurchaseFinishedListener();
         		
         		String pid = getIntent().getExtras().getString("hiveiap_pid");
         		String marketPid = getIntent().getExtras().getString("hiveiap_marketPid");
         		String developerPayload = getIntent().getExtras().getString("hiveiap_developer_payload");
         		
         		// The flow is started from this activity, so Play's result comes back through this
         		// activity's onActivityResult.
         		playStoreLaunchPurchaseFlow(pid, marketPid, developerPayload, purchaseListener);
         		
         	} else {
         		logger.e("[HiveIAP] PlayStoreActivity onCreate failed");
         		this.finish();
         	}

		} else if (TextUtils.equals(this.getIntent().getAction(), 
				ACTIVITY_ACTION_NAME.LEBISTORE_ACTION.getValue())) {
			
			ACTION_STATE = ACTIVITY_ACTION_NAME.LEBISTORE_ACTION;
			
			String chargeUrl = getIntent().getExtras().getString("show_charge_url");
			String bodyData = getIntent().getExtras().getString("show_charge_body_data");
			logger.i("[HiveIAP] LebiStoreActivity mChargeUrl: " + chargeUrl);
			logger.i("[HiveIAP] LebiStoreActivity mBodyData: " + bodyData);
			
			// The back icon keeps its own colors. The close icon is forced to pure black or white
			// with raised alpha by convertBlackNWhite.
			Bitmap backImg = BitmapFactory.decodeResource(this.getResources(), android.R.drawable.ic_media_rew);
			Bitmap closeImg = convertBlackNWhite(BitmapFactory.decodeResource(this.getResources(), 
					android.R.drawable.ic_menu_close_clear_cancel));
			
			mWebView = createWebView(chargeUrl, bodyData);
			// Wraps the web view in a vertical layout under a bar that holds the back and close
			// buttons.
			this.setContentView(this.createBaseView(this, mWebView, backImg, closeImg));
			
		} else if (TextUtils.equals(this.getIntent().getAction(), 
				ACTIVITY_ACTION_NAME.ONESTORE_PRODUCTINFO_ACTION.getValue())) {
			
			ACTION_STATE = ACTIVITY_ACTION_NAME.ONESTORE_PRODUCTINFO_ACTION;
			
			// No content view is set on the OneStore paths. The activity stays open only until a
			// callback or a failed send calls finish().
			OneStore mOneStore = OneStore.getInstance(this, null);
			OnOneStoreProductInfoFinishiedListener productInfoListener = mOneStore.getOnProductInfoFinishedListener();
			
			String marketAppId = getIntent().getExtras().getString("hiveiap_onestore_marketappid");
			// This flag chooses the plugin mode string passed to IapPlugin.getPlugin:
			// "development" when true, "release" when false.
			boolean isStaging = getIntent().getExtras().getBoolean("hiveiap_onestore_isdevelop");
			
            oneStoreSendProductInfoRequest(marketAppId, isStaging, productInfoListener);
            
		} else if (TextUtils.equals(this.getIntent().getAction(), 
				ACTIVITY_ACTION_NAME.ONESTORE_PURCHASE_ACTION.getValue())) {
			
			ACTION_STATE = ACTIVITY_ACTION_NAME.ONESTORE_PURCHASE_ACTION;
			
			OneStore mOneStore = OneStore.getInstance(this, null);
			OnOneStorePurchaseFinishedListener purchaseListener = mOneStore.getOnPurchaseFinishedListener();
			
			String marketAppId = getIntent().getExtras().getString("hiveiap_onestore_marketappid");
			String pid = getIntent().getExtras().getString("hiveiap_onestore_pid");
			String marketPid = getIntent().getExtras().getString("hiveiap_onestore_market_pid");
			boolean isStaging = getIntent().getExtras().getBoolean("hiveiap_onestore_isdevelop");
			
            // The game pid and the market pid both travel along, so the listener can match the
            // result to the caller's product.
            oneStoreSendPaymentRequest(marketAppId, pid, marketPid, isStaging, purchaseListener);
            
		} else {
			
			// An unknown or missing action leaves ACTION_STATE null and closes the activity
			// without showing anything.
			this.finish();
            
		}
	}
	
	@Override
	protected void onDestroy() {
		// Only the helper reference is cleared here. The helper object, obtained from PlayStore,
		// is not disposed by this activity.
		logger.v("[HiveIAP] HiveIAPActivity onDestroy");
		mHelper = null;
		super.onDestroy();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		logger.v("[HiveIAP] HiveIAPActivity onActivityResult: " 
				+ "requestCode " + requestCode + ", resultCode " + resultCode + ", data " + data);
		
		if (mHelper != null && mHelper.handleActivityResult(requestCode, resultCode, data)) { 
			// Pass on the activity result to the helper for handling 
    		logger.i("[HiveIAP] PlayStoreActivity onActivityResult handled by IABUtil.");
		} else { 
			super.onActivityResult(requestCode, resultCode, data);
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (event.getAction() == KeyEvent.ACTION_DOWN) {
			logger.v("[HiveIAP] HiveIAPActivity onKeyDown: ACTION_DOWN");
			switch (keyCode) {
                case KeyEvent.KEYCODE_BACK:
                    if (mWebView != null && mWebView.canGoBack()) {
                    	mWebView.goBack();
                    } else {
                    	if (ACTION_STATE != Constants.Action.ACTIVITY_ACTION_NAME.PAYMENT_ACTION) {
                    		this.finish();
                    	}
                    }
                    return true;
			}
		}
		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		logger.v("[HiveIAP] HiveIAPActivity onConfigurationChanged");
		super.onConfigurationChanged(newConfig);
	}
	
	/*
	 * PlayStore
	 */
	@SuppressLint("TrulyRandom")
	void playStoreLaunchPurchaseFlow(final String pid, final String marketPid, String developerPayload, 
			final OnPlayStorePurchaseFinishedListener purchaseListener) {
		// Starts a Google Play purchase and turns the helper's outcome into a HiveIAPResult for
		// the PlayStore listener, finishing the activity on every outcome. Any exception thrown
		// while starting the flow, including one from a null helper, is reported as -1000 instead.
		try {
			String payload = developerPayload; 
			logger.i("[HiveIAP] PlayStoreActivity developer payload " + payload);
			
	        // The request code is random and made non-negative; for example, nextInt() returning
	        // -42 gives 42. Only the helper compares it when the result returns in
	        // onActivityResult.
	        SecureRandom r = new SecureRandom();
	        int tempCode = r.nextInt();
			final int requestCode = (tempCode >= 0) ? tempCode : -tempCode;
			
			logger.i("[HiveIAP] PlayStoreActivity launchPurchaseFlow: " + marketPid);
			mHelper.launchPurchaseFlow(this, marketPid, requestCode,
					new PlayStoreHelper.OnIabPurchaseFinishedListener() {
						@Override
						public void onIabPurchaseFinished(PlayStoreResult result, Purchase purchase) {
							logger.i("[HiveIAP] PlayStoreActivity onIabPurchaseFinished: " 
									+ result + ", purchase: " + purchase);
							// Failures map to module codes. Helper response 7, logged as item
							// already owned, becomes -1004 so the caller can restore. -1005
							// becomes -1006, user cancel. Any other failure becomes -1009 with the
							// helper's code and text in the message. None of these pass a
							// Purchase.
							if (result.isFailure()) {
								if (result.getResponse() == 7) {
									logger.d("[HiveIAP] PlayStoreActivity purchase BILLING_RESPONSE_RESULT_ITEM_ALREADY_OWNED");
									purchaseListener.onPurchaseFinishedListener(new HiveIAPResult(
											-1004,
											"[HiveIAP] PlayStore need restore"), pid, marketPid, null);
								} else if (result.getResponse() == -1005){
									logger.d("[HiveIAP] PlayStoreActivity purchase user canceled");
									purchaseListener.onPurchaseFinishedListener(new HiveIAPResult(
											-1006,
											"[HiveIAP] PlayStore user canceled"), pid, marketPid, null);
								} else {
									logger.d("[HiveIAP] PlayStoreActivity purchase failed: " + result.getResponse());
									purchaseListener.onPurchaseFinishedListener(new HiveIAPResult(
											-1009,
											"[HiveIAP] PlayStore purchase failed: code-" + result.getResponse() + ", " + result.toString()),
											pid, marketPid, null);
								}
							} else {
								logger.d("[HiveIAP] PlayStoreActivity purchase successful");
								
								// The properties are loaded, the two keys are set and then stored,
								// all before the listener hears of success. The game pid saved
								// here comes from the Purchase object, not from the pid argument.
								HiveIAPProperties.getInstance(getApplicationContext()).loadProperties();
								HiveIAPProperties.getInstance(getApplicationContext()).setProperty("purchase_transaction", 
										HiveIAPProperties.PURCHASE_TRANSACTION_VALUE_GOOGLE_PLAYSTORE);
								HiveIAPProperties.getInstance(getApplicationContext()).setProperty("purchase_transaction_game_pid", 
										purchase.getPid());
								HiveIAPProperties.getInstance(getApplicationContext()).storeProperties();
								
								// Success passes the Purchase along with both pids so the caller
								// can consume or verify it.
								purchaseListener.onPurchaseFinishedListener(
										new HiveIAPResult(0, "[HiveIAP] PlayStoreActivity purchase successful"),
										pid, marketPid, purchase);
							}
							
							// Reached after every branch above, so the activity closes whether the
							// purchase succeeded or failed.
							finish();
						}
					}, payload);
		} catch (Exception e) {
			logger.w("[HiveIAP] PlayStoreActivity launchPurchaseFlow exception: " + e.toString());
			// This path never reaches the helper's callback, so the listener hears of the failure
			// only here.
			purchaseListener.onPurchaseFinishedListener(new HiveIAPResult(
					-1000,
					"[HiveIAP] PlayStore launchPurchaseFlow exception: " + e.toString()), pid, marketPid, null);
			finish();
		}
	}
	
	/*
	 * OneStore
	 */
	void oneStoreSendProductInfoRequest(final String marketAppId, final boolean isStaging, final OnOneStoreProductInfoFinishiedListener listener) {
		// Asks OneStore for the product info of marketAppId and reports through listener from one
		// of three exits: onResponse, onError, or immediately when the send returns no request id.
		// Each exit clears requestProductInfoCallback, exits the plugin and finishes the activity,
		// in that order after the listener call.
		logger.i("[HiveIAP] OneStoreActivity oneStoreSendProductInfoRequest - marketAppId: " + marketAppId
						+ ", isStaging: " + isStaging);
        
		// 1. 원스토어 게임서비스 인스턴스 생성
    	final IapPlugin oneStoreIapPlugin = IapPlugin.getPlugin(
    			this, (isStaging ? "development" : "release"));
    	
    	// 2. 기존 콜백 인스턴스 제거
    	requestProductInfoCallback = null;
    	
    	// 3. 콜백 인스턴스 생성
    	requestProductInfoCallback = new IapPlugin.RequestCallback() {
            // Result codes: -1008 for no content or a body that fails to parse, 0 with the parsed
            // Response when the code is "0000" and a product list exists, and -1009 otherwise.
            // resultResponse stays null on every failure, so the listener gets a Response only on
            // success.
            @Override
            public void onResponse(IapResponse data) {
            	logger.i("[HiveIAP] OneStore requestCommand - request_product_info : onResponse()");
            	
            	HiveIAPResult result = null;
        		Response resultResponse = null;
        		
            	// 4. 응답데이터 처리 
            	if (data != null && data.getContentLength() != 0) {
					
					// 4-1. Response 데이터를 받아 Response 객체로 변환
					Response response = ConverterFactory.getConverter().fromJson(data.getContentToString());
					if (response == null) {
						String msg = "[HiveIAP] OneStore response is null.";
						logger.w(msg);
						result = new HiveIAPResult(-1008, msg);
					} else {
						
						// 4-2. 디버깅을 위해 응답데이터(JSON String -> Response Object) 로그에 출력
						StringBuffer sb = new StringBuffer("requestProductInfo - onResponse() From: \n----------\n");
	                    sb.append(data.getContentToString()).append("\n----------\n")
	                            .append("To:" + response.toString()).append("\n----------");
						logger.i("[HiveIAP] OneStore " + sb.toString());
						
						// 4-3. 응답코드 확인
						if (TextUtils.equals("0000", response.result.code)) {
							// A "0000" code alone is not enough. The product list must also be
							// present, or the result is -1009.
							List<com.skplanet.dodo.pdu.Response.Product> productList = response.result.product;
							if (productList != null) {
								String msg = "[HiveIAP] OneStore initialize success";
								logger.d(msg);
								result = new HiveIAPResult(0, msg);
								resultResponse = response;
							} else {
								String msg = "[HiveIAP] OneStore productList is null";
								logger.w(msg);
								result = new HiveIAPResult(-1009, msg);
							}
						} else {
							String msg = "[HiveIAP] OneStore requestProductInfo error" 
									+ ": " + response.result.code + ", msg: " + response.result.message;
							logger.w(msg);
							result = new HiveIAPResult(-1009, msg);
						}
					}
				} else {
					String msg = "[HiveIAP] OneStore onResponse() response data is null.";
					logger.w(msg);
					result = new HiveIAPResult(-1008, msg);
				}
            	
            	// The listener is called before the plugin exits and the activity finishes, so it
            	// runs while the activity is still alive.
            	listener.onOneStoreProductInfoFinishiedListener(result,	resultResponse);
				
				// 5. 콜백 인스턴스 제거
				requestProductInfoCallback = null;
				
				// 6. 원스토어 게임서비스 인스턴스 종료
				oneStoreIapPlugin.exit();
				
				finish();
            }

            @Override
            public void onError(String reqid, String errcode, String errmsg) {
            	logger.w("[HiveIAP] OneStore requestProductInfo : onError() identifier: "  + 
            			reqid + " code: " + errcode + " msg: " + errmsg);
            	
            	// Every plugin error becomes -1009 with the request id, code and message in the
            	// text, and no Response.
            	listener.onOneStoreProductInfoFinishiedListener(new HiveIAPResult(
						-1009,
						"[HiveIAP] OneStore requestProductInfo : onError() identifier: "  + 
            			reqid + " code: " + errcode + " msg: " + errmsg), null);
            	
            	// 5. 콜백 인스턴스 제거
				requestProductInfoCallback = null;
				
				// 6. 원스토어 게임서비스 인스턴스 종료
				oneStoreIapPlugin.exit();
				
				finish();
            }
        };
        
        // 상품정보 요청 Data 전송
        String requestId = oneStoreIapPlugin.sendCommandProductInfo(
                requestProductInfoCallback, ProcessType.FOREGROUND_IF_NEEDED, marketAppId);
        
        // An empty or null request id is treated as a failed send. The listener gets -1008, and
        // cleanup runs here instead of in a callback.
        if (TextUtils.isEmpty(requestId)) {
        	logger.w("[HiveIAP] OneStore requestProductInfo : request failure : RequestId is invalid");
        	
        	listener.onOneStoreProductInfoFinishiedListener(new HiveIAPResult(
					-1008,
					"[HiveIAP] OneStore requestProductInfo : request failure : RequestId is invalid"), null);
        	
        	// 5. 콜백 인스턴스 제거
        	requestProductInfoCallback = null;
        	
        	// 6. 원스토어 게임서비스 인스턴스 종료
        	oneStoreIapPlugin.exit();
        	
        	finish();
        	
        } else {
            logger.i("[HiveIAP] OneStore requestProductInfo - requestId : " + requestId);
        }
	}
	
	/**
	 * Holds the pending product-info callback. It is reset before each request and set to null on
	 * each exit of that request.
	 */
	private RequestCallback requestProductInfoCallback = null;	//  싱글 톤 콜백 처리 - 상품정보 요청
	
	/**
	 * Sends a OneStore payment for marketPid under marketAppId and reports one HiveIAPResult with
	 * the game pid, the market pid and, on success, the raw response JSON. As with product info,
	 * each of the three exits clears the callback field, exits the plugin and finishes the
	 * activity after calling the listener.
	 */
	void oneStoreSendPaymentRequest(final String marketAppId, final String pid, final String marketPid, final boolean isStaging, final OnOneStorePurchaseFinishedListener purchaseListener) {
		logger.i("[HiveIAP] OneStoreActivity oneStoreSendPaymentRequest"
				+ " - marketAppId: " + marketAppId + ", pid: " + pid 
				+ ", marketPid: " + marketPid + ", isStaging: " + isStaging);
		
		// PaymentParams 빌드
		PaymentParams paymentParams = new PaymentParams.Builder(marketAppId, marketPid).build();
		
		// 1. 원스토어 게임서비스 인스턴스 생성
    	final IapPlugin oneStoreIapPlugin = IapPlugin.getPlugin(
    			this, (isStaging ? "development" : "release"));
    	
    	// 2. 기존 콜백 인스턴스 제거
    	requestPaymentCallback = null;
    	
    	// 3. 콜백 인스턴스 생성
		requestPaymentCallback = new IapPlugin.RequestCallback() {
            // Codes: 0 on "0000", -1006 for 9100, 9200 or 9300, -1009 for any other code, and
            // -1008 for empty or unparsable data. purchasedData is set, to the raw JSON string,
            // only on success.
            @Override
            public void onResponse(IapResponse data) {
            	logger.i("[HiveIAP] OneStore requestPurchaseItem : onResponse");
            	HiveIAPResult result = null; 
            	
        		String purchasedData = null;
        		
            	// 4. 응답데이터 처리 
            	if (data != null && data.getContentLength() > 0) {
            		
            		// Response 데이터를 받아 Response 객체로 변환
            		Response response = ConverterFactory.getConverter().fromJson(data.getContentToString());
					
					if(response==null) {
						logger.w("[HiveIAP] OneStore onResponse() invalid response data");
						result = new HiveIAPResult(-1008,
								"[HiveIAP] OneStore onResponse() invalid response data");
					} else {
						
						// 디버깅을 위해 응답데이터(JSON String -> Response Object) 로그에 출력
                        StringBuffer sb = new StringBuffer("requestPurchaseItem - onResponse() From: \n----------\n");
                        sb.append(data.getContentToString()).append("\n----------\n")
                                .append("To:" + response.toString()).append("\n----------");
                        logger.i("[HiveIAP] OneStore " + sb.toString());
                        
                        // 응답코드 확인
						if (TextUtils.equals("0000", response.result.code)) {
							logger.i("[HiveIAP] OneStore onResponse() response code success");
							
							// 결제 결과를 로컬 속성에 저장
							HiveIAPProperties.getInstance(getApplicationContext()).loadProperties();
							// The marker, the game pid and the raw OneStore response are saved
							// between load and store, before the listener is told of success.
							HiveIAPProperties.getInstance(getApplicationContext()).setProperty("purchase_transaction", 
									HiveIAPProperties.PURCHASE_TRANSACTION_VALUE_LOCAL_ONESTORE);
							HiveIAPProperties.getInstance(getApplicationContext()).setProperty("purchase_transaction_game_pid", 
									pid);
							HiveIAPProperties.getInstance(getApplicationContext()).setProperty("purchase_transaction_onestore_response", 
									data.getContentToString());
							HiveIAPProperties.getInstance(getApplicationContext()).storeProperties();
							
							purchasedData = data.getContentToString();
							result = new HiveIAPResult(0,
									"[HiveIAP] OneStore purchase success");
							
						} else if (TextUtils.equals("9100", response.result.code) 
								|| TextUtils.equals("9200", response.result.code)
								|| TextUtils.equals("9300", response.result.code)) {
							// 9100, 9200, 9300 응답코드는 사용자 취소로 처리
							
							logger.d("[HiveIAP] OneStore Failed to request to purchase a item - user cancel");
							result = new HiveIAPResult(-1006,
									"[HiveIAP] OneStore Failed to request to purchase a item - user cancel");
						} else {
							logger.w("[HiveIAP] OneStore Failed to request to purchase a item");
							result = new HiveIAPResult(-1009,
									"[HiveIAP] OneStore Failed to request to purchase a item: "+ response.result.code + ", " + response.result.message);
						}
					}
				} else {
					logger.w("[HiveIAP] OneStore onResponse() response data is null.");
					result = new HiveIAPResult(-1008,
							"[HiveIAP] OneStore onResponse() response data is null.");
				}
            	
            	// All four outcomes of onResponse reach this single listener call.
            	purchaseListener.onOneStorePurchaseFinishedListener(result, pid, marketPid, purchasedData);
				
				// 5. 콜백 인스턴스 제거
            	requestPaymentCallback = null;
				
				// 6. 원스토어 게임서비스 인스턴스 종료
            	oneStoreIapPlugin.exit();
            	
            	finish();
            }

            @Override
            public void onError(String reqid, String errcode, String errmsg) {
            	logger.w("[HiveIAP] OneStore requestPurchaseItem : onError() identifier: " + 
            			reqid + " code: " + errcode + " msg: " + errmsg);
            	// Plugin error "-101" is reported as user cancel (-1006). Any other error is -1009
            	// with the id, code and message, and no purchase data.
            	HiveIAPResult result = null;
            	
            	// -101 : 사용자 취소로 처리
            	if (TextUtils.equals("-101", errcode)) {
            		result = new HiveIAPResult(-1006,
							"[HiveIAP] OneStore requestPurchaseItem - user cancel");
            	} else {
            		result = new HiveIAPResult(-1009,
							"[HiveIAP] OneStore requestPurchaseItem : onError() identifier: " + 
	            			reqid + " code: " + errcode + " msg: " + errmsg);
				}
            	
            	purchaseListener.onOneStorePurchaseFinishedListener(result, pid, marketPid, null);
				
				// 5. 콜백 인스턴스 제거
            	requestPaymentCallback = null;
				
				// 6. 원스토어 게임서비스 인스턴스 종료
            	oneStoreIapPlugin.exit();
            	
            	finish();
            }
        };
        
        // 인앱 결제를 요청한다.
		String requestId = oneStoreIapPlugin.sendPaymentRequest(requestPaymentCallback, paymentParams);
        
		// As with product info, an empty request id means a failed send. The listener gets -1008
		// and cleanup runs right here.
		if (TextUtils.isEmpty(requestId)) {
        	logger.w("[HiveIAP] OneStore requestPurchaseItem : request failure : RequestId is invalid");
        	
        	purchaseListener.onOneStorePurchaseFinishedListener(new HiveIAPResult(
					-1008, 
					"[HiveIAP] OneStore requestPurchaseItem : request failure : RequestId is invalid"), 
					pid, marketPid, null);
        	
        	// 5. 콜백 인스턴스 제거
        	requestPaymentCallback = null;
        	
        	// 6. 원스토어 게임서비스 인스턴스 종료
        	oneStoreIapPlugin.exit();
        	
        	finish();
        } else {
            logger.i("[HiveIAP] OneStore requestPurchaseItem - requestId : " + requestId);
        }
	}
	
	/**
	 * Holds the pending payment callback. It is reset before each payment and nulled on each exit.
	 */
	private RequestCallback requestPaymentCallback = null;			//  싱글 톤 콜백 처리 - 결제 요청
	
	/*
	 * LebiStore
	 */
    
    private View createBaseView(Context context, WebView webView, Bitmap backImg, Bitmap closeImg) {
        // Builds a vertical layout with a horizontal bar on top and the web view below it taking
        // the remaining space.
        LinearLayout baseLayout = new LinearLayout(context);
        LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        baseLayout.setLayoutParams(lp);
        baseLayout.setOrientation(LinearLayout.VERTICAL);
        baseLayout.setGravity(Gravity.TOP);

        LinearLayout naviBarLayout = new LinearLayout(context);
        LayoutParams pl = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        naviBarLayout.setLayoutParams(pl);
        naviBarLayout.setOrientation(LinearLayout.HORIZONTAL);
        naviBarLayout.setGravity(Gravity.CENTER);

        mBackButton = new ImageView(context);
        // Both buttons use weight 1.0 with MATCH_PARENT width, so the bar is split evenly between
        // back and close.
        LayoutParams backButtonlp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, 1.0f);
        mBackButton.setLayoutParams(backButtonlp);
        mBackButton.setImageBitmap(backImg);
        // Back only steps through web history and never closes the activity. onPageFinished
        // disables and dims it when there is no history.
        mBackButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (webView.canGoBack())
                    webView.goBack();
            }
        });

        mCloseButton = new ImageView(context);
        LayoutParams closeButtonlp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, 1.0f);
        mCloseButton.setLayoutParams(closeButtonlp);
        mCloseButton.setImageBitmap(closeImg);
        // Close finishes the activity without notifying any listener.
        mCloseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        naviBarLayout.addView(mBackButton);
        naviBarLayout.addView(mCloseButton);

        baseLayout.addView(naviBarLayout);
        baseLayout.addView(webView);

        return baseLayout;
    }
    
    /**
     * Creates a web view with JavaScript and zoom enabled, this class's WebViewClient, and a
     * chrome client that shows JavaScript alerts as native dialogs. It then loads the bundled
     * local page, posts the body, or fetches the URL.
     */
    @SuppressLint("SetJavaScriptEnabled")
	private WebView createWebView(String strURL, String postString) {
    	WebView webview = new WebView(this);
		webview.setLayoutParams(new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		// Scale 0 leaves the initial zoom to WebView's default behaviour.
		webview.setInitialScale(0);
		webview.setPadding(0, 0, 0, 0);
		webview.getSettings().setBuiltInZoomControls(true);
		webview.getSettings().setJavaScriptEnabled(true);
		webview.setWebViewClient(new HiveIAPActivity.WebViewCallBack());
		// On API 19 and later the cache is bypassed, so each load fetches the page again.
		if (18 < Build.VERSION.SDK_INT) {
			webview.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
		}
		webview.setWebChromeClient(new WebChromeClient() {
			
			@Override
		    public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
		        // A JavaScript alert() becomes a non-cancelable dialog whose OK button confirms
		        // the JsResult. Returning true tells WebView the alert is handled, so the page
		        // waits until confirm is called.
		        new AlertDialog.Builder(HiveIAPActivity.this)
		                .setTitle("AlertDialog")
		                .setMessage(message)
		                .setPositiveButton(android.R.string.ok, 
		                        new DialogInterface.OnClickListener() {
		                            public void onClick(DialogInterface dialog, int which) {
		                                result.confirm();
		                            }
		                        })
		                .setCancelable(false)
		                .create()
		                .show();
		        return true;
		    }
		});
		
		// An empty URL means the bundled local page only on the market-selection screen. On the
		// charge screen an empty URL still goes to loadUrl.
		if (TextUtils.isEmpty(strURL) && ACTION_STATE == ACTIVITY_ACTION_NAME.PAYMENT_ACTION) {
			logger.d("[HiveIAP] HiveIAPActivity webview local loadData");
			String data = HiveIAPLocalization.getShowPaymentLocalHTMLSource(
					this.getApplicationContext());
			// Below API 16, loadData reads % as the start of an escape, so literal percent signs
			// are written as the HTML entity &#37;. From API 16 the charset is also given in the
			// MIME type.
			if (Build.VERSION.SDK_INT < 16) {
				data = data.replaceAll("%", "&#37;");
			}
			webview.loadData(data, Build.VERSION.SDK_INT >= 16 ? 
    				"text/html;charset=UTF-8" : "text/html", "UTF-8");
		} else {
			// A non-empty body is sent as a UTF-8 POST to the URL. Otherwise the URL is fetched
			// with a plain load.
			if (!TextUtils.isEmpty(postString)) {
				byte[] postData = null;
				try {
					postData = postString.getBytes("UTF-8");
				} catch (UnsupportedEncodingException e) {
					logger.w("[HiveIAP] HiveIAPActivity createWebView error: " + e.toString());
				}
				logger.d("[HiveIAP] HiveIAPActivity webview postUrl: " + strURL + ", postData: " + postString);
				webview.postUrl(strURL, postData);
			} else {
				logger.d("[HiveIAP] HiveIAPActivity webview loadUrl: " + strURL);
				webview.loadUrl(strURL);
			}
		}
		return webview;
    }
    
    /**
     * Drives page-load feedback. It arms a timeout fallback at each page start, shows a single
     * progress dialog, falls back to the local page on main-frame errors for the market screen,
     * intercepts the c2s market result URL, and updates the back button after each page.
     */
    class WebViewCallBack extends WebViewClient {
		/**
		 * Created on the first loaded resource and reused for later pages. It is dismissed when a
		 * page finishes.
		 */
		ProgressDialog webProgressDialog = null;
		/**
		 * True from page start until page finish. The delayed fallback acts only while it is still
		 * true.
		 */
		boolean webViewTimeoutFlag = false;
		
		public WebViewCallBack() {
			super();
		}
		
		@Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            logger.d("[HiveIAP] HiveIAPActivity onPageStarted url : " + url);
            webViewTimeoutFlag = true;
            // Falls back to the local payment page if loading has not finished in time
            Runnable showPaymentLocalWebView = new Runnable() {
            	
				@Override
				public void run() {
					if (webViewTimeoutFlag
							&& ACTION_STATE == Constants.Action.ACTIVITY_ACTION_NAME.PAYMENT_ACTION) {
						
		    			String data = HiveIAPLocalization.getShowPaymentLocalHTMLSource(
		    					getApplicationContext());
		    			if (Build.VERSION.SDK_INT < 16) {
		    				data = data.replaceAll("%", "&#37;");
		    			}
		    			
		    			mWebView.loadData(data, Build.VERSION.SDK_INT >= 16 ? 
		        				"text/html;charset=UTF-8" : "text/html", "UTF-8");
					}
				}
            };
            // Cancels any fallback still pending from an earlier page, so only the latest start's
            // 10000 ms timer can fire. When it runs, it checks the flag and ACTION_STATE, so a
            // page that finished within 10 s, or any screen other than market selection, is left
            // alone.
            mHandler.removeCallbacksAndMessages(null);
            mHandler.postDelayed(showPaymentLocalWebView, 10000);
            super.onPageStarted(view, url, favicon);
        }
		
		@Override
		public void onLoadResource(WebView view, String url) {
			// The dialog is built only once per client, so later resource loads do not stack new
			// dialogs. It is cancelable, so the user can dismiss it while a page loads.
			if (webProgressDialog == null) {
				webProgressDialog = new ProgressDialog(HiveIAPActivity.this);
				webProgressDialog.setMessage("loading...");
				webProgressDialog.setCancelable(true);
				
				// show() is posted through runOnUiThread, so it runs on the UI thread.
				runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						webProgressDialog.show();	
					}
				});
			}
			super.onLoadResource(view, url);
		}
		
		@SuppressWarnings("deprecation")
		@Override
    	public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
    		// Error callback for APIs below 23. On the market screen any load error replaces the
    		// page with the bundled local page, and other screens get the default handling.
    		logger.w("[HiveIAP] HiveIAPActivity (Deprecated) onReceivedError errorCode: " + errorCode 
					+ ", " + description + ", failingUrl: " + failingUrl);
    		if (ACTION_STATE == Constants.Action.ACTIVITY_ACTION_NAME.PAYMENT_ACTION) {
    			String data = HiveIAPLocalization.getShowPaymentLocalHTMLSource(
	    					getApplicationContext());
    			if (Build.VERSION.SDK_INT < 16) {
    				data = data.replaceAll("%", "&#37;");
    			}
    			view.loadData(data, Build.VERSION.SDK_INT >= 16 ? 
        				"text/html;charset=UTF-8" : "text/html", "UTF-8");
    		} else {
    			super.onReceivedError(view, errorCode, description, failingUrl);
    		}
    	}
		
		@TargetApi(23)
		@Override
    	public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
			// Only main-frame failures are logged and can trigger the fallback. A failing
			// subresource inside the page is passed on to the default handling.
			if (request.isForMainFrame()) {
				logger.w("[HiveIAP] HiveIAPActivity onReceivedError errorCode: " + error.getErrorCode() 
						+ ", " + error.getDescription() + ", failingUrl: " + request.getUrl());
				if (ACTION_STATE == Constants.Action.ACTIVITY_ACTION_NAME.PAYMENT_ACTION) {
					String data = HiveIAPLocalization.getShowPaymentLocalHTMLSource(
	    					getApplicationContext());
	    			if (Build.VERSION.SDK_INT < 16) {
	    				data = data.replaceAll("%", "&#37;");
	    			}
	    			view.loadData(data, Build.VERSION.SDK_INT >= 16 ? 
	        				"text/html;charset=UTF-8" : "text/html", "UTF-8");
	    		} else {
	    			super.onReceivedError(view, request, error);
	    		}
			} else {
				super.onReceivedError(view, request, error);
			}
    	}
		
		@TargetApi(23)
		@Override
    	public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
    		// HTTP error statuses are only logged and never trigger the local-page fallback.
    		logger.d("[HiveIAP] HiveIAPActivity onReceivedHttpError statusCode: " + errorResponse.getStatusCode() 
					+ ", failingUrl: " + request.getUrl());
    		super.onReceivedHttpError(view, request, errorResponse);
    	}
		
		@SuppressWarnings("deprecation")
		@Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
			logger.d("[HiveIAP] HiveIAPActivity shouldOverrideUrlLoading url : " + url);
            try {
            	if (url != null) {
            		Uri uri = Uri.parse(url);
            		if (TextUtils.equals("c2s", uri.getScheme()) 
                			&& TextUtils.equals("marketSelectResult", uri.getHost()) ) {
                		
                		String queryParameterName = uri.getQueryParameter("result");
                		logger.d("[HiveIAP] HiveIAPActivity queryParameterName : " + queryParameterName);
                		
                		HiveIAPResult result = null;
                		int marketId = 0;
                		if (TextUtils.equals("apple", queryParameterName)) {
                			result = new HiveIAPResult(0,
            						"[HiveIAP] showPayment scheme success: apple");
                			marketId = 1;
                		} else if (TextUtils.equals("google", queryParameterName)) {
                			result = new HiveIAPResult(0,
            						"[HiveIAP] showPayment scheme success: google");
                			marketId = 2;
                		} else if (TextUtils.equals("lebi", queryParameterName)) {
                			result = new HiveIAPResult(0,
            						"[HiveIAP] showPayment scheme success: lebi");
                			marketId = 3;
                		} else if (TextUtils.equals("onestore", queryParameterName)) {
                			result = new HiveIAPResult(0,
            						"[HiveIAP] showPayment scheme success: onestore");
                			marketId = 4;
    					} else {
    						result = new HiveIAPResult(-1000,
                					"[HiveIAP] showPayment scheme fail: " + queryParameterName);
    					}
                		
                		// The choice leaves this activity through the HiveIAP instance's internal
                		// show-payment listener, called before finish().
                		HiveIAP.getInstance(HiveIAPActivity.this).internalOnShowPaymentListener.onMarketListener(result, marketId);
                		
                		finish();
                		
                		return true;
                    } else {
                    	return false;
            		}
            	} else {
            		return false;
            	}
            } catch (Exception e) {
            	logger.w("[HiveIAP] HiveIAPActivity url scheme error: " + e.toString());
            	return false;
            }
        }
		
		@TargetApi(24)
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
			// The API 24 variant delegates to the string version, so both API paths share the same
			// handling.
			return shouldOverrideUrlLoading(view, request.getUrl().toString());
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			// Clears the timeout flag so the pending fallback does nothing, and hides the progress
			// dialog. It then enables the back button only when the web view has history,
			// otherwise disabling it and dimming it with a dark gray SRC_ATOP filter.
			super.onPageFinished(view, url);
			logger.d("[HiveIAP] HiveIAPActivity WebViewCallBack onPageFinished url: " + url);
			webViewTimeoutFlag = false;
			if (webProgressDialog != null && webProgressDialog.isShowing()) {
				webProgressDialog.dismiss();
			}
			if (mWebView.canGoBack()) {
	            if (mBackButton != null) {
	            	mBackButton.setEnabled(true);
	            	mBackButton.getDrawable().clearColorFilter();
	            }
	        } else {
	            if (mBackButton != null) {
	            	mBackButton.setEnabled(false);
	            	mBackButton.getDrawable().setColorFilter(Color.DKGRAY, PorterDuff.Mode.SRC_ATOP);
	            }
	        }
		}
    }
    
    /**
     * Scales the bitmap's alpha by opacity/255, using DST_IN with a color whose only nonzero byte
     * is alpha. For example, opacity 128 gives colour 0x80000000 and keeps about half of each
     * pixel's alpha. Only the low 8 bits count, so 300 acts as 44. An immutable input is copied as
     * ARGB_8888, and a mutable one is changed in place.
     */
    private Bitmap adjustOpacity(Bitmap bitmap, int opacity)
    {
        Bitmap mutableBitmap = bitmap.isMutable()
                ? bitmap
                : bitmap.copy(Bitmap.Config.ARGB_8888, true);
        Canvas canvas = new Canvas(mutableBitmap);
        int colour = (opacity & 0xFF) << 24;
        canvas.drawColor(colour, PorterDuff.Mode.DST_IN);
        return mutableBitmap;
    }

    /**
     * Thresholds each pixel to pure black or white by weighted luminance and raises its alpha by
     * 200, capped at 255. For example, R=G=B=200 gives lum 200, which is above 128, so the pixel
     * turns white, while lum exactly 128 turns black. Alpha 100 becomes 255 and alpha 0 becomes
     * 200, so transparent areas become mostly opaque. An immutable source is copied first.
     */
    private Bitmap convertBlackNWhite(Bitmap src) {
        Bitmap mutableBitmap = src.isMutable()
                ? src
                : src.copy(Bitmap.Config.ARGB_8888, true);
        int w = src.getWidth(), h = src.getHeight();
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                int pixel = mutableBitmap.getPixel(x, y);
                int A = Color.alpha(pixel);
                int R = Color.red(pixel);
                int G = Color.green(pixel);
                int B = Color.blue(pixel);
                int lum = (int)(0.2999 * R + 0.587 * G + 0.114 * B);
                int gray = lum > 128 ? 255 : 0;
                if ((A += 200) > 255) { A = 255; }
                int newP = Color.argb(A, gray, gray, gray);
                mutableBitmap.setPixel(x, y, newP);
            }
        }
        return mutableBitmap;
    }
}
