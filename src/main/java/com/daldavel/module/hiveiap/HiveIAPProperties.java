/*
 * Keeps in-app purchase state (selected market, pending transaction markers and store-specific
 * extra data) as string pairs in a Properties object held by one shared instance, and saves it to
 * a private app file. The file name comes from a static target that setStaging sets per server
 * environment, so setStaging must run before loadProperties or storeProperties for them to use the
 * matching file. getProperty, setProperty and removeProperty touch only memory; changes reach disk
 * only when storeProperties runs. I/O failures in load and store are logged as warnings and not
 * rethrown.
 */
package com.daldavel.module.hiveiap;

import android.content.Context;
import android.text.TextUtils;

import com.daldavel.module.manager.ModuleManager;
import com.daldavel.module.util.Logger;
import com.daldavel.module.util.LoggerGroup;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Properties;

public class HiveIAPProperties {
    private static final Logger logger = LoggerGroup.createLogger("HiveIAP");

    /**
     * Market codes are the strings "1" to "4"; the transaction values below reuse them, so a
     * stored transaction value compares equal to the matching selected-market value.
     */
    public static final String SELECTED_MARKET_VALUE_APPLE_APPSTORE= String.valueOf(1);
    public static final String SELECTED_MARKET_VALUE_GOOGLE_PLAYSTORE= String.valueOf(2);
    public static final String SELECTED_MARKET_VALUE_DALDAVEL_LEBI= String.valueOf(3);
    public static final String SELECTED_MARKET_VALUE_LOCAL_ONESTORE = String.valueOf(4);

    public static final String PURCHASE_TRANSACTION_PID_PROPERTY = "purchase_transaction_game_pid";
    
    public static final String SELECTED_MARKET_PROPERTY = "selected_market";
    public static final String PURCHASE_TRANSACTION_PROPERTY = "purchase_transaction";
    public static final String PURCHASE_TRANSACTION_ONESTORE_RESPONSE_PROPERTY = "purchase_transaction_onestore_response";
    public static final String PURCHASE_TRANSACTION_ONESTORE_ADDITIONAL_INFO_PROPERTY = "purchase_transaction_onestore_additional_info";
    public static final String PURCHASE_TRANSACTION_LEBI_ADDITIONAL_INFO_PROPERTY = "purchase_transaction_lebi_additional_info";
    public static final String PURCHASE_TRANSACTION_LEBI_TRADENO_PROPERTY = "purchase_transaction_lebi_tradeno";

    /**
     * Marks that no transaction is pending; it cannot collide with the numeric market codes.
     */
    public static final String PURCHASE_TRANSACTION_VALUE_NONE = "purchase_transaction_none";
    public static final String PURCHASE_TRANSACTION_VALUE_APPLE_APPSTORE = SELECTED_MARKET_VALUE_APPLE_APPSTORE;
    public static final String PURCHASE_TRANSACTION_VALUE_GOOGLE_PLAYSTORE = SELECTED_MARKET_VALUE_GOOGLE_PLAYSTORE;
    public static final String PURCHASE_TRANSACTION_VALUE_DALDAVEL_LEBI = SELECTED_MARKET_VALUE_DALDAVEL_LEBI;
    public static final String PURCHASE_TRANSACTION_VALUE_LOCAL_ONESTORE = SELECTED_MARKET_VALUE_LOCAL_ONESTORE;

    private static final String LIVE_HIVEIAP_PROPERTIES = "hiveiap.props";
    private static final String STAGING_HIVEIAP_PROPERTIES = "test-hiveiap.props";
    private static final String SANDBOX_HIVEIAP_PROPERTIES = "sandbox-hiveiap.props";
    /**
     * Static and mutable, so it is shared by every caller; it names the live file until setStaging
     * changes it.
     */
    protected static String TARGET_HIVEIAP_PROPERTIES = LIVE_HIVEIAP_PROPERTIES;

    Context context;
    private Properties prop = null;
    /**
     * Created lazily by getInstance and then reused.
     */
    private static volatile HiveIAPProperties mInstance = null;
 
    private HiveIAPProperties(Context context) {
        logger.v("[HiveIAP] create HiveIAPProperties");
        // Keeps only the application context, so the long-lived instance does not hold an
        // Activity.
        this.context = context.getApplicationContext();
        if(prop == null) 
            prop = new Properties();
    }
    
    /**
     * After the first call the existing instance is returned and the context argument is not used.
     */
    public static HiveIAPProperties getInstance(Context context) {
        if(mInstance == null) {
            mInstance = new HiveIAPProperties(context.getApplicationContext());
        }
        return mInstance;
    }
    
    // Picks the properties file that matches the server environment.
    protected static void setStaging(ModuleManager.SERVER_STATE state) {
        switch (state) {
            case STAGING_SERVER:
                TARGET_HIVEIAP_PROPERTIES = STAGING_HIVEIAP_PROPERTIES;
                break;

            case SANDBOX_SERVER:
                TARGET_HIVEIAP_PROPERTIES = SANDBOX_HIVEIAP_PROPERTIES;
                break;

            // Any other state, including live, selects hiveiap.props. Only the name changes:
            // values already in memory stay, so a later store writes them into the newly chosen
            // file.
            default:
                TARGET_HIVEIAP_PROPERTIES = LIVE_HIVEIAP_PROPERTIES;
                break;
        }
    }
    

    public String getProperty(String name) {
        // Returns null when the key is absent, but "" for a key that was set with a null or empty
        // value.
        String value = prop.getProperty(name);

        logger.d("[HiveIAP][getProperty]name=" + name + ", value=" + value);
        return value;
    }

    public void setProperty(String name, String value) {
        logger.d("[HiveIAP][setProperty]name=" + name + ", value=" + value);
        // Properties does not accept null values, so null (and empty) becomes "", e.g.
        // setProperty(k, null) then getProperty(k) gives "".
        value = TextUtils.isEmpty(value) ? "" : value;
        prop.setProperty(name, value);
    }

    public void removeProperty(String name) {
        logger.d("[HiveIAP][removeProperty] "+name);
        // Removing an absent key changes nothing.
        prop.remove(name);
    }

    /**
     * Entries read from the file overwrite same-named keys in memory and other keys are kept. A
     * missing file, as before the first store, is only logged and leaves memory unchanged.
     */
    public void loadProperties() {
        FileInputStream in = null;
        try {
            in = context.openFileInput(TARGET_HIVEIAP_PROPERTIES);
            prop.load(in);
        } catch (FileNotFoundException e) {
            logger.w("[HiveIAP][loadProperties] FileNotFoundException " + e.toString());
        } catch (IOException e) {
            logger.w("[HiveIAP][loadProperties] IOException " + e.toString());
        } catch (Exception e) {
            logger.w("[HiveIAP][loadProperties] Exception " + e.toString());
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException ex) {
                }
            }
        }
        String willBePrint = "[HiveIAP][loadProperties]"+prop.toString();
        logger.d(willBePrint);
    }

    /**
     * Synchronized so two stores do not write the file at once; MODE_PRIVATE replaces the whole
     * file with the current contents.
     */
    public synchronized void storeProperties() {
        logger.d("[HiveIAP] [storeProperties]" +prop.toString());   

        FileOutputStream out = null;
        try {
            out = context.openFileOutput(TARGET_HIVEIAP_PROPERTIES, Context.MODE_PRIVATE);
            // A null comment means only the timestamp header precedes the entries.
            prop.store(out, null);
        } catch (FileNotFoundException e) {
            logger.w("[HiveIAP][storeProperties] FileNotFoundException " + e.toString());
        } catch (IOException e) {
            logger.w("[HiveIAP][storeProperties] IOException " + e.toString());
        } catch (Exception e) {
            logger.w("[HiveIAP][storeProperties] Exception " + e.toString());
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException ex) {
                }
            }
        }
    }
}
