package com.daldavel.module.userengagement;

public interface UserEngagementEventCB
{
	public void onReceiveEvent(String event);
	public void onFailedWithScheme(UserEngagementProcessResult result);
}
