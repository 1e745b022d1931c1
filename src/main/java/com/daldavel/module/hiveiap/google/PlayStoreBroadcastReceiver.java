package com.daldavel.module.hiveiap.google;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives Google Play's PURCHASES_UPDATED broadcast and hands it to its listener.
 */
public class PlayStoreBroadcastReceiver extends BroadcastReceiver {

	public interface GooglePlayBroadcastListener {
		void receivedBroadcast(Context context, Intent intent);
	}

	private final GooglePlayBroadcastListener mListener;

	public PlayStoreBroadcastReceiver(GooglePlayBroadcastListener listener) {
		mListener = listener;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		if (mListener != null) {
			mListener.receivedBroadcast(context, intent);
		}
	}
}
