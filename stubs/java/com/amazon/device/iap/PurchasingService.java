// Stand-in for Amazon's in-app purchasing service, which can't be had here. The store offers the
// products a test adds; the player owns nothing and pays nothing: a purchase ends FAILED, unless a test
// has set paid.
// Answers come to the registered listener on the main thread.
package com.amazon.device.iap;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amazon.device.iap.model.FulfillmentResult;
import com.amazon.device.iap.model.Product;
import com.amazon.device.iap.model.ProductDataResponse;
import com.amazon.device.iap.model.PurchaseResponse;
import com.amazon.device.iap.model.PurchaseUpdatesResponse;
import com.amazon.device.iap.model.Receipt;
import com.amazon.device.iap.model.RequestId;
import com.amazon.device.iap.model.UserData;
import com.amazon.device.iap.model.UserDataResponse;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public final class PurchasingService
{
	public static final boolean IS_SANDBOX_MODE = true;

	private static final Map<String, Product> catalog = new HashMap<String, Product>();
	private static final UserData user = new UserData("local-user", "US");
	private static PurchasingListener listener;
	private static Handler handler;

	/** For tests: a purchase is paid (SUCCESSFUL, with a receipt). */
	public static volatile boolean paid;

	/** For tests: a product the store offers. */
	public static synchronized void addProduct(String sku, String price, String title, String description)
	{
		catalog.put(sku, new Product(sku, price, title, description));
	}

	/** For tests: forgets the products. */
	public static synchronized void reset()
	{
		catalog.clear();
		paid = false;
	}

	public static void registerListener(Context context, PurchasingListener purchasingListener)
	{
		listener = purchasingListener;
		handler = new Handler(Looper.getMainLooper());
	}

	public static RequestId getUserData()
	{
		final RequestId id = new RequestId();
		post(new Runnable() { public void run() {
			listener.onUserDataResponse(new UserDataResponse(id, UserDataResponse.RequestStatus.SUCCESSFUL, user));
		} });
		return id;
	}

	public static synchronized RequestId getProductData(Set<String> skus)
	{
		final RequestId id = new RequestId();
		final Map<String, Product> found = new HashMap<String, Product>();
		final Set<String> unavailable = new HashSet<String>();
		for (String sku : skus) {
			if (catalog.containsKey(sku))
				found.put(sku, catalog.get(sku));
			else
				unavailable.add(sku);
		}
		post(new Runnable() { public void run() {
			listener.onProductDataResponse(new ProductDataResponse(id, ProductDataResponse.RequestStatus.SUCCESSFUL, unavailable, found));
		} });
		return id;
	}

	public static RequestId getPurchaseUpdates(boolean reset)
	{
		final RequestId id = new RequestId();
		post(new Runnable() { public void run() {
			listener.onPurchaseUpdatesResponse(new PurchaseUpdatesResponse(id, PurchaseUpdatesResponse.RequestStatus.SUCCESSFUL, user, new ArrayList<Receipt>(), false));
		} });
		return id;
	}

	public static RequestId purchase(String sku)
	{
		final RequestId id = new RequestId();
		final Receipt receipt = paid ? new Receipt("receipt-" + id, sku) : null;
		post(new Runnable() { public void run() {
			listener.onPurchaseResponse(new PurchaseResponse(id, receipt != null ? PurchaseResponse.RequestStatus.SUCCESSFUL
				: PurchaseResponse.RequestStatus.FAILED, user, receipt));
		} });
		return id;
	}

	public static void notifyFulfillment(String receiptId, FulfillmentResult result)
	{
	}

	private static void post(Runnable answer)
	{
		if (listener != null)
			handler.post(answer);
	}
}
