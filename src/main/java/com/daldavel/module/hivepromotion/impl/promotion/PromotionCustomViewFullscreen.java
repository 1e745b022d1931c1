/*
 * Shows a promotion web page in a full-screen portrait or landscape layout with a bottom bar of
 * back, forward, refresh and close buttons. Creation inflates the layout, converts any post data
 * to a request string, loads the URL through showWebView and then wires the buttons. A history
 * listener keeps the buttons' enabled state and tint in step with the WebView's back/forward list.
 * Sizing reads the display through the Android helpers, adjusting for the status bar and
 * multi-window mode, and stores the result in the root FrameLayout's layout params. When
 * appearance data exists, only the bottom bar and the buttons are recolored; there is no separate
 * frame background.
 */
package com.daldavel.module.hivepromotion.impl.promotion;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Point;
import android.os.Build;
import android.view.View;
import android.webkit.WebBackForwardList;
import android.webkit.WebHistoryItem;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.daldavel.module.hivepromotion.Configuration;
import com.daldavel.module.hivepromotion.Promotion;
import com.daldavel.module.hivepromotion.base.Android;
import com.daldavel.module.hivepromotion.base.Logger;
import com.daldavel.module.hivepromotion.base.Resource;

import org.json.JSONObject;

public class PromotionCustomViewFullscreen extends PromotionView{

    /**
     * Set by onCreateWebView; the navigation handlers and the history listener all act on this
     * instance.
     */
    private WebView myWebview;
    ImageView btnPrev;
    ImageView btnNext;
    ImageView btnRefresh;
    ImageView btnClose;

    public PromotionCustomViewFullscreen(Context context, String URL, PromotionViewRequirementListener listener) {
        super(context,URL,listener);
    }

    public PromotionCustomViewFullscreen(Context context, PromotionNetwork.ResponseInit.WebviewInfo webviewInfo, String postData, PromotionViewRequirementListener listener) {
        super(context, webviewInfo, postData, listener);
    }

    @Override
    protected void onCreateView(String URL,JSONObject postData) {
        // The layout is chosen from the orientation at creation time and must be inflated before
        // any findViewById call below.
        if (getResources().getConfiguration().orientation == android.content.res.Configuration.ORIENTATION_PORTRAIT) {
            mRoot = (PromotionView) inflate(mContext,Resource.getLayoutId(mContext,"promotion_customview_v2_full_portrait"), this);
        } else {
            mRoot = (PromotionView) inflate(mContext,Resource.getLayoutId(mContext,"promotion_customview_v2_full_landscape"), this);
        }

        String data = null;
        // A null postData leaves data null, so no request body is sent with the URL.
        if (postData != null) {
            data = PromotionNetwork.getInstance().generateRequestObject(postData).toString();
        }

        showWebView(FillType.FULLSCREEN, URL, data);
        initButtons(mRequirementListener);
    }

    @Override
    void applyNewRootViewSize(Point rootViewSize) {
        // Overwrites only width and height on the existing params, so other layout attributes of
        // the root are kept.
        FrameLayout root = (FrameLayout)findViewById(Resource.getViewId(Configuration.getContext(),"promotion_customview_v2_root"));
        FrameLayout.LayoutParams layoutParms = (FrameLayout.LayoutParams)root.getLayoutParams();
        layoutParms.width = rootViewSize.x;
        layoutParms.height = rootViewSize.y;
        root.setLayoutParams(layoutParms);
    }

    @Override
    Point getRootViewSize() {
        // Reports the stored layout params as they are, which may hold the MATCH_PARENT or
        // WRAP_CONTENT constants rather than pixels.
        FrameLayout root = (FrameLayout)findViewById(Resource.getViewId(Configuration.getContext(),"promotion_customview_v2_root"));
        FrameLayout.LayoutParams layoutParms = (FrameLayout.LayoutParams)root.getLayoutParams();
        return new Point(layoutParms.width, layoutParms.height);
    }

    @Override
    public Point getNewRootViewSize(Point displaySize) {

        Activity hostActivity = null;
        Context context = Configuration.getContext();
        if(context instanceof  Activity)
            hostActivity = (Activity) context;

        // The passed-in size is never used. Without the layout-fullscreen flag, the usable height
        // is the display height minus the status bar; for example, 1920 - 72 = 1848.
        if ((getSystemUiVisibility() & View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN) == 0) {
            displaySize = Android.getDisplaySize(Configuration.getContext());

            int statusbarHeight = 0;
            // The status bar height is only subtracted when Configuration.getContext() is an
            // Activity.
            if (hostActivity != null) {
                statusbarHeight = Android.getStatusBarHeight();
            }
            displaySize.y = displaySize.y - statusbarHeight;

        } else {
            //check multi window
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && hostActivity != null && hostActivity.isInMultiWindowMode()) {
                // On API 24 and later, an Activity in multi-window mode is sized to its window via
                // getDisplaySize, not to the whole screen.
                displaySize = Android.getDisplaySize(Configuration.getContext());
            } else {
                // Otherwise the layout extends under the system bars, so the physical screen size
                // is used.
                displaySize = Android.getRealDisplaySize(Configuration.getContext());
            }
        }
        Logger.i(Promotion.TAG, "Android.getDisplaySize (" + displaySize.x + ", " + displaySize.y + ")");
        return displaySize;
    }

    @Override
    protected WebView onCreateWebView(WebView renderedWebView) {
        // The WebView comes from the layout, not from renderedWebView; the spinner and loading bar
        // fields are bound here as well.
        myWebview = (WebView) findViewById(Resource.getViewId(Configuration.getContext(),"promotion_customview_v2_webview"));
        promotion_view_spinner = (ProgressBar)findViewById(Resource.getViewId(Configuration.getContext(),"promotion_view_spinner"));
        promotion_customview_loading_progress = (ProgressBar)findViewById(Resource.getViewId(Configuration.getContext(),"promotion_customview_v2_loadingbar"));
        return myWebview;
    }

    private void initButtons(final PromotionViewRequirementListener listener) {

        LinearLayout bottom = (LinearLayout) findViewById(Resource.getViewId(Configuration.getContext(),"promotion_customview_v2_bottom"));
        btnPrev = (ImageView) findViewById(Resource.getViewId(Configuration.getContext(),"promotion_customview_v2_btn_prev"));
        btnNext = (ImageView) findViewById(Resource.getViewId(Configuration.getContext(),"promotion_customview_v2_btn_next"));
        btnRefresh = (ImageView) findViewById(Resource.getViewId(Configuration.getContext(),"promotion_customview_v2_btn_refresh"));
        btnClose = (ImageView) findViewById(Resource.getViewId(Configuration.getContext(),"promotion_customview_v2_btn_close"));

        // Each Color.parseColor call throws if its appearance string is not a valid color, which
        // would stop button setup at this point.
        if(mWebviewInfo != null && mWebviewInfo.appearance != null ) {
            bottom.setBackgroundColor(Color.parseColor(mWebviewInfo.appearance.navbar_color));
            btnPrev.setColorFilter(Color.parseColor(mWebviewInfo.appearance.frame_color));
            btnNext.setColorFilter(Color.parseColor(mWebviewInfo.appearance.frame_color));
            btnRefresh.setColorFilter(Color.parseColor(mWebviewInfo.appearance.frame_color));
            btnClose.setColorFilter(Color.parseColor(mWebviewInfo.appearance.frame_color));
        }

        // API level 21 decides between the "_image" drawables and the "_vector" drawables.
        if (Build.VERSION.SDK_INT < 21) {
            btnPrev.setImageResource(Resource.getDrawableId(Configuration.getContext(),"promotion_customview_btn_prev_image"));
            btnNext.setImageResource(Resource.getDrawableId(Configuration.getContext(),"promotion_customview_btn_next_image"));
            btnRefresh.setImageResource(Resource.getDrawableId(Configuration.getContext(),"promotion_customview_btn_refresh_image"));
            btnClose.setImageResource(Resource.getDrawableId(Configuration.getContext(),"promotion_customview_btn_close_image"));
        } else {
            btnPrev.setImageResource(Resource.getDrawableId(Configuration.getContext(),"promotion_customview_btn_prev_vector"));
            btnNext.setImageResource(Resource.getDrawableId(Configuration.getContext(),"promotion_customview_btn_next_vector"));
            btnRefresh.setImageResource(Resource.getDrawableId(Configuration.getContext(),"promotion_customview_btn_refresh_vector"));
            btnClose.setImageResource(Resource.getDrawableId(Configuration.getContext(),"promotion_customview_btn_close_vector"));
        }

        btnPrev.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                // A zero offset means no earlier entry, so goBackOrForward is skipped.
                int back = getBackUrlIndex();
                if(back == 0)
                    return;
                myWebview.goBackOrForward(back);
            }
        });
        btnNext.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                int forward = getForwardUrlIndex();
                if(forward==0)
                    return;
                myWebview.goBackOrForward(forward);
            }
        });
        btnRefresh.setOnClickListener(new OnClickListener() {

            public void onClick(View v) {
                myWebview.reload();

            }
        });
        btnClose.setOnClickListener(new OnClickListener() {

            public void onClick(View v) {
                // The history listener is dropped first so that no button updates run after the
                // close request.
                if(mWebviewHistoryListener != null)
                    mWebviewHistoryListener = null;
                listener.shouldViewClosed(mRoot);
            }
        });

        // With no history, prev and next are disabled and refresh is enabled. On the error page,
        // all three are disabled. Otherwise prev and next follow whether their offsets are
        // non-zero, and refresh is enabled.
        mWebviewHistoryListener = new PromotionWebviewHistoryListener() {
            @Override
            public void checkHistoryAndUpdateButtons() {
                boolean isErrorPage = false;
                WebBackForwardList myWebHistoryList = myWebview.copyBackForwardList();
                if(myWebHistoryList == null || myWebHistoryList.getSize() == 0) {
                    updateButtons(btnPrev, false);
                    updateButtons(btnNext, false);
                    updateButtons(btnRefresh, true);
                } else {
                    WebHistoryItem item = myWebHistoryList.getItemAtIndex(myWebHistoryList.getCurrentIndex());
                    // Error pages are recognised by "hive_error_embed.html" appearing anywhere in
                    // the current entry's URL.
                    if (item != null && item.getUrl().contains("hive_error_embed.html")) {
                        isErrorPage = true;
                    }
                    if (isErrorPage) {
                        updateButtons(btnPrev, false);
                        updateButtons(btnNext, false);
                        updateButtons(btnRefresh, false);
                        return;
                    }

                    if( getBackUrlIndex() == 0)
                        updateButtons(btnPrev, false);
                    else
                        updateButtons(btnPrev, true);

                    if( getForwardUrlIndex() == 0)
                        updateButtons(btnNext, false);
                    else
                        updateButtons(btnNext, true);
                    updateButtons(btnRefresh, true);
                }
            }
        };
    }

    /**
     * Enablement changes even without appearance data; only the tint is skipped in that case.
     */
    private void updateButtons( ImageView btnImage, boolean enabled) {
        btnImage.setEnabled(enabled);
        if(mWebviewInfo == null || mWebviewInfo.appearance == null) return;
        if( enabled ) btnImage.setColorFilter(Color.parseColor(mWebviewInfo.appearance.frame_color));
        else btnImage.setColorFilter(Color.parseColor(mWebviewInfo.appearance.navbar_button_inactive_color));
    }

}
