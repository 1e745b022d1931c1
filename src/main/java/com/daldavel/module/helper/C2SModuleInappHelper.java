/*
 * Decides which in-app billing store the module targets and reports whether that store left
 * purchase data that can be restored. The constructor turns the "marketTarget" argument into a
 * numeric target and records a failure in its own error object when the name is not recognised.
 * getTarget copies that error into the caller's object along with the target. isExistRestoreData
 * uses the target to pick an entry from inappTargetFiles. The entry is either a billing class
 * loaded by reflection or a properties file in the app's files directory.
 */
package com.daldavel.module.helper;

import android.content.Context;
import android.text.TextUtils;

import com.daldavel.module.C2SModule;
import com.daldavel.module.C2SModuleArgument;
import com.daldavel.module.C2SModuleError;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Properties;

/**
 * 인앱별 Database File명 정보를 갖고 있는 Helper Class 입니다.
 *
 */
public class C2SModuleInappHelper {

    /**
     * Entries are indexed by target minus one, so targets 1 to 15 map to indexes 0 to 14; targets
     * 1 and 14 hit null entries and isExistRestoreData reports no data for them.
     */
    private final String[] inappTargetFiles
            = {
            null,
            "com.daldavel.module.inapp.tstore.BillingDatabase",
            "com.daldavel.module.inapp.ollehmarket.BillingDatabase",
            "com.daldavel.module.inapp.ozstore.BillingDatabase",
            "ThirdPartyBilling.properties",
            "com.daldavel.module.inapp.qiip.BillingDatabase",
            "HamiBilling.properties",
            "LebiBilling.properties",
            "com.daldavel.module.inapp.plasma.BillingDatabase",
            "com.daldavel.module.inapp.amazon.BillingDatabase",
            "com.daldavel.module.inapp.kddi.BillingDatabase",
            "com.daldavel.module.inapp.mm.BillingDatabase",
            "com.daldavel.module.inapp.mbiz.BillingDatabase",
            null,
            "com.daldavel.module.inapp.googleplay.BillingDatabase"
    };

    /**
     * Holds the failure set by initializeTarget during construction; it is never changed
     * afterwards, and getTarget copies it out on every call.
     */
    private final C2SModuleError error;
    /**
     * Either -1, meaning no usable target, or a number whose value minus one indexes
     * inappTargetFiles; it can be replaced later through setInappTarget.
     */
    private int inappTarget;

    /**
     * Constructor 입니다.
     *
     * @param args      C2SModuleArgument
     */
    public C2SModuleInappHelper(C2SModuleArgument args) {
        error = new C2SModuleError();
        inappTarget = initializeTarget(args, error);
    }

    /**
     * 인앱 target을 설정합니다.
     *
     * @param value     int
     */
    public void setInappTarget(int value) {
        // The value is stored without any range check, so the caller must pass -1 or a target that
        // matches an entry of inappTargetFiles.
        this.inappTarget = value;
    }

    /**
     * restore할 해당 인앱 데이터 유무를 반환합니다.
     *
     * @return boolean
     */
    public boolean isExistRestoreData() {

        // A -1 target comes from an unrecognised marketTarget, and there is no file to look up for
        // it.
        if(inappTarget == -1) {
            return false;
        }

        // For example, "tstore" gives target 2, which reads index 1, the tstore BillingDatabase
        // class; "samsungapps" gives 9, which reads index 8.
        String targetFile = inappTargetFiles[inappTarget - 1];
        if(targetFile == null) {
            return false;
        }

        // Class entries are loaded by name, built with the current activity as their Context, and
        // asked for their stored purchases, then closed.
        if(targetFile.endsWith(".BillingDatabase")) {
            try {
                Class<?> spClz = Class.forName(targetFile);
                Object inappObj = spClz.getConstructor(Context.class).newInstance(C2SModule.weakActivity.get());

                String[][] inappData = (String[][])spClz.getMethod("getPurchaseData").invoke(inappObj);
                spClz.getMethod("close").invoke(inappObj);

                // A null or empty String[][] means nothing to restore; any reflection or
                // invocation failure is caught below and also yields false.
                if(inappData == null || inappData.length <= 0) {
                    return false;
                }
                return true;
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }
        } else if(targetFile.endsWith(".properties")) {
            // Properties entries are plain file names that are resolved against the activity's
            // internal files directory.
            File propFile = new File(C2SModule.weakActivity.get().getFilesDir().getPath() + "/" + targetFile);
            Properties properties = new Properties();

            if(!propFile.exists()) {
                return false;
            }

            FileInputStream fis = null;
            try {
                fis = new FileInputStream(propFile);
                properties.load(fis);
                // Data counts as present only when the file has a non-empty "billingNum" entry; a
                // load failure is logged and falls through to false.
                return (!TextUtils.isEmpty(properties.getProperty("billingNum", null)));
            } catch (Exception e1) {
                e1.printStackTrace();
            } finally{
                if (fis != null) {
                    try { fis.close(); } catch (IOException e) { }
                }
            }

            return false;
        }

        return false;
    }

    /**
     * supported target를 반환합니다.
     *
     * @param error     C2SModuleError
     * @return int
     */
    public int getTarget(C2SModuleError error) {
        // The caller's error object receives the stored message and code, so a failed
        // initialisation is visible even though the target is returned as -1.
        error.setError(this.error.getMessage(), this.error.getCode());
        return this.inappTarget;
    }

    /**
     * Inapp target을 초기화합니다.
     *
     * @param args      C2SModuleArgument
     * @param error     C2SModuleError
     * @return int
     */
    private int initializeTarget(C2SModuleArgument args, C2SModuleError error) {
        // When no marketTarget is given, the helper falls back to 15, the googleplay entry,
        // without recording an error.
        if(args.containsKey("marketTarget")) {
            String marketName = args.getString("marketTarget");

            if(TextUtils.equals(marketName, "amazon")) {
                return 10;
            } else if(TextUtils.equals(marketName, "googleplay")) {
                return 15;
            } else if(TextUtils.equals(marketName, "kddi")) {
                return 11;
            } else if(TextUtils.equals(marketName, "lebi")) {
                return 8;
            } else if(TextUtils.equals(marketName, "mbiz")) {
                return 13;
            } else if(TextUtils.equals(marketName, "mm")) {
                return 12;
            } else if(TextUtils.equals(marketName, "ollehmarket")) {
                return 3;
            } else if(TextUtils.equals(marketName, "ozstore")) {
                return 4;
            } else if(TextUtils.equals(marketName, "samsungapps")) {
                return 9;
            } else if(TextUtils.equals(marketName, "thirdpartybilling")) {
                return 5;
            } else if(TextUtils.equals(marketName, "tstore")) {
                return 2;
            } else if(TextUtils.equals(marketName, "googleplay_lebi")) {
                return 99;
            } else {
                // Any other name, including null or an empty string, leaves the target at -1 and
                // marks initialisation as failed.
                error.setError("inapp target count is 0", C2SModuleError.Code.FailInitialization);
                return -1;
            }
        } else {
            return 15;
        }
    }

}
