/*
 * Singleton facade that turns public promotion requests into network calls and dialogs. Each show
 * method builds a dialog listener and an HTTP listener, then calls a PromotionNetwork API; when
 * the response succeeds with result_code 200 it creates a dialog whose theme depends on
 * multi-window mode, and failures reach the caller's listener as CLOSED. Shared boolean flags
 * block a second dialog of the same kind until the matching close callback clears them. The
 * offerwall state and a one-time companion marker are kept in Property, which is loaded lazily
 * before each read or write. The host must forward onResume, focus changes and onActivityResult so
 * the open dialog can restore immersive mode and receive video playback results, which are also
 * logged to the server.
 */
package com.daldavel.module.hivepromotion.impl;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.daldavel.module.hivepromotion.Configuration;
import com.daldavel.module.hivepromotion.Promotion;
import com.daldavel.module.hivepromotion.Promotion.AppInvitationData;
import com.daldavel.module.hivepromotion.Promotion.AppInvitationDataListener;
import com.daldavel.module.hivepromotion.Promotion.OfferwallState;
import com.daldavel.module.hivepromotion.Promotion.PromotionBadge;
import com.daldavel.module.hivepromotion.Promotion.PromotionBadgeInfoListener;
import com.daldavel.module.hivepromotion.Promotion.PromotionBadgeTarget;
import com.daldavel.module.hivepromotion.Promotion.PromotionCustomType;
import com.daldavel.module.hivepromotion.Promotion.PromotionViewInfo;
import com.daldavel.module.hivepromotion.Promotion.PromotionViewInfoListener;
import com.daldavel.module.hivepromotion.Promotion.PromotionViewListener;
import com.daldavel.module.hivepromotion.Promotion.PromotionViewResultType;
import com.daldavel.module.hivepromotion.Promotion.PromotionViewType;
import com.daldavel.module.hivepromotion.Promotion.PromotionWebviewType;
import com.daldavel.module.hivepromotion.ResultAPI;
import com.daldavel.module.hivepromotion.ResultAPI.Code;
import com.daldavel.module.hivepromotion.base.HttpClient.HttpClientResponse;
import com.daldavel.module.hivepromotion.base.HttpClient.HttpRequestListener;
import com.daldavel.module.hivepromotion.base.Logger;
import com.daldavel.module.hivepromotion.base.Property;
import com.daldavel.module.hivepromotion.base.UrlManager;
import com.daldavel.module.hivepromotion.base.UrlManager.UrlKeys;
import com.daldavel.module.hivepromotion.impl.promotion.PromotionBadgeManager;
import com.daldavel.module.hivepromotion.impl.promotion.PromotionDialog;
import com.daldavel.module.hivepromotion.impl.promotion.PromotionDialog.PromotionDialogListener;
import com.daldavel.module.hivepromotion.impl.promotion.PromotionExitDialog;
import com.daldavel.module.hivepromotion.impl.promotion.PromotionNetwork;
import com.daldavel.module.hivepromotion.impl.promotion.PromotionNetwork.ResponseInit;
import com.daldavel.module.hivepromotion.impl.promotion.PromotionNetwork.ResponseMoregames;
import com.daldavel.module.hivepromotion.impl.promotion.PromotionNetwork.ResponseMoregamesClick;
import com.daldavel.module.hivepromotion.impl.promotion.PromotionNetwork.ResponseReview;
import com.daldavel.module.hivepromotion.impl.promotion.PromotionNetwork.ResponseReviewClick;
import com.daldavel.module.hivepromotion.impl.promotion.PromotionNetwork.ResponseVideoClose;
import com.daldavel.module.hivepromotion.impl.promotion.PromotionNetwork.ResponseVideoEnd;
import com.daldavel.module.hivepromotion.impl.promotion.PromotionReviewDialog;
import com.daldavel.module.hivepromotion.impl.promotion.PromotionView;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class PromotionImpl {
	/**
	 * Request code for the video player launch; onActivityResult handles a playback result only
	 * when requestCode equals this value.
	 */
	public static final int YOUTUBE_VIDEO_PLAY_REQUEST = 1000000;

	/**
	 * Created eagerly and reached only through getInstance, since the constructor is private, so
	 * all callers share the same flags and dialogs.
	 */
	private static final PromotionImpl promotionImpl = new PromotionImpl();
	/**
	 * Set just before the promotion or custom-contents dialog is shown and reset to null in that
	 * dialog's needDialogClosed.
	 */
	public PromotionDialog.PromotionDialogListener mPromotionDialogListener = null;
	/**
	 * Offerwall counterpart of mPromotionDialogListener; set before the offerwall dialog is shown
	 * and cleared when it closes.
	 */
	public PromotionDialog.PromotionDialogListener mPromotionDialogOfferwallListener = null;
    /**
     * Shared by showPromotion and showCustomContents together with mShowing, so only one of them
     * can be open at a time; onResume, onWindowFocusChanaged and onActivityResult read it as the
     * current dialog.
     */
    private PromotionDialog mPromotionDialog = null;
    /**
     * Kept apart from mPromotionDialog and guarded by its own flag, so an offerwall can be opened
     * while a promotion dialog is open.
     */
    private PromotionDialog mPromotionDialogOfferwall = null;
	/**
	 * True from the time a promotion or custom dialog is created until needDialogClosed runs. On
	 * the network paths it is checked after the response arrives, so two quick calls both send a
	 * request and the later one only shows a toast.
	 */
	private boolean mShowing = false;
	/**
	 * Guards showOfferwall in the same way mShowing guards promotion dialogs.
	 */
	private boolean mShowingOfferwall = false;
	/**
	 * Set after the review response passes every check and cleared by any of the review dialog's
	 * button callbacks.
	 */
	private boolean mShowingReview = false;
	/**
	 * Set when the exit dialog is built and cleared by its more-games, exit or cancel callback.
	 */
	private boolean mShowingExit = false;

	private PromotionImpl() {
		
	}
	
    public static PromotionImpl getInstance() {
    	return promotionImpl;
    }
    
    /**
     * Fetches offerwall webview info and caches its state under promotion.offerwall_state, so
     * getOfferwallState can answer without a request. No caller listener exists; failures are only
     * logged.
     */
    public void initialize() {
		// The returned method name is not used here; other methods keep it as fApiName for their
		// callback logs.
		Logger.getCallMethodName(2);
		
		HttpRequestListener listener = new HttpRequestListener() {
			public void onHttpRequest(ResultAPI fResultApi, HttpClientResponse fHttpResponse) {
				if (!fResultApi.isSuccess()) {
					Logger.w(Promotion.TAG, "[apiInit] request failed : " + fResultApi.toString());
					return;
				}
					
				ResponseInit responseInit = new ResponseInit(fHttpResponse.content);
				
				if (responseInit.result_code == 200) {
					Logger.i(Promotion.TAG, "[apiInit] success : " + responseInit.toString());
					
					// Only the first webview entry is checked, so get(0) assumes the response
					// holds at least one entry. The state is stored only when that entry's type
					// matches the offerwall value.
					if (responseInit.webview_infos.get(0).type_webview.equals(PromotionWebviewType.OFFERWALL.getValue())) {
						// Properties are loaded before they are changed so the write below starts
						// from the stored values.
						if (!Property.getInstance().isLoaded()) {
							Property.getInstance().loadProperties(Configuration.getContext());
						}
						
						// The state is saved as a decimal string; for example state 1 becomes "1",
						// which getOfferwallState maps to ENABLED.
						Property.getInstance().setValue("promotion.offerwall_state", Integer.toString(responseInit.webview_infos.get(0).state));
						Property.getInstance().writeProperties(Configuration.getContext());		
					}
				} else {
					Logger.w(Promotion.TAG, "[apiInit] response failed : " + responseInit.toString());
				}
			}
			
		};

		// No content key and showAlways false; only the offerwall type is requested.
		PromotionNetwork.getInstance().apiInit(null, PromotionWebviewType.OFFERWALL, false, listener);
	}
    
    /**
     * Sends a companion init request at most once while the marker property is kept. The marker is
     * written only after a 200 response, so a failed request or another result_code lets the next
     * call try again.
     */
    public void sendCompanion() {
		Logger.getCallMethodName(2);
		
		if (!Property.getInstance().isLoaded()) {
			Property.getInstance().loadProperties(Configuration.getContext());
		}
		
		String companion = Property.getInstance().getValue("promotion.is_companion_sended");
		
		// The marker's value is its own key string. Only an exact match skips the request; null or
		// any other stored value lets it through.
		if (companion != null && companion.equals("promotion.is_companion_sended")) {
			Logger.i(Promotion.TAG, "sendCompanion log exist : skip sending..");
			return;
		}
		
		HttpRequestListener listener = new HttpRequestListener() {
			@Override
			public void onHttpRequest(ResultAPI fResultApi,
					HttpClientResponse fHttpResponse) {
				if (!fResultApi.isSuccess()) {
					Logger.w(Promotion.TAG, "[apiInit] request failed : " + fResultApi.toString());
					return;
				}	
				
				ResponseInit responseInit = new ResponseInit(fHttpResponse.content);
				
				if (responseInit.result_code == 200) {
					Logger.i(Promotion.TAG, "[apiInit] response success : " + responseInit.toString());
					
					if (!Property.getInstance().isLoaded()) {
						Property.getInstance().loadProperties(Configuration.getContext());
					}
					
					// Persisted at once so the check above sees the marker on later calls.
					Property.getInstance().setValue("promotion.is_companion_sended", "promotion.is_companion_sended");
					Property.getInstance().writeProperties(Configuration.getContext());
				} else {
					Logger.w(Promotion.TAG, "[apiInit] response failed : " + responseInit.toString());
				}
			}
		};

		PromotionNetwork.getInstance().apiInit(null, PromotionWebviewType.COMPANION, false, listener);
	}
    
    /**
     * Re-lays out whichever dialogs are showing; either, both or neither may be open, and a null
     * or hidden dialog is skipped.
     */
    public void resizePromotionView() {
    	if (mPromotionDialog != null && mPromotionDialog.isShowing()) {
    		mPromotionDialog.resizeLayout();
    	}

    	if (mPromotionDialogOfferwall != null && mPromotionDialogOfferwall.isShowing()) {
    		mPromotionDialogOfferwall.resizeLayout();
    	}
    }
    
    /**
     * Maps the public view type to a webview type, requests its content and opens the shared
     * promotion dialog. The caller's listener receives OPENED, playback events, and one CLOSED
     * either on close or on any request or response failure.
     */
    public void showPromotion(final PromotionViewType fViewType,  
    						  Boolean fShowAlways,
    						  final PromotionViewListener fListener) {
		final String fApiName = Logger.getCallMethodName(2);
		// fShowAlways is unboxed here, so it must not be null.
		boolean showAlwaysValue = fShowAlways;
    	
		final PromotionWebviewType viewType;
    	
    	// BANNER always forces showAlways to false. NOTICE and NEWS record the request time with
    	// PromotionBadgeManager, which getBadgeInfo later compares with a badge's start date so a
    	// viewed badge is not reported again. Any other value leaves viewType null and still sends
    	// the request.
    	switch (fViewType) {
		case BANNER:
			viewType = PromotionWebviewType.BANNER;
			showAlwaysValue = false;
			break;
		case NOTICE:
			viewType = PromotionWebviewType.NOTICE;
			PromotionBadgeManager.memorizeContentsRequest(PromotionBadgeTarget.NOTICE);
			break;
		case NEWS:
			viewType = PromotionWebviewType.NEWS;
			PromotionBadgeManager.memorizeContentsRequest(PromotionBadgeTarget.NEWS);
			break;
		default:
			viewType = null;
			break;
		}
        // Copied to a final local because the anonymous listener captures it and showAlwaysValue
        // is reassigned in the switch.
        final boolean showAlways = showAlwaysValue;

    	// Forwards dialog events to the caller's listener and releases the shared dialog state
    	// when the dialog closes.
    	final PromotionDialogListener promotionDialogListener = new PromotionDialogListener() {	
			public void needDialogClosed(ResultAPI fResultApi) {
				// Dismisses first, then clears the dialog, listener and mShowing so a later show
				// call can build a new dialog; the caller hears CLOSED only after this cleanup.
				PromotionImpl.this.mPromotionDialog.dismissMercury();
				mPromotionDialog = null;
				mPromotionDialogListener = null;
				PromotionImpl.this.mShowing = false;
				
				Logger.apiCallbackLog(Promotion.TAG, fApiName, fResultApi.toString());
				fListener.onPromotionView(fResultApi, PromotionViewResultType.CLOSED);
			}
			
			public void onDialogShow() {
				ResultAPI apiResult = new ResultAPI();
				Logger.apiCallbackLog(Promotion.TAG, fApiName, apiResult.toString());
				fListener.onPromotionView(apiResult, PromotionViewResultType.OPENED);
			}

			@Override
			public void onPlaybackStart() {
				fListener.onPromotionView(new ResultAPI(), PromotionViewResultType.START_PLAYBACK);
			}

			@Override
			public void onPlaybackFinish(ResultAPI fResultApi) {
				// The result passed in is not forwarded; the caller gets a fresh default ResultAPI
				// with FINISH_PLAYBACK.
				fListener.onPromotionView(new ResultAPI(), PromotionViewResultType.FINISH_PLAYBACK);
			}
		};
    	
		// Runs when the init request finishes. Request failure and result_code other than 200 each
		// end in exactly one CLOSED callback; success builds and shows the dialog.
		HttpRequestListener listener = new HttpRequestListener() {
			public void onHttpRequest(ResultAPI fResultApi, HttpClientResponse fHttpResponse) {
				if (!fResultApi.isSuccess()) {
					Logger.w(Promotion.TAG, "[Mercury::init] request failed : " + fResultApi.toString());
					Logger.apiCallbackLog(Promotion.TAG, fApiName, fResultApi.toString());
			   		fListener.onPromotionView(fResultApi, PromotionViewResultType.CLOSED);
					return;
				}
					
				ResponseInit responseInit = new ResponseInit(fHttpResponse.content);
				
				if (responseInit.result_code == 200) {
					Logger.i(Promotion.TAG, "[Mercury::init] success : " + responseInit.toString());

					
					// The duplicate check comes only after a successful response. The second
					// caller gets a toast and no listener callback at all.
					if (PromotionImpl.this.mShowing) {
						Toast.makeText(Configuration.getContext(), "Duplicated Call of " + fApiName, Toast.LENGTH_LONG).show();
						return;
					}

		    		// Set before the dialog is created so any response that arrives later is
		    		// rejected.
		    		PromotionImpl.this.mShowing = true;
		    		
		    		// isInMultiWindowMode exists only from API 24, hence the version check. In
		    		// multi-window mode the non-fullscreen translucent theme is used; in every
		    		// other case the fullscreen translucent theme is used.
		    		if (Build.VERSION.SDK_INT >= 24 && Configuration.getActivity() != null) {
		    			if(Configuration.getActivity().isInMultiWindowMode()) {
		    				mPromotionDialog = new PromotionDialog(Configuration.getContext(), android.R.style.Theme_Translucent_NoTitleBar);
		    			} else {
				    		mPromotionDialog = new PromotionDialog(Configuration.getContext(), android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
		    			}
		    		} else {
		    			mPromotionDialog = new PromotionDialog(Configuration.getContext(), android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
		    		}

		    		// The listener is stored before show, so it is in place by the time the dialog
		    		// reports events.
		    		mPromotionDialogListener = promotionDialogListener;
		    		mPromotionDialog.show(responseInit, showAlways, promotionDialogListener);

				} else {		
					Logger.w(Promotion.TAG, "[Mercury::init] response failed : " + fHttpResponse.toString());
					// The error code is PromotionResponseFailShowPromotion and the message is the
					// raw response text.
					ResultAPI resultApi = new ResultAPI(Code.PromotionResponseFailShowPromotion, fHttpResponse.toString());
					Logger.apiCallbackLog(Promotion.TAG, fApiName, resultApi.toString());
					fListener.onPromotionView(resultApi, PromotionViewResultType.CLOSED);
				}
			}
		};
		
		// Content key is null because these view types are chosen by type alone; showAlways is the
		// value after the BANNER override.
		PromotionNetwork.getInstance().apiInit(null, viewType, showAlways, listener);

    }
    
    
    /**
     * Works like showPromotion, but for content chosen by a key. DIRECT skips the network and
     * builds the init response locally; the other types request it from the server.
     */
    public void showCustomContents(PromotionCustomType fCustomType, String fContentKey, final PromotionViewListener fListener) {
		final String fApiName = Logger.getCallMethodName(2);
    	
    	// A null or empty key returns at once, with no request and no listener callback.
    	if (TextUtils.isEmpty(fContentKey)) {
    		Logger.w(Promotion.TAG, "[Mercury::init] request failed : content_key is empty");
    		return;
    	}
    	
    	final PromotionWebviewType viewType;
    	PromotionBadgeTarget badgeTarget = null;
    	
    	// Same type mapping as getViewInfo; an unmatched value leaves viewType null.
    	switch (fCustomType) {
		case VIEW:
			viewType = PromotionWebviewType.CUSTOM_VIEW;
			break;
		case BOARD:
			viewType = PromotionWebviewType.CUSTOM_BOARD;
			break;
		case SPOT:
			viewType = PromotionWebviewType.SPOT;
			break;
		case DIRECT:
			viewType = PromotionWebviewType.DIRECT;
			break;
		default:
			viewType = null;
			break;
		}
    	
    	// Only VIEW and BOARD have badge targets; SPOT and DIRECT leave badgeTarget null.
    	switch (fCustomType) {
		case VIEW:
			badgeTarget = PromotionBadgeTarget.CUSTOMVIEW;
			break;
		case BOARD:
			badgeTarget = PromotionBadgeTarget.CUSTOMBOARD;
			break;
		default:
			break;
		}
    	
    	// Records the request time only for the two badge-capable types, so getBadgeInfo drops
    	// badges that started before this view.
    	switch (fCustomType) {
		case VIEW:
			PromotionBadgeManager.memorizeContentsRequest(badgeTarget);
			break;
		case BOARD:
			PromotionBadgeManager.memorizeContentsRequest(badgeTarget);
			break;
		default:
			break;
		}
    	
    	final PromotionDialogListener promotionDialogListener = new PromotionDialogListener() {	
			public void needDialogClosed(ResultAPI fResultApi) {
				// Same cleanup order as in showPromotion: dismiss, clear the shared fields, then
				// report CLOSED.
				PromotionImpl.this.mPromotionDialog.dismissMercury();
				PromotionImpl.this.mPromotionDialog = null;
				PromotionImpl.this.mPromotionDialogListener = null;
				PromotionImpl.this.mShowing = false;
				
				Logger.apiCallbackLog(Promotion.TAG, fApiName, fResultApi.toString());
				fListener.onPromotionView(fResultApi, PromotionViewResultType.CLOSED);
			}
			
			public void onDialogShow() {
				ResultAPI apiResult = new ResultAPI();
				Logger.apiCallbackLog(Promotion.TAG, fApiName, apiResult.toString());
				fListener.onPromotionView(apiResult, PromotionViewResultType.OPENED);
			}

			@Override
			public void onPlaybackStart() {
				fListener.onPromotionView(new ResultAPI(), PromotionViewResultType.START_PLAYBACK);
			}

			@Override
			public void onPlaybackFinish(ResultAPI fResultApi) {
				fListener.onPromotionView(new ResultAPI(), PromotionViewResultType.FINISH_PLAYBACK);
			}
		};
		
		// Network path for VIEW, BOARD and SPOT; it handles responses the same way as
		// showPromotion's listener, but with showAlways fixed to false and its own error code.
		HttpRequestListener listener = new HttpRequestListener() {
			public void onHttpRequest(ResultAPI fResultApi, HttpClientResponse fHttpResponse) {
				if (!fResultApi.isSuccess()) {
					Logger.w(Promotion.TAG, "[Mercury::init] request failed : " + fResultApi.toString());
					Logger.apiCallbackLog(Promotion.TAG, fApiName, fResultApi.toString());
					fListener.onPromotionView(fResultApi, PromotionViewResultType.CLOSED);
					return;
				}
					
				ResponseInit responseInit = new ResponseInit(fHttpResponse.content);
				
				if (responseInit.result_code == 200) {
					Logger.i(Promotion.TAG, "[Mercury::init] success : " + responseInit.toString());
					
					// Checked only after a successful response; a duplicate gets a toast and no
					// callback.
					if (PromotionImpl.this.mShowing) {
						Toast.makeText(Configuration.getContext(), "API Call Duplicated : " + fApiName, Toast.LENGTH_LONG).show();
						return;
					}
					
		    		PromotionImpl.this.mShowing = true;
		    		
		    		if (Build.VERSION.SDK_INT >= 24 && Configuration.getActivity() != null) {
		    			if(Configuration.getActivity().isInMultiWindowMode()) {
		    				mPromotionDialog = new PromotionDialog(Configuration.getContext(), android.R.style.Theme_Translucent_NoTitleBar);
		    			} else {
							mPromotionDialog = new PromotionDialog(Configuration.getContext(), android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
		    			}
		    		} else {
		    			mPromotionDialog = new PromotionDialog(Configuration.getContext(), android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
		    		}
		    		
		    		PromotionImpl.this.mPromotionDialogListener = promotionDialogListener;
		    		PromotionImpl.this.mPromotionDialog.show(responseInit, false, promotionDialogListener);

				} else {		
					Logger.w(Promotion.TAG, "[Mercury::init] response failed : " + fHttpResponse.toString());
					// Error code PromotionResponseFailShowCustomContents, with the raw response
					// text as the message.
					ResultAPI resultApi = new ResultAPI(Code.PromotionResponseFailShowCustomContents, fHttpResponse.toString());
					Logger.apiCallbackLog(Promotion.TAG, fApiName, resultApi.toString());
					fListener.onPromotionView(resultApi, PromotionViewResultType.CLOSED);
				}
			}
		};
		
		// DIRECT needs no server round trip because the URL is known locally.
		if (fCustomType == PromotionCustomType.DIRECT) {
			
			// Builds a one-entry response in the same JSON shape the server returns, pointing at
			// the promotion base URL plus /news/direct. The key is inserted as-is between quotes.
			ResponseInit directResponseInit = new ResponseInit("{result_code:200, result_message:\"Success\", count:1," +
		               	"webview:[{url:\"" + UrlManager.getInstance().getUrl(UrlKeys.NEW_PROMOTION) +"/news/direct\", type_webview:\"direct\", content_key:\""+fContentKey+"\", style:\"fullscreen\"}]}");
			
			// Here the duplicate check runs before any work. The toast is posted through
			// runOnUiThread; without an activity only a warning is logged. In both cases the
			// listener gets no callback.
			if (PromotionImpl.this.mShowing) {
				if (Configuration.getActivity() != null) {
					Configuration.getActivity().runOnUiThread(new Runnable() {
						public void run() {
							Toast.makeText(Configuration.getContext(), "API Call Duplicated : " + fApiName, Toast.LENGTH_LONG).show();							
						}
					});
				} else {
					Logger.w(Promotion.TAG, "[Mercury::init] direct request failed : activity is null.");
				}
				return;
			}
			
			// The dialog and mShowing are handled on the UI thread through the current activity.
			// With no activity nothing is shown and the listener is never called.
			if (Configuration.getActivity() != null) {
				Configuration.getActivity().runOnUiThread(new Runnable() {
					public void run() {
						
			    		// Set inside the posted runnable, so it takes effect only once the UI
			    		// thread runs it.
			    		PromotionImpl.this.mShowing = true;
			    		
			    		// No null check on the activity here because the runnable is posted only
			    		// when getActivity returned non-null.
			    		if (Build.VERSION.SDK_INT >= 24) {
			    			if(Configuration.getActivity().isInMultiWindowMode()) {
			    				mPromotionDialog = new PromotionDialog(Configuration.getContext(), android.R.style.Theme_Translucent_NoTitleBar);
			    			} else {
					    		mPromotionDialog = new PromotionDialog(Configuration.getContext(), android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
			    			}
			    		} else {
			    			mPromotionDialog = new PromotionDialog(Configuration.getContext(), android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
			    		}
			    		
			    		PromotionImpl.this.mPromotionDialogListener = promotionDialogListener;
			    		PromotionImpl.this.mPromotionDialog.show(directResponseInit, false, promotionDialogListener);
						
					}
				});				
			} else {
				Logger.w(Promotion.TAG, "[Mercury::init] direct request failed : activity is null.");
			}
		} else {
			// Other custom types fetch their content by key, with showAlways false.
			PromotionNetwork.getInstance().apiInit(fContentKey, viewType, false, listener);
		}

    }
    
    /**
     * Opens the offerwall in its own dialog, tracked by mShowingOfferwall apart from promotion
     * dialogs. It also refreshes the cached offerwall state from the response before showing.
     */
    public void showOfferwall(final PromotionViewListener fListener) {
    	final String fApiName = Logger.getCallMethodName(2);
    		
		final PromotionDialogListener promotionDialogListener = new PromotionDialogListener() {	
			public void needDialogClosed(ResultAPI fResultApi) {
				// Clears the offerwall listener and flag so a new offerwall can be shown; the
				// dialog reference is replaced on the next successful show.
				PromotionImpl.this.mPromotionDialogOfferwall.dismissOfferwall();
				PromotionImpl.this.mPromotionDialogOfferwallListener = null;
				PromotionImpl.this.mShowingOfferwall = false;
				
				Logger.apiCallbackLog(Promotion.TAG, fApiName, fResultApi.toString());
				fListener.onPromotionView(fResultApi, PromotionViewResultType.CLOSED);
			}
			
			public void onDialogShow() {
				ResultAPI apiResult = new ResultAPI();
				Logger.apiCallbackLog(Promotion.TAG, fApiName, apiResult.toString());
				fListener.onPromotionView(apiResult, PromotionViewResultType.OPENED);
			}

			@Override
			public void onPlaybackStart() {
				fListener.onPromotionView(new ResultAPI(), PromotionViewResultType.START_PLAYBACK);
			}

			@Override
			public void onPlaybackFinish(ResultAPI fResultApi) {
				fListener.onPromotionView(new ResultAPI(), PromotionViewResultType.FINISH_PLAYBACK);
			}
		};
    	
		HttpRequestListener listener = new HttpRequestListener() {
			public void onHttpRequest(ResultAPI fResultApi, HttpClientResponse fHttpResponse) {
				if (!fResultApi.isSuccess()) {
					Logger.w(Promotion.TAG, "[Offerwall::apiInit] request failed : " + fResultApi.toString());
					Logger.apiCallbackLog(Promotion.TAG, fApiName, fResultApi.toString());
					fListener.onPromotionView(fResultApi, PromotionViewResultType.CLOSED);
					return;
				}
					
				ResponseInit responseInit = new ResponseInit(fHttpResponse.content);
				
				if (responseInit.result_code == 200) {
					Logger.i(Promotion.TAG, "[Mercury::init] success : " + responseInit.toString());
					
		    		// Checked only after a successful response; a duplicate gets a toast and no
		    		// callback.
		    		if (PromotionImpl.this.mShowingOfferwall) {
		    			Toast.makeText(Configuration.getContext(), "Duplicated Call of " + fApiName, Toast.LENGTH_LONG).show();
		    			return;
		    		} else {
		    			PromotionImpl.this.mShowingOfferwall = true;
		    		}
		    		
		    		if (!Property.getInstance().isLoaded()) {
						Property.getInstance().loadProperties(Configuration.getContext());
					}
					
					// Caches the first entry's state before the dialog is built, as initialize
					// does, so getOfferwallState reflects this response; get(0) assumes at least
					// one entry.
					Property.getInstance().setValue("promotion.offerwall_state", Integer.toString(responseInit.webview_infos.get(0).state));
					Property.getInstance().writeProperties(Configuration.getContext());

		    		if (Build.VERSION.SDK_INT >= 24 && Configuration.getActivity() != null) {
		    			if(Configuration.getActivity().isInMultiWindowMode()) {
		    				mPromotionDialogOfferwall = new PromotionDialog(Configuration.getContext(), android.R.style.Theme_Translucent_NoTitleBar);
		    			} else {
		    				mPromotionDialogOfferwall = new PromotionDialog(Configuration.getContext(), android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
		    			}
		    		} else {
		    			mPromotionDialogOfferwall = new PromotionDialog(Configuration.getContext(), android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
		    		}

		    		mPromotionDialogOfferwallListener = promotionDialogListener;
		    		mPromotionDialogOfferwall.show(responseInit, false, promotionDialogListener);
				} else {		
					Logger.w(Promotion.TAG, "[Mercury::init] response failed : " + fHttpResponse.toString());
					// Error code PromotionResponseFailShowOfferwall, with the raw response text as
					// the message.
					ResultAPI resultApi = new ResultAPI(Code.PromotionResponseFailShowOfferwall, fHttpResponse.toString());
					Logger.apiCallbackLog(Promotion.TAG, fApiName, resultApi.toString());
					fListener.onPromotionView(resultApi, PromotionViewResultType.CLOSED);
				}
			}
		};
		
		PromotionNetwork.getInstance().apiInit(null, PromotionWebviewType.OFFERWALL, false, listener);
    }

    /**
     * Shows a review dialog only when result_code is 200, state is 1, and url, label_title and
     * label_msg are all non-empty. Each button reports CLOSED with message OK, NEXT or NO and logs
     * the choice to the server.
     */
    public void showReview(final PromotionViewListener fListener) {
    	final String fApiName = Logger.getCallMethodName(2);
    	
		HttpRequestListener listener = new HttpRequestListener() {
			public void onHttpRequest(ResultAPI fResultApi, HttpClientResponse fHttpResponse) {
				if (!fResultApi.isSuccess()) {
					Logger.w(Promotion.TAG, "[apiReview] request failed : " + fResultApi.toString());
					Logger.apiCallbackLog(Promotion.TAG, fApiName, fResultApi.toString());
			   		fListener.onPromotionView(fResultApi, PromotionViewResultType.CLOSED);
					return;
				}
					
				final ResponseReview responseReview = new ResponseReview(fHttpResponse.content);
				Logger.i(Promotion.TAG, "[apiReview] request success : " + responseReview.toString());

				// A result_code other than 200 is reported as PromotionResponseFailShowReview.
				if(responseReview.result_code != 200) {
					Logger.w(Promotion.TAG, "[apiReview] response error : " + responseReview.toString());
					ResultAPI resultApi = new ResultAPI(Code.PromotionResponseFailShowReview, fHttpResponse.toString());
					Logger.apiCallbackLog(Promotion.TAG, fApiName, resultApi.toString());
					fListener.onPromotionView(resultApi, PromotionViewResultType.CLOSED);
					return;
				}

				// A state other than 1 means no prompt. It is reported as Success with CLOSED, not
				// as an error, so callers see a normal close.
				if(responseReview.state != 1) {
					Logger.w(Promotion.TAG, "[apiReview] response state is not 1(true) : " + responseReview.toString());
					ResultAPI resultApi = new ResultAPI(Code.Success, fHttpResponse.toString());
					Logger.apiCallbackLog(Promotion.TAG, fApiName, resultApi.toString());
					fListener.onPromotionView(resultApi, PromotionViewResultType.CLOSED);
					return;
				}

				// Only empty strings are rejected; "".equals(null) is false, so a null field
				// passes this check.
				if("".equals(responseReview.url) ||  "".equals(responseReview.label_title) || "".equals(responseReview.label_msg)) {
					Logger.w(Promotion.TAG, "[apiReview] response data error : " + responseReview.toString());
					ResultAPI resultApi = new ResultAPI(Code.PromotionResponseFailShowReview, fHttpResponse.toString());
					Logger.apiCallbackLog(Promotion.TAG, fApiName, resultApi.toString());
					fListener.onPromotionView(resultApi, PromotionViewResultType.CLOSED);
					return;
				}

				// The duplicate check comes after all validation; a duplicate gets a toast and no
				// callback.
				if (PromotionImpl.this.mShowingReview) {
					Toast.makeText(Configuration.getContext(), "Duplicated Call of " + fApiName, Toast.LENGTH_LONG).show();
					return;
				}
				PromotionImpl.this.mShowingReview = true;
				
				// Every button callback clears mShowingReview first, so a new review can be
				// requested from inside the caller's listener.
				PromotionReviewDialog reviewDialog = new PromotionReviewDialog(Configuration.getContext(), responseReview, new PromotionReviewDialog.PromotionReviewDialogListener() {					
					public void onReview() {
						PromotionImpl.this.mShowingReview = false;
						// The server log is sent without waiting for it; the caller's CLOSED does
						// not depend on its outcome.
						logReview("ok");

						ResultAPI resultApi = new ResultAPI(Code.Success, "OK");
						Logger.apiCallbackLog(Promotion.TAG, fApiName, resultApi.toString());
						fListener.onPromotionView(resultApi, PromotionViewResultType.CLOSED);
					}
					
					public void onNext() {
						PromotionImpl.this.mShowingReview = false;
						logReview("next");
						
						ResultAPI resultApi = new ResultAPI(Code.Success, "NEXT");
						Logger.apiCallbackLog(Promotion.TAG, fApiName, resultApi.toString());
						fListener.onPromotionView(resultApi, PromotionViewResultType.CLOSED);
					}
					
					public void onCancel() {
						PromotionImpl.this.mShowingReview = false;
						logReview("no");
						
						ResultAPI resultApi = new ResultAPI(Code.Success, "NO");
						Logger.apiCallbackLog(Promotion.TAG, fApiName, resultApi.toString());
						fListener.onPromotionView(resultApi, PromotionViewResultType.CLOSED);
					}

					@Override
					public void onDialogShow() {
						ResultAPI apiResult = new ResultAPI();
						Logger.apiCallbackLog(Promotion.TAG, fApiName, apiResult.toString());
						fListener.onPromotionView(apiResult, PromotionViewResultType.OPENED);
					}
				});
				reviewDialog.show();
			}
		};
		
		PromotionNetwork.getInstance().apiReview(listener);
    }

    /**
     * Runs the same review flow with an internal listener that only writes each result to the log.
     */
    public void showNativeReview() {
		final PromotionViewListener fListener = new PromotionViewListener() {
			public void onPromotionView(ResultAPI fResultApi, PromotionViewResultType fResultType) {
		   		Logger.w(Promotion.TAG, "[apiNativeReview] result : " + fResultApi.getMessage() + ", type : " + fResultType.toString());
			}
		};
		
		showReview(fListener);
	}

    /**
     * Sends the chosen action ("ok", "next" or "no") to the server. The response is only logged;
     * failures are neither retried nor passed on.
     */
    private void logReview(String fAction) {
    	PromotionNetwork.getInstance().apiReviewClick(fAction, new HttpRequestListener() {
    		public void onHttpRequest(ResultAPI fResultApi, HttpClientResponse fHttpResponse) {
    			if (!fResultApi.isSuccess()) {
    				Logger.w(Promotion.TAG, "[Mercury::loggingReview] request failed : " + fResultApi.toString());    				
    			} else {
    				ResponseReviewClick responseReviewClick = new ResponseReviewClick(fHttpResponse.content);
    				Logger.i(Promotion.TAG, "[Mercury::ResponseLoggingReview] " + responseReviewClick.toString());
    			}
    		}
		});
    }
    
    /**
     * Fetches more-games data and shows the exit dialog. Unlike showReview, only the request's
     * success gates the dialog; the response content is not checked before showing.
     */
    public void showExit(final PromotionViewListener fListener) {
    	final String fApiName = Logger.getCallMethodName(2);
    	
    	HttpRequestListener listener = new HttpRequestListener() {
    		public void onHttpRequest(ResultAPI fResultApi, HttpClientResponse fHttpResponse) {
    			if (!fResultApi.isSuccess()) {
    				Logger.w(Promotion.TAG, "[Mercury::apiMoregames] request failed : " + fResultApi.toString());
    				Logger.apiCallbackLog(Promotion.TAG, fApiName, fResultApi.toString());
			   		fListener.onPromotionView(fResultApi, PromotionViewResultType.CLOSED);
    				return;
    			}

    			final ResponseMoregames responseApiMoregames = new ResponseMoregames(fHttpResponse.content);
    			Logger.i(Promotion.TAG, "[Mercury::ResponseApiMoregames] " + responseApiMoregames.toString());

    			// The duplicate check comes after the response; a duplicate gets a toast and no
    			// callback.
    			if (PromotionImpl.this.mShowingExit) {
    				Toast.makeText(Configuration.getContext(), "Duplicated Call of " + fApiName, Toast.LENGTH_LONG).show();
    				return;
    			}
    			PromotionImpl.this.mShowingExit = true;
    			
    			PromotionExitDialog exitDialog = new PromotionExitDialog(Configuration.getContext(), responseApiMoregames, new PromotionExitDialog.PromotionExitDialogListener() {					
    				public void onMoreGames() {
    					PromotionImpl.this.mShowingExit = false;
    					logExit("more");

    					ResultAPI resultApi = new ResultAPI(Code.Success, "MORE");
    					Logger.apiCallbackLog(Promotion.TAG, fApiName, resultApi.toString());
    					fListener.onPromotionView(resultApi, PromotionViewResultType.CLOSED);
    				}

    				// Exiting sends two callbacks in order: CLOSED with CLOSE, then NEED_TO_EXIT
    				// with EXIT. A listener that ends the app on NEED_TO_EXIT therefore still sees
    				// the close first.
    				public void onExit() {
    					PromotionImpl.this.mShowingExit = false;
    					logExit("close");
    					
    					ResultAPI resultApiExitOnlyDialog = new ResultAPI(Code.Success, "CLOSE");
    					Logger.apiCallbackLog(Promotion.TAG, fApiName, resultApiExitOnlyDialog.toString());
    					fListener.onPromotionView(resultApiExitOnlyDialog, PromotionViewResultType.CLOSED);
    					
    					ResultAPI resultApiExit = new ResultAPI(Code.Success, "EXIT");
    					Logger.apiCallbackLog(Promotion.TAG, fApiName, resultApiExit.toString());
    					fListener.onPromotionView(resultApiExit, PromotionViewResultType.NEED_TO_EXIT);
    				}

    				public void onCancel() {
    					PromotionImpl.this.mShowingExit = false;
    					logExit("cancel");
    					
    					ResultAPI resultApi = new ResultAPI(Code.Success, "CANCEL");
    					Logger.apiCallbackLog(Promotion.TAG, fApiName, resultApi.toString());
    					fListener.onPromotionView(resultApi, PromotionViewResultType.CLOSED);
    				}

    				@Override
    				public void onDialogShow() {
    					ResultAPI apiResult = new ResultAPI();
    					Logger.apiCallbackLog(Promotion.TAG, fApiName, apiResult.toString());
    					fListener.onPromotionView(apiResult, PromotionViewResultType.OPENED);
    				}
    			});

    			exitDialog.show();
    		}
    	};

    	PromotionNetwork.getInstance().apiMoregames(listener);

    }
    /**
     * Sends the exit dialog's action ("more", "close" or "cancel") to the server; the result is
     * only logged.
     */
    private void logExit(String fAction) {
    	PromotionNetwork.getInstance().apiMoregamesClick(fAction, new HttpRequestListener() {
    		public void onHttpRequest(ResultAPI fResultApi, HttpClientResponse fHttpResponse) {
    			if (!fResultApi.isSuccess()) {
    				Logger.w(Promotion.TAG, "[Mercury::loggingMoregames] request failed : " + fResultApi.toString());    				
    			} else {
    				ResponseMoregamesClick responseMoregamesClick = new ResponseMoregamesClick(fHttpResponse.content);
    				Logger.i(Promotion.TAG, "[Mercury::ResponseLoggingMoregames] " + responseMoregamesClick.toString());
    			}
    		}
    	});
    }
    
    /**
     * Returns the URL and request payload for custom content without opening a dialog. Each
     * webview entry becomes one PromotionViewInfo, whose request object PromotionNetwork builds
     * from the entry's key, pid and type.
     */
    public void getViewInfo(PromotionCustomType fViewType, String fContentKey, final PromotionViewInfoListener fListener) {
		final String fApiName = Logger.getCallMethodName(2);
    	
    	final PromotionWebviewType viewType;
    	
    	switch (fViewType) {
		case VIEW:
			viewType = PromotionWebviewType.CUSTOM_VIEW;
			break;
		case BOARD:
			viewType = PromotionWebviewType.CUSTOM_BOARD;
			break;
		case SPOT:
			viewType = PromotionWebviewType.SPOT;
			break;
		case DIRECT:
			viewType = PromotionWebviewType.DIRECT;
			break;
		default:
			viewType = null;
			break;
		}
    	
    	HttpRequestListener listener = new HttpRequestListener() {
			public void onHttpRequest(ResultAPI fResultApi, HttpClientResponse fHttpResponse) {
				if (!fResultApi.isSuccess()) {
					Logger.w(Promotion.TAG, "[Mercury::init] request failed : " + fResultApi.toString());
					Logger.apiCallbackLog(Promotion.TAG, fApiName, fResultApi.toString());
					fListener.onReceiveInfo(fResultApi, null);
					return;
				}
					
				ResponseInit responseInit = new ResponseInit(fHttpResponse.content);
				
				if (responseInit.result_code == 200) {
					Logger.i(Promotion.TAG, "[Mercury::init] success : " + responseInit.toString());

					final ArrayList<PromotionViewInfo> retVal = new ArrayList<PromotionViewInfo>();
					
					try {
						// An exception anywhere in the loop stops it but keeps entries already
						// added, so the listener may receive a partial list.
						for (int i = 0; i < responseInit.webview_infos.size(); i++) {
							final ResponseInit.WebviewInfo info = responseInit.webview_infos.get(i);
							// specials
							JSONObject specials = new JSONObject();
							// A failed put is only printed, and the entry is still added with the
							// fields set so far.
							try {
								specials.put("content_key", info.content_key);
								specials.put("pid", info.pid);
								specials.put("type_webview", info.type_webview);
								specials.put("forced", "on");
							} catch (JSONException e) {
								e.printStackTrace();
							}
							
							// The specials are handed to PromotionNetwork to build the full
							// request body that goes with info.url.
							JSONObject requestObject = PromotionNetwork.getInstance().generateRequestObject(specials);
							
							final PromotionViewInfo item = new PromotionViewInfo(info.url, requestObject);
							retVal.add(item);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					
					Logger.apiCallbackLog(Promotion.TAG, fApiName, fResultApi.toString());
					// The success result is delivered on the main looper. The failure paths call
					// the listener directly, on the thread that runs the HTTP callback.
					new Handler(Looper.getMainLooper()).post(new Runnable() {
						@Override
						public void run() {
							fListener.onReceiveInfo(fResultApi, retVal);
						}
					});
					
				} else {		
					Logger.w(Promotion.TAG, "[Mercury::init] response failed : " + fHttpResponse.toString());
					// Builds two ResultAPI objects with the same code and message, one for the log
					// and one for the listener.
					Logger.apiCallbackLog(Promotion.TAG, fApiName, new ResultAPI(Code.PromotionResponseFailGetViewInfo, fHttpResponse.toString()).toString());
					fListener.onReceiveInfo(new ResultAPI(Code.PromotionResponseFailGetViewInfo, fHttpResponse.toString()), null);
				}
			}
		};
		
		PromotionNetwork.getInstance().apiInit(fContentKey, viewType, false, listener);
    }
    
    /**
     * Requests every webview type and returns one badge for each entry whose badge window covers
     * now and whose target has not been opened since the badge started.
     */
    public void getBadgeInfo(final PromotionBadgeInfoListener fListener) {
    	final String fApiName = Logger.getCallMethodName(2);

    	HttpRequestListener listener = new HttpRequestListener() {
			@Override
			public void onHttpRequest(ResultAPI fResultApi, HttpClientResponse fHttpResponse) {
				final ArrayList<PromotionBadge> retVal = new ArrayList<PromotionBadge>();
				
				// A request failure gives a null list, while a 200 response with no qualifying
				// badge gives an empty list.
				if (!fResultApi.isSuccess()) {
					Logger.w(Promotion.TAG, "[Mercury::initAll] request failed : " + fResultApi.toString());
					Logger.apiCallbackLog(Promotion.TAG, fApiName, fResultApi.toString());
					fListener.onReceiveInfo(fResultApi, null);
					return;
				}
				
				ResponseInit responseInit = new ResponseInit(fHttpResponse.content);
				
				if (responseInit.result_code == 200) {
					Logger.i(Promotion.TAG, "[Mercury::initAll] success : " + responseInit.toString());
					
					try {
						for (int i = 0; i < responseInit.webview_infos.size(); i++) {
							final ResponseInit.WebviewInfo info = responseInit.webview_infos.get(i);
							// Entries without badge data are skipped.
							if (info.badge == null) {
								continue;
							}
							
							PromotionBadgeTarget target;
							
							// Only these four type strings map to badge targets; any other type is
							// skipped.
							switch (info.type_webview) {
							case "news":
								target = PromotionBadgeTarget.NEWS;
								break;
							case "notice":
								target = PromotionBadgeTarget.NOTICE;
								break;
							case "custom_view":
								target = PromotionBadgeTarget.CUSTOMVIEW;
								break;
							case "custom_board":
								target = PromotionBadgeTarget.CUSTOMBOARD;
								break;
							default:
								continue;
							}
							
							String contentKey = info.content_key;
							// Current time in whole seconds, the same unit as startdate.
							long now = System.currentTimeMillis() / 1000;						
							long startAt = info.badge.startdate;
							// expire counts hours; for example startdate 1000 with expire 2 gives
							// expireAt 1000 + 7200 = 8200.
							long expireAt = startAt + (info.badge.expire * 3600);
							
							Logger.i(Promotion.TAG, "[Mercury::initBadge] onHttpRequest() : ");
							Logger.i(Promotion.TAG, " :: now....is = " + now);
							Logger.i(Promotion.TAG, " :: startdate = " + startAt);
							Logger.i(Promotion.TAG, " :: expire at = " + expireAt);
							Logger.i(Promotion.TAG, " :: showed at = " + PromotionBadgeManager.getTimeContentsRequested(target));
							
							// The window is half-open: a badge counts from startAt inclusive until
							// expireAt exclusive.
							if (startAt <= now && now < expireAt) {
								// The recorded time comes from memorizeContentsRequest in the show
								// methods. A recorded time of 900 with startAt 1000 keeps the
								// badge; 1000 or later drops it, because the content was opened
								// after the badge began.
								if (PromotionBadgeManager.getTimeContentsRequested(target) < startAt) {
									final PromotionBadge item = new PromotionBadge(target, contentKey, info.badge.type_badge);
									retVal.add(item);
								}								
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					
					Logger.apiCallbackLog(Promotion.TAG, fApiName, fResultApi.toString());
					new Handler(Looper.getMainLooper()).post(new Runnable() {
						@Override
						public void run() {
							// The list is delivered on the main looper even if the loop ended
							// early on an exception.
							fListener.onReceiveInfo(fResultApi, retVal);
						}
					});
					
				} else {		
					Logger.w(Promotion.TAG, "[Mercury::initAll] response failed : " + fHttpResponse.toString());
					Logger.apiCallbackLog(Promotion.TAG, fApiName, new ResultAPI(Code.PromotionResponseFailGetBadgeInfo, fHttpResponse.toString()).toString());
					// A non-200 response gives PromotionResponseFailGetBadgeInfo and a null list.
					fListener.onReceiveInfo(new ResultAPI(Code.PromotionResponseFailGetBadgeInfo, fHttpResponse.toString()), null);
				}
			}
		};

		PromotionNetwork.getInstance().apiInit(null, PromotionWebviewType.ALL, false, listener);
    }
    
    /**
     * Reads the cached value written by initialize or showOfferwall, with no network request. "0"
     * maps to DISABLED, "1" to ENABLED, and a missing or any other value to UNKNOWN.
     */
    public OfferwallState getOfferwallState() {
    	if (!Property.getInstance().isLoaded()) {
			Property.getInstance().loadProperties(Configuration.getContext());
		}
		
		String state = Property.getInstance().getValue("promotion.offerwall_state");
		// A switch on a null String would throw, so null is turned into a value that falls through
		// to UNKNOWN.
		if (state == null) {
			state = "";
		}
		
    	switch (state) {
		case "0":
			return OfferwallState.DISABLED;
		case "1":
			return OfferwallState.ENABLED;
		}
    	
    	return OfferwallState.UNKNOWN;
    }
    
    /**
     * Requests invitation data and reads result_code and result_message itself. A 200 gives
     * Success with an AppInvitationData built from the full response body; any other code gives
     * PromotionResponseFailGetAppInvitationData with null data.
     */
    public void getAppInvitationData(final AppInvitationDataListener fListener) {

		final String fApiName = Logger.getCallMethodName(2);

		// A null listener returns before any request is sent.
		if (fListener == null){
			Logger.w(Promotion.TAG, "getAppInvitationData listener is null");
			return;
		}

		HttpRequestListener listener = new HttpRequestListener() {

			@Override
			public void onHttpRequest(ResultAPI result, HttpClientResponse response) {
				// A network failure or null response is posted to the main looper. The parse path
				// below calls the listener directly on the callback thread.
				if (!result.isSuccess() || response == null) {
					Logger.w(Promotion.TAG, String.format("[getAppInvitationData] acquisition network fail : %s", result));
					Logger.apiCallbackLog(Promotion.TAG, fApiName, result.toString());

					new Handler(Looper.getMainLooper()).post(new Runnable() {
						@Override
						public void run() {
							fListener.onAppInvitationData(result, null);
						}
					});
					return;
				}

				Logger.i(Promotion.TAG, String.format("[getAppInvitationData] acquisition network : %s, HttpClientResponse : %s", result.toString(), response.toString()));
				ResultAPI returnResult = null;
				AppInvitationData data = null;

				try {
					// Null content is turned into a JSONException so it takes the same catch path
					// as malformed JSON.
					if (response.content == null) {
						throw new JSONException("response acquisition data is null");
					}
					JSONObject json = new JSONObject(response.content);
					// getInt and getString throw when a key is missing, which also lands in the
					// catch block.
					final int resultCode = json.getInt("result_code");
					final String resultMessage = json.getString("result_message");

					if (resultCode != 200) {
						returnResult = new ResultAPI(Code.PromotionResponseFailGetAppInvitationData, resultMessage);
						data = null;
					}
					else {
						returnResult = new ResultAPI(Code.Success, resultMessage);
						data = new AppInvitationData(response.content);
					}

				
					Logger.d(Promotion.TAG, String.format("[getAppInvitationData] result : %s, AppInvitationData : %s", returnResult, data));
					Logger.apiCallbackLog(Promotion.TAG, fApiName, returnResult.toString());
					fListener.onAppInvitationData(returnResult, data);
				} catch (Exception e) {
					String error = String.format("[getAppInvitationData] error : %s", e.toString());
					Logger.w(Promotion.TAG, error );
					ResultAPI errorResult = new ResultAPI(Code.PromotionResponseFailGetAppInvitationData, error);
					Logger.apiCallbackLog(Promotion.TAG, fApiName, errorResult.toString());
					fListener.onAppInvitationData(errorResult, null);
				}
			}
		};
		
		PromotionNetwork.getInstance().appInvitationData(listener);
    }

	/**
	 * Delegates to PromotionNetwork's static setter; this class keeps no copy.
	 */
	public void setAdditionalInfo(String additionalInfo){
		PromotionNetwork.setAddtionalInfo(additionalInfo);
	}

	public String getAdditionalInfo(){
		return PromotionNetwork.getAddtionalInfo();
	}

    /**
     * Reapplies the dialog's system UI visibility when the host resumes while a promotion dialog
     * is showing. The offerwall dialog is not touched, and currActivity is not used.
     */
    public void onResume(Activity currActivity) {
		
		if (mPromotionDialog != null && mPromotionDialog.isShowing()) {
			mPromotionDialog.setSystemUiVisibility();
		}
	}

	/**
	 * Acts only while a promotion dialog reference exists. On regaining focus it puts the host
	 * activity's decor view into sticky immersive fullscreen, hiding the status and navigation
	 * bars; losing focus does nothing.
	 */
	public void onWindowFocusChanaged(boolean hasFocus) {
		
		if (mPromotionDialog == null) {
			return;
		}
		
		if (hasFocus) {
			if (Configuration.getActivity() != null) {
				// SYSTEM_UI_FLAG_IMMERSIVE_STICKY exists only from API 19, hence the version
				// check.
				if (Build.VERSION.SDK_INT >= 19) {
					View decorView = Configuration.getActivity().getWindow().getDecorView();
					decorView.setSystemUiVisibility(
							View.SYSTEM_UI_FLAG_LAYOUT_STABLE
							| View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
							| View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
							| View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
							| View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
							| View.SYSTEM_UI_FLAG_FULLSCREEN);
				}
			}
		}
	}

	/**
	 * Turns the video player's result into a playback result for the open promotion dialog and
	 * logs the end or close to the server. Only YOUTUBE_VIDEO_PLAY_REQUEST with RESULT_OK or
	 * RESULT_CANCELED is handled; other result codes do nothing.
	 */
	public void onActivityResult(Activity currActivity, int requestCode, int resultCode, Intent data) {

		Logger.d(Promotion.TAG, "HivePromotion onActivityResult :: requestCode :  " + requestCode + ", resultCode : " + resultCode);

		// Stays null when no promotion dialog exists; the server logging below still happens, but
		// no playback callback is sent.
		PromotionView.PromotionViewRequirementListener listener = null;

		if (mPromotionDialog != null) {
			listener = mPromotionDialog.getPromotionViewRequirementListener();
		}

		if (!Property.getInstance().isLoaded()) {
			Property.getInstance().loadProperties(Configuration.getContext());
		}

		int videoPromotionPid 	= 0;
		// The start time comes from promotion.video_promotion_start_at. When it is missing the
		// default is now, which gives a viewing time of 0.
		long videoPromotionStartAt = Long.valueOf(Property.getInstance().getValue("promotion.video_promotion_start_at", String.valueOf(System.currentTimeMillis())));
		// Milliseconds become whole seconds; for example a start 12,500 ms ago gives 12.
		int videoViewingTime 	= (int)((System.currentTimeMillis() - videoPromotionStartAt) / 1000);

		// A start time in the future would give a negative duration, so it is clamped to 0.
		if (videoViewingTime < 0) {
			videoViewingTime = 0;
		}

		switch (resultCode) {
		case Activity.RESULT_OK:
			if (requestCode == YOUTUBE_VIDEO_PLAY_REQUEST) {
				// A missing result extra gives -1, which falls to the default branch as an unknown
				// player error.
				int 	result 			= data.getIntExtra("result", -1);
				String 	errorMessage 	= data.getStringExtra("errorMessage");
				String 	pid 			= data.getStringExtra("pid");

        		// The pid extra must be present and hold a decimal integer, or Integer.valueOf
        		// throws.
        		videoPromotionPid = Integer.valueOf(pid).intValue();

        		ResultAPI resultApi;
				// result: 0 finished, 1 cancelled, 2 player error
				switch (result) {
					case 0:
						resultApi = new ResultAPI(Code.PromotionFinishPlayback, "");
						logVideoEnd(videoPromotionPid);
						break;
					case 1:
						resultApi = new ResultAPI(Code.PromotionCancelPlayback, "");
						// A user cancel is logged as a "button" close together with the viewing
						// time.
						logVideoClose(videoPromotionPid, "button", "", videoViewingTime);
						break;
					case 2:
						resultApi = new ResultAPI(Code.PromotionYTPlayerError, "unable to play");
						// A player error is logged as a "forced" close carrying the player's own
						// error message.
						logVideoClose(videoPromotionPid, "forced", errorMessage, videoViewingTime);
						break;
					default:
						resultApi = new ResultAPI(Code.PromotionYTPlayerError, "unknown error");
						logVideoClose(videoPromotionPid, "forced", "undefined", videoViewingTime);
						break;
				}

				// Sent after the server log call has been issued, without waiting for its
				// response.
				if (listener != null) {
					listener.onPlaybackFinish(resultApi);
				}
			}
			break;
		case Activity.RESULT_CANCELED:
			if (requestCode == YOUTUBE_VIDEO_PLAY_REQUEST) {
				// A canceled activity is always reported as PromotionYTPlayerError with "unknown
				// error", whether or not a pid came back.
				ResultAPI resultApi = new ResultAPI(Code.PromotionYTPlayerError, "unknown error");

				if (data != null) {
					String pid = data.getStringExtra("pid");

					// The close is logged only when both the returned pid and the stored
					// promotion.video_promotion_pid are non-empty. The stored value only gates the
					// log; the returned pid is the one sent.
					if (!TextUtils.isEmpty(pid) && !TextUtils.isEmpty(Property.getInstance().getValue("promotion.video_promotion_pid"))){
						videoPromotionPid = Integer.valueOf(pid).intValue();
						logVideoClose(videoPromotionPid, "forced", "unknown", videoViewingTime);
					}
				}

				if (listener != null) {
					listener.onPlaybackFinish(resultApi);
				}
			}
			break;
		}
	}

	/**
	 * Reports a finished video for the given pid. The parsed server response is logged at warning
	 * level even on success, and failures are not retried.
	 */
	private void logVideoEnd(final int fPid){		
		Logger.i(Promotion.TAG, "[HivePromotion::logVideoEnd]");
		
		PromotionNetwork.getInstance().apiVideoEnd(fPid, new HttpRequestListener() {

			
			public void onHttpRequest(ResultAPI fResultApi, HttpClientResponse fHttpResponse) {
				if (!fResultApi.isSuccess()) {
					Logger.w(Promotion.TAG, "[HivePromotion::loggingVideoEnd] request failed : " + fResultApi.toString());    				
				} else {
					ResponseVideoEnd responseVideoEnd = new ResponseVideoEnd(fHttpResponse.content);
					Logger.w(Promotion.TAG, "[HivePromotion::ResponseloggingVideoEnd] " + responseVideoEnd.toString());
				}
			}
		});
	}
	
	/**
	 * Reports a closed video with its action ("button" or "forced"), error text and viewing time
	 * in seconds. The outcome is only logged, in the same way as logVideoEnd.
	 */
	private void logVideoClose(final int fPid, String fAction, String fErrorMessage, int fViewingTime){		
		Logger.i(Promotion.TAG, "[HivePromotion::logVideoClose]");
		
		PromotionNetwork.getInstance().apiVideoClose(fPid, fAction, fErrorMessage, fViewingTime, new HttpRequestListener() {

			
			public void onHttpRequest(ResultAPI fResultApi, HttpClientResponse fHttpResponse) {
				if (!fResultApi.isSuccess()) {
					Logger.w(Promotion.TAG, "[HivePromotion::loggingVideoClose] request failed : " + fResultApi.toString());    				
				} else {
					ResponseVideoClose responseVideoClose = new ResponseVideoClose(fHttpResponse.content);
					Logger.w(Promotion.TAG, "[HivePromotion::ResponseloggingVideoClose] " + responseVideoClose.toString());
				}
			}
		});
	}
}
