package com.daldavel.module.hiveauth.adult;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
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

import com.daldavel.module.hiveiap.HiveIAPUser;
import com.daldavel.module.manager.ModuleManager;
import com.daldavel.module.util.Logger;
import com.daldavel.module.util.LoggerGroup;

import java.io.UnsupportedEncodingException;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class HiveAdultAuthorization extends Dialog {
	
	/**
	 * Result code for an invalid user, a failed or unrecognised network check, a JSON build error,
	 * or a dialog closed without result=Y from the page.
	 */
	public static final int HIVEADULT_AUTHORIZATION_FAIL = -1000;
	/**
	 * Result code for a "N" network answer, meaning no verification is needed, or for a page that
	 * returned result=Y.
	 */
	public static final int HIVEADULT_AUTHORIZATION_RESULT_OK = 0;
	
	private final static Logger logger = LoggerGroup.createLogger("HiveAdultAuth");
	/**
	 * Latest dialog handed out by getInstance; volatile so that another thread reading it sees the
	 * replacement.
	 */
	private static volatile HiveAdultAuthorization mInstance = null;
	
	/**
	 * Main-looper handler created in show; the later listener callbacks are posted through it so
	 * the caller is notified on the UI thread.
	 */
	Handler mHandler = null;
	Activity activity = null;
	WebView mWebView = null;
	ImageView mBackButton = null;
	ImageView mCloseButton = null;
	String queryParameterResult = null;
	String queryParameterResultMsg = null;
	static String gameLanguage = null;
	
	private HiveAdultAuthorization(Activity _activity) {
		// Full-screen theme without a title bar so the web page fills the display.
		super(_activity, android.R.style.Theme_NoTitleBar_Fullscreen);
		
		logger.v("[HiveAdultAuth] create");

		activity = _activity;
	}
	
	/**
	 * Dismisses and drops any earlier instance before creating a new one, so mInstance refers only
	 * to the most recent dialog; each call returns a fresh dialog tied to the given activity.
	 */
	public static HiveAdultAuthorization getInstance(Activity _activity) {
		logger.v("[HiveAdultAuth] getInstance");
		if (mInstance != null) {
			mInstance.dismiss();
			mInstance = null;
		}
		synchronized (HiveAdultAuthorization.class) {
			mInstance = new HiveAdultAuthorization(_activity);
		}

		return mInstance;
	}
	
	public static void setLogged(boolean logged) {
		logger.setLogged(logged);
	}
	
	public static String getVersion(){
		return Constants.Version;
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (event.getAction() == KeyEvent.ACTION_DOWN) {
			logger.v("[HiveAdultAuth] onKeyDown: ACTION_DOWN");
			if(keyCode == KeyEvent.KEYCODE_BACK) {
				if(mWebView.canGoBack()) {
					mWebView.goBack();
				} else {
					dismiss();
				}
				return true;
			}
		}
		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	@Deprecated
	public void show() {
		logger.w("[HiveAdultAuth] deprecated default show(). use HiveAdultAuthorization.show(~)");
	}
	
	protected void internalShow() {
		logger.v("[HiveAdultAuth] internal show()");
		super.show();
	}
	
	/**
	 * Returns without any callback when the listener is null. A null or invalid user gets an
	 * immediate FAIL on the calling thread; later outcomes arrive through mHandler.
	 */
	public synchronized void show(final HiveIAPUser user, String _gameLanguage, final OnHiveAdultAuthorizationListener listener) {
		logger.v("[HiveAdultAuth] show - user: " + user + ", gameLanguage: " + _gameLanguage + ", server state: " + ModuleManager.getInstance().getServerState());
		
		if (listener == null) {
			logger.w("[HiveAdultAuth] show - listener is null");
			return;
		}
		
		if (user == null || !user.isValid()) {
			logger.w("[HiveAdultAuth] show - invalid user.");
			listener.onHiveAdultAuthorizationListener(HIVEADULT_AUTHORIZATION_FAIL, "[HiveAdultAuth] show - invalid user.");
			return;
		}
		
		mHandler = new Handler(Looper.getMainLooper());
		
		gameLanguage = _gameLanguage;
		
		// Points the network helper at the server state reported by ModuleManager before the
		// request is sent.
		HiveAdultAuthNetwork.setStaging(ModuleManager.getInstance().getServerState());
		
		HiveAdultAuthNetwork.requestNetworkTask(activity, Constants.Network.Gateway.REQUEST_NETWORK_API.REQUEST_ADULTAUTH_CHECK, user, null, new HiveAdultAuthNetwork.OnRequestNetworkTaskListener() {
			
			@Override
			public void onRequestNetworkTaskListener(Constants.Network.Gateway.REQUEST_NETWORK_API request_type, final String result, final String resultMsg, final String auth_url) {
				logger.d("[HiveAdultAuth] onRequestNetworkTaskListener result: " + result + ", resultMsg: " + resultMsg + ", auth_url: " + auth_url);
				
				final int finalIntegerResult;
				
				if(TextUtils.isEmpty(result)) {
					logger.w("[HiveAdultAuth] onRequestNetworkTaskListener error");
					finalIntegerResult = HIVEADULT_AUTHORIZATION_FAIL;
					
				} else {
					if(TextUtils.equals("Y", result.toUpperCase(Locale.US))) {
						logger.d("[HiveAdultAuth] onRequestNetworkTaskListener success");
						
						// Button images are decoded in this callback and handed to the UI
						// runnable; the close icon is recoloured by convertBlackNWhite first.
						final Bitmap backImg = BitmapFactory.decodeResource(activity.getResources(), android.R.drawable.ic_media_rew);
						Bitmap orignCloseImg = BitmapFactory.decodeResource(activity.getResources(), android.R.drawable.ic_menu_close_clear_cancel);
						final Bitmap closeImg = convertBlackNWhite(orignCloseImg);
						
						// Body posted to auth_url, for example {"appid":…, "vid":…,
						// "vid_sessionkey":…}. It is built before any UI is touched so that a JSON
						// failure can abort before the dialog exists.
						final JSONObject jsonBody = new JSONObject();
						try {
							jsonBody.put("appid", ModuleManager.getDatas(activity).getAppID());
							jsonBody.put("vid", user.getVid());
							jsonBody.put("vid_sessionkey", user.getVidSessionkey());
						} catch (JSONException e) {
							logger.w("[HiveAdultAuth] show - invalid user.");
							mHandler.post(new Runnable() {
								@Override
								public void run() {
									listener.onHiveAdultAuthorizationListener(HIVEADULT_AUTHORIZATION_FAIL, "[HiveAdultAuth] show - invalid user.");
								}
							});
							// No view will own the bitmaps on this path, so they are released
							// here.
							if(backImg != null) {
								backImg.recycle();
							}
							if(closeImg != null) {
								closeImg.recycle();
							}
							return;
						}
						
						// Registered before the dialog is shown so that closing it by the close
						// button, the back key or the result URL all report through this listener.
						// Missing messages get default text. The fields are cleared after
						// notifying so a later session does not see stale values.
						HiveAdultAuthorization.this.setOnDismissListener(new OnDismissListener() {
							@Override
							public void onDismiss(DialogInterface arg0) {
								mHandler.post(new Runnable() {
									@Override
									public void run() {
										int resultCode;
										// Compared case-sensitively here, unlike the network
										// result, so only an exact "Y" from the page counts as
										// success.
										if(TextUtils.equals("Y", queryParameterResult)) {
											resultCode = HIVEADULT_AUTHORIZATION_RESULT_OK;
											logger.d("[HiveAdultAuth] authorization success");
											if(TextUtils.isEmpty(queryParameterResultMsg)) {
												queryParameterResultMsg = "authorization success";
											}
										} else {
											resultCode = HIVEADULT_AUTHORIZATION_FAIL;
											logger.d("[HiveAdultAuth] authorization failed");
											if(TextUtils.isEmpty(queryParameterResultMsg)) {
												queryParameterResultMsg = "user canceled";
											}
										}
										listener.onHiveAdultAuthorizationListener(resultCode, queryParameterResultMsg);
										queryParameterResult = null;
										queryParameterResultMsg = null;
									}
								});
							}
						});
						
						// View creation and showing are posted to the UI thread because this
						// network callback is not assumed to run on it.
						activity.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								mWebView = createWebView(auth_url, jsonBody.toString());
								setContentView(createBaseView(activity, mWebView, backImg, closeImg), new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
								internalShow();
							}
						});
						// Returns so the generic result post below is skipped; the outcome for
						// this branch comes from the dismiss listener.
						return;
						
					} else if (TextUtils.equals("N", result.toUpperCase(Locale.US))) {
						logger.d("[HiveAdultAuth] onRequestNetworkTaskListener skip");
						finalIntegerResult = HIVEADULT_AUTHORIZATION_RESULT_OK;
					} else {
						logger.w("[HiveAdultAuth] onRequestNetworkTaskListener failed");
						finalIntegerResult = HIVEADULT_AUTHORIZATION_FAIL;
					}
				}
				
				// Reached for an empty, "N" or unrecognised result; the server's resultMsg is
				// passed through unchanged.
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						listener.onHiveAdultAuthorizationListener(finalIntegerResult, resultMsg);
					}
				});
			}
		});
	}
	
	/**
	 * Builds a vertical layout. A horizontal bar on top holds the back and close buttons, each
	 * with weight 1 so they split the width evenly, and the WebView is added below it.
	 */
	private View createBaseView(Context context, final WebView wView, Bitmap backImg, Bitmap closeImg) {
		
		LinearLayout root = new LinearLayout(context);
		LinearLayout.LayoutParams rootParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		root.setLayoutParams(rootParams);
		root.setOrientation(LinearLayout.VERTICAL);
		root.setGravity(Gravity.TOP);
		
		LinearLayout buttonBar = new LinearLayout(context);
		LinearLayout.LayoutParams buttonBarParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		buttonBar.setLayoutParams(buttonBarParams);
		buttonBar.setOrientation(LinearLayout.HORIZONTAL);
		buttonBar.setGravity(Gravity.CENTER);
		
		mBackButton = new ImageView(context);
		LinearLayout.LayoutParams backButtonParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, 1);
		mBackButton.setLayoutParams(backButtonParams);
		mBackButton.setImageBitmap(backImg);
		// Navigates back only inside the WebView; onPageFinished enables the button or greys it
		// out according to the history.
		mBackButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(wView.canGoBack()) {
					wView.goBack();
				}
			}
		});
		
		mCloseButton = new ImageView(context);
		LinearLayout.LayoutParams closeButtonParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, 1);
		mCloseButton.setLayoutParams(closeButtonParams);
		mCloseButton.setImageBitmap(closeImg);
		// Dismissing fires the dismiss listener, which reports FAIL with "user canceled" unless
		// the page already stored a result.
		mCloseButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				HiveAdultAuthorization.this.dismiss();
			}
		});
		
		buttonBar.addView(mBackButton);
		buttonBar.addView(mCloseButton);
		root.addView(buttonBar);
		root.addView(wView);
		
		return root;
	}
	
    /**
     * Client tying page loading to the dialog: it shows a progress dialog, intercepts the result
     * URL and updates the back button's state.
     */
    class WebViewCallBack extends WebViewClient {
    	
    	ProgressDialog webProgressDialog = null;
    	/**
    	 * Tracks whether a page load is in progress: set in onPageStarted, cleared in
    	 * onPageFinished and on errors.
    	 */
    	boolean webViewTimeoutFlag = false;
    	
    	@Override
    	public void onPageStarted(WebView view, String url, Bitmap favicon) {
    		logger.d("[HiveAdultAuth] onPageStarted url : " + url);
    		webViewTimeoutFlag = true;
    		super.onPageStarted(view, url, favicon);
    	}
    	
    	@Override
    	public void onLoadResource(WebView view, String url) {
    		// Only one progress dialog is created per client; because the reference stays
    		// non-null, it is not shown again after its first dismissal. Being cancelable lets the
    		// user close it early.
    		if(webProgressDialog == null) {
    			webProgressDialog = new ProgressDialog(activity);
    			webProgressDialog.setMessage("loading...");
    			webProgressDialog.setCancelable(true);
    			activity.runOnUiThread(new Runnable() {
    				@Override
    				public void run() {
    					webProgressDialog.show();
    				}
    			});
    		}
    		super.onLoadResource(view, url);
    	}
    	
    	@Override
    	public boolean shouldOverrideUrlLoading(final WebView view, final String url) {
    		logger.d("[HiveAdultAuth] shouldOverrideUrlLoading url : " + url);
    		boolean override = false;
    		if(url != null) {
    			try {
    				final Uri uri = Uri.parse(url);
	    			if(TextUtils.equals("c2s", uri.getScheme()) && TextUtils.equals("adultAuthResult", uri.getHost())) {
	    				queryParameterResult = uri.getQueryParameter("result");
	    				queryParameterResultMsg = uri.getQueryParameter("result_msg");
	    				logger.d("[HiveAdultAuth] queryParameterResult : " + queryParameterResult);
	    				logger.d("[HiveAdultAuth] queryParameterResultMsg : " + queryParameterResultMsg);
	    				dismiss();
	    				override = true;
	    			}
    			} catch(Exception e) {
    				logger.w("[HiveAdultAuth] url scheme error: " + e.toString());
    			}
    		}
    		
    		if(override) {
    			return true;
    		} else {
    			return super.shouldOverrideUrlLoading(view, url);
    		}
    	}
    	
    	@Override
    	public void onPageFinished(WebView view, String url) {
    		super.onPageFinished(view, url);
    		logger.d("[HiveAdultAuth] onPageFinished url: " + url);
    		webViewTimeoutFlag = false;
    		if(webProgressDialog != null && webProgressDialog.isShowing()) {
    			webProgressDialog.dismiss();
    		}
    		
	    	if(mWebView.canGoBack()) {
	    		if(mBackButton != null) {
	    			mBackButton.setEnabled(true);
	    			mBackButton.getDrawable().clearColorFilter();
	    		}
	    	} else {
	    		if(mBackButton != null) {
	    			mBackButton.setEnabled(false);
	    			mBackButton.getDrawable().setColorFilter(Color.DKGRAY, PorterDuff.Mode.SRC_ATOP);
	    		}
	    	}
    	}
    	
    	@Deprecated
    	@Override
    	public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
    		logger.w("[HiveAdultAuth] (Deprecated) onReceivedError errorCode: " + errorCode + ", " + description + ", failingUrl: " + failingUrl);
    		webViewTimeoutFlag = false;
    		if(webProgressDialog != null && webProgressDialog.isShowing()) {
    			webProgressDialog.dismiss();
    		}
    		super.onReceivedError(view, errorCode, description, failingUrl);
    	}
    	
    	@TargetApi(Build.VERSION_CODES.M)
		@Override
    	public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
			// Errors for sub-resources are only passed on; only main-frame errors stop the
			// progress dialog.
			if(request.isForMainFrame()) {
				logger.w("[HiveAdultAuth] onReceivedError errorCode: " + error.getErrorCode() + ", " + error.getDescription() + ", failingUrl: " + request.getUrl());
				webViewTimeoutFlag = false;
				if(webProgressDialog != null && webProgressDialog.isShowing()) {
					webProgressDialog.dismiss();
				}
			}
			
	    	super.onReceivedError(view, request, error);
		}
    	
    	@TargetApi(Build.VERSION_CODES.M)
		@Override
    	public void onReceivedHttpError(
    			WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
    		logger.d("[HiveAdultAuth] onReceivedHttpError statusCode: " + errorResponse.getStatusCode() + ", failingUrl: " + request.getUrl());
    		super.onReceivedHttpError(view, request, errorResponse);
    	}
    	
    	@Override
    	public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
    		logger.d("[HiveAdultAuth] onReceivedSslError : " + error);
    		// No handler method is called here; the default WebViewClient behaviour cancels the
    		// load, so the error is only logged.
    		super.onReceivedSslError(view, handler, error);
    	}
    	
    }
	
	/**
	 * Creates the WebView for auth_url with JavaScript and zoom controls on, caching off above API
	 * 18, and alerts shown as native dialogs. A non-empty postData is sent as a UTF-8 POST body;
	 * otherwise the URL is loaded with a plain GET.
	 */
	private WebView createWebView(String auth_url, String postData) {
		WebView wView = new WebView(activity);
		FrameLayout.LayoutParams wViewParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		wView.setLayoutParams(wViewParams);
		
		// A scale of 0 lets the WebView choose its default zoom.
		wView.setInitialScale(0);
		wView.setPadding(0, 0, 0, 0);
		wView.getSettings().setBuiltInZoomControls(true);
		wView.getSettings().setJavaScriptEnabled(true);
		wView.setWebViewClient(new WebViewCallBack());
		
		if(18 < Build.VERSION.SDK_INT) {
			wView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
		}
		
		wView.setWebChromeClient(new WebChromeClient() {
			@Override
			public boolean onJsAlert(WebView webView, String url, String message, final JsResult result) {
				logger.d("[HiveAdultAuth] onJsAlert: " + message);
				
				new AlertDialog.Builder(activity)
				.setMessage(message)
				.setPositiveButton(android.R.string.ok,
				new DialogInterface.OnClickListener() {
					@Override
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
		
		if (!TextUtils.isEmpty(postData)) {
			byte[] bytePostData = null;
			try {
				bytePostData = postData.getBytes("UTF-8");
			} catch (UnsupportedEncodingException e) {
				logger.w("[HiveAdultAuth] createWebView error: " + e.toString());
			}
			wView.postUrl(auth_url, bytePostData);
		} else {
			wView.loadUrl(auth_url);
		}
		
		return wView;
	}
	
	@SuppressWarnings("unused")
	private Bitmap adjustOpacity(Bitmap bitmap, int opacity) {
		Bitmap mutableBitmap = bitmap.isMutable() ? bitmap : bitmap.copy(Bitmap.Config.ARGB_8888, true);
		int colour = (opacity & 0xFF) << 24;
		Canvas canvas = new Canvas(mutableBitmap);
		canvas.drawColor(colour, PorterDuff.Mode.DST_IN);
		return mutableBitmap;
	}
	
	/**
	 * Turns each pixel pure black or white by luminance and raises its alpha by 200, capped at
	 * 255. Example: ARGB(40,200,100,50) gives 0.2999*200+0.587*100+0.114*50 ≈ 124, which is not
	 * above 128, so it becomes ARGB(240,0,0,0). A mutable source is changed in place; otherwise an
	 * ARGB_8888 copy is returned.
	 */
	private Bitmap convertBlackNWhite(Bitmap srcBitmap) {
		Bitmap resultBitmap = srcBitmap.isMutable() ? srcBitmap : srcBitmap.copy(Bitmap.Config.ARGB_8888, true);
		
		int sWidth = srcBitmap.getWidth();
		int sHeight = srcBitmap.getHeight();
		// Here y runs across the width and is passed as getPixel's x coordinate, while x runs down
		// the height as its y coordinate.
		for(int y = 0; y < sWidth; y++) {
			for(int x = 0; x < sHeight; x++) {
				final int color = resultBitmap.getPixel(y, x);
				final int alpha = Color.alpha(color);
				final int photoshopGray = ((int)(0.2999 * Color.red(color) + 0.587 * Color.green(color) + 0.114 * Color.blue(color)));
				final int changeColor;
				if(photoshopGray > 128) {
					changeColor = 255;
				} else {
					changeColor = 0;
				}
				final int changeAlpha = alpha + 200 > 255 ? 255 : alpha + 200;
				resultBitmap.setPixel(y, x, Color.argb(changeAlpha, changeColor, changeColor, changeColor));
			}
		}
		
		return resultBitmap;
	}
	
	/**
	 * Receives the final outcome: HIVEADULT_AUTHORIZATION_RESULT_OK or
	 * HIVEADULT_AUTHORIZATION_FAIL, plus a message.
	 */
	public interface OnHiveAdultAuthorizationListener {
		public void onHiveAdultAuthorizationListener(final int result, final String resultMsg);
	}
	
}
