// Stand-in for Samsung Apps' in-app purchase helper (IAP v2), which can't be had here. The IAP
// package counts as installed; the store offers the items a test adds; the player owns nothing.
// The account and purchase screens are started for a result (request codes 2 and 1), which comes
// back through the activity's onActivityResult; no purchase is paid here.
package com.sec.android.iap;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;

import java.util.ArrayList;

public class SamsungIapHelper
{
	public interface OnGetItemListListener { void onSucceedGetItemList(ArrayList<ItemVO> itemList); }
	public interface OnInitIapListener { void onSucceedInitIap(); }
	public interface OnGetInboxListListener { void OnSucceedGetInboxList(ArrayList<InBoxVO> inboxList); }
	public interface OnIapBindListener { void onBindIapFinished(int result); }

	private static final ArrayList<ItemVO> catalog = new ArrayList<ItemVO>();
	private static SamsungIapHelper instance;

	public boolean useDialog = true;
	private OnGetItemListListener itemListListener;
	private OnInitIapListener initIapListener;
	private OnGetInboxListListener inboxListListener;
	private boolean bound;

	/** For tests: an item the store offers. */
	public static synchronized void addItem(String itemId, String name, String price, String desc)
	{
		catalog.add(new ItemVO(itemId, name, price, desc));
	}

	/** For tests: forgets the items. */
	public static synchronized void reset()
	{
		catalog.clear();
	}

	public static synchronized SamsungIapHelper getInstance(Context context, int mode)
	{
		if (instance == null)
			instance = new SamsungIapHelper();
		return instance;
	}

	public void setOnGetItemListListener(OnGetItemListListener listener) { itemListListener = listener; }
	public void setOnInitIapListener(OnInitIapListener listener) { initIapListener = listener; }
	public void setOnGetInboxListListener(OnGetInboxListListener listener) { inboxListListener = listener; }

	public boolean isInstalledIapPackage(Context context) { return true; }
	public boolean isValidIapPackage(Context context) { return true; }
	public void installIapPackage(Activity activity) { }

	public void bindIapService(OnIapBindListener listener)
	{
		bound = true;
		listener.onBindIapFinished(0);
	}

	public void safeGetItemList(Activity activity, String groupId, int start, int end, String type)
	{
		ArrayList<ItemVO> items = new ArrayList<ItemVO>();
		synchronized (SamsungIapHelper.class) {
			for (int i = start - 1; i < catalog.size() && i < end; i++)
				items.add(catalog.get(i));
		}
		if (bound && itemListListener != null)
			itemListListener.onSucceedGetItemList(items);
	}

	public void safeGetItemInboxTask(Activity activity, String groupId, int start, int end, String from, String to)
	{
		if (inboxListListener != null)
			inboxListListener.OnSucceedGetInboxList(new ArrayList<InBoxVO>());
	}

	public void safeInitIap(Activity activity)
	{
		if (initIapListener != null)
			initIapListener.onSucceedInitIap();
	}

	public void startAccountActivity(Activity activity)
	{
		activity.startActivityForResult(new Intent("com.sec.android.iap.ACCOUNT"), 2);
	}

	public void startPurchase(Activity activity, int requestCode, String groupId, String itemId)
	{
		activity.startActivityForResult(new Intent("com.sec.android.iap.PAYMENT").putExtra("ITEM_ID", itemId), requestCode);
	}

	public void showIapDialog(Activity activity, String title, String message, boolean finish, Runnable next)
	{
		new AlertDialog.Builder(activity).setTitle(title).setMessage(message).setPositiveButton(android.R.string.ok, null).show();
	}

	public void showProgressDialog(Context context) { }
	public void dismissProgressDialog() { }
	public void stopRunningTask() { }

	public void dispose()
	{
		bound = false;
	}
}
