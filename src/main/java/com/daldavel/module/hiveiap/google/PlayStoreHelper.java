package com.daldavel.module.hiveiap.google;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import com.android.vending.billing.IInAppBillingService;
import com.daldavel.module.util.Logger;
import com.daldavel.module.util.LoggerGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * PlayStore's kit for Google Play's in-app billing service (API 3): binds the service, queries the
 * inventory, runs the purchase flow and consumes purchases. Purchases are not checked here: the
 * HiveIAP server verifies every receipt.
 */
public class PlayStoreHelper {
	private static final Logger logger = LoggerGroup.createLogger("HiveIAP");

	public static final int BILLING_RESPONSE_RESULT_OK = 0;
	public static final int BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = 3;
	public static final int IABHELPER_REMOTE_EXCEPTION = -1001;
	public static final int IABHELPER_BAD_RESPONSE = -1002;
	public static final int IABHELPER_SEND_INTENT_FAILED = -1004;
	public static final int IABHELPER_USER_CANCELLED = -1005;
	public static final int IABHELPER_UNKNOWN_PURCHASE_RESPONSE = -1006;
	public static final int IABHELPER_UNKNOWN_ERROR = -1008;

	static final String ITEM_TYPE_INAPP = "inapp";

	public interface OnIabSetupFinishedListener {
		void onIabSetupFinished(PlayStoreResult result);
	}

	public interface QueryInventoryFinishedListener {
		void onQueryInventoryFinished(PlayStoreResult result, Inventory inventory);
	}

	public interface OnIabPurchaseFinishedListener {
		void onIabPurchaseFinished(PlayStoreResult result, Purchase purchase);
	}

	public interface OnConsumeFinishedListener {
		void onConsumeFinished(Purchase purchase, PlayStoreResult result);
	}

	public interface OnConsumeMultiFinishedListener {
		void onConsumeMultiFinished(List<Purchase> purchases, List<PlayStoreResult> results);
	}

	Context mContext;
	IInAppBillingService mService;
	ServiceConnection mServiceConn;
	boolean mSetupDone = false;
	boolean mDisposed = false;
	int mRequestCode;
	OnIabPurchaseFinishedListener mPurchaseListener;
	final Handler mHandler = new Handler(Looper.getMainLooper());

	public PlayStoreHelper(Activity activity) {
		mContext = activity.getApplicationContext();
	}

	public void startSetup(final OnIabSetupFinishedListener listener) {
		if (mSetupDone) {
			throw new IllegalStateException("PlayStoreHelper is already set up.");
		}
		mServiceConn = new ServiceConnection() {
			@Override
			public void onServiceDisconnected(ComponentName name) {
				logger.w("[HiveIAP] PlayStoreHelper billing service disconnected");
				mService = null;
			}

			@Override
			public void onServiceConnected(ComponentName name, IBinder service) {
				if (mDisposed) return;
				mService = IInAppBillingService.Stub.asInterface(service);
				try {
					int response = mService.isBillingSupported(3, mContext.getPackageName(), ITEM_TYPE_INAPP);
					if (response != BILLING_RESPONSE_RESULT_OK) {
						listener.onIabSetupFinished(new PlayStoreResult(response, "Error checking for billing v3 support."));
						return;
					}
					mSetupDone = true;
					listener.onIabSetupFinished(new PlayStoreResult(BILLING_RESPONSE_RESULT_OK, "Setup successful."));
				} catch (Exception e) {
					listener.onIabSetupFinished(new PlayStoreResult(IABHELPER_REMOTE_EXCEPTION, "RemoteException while setting up in-app billing."));
				}
			}
		};

		Intent serviceIntent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
		serviceIntent.setPackage("com.android.vending");
		if (!mContext.bindService(serviceIntent, mServiceConn, Context.BIND_AUTO_CREATE)) {
			listener.onIabSetupFinished(new PlayStoreResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE,
					"Billing service unavailable on device."));
		}
	}

	public void dispose() {
		mSetupDone = false;
		if (mServiceConn != null && mContext != null) {
			try {
				mContext.unbindService(mServiceConn);
			} catch (Exception e) {
				logger.w("[HiveIAP] PlayStoreHelper unbind error: " + e.toString());
			}
		}
		mDisposed = true;
		mContext = null;
		mServiceConn = null;
		mService = null;
		mPurchaseListener = null;
	}

	public void launchPurchaseFlow(Activity activity, String sku, int requestCode,
			OnIabPurchaseFinishedListener listener, String extraData) {
		checkSetupDone("launchPurchaseFlow");
		try {
			Bundle buyIntentBundle = mService.getBuyIntent(3, mContext.getPackageName(), sku, ITEM_TYPE_INAPP, extraData);
			int response = getResponseCode(buyIntentBundle);
			if (response != BILLING_RESPONSE_RESULT_OK) {
				listener.onIabPurchaseFinished(new PlayStoreResult(response, "Unable to buy item"), null);
				return;
			}
			PendingIntent pendingIntent = buyIntentBundle.getParcelable("BUY_INTENT");
			mRequestCode = requestCode;
			mPurchaseListener = listener;
			activity.startIntentSenderForResult(pendingIntent.getIntentSender(), requestCode, new Intent(), 0, 0, 0);
		} catch (Exception e) {
			logger.w("[HiveIAP] PlayStoreHelper launchPurchaseFlow error: " + e.toString());
			mPurchaseListener = null;
			listener.onIabPurchaseFinished(new PlayStoreResult(IABHELPER_SEND_INTENT_FAILED, "Failed to send intent."), null);
		}
	}

	public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode != mRequestCode || mPurchaseListener == null) {
			return false;
		}
		OnIabPurchaseFinishedListener listener = mPurchaseListener;
		mPurchaseListener = null;

		if (resultCode == Activity.RESULT_CANCELED) {
			listener.onIabPurchaseFinished(new PlayStoreResult(IABHELPER_USER_CANCELLED, "User canceled."), null);
		} else if (data == null) {
			listener.onIabPurchaseFinished(new PlayStoreResult(IABHELPER_BAD_RESPONSE, "Null data in IAB result"), null);
		} else if (resultCode != Activity.RESULT_OK) {
			listener.onIabPurchaseFinished(new PlayStoreResult(IABHELPER_UNKNOWN_PURCHASE_RESPONSE, "Unknown purchase response."), null);
		} else {
			int response = getResponseCode(data.getExtras());
			String purchaseData = data.getStringExtra("INAPP_PURCHASE_DATA");
			String dataSignature = data.getStringExtra("INAPP_DATA_SIGNATURE");
			if (response != BILLING_RESPONSE_RESULT_OK) {
				listener.onIabPurchaseFinished(new PlayStoreResult(response, "Problem purchasing item."), null);
			} else if (purchaseData == null || dataSignature == null) {
				listener.onIabPurchaseFinished(new PlayStoreResult(IABHELPER_UNKNOWN_ERROR, "IAB returned null purchaseData or dataSignature"), null);
			} else {
				try {
					listener.onIabPurchaseFinished(new PlayStoreResult(BILLING_RESPONSE_RESULT_OK, "Success"),
							new Purchase(purchaseData, dataSignature));
				} catch (Exception e) {
					listener.onIabPurchaseFinished(new PlayStoreResult(IABHELPER_BAD_RESPONSE, "Failed to parse purchase data."), null);
				}
			}
		}
		return true;
	}

	public void queryInventoryAsync(QueryInventoryFinishedListener listener) {
		queryInventoryAsync(true, null, listener);
	}

	public void queryInventoryAsync(final boolean querySkuDetails, final List<String> moreSkus,
			final QueryInventoryFinishedListener listener) {
		checkSetupDone("queryInventory");
		new Thread(new Runnable() {
			public void run() {
				PlayStoreResult result = new PlayStoreResult(BILLING_RESPONSE_RESULT_OK, "Inventory refresh successful.");
				Inventory inventory = new Inventory();
				try {
					int response = queryPurchases(inventory);
					if (response == BILLING_RESPONSE_RESULT_OK && querySkuDetails) {
						response = querySkuDetails(inventory, moreSkus);
					}
					if (response != BILLING_RESPONSE_RESULT_OK) {
						result = new PlayStoreResult(response, "Error refreshing inventory (querying owned items).");
						inventory = null;
					}
				} catch (Exception e) {
					result = new PlayStoreResult(IABHELPER_REMOTE_EXCEPTION, "Error refreshing inventory: " + e.toString());
					inventory = null;
				}
				final PlayStoreResult finalResult = result;
				final Inventory finalInventory = inventory;
				mHandler.post(new Runnable() {
					public void run() {
						listener.onQueryInventoryFinished(finalResult, finalInventory);
					}
				});
			}
		}).start();
	}

	public void consumeAsync(Purchase purchase, final OnConsumeFinishedListener listener) {
		List<Purchase> purchases = new ArrayList<Purchase>();
		purchases.add(purchase);
		consumeAsyncInternal(purchases, listener, null);
	}

	public void consumeAsync(List<Purchase> purchases, OnConsumeMultiFinishedListener listener) {
		consumeAsyncInternal(purchases, null, listener);
	}

	void consumeAsyncInternal(final List<Purchase> purchases, final OnConsumeFinishedListener singleListener,
			final OnConsumeMultiFinishedListener multiListener) {
		checkSetupDone("consume");
		new Thread(new Runnable() {
			public void run() {
				final List<PlayStoreResult> results = new ArrayList<PlayStoreResult>();
				for (Purchase purchase : purchases) {
					try {
						int response = mService.consumePurchase(3, mContext.getPackageName(), purchase.mToken);
						results.add(response == BILLING_RESPONSE_RESULT_OK
								? new PlayStoreResult(response, "Successful consume of sku " + purchase.getSku())
								: new PlayStoreResult(response, "Error consuming sku " + purchase.getSku()));
					} catch (Exception e) {
						results.add(new PlayStoreResult(IABHELPER_REMOTE_EXCEPTION, "Remote exception while consuming. PurchaseInfo: " + purchase));
					}
				}
				mHandler.post(new Runnable() {
					public void run() {
						if (singleListener != null) {
							singleListener.onConsumeFinished(purchases.get(0), results.get(0));
						}
						if (multiListener != null) {
							multiListener.onConsumeMultiFinished(purchases, results);
						}
					}
				});
			}
		}).start();
	}

	int queryPurchases(Inventory inventory) throws Exception {
		String continueToken = null;
		do {
			Bundle ownedItems = mService.getPurchases(3, mContext.getPackageName(), ITEM_TYPE_INAPP, continueToken);
			int response = getResponseCode(ownedItems);
			if (response != BILLING_RESPONSE_RESULT_OK) {
				return response;
			}
			ArrayList<String> purchaseDataList = ownedItems.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
			ArrayList<String> signatureList = ownedItems.getStringArrayList("INAPP_DATA_SIGNATURE_LIST");
			for (int i = 0; i < purchaseDataList.size(); ++i) {
				Purchase purchase = new Purchase(purchaseDataList.get(i), signatureList.get(i));
				inventory.mPurchaseMap.put(purchase.getSku(), purchase);
			}
			continueToken = ownedItems.getString("INAPP_CONTINUATION_TOKEN");
		} while (continueToken != null && !continueToken.isEmpty());
		return BILLING_RESPONSE_RESULT_OK;
	}

	int querySkuDetails(Inventory inventory, List<String> moreSkus) throws Exception {
		ArrayList<String> skuList = new ArrayList<String>(inventory.mPurchaseMap.keySet());
		if (moreSkus != null) {
			for (String sku : moreSkus) {
				if (!skuList.contains(sku)) skuList.add(sku);
			}
		}
		if (skuList.isEmpty()) {
			return BILLING_RESPONSE_RESULT_OK;
		}
		Bundle querySkus = new Bundle();
		querySkus.putStringArrayList("ITEM_ID_LIST", skuList);
		Bundle skuDetails = mService.getSkuDetails(3, mContext.getPackageName(), ITEM_TYPE_INAPP, querySkus);
		int response = getResponseCode(skuDetails);
		if (response != BILLING_RESPONSE_RESULT_OK) {
			return response;
		}
		for (String json : skuDetails.getStringArrayList("DETAILS_LIST")) {
			SkuDetails details = new SkuDetails(json);
			inventory.mSkuMap.put(details.getSku(), details);
		}
		return BILLING_RESPONSE_RESULT_OK;
	}

	static int getResponseCode(Bundle bundle) {
		Object code = bundle == null ? null : bundle.get("RESPONSE_CODE");
		if (code == null) return BILLING_RESPONSE_RESULT_OK;
		if (code instanceof Integer) return (Integer) code;
		if (code instanceof Long) return (int) ((Long) code).longValue();
		return IABHELPER_UNKNOWN_ERROR;
	}

	void checkSetupDone(String operation) {
		if (!mSetupDone) {
			throw new IllegalStateException("PlayStoreHelper is not set up. Can't perform operation: " + operation);
		}
	}
}
