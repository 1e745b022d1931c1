/*
 * Keeps per-service network timeout values, keyed by the constants below, in one static Properties
 * table saved in the app's private file storage. setContext must run first: until then
 * removeProperties still works, but the other methods do nothing or return null. loadProperties
 * merges the file into memory, setProperty and removeProperties change memory only, and
 * storeProperties writes the whole table back.
 */
package com.daldavel.module.manager;

import android.content.Context;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Properties;

public class NetworkTimeoutProperties {
	
	/**
	 * Shared table; Properties.load adds to it without clearing, so keys absent from the file
	 * survive a reload.
	 */
	private static Properties networkProp = new Properties();
	private static String networkPropName = "networktimeout.props";
	
	private static Context context = null;

	public static final String PEPPERMINT_NETWORK_REQUEST = "peppermint_rq";
    public static final String PEPPERMINT_NETWORK_WEBVIEW = "peppermint_wb";
    public static final String MERCURY_NETWORK_REQUEST = "mercury_rq";
    public static final String MERCURY_NETWORK_WEBVIEW = "mercury_wb";
    public static final String ACTIVE_USER_NETWORK_REQUEST = "activeuser_rq";
    public static final String ACTIVE_USER_NETWORK_WEBVIEW = "activeuser_wb";
    public static final String LOGIN_CENTER_NETWORK_REQUEST = "logincenter_rq";
    public static final String LOGIN_CENTER_NETWORK_WEBVIEW = "logincenter_wb";
    public static final String USER_ACQUISITION_NETWORK_REQUEST = "ua_rq";
    public static final String USER_ENGAGEMENT_NETWORK_REQUEST = "ue_rq";
    public static final String PUSH_NETWORK_REQUEST = "push_rq";
    
    
    public static void setContext(Context ctx) {
    	
    	// Only the first call takes effect, and it keeps the application context rather than the
    	// one passed in.
    	if (context == null) {
    		context = ctx.getApplicationContext();
    	}
    }
	
	/**
	 * Returns the stored value, raised to NetworkTimeChecker.MIN_TIME_TO_WAIT when lower; the
	 * stored entry itself is not changed. A missing key gives a null val, so parseInt throws, as
	 * it does for non-numeric text, and the catch turns both into null.
	 */
	public static String getProperty(String key) {
		
		if (context == null) {
			return null;
		}
		
		String val = null;
		try {
			val = networkProp.getProperty(key);
			if (Integer.parseInt(val) < NetworkTimeChecker.MIN_TIME_TO_WAIT) {
				val = Integer.toString((int) NetworkTimeChecker.MIN_TIME_TO_WAIT);
			}
			
		} catch(Exception e) {
			val = null;
		}
		return val;
	}
	
	public static void setProperty(String key, String value) {
		
		if (context == null) {
			return;
		} 
		
		networkProp.setProperty(key, value);
	}
	
	public static void loadProperties() {
		if (context == null) {
			return;
		}
		
		FileInputStream fis = null;
		try {
			// A missing file lands in the FileNotFoundException branch, which creates it empty.
			fis = context.openFileInput(networkPropName);
			networkProp.load(fis);
		} catch (FileNotFoundException fnfEx) {
			// No stored file yet: create an empty one
			FileOutputStream fos = null;
			try {
				fos = context.openFileOutput(networkPropName, Context.MODE_PRIVATE);
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				if (fos != null) {
					try {
						fos.close();
					} catch (IOException e) {
					}
				}
			}
			
		} catch (IOException ioEx) {
			ioEx.printStackTrace();
		} finally {
			if (fis != null) {
				try {
					fis.close();
				} catch (IOException e) {}
			}
		}
		return;
	}
	
	public static void storeProperties() {
		if (context == null) {
			return;
		}
		
		FileOutputStream fos = null;
		try {
			// Each successful store replaces the file with the whole current table.
			fos = context.openFileOutput(networkPropName, Context.MODE_PRIVATE);
			networkProp.store(fos, null);
		} catch (FileNotFoundException fnfEx) {
			fnfEx.printStackTrace();
		} catch (IOException ioEx) {
			ioEx.printStackTrace();
		} finally {
			if (fos != null) {
				try {
					fos.close();
				} catch (IOException e) {
				}
			}
		}
	}
	
	/**
	 * The change reaches the file only on the next storeProperties.
	 */
	public static void removeProperties(String key) {
		networkProp.remove(key);
	}

}
