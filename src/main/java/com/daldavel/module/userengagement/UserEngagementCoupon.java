/*
 * Holds one coupon redemption request and sends it as a URL-encoded POST body through the shared
 * UserEngagementNetwork. The constructor only stores values. consume builds the body, blocks on
 * the network call and returns the response text, or null when the request fails, which is why
 * UserEngagement calls it on its own thread.
 */
package com.daldavel.module.userengagement;

import android.app.Activity;
import android.net.Uri;

import com.daldavel.module.manager.ModuleData;

import org.json.JSONObject;

public class UserEngagementCoupon implements UserEngagementNetworkInterface
{
	private UserEngagementCouponPlatformType mPlatform = null;
	private UserEngagementNetwork.UserEngagementServerType mServerType = null;
	private String mCouponCode = null;
	private String mLanguageCode = null;
	private String mVid = null;
	private String mUid = null;
	private String mDid = null;
	private String mEtc = null;
	private String mTimeStamp = null;
	private String mPackageName = null;
	private UserEngagementNetwork network = null;
	
	
	public UserEngagementCoupon(UserEngagementCouponPlatformType _platfrom
						, UserEngagementNetwork.UserEngagementServerType _serverType
						, String _coupnCode
			            , String _languageCode
			            , String _vid
			            , String _uid
			            , String _did
			            , String _etc
			            , String _timeStamp
			            , String _packnageName)
	{
		this.mPlatform = _platfrom;
		this.mServerType = _serverType;
		this.mCouponCode = _coupnCode;
		this.mLanguageCode = _languageCode;
		this.mVid = _vid;
		this.mUid = _uid;
		this.mDid = _did;
		this.mEtc = _etc;
		this.mTimeStamp = _timeStamp;
		this.mPackageName = _packnageName;
		
		network = UserEngagementNetwork.getInstance();
	}
	
	/**
	 * Blocks the calling thread until processNetwork has finished all its attempts.
	 */
	protected Object consume()
    {
		Object obj = network.processNetwork(setPostDatas(), UserEngagementNetworkType.Consume_Coupon, mServerType);
		return obj;
    }
    
	/**
	 * Uri.Builder percent-encodes each value, and getEncodedQuery gives the pairs joined by '&'
	 * with no leading '?', e.g. lang=en&coupon=AB12&... mPlatform must be non-null, because
	 * toString is called on it.
	 */
	private String setPostDatas()
	{
		Uri.Builder postDatas = new Uri.Builder().appendQueryParameter("lang", mLanguageCode)
						.appendQueryParameter("coupon", mCouponCode)
						.appendQueryParameter("platform", mPlatform.toString())
						.appendQueryParameter("h", mUid)
						.appendQueryParameter("k", mVid)
						.appendQueryParameter("appid", mPackageName)
						.appendQueryParameter("did", mDid)
						.appendQueryParameter("etc", mEtc)
						.appendQueryParameter("dummy", mTimeStamp);
						
		
		
		// The locale, server and timezone fields are appended only when UserEngagement.getInstance
		// has stored an Activity. Without one, the body carries just the coupon fields above.
		Activity activity = UserEngagement.getActivity();
		String hiveCountry = null;
		String deviceCountry = null;
		String language = null;
		String game_language = null;
		String server_id = null;
		String timezone = null;
		
		if(activity != null)
		{
			hiveCountry = ModuleData.getInstance(activity).getHiveCountry();
			deviceCountry = ModuleData.getInstance(activity).getDeviceCountry();
			language = ModuleData.getInstance(activity).getLanguage();
			game_language = ModuleData.getInstance(activity).getGameLanguage();
			server_id = ModuleData.getInstance(activity).getServerId();
			// The timezone object is sent in its JSON string form, and a null object leaves the
			// timezone value null.
			JSONObject tzobj = ModuleData.getInstance(activity).getTimezone();
			if(tzobj != null)
			{
				timezone = tzobj.toString();
			}
			postDatas.appendQueryParameter("hive_country",hiveCountry)
			.appendQueryParameter("device_country",deviceCountry)
			.appendQueryParameter("language",language)
			.appendQueryParameter("game_language",game_language)
			.appendQueryParameter("server_id",server_id)
			.appendQueryParameter("timezone",timezone);
		}
		
		return postDatas.build().getEncodedQuery();
	}
}
