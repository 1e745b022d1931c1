package com.android.vending.billing;

import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

import com.daldavel.module.inapp.googleplay.BillingDatabase;
import com.daldavel.module.inapp.googleplay.Utility;

import java.security.SecureRandom;

/**
 * The app's side of the Market's billing service (v2): runs the requests GoogleInAppBilling starts
 * (check billing supported, request purchase, restore transactions) against the Market, keeps the
 * Market's signed orders in the billing database and tells the registered BillingHandler.
 */
public class BillingService extends Service
{
	private static final SecureRandom RANDOM = new SecureRandom();
	private static BillingHandler handler;
	private static Context context;

	public void setContext(Context context)
	{
		BillingService.context = context;
	}

	public static void registerHandler(BillingHandler billingHandler)
	{
		handler = billingHandler;
	}

	public static void unregisterHandler()
	{
		handler = null;
	}

	@Override
	public IBinder onBind(Intent intent)
	{
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId)
	{
		if (intent != null && intent.getAction() != null)
			handleCommand(intent);
		return START_NOT_STICKY;
	}

	private void handleCommand(Intent intent)
	{
		String command = intent.getAction().substring(Utility.getString(20).length());
		Bundle request = new Bundle();
		request.putString("BILLING_REQUEST", command);
		request.putInt("API_VERSION", 1);
		request.putString("PACKAGE_NAME", getPackageName());
		BillingHandler listener = handler;

		if (command.equals(Utility.getString(14))) {
			int code = MarketBillingService.sendBillingRequest(request).getInt("RESPONSE_CODE");
			if (listener != null)
				listener.onCheckBillingSupportedResponse(code);
		} else if (command.equals(Utility.getString(15))) {
			request.putString(Utility.getString(28), intent.getStringExtra(Utility.getString(28)));
			request.putString(Utility.getString(29), intent.getStringExtra(Utility.getString(29)));
			Bundle response = MarketBillingService.sendBillingRequest(request);
			int code = response.getInt("RESPONSE_CODE");
			if (listener == null)
				return;
			if (code == 0)
				listener.startBuyPage((PendingIntent) response.getParcelable("PURCHASE_INTENT"));
			else
				listener.onError(code, 0);
		} else if (command.equals(Utility.getString(18))) {
			long nonce = RANDOM.nextLong();
			request.putLong("NONCE", nonce);
			int code = MarketBillingService.sendBillingRequest(request).getInt("RESPONSE_CODE");
			if (listener != null)
				listener.onRestoreTransactionResponse(code);
			if (code == 0)
				purchaseInformation(nonce, listener);
		}
	}

	/** Asks the Market for the orders of a request and keeps them until they are processed. */
	private void purchaseInformation(long nonce, BillingHandler listener)
	{
		Bundle request = new Bundle();
		request.putString("BILLING_REQUEST", Utility.getString(16));
		request.putInt("API_VERSION", 1);
		request.putString("PACKAGE_NAME", getPackageName());
		request.putLong("NONCE", nonce);
		Bundle response = MarketBillingService.sendBillingRequest(request);
		String signedData = response.getString("inapp_signed_data");
		if (response.getInt("RESPONSE_CODE") != 0 || signedData == null)
			return;
		BillingDatabase database = new BillingDatabase((context != null ? context : this).getApplicationContext());
		database.updatePurchase(signedData, response.getString("inapp_signature"), 0, null);
		database.close();
		if (listener != null)
			listener.onPurchaseStateChange();
	}
}
