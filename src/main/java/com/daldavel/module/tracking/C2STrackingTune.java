/*
 * Connects the tracking interface to the MobileAppTracker SDK. SetProperty and the debug flag must
 * be set before Initialize, which creates the tracker and configures Facebook event logging, debug
 * mode and duplicates. SendEvent and the named SendRevenueEvent translate caller names through
 * eventTable, set by SetKeyMatchTable. Every send is skipped while isEnable is false, attaches the
 * manager's vid as user id when present, and measures through the SDK singleton. onResume measures
 * a session only once Initialize has stored a tracker in the field.
 */
package com.daldavel.module.tracking;

import android.app.Activity;
import android.os.Build;

import com.mobileapptracker.MATEvent;
import com.mobileapptracker.MATEventItem;
import com.mobileapptracker.MobileAppTracker;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class C2STrackingTune extends C2STracking {

    /**
     * Set only by a successful Initialize. onResume checks this field, while the send methods
     * fetch the SDK singleton instead.
     */
    private MobileAppTracker mobileAppTracker = null;

    private String advertiserId = null;
    private String conversionKey = null;
    /**
     * Defaults to true, but Initialize forces it false below API 16.
     */
    private boolean isFacebookEventLogging = true;
    
    public C2STrackingTune(Activity activity) {
        super(activity);
        moduleName = "MAT";
    }

    public C2STrackingTune(Activity activity, JSONObject jsonObj) {
        super(activity, jsonObj);
        moduleName = "MAT";
    }

    @Override
    public void Initialize() {
        LogD("[" + moduleName + "] Initiaize.");
        LogD("[" + moduleName + "] debugMode : " + isDebugMode);
        LogD("[" + moduleName + "] advertiserId : " + advertiserId);
        LogD("[" + moduleName + "] conversionKey : " + conversionKey);
        
        // Both keys must be non-null and non-empty. On failure the field stays null, so onResume
        // later measures nothing.
        if(advertiserId == null || advertiserId.isEmpty() || advertiserId.equals("") || conversionKey == null || conversionKey.isEmpty() || conversionKey.equals("")) {
        	LogE("[" + moduleName + "] : Cannot initialize. (reason:invaild key.)");
        	return;
        }

        mobileAppTracker = MobileAppTracker.init(context, advertiserId, conversionKey);

        if (Build.VERSION.SDK_INT < 16 ) {
        	isFacebookEventLogging = false;
        }
        
        if(isFacebookEventLogging) {
        	mobileAppTracker.setFacebookEventLogging(true, context, false);
        	LogD("[" + moduleName + "] setFacebookEventLogging : true");
        } else {        	
        	LogD("[" + moduleName + "] setFacebookEventLogging : false");
        }
        
        mobileAppTracker.setDebugMode(isDebugMode);
        // Duplicates are enabled only in debug mode, and then always with true.
        if(isDebugMode) {
            mobileAppTracker.setAllowDuplicates(isDebugMode);
        }
    }

    @Override
    public void SetShowLog(boolean _isShowLog)
    {
        isShowLog = _isShowLog;
    }

    @Override
    public void SetDebugMode(boolean _isDebugMode)
    {
        isDebugMode = _isDebugMode;
    }

    @Override
    public void SetEnable(boolean _isEnable)
    {
        LogD("[" + moduleName + "] isEnable : " + _isEnable);
        isEnable = _isEnable;
    }
    
    /**
     * Initialize reads these values, so this must come first. Calling it afterward does not
     * re-create the tracker.
     */
    public void SetProperty(String advertiserId, String conversionKey){
    	this.advertiserId = advertiserId;
    	this.conversionKey = conversionKey;
    }
    
    
	@Override
	public void SetKeyMatchTable(JSONObject jsonArg)
	{
		// Maps caller event names to tracker event names. SendEvent and the named revenue overload
		// look names up here.
		eventTable = jsonArg;
	}


	@Override
	public void SendEvent(String name)
	{
		if(isEnable) {
			String tuneName = "";
			try {
				// getString throws JSONException when the name has no mapping. The event is then
				// dropped and an error is logged.
				tuneName = eventTable.getString(name);
				LogD("[" + moduleName + "] SendEvent");
				LogD("[" + moduleName + "] input name : " + name);
				LogD("[" + moduleName + "] event name : " + tuneName);
				// This local variable shadows the field and reads the SDK singleton. A null result
				// means no tracker exists yet, and the event is dropped.
				MobileAppTracker mobileAppTracker = MobileAppTracker.getInstance();
				if(mobileAppTracker == null) {
					LogE("[" + moduleName + "] SendEvent : not initialized.");
					return;
				}
				// The user id is refreshed from the manager before each measurement, so an id that
				// changes later is picked up on the next event.
				if(C2STrackingManager.GetVid() != null){
					mobileAppTracker.setUserId(C2STrackingManager.GetVid());
				}
				mobileAppTracker.measureEvent(tuneName);
			} catch (JSONException e) {
				e.printStackTrace();
				LogE("[" + moduleName + "] SendEvent no match event name.");
			}
		}
	}
	
	@Override
	public void SendRevenueEvent(C2SRevenueInfo c2sRevenueInfo) {
	    // Disabled tracking or null revenue info drops the call without logging.
	    if(isEnable && c2sRevenueInfo != null) {
            LogD("[" + moduleName + "] SendRevenueEvent");
            LogD("[" + moduleName + "] description : " + c2sRevenueInfo.description);
            LogD("[" + moduleName + "] price : " + c2sRevenueInfo.getPriceDouble());
            LogD("[" + moduleName + "] currency : " + c2sRevenueInfo.currency);
            // Each purchase carries exactly one item, named by the description. For example,
            // description "gems" with itemCount 3 gives one item of quantity 3.
            MATEventItem item = new MATEventItem(c2sRevenueInfo.description).withQuantity(c2sRevenueInfo.itemCount);
            List<MATEventItem> list = new ArrayList<MATEventItem>();
            list.add(item);       	
            MobileAppTracker mobileAppTracker = MobileAppTracker.getInstance();
            if(mobileAppTracker == null) {
                LogE("[" + moduleName + "] SendRevenueEvent : not initialized.");
                return;
            }
            if(C2STrackingManager.GetVid() != null){
                LogD("[" + moduleName + "] vid : " + C2STrackingManager.GetVid());
                mobileAppTracker.setUserId(C2STrackingManager.GetVid());
            }
            // This overload always reports under the fixed name "purchase" and never consults
            // eventTable. Revenue is the price as a double, and the ref id comes from the manager.
            MATEvent purchaseEvent = new MATEvent("purchase")
            .withEventItems(list)
            .withRevenue(c2sRevenueInfo.getPriceDouble())
            .withCurrencyCode(c2sRevenueInfo.currency)
            .withAdvertiserRefId(C2STrackingManager.GetRefId());
       
            mobileAppTracker.measureEvent(purchaseEvent);
	    }
	}
	
	@Override
	public void SendRevenueEvent(String name, C2SRevenueInfo c2sRevenueInfo)
	{
		if(isEnable && c2sRevenueInfo != null) {
			LogD("[" + moduleName + "] description : " + c2sRevenueInfo.description);
			LogD("[" + moduleName + "] price : " + c2sRevenueInfo.getPriceDouble());
			LogD("[" + moduleName + "] currency : " + c2sRevenueInfo.currency);
			try {
				// Unlike SendEvent, a missing mapping here is logged only at debug level.
				String eventName = eventTable.getString(name);
				LogD("[" + moduleName + "] SendRevenueEvent eventName : " + eventName);
                MATEventItem item = new MATEventItem(c2sRevenueInfo.description).withQuantity(c2sRevenueInfo.itemCount);
                List<MATEventItem> list = new ArrayList<MATEventItem>();
                list.add(item);       	
                MobileAppTracker mobileAppTracker = MobileAppTracker.getInstance();
                if(mobileAppTracker == null) {
                    LogE("[" + moduleName + "] SendRevenueEvent : not initialized.");
                    return;
                }
                if(C2STrackingManager.GetVid() != null){
                    LogD("[" + moduleName + "] vid : " + C2STrackingManager.GetVid());
                    mobileAppTracker.setUserId(C2STrackingManager.GetVid());
                }
                // Same payload as the unnamed overload, but sent under the mapped event name.
                MATEvent purchaseEvent = new MATEvent(eventName)
                .withEventItems(list)
                .withRevenue(c2sRevenueInfo.getPriceDouble())
                .withCurrencyCode(c2sRevenueInfo.currency)
                .withAdvertiserRefId(C2STrackingManager.GetRefId());
           
				mobileAppTracker.measureEvent(purchaseEvent);
			} catch (JSONException e) {
				e.printStackTrace();
				LogD("[" + moduleName + "] SendRevenueEvent no match event name : [" + name + "]");
			}
		}
	}

	@Override
    public void onResume() {
        LogD("[" + moduleName + "] onResume");
        // Referral sources are taken from the activity before the session is measured.
        if(mobileAppTracker != null) {
        	mobileAppTracker.setReferralSources(activity);
        	mobileAppTracker.measureSession();
        }
        else {
        	LogD("[" + moduleName + "] onResume null");
        }
	}

	@Override
    public void onPause() {
	    LogD("[" + moduleName + "] onPause");
	}
	
	/**
	 * Has effect only if called before Initialize, and only on API 16 or later.
	 */
	public void setFacebookEventLogging(boolean isLogging) {		
		isFacebookEventLogging = isLogging;		
	}

}
