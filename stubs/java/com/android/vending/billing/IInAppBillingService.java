// Stand-in for Google Play's in-app billing service (the IInAppBillingService AIDL interface, API 3),
// which can't be had here. Stub.asInterface hands out one service in this process: billing is
// supported, the store describes no products, nothing is owned, and the purchase screen it starts
// takes no payment (it ends when the activity result comes back, so a purchase flow ends without
// a purchase). Nothing here can be set to pay.
package com.android.vending.billing;

import android.app.PendingIntent;
import android.content.Intent;
import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

import java.util.ArrayList;

public interface IInAppBillingService extends IInterface
{
	int isBillingSupported(int apiVersion, String packageName, String type) throws RemoteException;

	Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) throws RemoteException;

	Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) throws RemoteException;

	Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) throws RemoteException;

	int consumePurchase(int apiVersion, String packageName, String purchaseToken) throws RemoteException;

	abstract class Stub extends Binder implements IInAppBillingService
	{
		private static final IInAppBillingService SERVICE = new Stub() {
			public int isBillingSupported(int apiVersion, String packageName, String type) {
				return apiVersion >= 3 && "inapp".equals(type) ? 0 : 3;
			}

			public Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) {
				Bundle reply = new Bundle();
				reply.putInt("RESPONSE_CODE", 0);
				reply.putStringArrayList("DETAILS_LIST", new ArrayList<String>());
				return reply;
			}

			public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) {
				Intent screen = new Intent("com.android.vending.billing.PURCHASE").setPackage("com.android.vending")
					.putExtra("sku", sku).putExtra("packageName", packageName);
				Bundle reply = new Bundle();
				reply.putInt("RESPONSE_CODE", 0);
				reply.putParcelable("BUY_INTENT", PendingIntent.getActivity(
					android.app.ActivityThread.currentApplication(), 0, screen, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT));
				return reply;
			}

			public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
				Bundle reply = new Bundle();
				reply.putInt("RESPONSE_CODE", 0);
				reply.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", new ArrayList<String>());
				reply.putStringArrayList("INAPP_PURCHASE_DATA_LIST", new ArrayList<String>());
				reply.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", new ArrayList<String>());
				return reply;
			}

			public int consumePurchase(int apiVersion, String packageName, String purchaseToken) {
				return 8; // item not owned: nothing is ever bought here
			}
		};

		public static IInAppBillingService asInterface(IBinder binder)
		{
			return SERVICE;
		}

		public IBinder asBinder()
		{
			return this;
		}
	}
}
