/*
 * Parses one URL into scheme, host, path and query. When scheme and host pass their checks, it
 * builds the JSON object that UserEngagement later wraps and delivers. Failures are recorded in
 * uepr instead of thrown, so the constructor always completes. Callers read getUEPR before
 * getJSON, since getJSON is null after a scheme, host or parse failure.
 */
package com.daldavel.module.userengagement;

import android.app.Activity;
import android.net.Uri;

import java.util.Set;

import org.json.JSONObject;

public class UserEngagementEvent
{
	private Activity activity = null;
	private Uri uri = null;
	private String scheme = null;
	private String host = null;
	private String path = null;
	private String query = null;
	
	private Set<String> queryParameterNames = null;
	
	private JSONObject jsonObject = null;
	
	/**
	 * Starts as OK, and the first failing step overwrites it.
	 */
	private UserEngagementProcessResult uepr = UserEngagementProcessResult.UserEngagementProcessResultOK;

	/**
	 * A null string, or an opaque URI such as scheme:text on which getQueryParameterNames throws,
	 * ends in this catch with InvalidParameter.
	 */
	public UserEngagementEvent(Activity _activity, String _uri)
	{
		activity = _activity;
		try 
		{
			uri = Uri.parse(_uri);

			scheme = uri.getScheme();
			host = uri.getHost();
			path = uri.getPath();
			query = uri.getQuery();
			queryParameterNames = uri.getQueryParameterNames();
			jsonObject = generateJSON();
		} 
		catch (Exception e) 
		{
			e.printStackTrace();
			uepr = UserEngagementProcessResult.UserEngagementProcessResultInvalidParameter;
		}
	}
	
	public UserEngagementProcessResult getUEPR()
	{
		return uepr;
	}
	
	public JSONObject getJSON()
	{
		return jsonObject;
	}
	
	/**
	 * Accepts three fixed schemes or the app's own package name. A URL with no scheme throws here,
	 * and generateJSON then records InvalidJsonFormat.
	 */
	private Boolean validateScheme()
	{
		if(scheme.equals("push"))
			return true;
		else if(scheme.equals("interwork"))
			return true;
		else if(scheme.equals("intent"))
			return true;
		else if(scheme.equals(activity.getPackageName()))
			return true;
		return false;
	}
	
	private Boolean validateHost()
	{
		if(host.equals("hive"))
			return true;
		else if(host.equals("game"))
			return true;
		return false;
	}
	
	private JSONObject generateJSON()
	{
		JSONObject jsonEvent = new JSONObject();
		
		try 
		{
			// Check scheme
			if(validateScheme() == false)
			{
				uepr = UserEngagementProcessResult.UserEngagementProcessResultInvalidScheme;
				return null;
			}
			jsonEvent.put("scheme", scheme);

			// Check host
			if(validateHost() == false)
			{
				uepr = UserEngagementProcessResult.UserEngagementProcessResultInvalidHost;
				return null;
			}
			jsonEvent.put("host", host);

			jsonEvent.put("path", path);

			jsonEvent.put("query", generateJSONQuery());
		}
		catch (Exception e) 
		{
			e.printStackTrace();
			uepr = UserEngagementProcessResult.UserEngagementProcessResultInvalidJsonFormat;
			return null;
		}
		return jsonEvent;
	}

	/**
	 * With no parameters this returns JSONObject.NULL, so the query key is present with a JSON
	 * null rather than an empty object. A repeated key keeps only its first value, because
	 * getQueryParameter returns the first one.
	 */
	private Object generateJSONQuery()
	{
		JSONObject jsonQuery = new JSONObject();
		try 
		{
			for (String key : queryParameterNames) 
			{
				jsonQuery.put(key, uri.getQueryParameter(key));
			}
			if(jsonQuery.length() == 0)
				return JSONObject.NULL;
		} 
		catch (Exception e) 
		{
			e.printStackTrace();
			uepr = UserEngagementProcessResult.UserEngagementProcessResultInvalidJsonFormat;
			return JSONObject.NULL;
		}
		return jsonQuery;
	}	

	/**
	 * Prints to stdout; with a null jsonObject the second line throws and is caught.
	 */
	public void print()
	{
		try 
		{
			System.out.println("User Engagement Event :: scheme : " + scheme + " host : " + host + " path : " + path + " query : " + query);
			System.out.println("User Engagement Event :: " + jsonObject.toString());
		} 
		catch (Exception e) 
		{
			e.printStackTrace();
		}
	}
}
