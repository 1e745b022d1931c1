/*
 * Builds a full-screen permission guide panel in code: a row of page dots, a ViewFlipper holding
 * one or two pages of image plus text, and a bottom bar with a skip label and a next arrow. The
 * constructor derives scale factors from display metrics, prepares the page-switch animations,
 * loads asset bitmaps scaled by those factors, creates the views in createLayouts and then
 * arranges them with onOrientationChanged. onOrientationChanged can be called again later to
 * re-attach the same view objects for a new orientation. The case number passed in chooses which
 * pages appear and when the next arrow ends the flow. Ending always goes through finish, which
 * notifies the OnFinishedListener.
 */
package com.daldavel.module.activeuser.checkpermission;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Build;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.daldavel.module.util.Logger;
import com.daldavel.module.util.LoggerGroup;

import java.io.IOException;
import java.io.InputStream;

public class CheckPermissionUILayout extends LinearLayout {

	/**
	 * TextView that can lower its own text size after drawing until the baseline of its first line
	 * fits under a height limit. It only acts once setFitTextToBox has enabled it with a positive
	 * limit.
	 */
	class TextFitTextView extends TextView {
		
	    boolean fit = false;
	    /**
	     * Height limit in pixels; any value of zero or below, including the default -1, turns
	     * shrinking off.
	     */
	    int maxHeight = - 1;
	    public TextFitTextView(Context context) {
	        super(context);
	    }
	    public TextFitTextView(Context context, AttributeSet attrs) {
	            super(context, attrs);
	    }
	    public TextFitTextView(Context context, AttributeSet attrs, int defStyle) {
	            super(context, attrs, defStyle);
	    }
	    public void setFitTextToBox(Boolean fit) {
	        this.setFitTextToBox(fit, -1);
	    }
	    public void setFitTextToBox(Boolean fit, int maxHeight) {
	        this.fit = fit;
	        this.maxHeight = maxHeight;
	    }
	    @Override
	    protected void onDraw(Canvas canvas) {
	        super.onDraw(canvas);
	        if (fit)
	            this._shrinkToFit();
	    }
	    protected void _shrinkToFit() {
	        Rect r = new Rect();
	        int lineBounds = this.getLineBounds(0, r);
	        float textSize = this.getTextSize();
	        if (this.maxHeight > 0 && lineBounds > this.maxHeight) {
	            this.setTextSize(textSize - 1);
	            this._shrinkToFit();
	        }
	    }
	}
	
    private static final Logger logger = LoggerGroup.createLogger("ActiveUser");

    /**
     * Static, so one value is shared by every instance; checkMultiWindowMode writes it when
     * layouts are created, and onOrientationChanged reads whatever that last check found.
     */
    private static boolean isMultiWindowMode = false;

	public interface OnFinishedListener {
		public abstract void onFinished();
    }
	
	private Activity activity = null;
	/**
	 * 0 finishes during construction; 3 and 4 show only the phone page; 5 and 6 show only the
	 * storage page; any other value shows both pages with two dots.
	 */
	private int checkPermissionCase = 1;
	private OnFinishedListener finishedListener = null;

	private int orientation = Configuration.ORIENTATION_PORTRAIT;

	/**
	 * Index 0 is the phone page text, 1 the storage page text and 2 the skip label, so the array
	 * must hold at least three entries.
	 */
	private String flipperText[] = null;
    
	private Bitmap bmp_arrow = null; 
	private Bitmap bmp_phone = null;
	private Bitmap bmp_pointOff = null;
	private Bitmap bmp_pointOn = null;
	private Bitmap bmp_sdCard = null;
	
	private int color_background = Color.rgb(246, 124, 1);
	private int color_buttonText = Color.rgb(158, 87, 15);
	private int color_flipperText = Color.rgb(255, 255, 255);

	private LinearLayout layout_pagePointBlock = null;
		private LinearLayout layout_pagePointWrap = null;
		private ImageView iv_pagePoint1 = null;
		private ImageView iv_pagePoint2 = null;
	private ViewFlipper layout_flipperBlock = null;
		private LinearLayout layout_flipperPhone = null;
			private ImageView iv_flipperPhoneImage = null;
			private TextFitTextView tv_flipperPhoneText = null;
		private LinearLayout layout_flipperStorage = null;
			private ImageView iv_flipperStorageImage = null;
			private TextFitTextView tv_flipperStorageText = null;
	private RelativeLayout layout_buttonBlock = null;
		private TextFitTextView tv_skipButton = null;
		private ImageView iv_arrowButton = null; 

	/**
	 * Milliseconds; the incoming animations also wait this long before they start, so the new page
	 * slides in only after the old one has slid out.
	 */
	private long ani_duration = 300;
	private TranslateAnimation ani_appearFromLeft = null;
	private TranslateAnimation ani_appearFromRight = null;
	private TranslateAnimation ani_disappearToLeft = null;
	private TranslateAnimation ani_disappearToRight = null;
	
	/**
	 * X position of the last down or up event on the flipper, used to measure swipe distance.
	 */
	private int preTouchPosX = 0;
	
	private int displayWidth;
	private int displayHeight;
	/**
	 * density is the system scale factor; xDP and yDP start as physical dpi divided by 160 and are
	 * then reduced by the screen-size band; fontDP is used only by fontSize.
	 */
	private float DP;
	private float xDP;
	private float yDP;
	private float fontDP;

	public CheckPermissionUILayout(Activity actv) {
		// Defaults to case 1 with no listener, which gives the two-page flow.
		this(actv, 1, null);
	}

	public CheckPermissionUILayout(Activity actv, int caseNumber, OnFinishedListener listener) {
		super(actv);
		activity = actv;
		checkPermissionCase = caseNumber;
		finishedListener = listener;
		
		//오버라이드하지 않더라도,내부에서 orientation 변수 미리 할당
		orientation = activity.getResources().getConfiguration().orientation;
		
		// For case 0 the listener fires at once and construction stops before any text, bitmap,
		// animation or view is created; with no listener passed, nothing visible happens.
		if(caseNumber == 0){
			finish();
			return;
		}

		// 획득한 텍스트 복사해오기
		flipperText = CheckPermission.getInstance().getFlipperText(activity); 
		

		DisplayMetrics displayMetrics = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics); 
		displayWidth = displayMetrics.widthPixels;
		displayHeight = displayMetrics.heightPixels;
		
		DP = displayMetrics.density;
		
		float xdpi = displayMetrics.xdpi;
		float ydpi = displayMetrics.ydpi;
		// Physical dots per inch over 160, e.g. 480 dpi gives 3.0 before the band factor below is
		// applied.
		xDP = xdpi / 160;
		yDP = ydpi / 160;
		
		// Screen width and height in inches; e.g. 1080x1920 px at 480 dpi gives 2.25 x 4.0, a
		// diagonal of about 4.59, which falls in the band above 4.5.
		float width = (float) displayWidth / xdpi;
		float height = (float) displayHeight / ydpi;
		
		double inches = Math.sqrt(width*width + height*height);

		// 폰트DP
        fontDP = DP;
        // Screens under 500 px in both directions get a fixed 1.7; otherwise density is capped at
        // 1.5, e.g. density 3.0 becomes 1.5.
        if(displayHeight < 500 && displayWidth < 500) {
			fontDP = (float) 1.7;
        } else if(fontDP > 1.5) {
			fontDP = (float) 1.5;
		}
		// DP 세부조정

		if(inches > 10) {
			xDP *= 0.85f;
			yDP *= 0.85f;
			fontDP *= 0.9f;
		}
		else if(inches > 7) {
			xDP *= 0.8f;
			yDP *= 0.8f;			
			fontDP *= 0.92f;
		}
		else if(inches > 6) {
			xDP *= 0.75f;
			yDP *= 0.75f;			
			fontDP *= 0.95f;
		}
		else if(inches > 5) {
			xDP *= 0.7f;
			yDP *= 0.7f;			
			fontDP *= 1.0f;
		}
		else if(inches > 4.75) {
			xDP *= 0.65f;
			yDP *= 0.65f;			
			fontDP *= 1.15f;
		}
		else if(inches > 4.5) {
			xDP *= 0.6f;
			yDP *= 0.6f;
			fontDP *= 1.2f;
		}
		else if(inches > 4) {
			xDP *= 0.55f;
			yDP *= 0.55f;
			fontDP *= 1.4f;
		}
		else {
			xDP *= 0.5f;
			yDP *= 0.5f;
			fontDP *= 1.7f;
		}
		
		// 페이지 전환 애니메이션
		ani_appearFromLeft = new TranslateAnimation(
				Animation.RELATIVE_TO_SELF, -1.0f,
				Animation.RELATIVE_TO_SELF,  0.0f,
				Animation.RELATIVE_TO_SELF,  0.0f,
				Animation.RELATIVE_TO_SELF,  0.0f);
		ani_appearFromLeft.setDuration(ani_duration);
		ani_appearFromLeft.setStartOffset(ani_duration);
		ani_appearFromLeft.setInterpolator(new AccelerateDecelerateInterpolator());
		
		ani_appearFromRight = new TranslateAnimation(
				Animation.RELATIVE_TO_SELF,  1.0f,
				Animation.RELATIVE_TO_SELF,  0.0f,
				Animation.RELATIVE_TO_SELF,  0.0f,
				Animation.RELATIVE_TO_SELF,  0.0f);
		ani_appearFromRight.setDuration(ani_duration);
		ani_appearFromRight.setStartOffset(ani_duration);
		ani_appearFromRight.setInterpolator(new AccelerateDecelerateInterpolator());
		
		// Outgoing animations have no start offset, so they begin immediately and finish just as
		// the delayed incoming animation begins.
		ani_disappearToLeft = new TranslateAnimation(
				Animation.RELATIVE_TO_SELF,  0.0f, 
				Animation.RELATIVE_TO_SELF, -1.0f,
				Animation.RELATIVE_TO_SELF,  0.0f,
				Animation.RELATIVE_TO_SELF,  0.0f);
		ani_disappearToLeft.setDuration(ani_duration);
		ani_disappearToLeft.setInterpolator(new AccelerateDecelerateInterpolator());
		
		ani_disappearToRight = new TranslateAnimation(
				Animation.RELATIVE_TO_SELF,  0.0f, 
				Animation.RELATIVE_TO_SELF,  1.0f,
				Animation.RELATIVE_TO_SELF,  0.0f,
				Animation.RELATIVE_TO_SELF,  0.0f);
		ani_disappearToRight.setDuration(ani_duration);
		ani_disappearToRight.setInterpolator(new AccelerateDecelerateInterpolator());
		
		//리소스 불러오기
		loadBitmaps();
	
		//레이아웃 구성
		createLayouts();

		//기기 가로/세로 상태에 따라 UI를 변경
		onOrientationChanged(orientation);
	}
	
	public void setOnFinishedListener(OnFinishedListener listener) {
		finishedListener = listener;
	}

	//기기 회전시 호출
	public void onOrientationChanged(int changeToOrientation) {
        //현재 화면 크기 조회
		DisplayMetrics displayMetrics = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics); 
		int screenWidth  = displayMetrics.widthPixels;
		int screenHeight = displayMetrics.heightPixels;
		
		// Any value other than ORIENTATION_LANDSCAPE, including undefined or square, takes the
		// portrait arrangement.
		if(changeToOrientation != Configuration.ORIENTATION_LANDSCAPE) {
			//세로 변경
			removeAllViews();
			layout_pagePointBlock.removeAllViews();
			layout_buttonBlock.removeAllViews();
			
			layout_pagePointBlock.addView(layout_pagePointWrap);
			
			layout_flipperPhone.setOrientation(LinearLayout.VERTICAL);
			layout_flipperPhone.setGravity(Gravity.CENTER_HORIZONTAL);
			
			// Size is taken from the current window metrics: a 1080x1200 window gives an 864x600
			// image, while full-screen mode lets the image use its scaled bitmap size.
			if (isMultiWindowMode) { // 다중화면모드의 경우에는 반응형으로 합니다.
				LinearLayout.LayoutParams imagesParams = new 
						LinearLayout.LayoutParams((int)(screenWidth * 0.8), (int)(screenHeight * 0.5));
				iv_flipperPhoneImage.setLayoutParams(imagesParams);
			} else {
				LinearLayout.LayoutParams imagesParams = new 
						LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
				iv_flipperPhoneImage.setLayoutParams(imagesParams);
			}
			// Top padding pushes the text below the image; with yDP at 1.8 this is 162 px.
			tv_flipperPhoneText.setPadding(0, yDP(90), 0, 0);
			if(isMultiWindowMode) {
				tv_flipperPhoneText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 8.0f);
			} else {
				tv_flipperPhoneText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16.0f);	
			}
			
			layout_flipperStorage.setOrientation(LinearLayout.VERTICAL);
			layout_flipperStorage.setGravity(Gravity.CENTER_HORIZONTAL);

			if (isMultiWindowMode) { // 다중화면모드의 경우에는 반응형으로 합니다.
				LinearLayout.LayoutParams imagesParams = new 
						LinearLayout.LayoutParams((int)(screenWidth * 0.8), (int)(screenHeight * 0.5));
				iv_flipperStorageImage.setLayoutParams(imagesParams);
			} else {
				LinearLayout.LayoutParams imagesParams = new 
						LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
				iv_flipperStorageImage.setLayoutParams(imagesParams);
			}
			tv_flipperStorageText.setPadding(0, yDP(90), 0, 0);
			if(isMultiWindowMode) {
				tv_flipperStorageText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 8.0f);
			} else {
				tv_flipperStorageText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16.0f);
			}
			
			RelativeLayout.LayoutParams skipButtonParams = new 
					RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			skipButtonParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
			skipButtonParams.addRule(RelativeLayout.CENTER_VERTICAL);
			layout_buttonBlock.addView(tv_skipButton, skipButtonParams);
			if(isMultiWindowMode) {
				tv_skipButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12.0f);
			} else {
				tv_skipButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 24.0f);
			}

			RelativeLayout.LayoutParams arrowButtonParams = new 
					RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			arrowButtonParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			arrowButtonParams.addRule(RelativeLayout.CENTER_VERTICAL);
			layout_buttonBlock.addView(iv_arrowButton, arrowButtonParams);

			if (isMultiWindowMode) {
				// Multi-window mode gets wider dot padding than full screen, matching the values
				// used when the dots were created.
				iv_pagePoint1.setPadding(xDP(20), yDP(20), xDP(20), yDP(20));
				iv_pagePoint2.setPadding(xDP(20), yDP(20), xDP(20), yDP(20));
			} else {
				iv_pagePoint1.setPadding(xDP(10), yDP(10), xDP(10), yDP(10));
				iv_pagePoint2.setPadding(xDP(10), yDP(10), xDP(10), yDP(10));
			}
			
			// Heights wrap content and the weights 20, 10 and 22 share the leftover height, e.g.
			// 520 spare pixels become 200, 100 and 220 for dots, pages and bottom bar.
			addView(layout_pagePointBlock, new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 20f));
			addView(layout_flipperBlock, new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 10f));
			addView(layout_buttonBlock, new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 22f));
			
			
		} else {
			//가로 변경
			removeAllViews();
			layout_pagePointBlock.removeAllViews();
			layout_buttonBlock.removeAllViews();
			
			layout_flipperPhone.setOrientation(LinearLayout.HORIZONTAL);
			layout_flipperPhone.setGravity(Gravity.FILL_VERTICAL);
			// Landscape uses a smaller top offset for the text than portrait, 73 against 90 before
			// scaling.
			tv_flipperPhoneText.setPadding(0, yDP(73), 0, 0);
			if(isMultiWindowMode) {
				tv_flipperPhoneText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 8.0f);
			} else {
				tv_flipperPhoneText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16.0f);
			}
			
			layout_flipperStorage.setOrientation(LinearLayout.HORIZONTAL);
			layout_flipperStorage.setGravity(Gravity.FILL_VERTICAL);
			// In landscape only multi-window mode resets an image's layout params, and only the
			// phone image; the other image keeps the params from its last assignment.
			if (isMultiWindowMode) {
				LinearLayout.LayoutParams imagesParams = new 
						LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
				iv_flipperPhoneImage.setLayoutParams(imagesParams);
			}
			tv_flipperStorageText.setPadding(0, yDP(73), 0, 0);
			if(isMultiWindowMode) {
				tv_flipperStorageText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 8.0f);
			} else {
				tv_flipperStorageText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16.0f);
			}
			
			RelativeLayout.LayoutParams skipButtonParams = new RelativeLayout.LayoutParams(
					LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			skipButtonParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
			skipButtonParams.addRule(RelativeLayout.CENTER_VERTICAL);
			layout_buttonBlock.addView(tv_skipButton, skipButtonParams);
			if(isMultiWindowMode) {
				tv_skipButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12.0f);
			} else {
				tv_skipButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 24.0f);
			}

			RelativeLayout.LayoutParams arrowButtonParams = new RelativeLayout.LayoutParams(
					LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			arrowButtonParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			arrowButtonParams.addRule(RelativeLayout.CENTER_VERTICAL);
			layout_buttonBlock.addView(iv_arrowButton, arrowButtonParams);

			// Centered in the relative layout, so the dots sit between the left-aligned skip label
			// and the right-aligned arrow.
			RelativeLayout.LayoutParams pagePointParams = new 
					RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			pagePointParams.addRule(RelativeLayout.CENTER_IN_PARENT);
			if (isMultiWindowMode) {
				iv_pagePoint1.setPadding(xDP(20), yDP(20), xDP(20), yDP(20));
				iv_pagePoint2.setPadding(xDP(20), yDP(20), xDP(20), yDP(20));
			} else {
				iv_pagePoint1.setPadding(xDP(10), yDP(10), xDP(10), yDP(10));
				iv_pagePoint2.setPadding(xDP(10), yDP(10), xDP(10), yDP(10));
			}
			layout_buttonBlock.addView(layout_pagePointWrap, pagePointParams);

			addView(layout_pagePointBlock, new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 20f));
			addView(layout_flipperBlock, new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 10f));
			addView(layout_buttonBlock, new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 22f));			
		}
	}

	//finish 메서드 이후 단계를 실행
	public void finish() {
		// Only notifies the listener; this panel does not remove itself or free its bitmaps, which
		// stays with the caller.
		if(finishedListener != null) {
			finishedListener.onFinished();
		}
	}
	
	//사용하지 않는 리소스를 회수
	public void release() {
		// After this every bitmap field is null, so a later loadBitmaps call would decode all five
		// assets again.
		recycleBitmap();
	}
	
	public void onBackKeyDown() {}

	/**
	 * Creates every child view and wires the touch handlers but does not attach the three main
	 * blocks to this layout; onOrientationChanged does that. The multi-window check comes first
	 * because text sizes and paddings here depend on it.
	 */
	public void createLayouts() {
		
		checkMultiWindowMode();
		
		// 레이아웃 기본구성
		LinearLayout.LayoutParams thisParams = new 
				LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
		setLayoutParams(thisParams);
		setBackgroundColor(color_background);
		setOrientation(LinearLayout.VERTICAL);
		setGravity(Gravity.TOP);
		// Horizontal padding scaled by xDP; e.g. 40 x 1.8 gives 72 px on each side.
		setPadding(xDP(40), 0, xDP(40), 0);
		
		
		//페이지포인트
		iv_pagePoint1 = new ImageView(activity);
		iv_pagePoint1.setImageBitmap(bmp_pointOn);
		if (isMultiWindowMode) {
			iv_pagePoint1.setPadding(xDP(20),yDP(20),xDP(20),yDP(20));
		} else {
			iv_pagePoint1.setPadding(xDP(10), yDP(10), xDP(10), yDP(10));
		}
		iv_pagePoint2 = new ImageView(activity);
		iv_pagePoint2.setImageBitmap(bmp_pointOff);
		if (isMultiWindowMode) {
			iv_pagePoint2.setPadding(xDP(20),yDP(20),xDP(20),yDP(20));
		} else {
			iv_pagePoint2.setPadding(xDP(10), yDP(10), xDP(10), yDP(10));
		}
		
		layout_pagePointBlock = new LinearLayout(activity);
		LinearLayout.LayoutParams pagePointBlockParams = new 
				LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
		layout_pagePointBlock.setLayoutParams(pagePointBlockParams);
		layout_pagePointBlock.setBackgroundColor(Color.TRANSPARENT);
		layout_pagePointBlock.setGravity(Gravity.CENTER);
		
		layout_pagePointWrap = new LinearLayout(activity);
		LinearLayout.LayoutParams pagePointWrapParams = new 
				LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
		layout_pagePointWrap.setLayoutParams(pagePointWrapParams);
		layout_pagePointWrap.setBackgroundColor(Color.TRANSPARENT);
		layout_pagePointWrap.setOrientation(LinearLayout.HORIZONTAL);
		layout_pagePointWrap.setGravity(Gravity.CENTER);

		
		//이미지, 텍스트에대한 레이아웃 구성,color 상수값 이용
		iv_flipperPhoneImage = new ImageView(activity);
		iv_flipperPhoneImage.setImageBitmap(bmp_phone);
		// Asymmetric padding offsets the phone image within its page; all values are scaled by the
		// device factors.
		iv_flipperPhoneImage.setPadding(xDP(122), yDP(54), xDP(42), 0);
		
		// One params object shared by both page texts; the addView calls at the end of this method
		// replace it with each view's own params.
		LinearLayout.LayoutParams imagesParams = new 
				LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		
		tv_flipperPhoneText = new TextFitTextView(activity);
		tv_flipperPhoneText.setLayoutParams(imagesParams);
		tv_flipperPhoneText.setTextColor(color_flipperText);
		if(isMultiWindowMode) {
			tv_flipperPhoneText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 8.0f);
		} else {
			tv_flipperPhoneText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16.0f);
		}
		tv_flipperPhoneText.setLineSpacing((float) 1.1, (float) 1.1);
		// Gravity.START exists only from API 14, so older versions fall back to LEFT.
		if(Build.VERSION.SDK_INT < 14) {
			tv_flipperPhoneText.setGravity(Gravity.LEFT);
		} else {
			tv_flipperPhoneText.setGravity(Gravity.START);	
		}
		
		tv_flipperPhoneText.setText(flipperText[0]);
		
		iv_flipperStorageImage = new ImageView(activity);
		iv_flipperStorageImage.setImageBitmap(bmp_sdCard);
		iv_flipperStorageImage.setPadding(0, 0, xDP(114), 0);
		
		tv_flipperStorageText = new TextFitTextView(activity);
		tv_flipperStorageText.setLayoutParams(imagesParams);
		tv_flipperStorageText.setTextColor(color_flipperText);
		if(isMultiWindowMode) {
			tv_flipperStorageText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 8.0f);
		} else {
			tv_flipperStorageText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16.0f);
		}
		tv_flipperStorageText.setLineSpacing((float) 1.1, (float) 1.1);
		if(Build.VERSION.SDK_INT < 14) {
			tv_flipperStorageText.setGravity(Gravity.LEFT);
		} else {
			tv_flipperStorageText.setGravity(Gravity.START);	
		}
		tv_flipperStorageText.setText(flipperText[1]);
		

		// 뷰플리퍼 생성, 좌우 스와이프로 페이지 이동
		layout_flipperBlock = new ViewFlipper(activity);
		// A horizontal swipe of more than 50 px changes page: down at 400 and up at 300 gives
		// -100, moving to the next page, while a drag to the right moves back. Returning true
		// consumes the down event so the flipper keeps receiving the rest of the gesture,
		// including the up event.
		layout_flipperBlock.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if(event.getAction() == MotionEvent.ACTION_DOWN) {
					preTouchPosX = (int)event.getX();
				}
				if(event.getAction() == MotionEvent.ACTION_UP) {
					int currentTouchPosX = (int)event.getX();
					int moveDist = currentTouchPosX - preTouchPosX;
					if(moveDist < -50) {
						moveNextView();
					} else if(moveDist > 50) {
						movePreviousView();
					}
					preTouchPosX = currentTouchPosX;
				}
				return true;
			}
		});
		
		layout_flipperPhone = new LinearLayout(activity);
		LinearLayout.LayoutParams flipperPhoneParams = new 
				LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
		layout_flipperPhone.setLayoutParams(flipperPhoneParams);
		layout_flipperPhone.setBackgroundColor(Color.TRANSPARENT);

		layout_flipperStorage = new LinearLayout(activity);
		LinearLayout.LayoutParams flipperStorageParams = new 
				LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
		layout_flipperStorage.setLayoutParams(flipperStorageParams);
		layout_flipperStorage.setBackgroundColor(Color.TRANSPARENT);
		
		RelativeLayout.LayoutParams skipButtonParams = new 
				RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		skipButtonParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		skipButtonParams.addRule(RelativeLayout.CENTER_VERTICAL);
		
		tv_skipButton = new TextFitTextView(activity);
		tv_skipButton.setLayoutParams(skipButtonParams);
		tv_skipButton.setTextColor(color_buttonText);
		if(isMultiWindowMode) {
			tv_skipButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12.0f);
		} else {
			tv_skipButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 24.0f);			
		}
		// Adds the fake-bold flag to the existing paint flags, so other flags already set on the
		// text are kept.
		tv_skipButton.setPaintFlags((tv_skipButton.getPaintFlags() | Paint.FAKE_BOLD_TEXT_FLAG));
		tv_skipButton.setPadding(0, yDP(20), xDP(40), yDP(20));
		tv_skipButton.setText(flipperText[2]);
		// finish runs for the touch event this listener receives, with no check on its action or
		// on movement; returning false leaves the event to the view's own handling.
		tv_skipButton.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				finish();
				return false;
			}
		}); 
		
		RelativeLayout.LayoutParams arrowButtonParams = new 
				RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		arrowButtonParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		arrowButtonParams.addRule(RelativeLayout.CENTER_VERTICAL);
		
		iv_arrowButton = new ImageView(activity);
		iv_arrowButton.setLayoutParams(arrowButtonParams);
		iv_arrowButton.setImageBitmap(bmp_arrow);
		iv_arrowButton.setPadding(xDP(60), yDP(20), 0, yDP(20));
		// The arrow moves forward, or ends the flow when there is no further page; see
		// moveNextView.
		iv_arrowButton.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				moveNextView();
				return false;
			}
		});
		
		layout_buttonBlock = new RelativeLayout(activity);
		RelativeLayout.LayoutParams buttonBlockParams = new 
				RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		layout_buttonBlock.setLayoutParams(buttonBlockParams);

		layout_flipperPhone.addView(iv_flipperPhoneImage);
		layout_flipperPhone.addView(tv_flipperPhoneText, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));

		layout_flipperStorage.addView(iv_flipperStorageImage);
		layout_flipperStorage.addView(tv_flipperStorageText, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		
		// Single-page cases attach one dot and one page; every other case attaches both, so the
		// dots and pages stay index-aligned at 0 and 1.
		switch(checkPermissionCase) {
			case 3:
			case 4:
				layout_pagePointWrap.addView(iv_pagePoint1);
				layout_flipperBlock.addView(layout_flipperPhone);
				break;
			case 5:
			case 6:
				layout_pagePointWrap.addView(iv_pagePoint1);
				layout_flipperBlock.addView(layout_flipperStorage);
				break;
			default:
				layout_pagePointWrap.addView(iv_pagePoint1);
				layout_pagePointWrap.addView(iv_pagePoint2);

				layout_flipperBlock.addView(layout_flipperPhone);
				layout_flipperBlock.addView(layout_flipperStorage);
				break;
		}
		layout_flipperBlock.setDisplayedChild(0);
	}

	/**
	 * In single-page cases the arrow and left swipe always finish at once. In the two-page flow,
	 * being on child 1 means the last page is showing, so the flow finishes; otherwise it slides
	 * to child 1 and lights the second dot.
	 */
	private void moveNextView() {
		switch(checkPermissionCase) {
			case 3:
			case 4:
			case 5:
			case 6:
				finish();
				break;
			default:
				if(layout_flipperBlock.getDisplayedChild() == 1) {
					finish();
				} else {
					layout_flipperBlock.setInAnimation(ani_appearFromRight);
					layout_flipperBlock.setOutAnimation(ani_disappearToLeft);
					layout_flipperBlock.showNext();

					pagePointChanged(layout_flipperBlock.getDisplayedChild());
				}
				break;
		}
	}

	/**
	 * ViewFlipper wraps around, so going back from the first of two pages shows the second one;
	 * with a single page the same page stays shown. The dots are updated to match in either case.
	 */
	private void movePreviousView() {
		layout_flipperBlock.setInAnimation(ani_appearFromLeft);
		layout_flipperBlock.setOutAnimation(ani_disappearToRight);
		layout_flipperBlock.showPrevious();

		pagePointChanged(layout_flipperBlock.getDisplayedChild());
	}

	/**
	 * Clears both dots, then lights the second only for index 1; any other index, including 0,
	 * lights the first.
	 */
	private void pagePointChanged(int page) {
		iv_pagePoint1.setImageBitmap(bmp_pointOff);
		iv_pagePoint2.setImageBitmap(bmp_pointOff);
		switch(page) {
		case 1:
			iv_pagePoint2.setImageBitmap(bmp_pointOn);
			break;
		default:
			iv_pagePoint1.setImageBitmap(bmp_pointOn);
			break;
		}
	}

	/**
	 * Only null fields are loaded, so a repeat call after construction decodes nothing, while a
	 * call after recycleBitmap reloads everything.
	 */
	private void loadBitmaps() {
		if(bmp_arrow == null) bmp_arrow = loadBitmap("common/ActiveUserImage/checkPermission/00_arrow.png");
		if(bmp_pointOff == null) bmp_pointOff = loadBitmap("common/ActiveUserImage/checkPermission/01_page_point_off.png");
		if(bmp_pointOn == null) bmp_pointOn = loadBitmap("common/ActiveUserImage/checkPermission/01_page_point_on.png");
		if(bmp_sdCard == null) bmp_sdCard = loadBitmap("common/ActiveUserImage/checkPermission/02_img_sd-card.png");
		if(bmp_phone == null) bmp_phone = loadBitmap("common/ActiveUserImage/checkPermission/03_img_phone.png");
	}

	/**
	 * Decodes an asset image and rescales it by xDP and yDP, e.g. 100x40 px with both factors at
	 * 1.8 becomes 180x72. A missing or unreadable asset is logged and null is returned.
	 */
	private Bitmap loadBitmap(String path) {
		Bitmap bmp;
		try {
			InputStream stream = activity.getResources().getAssets().open(path);
			bmp = BitmapFactory.decodeStream(stream);
			bmp = Bitmap.createScaledBitmap(bmp, xDP(bmp.getWidth()), yDP(bmp.getHeight()), true);
		} catch (IOException e) {
			logger.w("[CheckPermissionUILayout] loadBitmap IOException: " + e.toString());
			bmp = null;
		}
		return bmp;
	}
	
	/**
	 * Recycles each bitmap that exists and clears its field, so calling this twice is harmless.
	 */
	private void recycleBitmap() {
		if(bmp_arrow != null) bmp_arrow.recycle();
		bmp_arrow = null;
		if(bmp_pointOff != null) bmp_pointOff.recycle();
		bmp_pointOff = null;
		if(bmp_pointOn != null) bmp_pointOn.recycle();
		bmp_pointOn = null;
		if(bmp_sdCard != null) bmp_sdCard.recycle();
		bmp_sdCard = null;
		if(bmp_phone != null) bmp_phone.recycle();
		bmp_phone = null;
	}

	/**
	 * Divides a size by fontDP, e.g. 27 / 1.8 = 15.
	 */
	private float fontSize(float font) {
		return (float) font / fontDP;
	}

	/**
	 * Scales by xDP and truncates toward zero, e.g. 122 x 1.8 = 219.6 becomes 219.
	 */
	private int xDP(int x) {
		return (int)(x * xDP);
	}

	private int yDP(int y) {
		return (int)(y * yDP);
	}

	/**
	 * Resets the flag first so an earlier multi-window result does not linger; isInMultiWindowMode
	 * exists only from API 24, so older devices always count as full screen.
	 */
	public void checkMultiWindowMode() {
		isMultiWindowMode = false;
		if(Build.VERSION.SDK_INT >= 24) {
			if(activity.isInMultiWindowMode()) {
				isMultiWindowMode = true;
			}
		}
	}
}
