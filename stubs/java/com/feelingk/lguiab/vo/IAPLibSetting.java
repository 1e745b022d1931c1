// Stand-in for LG U+'s OZ store billing settings (see LguIAPLib).
package com.feelingk.lguiab.vo;

import android.app.Activity;

import com.feelingk.lguiab.LguIAPLib;

public class IAPLibSetting
{
	public final LguIAPLib.OnClientListener listener;

	public IAPLibSetting(Activity activity, String appId, String bpIp, String bpPort, boolean serverType, LguIAPLib.OnClientListener listener)
	{
		this.listener = listener;
	}
}
