/*
 * Reads, writes and deletes WebView cookies through the shared android.webkit.CookieManager,
 * URL-encoding values on write and decoding them on read so the two directions round-trip. Every
 * write or delete ends in syncCookie, which persists changes with CookieSyncManager below API 21
 * and with CookieManager.flush from 21 on. On those older devices startSync must run first,
 * because CookieSyncManager.getInstance needs createInstance to have been called.
 */
package com.daldavel.module.hivepromotion.base;

import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class WebCookieManager {
	public static void startSync(Context context) {
		if (Build.VERSION.SDK_INT < 21) {
			CookieSyncManager.createInstance(context).startSync();
		}
	}
	
	public static void stopSync(Context context) {
		if (Build.VERSION.SDK_INT < 21) {
			CookieSyncManager.getInstance().stopSync();
		}
	}
	
	/**
	 * Treats the argument as the URL to look up. Splits the cookie string on ';' and each pair on
	 * the first '=' only, so a value such as 'a=b' stays whole, while pairs without '=' are
	 * skipped. A later duplicate name overwrites the earlier value. Returns an empty map when
	 * there are no cookies.
	 */
	public static Map<String, String> getCookie(String key) {
		Map<String, String> cookie = new LinkedHashMap<String, String>();
		
		String cookieStr = CookieManager.getInstance().getCookie(key);
		if (cookieStr == null) return cookie; 
		
		String [] param = cookieStr.split(";");
		for (String p : param) {
			String [] d = p.split("=", 2);
			if (d.length > 1) {
				try {
					String tmpKey = d[0];
					String tmpValue = d[1];
					
					tmpKey = URLDecoder.decode(tmpKey, "UTF-8");
					tmpValue = URLDecoder.decode(tmpValue, "UTF-8");
					
					// In 'a=1; b=2' every name after the first keeps the space that follows ';',
					// so one leading space is dropped after decoding.
					if (tmpKey.startsWith(" ")) tmpKey = tmpKey.substring(1);
					cookie.put(tmpKey, tmpValue);
				} 
				catch (UnsupportedEncodingException | IllegalArgumentException e) {
					e.printStackTrace();
				}
			}
		}
        
		return cookie;
	}
	
	/**
	 * Returns every value whose name matches key, ignoring case and surrounding spaces. Names are
	 * compared undecoded. A list is returned because the same name can appear more than once.
	 */
	public static List<String> getCookie(String url, String key) {
		List<String> list = new ArrayList<String>();
		
		String cookieStr = CookieManager.getInstance().getCookie(url);
		if (cookieStr == null) return list;
		
		String [] param = cookieStr.split(";");
		for (String p : param) {
			String [] d = p.split("=", 2);
			if (d.length > 1) {
				if (key.equalsIgnoreCase(d[0].trim())) {
					try {
						String tmpValue = d[1];
						tmpValue = URLDecoder.decode(tmpValue, "UTF-8");
						list.add(tmpValue);
					} 
					catch (UnsupportedEncodingException | IllegalArgumentException e) {
						e.printStackTrace();
					}
				}
			}
		}
        
		return list;
	}
	
	public static void setCookie(String url, String key, String value) {
		CookieManager cm = CookieManager.getInstance();
		cm.setAcceptCookie(true);
		
		try {
        	// The domain is the URL's host, and the value is URL-encoded: 'a b' is stored as
        	// 'a+b', and getCookie decodes it back to 'a b'.
        	cm.setCookie(url, String. format("%s=%s; path=/; domain=%s", key, URLEncoder.encode(value, "UTF-8"), cookieDomain(url)));
		} 
        catch (Exception e) {
			e.printStackTrace();
		}
        
		syncCookie();
	}
	
	public static void setCookie(String url, Map<String, String> cookie) {
		CookieManager cm = CookieManager.getInstance();
		cm.setAcceptCookie(true);
		
		for (Map.Entry<String, String> entry : cookie.entrySet()) {
			String tmpKey = entry.getKey();
			String tmpValue = entry.getValue();
			
			// Null values are written as empty cookies rather than skipped.
			if (tmpValue == null) {
				tmpValue = new String();
			}
			
			try {
				cm.setCookie(url, String. format("%s=%s; path=/; domain=%s;", tmpKey, URLEncoder.encode(tmpValue, "UTF-8"), cookieDomain(url)));
			} 
			catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		syncCookie();
	}
	
	public static void removeCookie(String url, String key) {
		CookieManager cm = CookieManager.getInstance();
		cm.setAcceptCookie(true);
		
		String cookieStr = cm.getCookie(url);
		if (cookieStr == null) return;
		
		String [] param = cookieStr.split(";");
		for (String p : param) {
			// This split has no limit, so a part that is only '=' yields an empty array, which the
			// length check skips.
			String [] d = p.split("=");
			if (d.length > 0) {
				if (key.equalsIgnoreCase(d[0].trim())) {
					// Deletes the cookie by rewriting it with an empty value and an expiry in the
					// past.
					cm.setCookie(url, d[0].trim() + "=" + ";" + "expires=Sat, 1 Jan 2000 00:00:01 UTC;");
				}
			}
		}
		
		syncCookie();
	}
	
	/**
	 * Expires every cookie visible for url in the same way as removeCookie(url, key), whatever its
	 * name.
	 */
	public static void removeCookie(String url) {
    	CookieManager cm = CookieManager.getInstance();
    	cm.setAcceptCookie(true);
    	
    	String cookieStr = cm.getCookie(url);
		if (cookieStr == null) return;
				
		String [] param = cookieStr.split(";");
		for (String p : param) {
			String [] d = p.split("=");
			if (d.length > 0) {
				cm.setCookie(url, d[0].trim() + "=" + ";" + "expires=Sat, 1 Jan 2000 00:00:01 UTC;");
			}
		}
		
    	syncCookie();
	}
	
	private static String cookieDomain(String url) {
		String host = Uri.parse(url).getHost();
		// Falls back to the raw string when parsing finds no host.
		return host != null ? host : url;
	}
	
	private static void syncCookie() {
		if (Build.VERSION.SDK_INT < 21) {
			CookieManager.getInstance().removeExpiredCookie();
			CookieSyncManager.getInstance().sync();
		}
		else {
			CookieManager.getInstance().flush();
		}
	}
}
