/*
 * Static helpers that read facts about the running app, device, locale and network; fetch the
 * advertising ID and limit-ad-tracking flag through reflection; and convert between public-field
 * objects, maps and JSON. The only shared state is one cached advertising ID, which
 * updateAdvertisingId writes from a background thread and getAdvertisingId reads. The display and
 * status-bar helpers take their Activity or Context from Configuration rather than from their
 * arguments, so Configuration must be set up before they are called. Most getters catch their own
 * exceptions and return null, an empty string, -1 or false instead of throwing.
 */
package com.daldavel.module.hivepromotion.base;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ClipData;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Point;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.NetworkInfo.State;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.support.v4.content.PermissionChecker;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;

import com.daldavel.module.hivepromotion.Configuration;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.math.BigInteger;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.SimpleTimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every member is static, so callers use the class without creating an instance.
 */
public class Android {

    /**
     * Cached advertising ID. It stays null until the first updateAdvertisingId callback runs, and
     * that callback also sets it back to null when the lookup fails.
     */
    private static String _advertising_id = null;

    /**
     * Looks up this app's ApplicationInfo by its own package name and returns the name recorded
     * there. Any failure, including an unknown package, is logged and gives null.
     */
    public static String getPackageName(Context context) {
        try {
            PackageManager pm = context.getPackageManager();
            String packageName = context.getPackageName();
            int fllag = PackageManager.GET_META_DATA;
            ApplicationInfo app = pm.getApplicationInfo(packageName, fllag);
            return app.packageName;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Returns the app's user-visible label as resolved by the PackageManager, or an empty string
     * when context is null.
     */
    public static String getApplicationName(Context context) {
        if(context != null) {
            return context.getApplicationInfo().loadLabel(context.getPackageManager()).toString();
        }

        return "";
    }

    /**
     * Returns the versionName of this app's own package. It is null if the lookup throws, and
     * callers must allow for null.
     */
    public static String getAppVersion(Context context) {

        try {
            PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return pInfo.versionName;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Returns the integer versionCode of this app's package. A failed lookup gives -1, which no
     * installed package reports, so callers can test for it.
     */
    public static int getAppVersionCode(Context context) {

        try {

            PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return pInfo.versionCode;
        } catch (Exception e) {
            e.printStackTrace();
            return -1;
        }

    }

    /**
     * Reads one string entry from the application's manifest meta-data.
     */
    public static String getMetaString(Context context, String key) {
        String value = null;

        try {
            ApplicationInfo appInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            Bundle bundle = appInfo.metaData;
            // When the app declares no meta-data the bundle is null, and the resulting exception
            // is caught below so the method returns null.
            value = bundle.getString(key);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }

        return value;
    }

    /**
     * Returns a boxed Boolean that is true only when the check reports PERMISSION_GRANTED. Any
     * other result, or an exception, gives false.
     */
    public static Boolean isGrantedPermission(Context context, String permission) {
        try {

            // PermissionChecker also honours the app-op state, so a permission that is declared
            // but revoked through app ops still counts as not granted.
            int result = PermissionChecker.checkCallingOrSelfPermission(context, permission);
            boolean isGrantedPermission = (result == PermissionChecker.PERMISSION_GRANTED);
            if (isGrantedPermission) {
                return true;
            }

        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }

        return false;

    }

    /**
     * Returns the Settings.Secure ANDROID_ID for this device and app signing key. Unlike most
     * getters here it catches nothing, so a null context throws.
     */
    public static String getAndroidId(Context context) {
        String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);

        return androidId;
    }

    /**
     * Despite its name, this returns the current time as "yyyy-MM-dd HH:mm:ss" at zero UTC offset.
     * Setting the GMT calendar on the formatter makes the output ignore the device's own time
     * zone.
     */
    @SuppressLint("SimpleDateFormat")
    public static String getTimeZone() {
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Calendar cal = Calendar.getInstance(new SimpleTimeZone(0, "GMT"));
        dateFormat.setCalendar(cal);

        String dateTime = dateFormat.format(cal.getTime());
        return dateTime;
    }

    public static String getDeviceModel() {
        try {
            String deviceModel = Build.MODEL;
            return deviceModel;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }

    }

    /**
     * Reads the telephony device identifier. On API 23 and above it returns null before touching
     * TelephonyManager unless READ_PHONE_STATE has been granted at runtime. Below API 23 the
     * manifest grant is assumed, and any exception still gives null.
     */
    public static String getDeviceID(Context context) {
        try {

            if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) && (Android.isGrantedPermission(context, Manifest.permission.READ_PHONE_STATE) == false)) {
                return null;
            }

            TelephonyManager tm = null;
            tm = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
            String deviceId = tm.getDeviceId();
            return deviceId;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }

    }

    /**
     * Returns the full physical screen size in pixels from the Activity held by Configuration. The
     * context argument is used only by the fallback. With no Activity it logs an error and returns
     * (0, 0), so callers must treat zero as unknown.
     */
    @SuppressLint("NewApi")
    public static Point getRealDisplaySize(Context context) {
        Activity activity = Configuration.getActivity();
        if (activity == null) {
            Log.e("HIVE", "Android.java getRealDisplaySize activity is null.");
            return new Point(0, 0);
        }

        Point pt = new Point();
        Display display = activity.getWindowManager().getDefaultDisplay();

        // getRealSize exists from API 17 and includes system decoration areas. Older devices fall
        // back to getDisplaySize, which reports only the usable area.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            display.getRealSize(pt);
            int x = pt.x;
            int y = pt.y;
            return new Point(x, y);
        } else {
            return Android.getDisplaySize(context);
        }
    }

    /**
     * Returns the usable display size in pixels, using the same Configuration Activity as
     * getRealDisplaySize and the same (0, 0) result when it is missing. From API 13 it uses
     * Display.getSize; below that it reads the deprecated DisplayMetrics width and height.
     */
    @SuppressWarnings("deprecation")
    @SuppressLint("NewApi")
    public static Point getDisplaySize(Context context) {
        Activity activity = Configuration.getActivity();
        if (activity == null) {
            Log.e("HIVE", "Android.java getDisplaySize activity is null.");
            return new Point(0, 0);
        }

        Point pt = new Point();
        Display display = activity.getWindowManager().getDefaultDisplay();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
            display.getSize(pt);
            int x = pt.x;
            int y = pt.y;
            return new Point(x, y);
        } else {
            DisplayMetrics dm = new DisplayMetrics();
            display.getMetrics(dm);
            int x = dm.widthPixels;
            int y = dm.heightPixels;
            return new Point(x, y);
        }
    }

    public static String getOSVersion() {
        try {
            String osVersion = Build.VERSION.RELEASE;
            return osVersion;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }

    }

    public static int getOSVersionCode() {
        return Build.VERSION.SDK_INT;
    }

    /**
     * Returns the hardware serial string. Below API 9 Build.SERIAL does not exist, so it calls the
     * hidden SystemProperties.get("ro.serialno") by reflection, and any reflection failure is
     * swallowed and leaves null.
     */
    public static String getDeviceSerialNumber() {
        String strDeviceSerial = null;
        if (Build.VERSION.SDK_INT < 9) {
            try {
                Class systemPropertiesClass = Class.forName("android.os.SystemProperties");

                Method method = systemPropertiesClass.getMethod("get",
                        new Class[] { String.class });

                strDeviceSerial = (String) method.invoke(
                        systemPropertiesClass, new Object[] { "ro.serialno" });
            } catch (Exception e) {
            }

        } else {
            strDeviceSerial = Build.SERIAL;
        }

        return strDeviceSerial;
    }

    /**
     * Returns the default locale's country upper-cased with US rules so the result does not depend
     * on the device locale. For example, a default locale en_us gives "US". An empty country gives
     * null.
     */
    public static String getCountry() {
        try {
            String country = Locale.getDefault().getCountry().toUpperCase(Locale.US);
            if (!TextUtils.isEmpty(country)) {
                return country;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }

        return null;
    }

    /**
     * Returns the default locale's language lower-cased with US rules, or null when the locale has
     * no language.
     */
    public static String getLanguage() {
        try {
            String language = Locale.getDefault().getLanguage().toLowerCase(Locale.US);
            if (!TextUtils.isEmpty(language)) {
                return language;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }

        return null;

    }

    /**
     * Callback for getAsyncAdvertisingID. It is invoked on the worker thread, or on the caller's
     * thread if the thread could not be started. A null argument means the ID could not be read.
     */
    static public interface OnGetAsyncAdvertisingIDListener {
        public void onGetAsyncAdvertisingIDListener(String advertisingID);

    }

    /**
     * Reads the advertising ID on the calling thread by reflecting on the Play services
     * AdvertisingIdClient, so the app compiles and runs without that library; a missing class or
     * method just gives null. The underlying call blocks, so callers should stay off the main
     * thread. Being static synchronized, it shares one lock with getSyncIsLimitAdTracking.
     */
    @SuppressWarnings({ "rawtypes", "unchecked" })
    public static synchronized String getSyncAdvertisingID(Context context) {
        try {
            Class AdvertisingIdClient = Class.forName("com.google.android.gms.ads.identifier.AdvertisingIdClient");
            Method getAdvertisingIdInfo = AdvertisingIdClient.getMethod("getAdvertisingIdInfo", Context.class);

            Class AdvertisingInfo = Class.forName("com.google.android.gms.ads.identifier.AdvertisingIdClient$Info");
            // getAdvertisingIdInfo is static, so it is invoked with a null receiver. The Info
            // object it returns is then queried reflectively for getId.
            Object adInfo = getAdvertisingIdInfo.invoke(null, context);

            Method getId = AdvertisingInfo.getMethod("getId");
            String advertisingID = (String) getId.invoke(adInfo);
            return advertisingID;

        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }

    }

    /**
     * Does the same reflective lookup as getSyncAdvertisingID on a new thread for each call and
     * hands the result to the listener. The listener runs on that background thread, not the main
     * thread, so UI work inside it must be posted to the main thread.
     */
    @SuppressWarnings({ "rawtypes", "unchecked" })
    public static void getAsyncAdvertisingID(final Context context, final OnGetAsyncAdvertisingIDListener listener) {
        try {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        Class AdvertisingIdClient = Class.forName("com.google.android.gms.ads.identifier.AdvertisingIdClient");
                        Method getAdvertisingIdInfo = AdvertisingIdClient.getMethod("getAdvertisingIdInfo", Context.class);

                        Class AdvertisingInfo = Class.forName("com.google.android.gms.ads.identifier.AdvertisingIdClient$Info");
                        Object adInfo = getAdvertisingIdInfo.invoke(null, context);

                        Method getId = AdvertisingInfo.getMethod("getId");
                        String advertisingID = (String) getId.invoke(adInfo);
                        listener.onGetAsyncAdvertisingIDListener(advertisingID);

                    } catch (Exception e) {
                        // A failure inside the worker still reports null, so the listener is
                        // called exactly once on every path.
                        listener.onGetAsyncAdvertisingIDListener(null);
                    }
                }
            }).start();

        } catch (Exception e) {
            // Reached only if creating or starting the thread throws. The listener is then called
            // synchronously on the caller's thread.
            e.printStackTrace();
            listener.onGetAsyncAdvertisingIDListener(null);
        }
    }

    /**
     * Returns the cached ID without waiting. It is null until updateAdvertisingId's background
     * lookup has finished successfully.
     */
    public static String getAdvertisingId(){
        return Android._advertising_id;
    }

    /**
     * Fetches the advertising ID in the background and caches it.
     * @param context app context
     */
    public static void updateAdvertisingId(Context context) {
        // Starts the asynchronous lookup; the cache is written later, from the worker thread.
        Android.getAsyncAdvertisingID(context, new OnGetAsyncAdvertisingIDListener() {
            @Override
            public void onGetAsyncAdvertisingIDListener(String advertisingID) {
                // The cache is overwritten even when the lookup fails, so a later failure replaces
                // an earlier good value with null.
                _advertising_id = advertisingID;

                StringBuffer buf = new StringBuffer();
                buf.append("\n=== Advertising ID in updateAdvertisingId ===\n");
                if(_advertising_id != null) {
                    buf.append(_advertising_id);
                } else {
                    buf.append("It could not obtained Advertising Id in onGetAsyncAdvertisingIDListener()");
                }
                buf.append("\n=== Advertising ID ===\n\n");

                Log.i("HIVE", buf.toString());
                Logger.log(buf.toString());
            }
        });
    }

    /**
     * Reflectively reads isLimitAdTrackingEnabled on the calling thread, with the same blocking
     * and class-level lock as getSyncAdvertisingID. Every failure returns false, so false can mean
     * either that tracking is not limited or that the value is unknown.
     */
    @SuppressWarnings({ "rawtypes", "unchecked" })
    public static synchronized boolean getSyncIsLimitAdTracking(Context context) {

        boolean isLimitAdTracking = false;

        try {
            Class AdvertisingIdClient = Class.forName("com.google.android.gms.ads.identifier.AdvertisingIdClient");
            Method getAdvertisingIdInfo = AdvertisingIdClient.getMethod("getAdvertisingIdInfo", Context.class);

            Class AdvertisingInfo = Class.forName("com.google.android.gms.ads.identifier.AdvertisingIdClient$Info");
            Object adInfo = getAdvertisingIdInfo.invoke(null, context);

            Method isLimitAdTrackingEnabled = AdvertisingInfo.getMethod("isLimitAdTrackingEnabled");
            // The reflective call returns a boxed Boolean, which is unboxed here.
            isLimitAdTracking = (Boolean) isLimitAdTrackingEnabled.invoke(adInfo);
            return isLimitAdTracking;

        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Callback for getAsyncIsLimitAdTracking. It receives false both for a real false and for any
     * failure.
     */
    static public interface OnGetAsyncIsLimitAdTrackingListener {
        public void onGetAsyncIsLimitAdTrackingListener(boolean isLimitAdTracking);

    }

    /**
     * Asynchronous version of getSyncIsLimitAdTracking, with the same threading rules as
     * getAsyncAdvertisingID. The listener fires once, from the worker thread.
     */
    @SuppressWarnings({ "rawtypes", "unchecked" })
    public static void getAsyncIsLimitAdTracking(final Context context, final OnGetAsyncIsLimitAdTrackingListener listener) {

        try {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        Class AdvertisingIdClient = Class.forName("com.google.android.gms.ads.identifier.AdvertisingIdClient");
                        Method getAdvertisingIdInfo = AdvertisingIdClient.getMethod("getAdvertisingIdInfo", Context.class);

                        Class AdvertisingInfo = Class.forName("com.google.android.gms.ads.identifier.AdvertisingIdClient$Info");
                        Object adInfo = getAdvertisingIdInfo.invoke(null, context);

                        Method isLimitAdTrackingEnabled = AdvertisingInfo.getMethod("isLimitAdTrackingEnabled");
                        boolean isLimitAdTracking = (Boolean) isLimitAdTrackingEnabled.invoke(adInfo);

                        listener.onGetAsyncIsLimitAdTrackingListener(isLimitAdTracking);

                    } catch (Exception e) {
                        e.printStackTrace();
                        listener.onGetAsyncIsLimitAdTrackingListener(false);
                    }
                }
            }).start();

        } catch (Exception e) {
            // Thread creation failed, so the listener gets false on the caller's thread.
            e.printStackTrace();
            listener.onGetAsyncIsLimitAdTrackingListener(false);
        }

    }

    /**
     * Puts plain text on the system clipboard. Below API 11 only the legacy text clipboard exists,
     * so label is ignored there; from API 11 the text is wrapped in a ClipData carrying the label.
     */
    @SuppressWarnings("deprecation")
    @SuppressLint("NewApi")
    public static void copyToClipboard(Context context, String label, String content) {
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
            android.text.ClipboardManager clipboard = (android.text.ClipboardManager)context.getSystemService(Context.CLIPBOARD_SERVICE);
            clipboard.setText(content);
        } else {
            android.content.ClipboardManager clipboard = (android.content.ClipboardManager)context.getSystemService(Context.CLIPBOARD_SERVICE);
            ClipData clip = ClipData.newPlainText(label, content);
            clipboard.setPrimaryClip(clip);
        }
    }

    /**
     * Maps the JVM "os.arch" property to an ABI-style name by substring tests.
     */
    public static String getCPUType() {
        String cpuType = "unknown";
        String strProcessor = System.getProperty("os.arch");
        // The tests run in order, so "armeabi-v7" is checked before its substring "armeabi".
        // Worked cases: "i686" contains "86" and gives "x86", while "aarch64" matches nothing and
        // stays "unknown".
        if (strProcessor.contains("armeabi-v7"))
            cpuType = "armeabi-v7a";
        else if (strProcessor.contains("armeabi"))
            cpuType = "armeabi";
        else if (strProcessor.contains("86"))
            cpuType = "x86";
        else if (strProcessor.contains("mips"))
            cpuType = "mips";
        return cpuType;
    }

    /**
     * check device if it's rooting.
     * @return true if device is rooting
     */
    public static boolean isRooting() {
        boolean isRooted = false;

        String[] paths = {
                "/system/bin/su",
                "/system/xbin/su",
                "/system/app/Superuser.apk",
                "/data/data/com.noshufou.android.su",
                "/sbin/su",
                "/system/bin/failsafe/su",
                "/system/sd/xbin/su",
                "/data/local/su",
                "/data/local/bin/su",
                "/data/local/xbin/su",
        };

        // Every path is checked because |= does not stop early. One existing file is enough to
        // mark the device as rooted.
        for(String path : paths) {
            File file = new File(path);
            isRooted |= file.exists();
        }

        // Only if no file matched does it try to start "su". If the process starts without an
        // exception, the device counts as rooted; an exception leaves the result false.
        if(!isRooted) {
            try {
                Runtime.getRuntime().exec("su");
                isRooted = true;
            }catch (Exception e) {
            }
        }

        return isRooted;
    }

    /**
     * check device if it's bluestack.
     * @param context app context
     * @return true if device is bluestack
     */
    public static boolean isBluestack(Context context) {

        try {
            StringBuffer allPackageName = new StringBuffer();
            // Lists installed packages, including uninstalled ones that still have data.
            List<PackageInfo> allPackageInfo = context.getPackageManager().getInstalledPackages(PackageManager.GET_UNINSTALLED_PACKAGES);

            int size = allPackageInfo.size();
            for(int index = 0; index < size; index++) {
                PackageInfo pkg = (PackageInfo)allPackageInfo.get(index);
                // Packages that begin with the appsyncer name are replaced by an empty string, so
                // they alone do not trigger a match. Every other name is added on its own line.
                allPackageName.append(pkg.applicationInfo.packageName.startsWith("com.bluestacks.appsyncer") ? "" : pkg.applicationInfo.packageName);
                allPackageName.append("\n");
            }

            // Splitting on the prefix gives at least two pieces whenever the prefix occurs
            // anywhere in the joined list. Each name ends with a newline, so even a match on the
            // last name leaves a non-empty trailing piece.
            String[] checkName = allPackageName.toString().split("com.bluestacks");
            if(checkName.length >= 2) {
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }

        return false;
    }

    /**
     * Returns the Wi-Fi MAC address string reported by WifiInfo. On API 23 and above it first
     * requires READ_PHONE_STATE, as the shown check does, and returns null otherwise or on any
     * exception.
     */
    public static String getMacAddress(Context context) {
        try {

            if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) && (Android.isGrantedPermission(context, Manifest.permission.READ_PHONE_STATE) == false)) {
                return null;
            }

            WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
            WifiInfo wifiInfo = wifiManager.getConnectionInfo();
            String macAddress = wifiInfo.getMacAddress();
            return macAddress;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }

    }

    /**
     * Returns the line-1 phone number from TelephonyManager, which may be null or empty. The API
     * 23 permission gate and the null-on-exception rule are the same as in getDeviceID.
     */
    public static String getMobileDeviceNumber(Context context) {
        try {

            if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) && (Android.isGrantedPermission(context, Manifest.permission.READ_PHONE_STATE) == false)) {
                return null;
            }

            TelephonyManager tm = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
            String phoneNumber = tm.getLine1Number();
            return phoneNumber;

        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }

    }

    /**
     * Returns the mobile country code as the first three characters of the operator's MCC+MNC
     * string. For example, "310260" gives "310".
     */
    public static String getMobileCountryCode(Context context) {
        try {
            TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);

            // get from 3g network
            String mccMnc = manager.getNetworkOperator();

            // if can't get mcc+mnc, try get from sim
            if (TextUtils.isEmpty(mccMnc)) {
                // The SIM operator is used only when the network gave nothing and the SIM is
                // ready. Otherwise mccMnc stays empty and the method returns null.
                if(manager.getSimState() == TelephonyManager.SIM_STATE_READY) {
                    mccMnc = manager.getSimOperator();
                }
            }

            if(!TextUtils.isEmpty(mccMnc)) {
                // A string shorter than three characters throws here; the exception is caught, and
                // the method returns null.
                return mccMnc.substring(0,3);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Returns the mobile network code: everything after the three-digit country code, found the
     * same way as in getMobileCountryCode. For example, "310260" gives "260".
     */
    public static String getMobileNetworkCode(Context context) {
        try {
            TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);

            // get from 3g network
            String mccMnc = manager.getNetworkOperator();

            // if can't get mcc+mnc, try get from sim
            if (TextUtils.isEmpty(mccMnc)) {
                if(manager.getSimState() == TelephonyManager.SIM_STATE_READY) {
                    mccMnc = manager.getSimOperator();
                }
            }

            if(!TextUtils.isEmpty(mccMnc)) {
                return mccMnc.substring(3);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Returns the ISO country code of the current network operator, or null if the telephony
     * lookup throws.
     */
    public static String getNetworkCountryIso(Context context) {
        try {
            TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            return manager.getNetworkCountryIso();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Returns the operator's display name, or an empty string for a null context. Unlike its
     * neighbours it has no try block, so a telephony exception reaches the caller.
     */
    public static String getNetworkOperatorName(Context context) {
        if(context == null) {
            return "";
        }

        TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        return manager.getNetworkOperatorName();
    }

    /**
     * Reports the active transport as "MOBILE", "WIFI" or an empty string. Both CONNECTED and
     * CONNECTING count as active.
     */
    public static String getNetworkInfo(Context context) {
        if(context == null) {
            return "";
        }

        ConnectivityManager connectManager = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if(connectManager == null) {
            return "";
        }

        // Mobile is checked first, so a device that is connecting on both mobile and Wi-Fi reports
        // "MOBILE".
        NetworkInfo info = connectManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        if(info != null) {
            State state = info.getState();
            if(state != null) {
                if(state == State.CONNECTED || state == State.CONNECTING) {
                    return "MOBILE";
                }
            }
        }

        // Reached only when mobile is absent or in another state.
        info = connectManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        if(info != null) {
            State state = info.getState();
            if(state != null) {
                if(state == State.CONNECTED || state == State.CONNECTING) {
                    return "WIFI";
                }
            }
        }

        return "";
    }

    /**
     * Groups the telephony network type into "2G", "3G" or "4G". Any type not listed, including
     * newer ones, falls through to "unknown", and a null context returns an empty string.
     */
    public static String getNetworkType(Context context) {
        if(context == null) {
            return "";
        }

        TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        switch (manager.getNetworkType()) {
            case TelephonyManager.NETWORK_TYPE_EDGE:
            case TelephonyManager.NETWORK_TYPE_GPRS:
            case TelephonyManager.NETWORK_TYPE_CDMA:
            case 7:/*TelephonyManager.NETWORK_TYPE_1xRTT*/
            case 11:/*TelephonyManager.NETWORK_TYPE_IDEN*/
                return "2G";
            case TelephonyManager.NETWORK_TYPE_UMTS:
            case TelephonyManager.NETWORK_TYPE_HSPA:
            case TelephonyManager.NETWORK_TYPE_HSUPA:
            case TelephonyManager.NETWORK_TYPE_HSDPA:
            case TelephonyManager.NETWORK_TYPE_EVDO_0:
            case TelephonyManager.NETWORK_TYPE_EVDO_A:
            case TelephonyManager.NETWORK_TYPE_EVDO_B:
            case 14:/*TelephonyManager.NETWORK_TYPE_EHRPD*/
            case 15:/*TelephonyManager.NETWORK_TYPE_HSPAP*/
                return "3G";
            case TelephonyManager.NETWORK_TYPE_LTE:
                return "4G";
        }

        return "unknown";
    }

    /**
     * Returns the status bar height in pixels from the platform "status_bar_height" dimension
     * resource. It always returns 0 on xlarge screens, and also when the resource is not found. It
     * reads Configuration.getContext(), so that context must already be set.
     */
    public static int getStatusBarHeight() {
        if ((Configuration.getContext().getResources().getConfiguration().screenLayout & android.content.res.Configuration.SCREENLAYOUT_SIZE_MASK) != android.content.res.Configuration.SCREENLAYOUT_SIZE_XLARGE) {
            // A resource ID of 0 means the platform has no such dimension, which is why only
            // positive IDs are used.
            int resourceID = Configuration.getContext().getResources().getIdentifier("status_bar_height", "dimen", "android");
            if (resourceID > 0) {
                return Configuration.getContext().getResources().getDimensionPixelSize(resourceID);
            }
        }
        return 0;
    }

    /**
     * Loads the named class and invokes the first public method with a matching name, statically,
     * with args. Overloads are not told apart, so the first match in getMethods order is used.
     */
    public static Object invokeStaticMethod(String name, String method, Object[] args) {
        Method[] methods;
        Class clazz = null;
        try {
            clazz = Class.forName(name);
            methods = clazz.getMethods();

            for(int i = 0 ; i < methods.length ; i++) {
                if(methods[i].getName().equals(method)) {
                    // A void method returns null; other methods return their result as-is.
                    if(methods[i].getReturnType().getName().equals("void")) {
                        methods[i].invoke(null, args);
                        return null;
                    } else {
                        return methods[i].invoke(null, args);
                    }
                }
            }
        } catch (Exception e) {
        }
        // The empty string means the class or method was not found, or the lookup or invocation
        // threw. Callers can tell it apart from a void call, which returns null.
        return "";
    }

    /**
     * Recursively converts a Map into a JSONObject (keys via toString) and an Iterable into a
     * JSONArray, converting nested values the same way. For example, a map {"a": [1, 2]} becomes
     * {"a":[1,2]}. Any other value is returned unchanged.
     */
    public static Object mapToJSON(Object value) {
        try {
            if(value instanceof Map) {
                final JSONObject jsonObj = new JSONObject();

                Map<?, ?> map = (Map<?, ?>)value;
                for(Object key : map.keySet()) {
                    Object val = map.get(key);
                    jsonObj.put(key.toString(), mapToJSON(val));
                }

                return jsonObj;
            } else if (value instanceof Iterable) {
                final JSONArray jsonArray = new JSONArray();

                Iterable<?> iterable = (Iterable<?>)value;

                for(Object val : iterable) {
                    jsonArray.put(mapToJSON(val));
                }

                return jsonArray;
            }
        } catch (Exception e) {
            // Any failure at any depth gives an empty JSONObject in place of that value, even when
            // the input was an Iterable.
            e.printStackTrace();
            return new JSONObject();
        }

        return value;
    }

    /**
     * Recursively converts a JSONObject into a LinkedHashMap, so entries keep the order in which
     * json.keys() returned them. Nested objects become maps and nested arrays become lists.
     */
    public static Map<String, Object> jsonToMap(JSONObject json) {
        Map<String, Object> retMap = new LinkedHashMap<String, Object>();

        Iterator<String> keysItr = json.keys();
        while(keysItr.hasNext()) {
            String key = keysItr.next();
            // opt returns JSONObject.NULL for an explicit JSON null, and that sentinel is stored
            // unchanged in the map.
            Object val = json.opt(key);
            if(val != null && val instanceof JSONArray) {
                val = jsonToList((JSONArray)val);
            } else if(val != null && val instanceof JSONObject) {
                val = jsonToMap((JSONObject)val);
            }
            retMap.put(key, val);
        }
        return retMap;
    }

    /**
     * Recursively converts a JSONArray into an ArrayList, turning nested arrays and objects into
     * lists and maps.
     */
    public static List<Object> jsonToList(JSONArray array) {
        List<Object> retList = new ArrayList<Object>();
        for(int i = 0; i < array.length(); i++) {
            Object val = array.opt(i);
            // Null entries are skipped, so the list can be shorter than the array and later
            // indexes shift down.
            if(val != null) {
                if(val instanceof JSONArray) {
                    val = jsonToList((JSONArray)val);
                } else if(val instanceof JSONObject) {
                    val = jsonToMap((JSONObject)val);
                }
                retList.add(val);
            }
        }
        return retList;
    }

    /**
     * Builds a JSONObject from the object's public fields, inherited ones included, keyed by field
     * name. Null fields are left out. Arrays and lists become JSONArrays without their null
     * elements, and enums are stored by name.
     */
    public static JSONObject fieldToJSON(Object obj) {
        JSONObject jsonObj = new JSONObject();
        for(Field field : obj.getClass().getFields()) {
            try {
                Class<?> type = field.getType();
                String name = field.getName();
                Object val = field.get(obj);
                if(val == null) continue;
                // Array elements are copied one by one through reflection, so primitive arrays
                // become boxed values. Nested arrays are not converted.
                if(type.isArray()) {
                    JSONArray array = new JSONArray();
                    for(int i = 0; i < Array.getLength(val); i++) {
                        Object objVal = Array.get(val, i);
                        if(objVal != null) {
                            array.put(objVal);
                        }
                    }

                    try {
                        jsonObj.put(name, array);
                    } catch (JSONException e) {
                    }

                } else if(val instanceof List || val instanceof ArrayList) {
                    JSONArray array = new JSONArray();
                    for(Object objVal : (List)field.get(obj)) {
                        if(objVal != null) {
                            // List elements that are DataModel instances are replaced by the JSON
                            // from their own toJSON. Other elements go in unchanged.
                            if(objVal instanceof DataModel) {
                                array.put(((DataModel)objVal).toJSON());
                            } else {
                                array.put(objVal);
                            }
                        }
                    }

                    try {
                        jsonObj.put(name, array);
                    } catch (JSONException e) {
                    }
                } else if (type.isEnum()) {
                    Enum<?> enumVal = (Enum<?>)field.get(obj);
                    if(enumVal != null) {
                        try {
                            jsonObj.put(name, enumVal.name());
                        } catch (JSONException e) {
                        }
                    }
                } else {
                    // Any other value, including a nested object, is put directly. JSONObject
                    // rejects a NaN or infinite number, and that field is then left out silently.
                    Object objVal = field.get(obj);
                    try {
                        jsonObj.put(name, objVal);
                    } catch (JSONException e) {
                    }
                }
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            }
        }
        return jsonObj;
    }

    /**
     * Copies the object's non-null public fields into a HashMap by name, so iteration order is not
     * kept. Arrays and lists are stored as the same references, not copies, and enums are stored
     * as their names.
     */
    public static Map<String, Object> fieldToMap(Object obj) {
        Map<String, Object> map = new HashMap<String, Object>();
        for(Field field : obj.getClass().getFields()) {
            try {
                String name = field.getName();
                Class<?> type = field.getType();
                Object val = field.get(obj);
                // An array field is checked by its declared type, so a null array is skipped here
                // as well.
                if(type.isArray()) {
                    Object objs = field.get(obj);
                    if(objs != null) {
                        map.put(name, objs);
                    }
                } else if(val instanceof List) {
                    List list = (List)field.get(obj);
                    if(list != null) {
                        map.put(name, list);
                    }
                } else if (type.isEnum()) {
                    // Storing the enum's name, not the constant, lets fromMap rebuild it with
                    // Enum.valueOf.
                    Enum<?> enumVal = (Enum<?>)field.get(obj);
                    if(enumVal != null) {
                        map.put(name, enumVal.name());
                    }
                } else {
                    val = field.get(obj);
                    if(val != null) {
                        map.put(name, val);
                    }
                }
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            }
        }
        return map;
    }

    /**
     * Creates a clazz instance with its public no-arg constructor and fills the public fields
     * whose names are keys in jsonObj. If the instance cannot be created, the result is null.
     * Fields with no key keep the values the constructor set.
     */
    public static <T> T fromJSON(JSONObject jsonObj, Class<T> clazz) {
        T obj = null;
        Field[] fields = clazz.getFields();
        try {
            // Fields are set one at a time, and any error on one field is caught inside the loop,
            // so a single bad value leaves that field unchanged instead of aborting the whole
            // object.
            obj = clazz.newInstance();
            for(Field field : fields) {
                try {
                    String key = field.getName();
                    Object value = jsonObj.opt(key); // null 또는 optSting, optBoolean등을 사용하면 Not found key인지 null인지 체크할수 없음.
                    Class<?> valType = field.getType();
                    // Only keys that are present are applied, so absent keys never overwrite the
                    // constructor's defaults.
                    if(jsonObj.has(key)) {
                        if(valType.isArray()) {
                            JSONArray array = jsonObj.optJSONArray(key);
                            // An empty or non-array value leaves the field unchanged. Otherwise a
                            // new array of the field's component type is built with the same
                            // length.
                            if(array != null && array.length() > 0) {
                                Object objArr = Array.newInstance(field.getType().getComponentType(), array.length());
                                for(int i = 0; i < array.length(); i++) {
                                    try {
                                        // An element whose type does not fit the component type is
                                        // skipped and keeps the array's default value (0, false or
                                        // null).
                                        Array.set(objArr, i, array.get(i));
                                    } catch(Exception e) {
                                    }
                                }
                                field.set(obj, objArr);
                            }
                        } else if(valType.isAssignableFrom(List.class) || valType.isAssignableFrom(ArrayList.class)) {
                            // This branch is taken for fields whose type is List or a supertype of
                            // List or ArrayList. The elements are copied into a new ArrayList as
                            // raw JSON values, and nested JSON is not converted.
                            JSONArray array = jsonObj.optJSONArray(key);
                            if(array != null && array.length() > 0) {
                                List<Object> list = new ArrayList<Object>();
                                for(int i = 0; i < array.length(); i++) {
                                    try {
                                        Object objVal = array.get(i);
                                        if(objVal != null) {
                                            list.add(objVal);
                                        }
                                    } catch (JSONException e) {
                                    }
                                }
                                field.set(obj, list);
                            }
                        } else if (valType.isEnum()) {
                            // An enum field accepts a value that is already a constant of that
                            // enum, or its name as a string. An unknown name throws
                            // IllegalArgumentException, which is caught, and the field stays
                            // unchanged.
                            if(valType.isInstance(value)) {
                                field.set(obj, value);
                            } else if(value instanceof String) {
                                field.set(obj, Enum.valueOf((Class<Enum>) valType, (String)value));
                            }
                        } else {
                            // For a primitive boolean, optBoolean also accepts the strings "true"
                            // and "false" (in any case). Any other value gives false.
                            if(Boolean.TYPE.equals(valType)) {
                                field.set(obj, jsonObj.optBoolean(key));
                            } else {
                                // Other values are set directly. Field.set unboxes and widens
                                // where it can, for example an Integer into a long field. A value
                                // that does not fit throws IllegalArgumentException, which is
                                // caught, and the field is skipped.
                                field.set(obj, value);
                            }
                        }
                    }
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                } catch (IllegalArgumentException e) {
                    e.printStackTrace();
                } catch (ClassCastException e) {
                    e.printStackTrace();
                }
            }
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InstantiationException e) {
            e.printStackTrace();
        }
        return obj;
    }

    /**
     * Map-based counterpart of fromJSON: it creates a clazz instance and fills the public fields
     * whose names are keys in the map. Per-field errors are swallowed silently, and a failed
     * construction returns null.
     */
    public static <T> T fromMap(Map<String, Object> map, Class<T> clazz) {
        T obj = null;
        Field[] fields = clazz.getFields();
        try {
            obj = clazz.newInstance();
            for(Field field : fields) {
                try {
                    String key = field.getName();
                    // containsKey is used, so an explicit null value is still applied and clears
                    // the field.
                    if(map.containsKey(key)) {
                        Object value = map.get(key);
                        Class<?> valType = field.getType();
                        // A String[] field accepts either a String[] or one comma-separated
                        // string. For example, "a,b" becomes ["a", "b"]. Other array types, and
                        // other value types, leave the field unchanged.
                        if(valType.isArray() && String[].class.equals(valType)) {
                            if(value instanceof String[]) {
                                field.set(obj, value);
                            } else if(value instanceof String) {
                                field.set(obj, TextUtils.split((String)value, ","));
                            }
                        } else if (valType.isEnum()) {
                            if(valType.isInstance(value)) {
                                field.set(obj, value);
                            } else if(value instanceof String) {
                                field.set(obj, Enum.valueOf((Class<Enum>) valType, (String)value));
                            }
                        } else {
                            // Only a boxed Boolean field accepts a string. A primitive boolean
                            // falls to the direct set below, which needs a Boolean value.
                            if(Boolean.class.equals(valType)) {
                                if(value instanceof Boolean) {
                                    field.set(obj, value);
                                } else if(value instanceof String) {
                                    // parseBoolean gives true only for "true" in any case. Every
                                    // other string, such as "yes", gives false.
                                    field.set(obj, Boolean.parseBoolean((String)value));
                                }
                            } else {
                                field.set(obj, value);
                            }
                        }
                    }

                } catch (IllegalAccessException e) {
                } catch (IllegalArgumentException e) {
                } catch (ClassCastException e) {
                }
            }
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InstantiationException e) {
            e.printStackTrace();
        }
        return obj;
    }

    /**
     * Java-serializes obj and returns its bytes read as one signed big-endian integer written in
     * base 16. It returns null if the object is not serializable or writing fails.
     */
    public static String serialize(Object obj) {
        try {
            ByteArrayOutputStream bo = new ByteArrayOutputStream();
            ObjectOutputStream os = new ObjectOutputStream(bo);
            os.writeObject(obj);
            BigInteger big = new BigInteger(bo.toByteArray());
            return big.toString(16);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Parses the base-16 string into a BigInteger, uses its two's-complement bytes as a Java
     * serialization stream, and reads one object from it. Any parse or read failure is swallowed,
     * and the method returns null.
     */
    public static Object deserialize(String hex) {

        Object obj = null;

        try {
            BigInteger big = new BigInteger(hex, 16);
            byte[] data = big.toByteArray();
            ByteArrayInputStream bi = new ByteArrayInputStream(data);
            ObjectInputStream is = new ObjectInputStream(bi);
            obj = is.readObject();
        } catch (Exception e) {
        }

        return obj;
    }

    /**
     * Runs the task at once when the caller is on the main thread, so it finishes before this
     * returns. From any other thread it posts the task to the main looper, returns at once, and
     * the task runs later.
     */
    public static void runOnMainThread(Runnable runnable) {
        Looper mainLooper = Looper.getMainLooper();
        Thread mainThread = mainLooper.getThread();
        Thread currentThread = Thread.currentThread();

        if(mainThread == currentThread) {
            runnable.run();
        } else  {
            // A new Handler bound to the main looper is created for each call, so the posted
            // runnable runs on the main thread whatever thread posted it.
            Handler mainHandler = new Handler(Looper.getMainLooper());
            mainHandler.post(runnable);
        }
    }
}
