/*
 * Shows a screen that lists which of nine permission groups the app requests, each with a
 * localized title and description, above an OK button that notifies an optional listener. The
 * constructor picks a language, inflates a layout found by resource name into this view, makes it
 * the activity's content, collects the permission groups and then calls resetUI. Each
 * configuration change inflates the layout again and calls resetUI again. resetUI forces the
 * locale, scales font sizes from a 1440-pixel reference, rebuilds one block per group, and shrinks
 * the title and button text after layout if it does not fit.
 */
package com.daldavel.module.activeuser.checkpermission;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PermissionGroupInfo;
import android.content.pm.PermissionInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Build;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.daldavel.module.manager.ModuleManager;
import com.daldavel.module.util.Logger;
import com.daldavel.module.util.LoggerGroup;

import java.math.RoundingMode;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Locale;

/**
 * Check User Permission Request View Class.
 *
 */
public class CheckPermissionUILayoutV2 extends LinearLayout {

    private final static Logger logger = LoggerGroup.createLogger("ActiveUser");

    /**
     * The view returned by inflate with this as root; because the inflated layout is attached to
     * this, the returned view is this view itself.
     */
    private LinearLayout rootView;

    /**
     * Application context used for all resource and string lookups; setLanguage changes the locale
     * of its Resources, so every later getString here follows the forced language.
     */
    private Context context;
    private Activity activity;

    private LinearLayout permissionLayoutTop;
    private LinearLayout permissionLayoutContentView;

    private TextView permissionLayoutTopTitle;
    private TextView permissionLayoutButtonOK;

    /**
     * One vertical block per shown group, kept so resetUI can empty the old blocks before building
     * new ones.
     */
    private ArrayList<LinearLayout> textViewArr;

    /**
     * Distinct group names, filled once by checkPermissionGroup; after de-duplication their order
     * follows HashSet iteration, not the order the permissions were requested in.
     */
    private ArrayList<String> permissionList;
    /**
     * Resolved once in the constructor and never null afterwards; "ar" flips the landscape
     * alignment to the end side, and "zh-hant" and "zh-hans" map to special locales.
     */
    private String language;

    private int screenWidth;
    private int screenHeight;
    /**
     * Recomputed on each resetUI; it chooses the alignment, the title size and the spacer heights.
     */
    private boolean isLandscape = false;

    private CheckPermissionUILayoutV2.OnFinishedListener finishedListener;

    /**
     * Constructor
     */
    public CheckPermissionUILayoutV2(Activity activity, CheckPermissionUILayoutV2.OnFinishedListener finishedListener) {
        super(activity);

        this.activity = activity;
        this.context = activity.getApplicationContext();
        this.finishedListener = finishedListener;

        // Fallback chain: game language first, then the module language, then "en" when both are
        // empty.
        this.language = ModuleManager.getDatas(this.activity).getGameLanguage();
        if (TextUtils.isEmpty(this.language))
            this.language = ModuleManager.getDatas(this.activity).getLanguage();
        if(TextUtils.isEmpty(this.language))
            this.language = "en";

        // The layout is found by name at runtime, so the layout and every id and string used below
        // must exist in the host package.
        int id = context.getResources().getIdentifier("checkpermission_layout_v2", "layout", context.getPackageName());
        rootView = (LinearLayout)inflate(activity, id, this);
        // Installing this view as the whole content replaces whatever the activity showed before.
        activity.setContentView(rootView);

        // Must run before resetUI, which iterates permissionList and would fail on a null list.
        checkPermissionGroup(activity);

        // Created before the first resetUI, so its clearing step sees an empty list rather than
        // null.
        this.textViewArr = new ArrayList<LinearLayout>();

        resetUI();
    }

    /**
     * With no listener, tapping OK does nothing visible, because finish only notifies.
     */
    public CheckPermissionUILayoutV2(Activity activity) {
        this(activity, null);
    }

    /**
     * Only notifies the listener; it neither removes this view nor finishes the activity.
     */
    public void finish() {
        if (this.finishedListener != null) {
            this.finishedListener.onFinished();
        }
    }

    @Override
    public void onConfigurationChanged (Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        int id = context.getResources().getIdentifier("checkpermission_layout_v2", "layout", context.getPackageName());
        // Old children are removed first so the new inflation does not stack a second copy of the
        // layout inside this view.
        removeAllViews();
        rootView = (LinearLayout) inflate(activity, id, this);
        activity.setContentView(rootView);

        // resetUI must look the child views up again, because the fields still point at the views
        // that were just removed.
        resetUI();
    }

    /**
     * UI Settings
     */
    private void resetUI() {
        // Runs before any getString below so that titles and descriptions come from the forced
        // locale.
        setLanguage(this.language);

        permissionLayoutTop = (LinearLayout)findViewById(context.getResources().getIdentifier("permissionLayoutTop", "id", context.getPackageName()));
        permissionLayoutTopTitle = (TextView)findViewById(context.getResources().getIdentifier("permissionLayoutTopTitle", "id", context.getPackageName()));
        permissionLayoutContentView = (LinearLayout)findViewById(context.getResources().getIdentifier("permissionLayoutContentView", "id", context.getPackageName()));
        permissionLayoutButtonOK = (TextView)findViewById(context.getResources().getIdentifier("permissionLayoutButtonOK", "id", context.getPackageName()));

        DisplayMetrics displayMetrics = new DisplayMetrics();
        Display display = activity.getWindowManager().getDefaultDisplay();
        display.getMetrics(displayMetrics);
        this.screenWidth = displayMetrics.widthPixels;
        this.screenHeight = displayMetrics.heightPixels;

        // The ratio uses the width in portrait and the height otherwise, e.g. 1080x1920 portrait
        // gives 1080/1440 = 0.75, and 1920x1080 landscape also gives 1080/1440 = 0.75.
        int orientation = context.getResources().getConfiguration().orientation;
        int settingWidth = 1440;
        float ratio = 1.0f;
        if(orientation == Configuration.ORIENTATION_PORTRAIT) {
            ratio = ((float)this.screenWidth / (float)settingWidth);
        } else {
            ratio = ((float)this.screenHeight / (float)settingWidth);
        }

        this.isLandscape = (orientation == Configuration.ORIENTATION_LANDSCAPE);

        logger.d("[CheckPermissionUILayoutV2] screenWidth : " + this.screenWidth + " screenHeight : " + this.screenHeight);
        logger.d("[CheckPermissionUILayoutV2] ratio : " + ratio);
        logger.d("[CheckPermissionUILayoutV2] isLandscape : " + this.isLandscape);

        // Landscape aligns text to the start, or to the end for "ar", and centres it vertically;
        // portrait centres everything.
        int gravity = isLandscape ? (this.language.equals("ar") ? (Gravity.END | Gravity.CENTER) : (Gravity.START | Gravity.CENTER)) : Gravity.CENTER;
        permissionLayoutTop.setGravity(gravity);

        // The US locale makes the formatter emit a dot as the decimal separator, which the Float
        // parse below requires.
        NumberFormat format = NumberFormat.getInstance(Locale.US);
        format.setMaximumFractionDigits(1);
        format.setMinimumFractionDigits(1);
        // round to one decimal place, halves rounded down
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.FROYO) {
            format.setRoundingMode(RoundingMode.HALF_DOWN);
        }
        // Example: 0.75 formats as "0.7" with half-down rounding, 0.76 as "0.8", and 1.5 stays 1.5
        // until the cap below.
        float formatedFloat = new Float(format.format(ratio));
        float roundFloat = formatedFloat;
        // The cap keeps fonts at most at their base sizes on screens larger than the reference.
        if(roundFloat > 1.0f) {
            roundFloat = 1.0f;
        }

        logger.d("[CheckPermissionUILayoutV2] formatedFloat : " + formatedFloat);
        logger.d("[CheckPermissionUILayoutV2] change ratio : " + roundFloat);
        // title and button
        int top_Title_Font_Size = 86;
        // Base pixel sizes at the 1440 reference; with a scale of 0.7 the title becomes 60.2 px
        // and the button 56 px.
        int button_Font_Size = 80;

        permissionLayoutTopTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, top_Title_Font_Size * roundFloat);
        // Upper-casing uses Locale.US so the result does not depend on the forced locale's casing
        // rules, such as the Turkish dotted i.
        permissionLayoutTopTitle.setText(context.getString(context.getResources().getIdentifier("hive_permission_ui_title", "string", context.getPackageName())).toUpperCase(Locale.US));
        permissionLayoutTopTitle.setGravity(gravity);

        permissionLayoutButtonOK.setTextSize(TypedValue.COMPLEX_UNIT_PX, button_Font_Size * roundFloat);
        permissionLayoutButtonOK.setText(context.getString(context.getResources().getIdentifier("hive_permission_ui_ok", "string", context.getPackageName())).toUpperCase(Locale.US));
        permissionLayoutButtonOK.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        // Clears the blocks of a previous build; on the first call the list is empty and only the
        // content container is emptied.
        if(this.textViewArr != null) {
            for(LinearLayout item : this.textViewArr) {
                item.removeAllViews();
            }
            this.textViewArr.clear();

            permissionLayoutContentView.removeAllViews();
        }

        // add content textView
        int permission_Dessc_Font_Size = 60;

        int size = this.permissionList.size();
        for(int i = 0; i < size; i++) {

            String titleStr = getContentsStr(permissionList.get(i), 0);
            String contentStr = getContentsStr(permissionList.get(i), 1);
            // Every group name kept by checkPermissionGroup has a case in getContentsStr, so a
            // block is skipped only when its resource string is empty.
            if(TextUtils.isEmpty(titleStr) || TextUtils.isEmpty(contentStr)) {
                continue;
            }

            // super linear layout
            LinearLayout layout = new LinearLayout(activity);
            layout.setOrientation(LinearLayout.VERTICAL);

            layout.setGravity(gravity);

            // title
            int titleTextSize = isLandscape ? 60 : 80;
            TextView textViewTitle = new TextView(activity);
            textViewTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, titleTextSize * roundFloat);
            textViewTitle.setTextColor(Color.parseColor("#222222"));
            textViewTitle.setTypeface(null, Typeface.BOLD);
            textViewTitle.setLayoutParams( new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
            textViewTitle.setText(titleStr);

            LinearLayout linearLayoutView = new LinearLayout(activity);
            // Gap between title and description: 2.1% of the screen height in landscape or 2.3% in
            // portrait, e.g. 1920 × 0.023 = 44 px.
            int tem_height = isLandscape ? (int)(screenHeight * 0.021) : (int)(screenHeight * 0.023);
            linearLayoutView.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, tem_height));

            // content
            TextView textViewContent = new TextView(activity);
            textViewContent.setTextSize(TypedValue.COMPLEX_UNIT_PX, permission_Dessc_Font_Size * roundFloat);
            textViewContent.setTextColor(Color.parseColor("#222222"));
            textViewContent.setTypeface(null, Typeface.ITALIC);
            textViewContent.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
            textViewContent.setText(contentStr);

            textViewTitle.setGravity(gravity);
            textViewContent.setGravity(gravity);
            // add to layout
            layout.addView(textViewTitle);
            layout.addView(linearLayoutView);
            layout.addView(textViewContent);

            // Adds a spacer after every block except the one at the last index of the list.
            if(i < (size-1)) {
                LinearLayout lLayoutView = new LinearLayout(activity);
                // 4.2% or 6.3% of the screen height, e.g. 1920 × 0.063 = 120 px in portrait.
                int layout_height = isLandscape ? (int)(screenHeight * 0.042) : (int)(screenHeight * 0.063);
                lLayoutView.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, layout_height));

                // spacing
                layout.addView(lLayoutView);
            }

            this.textViewArr.add(layout);
            permissionLayoutContentView.addView(layout);
        }

        // Runs after the first layout pass, when measured heights are known; each resetUI adds a
        // new listener, and the listener removes itself so the shrinking happens once per build.
        permissionLayoutButtonOK.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // The removal method was renamed in API 16, so older devices call the former name.
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
                    permissionLayoutButtonOK.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                } else {
                    permissionLayoutButtonOK.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                }

                int topHeight = permissionLayoutTopTitle.getMeasuredHeight();
                int buttonHeight = permissionLayoutButtonOK.getMeasuredHeight();

                // When the measured height is less than line height × line count, the text is
                // scaled by their ratio, e.g. height 100 with two 60 px lines gives 100/120 ≈
                // 0.83, so 60 px becomes 50 px.
                if (topHeight < permissionLayoutTopTitle.getLineHeight()*permissionLayoutTopTitle.getLineCount()) {
                    float size = (topHeight*1.0f)/(permissionLayoutTopTitle.getLineHeight()*permissionLayoutTopTitle.getLineCount()*1.0f);
                    permissionLayoutTopTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, size*permissionLayoutTopTitle.getTextSize());

                } else {
                    logger.d("[CheckPermissionUILayoutV2] topView text size is not change.");
                }

                // ok button
                if (buttonHeight < permissionLayoutButtonOK.getLineHeight()*permissionLayoutButtonOK.getLineCount()) {
                    float size = (buttonHeight*1.0f)/(permissionLayoutButtonOK.getLineHeight()*permissionLayoutButtonOK.getLineCount()*1.0f);
                    permissionLayoutButtonOK.setTextSize(TypedValue.COMPLEX_UNIT_PX, size*permissionLayoutButtonOK.getTextSize());
                }
            }
        });
    }

    /**
     * Set Activity locale
     */
    public void setLanguage(String language) {
        Resources res = context.getResources();
        DisplayMetrics dm = res.getDisplayMetrics();
        Configuration conf = new Configuration(res.getConfiguration());

        // A null language throws NullPointerException here; the constructor never passes null.
        switch (language) {
            case "zh-hant":
                conf.locale = Locale.TRADITIONAL_CHINESE;
                break;
            case "zh-hans":
                conf.locale = Locale.SIMPLIFIED_CHINESE;
                break;
            default:
                // Any other code is used as a bare language tag, e.g. "ko" becomes Locale("ko").
                conf.locale = new Locale(language);
                break;
        }
        logger.d("[CheckPermissionUILayoutV2] setLanguage lang : " + language + " locale : " + conf.locale);
        context.getResources().updateConfiguration(conf, dm);
    }

    /**
     * check permission group
     */
    private void checkPermissionGroup(Context context) {

        this.permissionList = new ArrayList<String>();

        try {
            // If the app requests no permissions, requestedPermissions is null and the loop
            // throws; the outer catch logs it and the list stays empty.
            PackageInfo packageInfo = context.getApplicationContext().getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_PERMISSIONS);
            String[] requestedPermissions = packageInfo.requestedPermissions;

            for(String item : requestedPermissions) {

                // Failures for one permission, such as an unknown name, are logged and only that
                // permission is skipped.
                try {
                    PermissionInfo pi = activity.getPackageManager().getPermissionInfo(item, 0);
					PermissionGroupInfo pgi = activity.getPackageManager().getPermissionGroupInfo(pi.group, 0);

                    logger.d("[CheckPermissionUILayoutV2] permission name : " + pi.name);
                    logger.d("[CheckPermissionUILayoutV2] permission level : " + pi.protectionLevel);

                    if(pgi == null) {
                        logger.d("[CheckPermissionUILayoutV2] info null.");

                        continue;
                    }

                    String groupName = pgi.name;
                    logger.d("[CheckPermissionUILayoutV2] permission group name : " + pgi.name);

					// Only these nine group names are kept; permissions in any other group are
					// dropped.
					if(groupName.equals("android.permission-group.PHONE") ||
							groupName.equals("android.permission-group.STORAGE") ||
							groupName.equals("android.permission-group.CONTACTS") ||
							groupName.equals("android.permission-group.MICROPHONE") ||
							groupName.equals("android.permission-group.LOCATION") ||
							groupName.equals("android.permission-group.CAMERA") ||
							groupName.equals("android.permission-group.CALENDAR") ||
							groupName.equals("android.permission-group.SMS") ||
							groupName.equals("android.permission-group.SENSORS")) {
                        this.permissionList.add(groupName);
                    }
                }
                catch(Exception e) {
                    logger.d("[CheckPermissionUILayoutV2] exception " + e.toString());
                    continue;
                }
            }
        } catch (Exception e) {
            logger.d("[CheckPermissionUILayoutV2] exception2 " + e.toString());
            e.printStackTrace();
        }

        // remove duplicates
        HashSet setList = new HashSet(this.permissionList);
        this.permissionList.clear();
        this.permissionList.addAll(setList);

        logger.d("[CheckPermissionUILayoutV2] permissionList : " + this.permissionList.toString());
    }

    /**
     * get string of which will be shown.
     */
    private String getContentsStr(String permission, int index) {

        ArrayList<String> result_ArrayList = new ArrayList<String>();

        String contenstStr = "";
        String titleStr = "";

        switch (permission) {
            case "android.permission-group.CONTACTS":
                titleStr = context.getString(context.getResources().getIdentifier("hive_permission_contacts_title", "string", context.getPackageName()));
                contenstStr = context.getString(context.getResources().getIdentifier("hive_permission_contacts_desc", "string", context.getPackageName()));
                break;
            case "android.permission-group.PHONE":
                titleStr = context.getString(context.getResources().getIdentifier("hive_permission_phone_title", "string", context.getPackageName()));
                contenstStr = context.getString(context.getResources().getIdentifier("hive_permission_phone_desc", "string", context.getPackageName()));
                break;
            case "android.permission-group.CALENDAR":
                titleStr = context.getString(context.getResources().getIdentifier("hive_permission_calendar_title", "string", context.getPackageName()));
                contenstStr = context.getString(context.getResources().getIdentifier("hive_permission_calendar_desc", "string", context.getPackageName()));
                break;
            case "android.permission-group.CAMERA":
                titleStr = context.getString(context.getResources().getIdentifier("hive_permission_camera_title", "string", context.getPackageName()));
                contenstStr = context.getString(context.getResources().getIdentifier("hive_permission_camera_desc", "string", context.getPackageName()));
                break;
            case "android.permission-group.SENSORS":
                titleStr = context.getString(context.getResources().getIdentifier("hive_permission_sensors_title", "string", context.getPackageName()));
                contenstStr = context.getString(context.getResources().getIdentifier("hive_permission_sensors_desc", "string", context.getPackageName()));
                break;
            case "android.permission-group.LOCATION":
                titleStr = context.getString(context.getResources().getIdentifier("hive_permission_location_title", "string", context.getPackageName()));
                contenstStr = context.getString(context.getResources().getIdentifier("hive_permission_location_desc", "string", context.getPackageName()));
                break;
            case "android.permission-group.STORAGE":
                titleStr = context.getString(context.getResources().getIdentifier("hive_permission_storage_title", "string", context.getPackageName()));
                contenstStr = context.getString(context.getResources().getIdentifier("hive_permission_storage_desc", "string", context.getPackageName()));
                break;
            case "android.permission-group.MICROPHONE":
                titleStr = context.getString(context.getResources().getIdentifier("hive_permission_microphone_title", "string", context.getPackageName()));
                contenstStr = context.getString(context.getResources().getIdentifier("hive_permission_microphone_desc", "string", context.getPackageName()));
                break;
			case "android.permission-group.SMS":
                titleStr = context.getString(context.getResources().getIdentifier("hive_permission_sms_title", "string", context.getPackageName()));
                contenstStr = context.getString(context.getResources().getIdentifier("hive_permission_sms_desc", "string", context.getPackageName()));
                break;
        }

        result_ArrayList.add(titleStr);
        result_ArrayList.add(contenstStr);

        return result_ArrayList.get(index);
    }

    /**
     * release Object
     */
    public void release() {
        if (this.rootView != null) {
            this.rootView.removeAllViews();
        }
    }

    /**
     * Callback invoked through finish when the OK button is tapped.
     */
    public interface OnFinishedListener {
        void onFinished();
    }
}
