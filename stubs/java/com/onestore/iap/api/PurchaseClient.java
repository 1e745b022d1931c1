// Stand-in for ONE store's in-app purchase client (IAP API v5), which can't be had here. The store
// offers the products a test adds; the player owns nothing, and no purchase is paid: the purchase
// flow ends cancelled by the player (RESULT_USER_CANCELED). Answers come on the main thread.
package com.onestore.iap.api;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class PurchaseClient
{
	public interface ErrorListener
	{
		void onErrorRemoteException();
		void onErrorSecurityException();
		void onErrorNeedUpdateException();
		void onError(IapResult result);
	}

	public interface ServiceConnectionListener
	{
		void onConnected();
		void onDisconnected();
		void onErrorNeedUpdateException();
	}

	public interface BillingSupportedListener extends ErrorListener { void onSuccess(); }
	public interface LoginFlowListener extends ErrorListener { void onSuccess(); }
	public interface QueryProductsListener extends ErrorListener { void onSuccess(List<ProductDetail> products); }
	public interface QueryPurchaseListener extends ErrorListener { void onSuccess(List<PurchaseData> purchases, String productType); }
	public interface PurchaseFlowListener extends ErrorListener { void onSuccess(PurchaseData purchase); }
	public interface ConsumeListener extends ErrorListener { void onSuccess(PurchaseData purchase); }

	private static final List<ProductDetail> catalog = new ArrayList<ProductDetail>();
	private final Handler handler = new Handler(Looper.getMainLooper());
	private boolean connected;

	/** For tests: a product the store offers. */
	public static synchronized void addProduct(String productId, String title, String price)
	{
		catalog.add(new ProductDetail(productId, title, price, IapEnum.ProductType.IN_APP.getType()));
	}

	/** For tests: forgets the products. */
	public static synchronized void reset()
	{
		catalog.clear();
	}

	public PurchaseClient(Context context, String licenseKey)
	{
	}

	public void connect(final ServiceConnectionListener listener)
	{
		connected = true;
		handler.post(new Runnable() { public void run() { listener.onConnected(); } });
	}

	public void terminate()
	{
		connected = false;
	}

	public void isBillingSupportedAsync(int apiVersion, final BillingSupportedListener listener)
	{
		handler.post(new Runnable() { public void run() {
			if (connected) listener.onSuccess(); else listener.onError(IapResult.RESULT_SERVICE_UNAVAILABLE);
		} });
	}

	public void launchLoginFlowAsync(int apiVersion, Activity activity, int requestCode, final LoginFlowListener listener)
	{
		handler.post(new Runnable() { public void run() { listener.onError(IapResult.RESULT_USER_CANCELED); } });
	}

	public void queryProductsAsync(int apiVersion, final ArrayList<String> productIds, String productType, final QueryProductsListener listener)
	{
		final List<ProductDetail> found = new ArrayList<ProductDetail>();
		synchronized (PurchaseClient.class) {
			for (ProductDetail product : catalog)
				if (productIds.contains(product.getProductId()))
					found.add(product);
		}
		handler.post(new Runnable() { public void run() { listener.onSuccess(found); } });
	}

	public void queryPurchasesAsync(int apiVersion, final String productType, final QueryPurchaseListener listener)
	{
		handler.post(new Runnable() { public void run() { listener.onSuccess(new ArrayList<PurchaseData>(), productType); } });
	}

	public void launchPurchaseFlowAsync(int apiVersion, Activity activity, int requestCode, String productId, String productName,
		String productType, String developerPayload, String gameUserId, boolean promotionApplicable, final PurchaseFlowListener listener)
	{
		handler.post(new Runnable() { public void run() { listener.onError(IapResult.RESULT_USER_CANCELED); } });
	}

	public void consumeAsync(int apiVersion, PurchaseData purchase, final ConsumeListener listener)
	{
		handler.post(new Runnable() { public void run() { listener.onError(IapResult.RESULT_ITEM_NOT_OWNED); } });
	}

	public boolean handlePurchaseData(Intent data)
	{
		return false;
	}

	public static void launchUpdateOrInstallFlow(Activity activity)
	{
	}
}
