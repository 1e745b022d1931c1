package com.daldavel.module.mercury;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Point;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageButton;

import com.daldavel.module.hivepromotion.base.UrlManager;
import com.daldavel.module.hivepromotion.impl.PromotionImpl;
import com.daldavel.module.hivepromotion.impl.promotion.PromotionVideoActivity;
import com.daldavel.module.manager.AppStateAdapter;
import com.daldavel.module.manager.ModuleEngagement;
import com.daldavel.module.util.Logger;
import com.daldavel.module.util.LoggerGroup;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONObject;

public class Mercury extends AppStateAdapter {
    // MercuryCB results
    public static final int MERCURY_FULL_BANNER_OPENED = 1;
    public static final int MERCURY_MAIN_PAGE_OPENED = 3;
    public static final int MERCURY_NOTICE_ONLY_OPENED = 5;
    public static final int MERCURY_CUSTOM_OPENED = 7;
    public static final int MERCURY_END_POPUP_FINISH = 14;
    public static final int MERCURY_END_POPUP_CANCEL = 15;
    public static final int MERCURY_NETWORK_DISCONNECTED = 16;
    public static final int MERCURY_VIDEO_PLAY_START = 17;
    public static final int MERCURY_VIDEO_PLAY_FINISH = 18;
    public static final int MERCURY_BADGE_FAILED = -23;
    // mercuryGetBadgeType
    public static final int MERCURY_BADGE_NONE = -24;
    public static final int MERCURY_BADGE_NEW = -25;

    public static final int POPUP_TYPE_REVIEW = 0;
    public static final int POPUP_TYPE_MOREGAMES = 1;

    public enum VIEW_TYPE { ACTIVITY_TYPE }

    public interface MercuryCB {
        void mercuryCallBack(int result);
    }

    public interface MercuryCBWithData {
        void mercuryCallBackWithData(int result, String data);
    }

    public interface Reply {
        void onReply(JSONObject reply);
    }

    public static Logger logger = LoggerGroup.createLogger("Mercury");
    public static Mercury instance = null;
    public static boolean isPopupOpened = false;
    private static String uid = null;

    private final Activity activity;
    private boolean usingStaging = false;
    private boolean useHiveModule = false;
    private MercuryCB callBack = null;
    private final Map<Integer, Integer> badgeTypes = new HashMap<Integer, Integer>();
    private final List<Dialog> dialogs = new ArrayList<Dialog>();

    public Mercury(Activity activity) {
        this.activity = activity;
        instance = this;
    }

    public static void setUid(String uid) {
        Mercury.uid = uid;
    }

    public void setIsUsingStaging(boolean usingStaging) {
        this.usingStaging = usingStaging;
    }

    public void setLogged(boolean logged) {
        logger.setLogged(logged);
    }

    public void setCallBack(MercuryCB callBack) {
        this.callBack = callBack;
    }

    public void setUseHiveModule(boolean useHiveModule) {
        this.useHiveModule = useHiveModule;
    }

    public void mercuryGetBadge(final int type) {
        post(url("/badge"), params(uid, type), new Reply() {
            public void onReply(JSONObject reply) {
                if (reply == null || reply.optInt("result", -1) != 0) {
                    report(MERCURY_BADGE_FAILED);
                    return;
                }
                badgeTypes.put(type, "new".equals(reply.optString("badge")) ? MERCURY_BADGE_NEW : MERCURY_BADGE_NONE);
                report(type);
            }
        });
    }

    public int mercuryGetBadgeType(int type) {
        Integer badgeType = badgeTypes.get(type);
        return badgeType == null ? MERCURY_BADGE_NONE : badgeType;
    }

    public void mercuryGetCustomViewInfo(String uid, int type, final MercuryCBWithData callBack) {
        post(url("/view/info"), params(uid, type), new Reply() {
            public void onReply(JSONObject reply) {
                if (reply == null || reply.optInt("result", -1) != 0)
                    callBack.mercuryCallBackWithData(MERCURY_NETWORK_DISCONNECTED, null);
                else
                    callBack.mercuryCallBackWithData(0, reply.toString());
            }
        });
    }

    public void mercuryShowEx(String uid, final int type, String additionalInfo) {
        JSONObject params = params(uid, type);
        put(params, "additionalinfo", additionalInfo);
        post(url("/show"), params, new Reply() {
            public void onReply(JSONObject reply) {
                if (reply == null || reply.optInt("result", -1) != 0 || reply.optString("url").isEmpty()) {
                    report(MERCURY_NETWORK_DISCONNECTED);
                    return;
                }
                final int opened = type == -11 ? MERCURY_FULL_BANNER_OPENED
                        : type <= -12 && type >= -15 ? MERCURY_MAIN_PAGE_OPENED
                        : type == -16 || type == -17 ? MERCURY_NOTICE_ONLY_OPENED : MERCURY_CUSTOM_OPENED;
                dialogs.add(webDialog(activity, reply.optString("url"), new DialogInterface.OnDismissListener() {
                    public void onDismiss(DialogInterface dialog) {
                        dialogs.remove(dialog);
                        report(opened + 1);
                    }
                }));
                report(opened);
            }
        });
    }

    public void showReviewPopup(String uid, String vid, String did) {
        requestPopup(POPUP_TYPE_REVIEW, uid, vid, did, new Reply() {
            public void onReply(final JSONObject reply) {
                final MercuryPopupDialog data = new MercuryPopupDialog(activity, POPUP_TYPE_REVIEW, reply);
                DialogInterface.OnClickListener choice = new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        data.setUserSelected(which == DialogInterface.BUTTON_NEUTRAL ? 0 : which == DialogInterface.BUTTON_NEGATIVE ? 1 : 2);
                        sendPopoupLogging(POPUP_TYPE_REVIEW);
                        if (which == DialogInterface.BUTTON_POSITIVE)
                            openUrl(data.getStrUrl(), VIEW_TYPE.ACTIVITY_TYPE);
                    }
                };
                HashMap<String, MercuryPopupDialog.LayoutText> texts = data.getPopupLayoutText();
                AlertDialog dialog = new AlertDialog.Builder(activity)
                        .setTitle(texts.get("mainTitle").getString())
                        .setMessage(texts.get("subTitle").getString())
                        .setNeutralButton(texts.get("textButton1").getString(), choice)
                        .setNegativeButton(texts.get("textButton2").getString(), choice)
                        .setPositiveButton(texts.get("textButton3").getString(), choice)
                        .create();
                track(dialog, null);
                dialog.show();
            }
        });
    }

    public void showNativeReviewPopup(String uid, String vid, String did) {
        requestPopup(POPUP_TYPE_REVIEW, uid, vid, did, new Reply() {
            public void onReply(JSONObject reply) {
                showPopupLayout(new MercuryPopupDialog(activity, POPUP_TYPE_REVIEW, reply), null);
            }
        });
    }

    public void showMoregamesPopup(String uid, String vid, String did) {
        requestPopup(POPUP_TYPE_MOREGAMES, uid, vid, did, new Reply() {
            public void onReply(JSONObject reply) {
                final MercuryPopupDialog dialog = new MercuryPopupDialog(activity, POPUP_TYPE_MOREGAMES, reply);
                showPopupLayout(dialog, new Runnable() {
                    public void run() {
                        report(dialog.userSelected == 0 ? MERCURY_END_POPUP_FINISH : MERCURY_END_POPUP_CANCEL);
                    }
                });
            }
        });
    }

    private void requestPopup(final int popupType, String uid, String vid, String did, final Reply show) {
        if (isPopupOpened)
            return;
        isPopupOpened = true;
        JSONObject params = params(uid, 0);
        put(params, "vid", vid);
        put(params, "did", did);
        put(params, "language", Locale.getDefault().getLanguage());
        post(url(popupType == POPUP_TYPE_REVIEW ? "/review" : "/moregames"), params, new Reply() {
            public void onReply(JSONObject reply) {
                if (reply == null || reply.optInt("result", -1) != 0) {
                    isPopupOpened = false;
                    report(MERCURY_NETWORK_DISCONNECTED);
                    return;
                }
                show.onReply(reply);
            }
        });
    }

    private void showPopupLayout(MercuryPopupDialog dialog, Runnable closed) {
        MercuryPopupLayout layout = new MercuryPopupLayout(activity, dialog.popupType);
        layout.setLayout();
        dialog.setContentView(layout);
        track(dialog, closed);
        dialog.show();
    }

    private void track(Dialog dialog, final Runnable closed) {
        dialogs.add(dialog);
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            public void onDismiss(DialogInterface dialog) {
                dialogs.remove(dialog);
                isPopupOpened = false;
                if (closed != null)
                    closed.run();
            }
        });
    }

    public void closeAllDialog() {
        for (Dialog dialog : new ArrayList<Dialog>(dialogs))
            dialog.dismiss();
    }

    public Point getScreenSize() {
        Point size = new Point();
        activity.getWindowManager().getDefaultDisplay().getSize(size);
        return size;
    }

    public boolean isTablet() {
        return (activity.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK)
                >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    public int getScreenOrientation() {
        return activity.getResources().getConfiguration().orientation;
    }

    public void sendPopoupLogging(int popupType) {
        JSONObject params = params(uid, 0);
        put(params, "popup", popupType == POPUP_TYPE_REVIEW ? "review" : "moregames");
        put(params, "selected", MercuryPopupDialog.instance == null ? -1 : MercuryPopupDialog.instance.userSelected);
        post(url("/popup/log"), params, null);
    }

    public void openUrl(String url, VIEW_TYPE viewType) {
        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }

    private void report(final int result) {
        logger.d("Mercury", "callback : " + result);
        if (callBack != null)
            callBack.mercuryCallBack(result);
    }

    private void playVideo(Uri link) {
        Intent intent = new Intent(activity, PromotionVideoActivity.class);
        for (String name : link.getQueryParameterNames())
            intent.putExtra(name, link.getQueryParameter(name));
        activity.startActivityForResult(intent, PromotionImpl.YOUTUBE_VIDEO_PLAY_REQUEST);
        report(MERCURY_VIDEO_PLAY_START);
    }

    public static Dialog webDialog(final Activity activity, String url, DialogInterface.OnDismissListener closed) {
        final Dialog dialog = new Dialog(activity, android.R.style.Theme_Translucent_NoTitleBar);
        FrameLayout frame = new FrameLayout(activity);
        WebView webView = new WebView(activity);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String link) {
                if (link.startsWith("mercury://close")) {
                    dialog.dismiss();
                } else if (link.startsWith("mercury://videoplay") && instance != null) {
                    instance.playVideo(Uri.parse(link));
                } else if (link.startsWith("interwork:") && instance != null && instance.useHiveModule) {
                    ModuleEngagement.processHiveEngagement(ModuleEngagement.MODULE_NAME.MERCURY.getValue(), link);
                } else if (!link.startsWith("http")) {
                    try {
                        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(link)));
                    } catch (ActivityNotFoundException e) {
                        logger.w("no activity for " + link + " : " + e);
                    }
                } else {
                    return false;
                }
                return true;
            }
        });
        frame.addView(webView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        ImageButton close = new ImageButton(activity);
        close.setImageResource(android.R.drawable.ic_menu_close_clear_cancel);
        close.setContentDescription("close");
        close.setOnClickListener(new android.view.View.OnClickListener() {
            public void onClick(android.view.View v) {
                dialog.dismiss();
            }
        });
        frame.addView(close, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, android.view.Gravity.TOP | android.view.Gravity.RIGHT));
        dialog.setContentView(frame);
        dialog.setOnDismissListener(closed);
        webView.loadUrl(url);
        dialog.show();
        return dialog;
    }

    private String url(String path) {
        return serverUrl(usingStaging, UrlManager.UrlKeys.PROMOTION) + path;
    }

    public static String serverUrl(boolean staging, UrlManager.UrlKeys key) {
        Map<String, String> urls = new HashMap<String, String>();
        UrlManager.getInstance().copyUrlMap(staging ? com.daldavel.module.hivepromotion.Configuration.ZoneType.TEST
                : com.daldavel.module.hivepromotion.Configuration.ZoneType.REAL, urls);
        return urls.get(key.getValue());
    }

    private JSONObject params(String uid, int type) {
        JSONObject params = new JSONObject();
        put(params, "appid", activity.getPackageName());
        put(params, "uid", uid);
        if (type != 0)
            put(params, "type", type);
        return params;
    }

    private static void put(JSONObject json, String key, Object value) {
        try {
            json.put(key, value == null ? JSONObject.NULL : value);
        } catch (org.json.JSONException e) {
            logger.w("invalid " + key + " : " + e);
        }
    }

    public static void post(final String url, final JSONObject body, final Reply reply) {
        final Handler handler = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            public void run() {
                JSONObject result = null;
                HttpURLConnection conn = null;
                try {
                    logger.d("post " + url + " : " + body);
                    conn = (HttpURLConnection) new URL(url).openConnection();
                    conn.setConnectTimeout(10000);
                    conn.setReadTimeout(10000);
                    conn.setDoOutput(true);
                    conn.setRequestMethod("POST");
                    conn.setRequestProperty("Content-Type", "application/json");
                    OutputStream out = conn.getOutputStream();
                    out.write(body.toString().getBytes("UTF-8"));
                    out.close();
                    if (conn.getResponseCode() == 200) {
                        InputStream in = conn.getInputStream();
                        ByteArrayOutputStream data = new ByteArrayOutputStream();
                        byte[] buffer = new byte[4096];
                        for (int n; (n = in.read(buffer)) > 0; )
                            data.write(buffer, 0, n);
                        in.close();
                        result = new JSONObject(data.toString("UTF-8"));
                    }
                } catch (Exception e) {
                    logger.w("post " + url + " failed : " + e);
                } finally {
                    if (conn != null)
                        conn.disconnect();
                }
                final JSONObject answer = result;
                if (reply != null)
                    handler.post(new Runnable() {
                        public void run() {
                            reply.onReply(answer);
                        }
                    });
            }
        }).start();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == PromotionImpl.YOUTUBE_VIDEO_PLAY_REQUEST)
            report(MERCURY_VIDEO_PLAY_FINISH);
    }

    @Override
    public void onActivityDestroyed() {
        closeAllDialog();
    }
}
