/*
 * Runs in-app purchases through SamsungIapHelper on top of DefaultBilling, using a local
 * BillingDatabase to pass data between the store's asynchronous callbacks and result reporting.
 * Initialization binds the IAP service and caches the store's item list, which getItemList drains
 * into a callback. A purchase goes through the account activity, the init listener, startPurchase
 * and activityResult. Each outcome is written by PlasmaBillingView.setDB as a pending purchase
 * row, which processPurchasedData handles on a background thread: it can verify the row with a
 * server, reports it through resultPostInApp, then deletes or keeps it. Log rows built by
 * strPostDataBuilder are posted by sendLog, and static thread and dialog fields allow one worker
 * of each kind and one progress dialog.
 */
package com.daldavel.module.inapp.plasma;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.daldavel.module.hivepromotion.base.Android;
import com.daldavel.module.inapp.DefaultBilling;
import com.daldavel.module.inapp.InAppCallback;
import com.daldavel.module.manager.ModuleManager;
import com.sec.android.iap.InBoxVO;
import com.sec.android.iap.ItemVO;
import com.sec.android.iap.PurchaseVO;
import com.sec.android.iap.SamsungIapHelper;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.SimpleTimeZone;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Overrides DefaultBilling's initialize, store, buy, restore and lifecycle hooks, and keeps all
 * purchase state in BillingDatabase rather than in fields.
 */
public class PlasmaBilling extends DefaultBilling{
	
	public final static String Ver = "2.12.0";
	/**
	 * Static, so it is shared by every instance; ProgressDialogShow skips creating a new dialog
	 * while this one is showing.
	 */
	private static ProgressDialog progressDialog = null;
	/**
	 * Guard for processPurchasedData: while this thread is alive, further calls return without
	 * starting a second worker over the same rows.
	 */
	private static Thread sendThread = null;
	/**
	 * Same single-worker guard for sendLog, so two workers never post and delete the same log
	 * rows.
	 */
	private static Thread logThread = null;
	/**
	 * Product IDs from iapInitialize; their count sets the upper bound of the item and inbox
	 * queries, or 30 when null.
	 */
	protected String[] pids = null;
	/**
	 * Passed to each SamsungIapHelper.getInstance call; iapUseTestServer sets it to 1, and every
	 * later call uses that value.
	 */
	private int IAP_MODE = 0;
	private SamsungIapHelper mSamsungIapHelper = null;
	/**
	 * Created in iapInitialize and set to null in iapUninitialize; it carries the current purchase
	 * request to setDB.
	 */
	private PlasmaBillingView billingView = null;
	
	public PlasmaBilling(Activity act) {
		super(act);
		VERSION = Ver;
	}
	
	@Override
	protected int iapInitialize(String[] pid_s, String id, boolean autoV, int ref) {
		LogI("initialize");
		appid = id;

		pids = pid_s;
		autoVerify = autoV;
		CallBackRef = ref;
		Utility.setLanguageString(activity);
		
		// The helper has to exist before the listener below is registered and before the package
		// checks use it.
		mSamsungIapHelper = SamsungIapHelper.getInstance(activity, IAP_MODE);
		billingView = new PlasmaBillingView();
		
		// Each ItemVO is written to the item-list table and then read back by getItemList, so the
		// database cache is the only path from this callback to the item-list result.
		mSamsungIapHelper.setOnGetItemListListener(new SamsungIapHelper.OnGetItemListListener() {
			@Override
			public void onSucceedGetItemList(ArrayList<ItemVO> itemList) {
				LogI("iapInitialize - onSucceedGetItemList");
				mSamsungIapHelper.dismissProgressDialog();
				
				final BillingDatabase billingDb = new BillingDatabase(activity.getApplicationContext());
				try{
					for(int i = 0; i <itemList.size(); i++){	
						
						billingDb.updateItemListData(itemList.get(i).getItemId(),
								itemList.get(i).getItemPriceString(), 
								itemList.get(i).getItemName(), 
								itemList.get(i).getItemDesc());;
					}
					getItemList();
				}finally{
					billingDb.close();
				}
			}
		});
		
		if (mSamsungIapHelper.isInstalledIapPackage(activity)) {
			if (mSamsungIapHelper.isValidIapPackage(activity)) {
				activity.runOnUiThread(new Runnable() {
					public void run() {
						mSamsungIapHelper.bindIapService(new SamsungIapHelper.OnIapBindListener() {
							@Override
							public void onBindIapFinished(int result) {
								LogI("bindIapService : " + result);
								// Queries items 1 through pids.length, e.g. 3 product IDs give the
								// range 1 to 3; with no IDs the end is 30.
								mSamsungIapHelper.safeGetItemList(activity, 
										appid, 
										1, 
										pids == null? 30 : pids.length, 
										"10");
							}
						});
					}
				});
			} else {
				mSamsungIapHelper.showIapDialog(
						activity, 
						Utility.in_app_purchase,
						Utility.invalid_iap_package,
						true,
						null);
				return 0;
			}
		} else {
			mSamsungIapHelper.installIapPackage(activity);
			return 0;
		}
		
		return 1;
	}
	
	@Override
	protected void iapUninitialize() {
		LogI("uninitialize");
		
		CallBackRef = 0;
		appid = "";
		billingView = null;

		activity.runOnUiThread(new Runnable(){
			@Override
			public void run() {
				// Fetches the helper again using IAP_MODE instead of relying on the field.
				mSamsungIapHelper = SamsungIapHelper.getInstance(activity, IAP_MODE);
				if (mSamsungIapHelper != null) {
					mSamsungIapHelper.stopRunningTask();
					mSamsungIapHelper.dispose();
				}
			}
		});
	}

	@Override
	protected void iapStoreStart() {
		LogI("StoreStart");

		final BillingDatabase pendingData = new BillingDatabase(activity.getApplicationContext());
		final String[][] purchasedData = pendingData.getPurchaseData();
		final String[][] logData = pendingData.getLogData();
		// Closed before the dialog or threads start, because each of those opens its own
		// BillingDatabase.
		pendingData.close();

		if (purchasedData != null && purchasedData.length > 0) {
			LogI("StoreStart - Found previous progress.");
			showPreviousProgressInfoDialog(activity, new Runnable() {
				@Override
				public void run() {
					processPurchasedData();
				}
			});
		} else if (logData != null && logData.length > 0) {
			sendLog();
		}
	}
	
	@Override
	protected void iapStoreEnd() {
		LogI("StoreEnd");
		final BillingDatabase pendingData = new BillingDatabase(activity.getApplicationContext());
		final String[][] logData = pendingData.getLogData();
		pendingData.close();

		if (logData != null && logData.length > 0) {
			sendLog();
		}
	}

	@Override
	protected void iapRestoreItem(final String data) {
		LogI("RestoreItem");

		mSamsungIapHelper.setOnInitIapListener(new SamsungIapHelper.OnInitIapListener() {
			@Override
			public void onSucceedInitIap() {
				LogI("RestoreItem - onSucceedInitIap");

				Date date = new Date();
				// Today's date in the same eight-digit form as the fixed start bound, so the inbox
				// query runs from that start through today.
				String today = new SimpleDateFormat("yyyyMMdd", Locale.getDefault()).format(date);
				LogI("RestoreItem today : " + today);
				
				mSamsungIapHelper.safeGetItemInboxTask(activity, 
						appid, 
						1, 
						pids == null? 30 : pids.length, 
						"20130101", 
						today);
			}
		});

		mSamsungIapHelper.setOnGetInboxListListener(new SamsungIapHelper.OnGetInboxListListener() {
			@Override
			public void OnSucceedGetInboxList(ArrayList<InBoxVO> itemInboxList) {
				LogI("RestoreItem - OnSucceedGetInboxList");

				mSamsungIapHelper.dismissProgressDialog();

				// Each inbox item is reported separately with code 5 and the caller's data. An
				// empty or null inbox still gets one report, with an empty item ID and a state
				// array of blank strings.
				if (itemInboxList != null && itemInboxList.size() > 0) {
					for (InBoxVO inBoxVO : itemInboxList) {
						LogI("RestoreItem inBoxVO : " + inBoxVO.toString());
						resultPostInApp(5, inBoxVO.getItemId(), 0, data, "", makeRestoreStateValue(inBoxVO));
					}
				} else {
					LogI("RestoreItem - nothing");
					resultPostInApp(5, "", 0, data, "", makeRestoreStateValue(null));
				}
			}
		});

		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// With an invalid package, an error row is recorded and processPurchasedData
				// reports it in the same way as other errors.
				if (mSamsungIapHelper.isValidIapPackage(activity)) {
					mSamsungIapHelper.showProgressDialog(activity);
					mSamsungIapHelper.startAccountActivity(activity);
				} else {
					LogI("RestoreItem - onError : " + Utility.msg_authentication_has_been_cancelled);
					billingView.setDB("onError",
							null,
							Utility.dlg_title_samsungaccount_authentication,
							Utility.msg_authentication_has_been_cancelled);
					processPurchasedData();
				}
			}
		});
	}
	
	@Override
	protected void iapBuyItem(final String pid, final int quan, final String data, final String additionalInfo) {
		LogI("BuyItem");
		if(!checkNetworkState())
			return;
			
		final BillingDatabase pendingData = new BillingDatabase(activity.getApplicationContext());
		final String[][] purchasedData = pendingData.getPurchaseData();
		pendingData.close();

		if (purchasedData != null && purchasedData.length > 0) {
			LogI("Found previous progress.");
			showPreviousProgressInfoDialog(activity, new Runnable() {
				@Override
				public void run() {
					processPurchasedData();
				}
			});
			return;
		}
		
		try {
			ProgressDialogShow();
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// setDB and requestPurchaseItem read these keys back. Quantity is stored as a
					// string, and processPurchasedData later parses it with Integer.valueOf.
					Bundle item = new Bundle();
					item.putString("pid", pid);
					item.putString("quantity", String.valueOf(quan));
					item.putString("uid", data);
					item.putString("additionalInfo", additionalInfo);
					billingView.requestPurchaseItem(item);
				}
			});
		}finally{
			ProgressDialogDismiss();
		}
	}

	@Override
	protected void iapBuyFinish() {
		LogI("BuyFinish, Send Log");
		final BillingDatabase pendingData = new BillingDatabase(activity.getApplicationContext());
		final String[][] purchasedData = pendingData.getPurchaseData();
		try{
			if(purchasedData != null && purchasedData.length>0){
				pendingData.updateLogData(strPostDataBuilder(2, purchasedData[0]));
				pendingData.deletePurchase(purchasedData[0][0]);
				pendingData.close();
				
				sendLog();
			}
		}finally{
			pendingData.close();
		}
	}
	
	/**
	 * IAP_MODE must be set before the helper is fetched again so that the new instance uses mode
	 * 1.
	 */
	protected void iapUseTestServer(){
		super.iapUseTestServer();
		IAP_MODE = 1; 
		mSamsungIapHelper = SamsungIapHelper.getInstance(activity, IAP_MODE);
	};
	
	@Override
	protected void setUseDialog(boolean data) {
		super.setUseDialog(data);
		mSamsungIapHelper.useDialog = data;
	}

	@Override
	protected void pause() {
		LogI("pause");
	}

	@Override
	protected void resume() {
		LogI("resume");
	}

	@Override
	protected void destroy() {
		LogI("destroy");
		
		mSamsungIapHelper = SamsungIapHelper.getInstance(activity, IAP_MODE);
		if (mSamsungIapHelper != null) {
			mSamsungIapHelper.stopRunningTask();
			mSamsungIapHelper.dispose();
		}
	}

	@Override
	protected void activityResult(int requestCode, int resultCode, Intent data) {
		
		switch(requestCode) {
		case 1: // purchase item
			if (data != null) {
				Bundle extras = data.getExtras();
				if( extras != null ) {
					String thirdPartyName = extras.getString("THIRD_PARTY_NAME");
					int statusCode = extras.getInt("STATUS_CODE");
					String errorString = extras.getString("ERROR_STRING");
					String itemId = extras.getString("ITEM_ID");
					LogI("3rdParty Name : " + thirdPartyName 
							+ "\nItemId        : " + itemId
							+ "\nStatusCode    : " + statusCode 
							+ "\nerrorString   : " + errorString);

					// -1 and 0 are Activity.RESULT_OK and RESULT_CANCELED. Any other result code
					// records no row, but processPurchasedData still runs and reports whatever row
					// is already pending.
					if (-1 == resultCode) {
						if (statusCode == 0) {
							// The parsed PurchaseVO provides the payment ID, purchase ID, item ID,
							// verify URL and purchase date stored in the row.
							PurchaseVO purchaseVO = 
									new PurchaseVO(extras.getString("RESULT_OBJECT"));
							billingView.setDB("onResultPurchase", purchaseVO, null, null);

						} else {
							// The status code goes in the errorValue column and the error string
							// in errorCode; the onError branch of processPurchasedData passes them
							// into ErrorStateValue in that order.
							billingView.setDB("onError",
									null,
									String.valueOf(statusCode),
									errorString);
						}
					} else if(resultCode == 0) {
						billingView.setDB("onPurchaseCancel",
								null,
								Utility.dlg_title_payment_cancelled,
								Utility.dlg_msg_payment_cancelled);
					}
					processPurchasedData();
				} else {
					billingView.setDB("onError",
							null,
							Utility.dlg_title_payment_error,
							Utility.msg_payment_was_not_processed_successfully);
					processPurchasedData();
				}
			}
			break;
			
		case 2: // account certification
			if (-1 == resultCode) {
				// After a successful sign-in the service is bound, and initialization then runs
				// whichever init listener requestPurchaseItem or iapRestoreItem set last.
				bindIapService();
			} else if (resultCode == 0) {
				mSamsungIapHelper.dismissProgressDialog();
				billingView.setDB("onError", 
						null,
						Utility.dlg_title_samsungaccount_authentication, 
						Utility.msg_authentication_has_been_cancelled);
				processPurchasedData();
			}
			break;
		}
		
	}
	
	/**
	 * A bind result of 0 moves on to safeInitIap. Any other value records an error row and reports
	 * it, so the flow does not stall waiting for init.
	 */
	private void bindIapService() {
		LogI("bindIapService");

		mSamsungIapHelper.bindIapService(new SamsungIapHelper.OnIapBindListener() {
			@Override
			public void onBindIapFinished(int result) {
				LogI("bindIapService : " + result);
				if (result == 0) {
					mSamsungIapHelper.safeInitIap(activity);
				} else {
					mSamsungIapHelper.dismissProgressDialog();
					billingView.setDB("onError",
							null,
							Utility.in_app_purchase,
							Utility.msg_iap_service_bind_failed);
					processPurchasedData();
				}
			}
		});
	}
	
	/**
	 * Converts cached rows (columns: product ID, price string, name, description) into ItemList
	 * entries and reports them with code 1. Returns 1 after reporting, or 0 when the cache is
	 * empty or an exception occurs.
	 */
	private int getItemList(){
		LogI("getItemList");
		final BillingDatabase itemListCache = new BillingDatabase(activity.getApplicationContext());
		final String[][] itemList = itemListCache.getItemListData();
		
		for(int i=0; i<itemList.length; i++){
			LogI("itemList" + i + "  : " + itemList[i][0]);
			LogI("itemList" + i + "  : " + itemList[i][1]);
			LogI("itemList" + i + "  : " + itemList[i][2]);
			LogI("itemList" + i + "  : " + itemList[i][3]);
		}
		
		try{
			if(itemList != null && itemList.length > 0 ){
				LogI("itemListData Received");
				
				InAppCallback.ItemList[] containerItemList = new InAppCallback.ItemList[itemList.length];
				
				for(int i=0; i<itemList.length; i++){
					containerItemList[i] = new InAppCallback.ItemList();
					containerItemList[i].productID = itemList[i][0];
					containerItemList[i].formattedString = itemList[i][1];
					containerItemList[i].localizedTitle = itemList[i][2];
					containerItemList[i].localizedDescription = itemList[i][3];
					// Each cached row is deleted as it is read, so a later item-list callback
					// reports only freshly cached items.
					itemListCache.deleteItemListData(itemList[i][0]);
				}
				
				itemListCache.close();
				resultPostInApp(1, "", 0, "", "",  containerItemList);
			}
			else{
				LogI("itemListData is nothing");
				return 0;
			}
		}catch(Exception e){
			return 0;
		}finally{
			itemListCache.close();
		}
		LogI("getItemList End");
		return 1;
	}
	

	/**
	 * Handles only the first pending row per run. Column 5 holds the type written by setDB and
	 * selects the branch, and the columns follow updatePurchase's parameter order: 0 order ID, 1
	 * pid, 2 quantity, 3 uid, 4 payment ID, 8 date, 9 receipt, 10 additionalInfo, 11 to 16 store
	 * fields.
	 */
	private void processPurchasedData(){
		LogI("processPurchasedData");
		// Returns while a worker is alive, so at most one thread reads and deletes pending rows at
		// a time.
		if(sendThread != null && sendThread.isAlive()) return;

		sendThread = new Thread(new Runnable(){
			public void run(){
				final BillingDatabase pendingData = new BillingDatabase(activity.getApplicationContext());

				try{
					ProgressDialogShow();
					final String[][] purchasedData = pendingData.getPurchaseData();
	
					if(purchasedData != null && purchasedData.length>0){
						LogI("processPurchasedData - autoVerify : " + autoVerify);
						for(int i=0; i<purchasedData.length; i++){
							for(int j=0; j<purchasedData[i].length; j++){
								LogI("purchasedData[" + i + "][" + j + "] : " + purchasedData[i][j]);
							}
						}
	
						if("onResultPurchase".compareTo(purchasedData[0][5]) == 0){
							LogI("onResultPurchase");
							String result = null;
	
							// With autoVerify, a receipt cached by an earlier run is reused.
							// Without it, success is reported at once and the row is left for
							// iapBuyFinish.
							if(autoVerify){
								result = purchasedData[0][9];
							}else{
								pendingData.close();;
								ProgressDialogDismiss();
								resultPostInApp(2, 
										purchasedData[0][1],  
										Integer.valueOf(purchasedData[0][2]), 
										purchasedData[0][3], 
										purchasedData[0][10], 
										makeSuccessStateValue(purchasedData[0]));
								return;
							}
							if(result == null){
								// The verification URL depends on the server state. The response
								// is stored in column 9 before parsing, so a later run reuses it
								// unless a branch below clears it.
								String url = null;
								if(ModuleManager.getInstance().getServerState() == ModuleManager.SERVER_STATE.SANDBOX_SERVER) {
									url = Utility.getString(31);
								} else if (ModuleManager.getInstance().getServerState() == ModuleManager.SERVER_STATE.STAGING_SERVER) {
									url = Utility.getString(5);
								} else {
									url = Utility.getString(4);
								}
								result = sendToServer(strPostDataBuilder(1, purchasedData[0]), url);
								
								pendingData.updatePurchase(purchasedData[0][0], 
										purchasedData[0][1], 
										purchasedData[0][2], 
										purchasedData[0][3], 
										purchasedData[0][4], 
										purchasedData[0][5], 
										purchasedData[0][6], 
										purchasedData[0][7], 
										purchasedData[0][8], 
										result, 
										purchasedData[0][10],
										purchasedData[0][11],
										purchasedData[0][12],
										purchasedData[0][13],
										purchasedData[0][14],
										purchasedData[0][15],
										purchasedData[0][16]);
							}
	
							// A null response becomes an empty string, which makes JSONObject
							// throw, so a failed request ends in the code "8" error path.
							if(result == null) {
								result = "";
							}
							
							JSONObject data;
							try {
								data = new JSONObject(result);
								int resultValue = data.getInt("result");
								LogI("ErrorMsg : "+data.optString("errormsg"));
	
								// 0 keeps the row with its receipt for iapBuyFinish; 1 deletes it;
								// 2 and any other value keep the row with the receipt cleared, so
								// the next run verifies again. For example, a response with result
								// 2 is reported and then re-sent on the next call.
								switch(resultValue){					//RESULT_VALUE					
								case 0:		//0:통신(Transfer) OK
									pendingData.close();;
									ProgressDialogDismiss();
									String[] strArr = new String[42];
									strArr[13] = purchasedData[0][4];
									resultPostInApp(2, purchasedData[0][1],  Integer.valueOf(purchasedData[0][2]), purchasedData[0][3], purchasedData[0][10], makeSuccessStateValue(purchasedData[0]));
									break;
								case 1:		//1:Verification failed.
									pendingData.deletePurchase(purchasedData[0][0]);
									pendingData.close();;		
									
									ProgressDialogDismiss();
									InAppCallback.ErrorStateValue error1 = new InAppCallback.ErrorStateValue("c2s", "1", "Verification failed.");
									resultPostInApp(3, purchasedData[0][1],  Integer.valueOf(purchasedData[0][2]), purchasedData[0][3], purchasedData[0][10], error1);
									break;
								case 2:		//2:System is being checked.
									pendingData.updatePurchase(purchasedData[0][0], 
											purchasedData[0][1], 
											purchasedData[0][2], 
											purchasedData[0][3], 
											purchasedData[0][4], 
											purchasedData[0][5], 
											purchasedData[0][6], 
											purchasedData[0][7], 
											purchasedData[0][8], 
											null, 
											purchasedData[0][10],
											purchasedData[0][11],
											purchasedData[0][12],
											purchasedData[0][13],
											purchasedData[0][14],
											purchasedData[0][15],
											purchasedData[0][16]);
									pendingData.close();;
									ProgressDialogDismiss();
									InAppCallback.ErrorStateValue error2 = new InAppCallback.ErrorStateValue("c2s", "2", "System is being checked. Please try again later.");
									resultPostInApp(3, purchasedData[0][1],  Integer.valueOf(purchasedData[0][2]), purchasedData[0][3], purchasedData[0][10], error2);
									break;
								case -1:
								default:	//기타: System is being checked.
									pendingData.updatePurchase(purchasedData[0][0], 
											purchasedData[0][1], 
											purchasedData[0][2], 
											purchasedData[0][3], 
											purchasedData[0][4], 
											purchasedData[0][5], 
											purchasedData[0][6], 
											purchasedData[0][7], 
											purchasedData[0][8], 
											null, 
											purchasedData[0][10],
											purchasedData[0][11],
											purchasedData[0][12],
											purchasedData[0][13],
											purchasedData[0][14],
											purchasedData[0][15],
											purchasedData[0][16]);
									pendingData.close();;
									ProgressDialogDismiss();
									InAppCallback.ErrorStateValue error3 = new InAppCallback.ErrorStateValue("c2s", "3", "System is being checked.");
									resultPostInApp(3, purchasedData[0][1],  Integer.valueOf(purchasedData[0][2]), purchasedData[0][3], purchasedData[0][10], error3);
									break;
								}
							} catch (JSONException e) {
								e.printStackTrace();
								pendingData.updatePurchase(purchasedData[0][0], 
										purchasedData[0][1], 
										purchasedData[0][2], 
										purchasedData[0][3], 
										purchasedData[0][4], 
										purchasedData[0][5], 
										purchasedData[0][6], 
										purchasedData[0][7], 
										purchasedData[0][8], 
										null, 
										purchasedData[0][10],
										purchasedData[0][11],
										purchasedData[0][12],
										purchasedData[0][13],
										purchasedData[0][14],
										purchasedData[0][15],
										purchasedData[0][16]);
								pendingData.close();;
								LogI("JSONObject Parse Failed : " + result);
								ProgressDialogDismiss();
								InAppCallback.ErrorStateValue error4 = new InAppCallback.ErrorStateValue("c2s", "8", "Wrong receive data. Please try again.");
								resultPostInApp(3, purchasedData[0][1],  Integer.valueOf(purchasedData[0][2]), purchasedData[0][3], purchasedData[0][10], error4);
							}
	
						}
						else if("onRestore".compareTo(purchasedData[0][5]) == 0){
							LogI("onRestore");
							pendingData.deletePurchase(purchasedData[0][0]);
							pendingData.close();;
							ProgressDialogDismiss();
							resultPostInApp(5, 
									purchasedData[0][1],  
									Integer.valueOf(purchasedData[0][2]), 
									purchasedData[0][3], 
									purchasedData[0][10], 
									makeSuccessStateValue(purchasedData[0]));
						}
						else if("onError".compareTo(purchasedData[0][5]) == 0){
							LogI("onError");
							LogI("errorValue : " + purchasedData[0][6] + ", errorCode : " + purchasedData[0][7]);
							
							pendingData.updateLogData(strPostDataBuilder(2, purchasedData[0]));
							pendingData.deletePurchase(purchasedData[0][0]);
							pendingData.close();;
							ProgressDialogDismiss();
							InAppCallback.ErrorStateValue error = new InAppCallback.ErrorStateValue(purchasedData[0][6], "", purchasedData[0][7]);
							resultPostInApp(3, purchasedData[0][1],  Integer.valueOf(purchasedData[0][2]), purchasedData[0][3], purchasedData[0][10], error);
						}
						else if("onPurchaseCancel".compareTo(purchasedData[0][5]) == 0){
							pendingData.deletePurchase(purchasedData[0][0]);
							pendingData.close();;
							ProgressDialogDismiss();
							resultPostInApp(4, purchasedData[0][1],  Integer.valueOf(purchasedData[0][2]), purchasedData[0][3], purchasedData[0][10], "User Canceled.");
						}
						else{
							pendingData.deletePurchase(purchasedData[0][0]);
							pendingData.close();;
							ProgressDialogDismiss();
							InAppCallback.ErrorStateValue error = new InAppCallback.ErrorStateValue("c2s", "7", "Buy failed");
							resultPostInApp(3, purchasedData[0][1],  Integer.valueOf(purchasedData[0][2]), purchasedData[0][3], purchasedData[0][10], error);
						}
					}else{
						LogI("processPurchasedData is nothing");
						pendingData.close();;
						ProgressDialogDismiss();
					}
				}finally{
					pendingData.close();;
					ProgressDialogDismiss();
				}
			}
		});
		sendThread.start();
	}
	
	/**
	 * Posts each log row to the log URL chosen by server state. A row is deleted only on result 0
	 * or 2. For example, responses 0, 1 and null for three rows delete only the first; the other
	 * two are kept for the next call.
	 */
	private void sendLog(){
		LogI("sendLog");
		if(logThread != null && logThread.isAlive()) return;

		logThread = new Thread(new Runnable(){
			public void run(){
				final BillingDatabase pendingData = new BillingDatabase(activity.getApplicationContext());
				
				try{
					final String[][] logData = pendingData.getLogData();
					
					for(int i=0; i<logData.length; i++){
						LogI("logData[" + i + "][0] : " + logData[i][0]);
					}
					if(logData != null){
						String result;
						int arrayLength = logData.length;
	
						String url = null;
						if(ModuleManager.getInstance().getServerState() == ModuleManager.SERVER_STATE.SANDBOX_SERVER) {
							url = Utility.getString(32);
						} else if (ModuleManager.getInstance().getServerState() == ModuleManager.SERVER_STATE.STAGING_SERVER) {
							url = Utility.getString(7);
						} else {
							url = Utility.getString(6);
						}
						
						for(int i=0; i<arrayLength; i++){
							JSONObject data;
							// Stays -1 when the response is null or unparsable, and -1 matches
							// neither delete case, so the row is kept.
							int resultValue = -1;
							result = sendToServer(logData[i][0], url);

							if(result != null){
								try {
									data = new JSONObject(result);
									resultValue = data.getInt("result");
									LogI("ErrorMsg : "+data.optString("errormsg"));
								} catch (JSONException e) {
									e.printStackTrace();
								}
							} else {
								LogI("responseStr is null");
							}
							
							switch(resultValue){
							case 0:
								pendingData.deleteLogData(logData[i][0]);
								break;
							case 2:
								pendingData.deleteLogData(logData[i][0]);
								break;
							}
							
						}
					}
				}finally{
					pendingData.close();
				}
			}
		});
		logThread.start();
	}
	
	/**
	 * Cancelable spinner; the user can close it without stopping the worker thread.
	 */
	private ProgressDialog onCreateProgressDialog() {
		ProgressDialog dialog = new ProgressDialog(activity);
		dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		dialog.setMessage("Checking your billing information...");
		dialog.setCancelable(true);
		return dialog;
	}
	/**
	 * Called from worker threads, so the dialog is created and shown on the UI thread; the
	 * isShowing check runs on the calling thread.
	 */
	synchronized private void ProgressDialogShow(){
		LogI("Show Dialog");
		if(progressDialog != null && progressDialog.isShowing()){
			return;
		}
		activity.runOnUiThread(new Runnable(){
			@Override
			public void run() {
				try {
					progressDialog = onCreateProgressDialog();
					progressDialog.show();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}
	/**
	 * Posted to the UI thread like the show step; does nothing when no dialog has been created.
	 */
	synchronized private void ProgressDialogDismiss(){
		LogI("Dismiss Dialog");
		activity.runOnUiThread(new Runnable(){
			@Override
			public void run() {
				try {
					if (progressDialog != null) {
						progressDialog.dismiss();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}
	
	/**
	 * Common device and app fields are always added, and mac and mdn are left out when null. Rows
	 * that are not onResultPurchase get state 2, and only log mode adds state and marketerror,
	 * e.g. errorValue 100 and errorCode "x" give "100-x". Any exception leaves a partly filled
	 * object.
	 */
	private String strPostDataBuilder(int mode, String[] purchaseData){
		/*
		__________According to mode__________	
		1: verify
		2: log
		*/
		JSONObject jsonObjectPostData = new JSONObject();
		String mdn = Android.getMobileDeviceNumber(activity);
		String mac = moduleData.getMacAddress();
		int state = 1;
		if("onResultPurchase".compareTo(purchaseData[5]) != 0)
		{
			state = 2; //onError, onCancel
		}
		
		try {
			jsonObjectPostData.put("market", "samsungapps");
			jsonObjectPostData.put("appid", moduleData.getAppID());
			jsonObjectPostData.put("appversion", moduleData.getAppVersion());
			jsonObjectPostData.put("device", moduleData.getDeviceModel());
			jsonObjectPostData.put("udid", GetUDID());
			jsonObjectPostData.put("osversion", moduleData.getOSVersion());
			jsonObjectPostData.put("country", moduleData.getCountry());
			jsonObjectPostData.put("language", moduleData.getLanguage());
			
			if(mac != null)
				jsonObjectPostData.put("mac", mac);
			
			if (mdn != null)
				jsonObjectPostData.put("mdn", mdn);
			
			jsonObjectPostData.put("androidid", moduleData.getDeviceID());
			jsonObjectPostData.put("uid", purchaseData[3]);
			jsonObjectPostData.put("did", moduleData.getDID());
			jsonObjectPostData.put("libver", VERSION);
			jsonObjectPostData.put("vid", getVID());
			jsonObjectPostData.put("additionalInfo", purchaseData[10]);
			
			// Reassigned because addNetworkDataFromJson returns the object that is used from here
			// on.
			jsonObjectPostData = moduleData.addNetworkDataFromJson(jsonObjectPostData);
			
			switch (mode) {
			case 1://Verify
				jsonObjectPostData.put("paymentid", purchaseData[4]);
				jsonObjectPostData.put("purchaseid", purchaseData[11]);
				jsonObjectPostData.put("itemid", purchaseData[12]);
				jsonObjectPostData.put("verifyurl", purchaseData[13]);
				jsonObjectPostData.put("param1", purchaseData[14]);
				jsonObjectPostData.put("param2", purchaseData[15]);
				jsonObjectPostData.put("param3", purchaseData[16]);
				jsonObjectPostData.put("purchasedate", purchaseData[8]);
				jsonObjectPostData.put("pid", purchaseData[1]);
				break;
			case 2://Log
				jsonObjectPostData.put("state", state);
				
				if(state!=1){
					jsonObjectPostData.put("marketerror", purchaseData[6] + "-" + purchaseData[7]);				
				}		
				jsonObjectPostData.put("paymentid", purchaseData[4]);
				jsonObjectPostData.put("purchaseid", purchaseData[11]);
				jsonObjectPostData.put("itemid", purchaseData[12]);
				jsonObjectPostData.put("verifyurl", purchaseData[13]);
				jsonObjectPostData.put("param1", purchaseData[14]);
				jsonObjectPostData.put("param2", purchaseData[15]);
				jsonObjectPostData.put("param3", purchaseData[16]);
				jsonObjectPostData.put("purchasedate", purchaseData[8]);
				jsonObjectPostData.put("pid", purchaseData[1]);
				break;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		LogI("jsonObjectPostData : " + jsonObjectPostData.toString());
		return jsonObjectPostData.toString();
	}
	
	/**
	 * 42 slots: slot 0 is "9", slot 1 "Plasma", then 13 payment ID, 15 item ID, 20 purchase date,
	 * and blanks for 14 and 16 to 19. A null inbox item gives empty strings there; slots never set
	 * stay null.
	 */
	private String[] makeRestoreStateValue(InBoxVO inBoxVO) {
		String[] strArr = new String[42];
		strArr[0] = String.valueOf(9);
		strArr[1] = "Plasma";
		strArr[13] = inBoxVO == null ? "" : inBoxVO.getPaymentId();
		strArr[14] = "";
		strArr[15] = inBoxVO == null ? "" : inBoxVO.getItemId();
		strArr[16] = "";
		strArr[17] = "";
		strArr[18] = "";
		strArr[19] = "";
		strArr[20] = inBoxVO == null ? "" : inBoxVO.getPurchaseDate();
		return strArr;
	}
	
	/**
	 * Same layout as makeRestoreStateValue, filled from a purchase row: 13 from column 4, 14 to 16
	 * from 11 to 13 (purchase ID, item ID, verify URL), 17 to 19 from the params, and 20 from date
	 * column 8.
	 */
	private String[] makeSuccessStateValue(String[] purchaseData) {
		String[] strArr = new String[42];
		strArr[0] = String.valueOf(9);
		strArr[1] = "Plasma";
		strArr[13] = purchaseData[4];
		strArr[14] = purchaseData[11];
		strArr[15] = purchaseData[12];
		strArr[16] = purchaseData[13];
		strArr[17] = purchaseData[14];
		strArr[18] = purchaseData[15];
		strArr[19] = purchaseData[16];
		strArr[20] = purchaseData[8];
		return strArr;
	}
	
	/**
	 * Holds one request bundle from requestPurchaseItem until setDB writes it and clears it, so
	 * each request produces at most one pending row.
	 */
	class PlasmaBillingView {
		protected Bundle billingViewData = null;
		
		/**
		 * The bundle is stored and the init listener registered first; the account activity starts
		 * only when the IAP package is valid.
		 */
		public void requestPurchaseItem(Bundle bundle) {
			LogI("PlasmaBillingView - requestPurchaseItem");
			billingViewData = bundle;
			mSamsungIapHelper.setOnInitIapListener(new SamsungIapHelper.OnInitIapListener() {
				@Override
				public void onSucceedInitIap() {
					LogI("PlasmaBillingView requestPurchaseItem - onSucceedInitIap");
					mSamsungIapHelper.dismissProgressDialog();
					
					// A missing or empty pid becomes an error row and is reported instead of a
					// purchase.
					if( billingViewData != null && !TextUtils.isEmpty(billingViewData.getString("pid"))) {
						// Request code 1 matches case 1 of activityResult, where the purchase
						// outcome arrives.
						mSamsungIapHelper.startPurchase(
								activity, 
								1, 
								appid, 
								billingViewData.getString("pid"));
					} else {
						LogI("There is no selected item");
						billingView.setDB("onError",
								null,
								Utility.in_app_purchase,
								"There is no selected item.");
						processPurchasedData();
					}
				}
			});

			if (mSamsungIapHelper.isValidIapPackage(activity)) {
				mSamsungIapHelper.showProgressDialog(activity);
				mSamsungIapHelper.startAccountActivity(activity);
			}
		}
		
		/**
		 * Writes one purchase row. The order ID is a hash of the current milliseconds, the request
		 * fields come from billingViewData (which must be set), and the receipt stays null so
		 * processPurchasedData verifies it with the server.
		 */
		public void setDB(String type, PurchaseVO purchaseVO, String errorValue, String errorCode) {
			
			String purchaseDate;
			if (purchaseVO != null) {
				purchaseDate = purchaseVO.getPurchaseDate();
			} else {
				SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
				// Without a PurchaseVO the row gets the current time at GMT offset zero, in
				// "yyyy-MM-dd HH:mm:ss" form.
				Calendar calendar = Calendar.getInstance(new SimpleTimeZone(0, "GMT"));
				format.setCalendar(calendar);
				purchaseDate = format.format(calendar.getTime());
			}
			
			final BillingDatabase billingDb = new BillingDatabase(activity.getApplicationContext());
			billingDb.updatePurchase(makeHash(String.valueOf(System.currentTimeMillis())), //String orderId,
					billingViewData.getString("pid"),
					billingViewData.getString("quantity"),
					billingViewData.getString("uid"),
					purchaseVO != null ? purchaseVO.getPaymentId() : "",    //String payId,
					type, //String type,
					errorValue,//String errorValue,
					errorCode, //String errorCode,
					purchaseDate, // String purchaseDate,
					null,					// String receipt,
					billingViewData.getString("additionalInfo"), //String additionalInfo,
					purchaseVO != null ? purchaseVO.getPurchaseId() : "",
					purchaseVO != null ? purchaseVO.getItemId() : "",
					purchaseVO != null ? purchaseVO.getVerifyUrl() : "",
					"", // param1
					"", // param2
					""); // param3
			billingDb.close();
			// Cleared so the next setDB or init callback does not reuse this request's data.
			billingViewData = null;
		}
	}
}
