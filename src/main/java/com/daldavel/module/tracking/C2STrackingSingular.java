/*
 * Adapts the imported Singular SDK as one tracking module. Initialize builds a SingularConfig from
 * the stored API key and secret, then tries to give the SDK a push token. The send methods map
 * generic names through eventTable before calling Singular. Before each send it copies the shared
 * vid from C2STrackingManager into the SDK as the custom user id when that value is set. Revenue
 * reports build an item name from title, description and gamePid, and fill in a default for a
 * blank currency.
 */
package com.daldavel.module.tracking;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.singular.sdk.Singular;
import com.singular.sdk.SingularConfig;

import java.lang.reflect.Method;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class C2STrackingSingular extends C2STracking {
    private String apiKey = null;
    private String secretKey = null;

    public C2STrackingSingular(Activity _activity) {
        super(_activity);
        this.moduleName = "Singular";
    }

    public C2STrackingSingular(Activity _activity, JSONObject table) {
        super(_activity, table);
        this.moduleName = "Singular";
    }

    @Override
    public void Initialize() {
        LogD("[" + moduleName + "] Initiaize.");
        LogD("[" + moduleName + "] debugMode : " + isDebugMode);
        LogD("[" + moduleName + "] apiKey : " + apiKey);
        // Only whether a secret is present is logged; its value is masked.
        LogD("[" + moduleName + "] secretKey : " + (TextUtils.isEmpty(secretKey) ? "" : "****"));

        // Both keys must be non-empty; otherwise nothing is initialized and an error is logged.
        if (!(TextUtils.isEmpty(apiKey) || TextUtils.isEmpty(secretKey))) {
            SingularConfig config = new SingularConfig(apiKey, secretKey);
            if (isDebugMode) {
                config.withLoggingEnabled();
                config.withLogLevel(6);
            }
            Singular.init(context, config);
            // The push token lookup uses reflection, so neither push library is needed at compile
            // time. The SDK is already initialized at this point, so a failure here only logs.
            try {
                // use com.daldavel.module.push
                Class<?> pushClass = Class.forName("com.daldavel.module.push.Push");
                Method getInstance = pushClass.getDeclaredMethod("getInstance", Context.class);
                Object object = getInstance.invoke(null, context);
                Method getRegistrationId = object.getClass().getMethod("getRegistrationId");
                // The cast to String selects String.valueOf(Object), so a null id becomes the text
                // "null" and is passed on as the token.
                String result = String.valueOf((String) getRegistrationId.invoke(object));
                LogD("[" + moduleName + "] getRegistrationId[FCM] : " + result);
                Singular.setGCMDeviceToken(result);
            } catch (Exception e) {
                LogD("[" + moduleName + "] getRegistrationId[FCM] exception : " + e.toString());
                // use com.google.android.gcm.GCMRegistrar
                try {
                    // Falls back to the static GCMRegistrar.getRegistrationId(Context); if this
                    // also fails, the token is never set.
                    Class<?> gcm = Class.forName("com.google.android.gcm.GCMRegistrar");
                    Method getRegistrationId = gcm.getMethod("getRegistrationId", Context.class);
                    String result = String.valueOf((String) getRegistrationId.invoke(null, context));
                    LogD("[" + moduleName + "] getRegistrationId[GCM] : " + result);
                    Singular.setGCMDeviceToken(result);
                } catch (Exception ex) {
                    LogD("[" + moduleName + "] getRegistrationId[GCM] exception : " + ex.toString());
                }
            }
        } else {
            LogE("[" + moduleName + "] : Cannot initialize. (reason:invaild key.)");
        }
    }

    @Override
    public void SetShowLog(boolean logMode) {
        this.isShowLog = logMode;
    }

    @Override
    public void SetDebugMode(boolean logMode) {
        this.isDebugMode = logMode;
    }

    @Override
    public void SetEnable(boolean enable) {
        LogD("[" + moduleName + "] isEnable : " + enable);
        this.isEnable = enable;
    }

    public void SetProperty(String _apiKey, String _secretKey) {
        this.apiKey = _apiKey;
        this.secretKey = _secretKey;
    }

    @Override
    public void SetKeyMatchTable(JSONObject table) {
        this.eventTable = table;
    }

    @Override
    public void SendEvent(String name) {
        if (isEnable) {
            //GLOBAL VID
            if (!TextUtils.isEmpty(C2STrackingManager.GetVid())) {
                // Runs before every event so the SDK gets the latest vid; when vid is null or
                // empty this call is skipped.
                Singular.setCustomUserId(C2STrackingManager.GetVid());
            }
            try {
                // A name missing from the Matching table throws, so the event is logged and
                // dropped.
                String changeName = eventTable.getString(name);
                LogD("[" + moduleName + "] SendEvent");
                LogD("[" + moduleName + "] input name : " + name);
                LogD("[" + moduleName + "] event name : " + changeName);
                Singular.event(changeName);
            } catch (JSONException e) {
                e.printStackTrace();
                LogE("[" + moduleName + "] SendEvent no match event name.");
            }
        }
    }

    @Override
    public void SendRevenueEvent(C2SRevenueInfo info) {
        if (isEnable && info != null) {
            LogD("[" + moduleName + "] SendRevenueEvent");
            LogD("[" + moduleName + "] price : " + info.getPriceFloat());
            LogD("[" + moduleName + "] currency : " + info.currency);
            LogD("[" + moduleName + "] itemCount : " + info.itemCount);
            LogD("[" + moduleName + "] refId : " + info.refId);

            StringBuilder sb = new StringBuilder();

            // Same item name rule as the Partytrack module: title, else description, else
            // "untitle", plus "(gamePid)" when a gamePid is present.
            String check = info.title;
            if (TextUtils.isEmpty(check)) {
                check = info.description;
            }
            sb.append((TextUtils.isEmpty(check)) ? "untitle" : check);
            if (!TextUtils.isEmpty(info.gamePid)) {
                sb.append("(");
                sb.append(info.gamePid);
                sb.append(")");
            }
            LogD("[" + moduleName + "] itemName : " + sb.toString());

            //GLOBAL VID
            if (!TextUtils.isEmpty(C2STrackingManager.GetVid())) {
                Singular.setCustomUserId(C2STrackingManager.GetVid());
            }
            // Writes the default into the caller's info object, so any module that handles the
            // same info afterwards also sees "KRW".
            if (TextUtils.isEmpty(info.currency)) {
                info.currency = "KRW";
            }
            // The currency is upper-cased with Locale.US, so the result does not depend on the
            // device locale. The price is passed both as the revenue amount and as the last
            // argument, with the fixed product category "Inapp_Item".
            Singular.revenue(
                    info.currency.toUpperCase(Locale.US),
                    info.getPriceDouble(),
                    info.refId,
                    sb.toString(),
                    "Inapp_Item",
                    info.itemCount,
                    info.getPriceDouble());
        }
    }

    @Override
    public void SendRevenueEvent(String name, C2SRevenueInfo info) {
        if (isEnable && info != null) {
            LogD("[" + moduleName + "] SendRevenueEvent name : " + name);
            // Only "Purchase" is forwarded to the single-argument overload; other names are logged
            // and ignored.
            if (name.equals("Purchase")) {
                SendRevenueEvent(info);
            } else {
                LogD("[" + moduleName + "] SendRevenueEvent no match event name : [" + name + "]");
            }
        }
    }

    // life cycle (onResume, onPause, onStart, onStop)
    @Override
    public void onResume() {
        LogD("[" + moduleName + "] onResume");
        // not used
    }

    @Override
    public void onPause() {
        LogD("[" + moduleName + "] onPause");
        // not used
    }

    @Override
    public void onStart() {
        // not used
    }

    @Override
    public void onStop() {
        // not used
    }
}
