/*
 * Builds a fixed-aspect banner promotion. onCreateView reads the display rotation to choose
 * portrait or landscape, has CustomSizeView compute one uniform scale ratio, inflates the matching
 * layout, starts the web content through the base class and then calls drawOutline. drawOutline
 * sizes the root container first and then scales four frame bitmaps by the same ratio, so the
 * frame and the content stay in proportion. Touching the lower-left images toggles a checked
 * image; on release it may record an opt-out before asking the listener to close, while the
 * lower-right image only closes. isMultiWindow_beforeShow is shared by onCreateView and
 * applyNewRootViewSize, so the label size changes only when the multi-window state changes.
 */
package com.daldavel.module.hivepromotion.impl.promotion;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.os.Build;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.daldavel.module.hivepromotion.Configuration;
import com.daldavel.module.hivepromotion.Promotion;
import com.daldavel.module.hivepromotion.base.Android;
import com.daldavel.module.hivepromotion.base.Logger;
import com.daldavel.module.hivepromotion.base.Resource;
import com.daldavel.module.hivepromotion.impl.promotion.PromotionNetwork.ResponseInit.WebviewInfo;

import org.json.JSONObject;

public class PromotionViewBanner extends PromotionView {
	    
	public PromotionViewBanner(Context context, WebviewInfo webviewInfo, String cid, PromotionViewRequirementListener listener) {
		super(context, webviewInfo, cid, listener);
	}
	
	@Override
	protected void onCreateView(String pid, JSONObject data) {
		Activity activity = null;
		if (Configuration.getContext() instanceof Activity) {
			activity = (Activity) Configuration.getContext();
		}
		// isInMultiWindowMode exists only from API 24, and the context may not be an Activity; in
		// either case the inherited flag keeps its previous value.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && activity != null) {
			isMultiWindow_beforeShow = activity.isInMultiWindowMode();
		}
		// Rotation decides the layout, not the configuration orientation: 0 and 180 degrees count
		// as portrait, 90 and 270 as landscape. Any other value leaves isLandscape unchanged.
		int orientation = ((WindowManager) Configuration.getContext().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getRotation();
		if (Surface.ROTATION_0 == orientation) { // portrait mode
			isLandscape = false;
		} else if (Surface.ROTATION_180 == orientation) {
			isLandscape = false;
		} else if (Surface.ROTATION_90 == orientation) { // landscape mode
			isLandscape = true;
		} else if (Surface.ROTATION_270 == orientation) {
			isLandscape = true;
		}

		// Must run before drawOutline, which reads both rootSize and ratio from this object.
		customSizeView = new CustomSizeView();
		customSizeView.initialize(isLandscape);

		if (isLandscape) {
			mRoot = (PromotionView) inflate(mContext, Resource.getLayoutId(mContext, "promotion_view_custom_landscape"), this);
		} else {
			mRoot = (PromotionView) inflate(mContext, Resource.getLayoutId(mContext, "promotion_view_custom_portrait"), this);
		}

		// setting data.
		String request_data = PromotionNetwork.getInstance().generateRequestObject(data).toString();
		// Order matters: drawOutline needs the inflated layout and the web view set up, and
		// resizeRootView runs after drawOutline has already applied customSizeView.rootSize to the
		// root container.
		showWebView(FillType.BANNER, pid, request_data);
		drawOutline(mWebviewInfo, mRequirementListener);
		resizeRootView();
	}
	/**
	 * Replaced on each onCreateView; drawOutline dereferences it, so it has to be set before
	 * drawOutline runs.
	 */
	private CustomSizeView customSizeView = null;
	/**
	 * Fits a base rectangle of 492x900 in portrait or 842x550 in landscape inside the real display
	 * size while keeping that rectangle's aspect ratio.
	 */
	public class CustomSizeView {
		private final int rootWidthOriginal_Portrait = 492;
		private final int rootHeightOriginal_Portrait = 900;
		private final int rootWidthOriginal_Landscape = 842;
		private final int rootHeightOriginal_Landscape = 550;

		public Point rootSize;
		public float ratio = 0.0f;
		/**
		 * Takes the smaller of the horizontal and vertical scale, so the scaled rectangle fits on
		 * both axes. Example: a 1080x1920 portrait display gives 1080/492 ≈ 2.195 and 1920/900 ≈
		 * 2.133. The ratio becomes about 2.133, and rootSize becomes 1049x1920 because the int
		 * casts truncate.
		 */
		public void initialize(boolean isLandscape) {
			float ratioHorizontal = 0.0f;
			float ratioVertical = 0.0f;
			final Point deviceSize = Android.getRealDisplaySize(Configuration.getContext());
			if (isLandscape) {
				ratioHorizontal = ((float) deviceSize.x) / rootWidthOriginal_Landscape;
				ratioVertical = ((float) deviceSize.y) / rootHeightOriginal_Landscape;
			} else {
				ratioHorizontal = ((float) deviceSize.x) / rootWidthOriginal_Portrait;
				ratioVertical = ((float) deviceSize.y) / rootHeightOriginal_Portrait;
			}

			// setting the size of root view
			if (ratioHorizontal > ratioVertical) {
				ratio = ratioVertical;
			} else {
				ratio = ratioHorizontal;
			}
			if (isLandscape) {
				rootSize = new Point((int) (rootWidthOriginal_Landscape * ratio),
						(int) (rootHeightOriginal_Landscape * ratio));
			} else {
				rootSize = new Point((int) (rootWidthOriginal_Portrait * ratio),
						(int) (rootHeightOriginal_Portrait * ratio));
			}
		}
	}

	/**
	 * Writes the size into the root container's layout params and sets them again so the next
	 * layout pass uses them. It then compares the current multi-window state with
	 * isMultiWindow_beforeShow: entering multi-window halves the label text and leaving it doubles
	 * the text again. The flag is then updated, so repeated calls in the same state change
	 * nothing.
	 */
	@Override
	void applyNewRootViewSize(Point newSize) {
		final RelativeLayout vg_root = (RelativeLayout) findViewById(Resource.getViewId(Configuration.getContext(), "promotion_view_custom_root"));
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) vg_root.getLayoutParams();
		params.width = newSize.x;
		params.height = newSize.y;
		vg_root.setLayoutParams(params);
		boolean isInMultiWindow_alwaysFalse = false;
		if(Configuration.getActivity() != null) {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
				isInMultiWindow_alwaysFalse = Configuration.getActivity().isInMultiWindowMode();
				if (isInMultiWindow_alwaysFalse && !isMultiWindow_beforeShow) {
					setBannerTextSize(false);
					isMultiWindow_beforeShow = Configuration.getActivity().isInMultiWindowMode();
				} else if (!isInMultiWindow_alwaysFalse && isMultiWindow_beforeShow) {
					setBannerTextSize(true);
					isMultiWindow_beforeShow = Configuration.getActivity().isInMultiWindowMode();
				}
			}
		}
	}

	/**
	 * Sets the label text again and scales its current pixel size by two in one direction or the
	 * other. A halve followed by a double returns to the start, for example 40px to 20px and back
	 * to 40px. The size is relative to the current one, so in this class the calls alternate
	 * through the flag kept in applyNewRootViewSize.
	 */
	private void setBannerTextSize(boolean forLargeSize) {
		TextView tv_a_day = (TextView)findViewById(Resource.getViewId(Configuration.getContext(), "tv_promotion_view_custom_lower_left_once_at_a_day"));
		tv_a_day.setText(PromotionWords.getTextForCustomSizeView(mContext));
		// getTextSize returns pixels, so the new size is set with COMPLEX_UNIT_PX; the plain
		// setTextSize(float) would read the value as sp.
		float textSize = tv_a_day.getTextSize();
		if(forLargeSize) {
			tv_a_day.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize * 2);
		}else{
			tv_a_day.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize / 2);
		}
	}

	/**
	 * Returns the values stored in the layout params, not the measured size.
	 */
	@Override
	Point getRootViewSize() {
		final RelativeLayout vg_root = (RelativeLayout) findViewById(Resource.getViewId(Configuration.getContext(), "promotion_view_custom_root"));
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) vg_root.getLayoutParams();
		return new Point(params.width, params.height);
	}

	/**
	 * Works out the available area and then scales oldSize uniformly to fit it. Without
	 * LAYOUT_FULLSCREEN the area is the display size, minus the status bar only when the context
	 * is an Activity. With that flag the real display size is used, unless the Activity reports
	 * multi-window mode. Example: oldSize 1049x1920 and an area of 1080x1794 give ratios ≈ 1.030
	 * and ≈ 0.934, so the result is 980x1794.
	 */
	@Override
	public Point getNewRootViewSize(Point oldSize) {
		Activity activity = null;
		if (Configuration.getContext() instanceof Activity) {
			activity = (Activity) Configuration.getContext();
		}
		Point sizeNeeded = null;
		if((getSystemUiVisibility() & View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN) == 0) { // layout not fullscreen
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
		// All four orientation and aspect branches below apply the same smaller-ratio fit, so the
		// result depends only on oldSize and the available area.
		Point newPoint = new Point();
		// setting the size of root view
		if (isLandscape) {
			if ((oldSize.x) > (oldSize.y)) {
				// A zero dimension in oldSize gives an infinite ratio on that axis, so the other
				// axis decides the ratio and the zero side stays 0.
				float ratioHorizontal = ((float) sizeNeeded.x) / (oldSize.x);
				float ratioVertical = ((float) sizeNeeded.y) / (oldSize.y);
				float ratio = ratioHorizontal > ratioVertical ? ratioVertical : ratioHorizontal;
				newPoint.x = (int) (oldSize.x * ratio);
				newPoint.y = (int) (oldSize.y * ratio);
			} else {
				float ratioHorizontal = ((float) sizeNeeded.x) / (oldSize.x);
				float ratioVertical = ((float) sizeNeeded.y) / (oldSize.y);
				float ratio = ratioHorizontal > ratioVertical ? ratioVertical : ratioHorizontal;
				newPoint.x = (int) (oldSize.x * ratio);
				newPoint.y = (int) (oldSize.y * ratio);
			}
		} else {
			if ((oldSize.x) > (oldSize.y)) {
				float ratioHorizontal = ((float) sizeNeeded.x) / (oldSize.x);
				float ratioVertical = ((float) sizeNeeded.y) / (oldSize.y);
				float ratio = ratioHorizontal > ratioVertical ? ratioVertical : ratioHorizontal;
				newPoint.x = (int) (oldSize.x * ratio);
				newPoint.y = (int) (oldSize.y * ratio);
			} else {
				float ratioHorizontal = ((float) sizeNeeded.x) / (oldSize.x);
				float ratioVertical = ((float) sizeNeeded.y) / (oldSize.y);
				float ratio = ratioHorizontal > ratioVertical ? ratioVertical : ratioHorizontal;
				newPoint.x = (int) (oldSize.x * ratio);
				newPoint.y = (int) (oldSize.y * ratio);
			}
		}
		return newPoint;
	}

	/**
	 * Ignores the argument and returns the WebView from the inflated custom layout, so it must run
	 * after inflation. It also stores the layout's spinner in the inherited field. Consuming
	 * ACTION_MOVE stops touch scrolling, while other actions return false so taps still reach the
	 * page.
	 */
	@Override
	protected WebView onCreateWebView(WebView webView) {
		webView = (WebView) findViewById(Resource.getViewId(Configuration.getContext(), "promotion_view_custom_webview"));
		webView.setVerticalScrollBarEnabled(false);
		webView.setHorizontalScrollBarEnabled(false);
		webView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View view, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_MOVE) {
					// disabled move action to prevent webview scroll down.
					return true;
				}
				return false;
			}
		});
		promotion_view_spinner = (ProgressBar) findViewById(Resource.getViewId(Configuration.getContext(), "promotion_view_spinner"));
		return webView;
	}

	/**
	 * Applies the root size before anything else, then scales the frame bitmaps by
	 * customSizeView.ratio so they match a root scaled from the same base size. Any exception in
	 * decoding or scaling is only printed, and the steps after it are skipped.
	 */
	private void drawOutline(final WebviewInfo webviewInfo, final PromotionViewRequirementListener listener) {

		// should be executed before all.
		this.applyNewRootViewSize(customSizeView.rootSize);

		ImageView iv_upper_outline = (ImageView) findViewById(Resource.getViewId(Configuration.getContext(), "iv_promotion_view_custom_upper_outline"));
		final ImageView iv_lower_left_outline = (ImageView) findViewById(Resource.getViewId(Configuration.getContext(), "iv_promotion_view_custom_lower_left_outline"));
		final ImageView iv_lower_left_outline_ = (ImageView) findViewById(Resource.getViewId(Configuration.getContext(), "iv_promotion_view_custom_lower_left_outline_"));
		ImageView iv_lower_right_outline = (ImageView) findViewById(Resource.getViewId(Configuration.getContext(), "iv_promotion_view_custom_lower_right_outline"));
		TextView tv_once_at_a_day = (TextView) findViewById(Resource.getViewId(Configuration.getContext(), "tv_promotion_view_custom_lower_left_once_at_a_day"));
		tv_once_at_a_day.setText(PromotionWords.getTextForCustomSizeView(mContext));

		try {
			
			Bitmap original_outline = null;
			Bitmap original_settings_checked = null;
			Bitmap original_settings_unchecked = null;
			Bitmap original_close = null;

			// outline
			original_outline = BitmapFactory.decodeResource(Configuration.getContext().getResources(),
					Resource.getDrawableId(Configuration.getContext(), isLandscape ? "hive_promotion_0_wide_outline" : "hive_promotion_0_length_outline"));

			// settings_d
			original_settings_unchecked = BitmapFactory.decodeResource(Configuration.getContext().getResources(),
					Resource.getDrawableId(Configuration.getContext(), isLandscape ? "hive_promotion_1_wide_box_check_d" : "hive_promotion_1_length_box_check_d"));

			// settings_s
			original_settings_checked = BitmapFactory.decodeResource(Configuration.getContext().getResources(),
					Resource.getDrawableId(Configuration.getContext(), isLandscape ? "hive_promotion_1_wide_box_check_s" : "hive_promotion_1_length_box_check_s"));

			// close
			original_close = BitmapFactory.decodeResource(Configuration.getContext().getResources(),
					Resource.getDrawableId(Configuration.getContext(), isLandscape ? "hive_promotion_2_wide_box_close" : "hive_promotion_2_length_box_close"));

			// When the view is shown already in multi-window mode, the label starts at half size.
			// isMultiWindow_beforeShow is true at that point, so applyNewRootViewSize doubles the
			// label only after multi-window mode ends.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && Configuration.getActivity() != null) {
				boolean isInMultiWindow_alwaysFalse = Configuration.getActivity().isInMultiWindowMode();
				if (isInMultiWindow_alwaysFalse) {
					tv_once_at_a_day.setTextSize(TypedValue.COMPLEX_UNIT_PX, tv_once_at_a_day.getTextSize() / 2);
				}
			}

			// The int casts truncate: a 300x80 bitmap at ratio 2.133 becomes 639x170.
			Bitmap bitmap_outline = Bitmap.createScaledBitmap(original_outline,
					(int) (original_outline.getWidth() * customSizeView.ratio),
					(int) (original_outline.getHeight() * customSizeView.ratio), true);
			Bitmap bitmap_settings_unchecked = Bitmap.createScaledBitmap(original_settings_unchecked,
					(int) (original_settings_unchecked.getWidth() * customSizeView.ratio),
					(int) (original_settings_unchecked.getHeight() * customSizeView.ratio), true);
			Bitmap bitmap_settings_checked = Bitmap.createScaledBitmap(original_settings_checked,
					(int) (original_settings_checked.getWidth() * customSizeView.ratio),
					(int) (original_settings_checked.getHeight() * customSizeView.ratio), true);
			Bitmap bitmap_close = Bitmap.createScaledBitmap(original_close,
					(int) (original_close.getWidth() * customSizeView.ratio),
					(int) (original_close.getHeight() * customSizeView.ratio), true);

			iv_upper_outline.setImageBitmap(bitmap_outline);
			iv_lower_left_outline.setImageBitmap(bitmap_settings_unchecked);
			iv_lower_left_outline_.setImageBitmap(bitmap_settings_checked);
			iv_lower_right_outline.setImageBitmap(bitmap_close);

			// The checked image starts hidden. Its visibility is the checkbox state that is read
			// on release.
			iv_lower_left_outline_.setVisibility(View.INVISIBLE);

			// Shared by both lower-left images, so pressing either one toggles the checked image.
			// On release, if the checked image is showing, the opt-out is recorded with this
			// view's type and pid; the view is closed in both cases. Returning true for every
			// event keeps the whole gesture coming to this listener.
			View.OnTouchListener OutlineOnTouchListener = new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					Logger.i(Promotion.TAG, "CustomSizeViewOutline::onTouch:: " + event.toString() + " called.");
					switch (event.getAction()) {
					case MotionEvent.ACTION_DOWN: {
						if (v instanceof ImageView) {
							if (iv_lower_left_outline_.isShown()) {
								iv_lower_left_outline_.setVisibility(INVISIBLE);
							} else {
								iv_lower_left_outline_.setVisibility(VISIBLE);
							}
						}
						break;
					}
					case MotionEvent.ACTION_UP: {
						if (v instanceof ImageView) {
							if(iv_lower_left_outline_.isShown()) {
								Logger.i(Promotion.TAG, "::will call PromotionDialog.memorizeOffAutoParams( " + webviewInfo.type_webview + ", " + webviewInfo.pid + " )");
								PromotionDialog.memorizeOffAutoParams(webviewInfo.type_webview, webviewInfo.pid);
							}
							listener.shouldViewClosed(mRoot);
						}
						v.performClick();
						break;
					}
					}

					return true;
				}
			};

			iv_lower_left_outline.setOnTouchListener(OutlineOnTouchListener);
			iv_lower_left_outline_.setOnTouchListener(OutlineOnTouchListener);

			// Closes only on ACTION_UP. The listener also consumes ACTION_DOWN by returning true,
			// which is what lets the UP event reach it.
			iv_lower_right_outline.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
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
