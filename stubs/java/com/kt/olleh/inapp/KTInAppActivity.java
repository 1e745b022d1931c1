// Stand-in for KT's olleh market in-app billing screen: no store here, so a purchase is not paid
// (it ends as cancelled by the player, "I001") and the player owns no items.
package com.kt.olleh.inapp;

import android.app.Activity;

import com.kt.olleh.inapp.net.ResDIListExpand;

public class KTInAppActivity extends Activity
{
	private OnInAppListener listener;

	public void init(OnInAppListener listener)
	{
		this.listener = listener;
	}

	public void purchase(String appId, String pid)
	{
		listener.OnError("I001", "purchase of " + pid + " cancelled");
	}

	public void getDIUsableList(String appId)
	{
		listener.OnResultAPI("getUseDilist", new ResDIListExpand());
	}
}
