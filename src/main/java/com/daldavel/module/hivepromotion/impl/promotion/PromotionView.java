/*
 * An abstract FrameLayout that hosts a promotion WebView, loads a URL by GET or POST, and turns
 * the page's custom URL schemes into calls on a PromotionViewRequirementListener. Subclasses
 * supply the layout, the WebView and the sizing through the abstract hooks. The constructors call
 * onCreateView, then showWebView wires the clients and stores the target, and show(timeout) starts
 * the load. The WebViewClient callbacks and the timeout Runnable share startTime. Each measured
 * load time goes to a static NetworkTimeChecker and is stored as the "mercury_wb" property.
 * Failures and timeouts replace the page with a bundled error page, whose script can call retry
 * through the "Android" interface.
 */
package com.daldavel.module.hivepromotion.impl.promotion;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.MainThread;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.WebBackForwardList;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.daldavel.module.hivepromotion.Configuration;
import com.daldavel.module.hivepromotion.Promotion;
import com.daldavel.module.hivepromotion.ResultAPI;
import com.daldavel.module.hivepromotion.base.Logger;
import com.daldavel.module.hivepromotion.base.Property;
import com.daldavel.module.hivepromotion.impl.ConfigurationImpl;
import com.daldavel.module.hivepromotion.impl.PromotionImpl;
import com.daldavel.module.manager.ModuleData;
import com.daldavel.module.manager.ModuleEngagement;
import com.daldavel.module.manager.NetworkTimeChecker;
import com.daldavel.module.manager.NetworkTimeoutProperties;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * PromotionView class for WebView with HIVE property
 */

public abstract class PromotionView extends FrameLayout {
    /**
     * The constructors cast this context to Activity, so it must be one.
     */
    Context mContext = null;
    boolean isLandscape = false;
    /**
     * Passed to the listener as the view to close or advance, and its subclass decides how reload
     * behaves.
     */
    PromotionView mRoot = null;
    PromotionNetwork.ResponseInit.WebviewInfo mWebviewInfo = null;
    private WebView mWebView = null;
    PromotionViewRequirementListener mRequirementListener = null;
    String mUrl = null;
    /**
     * When non-null, show sends these bytes as a POST body to mUrl instead of a GET.
     */
    String mPostdata = null;
    /**
     * Guards show so that it issues only one load until reload clears the flag.
     */
    boolean isRequset = false;
    /**
     * Set from onProgressChanged: true for progress 1 to 99, false at 100, and left unchanged at
     * 0.
     */
    boolean isLoading = false;

    /**
     * Set in onPageStarted from System.nanoTime. Elapsed values are divided by 1,000,000 to get
     * milliseconds.
     */
    long startTime = 0;
    long finishTime = 0;
    long lastUpdateTime = 0;
    /**
     * In milliseconds. A value of zero or less arms no timer in updateTimeout.
     */
    long targetTimeout = 0;
    protected ProgressBar promotion_view_spinner = null;
    protected ProgressBar promotion_view_full_loadingbar = null;
    protected ProgressBar promotion_customview_loading_progress = null;
    protected PromotionWebviewHistoryListener mWebviewHistoryListener = null;

    /**
     * Bound to the looper of the constructing thread. JavaScript retry calls and the timeout run
     * through it, so they execute on that thread.
     */
    Handler myHandler = new Handler(Looper.myLooper());

    boolean isMultiWindow_beforeShow = false;
    /**
     * Set only by onReceivedError and cleared in both onPageStarted and onPageFinished, so it
     * affects only the page that just failed.
     */
    boolean isOriginalReceivedError = false; // flag for onReceivedError

    /**
     * Static, so every constructor replaces the checker shared by all instances, and every view's
     * callbacks record into the latest one.
     */
    public static NetworkTimeChecker networkTimeChecker;

    // Indicate FillType of PromotionView
    public enum FillType {
        FULLSCREEN("fullscreen"),
        BANNER("banner");

        /**
         * The lowercase string form returned by getValue, e.g. "banner" for BANNER.
         */
        String mValue = null;

        private FillType(String value) {
            mValue = value;
        }

        public String getValue() {
            return mValue;
        }
    }

    protected void showWebView(FillType fill, String url) {
        showWebView(fill, url, null);
    }

    /**
     * Only configures the WebView and records the target; nothing loads until show is called.
     * onCreateWebView receives the current WebView, which is null on the first call, and returns
     * the one to wire up.
     */
    protected void showWebView(FillType fill, String url, String postData) {
        mWebView = onCreateWebView(mWebView);
        mWebView.setWebViewClient(mWebViewClient);
        mWebView.setWebChromeClient(mWebChromeClient);
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.getSettings().setDefaultTextEncodingName("UTF-8");
        // Both retry overloads ignore their argument and reload the same way. They post to
        // myHandler because WebView calls JavascriptInterface methods on a background thread, not
        // the UI thread.
        mWebView.addJavascriptInterface(new Object() {
            @JavascriptInterface
            public void retry() {
                myHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        PromotionView.this.reload();
                    }
                });
            }

            @JavascriptInterface
            public void retry(String contentKey) {
                myHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        PromotionView.this.reload();
                    }
                });
            }
        }, "Android");
        // Both branches set mUrl, but mPostdata is replaced only when non-null, so a later GET
        // call keeps any earlier POST body.
        if (postData == null) {
            mUrl = url;
        } else {
            mUrl = url;
            mPostdata = postData;
        }
    }

    /**
     * For the three listed subclasses with back history, it steps back one entry (for example, off
     * the error page) and arms the timeout. It also sets isRequset so a later show does nothing.
     * Otherwise it clears isRequset and calls show, which reloads mUrl with the stored POST body
     * if any. show does not use its timeout argument, so only the back-navigation path arms the
     * timer.
     */
    @MainThread
    private void reload() {
        Log.d("HIVEPromotion", "reload()");
        long timeout = ConfigurationImpl.getInstance().getHttpReadTimeout();
        if (mRoot instanceof PromotionCustomViewBanner || mRoot instanceof PromotionCustomViewFullscreen || mRoot instanceof PromotionViewFullscreen) {
            if (mWebView.canGoBack()) {
                mWebView.goBackOrForward(-1);
                isRequset = true;
                updateTimeout(timeout);
            } else {
                isRequset = false;
                show(timeout);
            }
        } else {
            isRequset = false;
            show(timeout);
        }
    }

    /**
     * Issues the load only while isRequset is false, then sets it. getBytes() encodes the POST
     * body in the platform default charset.
     */
    @MainThread
    public void show(long timeout) {
        if (!isRequset) {
            if (mPostdata == null) {
                mWebView.loadUrl(mUrl);
            } else {
                mWebView.postUrl(mUrl, mPostdata.getBytes());
            }
            isRequset = true;
        }
    }

    /**
     * Cancels any pending timeout before posting, so at most one timeoutEvent is queued.
     */
    private void updateTimeout(long timeout) {
        targetTimeout = timeout;
        myHandler.removeCallbacks(timeoutEvent);
        if (targetTimeout > 0) {
            myHandler.postDelayed(timeoutEvent, targetTimeout);
        }
    }

    private void removeTimeout() {
        myHandler.removeCallbacks(timeoutEvent);
    }

    /**
     * Runs when a back navigation takes longer than targetTimeout. It measures the time since the
     * last onPageStarted. For example, a start 4.2 s earlier gives 4,200,000,000 / 1,000,000 =
     * 4200 ms. It records that as the wait time, then shows the error page. If it fires before
     * targetTimeout has elapsed, it also logs the early firing.
     */
    Runnable timeoutEvent = new Runnable() {
        @Override
        public void run() {
            long recordTime = (System.nanoTime() - startTime) / 1000000;
            if (recordTime < targetTimeout) {
                Logger.d(Promotion.TAG, "TimeoutEvent in = " + recordTime + "/ " + targetTimeout);
            }

            networkTimeChecker.setTimeToWait(recordTime);
            NetworkTimeoutProperties.setProperty("mercury_wb", String.valueOf(networkTimeChecker.getTimeToWait()));
            NetworkTimeoutProperties.storeProperties();

            showErrorPage();
        }
    };

    /**
     * Stops the current load first, so the failed page cannot finish over the error page. The
     * language falls back from game language to module language to "en".
     */
    @MainThread
    public void showErrorPage() {
        mWebView.stopLoading();

        String lang = ModuleData.getInstance(mContext).getGameLanguage();
        if (TextUtils.isEmpty(lang)) {
            lang = ModuleData.getInstance(mContext).getLanguage();

            // Default value in Error page
            if (TextUtils.isEmpty(lang)) {
                lang = "en";
            }
        }

        // With lang "ko" this loads hive_error_embed.html?lang=ko from the app's raw resources.
        // onPageFinished skips timing for any URL containing that file name.
        mWebView.loadUrl("file:///android_res/raw/hive_error_embed.html?lang=" + lang);
    }

    // Call back listener controls PromotionView
    public interface PromotionViewRequirementListener {
        public void onPlaybackStart();
        public void onPlaybackFinish(ResultAPI result);
        /**
         * Receives mRoot from every scheme handler that closes the view.
         */
        public void shouldViewClosed(PromotionView promoView);
        public void shouldAllViewClosed();
        /**
         * Called at the end of every onPageFinished, including after the error page loads.
         */
        public void shouldViewLoadNext(PromotionView promoView);
        public void needToShowNewFullScreen(PromotionView promoView, String key);
    }

    // Call for TextView of Button control in PromotionView
    public interface PromotionWebviewHistoryListener {
        /**
         * Invoked from onPageFinished when a listener is set, so buttons reflect history after
         * each page.
         */
        public void checkHistoryAndUpdateButtons();
    }

    /**
     * forced must be non-null. "on" and "off" are kept and any other value becomes "off". A
     * JSONException is only printed, and onCreateView still receives the partly filled object.
     * Runs before subclass field initializers, as any superclass constructor does.
     */
    public PromotionView(Context context, PromotionNetwork.ResponseInit.WebviewInfo info, String forced, PromotionViewRequirementListener listener) {
        super(context);

        mContext = context;
        mWebviewInfo = info;
        mRequirementListener = listener;
        NetworkTimeoutProperties.setContext((Activity) context);
        networkTimeChecker = new NetworkTimeChecker();
        JSONObject additionalParams = new JSONObject();
        try {
            additionalParams.put("content_key", info.content_key);
            additionalParams.put("pid", info.pid);
            additionalParams.put("type_webview", info.type_webview);
            additionalParams.put("forced", forced.equals("on") || forced.equals("off") ? forced : "off");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        onCreateView(info.url, additionalParams);
    }

    /**
     * Leaves mWebviewInfo null and passes null params to onCreateView.
     */
    public PromotionView(Context context, String url, PromotionViewRequirementListener listener) {
        super(context);

        mContext = context;
        mRequirementListener = listener;
        NetworkTimeoutProperties.setContext((Activity) context);
        networkTimeChecker = new NetworkTimeChecker();

        onCreateView(url, null);
    }

    /**
     * Returns null until showWebView has created the WebView.
     */
    public WebView getWebView() {
        if (null == mWebView) {
            return null;
        }
        return mWebView;
    }

    /**
     * Measures, computes and applies the new size through the three subclass hooks, in that order.
     */
    public void resizeRootView() {
        Point currentSize = getRootViewSize();
        Point resizedSize = getNewRootViewSize(currentSize);

        applyNewRootViewSize(resizedSize);
    }

    /**
     * Returns the negative step count to the nearest earlier history entry that is not the error
     * page, or 0. For history [A, error, error] at index 2, it skips index 1, stops at 0 and
     * returns -2. If every earlier entry is an error page, the index reaches -1,
     * canGoBackOrForward rejects the step and the result is 0.
     */
    protected int getBackUrlIndex() {
        WebBackForwardList list = mWebView.copyBackForwardList();
        if (null == list) {
            return 0;
        }
        int currentIndex = list.getCurrentIndex();
        int index = currentIndex - 1;
        while (index >= 0 && list.getItemAtIndex(index).getUrl().contains("hive_error_embed.html")) {
            index--;
        }
        return mWebView.canGoBackOrForward(index - currentIndex) ? (index - currentIndex) : 0;
    }

    /**
     * Mirror of getBackUrlIndex going forward. For history [A, error, B] at index 0, it skips
     * index 1 and returns +2. It returns 0 when only error pages, or nothing, lie ahead.
     */
    protected int getForwardUrlIndex() {
        WebBackForwardList list = mWebView.copyBackForwardList();
        if (null == list) {
            return 0;
        }
        int currentIndex = list.getCurrentIndex();
        int index = currentIndex + 1;
        while (index < list.getSize() && list.getItemAtIndex(index).getUrl().contains("hive_error_embed.html")) {
            index++;
        }
        return mWebView.canGoBackOrForward(index - currentIndex) ? (index - currentIndex) : 0;
    }

    /**
     * Called from both constructors, when subclass fields still hold their defaults. params is
     * null for the URL-only constructor.
     */
    abstract void onCreateView(String url, JSONObject params);

    abstract Point getRootViewSize();

    abstract Point getNewRootViewSize(Point size);

    abstract void applyNewRootViewSize(Point size);

    /**
     * Receives the previous WebView (null the first time) and must return a non-null one, since
     * showWebView uses it immediately.
     */
    abstract WebView onCreateWebView(WebView webView);

    /**
     * Reports the hosting activity's decor view flags, or 0 otherwise. The videoplay handler
     * passes this value as "uiFlags".
     */
    @Override
    public int getSystemUiVisibility() {
        if (mContext instanceof Activity) {
            return ((Activity)mContext).getWindow().getDecorView().getSystemUiVisibility();
        }
        return 0;
    }

    /**
     * Resizing is delegated to the PromotionImpl singleton rather than done per view.
     */
    @Override
    protected void onConfigurationChanged(android.content.res.Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        Logger.d(Promotion.TAG, "onConfigurationChanged");

        PromotionImpl.getInstance().resizePromotionView();
    }

    WebViewClient mWebViewClient = new WebViewClient() {
        // Forwards to the String overload so both API levels share one routing path.
        @TargetApi(24)
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, final WebResourceRequest request) {
            return shouldOverrideUrlLoading(view, request.getUrl().toString());
        }

        @Deprecated
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            Logger.w(Promotion.TAG, "[shouldOverrideUrlLoading] url : " + url);

            Uri uri = Uri.parse(url);
            String scheme = uri.getScheme();
            String host = uri.getHost();
            String path = uri.getPath();
            String query = uri.getQuery();

            if (scheme.equals("interwork") || scheme.equals("intent")) {
                Logger.i(Promotion.TAG, "shouldOverrideUrlLoading : scheme is [interwork]");

                // The view is closed before engagement processing, and both branches return true
                // whatever that processing returns.
                mRequirementListener.shouldViewClosed(mRoot);

                // engagement's extend function
                if (ModuleEngagement.processHiveEngagement("hivePromotion", url)) {
                    Logger.i(Promotion.TAG, "shouldOverrideUrlLoading : engagement hivePromotion");
                    return true;
                }
                return true;
            } else if (scheme.equals("hivepromotion")) {
                Logger.i(Promotion.TAG, "shouldOverrideUrlLoading : scheme is [hivepromotion]");

                String[] queryArrayString = null;
                if (null != query) {
                    queryArrayString = query.split("\\|");
                }

                switch (host) {
                    // Needs at least key|hours. It stores them and closes the view. A non-numeric
                    // hour or a short query returns false, leaving the URL to the WebView.
                    case "offauto":
                        Logger.i(Promotion.TAG, "shouldOverrideUrlLoading : host is [offauto]");

                        if (null != queryArrayString && queryArrayString.length >= 2) {
                            Logger.i(Promotion.TAG, "[offauto] query is " + queryArrayString[0] + " & " + queryArrayString[1]);

                            try {
                                int hour = Integer.valueOf(queryArrayString[1]);
                                PromotionDialog.memorizeOffAutoParams(queryArrayString[0], hour);

                                mRequirementListener.shouldViewClosed(mRoot);

                                return true;
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        return false;
                    case "videoplay":
                        Logger.i(Promotion.TAG, "shouldOverrideUrlLoading : host is [videoplay]");

                        if (null != queryArrayString) {
                            try {
                                if (queryArrayString.length >= 2) {
                                    Logger.i(Promotion.TAG, "[videoplay] query is " + queryArrayString[0] + " & " + queryArrayString[1]);

                                    String pid = queryArrayString[0];
                                    String showAfter = queryArrayString[1];
                                    String hideAfter = queryArrayString[2];
                                    String youtubeUrl = queryArrayString[3];

                                    Uri youtubeUri = Uri.parse(youtubeUrl);
                                    String videoID = null;
                                    String schemeLocal = youtubeUri.getScheme();
                                    String host2 = youtubeUri.getHost();
                                    String path2 = youtubeUri.getPath();
                                    String developerID = Configuration.getYoutubeDeveloperId();

                                    if ("https".equals(schemeLocal)) {
                                        if ("youtube.com".equals(host2) || "www.youtube.com".equals(host2)) {
                                            if ("/watch".equals(path2)) {
                                                for (String keyString : youtubeUri.getQueryParameterNames()) {
                                                    if ("v".equals(keyString)) {
                                                        videoID = youtubeUri.getQueryParameter("v");
                                                        break;
                                                    }
                                                }
                                            }
                                        } else if ("youtu.be".equals(host2)) {
                                            videoID = path2;

                                            if (path2.startsWith("/")) {
                                                videoID = path2.substring(1);
                                            }
                                        }
                                    }

                                    Context gameContext = Configuration.getContext();

                                    Intent intent = new Intent(gameContext, PromotionVideoActivity.class);
                                    intent.putExtra("videoId", videoID);
                                    intent.putExtra("showAfter", showAfter);
                                    intent.putExtra("hideAfter", hideAfter);
                                    intent.putExtra("developerId", developerID);
                                    intent.putExtra("pid", pid);
                                    intent.putExtra("uiFlags", PromotionView.this.getSystemUiVisibility());

                                    // The video activity starts, and onPlaybackStart fires, only
                                    // when the game context is an Activity. The result returns
                                    // under YOUTUBE_VIDEO_PLAY_REQUEST.
                                    if (gameContext instanceof Activity) {
                                        ((Activity)gameContext).startActivityForResult(intent, PromotionImpl.YOUTUBE_VIDEO_PLAY_REQUEST);
                                        mRequirementListener.onPlaybackStart();
                                    }

                                    // Set new video info
                                    if (!Property.getInstance().isLoaded()) {
                                        Property.getInstance().loadProperties(Configuration.getContext());
                                    }

                                    Property.getInstance().setValue("promotion.video_promotion_pid", pid);
                                    Property.getInstance().setValue("promotion.video_promotion_start_at", String.valueOf(System.currentTimeMillis()));
                                    Property.getInstance().writeProperties(Configuration.getContext());

                                    return true;
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        break;
                    // Reads flag|url and opens the url with ACTION_VIEW. A missing handler is only
                    // logged. A flag of "1" also closes this view. It always returns true.
                    case "gobrowser":
                        Logger.i(Promotion.TAG, "shouldOverrideUrlLoading : host is [gobrowser]");

                        if (null != queryArrayString && queryArrayString.length >= 2) {
                            Logger.i(Promotion.TAG, "[gobrowser] query is " + queryArrayString[0] + " & " + queryArrayString[1]);

                            Intent intent = new Intent(Intent.ACTION_VIEW);
                            intent.setData(Uri.parse(queryArrayString[1]));
                            try {
                                mContext.startActivity(intent);
                            } catch (ActivityNotFoundException e) {
                                Logger.w(Promotion.TAG, "[gobrowser] no activity for " + queryArrayString[1] + " : " + e);
                            }

                            if (queryArrayString[0].equals("1")) { // close this view as well
                                mRequirementListener.shouldViewClosed(mRoot);
                            }
                        }

                        return true;
                    // Closes this view before requesting the offerwall. The listener ignores the
                    // result.
                    case "showOfferwall":
                        Logger.i(Promotion.TAG, "shouldOverrideUrlLoading : host is [showOfferwall]");

                        mRequirementListener.shouldViewClosed(mRoot);

                        PromotionImpl.getInstance().
                                showOfferwall(new Promotion.PromotionViewListener() {
                                    @Override
                                    public void onPromotionView(ResultAPI result,
                                                                Promotion.PromotionViewResultType resultType) {
                                    }
                                });
                        return true;
                    case "fullscreen":
                        Logger.i(Promotion.TAG, "shouldOverrideUrlLoading : host is [fullscreen]");

                        mRequirementListener.needToShowNewFullScreen(mRoot, query);
                        return true;
                    case "close":
                        Logger.i(Promotion.TAG, "shouldOverrideUrlLoading : host is [close]");

                        mRequirementListener.shouldViewClosed(mRoot);
                        return true;
                    default:
                        break;
                }
                // Unknown hosts and failed videoplay commands end here, so custom-scheme URLs are
                // never loaded.
                return true;
            } else {
                if (scheme.equals("http") || scheme.equals("https")) {
                    Logger.i(Promotion.TAG, "shouldOverrideUrlLoading : scheme is [http or https]");

                } else {
                    Logger.i(Promotion.TAG, "shouldOverrideUrlLoading : scheme is [not defined scheme...]");
                    return true;
                }
            }

            return false;
        }

        // Restarts timing and clears the error flag for each new page. The indicators are brought
        // to the front so they sit above the WebView.
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            Logger.i(Promotion.TAG, "onPageStarted() in HIVEPromotion, url : " + url);

            // When start, spinner shows.
            if (promotion_view_spinner != null) {
                promotion_view_spinner.bringToFront();
                promotion_view_spinner.setVisibility(View.VISIBLE);
            }

            if (promotion_view_full_loadingbar != null) {
                promotion_view_full_loadingbar.bringToFront();
                promotion_view_full_loadingbar.setVisibility(View.VISIBLE);
            }

            startTime = System.nanoTime();
            isOriginalReceivedError = false;
        }

        // Runs in order: update history buttons, cancel the timeout, record the load time, hide
        // the indicators, then ask the listener to load the next view. For example, a
        // 1,530,000,000 ns load records 1530 ms.
        @Override
        public void onPageFinished(WebView view, String url) {
            finishTime = System.nanoTime();

            long recordTime = (finishTime - startTime) / 1000000;

            Logger.i(Promotion.TAG, "onPageFinished() in HIVEPromotion, url : " + url + ", recordTime : " + recordTime);

            if (mWebviewHistoryListener != null) {
                mWebviewHistoryListener.checkHistoryAndUpdateButtons();
            }

            removeTimeout();

            // Only successful loads of real pages update the stored wait time. Error pages, and
            // pages where onReceivedError fired, are skipped.
            if (url != null && !url.contains("hive_error_embed.html") && !isOriginalReceivedError) {
                networkTimeChecker.setTimeToWait(recordTime);
                NetworkTimeoutProperties.setProperty("mercury_wb", String.valueOf(networkTimeChecker.getTimeToWait()));
                NetworkTimeoutProperties.storeProperties();
            }

            isOriginalReceivedError = false;

            // When end in other urls, spinner is dismissed.
            if (promotion_view_spinner != null) {
                promotion_view_spinner.setVisibility(View.GONE);
            }

            if (promotion_view_full_loadingbar != null) {
                promotion_view_full_loadingbar.setVisibility(View.GONE);
            }

            mRequirementListener.shouldViewLoadNext(mRoot);
        }

        @Override
        public void onLoadResource(WebView view, String url) {
            Logger.d(Promotion.TAG, "onLoadResource : loaded url is " + url);
        }

        @Deprecated
        @Override
        public void
        onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            Logger.w(Promotion.TAG,
                    "onReceivedError : code(" + errorCode + "):" + description + "\n fail url is " + failingUrl);

            // Makes the onPageFinished that follows for the failed page skip the timing record.
            isOriginalReceivedError = true;

            removeTimeout();
            showErrorPage();
        }

        // For SSL_INVALID only, it reads the major version from the user agent token containing
        // "Chrome". For example, Chrome/54.0.2840.85 gives 54. Versions 53 and 54 are cancelled
        // here. All other cases use the superclass handling, whose default cancels the load.
        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            Logger.w(Promotion.TAG, "onReceivedSslError : " + error);

            if (error.getPrimaryError() == SslError.SSL_INVALID) {
                // Generic SSL errors are cancelled on Chrome 53 and 54 as on all other versions
                String userAgent = view.getSettings().getUserAgentString();
                String[] uaSplits = userAgent.split(" ");
                int chromeVersion = 0;

                for (String uaString : uaSplits) {
                    if (uaString.contains("Chrome")) {
                        String[] versionString = uaString.split("/");

                        if (TextUtils.isEmpty(versionString[1])) {
                            break;
                        }

                        String tempVersion = versionString[1].split("\\.")[0];
                        chromeVersion = Integer.parseInt(tempVersion);
                        break;
                    }
                }


                if (chromeVersion == 54 || chromeVersion == 53) {
                    handler.cancel();
                    return;
                }
            }

            super.onReceivedSslError(view, handler, error);
        }
    };

    /**
     * Mirrors page progress into whichever progress bars the subclass has set.
     */
    WebChromeClient mWebChromeClient = new WebChromeClient() {
        @Override
        public void onProgressChanged(WebView view, int progress) {
            Logger.d("LoadingProgress = " + progress);
            if (progress == 100) {
                isLoading = false;
            } else if (progress > 0) {
                isLoading = true;
            }

            // Set progress of the loading bars
            if (promotion_view_spinner != null) {
                promotion_view_spinner.setProgress(progress);
            }

            if (promotion_view_full_loadingbar != null) {
                promotion_view_full_loadingbar.setProgress(progress);
            }

            if (promotion_customview_loading_progress != null) {
                promotion_customview_loading_progress.setProgress(progress);
                // The custom-view bar is hidden at 100 and shown at any lower value, including 0.
                if (progress >= 100) {
                    promotion_customview_loading_progress.setVisibility(View.INVISIBLE);
                } else {
                    promotion_customview_loading_progress.setVisibility(View.VISIBLE);
                }
            }

            // Stores the time of the latest progress callback in nanoseconds.
            lastUpdateTime = System.nanoTime();
        }
    };
}
