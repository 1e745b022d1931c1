/*
 * Connects an in-app billing library (InApp) to the module's result delegates for listing
 * products, buying, restoring, finishing purchases, preparing a target and querying a balance.
 * initialize reads the options, asks C2SModuleInappHelper for a billing target number and starts
 * the library with it. Target 99 becomes 15 and sets googlePlay_Lebi, and target 11 first
 * authorizes a license. The static entry points parse JSON arguments, supply a default completion
 * handler that forwards to delegate, and call libInApp. The library answers through FnIapCB, which
 * builds result arguments, records revenue reference ids in tracking and posts results to the UI
 * thread. initialize must run first, because Restore and Purchase dereference helper.
 */
package com.daldavel.module;

import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.daldavel.module.activeuser.ActiveUser;
import com.daldavel.module.helper.C2SModuleInappHelper;
import com.daldavel.module.inapp.InApp;
import com.daldavel.module.inapp.InAppCallback;
import com.daldavel.module.inapp.LicenseCallback;
import com.daldavel.module.tracking.C2SRevenueInfo;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds one InApp instance for its lifetime; the lifecycle overrides pass activity events to it,
 * and the static API reaches it through inapp.libInApp.
 */
public class C2SModuleInapp extends C2SModule {
	// support library
	public InApp	libInApp	= null;
	/**
	 * Set true only on the target-11 path, where the SocialInitialize result is popped later from
	 * the license callback; every other target resets it to false.
	 */
	public boolean	asyncInitialize			= false;
	/**
	 * Set only when the helper returns target 99; RequestBalance and Prepare return NotSupported
	 * unless it is true.
	 */
	public boolean	googlePlay_Lebi			= false;
	
	/**
	 * Assigned in initialize; Restore and Purchase call isExistRestoreData on it, so they depend
	 * on initialize having run.
	 */
	C2SModuleInappHelper helper;
	
	public C2SModuleInapp() {
		super();
		
		// Uses the activity that weakActivity holds at construction time, so that reference must
		// be live here; every library callback is delivered to the FnIapCB instance.
		libInApp = new InApp(this.weakActivity.get(), new FnIapCB());
	}

	public C2SModuleError initialize(C2SModuleArgument argument) {
		// The static setting is only ever turned on here; a false argument leaves whatever value
		// the library already has.
		boolean useGoogleAccountId = argument.getBoolean("useGoogleAccountId");
		if(useGoogleAccountId) {
			InApp.setUseGoogleAccountId(useGoogleAccountId);
		}
		
		// Defaults to the application id, and the inappId argument replaces it only when that key
		// is present.
		String inappId = C2SModuleAppInfo.getInstance().getAppId();
		if(argument.containsKey("inappId"))
			inappId = argument.getString("inappId");
		boolean showLog = argument.getBoolean("showLog"); 
		boolean useStaging = argument.getBoolean("useStaging");
		boolean autoVerify = argument.getBoolean("autoVerify");
		
		// Copies pidList into a String array; the loop stops at the first non-String element and
		// leaves later slots null, so ["a", 3, "b"] gives {"a", null, null}.
		String[] pids = null;
		Object tmp = argument.getObject("pidList");
		if(tmp != null) {
			Object[] obj_pids = (Object[])tmp;
			pids = new String[obj_pids.length];
			int i = 0;
			for(Object obj_pid : obj_pids) {
				if(!(obj_pid instanceof String)) break;
				pids[i++] = (String)obj_pid;
			}
		}
		
		// Only a missing pidList is rejected here; an empty array gives a non-null zero-length
		// pids and passes.
		if(pids == null)
			return new C2SModuleError("pid list is empty", C2SModuleError.Code.InvalidArg);
		
		// set options
		libInApp.setLogged(showLog);
		// Options go to the library before iapInitialize below, so the test server is chosen
		// before the store starts.
		if (useStaging)
			libInApp.iapUseTestServer();
		
		helper = new C2SModuleInappHelper(argument);
		
		C2SModuleError err = new C2SModuleError();
		// getTarget returns -1 on failure and fills err, which is returned as is without touching
		// the library.
		int target = helper.getTarget(err);
		Log.e("Social init ","target : "+target);
		if(-1 == target) return err;
		
		// Target 99 runs as target 15; the helper's stored target is rewritten too, so later
		// helper lookups see 15 rather than 99.
		if(99 == target) {
			googlePlay_Lebi = true;
			inapp.helper.setInappTarget(15);
			target = 15; // google play
		}
		
		// For target 11 the license check runs alongside store initialization, and its callbacks
		// deliver the SocialInitialize result.
		if(11 == target) {
			// license must be authorized before social initialization completes
			asyncInitialize = true;
			libInApp.iapAuthorizeLicense(new LicenseCallback()
			{
				@Override
				public void AUTHORIZE_LICENSE_FAILED(Object obj)
				{
					// On failure social init status goes back to None and the pending
					// SocialInitialize handler is popped with a FailInitialization error.
					social.initStatus = C2SModuleSocial.C2SModuleSocialInitStatus.None;
					completionHandlerList.Pop(C2SModuleApi.SocialInitialize, null, new C2SModuleError("AUTHORIZE_LICENSE_FAILED", C2SModuleError.Code.FailInitialization));
				}

				@Override
				public void AUTHORIZE_LICENSE_SUCCESS(Object obj)
				{
					// On success social init status becomes Initted and the pending handler gets
					// isAuthorized and the device id from ActiveUser.
					social.initStatus = C2SModuleSocial.C2SModuleSocialInitStatus.Initted;
					C2SModuleArgument argument = new C2SModuleArgument();
					argument.put("isAuthorized", social.isAuthorized);
					argument.put("did", ActiveUser.getDID());
					completionHandlerList.Pop(C2SModuleApi.SocialInitialize, argument, null);
				}
			});
		}
		else {
			asyncInitialize = false;
		}
		
		// Called for every target that reaches this point, including 11, right after license
		// authorization has been started.
		libInApp.iapInitialize(target, pids, inappId, autoVerify);
		
		// An empty error means the call was accepted; product details arrive later through
		// GET_ITEM_LIST.
		return new C2SModuleError();
	}


	/**
	 * Shared by all instances; Prepare, Restore and Purchase overwrite it, and most callbacks
	 * prefer it over delegate. Nothing in this class sets it back to null.
	 */
	public static C2SModuleCompletionHandler completionHandler;
	/**
	 * Each result is posted to the UI thread of the activity in weakActivity, so that activity
	 * must still exist when the library calls back.
	 */
	private class FnIapCB implements InAppCallback
	{
		/* iapInitialize에서 쓰는 제품들의 정보를 초기화 하여 화면을 설정하면 됨 */
		@Override
		public void GET_ITEM_LIST(String pid, int quantity, String additionalInfo, String transactionId, Object stateValue)
		{
			// The library passes the product details as an ItemList array in stateValue.
			ItemList[] list = (ItemList[]) stateValue;
			
			int count = list.length;
			// An empty list is reported to delegate as InvalidArg under InappDescription, and
			// tracking is left untouched.
			if(count == 0) {
				weakActivity.get().runOnUiThread(new Runnable() {
					@Override
					public void run() {
						delegate.C2SModuleResult(C2SModuleApi.InappDescription, null, new C2SModuleError("item list is empty", C2SModuleError.Code.InvalidArg));
					}
				});
				return;
			}
			
			// One argument map per product with six keys; the list order follows the library's
			// array.
			final ArrayList<Object> des = new ArrayList<Object>();
			for(int i = 0; i < count; ++i)
			{
				C2SModuleArgument param = new C2SModuleArgument();
				param.put("pid", list[i].productID);
				param.put("formattedString", list[i].formattedString);
				param.put("localizedDescription", list[i].localizedDescription);
				param.put("localizedTitle", list[i].localizedTitle);
				param.put("currencyCode", list[i].currencyCode);
				param.put("amountMicros", list[i].amountMicros);
				
				des.add(param);
			}
			
			// Revenue item info is fed to tracking only for billing targets 15 and 2 and only when
			// a tracking module exists.
			if(tracking != null &&
					(inapp.libInApp.getBillingTargetNumber() == 15 || inapp.libInApp.getBillingTargetNumber() == 2)){
				ArrayList<C2SRevenueInfo> itemList = new ArrayList<C2SRevenueInfo>();
				for(int i = 0; i < count; ++i)
				{
					C2SRevenueInfo ret = new C2SRevenueInfo();
					ret.pid = list[i].productID;
					ret.title = list[i].localizedTitle;
					ret.description = list[i].localizedDescription;
					ret.currency = list[i].currencyCode;
					// For target 2 a null or empty currency code is replaced by KRW; other targets
					// keep what the library gave.
					if ((null == ret.currency || ret.currency.equals("")) &&
							inapp.libInApp.getBillingTargetNumber() == 2) {
						ret.currency = "KRW";
					}
					
					ret.amountMicros = list[i].amountMicros;
					ret.formattedString = list[i].formattedString;
					itemList.add(ret);
				}
				tracking.setItemList(itemList);
			}
			
			final C2SModuleArgument delegateArg = new C2SModuleArgument();
			// The ArrayList becomes an Object array of exactly count entries, one argument map per
			// product.
			delegateArg.put("list", des.toArray(new Object[count]));
			weakActivity.get().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					delegate.C2SModuleResult(C2SModuleApi.InappDescription, delegateArg, null);
				}
			});
		}
		
		/* iapBuyItem 성공시 처리 */
		@Override
		public void BUY_SUCCESS(String pid, int quantity, String additionalInfo , String transactionId, Object stateValue)
		{
			// Final because the UI-thread Runnable below captures it.
			final C2SModuleArgument delegateArg = new C2SModuleArgument();
			delegateArg.put("pid", pid);
			delegateArg.put("quantity", quantity);
			delegateArg.put("additionalInfo", transactionId);
			delegateArg.put("transactionId", transactionId);
			
			
			C2SModuleArgument receiptArg = new C2SModuleArgument();
			
			// stateValues[0] carries the billing target as a decimal string, and each target's
			// receipt fields sit at fixed indices; for example target 15 reads indices 35 and 36.
			// A target without a case gives an empty receipt, and a non-numeric first entry makes
			// parseInt throw.
			final String[] stateValues = (String[])stateValue;
			switch(Integer.parseInt(stateValues[0])){
			case 2:
				receiptArg.put("TSTORE_TRANSACTION", stateValues[4]);
				break;
			case 3:
				receiptArg.put("OLLEHMARKET_TRANSACTIONID", stateValues[6]);
				receiptArg.put("OLLEHMARKET_DATELOCAL", stateValues[7]);
				break;
			case 4:
				receiptArg.put("OZSTORE_DATELOCAL", stateValues[8]);
				break;
			case 5:
				receiptArg.put("THIRDPARTY_ADDITIONALINFO", stateValues[9]);
				break;
			case 6:
				receiptArg.put("QIIP_DATELOCAL", stateValues[10]);
				break;
			case 7:
				receiptArg.put("HAMI_DATELOCAL", stateValues[11]);
				break;
			case 8:
				receiptArg.put("LEBI_BILLINGNUM", stateValues[12]);
				break;
			case 9:
				receiptArg.put("PLASMA_PAYMENTID", stateValues[13]);
				receiptArg.put("PLASMA_PURCHASEID", stateValues[14]);
				receiptArg.put("PLASMA_ITEMID", stateValues[15]);
				receiptArg.put("PLASMA_VERIFYURL", stateValues[16]);
				receiptArg.put("PLASMA_PARAM1", stateValues[17]);
				receiptArg.put("PLASMA_PARAM2", stateValues[18]);
				receiptArg.put("PLASMA_PARAM3", stateValues[19]);
				receiptArg.put("PLASMA_PURCHASEDATE", stateValues[20]);
				break;
			case 10:
				receiptArg.put("AMAZON_PRODUCTID", stateValues[21]);
				receiptArg.put("AMAZON_USERID", stateValues[22]);
				receiptArg.put("AMAZON_RECEIPTID", stateValues[23]);
				receiptArg.put("AMAZON_REQUESTID", stateValues[24]);
				receiptArg.put("AMAZON_MARKETPLACE", stateValues[40]);
				break;
			case 11:
				receiptArg.put("KDDI_TRANSACTION", stateValues[25]);
				receiptArg.put("KDDI_SIGNATURE", stateValues[26]);
				break;
			case 12:
				receiptArg.put("MM_ORDERID", stateValues[27]);
				receiptArg.put("MM_PURCHASEDATE", stateValues[28]);
				break;
			case 13:
				receiptArg.put("MBIZ_EMONEY", stateValues[29]);
				receiptArg.put("MBIZ_PURCHASEDATE", stateValues[30]);
				break;
			case 15:
				receiptArg.put("GOOGLEPLAY_RECEIPT", stateValues[35]);
				receiptArg.put("GOOGLEPLAY_SIGNATURE", stateValues[36]);			
				break;
			default:
				break;
			}
			delegateArg.put("receipt", receiptArg);
			
			// amount tracking
			if(Integer.parseInt(stateValues[0]) == 15){ // google play
				try{
					String receipt = (String) receiptArg.getObject("GOOGLEPLAY_RECEIPT");
					if(!TextUtils.isEmpty(receipt)){
						JSONObject json;
						json = new JSONObject(receipt);
						String refId;
						if(json.isNull("orderId")){
							refId = json.getString("purchaseToken");
						}else{
							refId = json.getString("orderId");
						}
						if(tracking != null &&
								tracking.libTracking != null){
							C2SRevenueInfo pidInfo = tracking.libTracking.getItemInfoFromPid(pid);
							if(pidInfo != null){
								pidInfo.refId = refId;
							}
						}
					}
				} catch (JSONException e){
					e.printStackTrace();
				}
			}else if(Integer.parseInt(stateValues[0]) == 2){ // tstore
				try{
					String receipt = (String) receiptArg.getObject("TSTORE_TRANSACTION");
					if(!TextUtils.isEmpty(receipt)){
						JSONObject json;
						json = new JSONObject(receipt);
						JSONObject result = json.getJSONObject("result");
						String refId = result.getString("txid");
						if(tracking != null &&
								tracking.libTracking != null){
							C2SRevenueInfo pidInfo = tracking.libTracking.getItemInfoFromPid(pid);
							if(pidInfo != null){
								pidInfo.refId = refId;
							}
						}
					}
				} catch (JSONException e){
					e.printStackTrace();
				}
			}
			
			// Records the bought pid so Finish can later send the revenue event for it.
			if(tracking != null)
				tracking.setItemPid(pid);
			
			// A stored completionHandler takes precedence; without one the result goes to delegate
			// as InappPurchase.
			weakActivity.get().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if(completionHandler != null)
						completionHandler.onComplete(delegateArg, null);
					else
						delegate.C2SModuleResult(C2SModuleApi.InappPurchase, delegateArg, null);
				}
			});
		}

		/* iapBuyItem 실패시 처리, 로그는 stateValue object에 담겨서 넘어옴 */
		@Override
		public void BUY_FAILED(String pid, int quantity, String additionalInfo, String transactionId, Object stateValue)
		{
			// Not final, since the Runnable only reads it after construction and it is never
			// reassigned.
			C2SModuleArgument delegateArg = new C2SModuleArgument();
			delegateArg.put("pid", pid);
			delegateArg.put("quantity", quantity);
			delegateArg.put("additionalInfo", transactionId);
			delegateArg.put("transactionId", transactionId);
			
			// The library passes failure details as an ErrorStateValue in stateValue.
			final ErrorStateValue errorValue = (ErrorStateValue)stateValue;
			weakActivity.get().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// The message has the form errorMsg (errorCode: errorValue), e.g. msg
					// "denied", code 3 and value "x" give "denied (3: x)".
					C2SModuleError err = new C2SModuleError(errorValue.errorMsg + " (" + errorValue.errorCode + ": " + errorValue.errorValue + ")", C2SModuleError.Code.FailOperation);
					if(completionHandler != null)
						completionHandler.onComplete(delegateArg, err);
					else
						delegate.C2SModuleResult(C2SModuleApi.InappDescription, delegateArg, err);
				}
			});
		}

		/* iapRestoreItem 호출시 자동으로 호출, RESTORE 실패 */
		@Override
		public void RESTORE_FAILED(String pid, int quantity, String additionalInfo, String transactionId, Object stateValue)
		{
			// Built the same way as BUY_FAILED, and the error text uses the same format.
			final C2SModuleArgument delegateArg = new C2SModuleArgument();
			delegateArg.put("pid", pid);
			delegateArg.put("quantity", quantity);
			delegateArg.put("additionalInfo", transactionId);
			delegateArg.put("transactionId", transactionId);
			
			final ErrorStateValue errorValue = (ErrorStateValue)stateValue;
			weakActivity.get().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					C2SModuleError err = new C2SModuleError(errorValue.errorMsg + " (" + errorValue.errorCode + ": " + errorValue.errorValue + ")", C2SModuleError.Code.FailOperation);
					if(completionHandler != null)
						completionHandler.onComplete(delegateArg, err);
					else
						delegate.C2SModuleResult(C2SModuleApi.InappDescription, delegateArg, err);
				}
			});
		}

		/**
		 * Cancellation is reported with CancelOperation and the text of stateValue appended to the
		 * message.
		 */
		@Override
		public void BUY_CANCELED(String pid, int quantity, String additionalInfo, String transactionId, Object stateValue)
		{
			final C2SModuleArgument delegateArg = new C2SModuleArgument();
			delegateArg.put("pid", pid);
			delegateArg.put("quantity", quantity);
			delegateArg.put("additionalInfo", transactionId);
			delegateArg.put("transactionId", transactionId);
			
			weakActivity.get().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					C2SModuleError err = new C2SModuleError("BUY_CANCELED : " + stateValue, C2SModuleError.Code.CancelOperation);
					if(completionHandler != null)
						completionHandler.onComplete(delegateArg, err);
					else
						delegate.C2SModuleResult(C2SModuleApi.InappPurchase, delegateArg, err);
				}
			});
		}

		/* iapRestoreItem 호출시 자동으로 호출 */
		@Override
		public void RESTORE_SUCCESS(String pid, int quantity, String additionalInfo, String transactionId, Object stateValue)
		{
			// an empty pid means there is nothing to restore
			if (TextUtils.isEmpty(pid))
			{
				// With nothing to restore the handler or delegate gets null data and a null error,
				// which counts as success.
				weakActivity.get().runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if(completionHandler != null)
							completionHandler.onComplete(null, null);
						else
							delegate.C2SModuleResult(C2SModuleApi.InappRestore, null, null);
					}
				});
			}
			else
			{
				// The same pid, quantity, receipt and reference-id handling as BUY_SUCCESS,
				// reported under InappRestore.
				C2SModuleArgument delegateArg = new C2SModuleArgument();
				delegateArg.put("pid", pid);
				delegateArg.put("quantity", quantity);
				delegateArg.put("additionalInfo", transactionId);
				delegateArg.put("transactionId", transactionId);
				
				C2SModuleArgument receiptArg = new C2SModuleArgument();
				
				// Uses the same index layout as BUY_SUCCESS, so a layout change must be made in
				// both switches.
				final String[] stateValues = (String[])stateValue;
				switch(Integer.parseInt(stateValues[0]))
				{
				case 2:
					receiptArg.put("TSTORE_TRANSACTION", stateValues[4]);
					break;
				case 3:
					receiptArg.put("OLLEHMARKET_TRANSACTIONID", stateValues[6]);
					receiptArg.put("OLLEHMARKET_DATELOCAL", stateValues[7]);
					break;
				case 4:
					receiptArg.put("OZSTORE_DATELOCAL", stateValues[8]);
					break;
				case 5:
					receiptArg.put("THIRDPARTY_ADDITIONALINFO", stateValues[9]);
					break;
				case 6:
					receiptArg.put("QIIP_DATELOCAL", stateValues[10]);
					break;
				case 7:
					receiptArg.put("HAMI_DATELOCAL", stateValues[11]);
					break;
				case 8:
					receiptArg.put("LEBI_BILLINGNUM", stateValues[12]);
					break;
				case 9:
					receiptArg.put("PLASMA_PAYMENTID", stateValues[13]);
					receiptArg.put("PLASMA_PURCHASEID", stateValues[14]);
					receiptArg.put("PLASMA_ITEMID", stateValues[15]);
					receiptArg.put("PLASMA_VERIFYURL", stateValues[16]);
					receiptArg.put("PLASMA_PARAM1", stateValues[17]);
					receiptArg.put("PLASMA_PARAM2", stateValues[18]);
					receiptArg.put("PLASMA_PARAM3", stateValues[19]);
					receiptArg.put("PLASMA_PURCHASEDATE", stateValues[20]);
					break;
				case 10:
					receiptArg.put("AMAZON_PRODUCTID", stateValues[21]);
					receiptArg.put("AMAZON_USERID", stateValues[22]);
					receiptArg.put("AMAZON_RECEIPTID", stateValues[23]);
					receiptArg.put("AMAZON_REQUESTID", stateValues[24]);
					receiptArg.put("AMAZON_MARKETPLACE", stateValues[40]);
					break;
				case 11:
					receiptArg.put("KDDI_TRANSACTION", stateValues[25]);
					receiptArg.put("KDDI_SIGNATURE", stateValues[26]);
					break;
				case 12:
					receiptArg.put("MM_ORDERID", stateValues[27]);
					receiptArg.put("MM_PURCHASEDATE", stateValues[28]);
					break;
				case 13:
					receiptArg.put("MBIZ_EMONEY", stateValues[29]);
					receiptArg.put("MBIZ_PURCHASEDATE", stateValues[30]);
					break;
				case 15:
					receiptArg.put("GOOGLEPLAY_RECEIPT", stateValues[35]);
					receiptArg.put("GOOGLEPLAY_SIGNATURE", stateValues[36]);			
					break;
				default:
					break;
				}
				delegateArg.put("receipt", receiptArg);
				
				// amount tracking
				if(Integer.parseInt(stateValues[0]) == 15){ // google play
					try{
						String receipt = (String) receiptArg.getObject("GOOGLEPLAY_RECEIPT");
						if(!TextUtils.isEmpty(receipt)){
							JSONObject json;
							json = new JSONObject(receipt);
							String refId;
							if(json.isNull("orderId")){
								refId = json.getString("purchaseToken");
							}else{
								refId = json.getString("orderId");
							}
							if(tracking != null &&
									tracking.libTracking != null){
								C2SRevenueInfo pidInfo = tracking.libTracking.getItemInfoFromPid(pid);
								if(pidInfo != null){
									pidInfo.refId = refId;
								}
							}
						}
					} catch (JSONException e){
						e.printStackTrace();
					}
				}else if(Integer.parseInt(stateValues[0]) == 2){ // tstore
					try{
						String receipt = (String) receiptArg.getObject("TSTORE_TRANSACTION");
						if(!TextUtils.isEmpty(receipt)){
							JSONObject json;
							json = new JSONObject(receipt);
							JSONObject result = json.getJSONObject("result");
							String refId = result.getString("txid");
							if(tracking != null &&
									tracking.libTracking != null){
								C2SRevenueInfo pidInfo = tracking.libTracking.getItemInfoFromPid(pid);
								if(pidInfo != null){
									pidInfo.refId = refId;
								}
							}
						}
					} catch (JSONException e){
						e.printStackTrace();
					}
				}
				
				// The restored pid becomes the pending revenue pid, as after a purchase.
				if(tracking != null)
					tracking.setItemPid(pid);
				
				// A final copy, because the Runnable must capture a final or effectively final
				// variable.
				final C2SModuleArgument final_delegateArg = delegateArg;
				weakActivity.get().runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if(completionHandler != null)
							completionHandler.onComplete(final_delegateArg, null);
						else
							delegate.C2SModuleResult(C2SModuleApi.InappRestore, final_delegateArg, null);
					}
				});		
			}
		}

		@Override
		public void PURCHASE_UPDATED(String pid, int quantity, String additionalInfo, String transactionId, Object stateValue)
		{
			// Updates always go straight to delegate as InappUpdated; completionHandler and
			// stateValue are not used.
			final C2SModuleArgument delegateArg = new C2SModuleArgument();
			delegateArg.put("pid", pid);
			delegateArg.put("quantity", quantity);
			delegateArg.put("additionalInfo", transactionId);
			delegateArg.put("transactionId", transactionId);
			
			weakActivity.get().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					delegate.C2SModuleResult(C2SModuleApi.InappUpdated, delegateArg, null);
				}
			});
		}
	}

	/**
	 * Each lifecycle hook forwards to the library only when libInApp is non-null.
	 */
	@Override
	public void onResumeInternal() {
		if(libInApp != null)
			libInApp.onActivityResumed();
	}

	@Override
	public void onPauseInternal() {
		if(libInApp != null)
			libInApp.onActivityPaused();
	}

	@Override
	public void onStartInternal() {
		if(libInApp != null)
			libInApp.onActivityStarted();
	}

	@Override
	public void onStopInternal() {
		if(libInApp != null)
			libInApp.onActivityStopped();
	}

	@Override
	public void onRestartInternal() {
		if(libInApp != null)
			libInApp.onActivityRestarted();
	}

	@Override
	public void onWindowFocusChangedInternal(boolean hasFocus) {
		if(libInApp != null)
			libInApp.onWindowFocusChanged(hasFocus);
	}

	@Override
	public void onDestroyInternal() {
		if(libInApp != null)
			libInApp.onActivityDestroyed();
	}

	@Override
	public void onNewIntentInternal(Intent intent) {
		if(libInApp != null)
			libInApp.onNewIntent(intent);
	}

	@Override
	public void onActivityResultInternal(int requestCode, int resultCode, Intent data) {
		if(libInApp != null)
			libInApp.onActivityResult(requestCode, resultCode, data);
	}
	
	/**
	 * Permission results are accepted but not passed to the library.
	 */
	@Override
	public
	void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
	}
	
	// native functions
	// Start safe store
	public void StoreStart()
	{
		// Ends any current store session before starting a new one, so every call restarts the
		// store.
		libInApp.iapStoreEnd();
		libInApp.iapStoreStart();
	}
	
	/**
	 * A null or empty string leaves argument null, and the overload below turns it into an empty
	 * one; unparseable JSON returns InvalidJsonFormat before any billing call.
	 */
	public static C2SModuleError RequestBalance(final String argJson) {
		C2SModuleArgument argument = null;
		
		if(argJson != null && !argJson.isEmpty()) {
			try{
				argument = gson.fromJson(argJson, C2SModuleArgument.class);
			}catch(Exception e) {
				return new C2SModuleError(e.getMessage(), C2SModuleError.Code.InvalidJsonFormat);
			}
		}
		
		return RequestBalance(argument, null);
	}
	
	public static C2SModuleError RequestBalance(final String argJson, C2SModuleCompletionHandler c) {
		C2SModuleArgument argument = null;
		
		if(argJson != null && !argJson.isEmpty()) {
			try{
				argument = gson.fromJson(argJson, C2SModuleArgument.class);
			}catch(Exception e) {
				return new C2SModuleError(e.getMessage(), C2SModuleError.Code.InvalidJsonFormat);
			}
		}
		
		return RequestBalance(argument, c);
	}
	
	public static C2SModuleError RequestBalance(C2SModuleArgument argument) {
		return RequestBalance(argument, null);
	}
	/**
	 * Unlike Purchase, this does not store the handler in completionHandler, so library callbacks
	 * do not see it.
	 */
	public static C2SModuleError RequestBalance(C2SModuleArgument argument, C2SModuleCompletionHandler _completionHandler) {
		if(argument == null) argument = new C2SModuleArgument();
		if(_completionHandler == null)
			_completionHandler = new C2SModuleCompletionHandler() {

				@Override
				public void onComplete(C2SModuleArgument data, C2SModuleError e) {
					delegate.C2SModuleResult(C2SModuleApi.InappRequestBalance, data, e);
				}
				
			};
			
		// The balance query runs on a new background thread, and the handler is called on that
		// thread, not the UI thread. If the query throws, the exception is printed and the handler
		// is never called.
		if(inapp.googlePlay_Lebi) {
			final String uid = argument.getString("uid");
			final C2SModuleArgument userArg = argument;
			final C2SModuleCompletionHandler handlerForCompletion = _completionHandler;
			Thread newThread = new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						int balance = inapp.libInApp.iapRequestBalance(uid);
						// The balance is added to the caller's own argument under value, and that
						// same object is passed to the handler.
						userArg.putData("value", balance);
						handlerForCompletion.onComplete(userArg, null);
					} catch(Exception e) {
						e.printStackTrace();
					}
				}
			});
			
			newThread.start();
			
		} else {
			C2SModuleError err = new C2SModuleError("not supported market", C2SModuleError.Code.NotSupported);
			return err;
		}
			
		// Success here only means the thread was started; the balance arrives through the handler.
		return new C2SModuleError();
	}
	
	
	/**
	 * Parses JSON the same way as RequestBalance; a parse failure returns InvalidJsonFormat
	 * without storing a handler.
	 */
	public static C2SModuleError Prepare(final String argJson) {
		C2SModuleArgument argument = null;
		
		if(argJson != null && !argJson.isEmpty()) {
			try{
				argument = gson.fromJson(argJson, C2SModuleArgument.class);
			}catch(Exception e) {
				return new C2SModuleError(e.getMessage(), C2SModuleError.Code.InvalidJsonFormat);
			}
		}
		
		return Prepare(argument, null);
	}
	
	public static C2SModuleError Prepare(final String argJson, C2SModuleCompletionHandler c) {
		C2SModuleArgument argument = null;
		
		if(argJson != null && !argJson.isEmpty()) {
			try{
				argument = gson.fromJson(argJson, C2SModuleArgument.class);
			}catch(Exception e) {
				return new C2SModuleError(e.getMessage(), C2SModuleError.Code.InvalidJsonFormat);
			}
		}
		
		return Prepare(argument, c);
	}
	
	public static C2SModuleError Prepare(C2SModuleArgument argument) {
		return Prepare(argument, null);
	}
	public static C2SModuleError Prepare(C2SModuleArgument argument, C2SModuleCompletionHandler c) {
		if(argument == null) argument = new C2SModuleArgument();
		if(c == null)
			c = new C2SModuleCompletionHandler() {

				@Override
				public void onComplete(C2SModuleArgument data, C2SModuleError e) {
					delegate.C2SModuleResult(C2SModuleApi.InappPrepare, data, e);
				}
				
			};
			
		// Stored before the googlePlay_Lebi check, so even a NotSupported return replaces the
		// shared handler.
		completionHandler = c;
		
		if(inapp.googlePlay_Lebi) {
			// The listener gets both the argument and the handler, and the result of target
			// selection is reported through it.
			inapp.libInApp.iapSelectTarget(new C2SModuleInappTargetListener(argument, c));
		} else {
			C2SModuleError err = new C2SModuleError("not supported market", C2SModuleError.Code.NotSupported);
			return err;
		}
			
		return new C2SModuleError();
	}
	

	// Restore the items bought before
	public static C2SModuleError Restore(final String argJson)
	{
		// Parses JSON the same way as RequestBalance; a parse failure returns InvalidJsonFormat
		// without storing a handler.
		C2SModuleArgument argument = null;
		
		if(argJson != null && !argJson.isEmpty()) {
			try{
				argument = gson.fromJson(argJson, C2SModuleArgument.class);
			}catch(Exception e) {
				return new C2SModuleError(e.getMessage(), C2SModuleError.Code.InvalidJsonFormat);
			}
		}
		
		return Restore(argument, null);
	}
	
	public static C2SModuleError Restore(final String argJson, C2SModuleCompletionHandler c)
	{
		C2SModuleArgument argument = null;
		
		if(argJson != null && !argJson.isEmpty()) {
			try{
				argument = gson.fromJson(argJson, C2SModuleArgument.class);
			}catch(Exception e) {
				return new C2SModuleError(e.getMessage(), C2SModuleError.Code.InvalidJsonFormat);
			}
		}
		
		return Restore(argument, c);
	}
	
	public static C2SModuleError Restore(C2SModuleArgument argument) {
		return Restore(argument, null);
	}
	public static C2SModuleError Restore(C2SModuleArgument argument, C2SModuleCompletionHandler c)
	{
		if(argument == null) argument = new C2SModuleArgument();

		if(c == null)
			c = new C2SModuleCompletionHandler() {

				@Override
				public void onComplete(C2SModuleArgument data, C2SModuleError e) {
					delegate.C2SModuleResult(C2SModuleApi.InappRestore, data, e);
				}
				
			};
		// Stored before the store starts, so restore callbacks reach this handler.
		completionHandler = c;
		
		// Both branches restart the store, but iapRestoreItem with social.vid is called only when
		// the helper reports no restore data.
		if (inapp.helper.isExistRestoreData()){
			inapp.StoreStart();
		} else {
			inapp.StoreStart();
			inapp.libInApp.iapRestoreItem(social.vid);
		}
		return new C2SModuleError();
	}
	
	// Buy the item
	public static C2SModuleError Purchase(final String argJson)
	{
		// Parses JSON the same way as RequestBalance; a parse failure returns InvalidJsonFormat
		// without storing a handler.
		C2SModuleArgument argument = null;
		
		if(argJson != null && !argJson.isEmpty()) {
			try{
				argument = gson.fromJson(argJson, C2SModuleArgument.class);
			}catch(Exception e) {
				return new C2SModuleError(e.getMessage(), C2SModuleError.Code.InvalidJsonFormat);
			}
		}
		
		return Purchase(argument, null);
	}
	public static C2SModuleError Purchase(final String argJson, C2SModuleCompletionHandler c)
	{
		C2SModuleArgument argument = null;
		
		if(argJson != null && !argJson.isEmpty()) {
			try{
				argument = gson.fromJson(argJson, C2SModuleArgument.class);
			}catch(Exception e) {
				return new C2SModuleError(e.getMessage(), C2SModuleError.Code.InvalidJsonFormat);
			}
		}
		
		return Purchase(argument, c);
	}
	
	public static C2SModuleError Purchase(C2SModuleArgument argument)
	{
		return Purchase(argument, null);
	}
	public static C2SModuleError Purchase(C2SModuleArgument argument, C2SModuleCompletionHandler c)
	{
		// Checked before any argument handling, so a missing vid returns NeedLogin even when the
		// arguments are invalid.
		if(social.vid == null)
			return new C2SModuleError("login first", C2SModuleError.Code.NeedLogin);
		
		if(argument == null) argument = new C2SModuleArgument();

		if(c == null)
			c = new C2SModuleCompletionHandler() {

				@Override
				public void onComplete(C2SModuleArgument data, C2SModuleError e) {
					delegate.C2SModuleResult(C2SModuleApi.InappPurchase, data, e);
				}
				
			};
		
		String pid = argument.getString("pid");
		// Only a missing pid is rejected; an empty string is passed on to the library.
		if(pid == null )
			return new C2SModuleError("Purchase pid is empty", C2SModuleError.Code.InvalidArg);
		
		// Pending restore data blocks the purchase with OperationPending before the shared handler
		// is replaced.
		if(inapp.helper.isExistRestoreData())
			return new C2SModuleError("need restore", C2SModuleError.Code.OperationPending);
		
		completionHandler = c;
		
		inapp.StoreStart();
		
		// additionalInfo wins when non-empty, otherwise transactionId is used; when both are empty
		// the current time in milliseconds, as a string, becomes the key.
		String transKey = null;
		if(TextUtils.isEmpty(argument.getString("additionalInfo"))) {
			transKey = argument.getString("transactionId");
		}else {
			transKey = argument.getString("additionalInfo");
		}
		if (TextUtils.isEmpty(transKey)) {
			transKey = String.valueOf(System.currentTimeMillis());
		}
		
		// Defaults to one item when quantity is not given.
		int quantity = 1;
		if(argument.containsKey("quantity") == true)
			quantity = argument.getInteger("quantity");
		
		// The user id comes from the social module's uid, while the login check above uses vid.
		inapp.libInApp.iapBuyItem(pid, quantity, inapp.social.uid, transKey);
		
		return new C2SModuleError();
	}
	
	// finish the item after delivering the item
	public static C2SModuleError Finish(final String argJson)
	{
		// Parses JSON the same way as RequestBalance; a parse failure returns InvalidJsonFormat
		// before the library is told to finish.
		C2SModuleArgument argument = null;
		
		if(argJson != null && !argJson.isEmpty()) {
			try{
				argument = gson.fromJson(argJson, C2SModuleArgument.class);
			}catch(Exception e) {
				return new C2SModuleError(e.getMessage(), C2SModuleError.Code.InvalidJsonFormat);
			}
		}
		
		return Finish(argument, null);
	}
	
	public static C2SModuleError Finish(final String argJson, C2SModuleCompletionHandler c)
	{
		C2SModuleArgument argument = null;
		
		if(argJson != null && !argJson.isEmpty()) {
			try{
				argument = gson.fromJson(argJson, C2SModuleArgument.class);
			}catch(Exception e) {
				return new C2SModuleError(e.getMessage(), C2SModuleError.Code.InvalidJsonFormat);
			}
		}
		
		return Finish(argument, c);
	}

	public static C2SModuleError Finish(C2SModuleArgument argument)
	{
		return Finish(argument, null);
	}
	public static C2SModuleError Finish(C2SModuleArgument argument, C2SModuleCompletionHandler c)
	{
		if(argument == null) argument = new C2SModuleArgument();
		
		if(c == null)
			c = new C2SModuleCompletionHandler() {

				@Override
				public void onComplete(C2SModuleArgument data, C2SModuleError e) {
					delegate.C2SModuleResult(C2SModuleApi.InappFinish, data, e);
				}
				
			};

		// Finishes the purchase in the library every time, whether or not the purchase succeeded.
		inapp.libInApp.iapBuyFinish();
		
		// A missing isPurchaseSuccess key reads as false here, so no revenue event is sent.
		boolean isPurchased = argument.getBoolean("isPurchaseSuccess");
		// The revenue event needs tracking, a pid recorded by BUY_SUCCESS or RESTORE_SUCCESS,
		// target 15 or 2 and a reported success.
		if(tracking != null &&
				tracking.libTracking != null &&
				tracking.getItemPid() != null &&
				(inapp.libInApp.getBillingTargetNumber() == 15 ||
				 inapp.libInApp.getBillingTargetNumber() == 2) &&
				isPurchased){
			tracking.libTracking.SendRevenueEventFromPid(tracking.getItemPid());
			// Clearing the pid makes sure the revenue event for one recorded purchase is sent only
			// once.
			tracking.setItemPid(null);
		}
		
		final C2SModuleCompletionHandler handlerForCompletion = c;

		// The handler always runs on the UI thread with null data and a null error; the shared
		// completionHandler is not changed.
		weakActivity.get().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				handlerForCompletion.onComplete(null, null);
			}
		});
		
		return new C2SModuleError();
	}
}
