/*
 * Hosts a non-cancelable dialog that stacks promotion web views in one FrameLayout, putting one on
 * screen and queuing the rest. show() installs the internal requirement listener through
 * initialize(), builds a view for each web-view entry of the init response, displays the first and
 * queues the others. The listener then swaps in queued views as views ask to close, and reports to
 * the caller's PromotionDialogListener once none remain. A per-day "off auto" date kept in
 * Property lets entries already recorded for today be skipped, and the dialog copies and keeps the
 * host Activity's system UI flags.
 */
package com.daldavel.module.hivepromotion.impl.promotion;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.widget.FrameLayout;

import com.daldavel.module.hivepromotion.Configuration;
import com.daldavel.module.hivepromotion.Promotion;
import com.daldavel.module.hivepromotion.ResultAPI;
import com.daldavel.module.hivepromotion.base.Logger;
import com.daldavel.module.hivepromotion.base.Property;
import com.daldavel.module.hivepromotion.base.Resource;
import com.daldavel.module.hivepromotion.impl.ConfigurationImpl;

import java.util.Calendar;
import java.util.Iterator;
import java.util.LinkedList;

public class PromotionDialog extends Dialog {
	/**
	 * Created by initialize(), so it is null until show() runs;
	 * getPromotionViewRequirementListener() and onBackPressed see null before then.
	 */
	private PromotionView.PromotionViewRequirementListener promotionViewRequirementListener;
    private Context parentContext = null;
    /**
     * Holds the on-screen PromotionViews; the last child is the one on top, which onBackPressed
     * removes.
     */
    public FrameLayout mMainLayout;
    /**
     * Set to the number of entries in the init response, counting entries that are later skipped
     * or rejected.
     */
    public int countWebView = 0;
    /**
     * Views waiting their turn; shouldViewClosed polls from the head, so they appear in response
     * order.
     */
    public LinkedList<PromotionView> queuePromotionView = new LinkedList<PromotionView>();
    /**
     * HTTP read timeout passed to PromotionView.show() when a view goes on screen; views started
     * by shouldViewLoadNext get 0 instead.
     */
    private long timeout = 0;

    public PromotionView.PromotionViewRequirementListener getPromotionViewRequirementListener() {
        return promotionViewRequirementListener;
    }

    public PromotionDialog(Context context, int style) {
        super(context, style);

        parentContext = context;

        // With cancel turned off, the Dialog's own back handling never cancels, so onBackPressed
        // below decides what back does.
        setCancelable(false);
        setContentView(Resource.getLayoutId(context, "promotion_dialog"));

        mMainLayout = (FrameLayout)findViewById(Resource.getViewId(Configuration.getContext(), "promotion_dialog"));

        // Needs the dialog window, so it runs after setContentView; it casts the context to
        // Activity, so the context must be one.
        this.setSystemUiVisibility();

        timeout = ConfigurationImpl.getInstance().getHttpReadTimeout();
	}

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    public void onRestoreInstanceState(@NonNull Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

    public Context getParentContext() {
        return parentContext;
    }

    public void onBackPressed() {
        if(mMainLayout != null && mMainLayout.getChildCount() > 0) {
            View view = mMainLayout.getChildAt(mMainLayout.getChildCount() - 1);
            if (view != null) {
                WebView webView = ((PromotionView)view).getWebView();
    			if (webView != null) {
    			    if (webView.canGoBack()) {
                        Logger.d(Promotion.TAG, "webview can go back");
    			        // Both branches remove the topmost view; canGoBack only changes the log
    			        // line, so back never steps through the web view's history.
    			        mMainLayout.removeViewAt(mMainLayout.getChildCount() - 1);
    			    } else {
                        Logger.d(Promotion.TAG, "webview can not go back");
    				    mMainLayout.removeViewAt(mMainLayout.getChildCount() - 1);
    			    }
    			}
            }

    		// Passing null skips the removal in shouldViewClosed but still pulls in the next
    		// queued view; the caller is told to close only if the queue was empty as well.
    		if(mMainLayout.getChildCount() == 0 && promotionViewRequirementListener != null){
    			promotionViewRequirementListener.shouldViewClosed(null);
    		}
        }
        // Dialog.onBackPressed cancels only when cancelable, which the constructor turned off, so
        // this call does not close the dialog.
        super.onBackPressed();
    }

	/**
	 * Must run before any view is built, since each view receives this listener; show() calls it
	 * every time, replacing the previous listener. The context argument is not used.
	 */
	public void initialize(final Context context, final PromotionDialogListener listener) {
		this.promotionViewRequirementListener = new PromotionView.PromotionViewRequirementListener(){
            @Override
			public void shouldViewClosed(PromotionView view) {
				if(view instanceof PromotionView) {
					mMainLayout.removeView(view);
				}

				// Replaces the closed view with the oldest queued one: with views A, B, C from
				// show(), closing A shows B and leaves C queued.
				if(queuePromotionView != null && !queuePromotionView.isEmpty()){
					PromotionView newView = queuePromotionView.poll();
					newView.show(timeout);
					mMainLayout.addView(newView);
				}

				// The caller gets an empty success result only when nothing is on screen and the
				// queue supplied nothing.
				if(mMainLayout.getChildCount() == 0){
                    listener.needDialogClosed(new ResultAPI());
				}
			}

            @Override
			public void needToShowNewFullScreen(PromotionView view, String onoff) {
				if(view instanceof PromotionView) {
					mMainLayout.removeView(view);
				}

				// The new fullscreen view gets this same listener, so its own close requests come
				// back here.
				PromotionView fullscreen = new PromotionViewFullscreen(Configuration.getContext(), onoff, this);
				fullscreen.show(timeout);
                mMainLayout.addView(fullscreen);
			}

            @Override
			public void shouldViewLoadNext(PromotionView view) {
				if(queuePromotionView != null && !queuePromotionView.isEmpty()){
					// Starts only the first queued view whose isRequset is false, with a zero
					// timeout; it stays in the queue and off the layout until shouldViewClosed
					// polls it.
					for (PromotionView v : queuePromotionView) {
						if(!v.isRequset) {
							v.show(0);
							break;
						}
					}
				}
			}

            @Override
            public void shouldAllViewClosed() {
                // Clears every on-screen view at once; the count check after it then passes and
                // the caller is told to close.
                mMainLayout.removeAllViews();
                if(mMainLayout.getChildCount() == 0) {
                    listener.needDialogClosed(new ResultAPI());
                }
            }

            @Override
            public void onPlaybackStart() {
                listener.onPlaybackStart();
            }

            public void onPlaybackFinish(ResultAPI resultApi) {
                listener.onPlaybackFinish(resultApi);
            }
		};
	}
	
    /**
     * Lets each PromotionView child recompute its root view; other children are skipped.
     */
    public void resizeLayout() {
    	int count = mMainLayout.getChildCount();
    	
    	if(count > 0){
	    	View v;
	    	for (int i = 0; i < count; i++) {
	    		v = mMainLayout.getChildAt(i);
	    		if(v instanceof PromotionView) {
	    			((PromotionView) v).resizeRootView();
	    		}
	    	}
    	}
	}

    /**
     * Stores today as the off-auto date for this entry and writes properties back at once. The
     * date is year, zero-based month and day joined without padding, the format show() compares
     * against. Keys: banner with pid 12 gives offautobanner12, news with pid 7 gives offautonews0.
     * Other types store nothing but still trigger the write.
     */
    public static void memorizeOffAutoParams(String type_webview, int pid) {
        StringBuilder offAutoCompareBuilder = new StringBuilder();
        offAutoCompareBuilder.append(Integer.toString(Calendar.getInstance().get(Calendar.YEAR)))
            .append(Integer.toString(Calendar.getInstance().get(Calendar.MONTH)))
            .append(Integer.toString(Calendar.getInstance().get(Calendar.DAY_OF_MONTH)));
        String today = offAutoCompareBuilder.toString();

        // Loads stored properties first if nothing has been loaded yet.
        if(!Property.getInstance().isLoaded()){
            Property.getInstance().loadProperties(Configuration.getContext());
        }

        // "news" shares a single entry regardless of pid
        switch(type_webview) {
            case "news":
                pid = 0;
            case "banner":
            case "spot":
                Property.getInstance().setValue("offauto" + type_webview + pid, today);
                break;
        }
        Logger.i(Promotion.TAG,"memorizeOffAutoParams. type_webview : " + type_webview + ", pid : " + pid + ", today : " + today);

        Property.getInstance().writeProperties(Configuration.getContext());
    }

    /**
     * Reads the date saved by memorizeOffAutoParams under the same key rules; an unknown type
     * returns the initial empty value without touching Property.
     */
    public static String getOffAutoParams(String type_webview, int pid){
        if(!Property.getInstance().isLoaded()){
            Property.getInstance().loadProperties(Configuration.getContext());
        }

        String offAutoParams = "";

        switch(type_webview) {
            case "news":
                pid = 0;
            case "banner":
            case "spot":
                offAutoParams = Property.getInstance().getValue("offauto" + type_webview + pid);
                break;
        }

        return offAutoParams;
    }

    public void show(PromotionNetwork.ResponseInit responseInitAPI, PromotionDialogListener listener) {
        show(responseInitAPI, false, listener);
    }

    public void show(PromotionNetwork.ResponseInit responseInitAPI, boolean isCompletedPromotion, PromotionDialogListener listener) {
        // Caller name, used only in the failure log below.
        String callMethodName = Logger.getCallMethodName(2);

        // Rebuilt on each call so that the listener captured by the new views reports to this
        // call's listener.
        initialize(parentContext, listener);

        // Same date format as memorizeOffAutoParams; the two must match for the skip check below
        // to work.
        StringBuilder offAutoCompareBuilder = new StringBuilder();
        offAutoCompareBuilder.append(Integer.toString(Calendar.getInstance().get(Calendar.YEAR)))
                .append(Integer.toString(Calendar.getInstance().get(Calendar.MONTH)))
                .append(Integer.toString(Calendar.getInstance().get(Calendar.DAY_OF_MONTH)));
        String today = offAutoCompareBuilder.toString();

        countWebView = responseInitAPI.webview_infos.size();

        for (int i = 0; i < countWebView; i++) {
            PromotionNetwork.ResponseInit.WebviewInfo webviewInfo = responseInitAPI.webview_infos.get(i);

            String type = null;
            if (webviewInfo.appearance != null) {
                type = webviewInfo.appearance.type;
            }

            // An entry needs a URL plus either a style or an appearance type; the first bad entry
            // ends the whole call with a failure result, and the dialog is not shown.
            if(webviewInfo.url.equals("") || (webviewInfo.style.equals("") && TextUtils.isEmpty(type))) {
                Logger.w(Promotion.TAG, "[Mercury::show] responseInit error : " + webviewInfo.toString());
                ResultAPI resultAPI = new ResultAPI(ResultAPI.RESPONSE_FAIL, ResultAPI.Code.PromotionShowDialogFail, webviewInfo.toString());
                Logger.apiCallbackLog(Promotion.TAG, callMethodName, resultAPI.toString());
                listener.needDialogClosed(resultAPI);
                return;
            }

            // Entries already recorded for today are skipped unless isCompletedPromotion forces
            // them to show.
            if(today.equals(getOffAutoParams(webviewInfo.type_webview, webviewInfo.pid))) {
                Logger.i(Promotion.TAG,"getOffAutoParams says you have already seen this webview.");
                if(!isCompletedPromotion) {
                    continue;
                }
            }

            PromotionView view = null;

            // appearance.type takes precedence over style: classic, fullscreen and frame map to
            // three view classes; without appearance, a fullscreen or banner style is used. Any
            // other value leaves view null and the entry is dropped.
            if (webviewInfo.appearance != null) {
                if("classic".equals(type)){
                    // isCompletedPromotion reaches each view as the string "on" or "off".
                    view = new PromotionViewFullscreen(Configuration.getContext(), webviewInfo, (isCompletedPromotion ? "on" : "off"), promotionViewRequirementListener);
                } else if("fullscreen".equals(type)){
                    view = new PromotionCustomViewFullscreen(Configuration.getContext(), webviewInfo, (isCompletedPromotion ? "on" : "off"), promotionViewRequirementListener);
                } else if("frame".equals(type)){
                    view = new PromotionCustomViewBanner(Configuration.getContext(), webviewInfo, (isCompletedPromotion ? "on" : "off"), promotionViewRequirementListener);
                }
            } else {
                if("fullscreen".equals(webviewInfo.style)) {
                    view = new PromotionViewFullscreen(Configuration.getContext(), webviewInfo, (isCompletedPromotion ? "on" : "off"), promotionViewRequirementListener);
                } else if("banner".equals(webviewInfo.style)) {
                    view = new PromotionViewBanner(Configuration.getContext(), webviewInfo, (isCompletedPromotion ? "on" : "off"), promotionViewRequirementListener);
                }
            }

            if(view != null) {
                // Only the first built view goes on screen with the read timeout; the rest wait in
                // the queue.
                if(mMainLayout.getChildCount() > 0) {
                    queuePromotionView.add(view);
                } else {
                    view.show(timeout);
                    mMainLayout.addView(view);
                }
            }
        }

        // If every entry was skipped or unrecognised, the caller is told to close with an empty
        // result instead of the dialog being shown empty.
        if(mMainLayout.getChildCount() == 0) {
            listener.needDialogClosed(new ResultAPI());

        } else {
            super.show();
            listener.onDialogShow();
        }
    }

    /**
     * Both dismiss methods only call Dialog.dismiss and fire no listener callback.
     */
    public void dismissMercury() {
        super.dismiss();
    }

    public void dismissOfferwall() {
        super.dismiss();
    }

    public void setSystemUiVisibility(){
        // The flags are read once here; the listener below restores this snapshot, not any later
        // flags of the activity.
        int uiOptions = ((Activity) this.getParentContext()).getWindow().getDecorView().getSystemUiVisibility();
        View decorView = this.getWindow().getDecorView();
        decorView.setSystemUiVisibility(uiOptions);

        decorView.setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
            @Override
            public void onSystemUiVisibilityChange(int visibility) {
                // When the fullscreen flag is cleared, the saved flags are applied again;
                // otherwise the change is only logged.
                if((visibility&View.SYSTEM_UI_FLAG_FULLSCREEN) == 0) {
                    Log.i("PromotionImpl", "Pd visibility : "+ visibility);
                    decorView.setSystemUiVisibility(uiOptions);
                } else {
                    Log.i("PromotionImpl", "Pd visibility : "+ visibility);
                }
            }
        });
    }

    /**
     * Reads the host Activity's current flags, so unlike the snapshot above it reflects later
     * changes.
     */
    public int getSystemUiVisibility() {
        return ((Activity) this.getParentContext()).getWindow().getDecorView().getSystemUiVisibility();
    }

    /**
     * Callbacks from show() and the view listener; needDialogClosed gets a failure result for a
     * bad entry and an empty ResultAPI otherwise.
     */
    public interface PromotionDialogListener {
        void onDialogShow();

        void onPlaybackStart();

        void onPlaybackFinish(ResultAPI resultAPI);

        void needDialogClosed(ResultAPI resultAPI);
    }
}
