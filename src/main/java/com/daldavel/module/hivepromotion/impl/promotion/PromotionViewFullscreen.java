/*
 * Builds a fullscreen promotion. onCreateView inflates the full layout, starts the web content
 * through the base class with FULLSCREEN fill and adds a close button whose image and padding
 * depend on whether the webview type is offerwall. getNewRootViewSize returns the available area
 * itself, so the root fills the usable screen instead of keeping a fixed aspect. The root size is
 * read and written through the layout params of the full root container.
 */
package com.daldavel.module.hivepromotion.impl.promotion;

import android.app.Activity;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.os.Build;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.daldavel.module.hivepromotion.Configuration;
import com.daldavel.module.hivepromotion.Promotion;
import com.daldavel.module.hivepromotion.base.Android;
import com.daldavel.module.hivepromotion.base.Logger;
import com.daldavel.module.hivepromotion.base.Resource;
import com.daldavel.module.hivepromotion.impl.promotion.PromotionNetwork.ResponseInit.WebviewInfo;

import org.json.JSONObject;

public class PromotionViewFullscreen extends PromotionView {
    
    public PromotionViewFullscreen(Context context, String webviewType, PromotionViewRequirementListener listener) {
        super(context, webviewType, listener);
    }
    
    public PromotionViewFullscreen(Context context, WebviewInfo webviewInfo, String cid, PromotionViewRequirementListener listener) {
        super(context, webviewInfo, cid, listener);
    }
	
	@Override
	protected void onCreateView(String pid, JSONObject data) {
		mRoot = (PromotionView) inflate(mContext, Resource.getLayoutId(mContext, "promotion_view_full"), this);
		// Stays null when no data is given, so showWebView then receives null instead of a
		// generated request.
		String request_data = null;
		if (data != null) {
			request_data = PromotionNetwork.getInstance().generateRequestObject(data).toString();
		}
		showWebView(FillType.FULLSCREEN, pid, request_data);
		// A null mWebviewInfo passes a null type to drawCloseButton instead of failing here.
		drawCloseButton(mWebviewInfo != null ? mWebviewInfo.type_webview : null, mRequirementListener);
	}
	
	/**
	 * Only resizes the root; unlike the banner, there is no multi-window text adjustment.
	 */
	@Override
	void applyNewRootViewSize(Point newSize) {
		final FrameLayout vg_root = (FrameLayout) findViewById(Resource.getViewId(Configuration.getContext(), "promotion_view_full_root"));
		FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) vg_root.getLayoutParams();
		params.width = newSize.x;
		params.height = newSize.y;
		vg_root.setLayoutParams(params);
	}

	@Override
	Point getRootViewSize() {
		final FrameLayout vg_root = (FrameLayout) findViewById(Resource.getViewId(Configuration.getContext(), "promotion_view_full_root"));
		FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) vg_root.getLayoutParams();
		return new Point(params.width, params.height);
	}

	/**
	 * oldSize is not used; the result is the available area itself. Without LAYOUT_FULLSCREEN it
	 * is the display size, minus the status bar when the context is an Activity. Otherwise it is
	 * the real display size, unless the Activity is in multi-window mode. Example: a display size
	 * of 1080x1920 and a 63px status bar give 1080x1857.
	 */
	@Override
	public Point getNewRootViewSize(Point oldSize) {
		Activity activity = null;
		if (Configuration.getContext() instanceof Activity) {
			activity = (Activity) Configuration.getContext();
		}
		Point sizeNeeded = null;
		if((getSystemUiVisibility() & View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN) == 0){ // layout not fullscreen
			sizeNeeded = Android.getDisplaySize(Configuration.getContext()); // actual size without navigation bar
			sizeNeeded.y -= activity != null ? Android.getStatusBarHeight() : 0; // except statusbar
		}else{ // layout fullscreen
			boolean isInMultiWindow_alwaysFalse = false;
			if (Build.VERSION.SDK_INT >= 24 && activity != null) {
				isInMultiWindow_alwaysFalse = activity.isInMultiWindowMode();
				if (isInMultiWindow_alwaysFalse) {
					sizeNeeded = Android.getDisplaySize(Configuration.getContext());
				}else{
					sizeNeeded = Android.getRealDisplaySize(Configuration.getContext());
				}
			}else{
				sizeNeeded = Android.getRealDisplaySize(Configuration.getContext());
			}
		}
		// for debug
		Logger.i(Promotion.TAG, "Android.getDisplaySize (" + sizeNeeded.x + ", " + sizeNeeded.y + ")");
		return sizeNeeded;
	}

	/**
	 * Returns the layout's WebView in place of the argument and looks up the spinner and the
	 * loading bar. The loading bar may be absent, and tinting is guarded to API 21 because the
	 * tint-list setters were added at that level.
	 */
	@Override
	protected WebView onCreateWebView(WebView webView) {
		webView = (WebView) findViewById(Resource.getViewId(Configuration.getContext(), "promotion_view_full_webview"));
		promotion_view_spinner = (ProgressBar) findViewById(Resource.getViewId(Configuration.getContext(), "promotion_view_spinner"));
		promotion_view_full_loadingbar = (ProgressBar) findViewById(Resource.getViewId(Configuration.getContext(), "promotion_view_full_loadingbar"));
		if(promotion_view_full_loadingbar != null) {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
				// loading bar color
				promotion_view_full_loadingbar.setProgressTintList(ColorStateList.valueOf(0xff0085df));
				// default color of loading bar
				promotion_view_full_loadingbar.setProgressBackgroundTintList(ColorStateList.valueOf(0xffdcdcdc));
			}
			if (Build.VERSION.SDK_INT == Build.VERSION_CODES.LOLLIPOP || Build.VERSION.SDK_INT == Build.VERSION_CODES.LOLLIPOP_MR1) {
				// workaround for sdk 21 and 22.
				promotion_view_full_loadingbar.setScaleY(4f);
			}
		}
		return webView;
	}

	/**
	 * The offerwall type gets its own image and larger padding. Margins are dp values converted
	 * with the display density: at density 3.0 the default button gets 9px top and 6px right
	 * padding, and the offerwall button 57px and 42px. Scaling to the bitmap's own width and
	 * height keeps its decoded size. Only ACTION_UP closes, and returning true for every event
	 * keeps the gesture coming to this listener. If an exception occurs, for example because
	 * decoding returned null, it is printed and the button gets no image or listener.
	 */
	private void drawCloseButton(String webviewType, final PromotionViewRequirementListener listener) {
		final ImageView iv_close_button = (ImageView) findViewById(Resource.getViewId(Configuration.getContext(), "iv_promotion_view_full_close_button"));
		try {
			Bitmap bitmap = null;
			if(Promotion.PromotionWebviewType.get(webviewType) == Promotion.PromotionWebviewType.OFFERWALL) {
				bitmap = BitmapFactory.decodeResource(Configuration.getContext().getResources(), Resource.getDrawableId(Configuration.getContext(), "hive_promotion_offerwall_btn_x"));
			}else{
				bitmap = BitmapFactory.decodeResource(Configuration.getContext().getResources(), Resource.getDrawableId(Configuration.getContext(), "hive_promotion_btn_native_x"));
			}
			int widthOriginal = bitmap.getWidth();
		    int heightOriginal = bitmap.getHeight();
		    float density = Configuration.getContext().getResources().getDisplayMetrics().density;
		    
		    int marginRight, marginTop;
			if(Promotion.PromotionWebviewType.get(webviewType) == Promotion.PromotionWebviewType.OFFERWALL) {
				marginRight = 14;
				marginTop = 19;
			}else{
				marginRight = 2;
				marginTop = 3;
			}
		    iv_close_button.setPadding(0, (int) (marginTop * density), (int) (marginRight * density), 0);
		    iv_close_button.setImageBitmap(Bitmap.createScaledBitmap(bitmap , widthOriginal , heightOriginal , true));
			iv_close_button.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					Logger.i(Promotion.TAG, "FullSizeViewCloseButton::onTouch:: " + event.toString() + " called.");
					switch (event.getAction()) {
					case MotionEvent.ACTION_UP: {
						listener.shouldViewClosed(mRoot);
						v.performClick();
						break;
					}
					}
					return true;
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
