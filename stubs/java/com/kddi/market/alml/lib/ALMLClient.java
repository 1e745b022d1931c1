// Stand-in for KDDI's au Market licence and item billing client (ALML): the licence server always
// refuses (-4, authentication error) and no item is paid: a receipt request ends as cancelled (-20).
package com.kddi.market.alml.lib;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

public class ALMLClient
{
	public interface IALMLClientCallback
	{
		void onAuthorizeLicenseResult(int responseCode, String itemSpecifier, String signedData, Map<String, Object> env);
	}

	public interface IItemReceiptCallback
	{
		void onIssueReceiptResult(int responseCode, String receipt, String signature, Map<String, Object> env);
		void onInvalidateItemResult(int responseCode, Map<String, Object> env);
		void onConfirmReceiptResult(int responseCode, String receipt, String signature, Map<String, Object> env);
		void onUpdateReceiptResult(int responseCode, String receipt, String signature, Map<String, Object> env);
	}

	private Activity bound;

	public int bind(Activity activity)
	{
		bound = activity;
		return 0;
	}

	public void unbind()
	{
		bound = null;
	}

	public void authorizeLicense(String appId, IALMLClientCallback callback, long interval, String transId)
	{
		callback.onAuthorizeLicenseResult(bound == null ? -98 : -4, null, null, new HashMap<String, Object>());
	}

	public void issueReceipt(String appId, IItemReceiptCallback callback, String itemId, String addInfo, String appData)
	{
		callback.onIssueReceiptResult(bound == null ? -98 : -20, null, null, new HashMap<String, Object>());
	}

	public void invalidateItem(String appId, IItemReceiptCallback callback, String itemId, String payInfoNo, String commodityId)
	{
		callback.onInvalidateItemResult(bound == null ? -98 : -1, new HashMap<String, Object>());
	}
}
