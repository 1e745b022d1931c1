package com.daldavel.module.offerwall;

import android.app.Activity;
import android.content.DialogInterface;

import com.daldavel.module.hivepromotion.base.UrlManager;
import com.daldavel.module.manager.AppStateAdapter;
import com.daldavel.module.mercury.Mercury;

import org.json.JSONException;
import org.json.JSONObject;

public class Offerwall extends AppStateAdapter {
    public static final int OFFERWALL_OPEN = -11;
    public static final int OFFERWALL_CLOSE = -12;
    public static final int OFFERWALL_NETWORK_DISCONNECT = -13;
    public static final int OFFERWALL_ACTIVATION = -14;
    public static final int OFFERWALL_DEACTIVATION = -15;

    public interface OfferwallCB {
        void offerwallCallBack(int result);
    }

    private final Activity activity;
    private boolean usingStaging = false;
    private OfferwallCB callBack = null;
    private int state = OFFERWALL_DEACTIVATION;

    public Offerwall(Activity activity) {
        this.activity = activity;
    }

    public void setLogged(boolean logged) {
        Mercury.logger.setLogged(logged);
    }

    public void initialize(String uid, boolean usingStaging, OfferwallCB callBack) {
        this.usingStaging = usingStaging;
        this.callBack = callBack;
        OfferwallData.setUID(uid);
        Mercury.post(url("/init"), params(null), new Mercury.Reply() {
            public void onReply(JSONObject reply) {
                if (reply != null)
                    setState(reply);
                report(state);
            }
        });
    }

    public void show() {
        showEx(null);
    }

    public void showEx(String additionalInfo) {
        Mercury.post(url("/show"), params(additionalInfo), new Mercury.Reply() {
            public void onReply(JSONObject reply) {
                if (reply == null || reply.optString("url").isEmpty()) {
                    report(OFFERWALL_NETWORK_DISCONNECT);
                    return;
                }
                setState(reply);
                Mercury.webDialog(activity, reply.optString("url"), new DialogInterface.OnDismissListener() {
                    public void onDismiss(DialogInterface dialog) {
                        report(OFFERWALL_CLOSE);
                    }
                });
                report(OFFERWALL_OPEN);
            }
        });
    }

    public int getOfferwallState() {
        return state;
    }

    private void setState(JSONObject reply) {
        state = "on".equals(reply.optString("state")) ? OFFERWALL_ACTIVATION : OFFERWALL_DEACTIVATION;
    }

    private void report(int result) {
        Mercury.logger.d("Offerwall", "callback : " + result);
        if (callBack != null)
            callBack.offerwallCallBack(result);
    }

    private String url(String path) {
        return Mercury.serverUrl(usingStaging, UrlManager.UrlKeys.PROMOTION_OFFERWALL) + path;
    }

    private JSONObject params(String additionalInfo) {
        JSONObject params = new JSONObject();
        try {
            params.put("appid", activity.getPackageName());
            params.put("uid", OfferwallData.getUID() == null ? JSONObject.NULL : OfferwallData.getUID());
            if (additionalInfo != null)
                params.put("additionalinfo", additionalInfo);
        } catch (JSONException e) {
            Mercury.logger.w("Offerwall params : " + e);
        }
        return params;
    }
}
