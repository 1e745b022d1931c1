/*
 * Bridges cookies between java.net URL connections and the WebView cookie store, so both use the
 * same android.webkit.CookieManager data. startSync installs the bridging CookieHandler as the
 * process default. The helper methods read, parse, write and expire WebView cookies directly, and
 * each writer ends with syncCookie to persist the change. Below API 21, startSync must have
 * created the CookieSyncManager before stopSync or syncCookie runs.
 */
package com.daldavel.module.manager;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.CookieHandler;
import java.net.URI;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class WebCookieManager {
    
    @SuppressLint("NewApi")
    static CookieHandler HttpClientCookieHandler = new CookieHandler() {
        private android.webkit.CookieManager webviewCookieManager = android.webkit.CookieManager.getInstance();
        @Override
        public Map<String, List<String>> get(URI uri, Map<String, List<String>> requestHeaders) throws IOException {
            String url = uri.toString();
            String[] cookie = new String[1];
            cookie[0] = webviewCookieManager.getCookie(url);
            if (cookie[0] == null) {
                // With no cookies an empty header value is sent rather than a null list entry.
                cookie[0] = "";
            }
            HashMap<String, List<String>> java_cookies = new HashMap<String, List<String>>();
            java_cookies.put("Cookie", Arrays.asList(cookie));
            return java_cookies;
        }

        @Override
        public void put(URI uri, Map<String, List<String>> responseHeaders) throws IOException {
            String url = uri.toString();
            Set<String> cookiePairs = responseHeaders.keySet();
            for (String key : cookiePairs) {
                // HttpURLConnection puts the status line under a null key, which must be skipped
                // before equalsIgnoreCase.
                if (key == null) {
                    continue;
                }
                if (key.equalsIgnoreCase("Set-Cookie") || key.equalsIgnoreCase("Set-Cookie2")) {
                    List<String> values = responseHeaders.get(key);
                    Iterator<String> iter = values.iterator();
                    while (iter.hasNext()) {
                        webviewCookieManager.setCookie(url, iter.next());
                    }
                }
            }
        }
    };
    
    @SuppressWarnings("deprecation")
    public static void startSync(Context context) {
        if (Build.VERSION.SDK_INT < 21) {
            CookieSyncManager.createInstance(context).startSync();
        }
        // Synchronize URL connection cookies
        if(CookieHandler.getDefault() == null || CookieHandler.getDefault() != HttpClientCookieHandler) {
            CookieHandler.setDefault(HttpClientCookieHandler);
        }
    }
    
    @SuppressWarnings("deprecation")
    public static void stopSync(Context context) {
        // On API 21 and above this does nothing.
        if (Build.VERSION.SDK_INT < 21) {
            CookieSyncManager.getInstance().stopSync();
        }
    }
    
    public static String getCookieString(String url){
        android.webkit.CookieManager cookieManager = android.webkit.CookieManager.getInstance();
        return cookieManager.getCookie(url);
    }
    
    /**
     * Parses the cookie header into decoded pairs in order. For "a=1; b=x%20y" the pieces are
     * "a=1" and " b=x%20y", giving a->"1" and b->"x y" once the leading space is dropped. Pieces
     * without "=" are skipped, and a pair that fails to decode is left out. A repeated name
     * overwrites the value but keeps its first position.
     */
    public static Map<String, String> getCookie(String url) {
        Map<String, String> cookies = new LinkedHashMap<String, String>();
        android.webkit.CookieManager cookieManager = android.webkit.CookieManager.getInstance();
        String cookie = cookieManager.getCookie(url);
        if(cookie == null)
            return cookies;
        // split out into individual pairs
        String name;
        String value;
        String[] cookieList = cookie.split(";");
        for (String item : cookieList) {
            // Limit 2 keeps later '=' inside the value: "t=a=b" gives value "a=b".
            String[] parts = item.split("=", 2);
            if (parts.length > 1) {
                try {
                    name = URLDecoder.decode(parts[0], "UTF-8");
                    value = URLDecoder.decode(parts[1], "UTF-8");
                    if (name.startsWith(" ")) name = name.substring(1);
                    cookies.put(name, value);
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                } catch (IllegalArgumentException e) {
                    e.printStackTrace();
                }
            }
        }
        return cookies;
    }
    
    public static List<String> getCookie(String url, String key) {
        List<String> values = new ArrayList<String>();
        android.webkit.CookieManager cookieManager = android.webkit.CookieManager.getInstance();
        String cookie = cookieManager.getCookie(url);
        if(cookie == null)
            return values;
        // split out into individual pairs
        String[] cookieList = cookie.split(";");
        for (String item : cookieList) {
            String[] parts = item.split("=", 2);
            // Names match case-insensitively after trimming, and every match is collected, so a
            // repeated name yields several values.
            if (parts.length > 1 && key.equalsIgnoreCase(parts[0].trim())) {
                String tmpValue = parts[1];
                try {
                    tmpValue = URLDecoder.decode(tmpValue, "UTF-8");
                    values.add(tmpValue);
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                } catch (IllegalArgumentException e) {
                    e.printStackTrace();
                }
            }
        }
        return values;
    }
    
    /**
     * Passes the raw cookie string through unchanged; a failure from the store is only printed,
     * and the sync still runs.
     */
    public static void setCookie(String url, String cookieList) {
    	android.webkit.CookieManager cookieManager = android.webkit.CookieManager.getInstance();
        cookieManager.setAcceptCookie(true);
        try {
        	cookieManager.setCookie(url, cookieList);
        }catch(Exception e) {
        	e.printStackTrace();
        }
        syncCookie();
    }
    
    public static void setCookie(String url, String key, String value) {
        android.webkit.CookieManager cookieManager = android.webkit.CookieManager.getInstance();
        cookieManager.setAcceptCookie(true);
        try {
            value = URLEncoder.encode(value, "UTF-8");
            String cookieItem = String.format("%s=%s; path=/; domain=%s", key, value, cookieDomain(url));
            cookieManager.setCookie(url, cookieItem);
        } catch (Exception e) {
        	e.printStackTrace();
        }
        syncCookie();
    }
    
    public static void setCookie(String url, Map<String, String> cookie) {
    	android.webkit.CookieManager cookieManager = android.webkit.CookieManager.getInstance();
        cookieManager.setAcceptCookie(true);
        
        Iterator<Map.Entry<String, String> > iter = cookie.entrySet().iterator();
        Map.Entry<String, String> entry;
        String key;
        String value;
        while(iter.hasNext()) {       
            entry = iter.next();     
            key = entry.getKey();     
            value = entry.getValue();     
            // A null value becomes an empty cookie value. Each entry is written in its own try, so
            // one failure does not stop the rest.
            if(value == null) value = new String();     
            try {     
                value = URLEncoder.encode(value,"UTF-8");     
                String cookieItem = String.format("%s=%s; path=/; domain=%s;", key, value, cookieDomain(url));
                cookieManager.setCookie(url, cookieItem);
            } catch (Exception e) {     
            	e.printStackTrace();     
            }     
        }
        syncCookie();
    }
    
    /**
     * Expires each cookie named key for the URL by rewriting it with an empty value and a past
     * expiry date.
     */
    public static void removeCookie(String url, String key) {

    	String[] item;
    	String[] cookieList;
    	String cookieStr;
    	android.webkit.CookieManager cookieManager = android.webkit.CookieManager.getInstance();
        cookieManager.setAcceptCookie(true);
        
        cookieStr = cookieManager.getCookie(url);
    	if(cookieStr == null) 
            return;
    	
        cookieList = cookieStr.split(";");        
        for (String cookie : cookieList) {         
            // Without a limit, a piece that is just "=" splits to an empty array, which the length
            // check skips; otherwise item[0] is the name.
            item = cookie.split("=");
            if (item.length > 0 && key.equalsIgnoreCase( item[0].trim() ) ) {
                StringBuilder strBuilder = new StringBuilder(item[0].trim());
                strBuilder.append("=;expires=Sat, 1 Jan 2000 00:00:01 UTC;");
            	cookieManager.setCookie(url, strBuilder.toString());
            }
        }
        syncCookie();
    }
    
    /**
     * Expires every cookie visible for the URL, one name at a time, the same way as the
     * key-specific overload.
     */
    public static void removeCookie(String url) {
    	
    	String cookieStr;
    	String[] cookieList;
    	String[] item;
    	android.webkit.CookieManager cookieManager = android.webkit.CookieManager.getInstance();
        cookieManager.setAcceptCookie(true);
        
        cookieStr = cookieManager.getCookie(url);
    	if(cookieStr == null) 
            return;
    	
        cookieList = cookieStr.split(";");    
        for(String cookie : cookieList) {
            item = cookie.split("=");
            if (item.length > 0) {
                StringBuilder strBuilder = new StringBuilder(item[0].trim());
                strBuilder.append("=;expires=Sat, 1 Jan 2000 00:00:01 UTC;");
                cookieManager.setCookie(url, strBuilder.toString());
            }
        }
        syncCookie();
    }
    
    /**
     * Falls back to the raw string when there is no host: "example.com" without a scheme has no
     * host, so the domain attribute becomes "example.com".
     */
    private static String cookieDomain(String url) {
        String host = Uri.parse(url).getHost();
        return host != null ? host : url;
    }
    
    /**
     * Below API 21 it drops expired cookies and syncs through CookieSyncManager; from 21 on, flush
     * writes the cookies to persistent storage.
     */
    public static void syncCookie() {
        if (Build.VERSION.SDK_INT < 21) {
            final android.webkit.CookieManager cookieManager = android.webkit.CookieManager.getInstance();
            cookieManager.removeExpiredCookie();
            CookieSyncManager.getInstance().sync();
        } else {
            android.webkit.CookieManager.getInstance().flush();
        }
    }
}
