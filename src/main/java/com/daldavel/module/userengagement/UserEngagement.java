/*
 * Turns URLs handed to the app into queued engagement events and delivers them as JSON strings to
 * a callback. It also runs coupon redemption on a background thread and posts the result back on
 * the UI thread. getInstance stores the Activity in a static field that both new events and the
 * coupon request body read, so it has to be called first. Events wait in one shared list until a
 * callback exists. processEngagementScheme appends to the list and flushes it, setCallback flushes
 * it, and getReceivedEvents drains it in one batch instead.
 */
package com.daldavel.module.userengagement;

import android.app.Activity;

import com.daldavel.module.manager.NetworkTimeoutProperties;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UserEngagement 
{
	/**
	 * Callback stored by setCallback, used to flush queued events when a call passes no callback
	 * of its own.
	 */
	private UserEngagementEventCB ueecb = null;
	/**
	 * Read when the coupon result arrives, not when the request starts, so it holds whichever
	 * callback the latest consumeCoupon call set.
	 */
	private UserEngagementCouponCB ueccb = null;
	private static UserEngagement instance = new UserEngagement();
	private static Activity activity = null;
	/**
	 * Pending events in arrival order, removed from the front by sendCallback or all at once by
	 * makeEvents.
	 */
	private ArrayList<UserEngagementEvent> uees = new ArrayList<UserEngagementEvent>();

	private UserEngagement()
	{
	}

	public static UserEngagement getInstance(Activity activity)
	{
		// Each call replaces the shared Activity, so the last caller's Activity is used by later
		// events and coupon requests.
		UserEngagement.activity = activity;
		NetworkTimeoutProperties.setContext(UserEngagement.activity);
		return instance;
	}
	
	public static Activity getActivity()
	{
		return UserEngagement.activity;
	}
	
	/**
	 * Returns false on every path. With no stored callback the event stays queued for
	 * getReceivedEvents.
	 */
	public boolean processEngagementScheme(String url)
	{
		return processEngagementScheme(url, null, null);
	}
	
	public void processEngagementScheme(String url, UserEngagementEventCB ueecb)
	{
		processEngagementScheme(url, ueecb, null);
	}
	
	/**
	 * A bad URL does not throw here, because UserEngagementEvent records the failure in its result
	 * code. The event is still queued, so the callback gets onFailedWithScheme for it.
	 */
	private boolean processEngagementScheme(String url, UserEngagementEventCB ueecb, Object data)
	{
		try 
		{
			UserEngagementEvent uee = new UserEngagementEvent(activity, url);
			uees.add(uee);
			sendCallback(ueecb);
		} 
		catch (Exception e) 
		{
			e.printStackTrace();
		} 
		return false;
	}
	
	/**
	 * Only events whose result is OK appear in the output, and failed ones are cleared without any
	 * callback.
	 */
	public String getReceivedEvents()
	{
		return makeEvents();
	}
	
	public void setCallback(UserEngagementEventCB ueecb)
	{
		this.ueecb = ueecb;
		// Delivers events that were queued before any callback existed.
		sendCallback();
	}

	/**
	 * Returns true at once. The outcome arrives only through ueccb after consume finishes on the
	 * new thread.
	 */
	public boolean consumeCoupon(final UserEngagementCoupon uec, final UserEngagementCouponCB ueccb)
	{
		this.ueccb = ueccb;

        new Thread()
        {
			@Override
			public void run()
			{
        		final Object obj = uec.consume();
        		sendCallbackForCoupon(obj);
			}
		}.start();
		return true;
	}
	
	/**
	 * obj is the response body, or null after a failed request. Null, or a body without code and
	 * msg, fails inside the try, and the catch reports NetworkError. A numeric code maps through
	 * valueOf: for example "100" gives Success and an unlisted 999 gives Error.
	 */
	private void sendCallbackForCoupon(Object obj)
	{
		try 
		{
			JSONObject json = new JSONObject((String)obj);
    		final String code = json.getString("code");
    		final String msg = json.getString("msg");
    		if(ueccb != null)
    		{
    			// Posted to the UI thread because this method runs on the consume thread.
    			activity.runOnUiThread(new Runnable() 
    			{
    				@Override
    				public void run() 
    				{
    					ueccb.onConsumeCouponCompleted(UserEngagementCouponResult.valueOf(Integer.valueOf(code)), msg);
    				}
    			});
    		}
    	}
    	catch(Exception e)
    	{
    		if(ueccb != null)
    		{
    			activity.runOnUiThread(new Runnable() 
    			{
    				@Override
    				public void run() 
    				{
    					ueccb.onConsumeCouponCompleted(UserEngagementCouponResult.valueOf(UserEngagementCouponResult.UserEngagementCouponResultNetworkError.toInteger()), "Coupon result error.");
    				}
    			});
    		}
    		e.printStackTrace();
    	}
	}

	private void sendCallback()
	{
		sendCallback(null);
	}
	
	/**
	 * Uses the callback passed in first, then the stored one; with neither, events stay queued. An
	 * event is removed only after its callback returns, so if a callback throws, that event stays
	 * at the head of the queue.
	 */
	private void sendCallback(UserEngagementEventCB ueecb)
	{
		if(ueecb != null)
		{
		}
		else if(this.ueecb != null)
		{
			ueecb = this.ueecb;
		}
		else
		{
			return;
		}
		
		while(uees.isEmpty() == false)
		{
			UserEngagementEvent uee = uees.get(0);
			String event = makeEvent(uee);
			if(event != null)
				ueecb.onReceiveEvent(event);
			else
				ueecb.onFailedWithScheme(uee.getUEPR());
			uees.remove(0);
		}
	}
	
	/**
	 * Wraps one OK event as {"events":[{"index":0,"event":{...}}]}, the same shape makeEvents
	 * gives for a batch. Any other result returns null, which sendCallback reports through
	 * onFailedWithScheme.
	 */
	private String makeEvent(UserEngagementEvent uee)
	{
		JSONArray jArray = new JSONArray();

		try 
		{
			if(uee.getUEPR() != UserEngagementProcessResult.UserEngagementProcessResultOK)
			{
				return null;
			}
			
			JSONObject jObject = new JSONObject();
			jObject.put("index", 0);
			jObject.put("event", uee.getJSON());
			jArray.put(0, jObject);
		} 
		catch (JSONException e) 
		{
			e.printStackTrace();
			this.ueecb.onFailedWithScheme(UserEngagementProcessResult.UserEngagementProcessResultInvalidJsonFormat);
			return null;
		}
		
		JSONObject jFinal = new JSONObject();
		try 
		{
			jFinal.put("events", jArray);
			return jFinal.toString();
		} 
		catch (JSONException e) 
		{
			e.printStackTrace();
			this.ueecb.onFailedWithScheme(UserEngagementProcessResult.UserEngagementProcessResultInvalidJsonFormat);
			return null;
		}
	}
	
	private String makeEvents()
	{
		JSONArray jArray = new JSONArray();

		// Indexes count only OK events, so results OK, InvalidHost, OK produce entries with
		// indexes 0 and 1.
		int index = 0;
		for(UserEngagementEvent uee : uees)
		{
			try 
			{
				if(uee.getUEPR() != UserEngagementProcessResult.UserEngagementProcessResultOK)
				{
					continue;
				}
				
				JSONObject jObject = new JSONObject();
				jObject.put("index", index);
				jObject.put("event", uee.getJSON());
				jArray.put(index, jObject);
				index++;
			} 
			catch (JSONException e) 
			{
				e.printStackTrace();
			}	
		}
		
		JSONObject jFinal = new JSONObject();
		try 
		{
			// Clears the whole queue, including the failed events the loop skipped.
			uees.clear();
			jFinal.put("events", jArray);
			return jFinal.toString();
		} 
		catch (JSONException e) 
		{
			e.printStackTrace();
		}
		return null;
	}
}
