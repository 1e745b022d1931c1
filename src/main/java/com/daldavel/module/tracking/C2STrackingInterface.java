/*
 * Declares what every tracking back end provides: configuration setters, an Initialize step, event
 * and revenue senders keyed through a name table, and lifecycle hooks for start, stop, resume and
 * pause.
 */
package com.daldavel.module.tracking;

import org.json.JSONObject;

public interface C2STrackingInterface
{
	public void Initialize();
	public void SetDebugMode(boolean debugMode);
	public void SetShowLog(boolean isShowLog);
	public void SetEnable(boolean isEnable);
	public void SetKeyMatchTable(JSONObject eventTable);
	public void SendEvent(String eventName);
	public void SendRevenueEvent(C2SRevenueInfo revenueInfo);
	public void SendRevenueEvent(String eventName, C2SRevenueInfo revenueInfo);
	
	// lifecycle
	public void onStart();
	public void onStop();
	public void onResume();
	public void onPause();
}
