/*
 * Connects the in-app purchase module to the IapPlugin store library: it loads the product list at
 * initialization, starts purchases and restores, and reports outcomes through the inherited
 * resultPostInApp. Payment callbacks do not report directly; setDB writes each outcome as a row in
 * BillingDatabase and raises isCBSuccess. processPurchasedData later reads the first stored row on
 * a background thread, verifies it with the server when autoVerify is set, and posts the result.
 * iapBuyFinish turns the finished row into a log entry, and sendLog uploads pending log entries on
 * its own thread. iapInitialize must run first, because it sets appid and creates mPlugin, and
 * iapRestoreItem also needs iapStoreStart to have set isStore.
 */
package com.daldavel.module.inapp.tstore;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.text.TextUtils;

import com.daldavel.module.hivepromotion.base.Android;
import com.daldavel.module.inapp.DefaultBilling;
import com.daldavel.module.inapp.InApp;
import com.daldavel.module.inapp.InAppCallback;
import com.daldavel.module.inapp.InAppCallback.ItemList;
import com.daldavel.module.manager.ModuleManager;
import com.skplanet.dodo.IapPlugin;
import com.skplanet.dodo.IapPlugin.RequestCallback;
import com.skplanet.dodo.IapResponse;
import com.skplanet.dodo.ProcessType;
import com.skplanet.dodo.helper.ConverterFactory;
import com.skplanet.dodo.helper.PaymentParams;
import com.skplanet.dodo.pdu.Response;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Uses inherited state (activity, appid, autoVerify, CallBackRef, VERSION, isUseTestServer) and
 * posts every result through resultPostInApp. Its first argument selects the kind of result as
 * used here: 1 carries the item list, 2 a purchase success, 3 an error with an ErrorStateValue, 4
 * a cancel and 5 a restore.
 */
public class TstoreBilling extends DefaultBilling {
	/**
	 * Copied into the inherited VERSION by the constructor and sent as libver in every payload
	 * built by strPostDataBuilder.
	 */
	public static final String Ver = "2.15.1";	
	
	/**
	 * Static, so one dialog slot is shared by all instances; ProgressDialogShow replaces it and
	 * ProgressDialogDismiss closes whatever it holds, both on the UI thread.
	 */
	private static ProgressDialog progressDialog = null;
	/**
	 * Set only when the product info response has code 0000; iapRestoreItem refuses to query
	 * history until then, and iapUninitialize clears it.
	 */
	private boolean isSuccessInitialize = false;
	/**
	 * Raised by setDB when a payment outcome is stored; resume uses it to check the database once
	 * for that outcome and then lowers it.
	 */
	private boolean isCBSuccess = false;
	/**
	 * True between iapStoreStart and iapStoreEnd or iapUninitialize; iapRestoreItem does nothing
	 * while it is false.
	 */
	private boolean isStore = false;
	
	public TstoreBilling(Activity act){
		super(act);
		VERSION = Ver;
	}
	
	// ----------------------Tstore API----------------------//
	private IapPlugin mPlugin = null;	
	/**
	 * Products from the last successful product info response; requestPurchaseHistory scans it for
	 * non-consumable ids.
	 */
	private List<Response.Product> productList = null;
	
	/**
	 * 설치된 티스토어 상품들의 정보를 요청하는 Callback
	 */
	private RequestCallback requestProductInfoCallback = null;
	/**
	 * 요청결제에 대한 Callback
	 */
	private RequestCallback requestPaymentCallback = null;
	/**
	 * 구매이력조회에 대한 Callback
	 */
	private RequestCallback requestPurchaseHistoryCallback = null;

	/**
	 * Passing true selects the plugin's development mode and false its release mode. iapInitialize
	 * uses development for sandbox and staging servers, and iapUseTestServer follows
	 * isUseTestServer.
	 */
	private IapPlugin getPlugin(boolean isDev)
    {
		if(isDev)
			return IapPlugin.getPlugin(activity, "development");
		else
			return IapPlugin.getPlugin(activity, "release");
    }
	
	/**
	 * 설치된 티스토어 상품들의 정보를 요청
	 */
	private boolean requestProductInfo()
	{
		LogI("requestProductInfo");		
		
		// The callback is kept in a field while the request is pending and cleared on every exit
		// path of onResponse and onError, and also when sending fails.
		requestProductInfoCallback = null;
		requestProductInfoCallback = new RequestCallback() {
			@Override
    		public void onResponse(IapResponse response) {
    			LogI("requestCommand - request_product_info : onResponse()");    			
    			
    			// An empty body ends the request without posting anything, so isSuccessInitialize
    			// stays false and a later restore fails with c2s-15.
    			if(response == null || response.getContentLength() == 0) {
    				LogI("onResponse() response data is null.");
    				requestProductInfoCallback = null;
    				return;
    			}
    			
    			// The plugin's converter maps the JSON text into a Response; a null result is
    			// handled like an empty body.
    			Response iapResponse = ConverterFactory.getConverter().fromJson(response.getContentToString());
    			
    			if(iapResponse == null) {
    				LogI("reponse is null.");
    				requestProductInfoCallback = null;
    				return;
    			}
    			
    			LogI(new StringBuffer("requestProductInfo - onResponse() From: ")
    			.append("\n----------\n").append(response.getContentToString()).append("\n----------\n")
    			.append("To:" + iapResponse.toString())
    			.append("\n----------").toString());
    			

    			// Only code 0000 counts as success, and it marks initialization done even when the
    			// product list then turns out to be null.
    			if(TextUtils.equals("0000", iapResponse.result.code)){
    				isSuccessInitialize = true;
    				productList  = iapResponse.result.product;
    				
    				if(productList != null){
    					try{
    						// Each product becomes one ItemList in list order. The price number is
    						// turned into text as is, so a price of 1000 gives formattedString
    						// "1000", and the description is left empty.
    						ItemList[] itemListData = new ItemList[productList.size()];
    						int i=0;

    						for(Response.Product product : productList){
    							itemListData[i] = new ItemList();
            					itemListData[i].productID = product.id;
            					itemListData[i].formattedString = String.valueOf(product.price);
            					itemListData[i].localizedTitle = product.name;
            					itemListData[i].localizedDescription = "";
            					i++;
            				}
            				
    						// Posts the whole list as result type 1 with its size as the count; an
    						// exception while building it is only logged, so nothing is posted in
    						// that case.
    						resultPostInApp(1, "", productList.size(), "", "", (Object[])itemListData);
    					}catch(Exception e){
    						LogI("itemListData Exception : " + e.toString());
    					}
    				}
    				else{
	    				LogI("productList is null");
	    			}
    			} else {
    				// Other codes are only logged, and the caller receives no result.
    				LogI("requestProductInfo error : " + iapResponse.result.code + ", msg : " + iapResponse.result.message);
    			}
    			
    			requestProductInfoCallback = null;
    		}

    		@Override
    		public void onError(String identifier, String errorCode, String errorMsg) {
    			LogI("requestProductInfo : onError() identifier: " + identifier + " code: " + errorCode + " msg: " + errorMsg);

    			requestProductInfoCallback = null;
    		}
		};
		
		String requestId = mPlugin.sendCommandProductInfo(
				requestProductInfoCallback, ProcessType.FOREGROUND_IF_NEEDED,
				appid);
		
		// An empty request id means the plugin did not start the request; iapInitialize ignores
		// the false return.
		if (TextUtils.isEmpty(requestId)) {
			LogI("requestProductInfo : request failure : RequestId is invalid");
			requestProductInfoCallback = null;
			return false;
		}
		
		LogI("requestProductInfo - requestId : " + requestId);
		
		return true;
	}
	
	/**
	 * 구매이력조회
	 */
	private void requestPurchaseHistory(final String custid)
	{
		LogI("requestPurchaseHistory");

		ProgressDialogShow();
		
		// Only products of kind non-consumable go into the history query; for example, a list of
		// three products with one non-consumable sends a one-element id array.
		List<String> nonConsumableList = new ArrayList<String>();
		for(Response.Product product : productList){
			if(product != null && (TextUtils.equals(product.kind, "non-consumable"))){
				nonConsumableList.add(product.id);
			}
		}
		
		// With no non-consumable products there is nothing to restore, so a restore result with
		// count 0 is posted and no request is sent.
		if(nonConsumableList.size() < 1){
			LogI("nonConsumableList size : " + nonConsumableList.size() + ", RESTORE_SUCCESS nothing");
			ProgressDialogDismiss();
			
			resultPostInApp(5, "", 0, custid, "", "");
			return;
		}
			
		requestPurchaseHistoryCallback = null;
		requestPurchaseHistoryCallback = new RequestCallback() {
			@Override
    		public void onResponse(IapResponse response) {
    			LogI("requestCommand - requestPurchaseHistory : onResponse()");

				// The error paths post result type 3 with local codes: c2s-12 for an empty body,
				// c2s-13 for data that cannot be parsed or has no product list, and c2s-14 when
				// the request could not be sent.
				if(response == null || response.getContentLength() == 0) {
    				LogI("onResponse() response data is null.");
    				ProgressDialogDismiss();
    				InAppCallback.ErrorStateValue errorStateValue = new InAppCallback.ErrorStateValue( "c2s", "12", "Response data is null." );
    				resultPostInApp(3, "", 0, custid, "", errorStateValue);
    				requestProductInfoCallback = null;
    				return;
    			};
    			
    			Response iapResponse = ConverterFactory.getConverter().fromJson(response.getContentToString());
    			
    			if(iapResponse == null) {
    				LogI("reponse is null.");
    				ProgressDialogDismiss();
    				InAppCallback.ErrorStateValue errorStateValue = new InAppCallback.ErrorStateValue( "c2s", "13", "Invalid response data." );
    				resultPostInApp(3, "", 0, custid, "", errorStateValue);
    				requestProductInfoCallback = null;
    				return;
    			};
    			
    			LogI(new StringBuffer("requestPurchaseHistory - onResponse() From: ")
    			.append("\n----------\n").append(response.getContentToString()).append("\n----------\n")
    			.append("To:" + iapResponse.toString())
    			.append("\n----------").toString());

				// With code 0000, each returned non-consumable product whose status code is PH00
				// is posted as its own restore result with count 1; every other product is only
				// logged.
				if(TextUtils.equals("0000", iapResponse.result.code)){
					List<Response.Product> productList  = iapResponse.result.product;
    				
    				if(productList != null){
    					try{
            				boolean isNothing = true;
            				for(Response.Product product : productList){
            					if((TextUtils.equals(product.kind, "non-consumable"))
            							&& (TextUtils.equals(product.status.code, "PH00"))){
            						LogI("restore success id : " + product.id + ", name : " + product.name);
            						isNothing = false;
            						
            						// makeSuccessStateValue copies index 4 of this array, so index
            						// 4 of the restore payload is empty, where a purchase would
            						// carry column 4 of its stored row.
            						String[] successStateValue = new String[5];
            						successStateValue[4] = "";
            						resultPostInApp(5, product.id, 1, custid, "", makeSuccessStateValue(successStateValue));
            					}
            					else{
            						LogI("restore fail id : " + product.id + ", name : " + product.name + 
            								", code : " + product.status.code + ", msg : " + product.status.message);
            					}
            				}
            				
            				// If no product qualified, one restore result with count 0 is posted,
            				// so the caller hears back even when nothing is restored.
            				if(isNothing){
            					LogI("restore success but nothing");
            					resultPostInApp(5, "", 0, custid, "", "");
            				}
    					}catch(Exception e){
    						LogI("itemListData Exception : " + e.toString());
    						InAppCallback.ErrorStateValue errorStateValue = new InAppCallback.ErrorStateValue( "c2s", "13", "Invalid response data." );
    						resultPostInApp(3, "", 0, custid, "", errorStateValue);
    					}finally{
    						ProgressDialogDismiss();
    					}
    				}	    			
    				else{
	    				LogI("productList is null");
	    				ProgressDialogDismiss();
	    				InAppCallback.ErrorStateValue errorStateValue = new InAppCallback.ErrorStateValue( "c2s", "13", "Invalid response data." );
	    				resultPostInApp(3, "", 0, custid, "", errorStateValue);
	    			}
    			} else {
    				LogI("Failed to request to purchase history.");
    				ProgressDialogDismiss();
    				// A code other than 0000 is passed on as a tstore error carrying the store's
    				// own code and message.
    				InAppCallback.ErrorStateValue errorStateValue = new InAppCallback.ErrorStateValue( "tstore", iapResponse.result.code, iapResponse.result.message );
    				resultPostInApp(3, "", 0, custid, "", errorStateValue);
    			}
				
				requestProductInfoCallback = null;
    		}

    		@Override
    		public void onError(String identifier, String errorCode, String errorMsg) {
    			LogI("requestPurchaseHistory : onError() identifier: " + identifier + " code: " + errorCode + " msg: " + errorMsg);
    			
    			ProgressDialogDismiss();
    			InAppCallback.ErrorStateValue errorStateValue = new InAppCallback.ErrorStateValue( "tstore", errorCode, errorMsg );
    			resultPostInApp(3, "", 0, custid, "", errorStateValue);
    			requestProductInfoCallback = null;
    		}
    	};
    	
    	String requestId = mPlugin.sendCommandPurchaseHistory(
				requestPurchaseHistoryCallback, 
				ProcessType.FOREGROUND_IF_NEEDED, 
				appid,
				(String []) nonConsumableList.toArray(new String[nonConsumableList.size()]));
    	
    	// An empty request id means nothing was sent, so the dialog is closed and c2s-14 is posted
    	// at once.
    	if(TextUtils.isEmpty(requestId)) {
			LogI("requestPurchaseHistory - request failure : Request ID is null");
			ProgressDialogDismiss();
			InAppCallback.ErrorStateValue errorStateValue = new InAppCallback.ErrorStateValue( "c2s", "14", "Request purchase history failure. Request ID is null" );
			resultPostInApp(3, "", 0, custid, "", errorStateValue);
			requestProductInfoCallback = null;
			return;
		}
    	
		LogI("requestPurchaseHistory - requestId : " + requestId);
	}

	/**
	 *  상품 구매
	 *   
	 * @param selectedItem
	 */
	private void  requestPurchaseItem(final Bundle selectedItem){
		LogI("requestPurchaseItem");
		
		// A rejected request is posted at once as c2s-11 with the request's own values. The
		// quantity is parsed from its string form only when the key exists; otherwise it is 0.
		if(!checkValidation(selectedItem)){
			ProgressDialogDismiss();
			
			InAppCallback.ErrorStateValue errorStateValue = new InAppCallback.ErrorStateValue( "c2s", "11", "Wrong request data." );
			resultPostInApp(3, 
				selectedItem.getString("pid"), 
				selectedItem.containsKey("quantity") ? Integer.valueOf(selectedItem.getString("quantity")).intValue() : 0, 
				selectedItem.getString("uid"), 
				selectedItem.getString("additionalInfo"),
				errorStateValue);
			return;
		}
		
		// checkValidation has already ensured that appid, pid and additionalInfo are non-empty
		// before this builder uses them; additionalInfo is attached through addTid.
		PaymentParams params = new PaymentParams.Builder(appid, selectedItem.getString("pid"))
		.addTid(selectedItem.getString("additionalInfo"))
		.build();
		
		requestPaymentCallback = null;
		// No callback path posts a result. Each stores its outcome through setDB, and
		// processPurchasedData reports it later, from resume or from the previous-progress dialog
		// shown at store start or at the next purchase.
		requestPaymentCallback = new RequestCallback() {
			@Override
    		public void onResponse(IapResponse response) {
    			LogI("requestPurchaseItem : onResponse");
    			
    			// Unlike the other callbacks, this one also treats a negative content length as
    			// empty.
    			if(response == null || response.getContentLength() <= 0) {
    				LogI("onResponse() c2s-12 response data is null.");
    				// The row is still stored for an empty body, using the body text when a
    				// response object exists and an empty string otherwise.
    				setDB("onError", selectedItem, response != null ? response.getContentToString() : "", "c2s", "12", "Response data is null.");
    				requestPaymentCallback = null;
    				return;
    			}
    			
    			// API 응답 객체 생성
				Response iapResponse = ConverterFactory.getConverter().fromJson(response.getContentToString());
				
				if(iapResponse == null) {
    				LogI("onResponse() c2s-13 invalid response data");
    				setDB("onError", selectedItem, response.getContentToString(), "c2s", "13", "Invalid response data.");
    				requestPaymentCallback = null;
    				return;
    			}
				
				LogI(new StringBuffer("requestPurchaseItem - onResponse() From: ")
    			.append("\n----------\n").append(response.getContentToString()).append("\n----------\n")
    			.append("To:" + iapResponse.toString())
    			.append("\n----------").toString());
				
				// On 0000, one row is stored per product in the response. Each row takes its pid
				// from the response, its quantity, uid and additionalInfo from the request, and
				// the raw response text as its content.
				if(TextUtils.equals("0000", iapResponse.result.code)){
					LogI("onResponse() response code success");
					
					for(Response.Product product : iapResponse.result.product){
	    				Bundle selectedItemTemp = new Bundle();
	    				selectedItemTemp.putString("pid", product.id);
	    				selectedItemTemp.putString("quantity",selectedItem.getString("quantity"));
	    				selectedItemTemp.putString("uid", selectedItem.getString("uid"));
	    				selectedItemTemp.putString("additionalInfo", selectedItem.getString("additionalInfo"));
					
	    				setDB("onResultPurchase", selectedItemTemp, response.getContentToString(), "", "", "");
					}
					
					requestPaymentCallback = null;
					return;
    			}else if (TextUtils.equals("9100", iapResponse.result.code) || TextUtils.equals("9200", iapResponse.result.code) || TextUtils.equals("9300", iapResponse.result.code)){
    				LogI("Failed to request to purchase a item - user cancel");
    				setDB("onPurchaseCancel", selectedItem, response.getContentToString(), "tstore", iapResponse.result.code, iapResponse.result.message);
    				requestPaymentCallback = null;
					return;
    			}else{
    				LogI("Failed to request to purchase a item");
    				setDB("onError", selectedItem, response.getContentToString(), "tstore", iapResponse.result.code, iapResponse.result.message);
    				requestPaymentCallback = null;
					return;
    			}
    		}

    		@Override
    		public void onError(String identifier, final String errorCode, final String errorMsg) {
    			LogI("requestPurchaseItem : onError() identifier: " + identifier + " code: " + errorCode + " msg: " + errorMsg);
    			
    			// Error code -101 from the plugin is also stored as a cancel; in both branches the
    			// identifier takes the place of the response text in the stored row.
    			if(TextUtils.equals("-101", errorCode)){
    				setDB("onPurchaseCancel", selectedItem, identifier, "tstore", errorCode, errorMsg);
    			}else{
    				setDB("onError", selectedItem, identifier, "tstore", errorCode, errorMsg);
    			}
    			
    			requestPaymentCallback = null;
    			return;
    		}
    	};
    	
    	String requestId = mPlugin.sendPaymentRequest(requestPaymentCallback, params);
    	
		// When the plugin returns no request id, nothing is stored: the failure is posted directly
		// as c2s-14 and the dialog is closed.
		if(TextUtils.isEmpty(requestId)){
			LogI("requestPurchaseItem - request failure : Request ID is null");
    		ProgressDialogDismiss();
    		
    		InAppCallback.ErrorStateValue errorStateValue = new InAppCallback.ErrorStateValue( "c2s", "14", "Request purchase failure. Request ID is null" );
			resultPostInApp(3, 
					selectedItem.getString("pid"), 
					selectedItem.containsKey("quantity") ? Integer.valueOf(selectedItem.getString("quantity")).intValue() : 0, 
					selectedItem.getString("uid"), 
					selectedItem.getString("additionalInfo"),
					errorStateValue);
			
    		requestPaymentCallback = null;
			return;
		}
		
		LogI("requestPurchaseItem - requestId : " + requestId);
	}
	
	/**
	 * Checks the instance appid rather than a bundle value, so every purchase fails here after
	 * iapUninitialize has cleared appid to an empty string; quantity and uid are not checked.
	 */
	private boolean checkValidation(Bundle bundle){
		String appId = appid;
    	String productId = bundle.getString("pid");
    	String additionalInfo = bundle.getString("additionalInfo");
    				
		if(TextUtils.isEmpty(appId) || TextUtils.isEmpty(productId) || TextUtils.isEmpty(additionalInfo)){
			LogI("checkValidation false");
			return false;
		}
		
		LogI("checkValidation true");
		return true;
	}
	
	/**
	 * Every stored payment outcome passes through here. It raises isCBSuccess for resume and
	 * writes one row keyed by a hash of the current time in milliseconds. The columns are key,
	 * pid, quantity, uid, content, callback type, market, error code, error message, server
	 * response (left null, which makes processPurchasedData verify the row) and additionalInfo.
	 * processPurchasedData reads them back by index in this order.
	 */
	private void setDB(String callbackType, Bundle bundle, String contentToStr, String markettypeStr, String errorCodeStr, String errorMsgStr){
		
		isCBSuccess = true;
		
		// A fresh database helper is opened for the write and closed right after it.
		BillingDatabase database = new BillingDatabase(activity.getApplicationContext());
		
		database.updatePurchase(
				makeHash(String.valueOf(System.currentTimeMillis())),
				bundle.getString("pid"),
				bundle.getString("quantity"),
				bundle.getString("uid"),
				contentToStr,
				callbackType,
				markettypeStr,
				errorCodeStr,
				errorMsgStr,
				null,
				bundle.getString("additionalInfo"));
		
		database.close();
		ProgressDialogDismiss();
	}
	
	/**
	 * Returns 1 at once. Plugin creation and the product info request are posted to the UI thread,
	 * so the product list and isSuccessInitialize arrive later through the callback.
	 */
	@Override
    protected int iapInitialize(String[] externalKeys, final String appid, boolean autoVerify, int cbReference){
    	LogI("initialize");
    	
    	this.appid = appid;
    	this.autoVerify = autoVerify;
		CallBackRef = cbReference;
		
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// Sandbox and staging servers both use the development plugin; any other server
				// state uses release.
				if(InApp.getServerState() == ModuleManager.SERVER_STATE.SANDBOX_SERVER) {
					mPlugin = getPlugin(true);
				} else if(InApp.getServerState() == ModuleManager.SERVER_STATE.STAGING_SERVER) {
					mPlugin = getPlugin(true);
				} else {
					mPlugin = getPlugin(false);
				}
				
				// mPlugin must be assigned before this call, because requestProductInfo sends its
				// command through it.
				requestProductInfo();
			}
		});		
		
		return 1;
	}
    
	@Override
    protected void iapUninitialize(){
    	// Clears the store flag, initialization flag, product list, callback reference and appid,
    	// then exits the plugin if one was created.
    	LogI("uninitialize");
    	
    	isStore = false;
    	
    	isSuccessInitialize = false;
    	productList = null;
    	
    	CallBackRef = 0;
    	appid = "";
    	
    	if(mPlugin != null){
    		mPlugin.exit();
    	}
    }

	/**
	 * Static, so the threads are shared across instances; processPurchasedData and sendLog return
	 * without starting a new thread while the previous one is still alive.
	 */
	private static Thread sendThread;
	private static Thread logThread;
	
	@Override
    protected void iapStoreStart(){
    	// A leftover purchase row takes priority: the previous-progress dialog is shown and its
    	// action processes the row. Logs are sent here only when no purchase row exists.
    	LogI("StoreStart");
    	
    	isStore = true;
    	
    	BillingDatabase database = new BillingDatabase(activity.getApplicationContext());
		String [][]purchasedData = database.getPurchaseData();
		String [][]logData = database.getLogData();
		database.close();
    	
    	if (purchasedData != null && purchasedData.length > 0)
		{
    		LogI("StoreStart - Found previous progress.");
    		showPreviousProgressInfoDialog(activity, new Runnable() {
				@Override
				public void run() {
					processPurchasedData();
				}
			});
		}
    	else if(logData != null && logData.length > 0){
    		sendLog();
    	}
    }
	
	@Override
    protected void iapStoreEnd(){
		// Starts a background upload of any pending log entries when the store is left.
		LogI("StoreEnd");
		
		isStore = false;
		
		BillingDatabase database = new BillingDatabase(activity.getApplicationContext());
		String [][]logData = database.getLogData();
		database.close();
		
		if(logData != null && logData.length > 0){
    		sendLog();
    	}
	}
	
	@Override
    protected void iapRestoreItem(final String uid){
		LogI("RestoreItem");
		
		// A call outside the store returns silently, without posting any result.
		if(!isStore){
			LogI("not in Store");
			return;
		}
		
		// Without a successful product info response there is no product list to query, so c2s-15
		// is posted instead.
		if(!isSuccessInitialize){
			LogI("initialize failed");
			resultPostInApp(3, "", 0, uid, "", new InAppCallback.ErrorStateValue( "c2s", "15", "Initialize setup error." ));
			return;
		}
		
		// The history request runs on the UI thread, like the other plugin calls in this class.
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				requestPurchaseHistory(uid);
			}
		});
	}
	
	@Override
    protected void iapBuyItem(final String pid, final int quantity, final String uid, final String additionalInfo){
    	// A pending purchase row blocks a new purchase: the stored row is handled first through
    	// the previous-progress dialog, and the requested item is not bought.
    	LogI("BuyItem");
    	
		BillingDatabase database = new BillingDatabase(activity.getApplicationContext());
		String [][]purchasedData = database.getPurchaseData();
		database.close();
    	
    	if (purchasedData != null && purchasedData.length > 0)
		{
    		LogI("Found previous progress.");
    		showPreviousProgressInfoDialog(activity, new Runnable() {
				@Override
				public void run() {
					processPurchasedData();
				}
			});
		}
		else
		{
    		// The dialog is requested before the purchase is posted to the UI thread;
    		// requestPurchaseItem and setDB dismiss it.
    		ProgressDialogShow();
    		
    		activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					Bundle selectedItem = new Bundle();
		    		selectedItem.putString("pid", pid);
		    		selectedItem.putString("quantity", String.valueOf(quantity));
		    		selectedItem.putString("uid", uid);
		    		// A null additionalInfo becomes an empty string, which checkValidation then
		    		// rejects with c2s-11. The quantity is stored as text and parsed back with
		    		// Integer.valueOf when the row is posted.
		    		selectedItem.putString("additionalInfo", TextUtils.isEmpty(additionalInfo) ? "" : additionalInfo);
		    		
		    		requestPurchaseItem(selectedItem);
				}
			});
		}
    }

	@Override
    protected void iapBuyFinish() {
		// Closes out only the first stored purchase row: it is written to the log table as a type
		// 2 payload, deleted, and a log upload is started. With no row, nothing is done apart from
		// closing the database.
		LogI("BuyFinish");
		
		BillingDatabase database = new BillingDatabase(activity.getApplicationContext());
		
		try
		{
			String[][] purchasedArray = database.getPurchaseData(); 
			if(purchasedArray != null)
			{
				if(purchasedArray.length > 0)
				{
					database.updateLogData(strPostDataBuilder(2, purchasedArray[0]));//Log 남기기
					database.deletePurchase(purchasedArray[0][0]);//purchase 삭제
					database.close();
					sendLog();
				}
			}
		}
		finally{
			// Closes again so that the helper is closed even if a database call throws; on the
			// normal path close has already run.
			database.close();
		}
    }
	
	@Override
    protected void pause(){
    	LogI("pause");
    }
    
	@Override
    protected void resume(){
		LogI("resume");
		
		// resume looks at the database only after setDB has stored a payment outcome. The flag is
		// cleared even when no row is found, so each raise of the flag leads to one check.
		if(isCBSuccess){
			BillingDatabase database = new BillingDatabase(activity.getApplicationContext());
    		String [][]purchasedData = database.getPurchaseData();
    		database.close();
			
			if (purchasedData != null && purchasedData.length > 0)
			{
				processPurchasedData();
			}

			isCBSuccess = false;
		}
    }
	
	@Override
    protected void iapUseTestServer(){
		// After the parent call, the plugin is recreated on the UI thread in development or
		// release mode to match isUseTestServer.
		super.iapUseTestServer();
		
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				mPlugin = getPlugin(isUseTestServer);
			}
		});
	}
	
	private void processPurchasedData()
	{
		// Each run handles only the first stored row, on a background thread, and posts it
		// according to the callback type in column 5; any later rows wait for another call.
		LogI("processPurchasedData");
		
		if(sendThread != null && sendThread.isAlive() == true)
			return;
		
		sendThread = new Thread(new Runnable() 
		{
			@Override
			public void run() 
			{
				BillingDatabase database = new BillingDatabase(activity.getApplicationContext());
				try
				{
					// ProgressDialogShow and ProgressDialogDismiss post their work to the UI
					// thread, which lets this worker thread call them.
					ProgressDialogShow();
					
					String [][]purchasedData = database.getPurchaseData();
					
					if (purchasedData != null && purchasedData.length > 0)
					{
						LogI("processPurchasedData - autoVerify : " + autoVerify);
						// Every row is logged column by column, so each row must have at least 11
						// columns.
						for(int i=0; i<purchasedData.length; i++){
							LogI("purchasedData["+i+"][0] : " + purchasedData[i][0]);
							LogI("purchasedData["+i+"][1] : " + purchasedData[i][1]);
							LogI("purchasedData["+i+"][2] : " + purchasedData[i][2]);
							LogI("purchasedData["+i+"][3] : " + purchasedData[i][3]);
							LogI("purchasedData["+i+"][4] : " + purchasedData[i][4]);
							LogI("purchasedData["+i+"][5] : " + purchasedData[i][5]);
							LogI("purchasedData["+i+"][6] : " + purchasedData[i][6]);
							LogI("purchasedData["+i+"][7] : " + purchasedData[i][7]);
							LogI("purchasedData["+i+"][8] : " + purchasedData[i][8]);
							LogI("purchasedData["+i+"][9] : " + purchasedData[i][9]);
							LogI("purchasedData["+i+"][10] : " + purchasedData[i][10]);
						}
						
						// onResultPurchase rows are stored successful payments; with autoVerify
						// off they are posted as success without any server call, and the row is
						// kept.
						if("onResultPurchase".compareTo(purchasedData[0][5]) == 0)
						{
							LogI("onResultPurchase");
							
							if(autoVerify)
							{
								String serverResponse;
								// Column 9 holds the verification reply. While it is null, the row
								// is sent to the server and the reply is stored in column 9 before
								// it is parsed, so a later run reuses the stored reply instead of
								// sending the row again.
								if(purchasedData[0][9] == null)
								{
									String urlAddress = "";
									// The verification URL depends on the server state and comes
									// from Utility.getString.
									if( InApp.getServerState() == ModuleManager.SERVER_STATE.SANDBOX_SERVER ) {
										urlAddress = Utility.getString( 23 );
									} else if( InApp.getServerState() == ModuleManager.SERVER_STATE.STAGING_SERVER ) {
										urlAddress = Utility.getString( 4 );
									} else {
										urlAddress = Utility.getString( 3 );
									}
									serverResponse = sendToServer(strPostDataBuilder(1, purchasedData[0]), urlAddress);
									
									database.updatePurchase(
											purchasedData[0][0],
											purchasedData[0][1],
											purchasedData[0][2],
											purchasedData[0][3],
											purchasedData[0][4],
											purchasedData[0][5],
											purchasedData[0][6],
											purchasedData[0][7],
											purchasedData[0][8],
											serverResponse,
											purchasedData[0][10]);
								}
								else
								{
									serverResponse = purchasedData[0][9];
								}
								
								try 
								{
									// A null reply becomes an empty string, which JSONObject
									// cannot parse, so it ends in the c2s-8 branch below.
									if(serverResponse == null)
										serverResponse = "";
									
									JSONObject responseJson = new JSONObject(serverResponse);
									int resultValue = responseJson.getInt("result");
									
									LogI("ErrorMsg : " + responseJson.optString("errormsg"));
									// Result 0 posts success and keeps the row, which iapBuyFinish
									// later logs and deletes. Result 1 deletes the row and posts
									// c2s-1. Result 2 and any other value reset column 9 to null
									// so the next run sends again, posting c2s-2 and c2s-3
									// respectively.
									switch(resultValue)
									{
										case 0:
											{
												database.close();
												
												ProgressDialogDismiss();
												// makeSuccessStateValue puts column 4, the stored
												// response content, into index 4 of the payload.
												resultPostInApp(2, purchasedData[0][1], Integer.valueOf(purchasedData[0][2]), purchasedData[0][3], purchasedData[0][10], makeSuccessStateValue(purchasedData[0]));
											}
											break;
										case 2:
											{
												database.updatePurchase(
														purchasedData[0][0],
														purchasedData[0][1],
														purchasedData[0][2],
														purchasedData[0][3],
														purchasedData[0][4],
														purchasedData[0][5],
														purchasedData[0][6],
														purchasedData[0][7],
														purchasedData[0][8],
														null,
														purchasedData[0][10]);
												
												database.close();
												ProgressDialogDismiss();
												
												InAppCallback.ErrorStateValue errorStateValue = new InAppCallback.ErrorStateValue( "c2s", "2", "검증 요청이 원활하지 않습니다, 잠시 후 다시 시도해 주세요." );
												resultPostInApp(3, purchasedData[0][1], Integer.valueOf(purchasedData[0][2]), purchasedData[0][3], purchasedData[0][10], errorStateValue);
											}
											break;
										case 1:
											{
												database.deletePurchase(purchasedData[0][0]);//purchase 삭제
												database.close();
												ProgressDialogDismiss();
												
												InAppCallback.ErrorStateValue errorStateValue = new InAppCallback.ErrorStateValue( "c2s", "1", "검증 실패");
												resultPostInApp(3, purchasedData[0][1], Integer.valueOf(purchasedData[0][2]), purchasedData[0][3], purchasedData[0][10], errorStateValue);
											}
											break;
										default:
											{
												database.updatePurchase(
														purchasedData[0][0],
														purchasedData[0][1],
														purchasedData[0][2],
														purchasedData[0][3],
														purchasedData[0][4],
														purchasedData[0][5],
														purchasedData[0][6],
														purchasedData[0][7],
														purchasedData[0][8],
														null,
														purchasedData[0][10]);
												database.close();
												ProgressDialogDismiss();
												
												InAppCallback.ErrorStateValue errorStateValue = new InAppCallback.ErrorStateValue( "c2s", "3", "서버 응답이 원활하지 않습니다, 잠시 후 다시 시도해 주세요." );
												resultPostInApp(3, purchasedData[0][1], Integer.valueOf(purchasedData[0][2]), purchasedData[0][3], purchasedData[0][10], errorStateValue);
											}
											break;
									}
								} 
								catch(JSONException e)
								{
									e.printStackTrace();
									
									// A reply that is not valid JSON, or that has no integer
									// result, is cleared like a server failure so it is sent
									// again, and it is posted as c2s-8.
									database.updatePurchase(
											purchasedData[0][0],
											purchasedData[0][1],
											purchasedData[0][2],
											purchasedData[0][3],
											purchasedData[0][4],
											purchasedData[0][5],
											purchasedData[0][6],
											purchasedData[0][7],
											purchasedData[0][8],
											null,
											purchasedData[0][10]);
									database.close();
									LogI("JSONObject Parse Failed : " + serverResponse);	
									
									ProgressDialogDismiss();
									
									InAppCallback.ErrorStateValue errorStateValue = new InAppCallback.ErrorStateValue( "c2s", "8", "Wrong receive data. Please try again." );
									resultPostInApp(3, purchasedData[0][1], Integer.valueOf(purchasedData[0][2]), purchasedData[0][3], purchasedData[0][10], errorStateValue);
								}
							}
							else
							{
								database.close();
								ProgressDialogDismiss();
								resultPostInApp(2, purchasedData[0][1], Integer.valueOf(purchasedData[0][2]), purchasedData[0][3], purchasedData[0][10], makeSuccessStateValue(purchasedData[0]));
							}
						}
						else if("onRestore".compareTo(purchasedData[0][5]) == 0)
						{
							LogI("onRestore");
							
							database.deletePurchase(purchasedData[0][0]);//purchase 삭제
							database.close();
							
							ProgressDialogDismiss();
							resultPostInApp(5, purchasedData[0][1], Integer.valueOf(purchasedData[0][2]), purchasedData[0][3], purchasedData[0][10], makeSuccessStateValue(purchasedData[0]));
						}
						else if("onError".compareTo(purchasedData[0][5]) == 0)
						{
							LogI("onError");
							LogI("errorValue : " + purchasedData[0][6] + ", errorCode : " + purchasedData[0][7]);
							LogI("errorMsg : " + purchasedData[0][8]);
							database.updateLogData(strPostDataBuilder(2, purchasedData[0]));//Log 남기기
							database.deletePurchase(purchasedData[0][0]);//purchase 삭제
							database.close();
							
							ProgressDialogDismiss();
							
							InAppCallback.ErrorStateValue errorStateValue = new InAppCallback.ErrorStateValue( purchasedData[0][6], purchasedData[0][7], purchasedData[0][8] );
							resultPostInApp(3, purchasedData[0][1], Integer.valueOf(purchasedData[0][2]), purchasedData[0][3], purchasedData[0][10], errorStateValue);
						}
						else if("onPurchaseCancel".compareTo(purchasedData[0][5]) == 0)
						{
							database.deletePurchase(purchasedData[0][0]);//purchase 삭제
							database.close();
							
							ProgressDialogDismiss();
							resultPostInApp(4, purchasedData[0][1], Integer.valueOf(purchasedData[0][2]), purchasedData[0][3], purchasedData[0][10], "User Canceled.");
						}
						else
						{
							database.deletePurchase(purchasedData[0][0]);//purchase 삭제
							database.close();
							
							ProgressDialogDismiss();
							
							InAppCallback.ErrorStateValue errorStateValue = new InAppCallback.ErrorStateValue( "c2s", "7", "Buy failed" );
							resultPostInApp(3, purchasedData[0][1], Integer.valueOf(purchasedData[0][2]), purchasedData[0][3], purchasedData[0][10], errorStateValue);
						}
					}
					else
					{
						LogI("processPurchasedData is nothing");
						
						database.close();
						ProgressDialogDismiss();
					}
				}
				finally
				{
					// Closes and dismisses again to cover a thrown exception; each branch above
					// already does both on its normal path.
					database.close();
					ProgressDialogDismiss();
				}
			}
		});
		
		sendThread.start();
		
	}

	private void sendLog()
	{
		// Uploads every stored log entry on a background thread, one request per row, to a URL
		// chosen by the server state through Utility.getString.
		LogI("sendLog");
		
		if(logThread != null && logThread.isAlive() == true)
			return;
		
		logThread = new Thread(new Runnable() 
		{
			@Override
			public void run() 
			{
				BillingDatabase database = new BillingDatabase(activity.getApplicationContext());
				
				try
				{
					String [][]logData = database.getLogData();
					
					for(int i=0; i<logData.length; i++){
						LogI("logData["+i+"][0] : " + logData[i][0]);
					}
					
					if (logData != null)
					{
						String urlAddress = "";
                		if( InApp.getServerState() == ModuleManager.SERVER_STATE.SANDBOX_SERVER ) {
                			urlAddress = Utility.getString( 24 );
                		} else if( InApp.getServerState() == ModuleManager.SERVER_STATE.STAGING_SERVER ) {
                			urlAddress = Utility.getString( 6 );
                		} else {
                			urlAddress = Utility.getString( 5 );
                		}
						
						for(int i = 0; i < logData.length; i++)
						{
							// Column 0 of each log row is the JSON payload itself and also the key
							// used to delete that row.
							String responseStr = sendToServer(logData[i][0], urlAddress);
		                	// result starts at -1, so a null reply or unparseable JSON falls into
		                	// the default case and the entry is kept for a later upload.
		                	int result = -1;
		                	
		                	if(responseStr != null){
			            		try {
									JSONObject logResult = new JSONObject(responseStr); 
									result = logResult.getInt("result");
									
									LogI("ErrorMsg : " + logResult.optString("errormsg"));
								} catch (JSONException e) {
									e.printStackTrace();
								}
		                	}else{
		                		LogI("responseStr is null");
		                	}
			            		
		                	// Results 0 and 2 both delete the entry; any other value keeps it so
		                	// the next sendLog run retries it.
		                	switch(result){
	                    		case 0:	// 로그 서버 전송 성공 -> DB 삭제
	                    			database.deleteLogData(logData[i][0]);
	                    			break;
	                    		case 2:  // DB 삭제
	                    			database.deleteLogData(logData[i][0]);
	                    			break;
	                    		default: // 전송 실패 -> 다시 전송 시도하기위해 DB유지
	                    			break;
	                    	}
						}
					}
				}
				finally
				{
					database.close();
				}
			}
		});
		
		logThread.start();
	}
	
	private ProgressDialog onCreateProgressDialog()
    {
    	// The dialog is cancelable, so the user can close the spinner with the back key while a
    	// request is still running.
    	ProgressDialog dialog = new ProgressDialog(activity);
    	dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
    	dialog.setMessage("결제 정보를 확인하고 있습니다...");
    	dialog.setCancelable(true);

        return dialog;
    }
	
	/**
	 * synchronized serialises the check and the post between worker and UI callers. If the current
	 * dialog is already showing, nothing is posted; otherwise a new dialog replaces the static
	 * field on the UI thread.
	 */
	private synchronized void ProgressDialogShow()
	{
		LogI("Show Dialog");
		
		if(progressDialog != null && progressDialog.isShowing() == true)
			return;
		
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				try
				{
					progressDialog = onCreateProgressDialog();
					progressDialog.show();
				}
				catch(Exception e)
				{
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * Dismissal is always posted to the UI thread and acts on whatever dialog the static field
	 * holds when the runnable runs. Exceptions from dismiss are printed and ignored.
	 */
	private synchronized void ProgressDialogDismiss()
	{
		LogI("Dismiss Dialog");
		
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
		    	try
				{
					if(progressDialog != null)
						progressDialog.dismiss();
				}
				catch(Exception e)
				{
					e.printStackTrace();
				}
			}
		});
	}
	
	/**
	 * Builds the JSON body sent to the server from module data and one stored row, taking uid from
	 * column 3 and additionalInfo from column 10. Any exception is printed, and the object built
	 * so far is returned, so a failure yields a partial payload rather than none.
	 */
	private String strPostDataBuilder(int type, String[] purchasedData)
	{
		JSONObject jsonObjectPostData;
		jsonObjectPostData = new JSONObject();
		String mdn = Android.getMobileDeviceNumber(activity);
		String mac = moduleData.getMacAddress();
		
		try
		{
			jsonObjectPostData.put("market", "tstore");
			jsonObjectPostData.put("appid", moduleData.getAppID() );
			jsonObjectPostData.put("appversion", moduleData.getAppVersion());
			jsonObjectPostData.put("device", moduleData.getDeviceModel());
			jsonObjectPostData.put("udid", GetUDID());
			jsonObjectPostData.put("osversion", moduleData.getOSVersion());
			jsonObjectPostData.put("country", moduleData.getCountry());
			jsonObjectPostData.put("language", moduleData.getLanguage());
			// mac and mdn are added only when they are non-null, so either field may be absent
			// from the payload.
			if( mac != null ) {
				jsonObjectPostData.put("mac", mac);
			}
			if( mdn != null ) {
				jsonObjectPostData.put("mdn", mdn);
			}
			jsonObjectPostData.put("androidid", moduleData.getDeviceID());
			jsonObjectPostData.put("uid", purchasedData[3]);
			jsonObjectPostData.put("did", moduleData.getDID());
			jsonObjectPostData.put("libver", VERSION);
			jsonObjectPostData.put("vid", getVID());
			jsonObjectPostData.put("additionalInfo", purchasedData[10]);
			// addNetworkDataFromJson returns the object that is used from here on, so the
			// type-specific fields below go into it.
			jsonObjectPostData = moduleData.addNetworkDataFromJson(jsonObjectPostData);
		
			// Type 1 (verification in processPurchasedData) and type 2 (log entries) both add
			// apiver 1, the store appid and column 4 as transaction; setDB stores the raw payment
			// response text in that column. Any other type adds nothing further.
			switch(type)
			{
			case 1:
			case 2:
				jsonObjectPostData.put("apiver", 1);
				jsonObjectPostData.put("tstore_appid", appid);
				jsonObjectPostData.put("transaction", purchasedData[4]);	// transaction id
				break;
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		
		LogI("jsonObjectPostData : " + jsonObjectPostData.toString());
		
		return jsonObjectPostData.toString();
	}

	/**
	 * Builds the 42-slot success payload: index 0 is "2", index 1 is the market name "Tstore" and
	 * index 4 is the row's column 4. Every other slot stays null.
	 */
	private String[] makeSuccessStateValue(String[] purchasedData){
		String[] stateValue = new String[42];
		
		stateValue[0] = String.valueOf(2);
		stateValue[1] = "Tstore";
		stateValue[4] = purchasedData[4];
		
		return stateValue; 
	}
	
}
