/*
 * Wraps a C2STrackingManager that the constructor starts with the current activity and the
 * constructor argument as JSON. The static SendEvent and SetEnable families accept either a JSON
 * string or a C2SModuleArgument. They reach the manager through the inherited static tracking
 * instance, so that instance must exist before any of them is called. Activity lifecycle hooks
 * forward pause, resume, start and stop to the manager when it is non-null. The constructor also
 * records the app version code in the activity's preferences and sends an "Update" event when it
 * has grown.
 */
package com.daldavel.module;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.util.Log;

import com.daldavel.module.tracking.C2SRevenueInfo;
import com.daldavel.module.tracking.C2STrackingManager;

import java.util.ArrayList;

import org.json.JSONObject;

public class C2SModuleTracker extends C2SModule
{
    private static String TAG;
    /**
     * Preferences key under which the last seen version code is stored.
     */
    private static String TRACKING_UPDATE_CHECK;
    /**
     * Public and checked for null in every lifecycle forward and in reset.
     */
    public C2STrackingManager libTracking;
    private int currentMarket;
    private String pid;
    
    static {
        C2SModuleTracker.TAG = "C2STracking";
        C2SModuleTracker.TRACKING_UPDATE_CHECK = "trackingupdateeventcheck";
    }
    
    /**
     * Start must run before updateVersionCheck, because that method sends its "Update" event
     * through libTracking. weakActivity must already hold a live activity.
     */
    public C2SModuleTracker(final C2SModuleArgument c2SModuleArgument) {
        this.libTracking = null;
        this.pid = null;
        this.currentMarket = 0;
        Log.d(C2SModuleTracker.TAG, "C2SModuleTracker create.");
        this.libTracking = C2STrackingManager.Start(C2SModuleTracker.weakActivity.get(), c2SModuleArgument.toJSONObject());
        this.updateVersionCheck();
    }
    
    /**
     * A null or empty string gives a null argument, which the core overload turns into an empty
     * one and then rejects for lacking "event". Bad JSON returns InvalidJsonFormat carrying the
     * parser's message.
     */
    public static C2SModuleError SendEvent(final String argJson) {
        C2SModuleArgument c2SModuleArgument = null;
        if (argJson != null && !argJson.isEmpty()) {
            try {
                c2SModuleArgument = C2SModuleTracker.gson.fromJson(argJson, C2SModuleArgument.class);
            }
            catch (Exception ex) {
                return new C2SModuleError(ex.getMessage(), C2SModuleError.Code.InvalidJsonFormat);
            }
        }
        return SendEvent(c2SModuleArgument, null);
    }
    
    /**
     * Same parsing rules as the single-argument string overload, but the caller's completion
     * handler is passed on.
     */
    public static C2SModuleError SendEvent(final String argJson, final C2SModuleCompletionHandler c2SModuleCompletionHandler) {
        C2SModuleArgument c2SModuleArgument = null;
        if (argJson != null && !argJson.isEmpty()) {
            try {
                c2SModuleArgument = C2SModuleTracker.gson.fromJson(argJson, C2SModuleArgument.class);
            }
            catch (Exception ex) {
                return new C2SModuleError(ex.getMessage(), C2SModuleError.Code.InvalidJsonFormat);
            }
        }
        return SendEvent(c2SModuleArgument, c2SModuleCompletionHandler);
    }
    
    public static C2SModuleError SendEvent(final C2SModuleArgument c2SModuleArgument) {
        return SendEvent(c2SModuleArgument, null);
    }
    
    /**
     * Errors come back as return values rather than exceptions, and success is a C2SModuleError
     * built with no arguments. For example, {"event":"login"} sends a plain event, while adding a
     * "revenue" object sends a revenue event instead.
     */
    public static C2SModuleError SendEvent(C2SModuleArgument handler, C2SModuleCompletionHandler handlerForCompletion) {
        if (handler == null) {
            handler = new C2SModuleArgument();
        }
        if (handlerForCompletion == null) {
            handlerForCompletion = new C2SModuleCompletionHandler() {
                @Override
                public void onComplete(final C2SModuleArgument c2SModuleArgument, final C2SModuleError c2SModuleError) {
                    C2SModuleTracker.delegate.C2SModuleResult(C2SModuleApi.TrackingSendEvent, c2SModuleArgument, c2SModuleError);
                }
            };
        }
        // The event name is mandatory; without it nothing is sent.
        final String string = handler.getString("event");
        if (string == null) {
            return new C2SModuleError("Tracking event name is missing", C2SModuleError.Code.InvalidArg);
        }
        if (handler.getObject("revenue") == null) {
            C2SModuleTracker.tracking.libTracking.SendEvent(string);
        }
        else {
            try {
                // "revenue" must be a nested C2SModuleArgument; any other type fails the cast and
                // lands in the catch below. title, description, itemCount, currency and price are
                // all required, and getString and getInt throw when a key is missing.
                final JSONObject jsonObject = ((C2SModuleArgument)handler.getObject("revenue")).toJSONObject();
                final C2SRevenueInfo c2SRevenueInfo = new C2SRevenueInfo();
                c2SRevenueInfo.title = jsonObject.getString("title");
                c2SRevenueInfo.description = jsonObject.getString("description");
                c2SRevenueInfo.itemCount = jsonObject.getInt("itemCount");
                c2SRevenueInfo.currency = jsonObject.getString("currency");
                c2SRevenueInfo.price = jsonObject.getString("price");
                // isNull is true both for an absent key and for JSON null, so in either case refId
                // is left unset.
                if (!jsonObject.isNull("transactionId")) {
                    c2SRevenueInfo.refId = jsonObject.getString("transactionId");
                }
                C2SModuleTracker.tracking.libTracking.SendRevenueEvent(c2SRevenueInfo);
            }
            catch (Exception ex) {
                // A bad cast, a missing key or a wrong type all collapse into this one InvalidArg
                // error.
                return new C2SModuleError("Tracking revenue info is missing", C2SModuleError.Code.InvalidArg);
            }
        }
        return new C2SModuleError();
    }
    
    public static C2SModuleError SetEnable(final String argJson) {
        C2SModuleArgument c2SModuleArgument = null;
        if (argJson != null && !argJson.isEmpty()) {
            try {
                c2SModuleArgument = C2SModuleTracker.gson.fromJson(argJson, C2SModuleArgument.class);
            }
            catch (Exception ex) {
                return new C2SModuleError(ex.getMessage(), C2SModuleError.Code.InvalidJsonFormat);
            }
        }
        return SetEnable(c2SModuleArgument, null);
    }
    
    public static C2SModuleError SetEnable(final String argJson, final C2SModuleCompletionHandler c2SModuleCompletionHandler) {
        C2SModuleArgument c2SModuleArgument = null;
        if (argJson != null && !argJson.isEmpty()) {
            try {
                c2SModuleArgument = C2SModuleTracker.gson.fromJson(argJson, C2SModuleArgument.class);
            }
            catch (Exception ex) {
                return new C2SModuleError(ex.getMessage(), C2SModuleError.Code.InvalidJsonFormat);
            }
        }
        return SetEnable(c2SModuleArgument, c2SModuleCompletionHandler);
    }
    
    public static C2SModuleError SetEnable(final C2SModuleArgument c2SModuleArgument) {
        return SetEnable(c2SModuleArgument, null);
    }
    
    /**
     * Each key of the argument names a tracking module and its boolean value switches it. For
     * example, {"a":true,"b":false} calls SetEnable("a", true) and then SetEnable("b", false).
     */
    public static C2SModuleError SetEnable(C2SModuleArgument handler, C2SModuleCompletionHandler handlerForCompletion) {
        if (handler == null) {
            handler = new C2SModuleArgument();
        }
        if (handlerForCompletion == null) {
            handlerForCompletion = new C2SModuleCompletionHandler() {
                @Override
                public void onComplete(final C2SModuleArgument c2SModuleArgument, final C2SModuleError c2SModuleError) {
                    C2SModuleTracker.delegate.C2SModuleResult(C2SModuleApi.TrackingSetEnable, c2SModuleArgument, c2SModuleError);
                }
            };
        }
        // An empty argument, including one from a null or empty JSON string, is rejected before
        // any module is touched.
        if (handler.keySet().size() == 0) {
            return new C2SModuleError("Tracking module name is missing.", C2SModuleError.Code.InvalidArg);
        }
        for (final String s : handler.keySet()) {
            C2SModuleTracker.tracking.libTracking.SetEnable(s, handler.getBoolean(s));
        }
        return new C2SModuleError();
    }
    
    // Sends an "Update" event when the version code grew since the last stored one.
    private void updateVersionCheck() {
        try {
            final Context applicationContext = C2SModuleTracker.weakActivity.get().getApplicationContext();
            final int versionCode = applicationContext.getPackageManager().getPackageInfo(applicationContext.getPackageName(), 0).versionCode;
            // Mode 0 is MODE_PRIVATE, and getPreferences is scoped to this activity, so the stored
            // version belongs to it.
            final SharedPreferences preferences = C2SModuleTracker.weakActivity.get().getPreferences(0);
            // A stored value of 0 means no version was recorded yet, so a first run stores the
            // code without sending "Update". For example, stored 12 and current 13 sends the
            // event, stored 0 and current 13 does not, and stored 13 and current 13 does not.
            final int lastVersionCode = preferences.getInt(C2SModuleTracker.TRACKING_UPDATE_CHECK, 0);
            if (lastVersionCode > 0 && versionCode > lastVersionCode) {
                this.libTracking.SendEvent("Update");
            }
            // The current code is written on every start, even without an event, so the next
            // comparison uses this version. commit writes synchronously.
            final SharedPreferences.Editor edit = preferences.edit();
            edit.putInt(C2SModuleTracker.TRACKING_UPDATE_CHECK, versionCode);
            edit.commit();
        }
        catch (PackageManager.NameNotFoundException ex) {
            Log.d(C2SModuleTracker.TAG, "C2SModuleTracker VersionCode failed. (NameNotFoundException)");
        }
        catch (Exception ex2) {
            Log.d(C2SModuleTracker.TAG, "C2SModuleTracker VersionCode failed. (Exception)");
        }
    }
    
    /**
     * currentMarket and pid are only stored and returned here; nothing else in this class reads
     * them.
     */
    public int getCurrentMarket() {
        return this.currentMarket;
    }
    
    public String getItemPid() {
        return this.pid;
    }
    
    @Override
    public void onActivityResultInternal(final int requestCode, final int resultCode, final Intent data) {
    }
    
    @Override
    public void onDestroyInternal() {
    }
    
    @Override
    public void onNewIntentInternal(final Intent intent) {
    }
    
    @Override
    public void onPauseInternal() {
        if (this.libTracking != null) {
            this.libTracking.onPause();
        }
    }
    
    @Override
    public void onRequestPermissionsResult(final int requestCode, final String[] permissions, final int[] grantResults) {
    }
    
    @Override
    public void onRestartInternal() {
    }
    
    @Override
    public void onResumeInternal() {
        if (this.libTracking != null) {
            this.libTracking.onResume();
        }
    }
    
    @Override
    public void onStartInternal() {
        if (this.libTracking != null) {
            this.libTracking.onStart();
        }
    }
    
    @Override
    public void onStopInternal() {
        if (this.libTracking != null) {
            this.libTracking.onStop();
        }
    }
    
    @Override
    public void onWindowFocusChangedInternal(final boolean hasFocus) {
    }
    
    public void reset() {
        if (this.libTracking != null) {
            this.libTracking.reset();
        }
    }
    
    public void setCurrentMarket(final int currentMarket) {
        this.currentMarket = currentMarket;
    }
    
    /**
     * A null or empty list is ignored without calling the manager.
     */
    public void setItemList(final ArrayList<C2SRevenueInfo> list) {
        if (this.libTracking != null && list != null && list.size() > 0) {
            this.libTracking.SetItemList(list);
        }
    }
    
    public void setItemPid(final String pid) {
        this.pid = pid;
    }
}
