/*
 * Builds a full-screen popup overlay: a dimmed backdrop with an article image, title and message
 * text stacked above a row of three image buttons with text labels. getLayoutPopupSpec picks
 * design-pixel sizes by device class (phone or tablet) and popup type, then scales them to the
 * screen. It also stores the scale factor in a field. setLayout calls it first and uses that scale
 * for every text size, so the spec must be computed before any text is sized. Touches on the
 * button labels report the choice to MercuryPopupDialog, show a pressed image, send logging and
 * clear Mercury.isPopupOpened; the right button also opens a URL.
 */
package com.daldavel.module.mercury;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.io.IOException;
import java.util.HashMap;

public class MercuryPopupLayout extends FrameLayout {
    
    // Popup Layout의 기준이 되는 바탕 이미지 사이즈
    public static final int originReviewDialogWidthForPhone = 560;
    public static final int originReviewDialogHeightForPhone = 300;
    public static final int originReviewDialogWidthForTablet = 716;
    public static final int originReviewDialogHeightForTablet = 386;
    public static final int originEndDialogWidthForPhone = 560;
    public static final int originEndDialogHeightForPhone = 240;
    public static final int originEndDialogWidthForTablet = 716;
    public static final int originEndDialogHeightForTablet = 306;
    
    /**
     * Used as the column index into the two-column spec tables, so only 0 or 1 fit; 0 also selects
     * the first width/height pair and any other value the second.
     */
    private int popupType;
    private Context context = null;
    private Activity activity = null;
    
    /* Popup box image */
    private Bitmap bmArticleBox = null;
    private Bitmap bmArticleBoxMoregames = null;
    private ImageView ivArticleBox = null;
    private ImageView ivArticleBoxMoregames = null;
    
    /* Layout Ratio */
    private float marginRatioWidthPortrait = (float)50/640;
    private float marginRatioWidthLandscape = (float)140/640;
    private float marginRatioWidthPortrait_Tablet = (float)170/640;
    private float marginRatioWidthLandscape_Tablet = 0.32421875f;
    /**
     * Screen pixels per design pixel, overwritten by getLayoutPopupSpec and multiplied into every
     * text size in setLayout; it stays 1.0 until the spec is computed.
     */
    private float scale = 1.0f;
    
    /* Touch Rects */
    private Rect touchRect1;
    private Rect touchRect2;
    private Rect touchRect3;
    
    // title 글자가 1줄인지 2줄인지 검사하기 위한 변수
    private int lineCnt=0;
    
    /* OnTouch variable */
    private boolean onTouch1=false;
    private boolean onTouch2=false;
    private boolean onTouch3=false;
    
    /* Layout Objects */
    private ImageView ivArticleMain = null;
    private ImageView ivLeftBtnNormal = null;
    private ImageView ivCenterBtnNormal = null;
    private ImageView ivRightBtnNormal = null;
    private Bitmap articleMainImg = null;
    private Bitmap leftBtnNormalImg = null;
    private Bitmap centerBtnNormalImg = null;
    private Bitmap rightBtnNormalImg = null;
    private ImageView ivLeftBtnClicked = null;
    private ImageView ivCenterBtnClicked = null;
    private ImageView ivRightBtnClicked = null;
    private Bitmap leftBtnClickedImg = null;
    private Bitmap centerBtnClickedImg = null;
    private Bitmap rightBtnClickedImg = null;
    
    /**
     * Only stores the context and popup type and makes the view fill its parent. Nothing is drawn
     * until setLayout builds the view tree.
     */
    public MercuryPopupLayout(Context c, int pt) {
        super(c);
        Mercury.logger.d("Mercury", "PopupType : " + pt);
        this.context = c;
        this.popupType = pt;
        this.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
    }
    
    /**
     * Returns screen-pixel sizes under short keys (A = article, LB/CB/RB = buttons, TT = title, MT
     * = message; W/H widths and heights, LM/TM/RM margins). It does this by multiplying design
     * values by one ratio. Example, phone, type 0, portrait, width 1080: ratio = 911.25/560 ≈
     * 1.627, so AW = 911, AH = 354, LBW = 302, CBW = 305, RBW = 302.
     */
    private HashMap<String, Integer> getLayoutPopupSpec() {
        // Each table is indexed [iTablet][popupType]: row 0 phone, row 1 tablet; the column is the
        // popup type.
        int[][] iArticleMainW = {{originReviewDialogWidthForPhone, originEndDialogWidthForPhone}, 
                                 {originReviewDialogWidthForTablet, originEndDialogWidthForTablet}};
        int[][] iArticleMainH = {{218, 158}, {280, 210}};
        int[][] iLeftBtnW = {{186, 186}, {238, 238}};
        int[][] iLeftBtnH = {{82, 82}, {106, 106}};
        int[][] iCenterBtnW = {{188, 188}, {240, 240}};
        int[][] iCenterBtnH = {{82, 82}, {106, 106}};
        int[][] iRightBtnW = {{186, 186}, {238, 238}};
        int[][] iRightBtnH = {{82, 82}, {106, 106}};
        int[][] iTitleTextMarginL = {{40, 40}, {50, 50}};
        int[][] iTitleTextMarginT = {{50, 70}, {64, 94}};
        int[][] iTitleTextW = {{480, 480}, {616, 616}};
        int[][] iTitleTextH = {{480, 480}, {62, 62}};
        int[][] iTitleTextMarginR = {{40, 40}, {50, 50}};
        int[][] iTitleTextMarginT2 = {{25, 35}, {32, 47}};
        int[][] iMessageTextMarginL = {{40, 40}, {50, 50}};
        int[][] iMessageTextMarginR = {{40, 40}, {50, 50}};
        int[][] iMessageTextMarginT = {{108, 108}, {170, 170}};
        int[][] iMessageTextW = {{480, 480}, {616, 616}};
        
        // Screen size and the tablet and orientation checks all come from the Mercury singleton,
        // so it must be set up before this runs.
        Point screenSize = Mercury.instance.getScreenSize();
        int screenWidth = screenSize.x;
        int screenHeight = screenSize.y;
        
        Mercury.logger.d("Mercury", "Screen Width & Height : " + screenSize.x + " & " + screenSize.y);
        int articleBoxW;
        int articleBoxH;
        float ratioBmToReal;
        int iTablet;
        
        // Picks the base width that the available screen space is divided by. The height is only
        // logged.
        if (Mercury.instance.isTablet()) {
            iTablet = 1;
            if(popupType == 0) {
                articleBoxW = originReviewDialogWidthForTablet;
                articleBoxH = originReviewDialogHeightForTablet;
            }else {
                articleBoxW = originEndDialogWidthForTablet;
                articleBoxH = originEndDialogHeightForTablet;
            }
        }else {
            iTablet = 0;
            if(popupType == 0) {
                articleBoxW = originReviewDialogWidthForPhone;
                articleBoxH = originReviewDialogHeightForPhone;
            }else {
                articleBoxW = originEndDialogWidthForPhone;
                articleBoxH = originEndDialogHeightForPhone;
            }
        }
        
        // Orientation value 1 measures the box against the screen width. Any other value measures
        // it against the screen height, with the same portrait margin ratios.
        if( Mercury.instance.getScreenOrientation() == 1 ) {
            if(iTablet == 1)
                ratioBmToReal = (screenWidth - (screenWidth * marginRatioWidthPortrait_Tablet*2))   / (float)articleBoxW;
            else
                ratioBmToReal = (screenWidth - (screenWidth * marginRatioWidthPortrait*2))   / (float)articleBoxW;
        }else {
            if(iTablet == 1)
                ratioBmToReal = (screenHeight - (screenHeight * marginRatioWidthPortrait_Tablet*2))   / (float)articleBoxW;
            else    
                ratioBmToReal = (screenHeight - (screenHeight * marginRatioWidthPortrait*2))   / (float)articleBoxW;
        }
        // Stored so that setLayout can scale text sizes by the same factor as the images.
        scale = ratioBmToReal;
        Mercury.logger.d("Mercury", "articleBoxW : " + articleBoxW + " & articleBoxH : " + articleBoxH + " & ratioBmToReal : " + ratioBmToReal + " & isTablet : " + iTablet);
        // Each value is truncated by the int cast. Scaled parts can therefore add up to a pixel or
        // two less than the scaled whole: 302 + 305 + 302 = 909 against AW = 911 in the example
        // above.
        HashMap<String, Integer> retVal = new HashMap<String, Integer>();
        retVal.put("AW", (int)(iArticleMainW[iTablet][popupType]*ratioBmToReal));
        retVal.put("AH", (int)(iArticleMainH[iTablet][popupType]*ratioBmToReal));
        retVal.put("LBW", (int)(iLeftBtnW[iTablet][popupType]*ratioBmToReal));
        retVal.put("LBH", (int)(iLeftBtnH[iTablet][popupType]*ratioBmToReal));
        retVal.put("CBW", (int)(iCenterBtnW[iTablet][popupType]*ratioBmToReal));
        retVal.put("CBH", (int)(iCenterBtnH[iTablet][popupType]*ratioBmToReal));
        retVal.put("RBW", (int)(iRightBtnW[iTablet][popupType]*ratioBmToReal));
        retVal.put("RBH", (int)(iRightBtnH[iTablet][popupType]*ratioBmToReal));
        retVal.put("TTLM", (int)(iTitleTextMarginL[iTablet][popupType]*ratioBmToReal));
        retVal.put("TTTM", (int)(iTitleTextMarginT[iTablet][popupType]*ratioBmToReal));
        retVal.put("TTRM", (int)(iTitleTextMarginR[iTablet][popupType]*ratioBmToReal));
        retVal.put("TTTM2", (int)(iTitleTextMarginT2[iTablet][popupType]*ratioBmToReal));
        retVal.put("TTW", (int)(iTitleTextW[iTablet][popupType]*ratioBmToReal));
        retVal.put("TTH", (int)(iTitleTextH[iTablet][popupType]*ratioBmToReal));
        retVal.put("MTLM", (int)(iMessageTextMarginL[iTablet][popupType]*ratioBmToReal));
        retVal.put("MTTM", (int)(iMessageTextMarginT[iTablet][popupType]*ratioBmToReal));
        retVal.put("MTRM", (int)(iMessageTextMarginR[iTablet][popupType]*ratioBmToReal));
        retVal.put("MTW", (int)(iMessageTextW[iTablet][popupType]*ratioBmToReal));
        return retVal;
    }
    /**
     * Builds the whole view tree, decodes and scales every bitmap, and attaches the touch
     * handlers. Text comes from MercuryPopupDialog under the keys mainTitle, subTitle and
     * textButton1 to textButton3, and image paths come from it as well. Only IOException from
     * opening an asset is caught, so a failed asset leaves the views added before it in place and
     * the rest missing.
     */
    public void setLayout() {
        try {
            final HashMap<String, Integer> layoutSpec = getLayoutPopupSpec();
            HashMap<String, MercuryPopupDialog.LayoutText> layoutText = MercuryPopupDialog.instance.getPopupLayoutText();
            
            final HashMap<String, String> layoutPath = MercuryPopupDialog.instance.getPopupImgPath();
            
            // Full-screen backdrop, black at alpha 204 of 255, about 80% opaque. It centers a
            // vertical stack of the article block above the button row.
            final LinearLayout firstLayer = new LinearLayout(context);
            firstLayer.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
            firstLayer.setGravity(Gravity.CENTER);
            firstLayer.setBackgroundColor(Color.rgb(0, 0, 0));
            firstLayer.getBackground().setAlpha(204);
            firstLayer.setOrientation(LinearLayout.VERTICAL);
            this.addView(firstLayer);
            
            // Holds the article image with the title and message text on top of it.
            LinearLayout secondLayer1 = new LinearLayout(context);
            secondLayer1.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT));
            secondLayer1.setOrientation(LinearLayout.VERTICAL);
            
            firstLayer.addView(secondLayer1);
            
            // Horizontal row with one vertical column for each button, left to right in the order
            // added.
            LinearLayout secondLayer2 = new LinearLayout(context);
            secondLayer2.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT));
            secondLayer2.setOrientation(LinearLayout.HORIZONTAL);
            
            firstLayer.addView(secondLayer2);
            
            LinearLayout thirdLayer1 = new LinearLayout(context);
            thirdLayer1.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT));
            thirdLayer1.setOrientation(LinearLayout.VERTICAL);
            
            secondLayer2.addView(thirdLayer1);
            
            LinearLayout thirdLayer2 = new LinearLayout(context);
            thirdLayer2.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT));
            thirdLayer2.setOrientation(LinearLayout.VERTICAL);
            
            secondLayer2.addView(thirdLayer2);
            
            LinearLayout thirdLayer3 = new LinearLayout(context);
            thirdLayer3.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT));
            thirdLayer3.setOrientation(LinearLayout.VERTICAL);
            
            secondLayer2.addView(thirdLayer3);
            
            // RelativeLayouts are used so that text views can be placed over the images they
            // belong to.
            RelativeLayout fourthLayer0 = new RelativeLayout(context);
            fourthLayer0.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT));
            secondLayer1.addView(fourthLayer0);
            
            RelativeLayout fourthLayer1 = new RelativeLayout(context);
            fourthLayer1.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT));
            thirdLayer1.addView(fourthLayer1);
            
            RelativeLayout fourthLayer2 = new RelativeLayout(context);
            fourthLayer2.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT));
            thirdLayer2.addView(fourthLayer2);
            
            RelativeLayout fourthLayer3 = new RelativeLayout(context);
            fourthLayer3.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT));
            thirdLayer3.addView(fourthLayer3);
            
            
            // The id lets RelativeLayout rules refer to the view; each normal button image gets
            // its own id for its label's alignment rules.
            ivArticleMain = new ImageView(context);
            ivArticleMain.setTag("ivArticleMain");
            ivArticleMain.setId(10000);
            String articleMainImgPath =  layoutPath.get("articleImgPath");
            articleMainImg = BitmapFactory.decodeStream(this.context.getAssets().open(articleMainImgPath));
            // The article image is scaled to the sum of the three button widths rather than to AW,
            // so it lines up exactly with the row below it (909 rather than 911 in the worked
            // example).
            articleMainImg = Bitmap.createScaledBitmap(articleMainImg,
                    layoutSpec.get("LBW") + layoutSpec.get("CBW") + layoutSpec.get("RBW"),
                    layoutSpec.get("AH"),
                    true);
            ivArticleMain.setImageBitmap(articleMainImg);
            fourthLayer0.addView(ivArticleMain);
            
            
            // Normal button images come from the asset paths supplied by MercuryPopupDialog and
            // are scaled to the computed button sizes.
            ivLeftBtnNormal = new ImageView(context);
            ivLeftBtnNormal.setTag("ivLeftBtnNormal");
            ivLeftBtnNormal.setId(10001);
            String leftBtnNormalImgPath =  layoutPath.get("leftBtnImgPath");
            leftBtnNormalImg = BitmapFactory.decodeStream(this.context.getAssets().open(leftBtnNormalImgPath));
            leftBtnNormalImg = Bitmap.createScaledBitmap(leftBtnNormalImg,
                    layoutSpec.get("LBW"),
                    layoutSpec.get("LBH"),
                    true);
            ivLeftBtnNormal.setImageBitmap(leftBtnNormalImg);
            
            ivCenterBtnNormal = new ImageView(context);
            ivCenterBtnNormal.setTag("ivCenterBtnNormal");
            ivCenterBtnNormal.setId(10002);
            String centerBtnNormalImgPath =  layoutPath.get("centerBtnImgPath");
           centerBtnNormalImg = BitmapFactory.decodeStream(this.context.getAssets().open(centerBtnNormalImgPath));
           centerBtnNormalImg = Bitmap.createScaledBitmap(centerBtnNormalImg,
                    layoutSpec.get("CBW"),
                    layoutSpec.get("CBH"),
                    true);
           ivCenterBtnNormal.setImageBitmap(centerBtnNormalImg);
            
            ivRightBtnNormal = new ImageView(context);
            ivRightBtnNormal.setTag("ivRightBtnNormal");
            ivRightBtnNormal.setId(10003);
            String rightBtnNormalImgPath =  layoutPath.get("rightBtnImgPath");
            rightBtnNormalImg = BitmapFactory.decodeStream(this.context.getAssets().open(rightBtnNormalImgPath));
            rightBtnNormalImg = Bitmap.createScaledBitmap(rightBtnNormalImg,
                    layoutSpec.get("RBW"),
                    layoutSpec.get("RBH"),
                    true);
            ivRightBtnNormal.setImageBitmap(rightBtnNormalImg);
            
            // Each image goes into its own column container, so that its label and pressed image
            // can be aligned to it.
            fourthLayer1.addView(ivLeftBtnNormal);
            fourthLayer2.addView(ivCenterBtnNormal);
            fourthLayer3.addView(ivRightBtnNormal);
            
            // Aligning all four edges to the button image makes the label cover exactly the
            // image's area. Its centered gravity then puts the text in the middle of the button,
            // and the label is the view that receives the touches.
            RelativeLayout.LayoutParams leftBtnTextLayout = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            leftBtnTextLayout.addRule(RelativeLayout.ALIGN_TOP, ivLeftBtnNormal.getId());
            leftBtnTextLayout.addRule(RelativeLayout.ALIGN_LEFT, ivLeftBtnNormal.getId());
            leftBtnTextLayout.addRule(RelativeLayout.ALIGN_RIGHT, ivLeftBtnNormal.getId());
            leftBtnTextLayout.addRule(RelativeLayout.ALIGN_BOTTOM, ivLeftBtnNormal.getId());
            
            RelativeLayout.LayoutParams centerBtnTextLayout = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            centerBtnTextLayout.addRule(RelativeLayout.ALIGN_TOP, ivCenterBtnNormal.getId());
            centerBtnTextLayout.addRule(RelativeLayout.ALIGN_LEFT, ivCenterBtnNormal.getId());
            centerBtnTextLayout.addRule(RelativeLayout.ALIGN_RIGHT, ivCenterBtnNormal.getId());
            centerBtnTextLayout.addRule(RelativeLayout.ALIGN_BOTTOM, ivCenterBtnNormal.getId());
            
            RelativeLayout.LayoutParams rightBtnTextLayout = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            rightBtnTextLayout.addRule(RelativeLayout.ALIGN_TOP, ivRightBtnNormal.getId());
            rightBtnTextLayout.addRule(RelativeLayout.ALIGN_LEFT, ivRightBtnNormal.getId());
            rightBtnTextLayout.addRule(RelativeLayout.ALIGN_RIGHT, ivRightBtnNormal.getId());
            rightBtnTextLayout.addRule(RelativeLayout.ALIGN_BOTTOM, ivRightBtnNormal.getId());
            
            final TextView titleText = new TextView(context);
            final TextView messageText = new TextView(context);
            final RelativeLayout.LayoutParams titleTextLayout;
            // The title is TTW wide and pinned to the top of the article container, with the
            // single-line top margin TTTM.
            titleTextLayout = new RelativeLayout.LayoutParams(
                    layoutSpec.get("TTW"),
                    RelativeLayout.LayoutParams.WRAP_CONTENT
                    );
            titleTextLayout.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            titleTextLayout.addRule(RelativeLayout.CENTER_HORIZONTAL);
            titleTextLayout.setMargins(
                    layoutSpec.get("TTLM"),
                    layoutSpec.get("TTTM"),
                    layoutSpec.get("TTRM"),
                    0
                    );
            
            titleText.setLayoutParams(titleTextLayout);
            titleText.setText(layoutText.get("mainTitle").getString());
            titleText.setTextColor(layoutText.get("mainTitle").getColor());
            // Sizes are given in raw pixels and scaled like the images. A design size of 30
            // becomes about 48.8 px at scale 1.627.
            titleText.setTextSize(TypedValue.COMPLEX_UNIT_PX, layoutText.get("mainTitle").getSize() * scale);
            // Bolds the title by stroking the glyphs instead of loading a bold typeface.
            titleText.setPaintFlags(titleText.getPaintFlags() | Paint.FAKE_BOLD_TEXT_FLAG);
            titleText.setGravity(Gravity.CENTER);
            fourthLayer0.addView(titleText);
            
            // The line count is only known after layout, so the check runs later on the UI thread.
            // A two-line title gets the smaller top margin TTTM2 (phone type 0: 25 instead of 50
            // design pixels) so that the extra line fits above the message.
            titleText.post(new Runnable() // Post to the message queue so the title's line count is available
            {
                public void run() {
                    lineCnt = titleText.getLineCount();
                    // It changes the params object that is already attached to the title, so no
                    // new params are assigned.
                    if( lineCnt == 2 ) {
                        titleTextLayout.setMargins( 
                                layoutSpec.get("TTLM"),          // set Margin Left
                                layoutSpec.get("TTTM2"),         // set Margin Top
                                layoutSpec.get("TTRM"),         // set Margin Right
                                0                   // set margin Bottom
                                );
                    }
                };
            });
            
            final RelativeLayout.LayoutParams messageTextLayout;
            // The message uses the same top-anchored, centered placement as the title, but with
            // the fixed top margin MTTM and no line-count adjustment.
            messageTextLayout = new RelativeLayout.LayoutParams(
                    layoutSpec.get("MTW"),
                    RelativeLayout.LayoutParams.WRAP_CONTENT
                    );
            messageTextLayout.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            messageTextLayout.addRule(RelativeLayout.CENTER_HORIZONTAL);
            messageTextLayout.setMargins(
                    layoutSpec.get("MTLM"),      // set Margin Left
                    layoutSpec.get("MTTM"),      // set Margin Top
                    layoutSpec.get("MTRM"),      // set Margin Right
                    0                            // set margin Bottom
                    );
            
            messageText.setLayoutParams(messageTextLayout);
            messageText.setText(layoutText.get("subTitle").getString());
            messageText.setTextColor(layoutText.get("subTitle").getColor());
            messageText.setTextSize(TypedValue.COMPLEX_UNIT_PX, layoutText.get("subTitle").getSize() * scale);
            messageText.setGravity(Gravity.CENTER);
            
            fourthLayer0.addView(messageText);
            
            // Button labels take their text, color and size from the textButton1 to textButton3
            // entries, sized by the same scale as the images.
            final TextView leftBtnText = new TextView(context);
            leftBtnText.setText(layoutText.get("textButton1").getString());
            leftBtnText.setTextColor(layoutText.get("textButton1").getColor());
            leftBtnText.setTextSize(TypedValue.COMPLEX_UNIT_PX, layoutText.get("textButton1").getSize() * scale);
            leftBtnText.setGravity(Gravity.CENTER);
            
            final TextView centerBtnText = new TextView(context);
            centerBtnText.setText(layoutText.get("textButton2").getString());
            centerBtnText.setTextColor(layoutText.get("textButton2").getColor());
            centerBtnText.setTextSize(TypedValue.COMPLEX_UNIT_PX, layoutText.get("textButton2").getSize() * scale);
            centerBtnText.setGravity(Gravity.CENTER);
            
            final TextView rightBtnText = new TextView(context);
            rightBtnText.setText(layoutText.get("textButton3").getString());
            rightBtnText.setTextColor(layoutText.get("textButton3").getColor());
            rightBtnText.setTextSize(TypedValue.COMPLEX_UNIT_PX, layoutText.get("textButton3").getSize() * scale);
            rightBtnText.setGravity(Gravity.CENTER);
            
            leftBtnText.setLayoutParams(leftBtnTextLayout);
            centerBtnText.setLayoutParams(centerBtnTextLayout);
            rightBtnText.setLayoutParams(rightBtnTextLayout);
            
            // Labels are added after the normal images, so they are drawn on top of them.
            fourthLayer1.addView(leftBtnText);
            fourthLayer2.addView(centerBtnText);
            fourthLayer3.addView(rightBtnText);
            
            // Pressed images load from fixed asset paths rather than the supplied paths, and are
            // scaled to the same sizes as the normal images so they cover them exactly.
            ivLeftBtnClicked = new ImageView(context);
            ivLeftBtnClicked.setTag("ivLeftBtnClicked");
            ivLeftBtnClicked.setId(10001);
            String leftBtnClickedImgPath =  "common/mercury/popup_box_phone_1_touch_left.png";
            leftBtnClickedImg = BitmapFactory.decodeStream(this.context.getAssets().open(leftBtnClickedImgPath));
            leftBtnClickedImg = Bitmap.createScaledBitmap(leftBtnClickedImg,
                    layoutSpec.get("LBW"),
                    layoutSpec.get("LBH"),
                    true);
            ivLeftBtnClicked.setImageBitmap(leftBtnClickedImg);
            
            ivCenterBtnClicked = new ImageView(context);
            ivCenterBtnClicked.setTag("ivCenterBtnClicked");
            ivCenterBtnClicked.setId(10002);
            String centerBtnClickedImgPath =  "common/mercury/popup_box_phone_2_touch_center.png";
            centerBtnClickedImg = BitmapFactory.decodeStream(this.context.getAssets().open(centerBtnClickedImgPath));
            centerBtnClickedImg = Bitmap.createScaledBitmap(centerBtnClickedImg,
                    layoutSpec.get("CBW"),
                    layoutSpec.get("CBH"),
                    true);
            ivCenterBtnClicked.setImageBitmap(centerBtnClickedImg);
            
            ivRightBtnClicked = new ImageView(context);
            ivRightBtnClicked.setTag("ivRightBtnClicked");
            ivRightBtnClicked.setId(10003);
            String rightBtnClickedImgPath =  "common/mercury/popup_box_phone_3_touch_right.png";
            rightBtnClickedImg = BitmapFactory.decodeStream(this.context.getAssets().open(rightBtnClickedImgPath));
            rightBtnClickedImg = Bitmap.createScaledBitmap(rightBtnClickedImg,
                    layoutSpec.get("RBW"),
                    layoutSpec.get("RBH"),
                    true);
            ivRightBtnClicked.setImageBitmap(rightBtnClickedImg);
            
            // Added last, so when visible they are drawn above both the normal image and the
            // label.
            fourthLayer1.addView(ivLeftBtnClicked);
            fourthLayer2.addView(ivCenterBtnClicked);
            fourthLayer3.addView(ivRightBtnClicked);
            
            // Hidden until ACTION_DOWN on the matching label shows them; ACTION_UP hides them
            // again.
            ivLeftBtnClicked.setVisibility( View.INVISIBLE );
            ivCenterBtnClicked.setVisibility( View.INVISIBLE );
            ivRightBtnClicked.setVisibility( View.INVISIBLE );
            
            // The selection index 0 is reported on every touch event before the action is checked.
            // ACTION_DOWN shows the pressed image and sends logging, and ACTION_UP hides it. Every
            // handled action clears Mercury.isPopupOpened. Returning true claims the gesture, so
            // the label keeps receiving the MOVE and UP events after DOWN.
            leftBtnText.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    MercuryPopupDialog.instance.setUserSelected(0);
                    switch( event.getAction() ) {
                    case MotionEvent.ACTION_DOWN:
                    {
                        ivLeftBtnClicked.setVisibility( View.VISIBLE );
                        Mercury.instance.sendPopoupLogging(popupType);
                        Mercury.isPopupOpened = false;
                        break;
                    }
                    case MotionEvent.ACTION_MOVE:
                    {
                        Mercury.isPopupOpened = false;
                        break;
                    }
                    case MotionEvent.ACTION_UP:
                    {
                        ivLeftBtnClicked.setVisibility( View.INVISIBLE );
                        Mercury.isPopupOpened = false;
                        break;
                    }

                    }
                    return true;
                }
            } );
            
            // Same pattern as the left label, with selection index 1.
            centerBtnText.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    MercuryPopupDialog.instance.setUserSelected(1);
                    switch( event.getAction() ) {
                    case MotionEvent.ACTION_DOWN:
                    {
                        ivCenterBtnClicked.setVisibility( View.VISIBLE );
                        Mercury.instance.sendPopoupLogging(popupType);
                        Mercury.isPopupOpened = false;
                        break;
                    }
                    case MotionEvent.ACTION_MOVE:
                    {
                        Mercury.isPopupOpened = false;
                        break;
                    }
                    case MotionEvent.ACTION_UP:
                    {
                        ivCenterBtnClicked.setVisibility( View.INVISIBLE );
                        Mercury.isPopupOpened = false;
                        break;
                    }
                    
                    }
                    return true;
                }
            } );
            
            // Same pattern with selection index 2. On ACTION_DOWN it also opens the dialog's URL
            // as an activity, after the logging call.
            rightBtnText.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    MercuryPopupDialog.instance.setUserSelected(2);
                    switch( event.getAction() ) {
                        case MotionEvent.ACTION_DOWN:
                        {
                            ivRightBtnClicked.setVisibility( View.VISIBLE );
                            Mercury.instance.sendPopoupLogging(popupType);
                            // Both popup types make the same openUrl call; a type other than 0 or
                            // 1 sends logging but opens nothing.
                            if( popupType == 0) {
                                Mercury.instance.openUrl(MercuryPopupDialog.instance.getStrUrl(), Mercury.VIEW_TYPE.ACTIVITY_TYPE);
                            }
                            if( popupType == 1 ) {
                                Mercury.instance.openUrl(MercuryPopupDialog.instance.getStrUrl(), Mercury.VIEW_TYPE.ACTIVITY_TYPE);
                            }
                            Mercury.isPopupOpened = false;
                            break;
                        }
                        case MotionEvent.ACTION_MOVE:
                        {
                            Mercury.isPopupOpened = false;
                            break;
                        }
                        case MotionEvent.ACTION_UP:
                        {
                            ivRightBtnClicked.setVisibility( View.INVISIBLE );
                            Mercury.isPopupOpened = false;
                            break;
                        }
                    }
                    return true;
                }
            } );
            
        }catch(IOException ie) {
            ie.printStackTrace();
        }
    }
}
