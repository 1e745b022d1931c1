package com.daldavel.module.push;

public interface PushCallback
{
	public void onReceivedGCMPush(int sequence, int notifyId);
	public void onReceivedLocalPush(int sequence, int notifyId);
}
