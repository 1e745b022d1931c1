/*
 * Wraps the imported Partytrack Track SDK as one tracking module. SetProperty, SetKeyMatchTable
 * and the flag setters store config, and Initialize starts the SDK session only when the app id
 * and key are usable. The send methods translate generic event names through eventTable before
 * calling Track. Every send checks isEnable first, so a disabled module drops events without
 * logging an error.
 */
package com.daldavel.module.tracking;

import android.app.Activity;
import android.text.TextUtils;

import it.partytrack.sdk.Track;

import org.json.JSONException;
import org.json.JSONObject;

public class C2STrackingPartyTrack extends C2STracking {

    private int appId = 0;
    private String appKey = null;
    private boolean optimizeFacebookAd = false;

    public C2STrackingPartyTrack(Activity _activity) {
        super(_activity);
        this.moduleName = "Partytrack";
    }

    public C2STrackingPartyTrack(Activity _activity, JSONObject table) {
        super(_activity, table);
        this.moduleName = "Partytrack";
    }

    @Override
    public void Initialize() {
        LogD("[" + moduleName + "] Initiaize.");
        LogD("[" + moduleName + "] debugMode : " + isDebugMode);
        LogD("[" + moduleName + "] appId : " + appId);
        LogD("[" + moduleName + "] appKey : " + appKey);

        // Needs a nonzero appId and a non-empty appKey; otherwise the SDK is never started and
        // only an error is logged.
        if (!(appId == 0 || appKey == null || appKey.isEmpty() || appKey.equals(""))) {
            // Set logging state
            Track.setDebugMode(isDebugMode);
            // If you want, you can disableAdvertisementOptimize facebook ad's.
            if (optimizeFacebookAd) {
                // A true optimizeFacebookAd flag leads to a call to disableAdvertisementOptimize.
                // Both this call and setDebugMode run before Track.start.
                Track.disableAdvertisementOptimize();
            }
            // Start session
            Track.start(context, appId, appKey);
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

    public void SetProperty(int _appId, String _appKey) {
        this.appId = _appId;
        this.appKey = _appKey;
    }

    @Override
    public void SetKeyMatchTable(JSONObject table) {
        this.eventTable = table;
    }

    @Override
    public void SendEvent(String name) {
        if (isEnable) {
            try {
                // Throws when the name is missing from the Matching table, so unmapped events are
                // logged and skipped. Example: with the table {"login":"Login"},
                // SendEvent("login") sends "Login".
                String changeName = eventTable.getString(name);
                LogD("[" + moduleName + "] SendEvent");
                LogD("[" + moduleName + "] input name : " + name);
                LogD("[" + moduleName + "] event name : " + changeName);
                Track.event(changeName);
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

            // The item name falls back from title to description to "untitle", and any gamePid is
            // appended in parentheses. Example: title "Gems" with gamePid "g10" gives "Gems(g10)";
            // no title, no description and no gamePid gives "untitle".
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

            // Reports the float price, currency and item count as given; no default currency is
            // applied here.
            Track.payment(sb.toString(),
                    info.getPriceFloat(),
                    info.currency,
                    info.itemCount);
        }
    }

    @Override
    public void SendRevenueEvent(String name, C2SRevenueInfo info) {
        if (isEnable && info != null) {
            LogD("[" + moduleName + "] SendRevenueEvent name : " + name);
            // Only the name "Purchase" is accepted, and it takes the same path as the
            // single-argument overload; other names are logged.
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

    public void SetOptimizeFacebookAd(boolean enable) {
        this.optimizeFacebookAd = enable;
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
