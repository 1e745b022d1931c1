/*
 * Builds one shared hub that reads a JSON config, creates up to three tracking modules (keys
 * "Partytrack", "Adjust" and "Singular"), and passes every event, revenue report and lifecycle
 * call to each module registered in moduleMap. Start must run first. It stores the activity and
 * config, then Initialize parses each section, configures the module, and registers it only if all
 * its required keys parse. Callers send events by a generic name, and each module maps that name
 * through its own "Matching" table. SetItemList supplies a store item list so revenue can be
 * reported by pid, and the static vid and refId values are read by modules such as the Singular
 * one.
 */
package com.daldavel.module.tracking;

import android.app.Activity;
import android.os.Handler;
import android.util.Log;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class C2STrackingManager {
    public final static String ModuleName_PartyTrack = "Partytrack";
    public final static String ModuleName_Adjust = "Adjust";
    public final static String ModuleName_Singular = "Singular";

    /**
     * Set once by Start and never replaced; getInstance returns null until then.
     */
    private static C2STrackingManager _instance;

    public static C2STrackingManager getInstance(){
        return _instance;
    }
    /**
     * Only the first call uses its arguments; later calls return the existing instance and ignore
     * the new activity and config. Initialize runs after both fields are set because it reads
     * them.
     */
    public static C2STrackingManager Start(Activity activity, JSONObject jsonArgs) {
        if (_instance == null) {
            _instance = new C2STrackingManager();
            _instance.activity = activity;
            _instance.jsonArg = jsonArgs;
            _instance.Initialize();
        }
        return _instance;
    }

    private Activity activity = null;
    private JSONObject jsonArg = null;
    private JSONObject jsonArgPartyTrack = null;
    private JSONObject jsonArgAdjust = null;
    private JSONObject jsonArgSingular = null;

    private C2STrackingPartyTrack modulePartyTrack = null;
    private C2STrackingAdjust moduleAdjust = null;
    private C2STrackingSingular moduleSingular = null;

    /**
     * Holds only modules whose config section parsed fully, and every send and lifecycle method
     * iterates it. HashMap gives no fixed order between modules.
     */
    private Map<String, C2STracking> moduleMap = new HashMap<String, C2STracking>();

    /**
     * Store item list from SetItemList, searched by getItemInfoFromPid; null until set.
     */
    private ArrayList<C2SRevenueInfo> items = null;

    private String TAG = "C2STrackingManager";
    /**
     * Set only from the config's debugMode flag; LogD, LogI and LogE print nothing while it is
     * false.
     */
    private boolean isShowLog = false;

    private void Initialize() {
        Log.i(TAG, "C2STrackingManager Intialize. " + C2STrackingConstants.getVersion());

        // A null config leaves moduleMap empty, so later sends and lifecycle calls do nothing.
        if (jsonArg != null) {
            boolean showLog = false;
            // A missing or non-boolean debugMode throws here, which leaves both logging and debug
            // mode off.
            try {
                showLog = jsonArg.getBoolean("debugMode");
                if (showLog) {
                    isShowLog = true;
                }
                LogD("C2STrackingModule debug mode : " + "" + showLog);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            // party track
            try {
                // Each module section has its own try block, so a missing or malformed section
                // skips only that module. The put at the end of the block is reached only after
                // every required key (appID, appKey, Matching) has been read, so a partial section
                // is never registered.
                jsonArgPartyTrack = jsonArg.getJSONObject(ModuleName_PartyTrack);
                LogD("argPartyTrack");
                modulePartyTrack = new C2STrackingPartyTrack(activity);
                int appID = jsonArgPartyTrack.getInt("appID");
                String appKey = jsonArgPartyTrack.getString("appKey");

                modulePartyTrack.SetProperty(appID, appKey);
                // Set Event Name Table
                JSONObject table = jsonArgPartyTrack.getJSONObject("Matching");
                modulePartyTrack.SetKeyMatchTable(table);
                LogD("argPartyTrack Table : " + table.toString());
                moduleMap.put(ModuleName_PartyTrack, modulePartyTrack);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // Set disableAdvertisementOptimize
            if (modulePartyTrack != null) {
                // This optional flag is read only if the module object was created; a missing key
                // keeps the module's default of false.
                try {
                    boolean optimizeFacebookAd = jsonArgPartyTrack.getBoolean("optimizeFacebookAd");
                    modulePartyTrack.SetOptimizeFacebookAd(optimizeFacebookAd);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            // Adjust
            try {
                // Requires appToken and Matching; AppSecretInfo is optional and is passed through
                // only when present.
                jsonArgAdjust = jsonArg.getJSONObject(ModuleName_Adjust);
                LogD("argAdjust");
                moduleAdjust = new C2STrackingAdjust(activity);
                String appToken = jsonArgAdjust.getString("appToken");

                moduleAdjust.SetProperty(appToken);

                // set Adjust App Secret.
                if (jsonArgAdjust.has("AppSecretInfo")) {
                    JSONObject secretInfo = jsonArgAdjust.getJSONObject("AppSecretInfo");
                    moduleAdjust.SetAppSecret(secretInfo);
                    if (secretInfo == null) {
                        LogD("argAdjust secretInfo is null.");
                    } else {
                        LogD("argAdjust secretInfo is set.");
                    }
                }

                // Set Event Token Table
                JSONObject table = jsonArgAdjust.getJSONObject("Matching");
                moduleAdjust.SetKeyMatchTable(table);
                LogD("argAdjust Table : " + table.toString());
                moduleMap.put(ModuleName_Adjust, moduleAdjust);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // singular
            try {
                // Requires apiKey, secretKey and Matching; as above, any missing key leaves the
                // module out of moduleMap.
                jsonArgSingular = jsonArg.getJSONObject(ModuleName_Singular);
                LogD("argSingular");
                moduleSingular = new C2STrackingSingular(activity);
                String apiKey = jsonArgSingular.getString("apiKey");
                String secretKey = jsonArgSingular.getString("secretKey");

                moduleSingular.SetProperty(apiKey, secretKey);

                // Set Event Token Table
                JSONObject table = jsonArgSingular.getJSONObject("Matching");
                moduleSingular.SetKeyMatchTable(table);
                LogD("argSingular Table : " + table.toString());
                moduleMap.put(ModuleName_Singular, moduleSingular);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            // Show Toast, (Debug Mode only)
            if (showLog) {
                showDebugToast();
            }

            // Init module
            if (moduleMap != null) {
                // The logging and debug flags are set before Initialize because each module's
                // Initialize logs and reads isDebugMode. onResume follows at once, so modules
                // start as if the activity had just resumed.
                for (C2STracking item : moduleMap.values()) {
                    item.SetShowLog(isShowLog);
                    item.SetDebugMode(showLog);
                    item.Initialize();
                    item.onResume();
                }
            }
        }
    }

    /**
     * Passes the generic name unchanged; each module translates it through its own Matching table
     * and skips names the table lacks.
     */
    public void SendEvent(String eventName) {
        for (C2STracking item : moduleMap.values()) {
            item.SendEvent(eventName);
        }
    }

    /**
     * Resolves the pid against the list from SetItemList, so nothing is sent until that list is
     * set and contains the pid.
     */
    public void SendRevenueEventFromPid(String pid) {
        if (pid != null) {
            C2SRevenueInfo info = getItemInfoFromPid(pid);
            if (info != null) {
                for (C2STracking item : moduleMap.values()) {
                    item.SendRevenueEvent(info);
                }
            } else {
                LogD("SendRevenueEventFromPid revenue info is null. Check revenue info.");
            }
        } else {
            LogD("SendRevenueEventFromPid param [pid] is null. Check your pid.");
        }
    }

    public void SendRevenueEvent(C2SRevenueInfo info) {
        if (info != null) {
            for (C2STracking item : moduleMap.values()) {
                item.SendRevenueEvent(info);
            }
        } else {
            LogD("SendRevenuEvent param [info] is null. Check your Revenue info.");
        }
    }

    /**
     * The name is forwarded to each module, which decides whether to accept it; the Partytrack and
     * Singular modules accept only "Purchase".
     */
    public void SendRevenueEvent(String name, C2SRevenueInfo info) {
        if (info != null) {
            for (C2STracking item : moduleMap.values()) {
                item.SendRevenueEvent(name, info);
            }
        } else {
            LogD("SendRevenuEvent param [info] is null. Check your Revenue info.");
        }
    }

    public void SetKeyMatchTable(JSONObject eventTable) {

    }

    /**
     * Keeps the caller's list object itself, so later changes to that list affect lookups. The
     * loop only writes debug logs.
     */
    public void SetItemList(ArrayList<C2SRevenueInfo> items) {
        this.items = items;
        for (C2SRevenueInfo item : items) {
            LogD("============================");
            LogD("pid " + item.pid);
            LogD("currency " + item.currency);
            LogD("amountMicros " + item.amountMicros);
            LogD("description " + item.description);
            LogD("title " + item.title);
            LogD("formattedString " + item.formattedString);
        }
    }

    /**
     * Scans the list in order and returns the first entry whose pid equals the argument, or null
     * when the list is unset or nothing matches. Example: with entries whose pids are "a" and "b",
     * a lookup of "b" returns the second entry.
     */
    public C2SRevenueInfo getItemInfoFromPid(String pid) {
        LogD("getItemInfoFromPid call.");
        if (items != null) {
            LogD("getItemInfoFromPid pid : " + pid);
            for (C2SRevenueInfo item : items) {
                if (item.pid.equals(pid)) {
                    LogD("getItemInfoFromPid items has pid.");
                    return item;
                }
            }
        }
        LogD("getItemInfoFromPid is null.");
        return null;
    }

    /**
     * Unknown names are logged and ignored. The flag is stored on the module, and its send methods
     * check it before doing anything.
     */
    public void SetEnable(String moduleName, boolean isEnable) {
        if (moduleMap != null) {
            LogD("C2STrackingManager SetEnable moduleName : " + moduleName);
            if (moduleMap.containsKey(moduleName)) {
                moduleMap.get(moduleName).SetEnable(isEnable);
            } else {
                LogD("Cannot found moduleName.");
            }
        } else {
            LogD("Cannot found module..");
        }
    }


    // GLOBAL VID
    private static String vid;

    /**
     * Static, so it is shared across the process and read by modules when they send; the Singular
     * module uses it as the custom user id.
     */
    public static void SetVid(String _vid) {
        vid = _vid;
    }

    public static String GetVid() {
        return vid;
    }

    // GLOBAL refId
    private static String refId;

    /**
     * Static like vid, but reset leaves it unchanged.
     */
    public static void SetRefId(String _refId) {
        refId = _refId;
    }

    public static String GetRefId() {
        return refId;
    }

    public void showDebugToast() {
        // Posts to the activity's main looper, so the toast appears on the UI thread whichever
        // thread calls this.
        Handler handler = new Handler(activity.getMainLooper());
        handler.post(new Runnable() {
            public void run() {
                Toast toast = Toast.makeText(activity, "Daldavel Tracking Module Debug Mode", Toast.LENGTH_LONG);
                toast.show();
            }
        });
    }

    /**
     * Clears only vid; the modules and refId are kept.
     */
    public void reset() {
        // Reset Global Property
        vid = null;
    }

    // life cycle (onResume, onPause, onStart, onStop)

    public void onResume() {
        // Each lifecycle method forwards to every registered module in turn; only the LogI output
        // depends on isShowLog.
        if (moduleMap != null) {
            LogI("onResume");
            for (C2STracking item : moduleMap.values()) {
                item.onResume();
            }
        }
    }

    public void onPause() {
        if (moduleMap != null) {
            LogI("onPause");
            for (C2STracking item : moduleMap.values()) {
                item.onPause();
            }
        }
    }

    public void onStart() {
        if (moduleMap != null) {
            LogI("onStart");
            for (C2STracking item : moduleMap.values()) {
                item.onStart();
            }
        }
    }

    public void onStop() {
        if (moduleMap != null) {
            LogI("onStop");
            for (C2STracking item : moduleMap.values()) {
                item.onStop();
            }
        }
    }

    /**
     * Checked on each call, so messages logged before debugMode is parsed are dropped. The version
     * line in Initialize uses Log.i directly and always prints.
     */
    private void LogD(String msg) {
        if (isShowLog) {
            Log.d(TAG, msg);
        }
    }

    private void LogI(String msg) {
        if (isShowLog) {
            Log.i(TAG, msg);
        }
    }

    private void LogE(String msg) {
        if (isShowLog) {
            Log.e(TAG, msg);
        }
    }
}
