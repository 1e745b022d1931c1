/*
 * Runs in-app purchases through the external MoActivity screen and records each outcome as a row
 * in a local BillingDatabase, which later steps read back instead of getting a direct result. A
 * buy stores pid, quantity, uid and extra info in a shared static Bundle and starts MoActivity.
 * The MoActivityInf update callback writes an "onResultPurchase" row. When the host activity
 * resumes after a buy, resumed() writes an error row if none exists, and processPurchasedData
 * reads the first row on a background thread and reports it through resultPostInApp. Finished or
 * failed purchases become log entries that sendLog posts to a server on its own thread, deleting
 * the ones the server accepts.
 */
package com.daldavel.module.inapp.mbiz;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;

import com.daldavel.module.hivepromotion.base.Android;
import com.daldavel.module.inapp.DefaultBilling;
import com.daldavel.module.inapp.InAppCallback;
import com.daldavel.module.manager.ModuleManager;
import com.mbizglobal.MoActivity;
import com.mbizglobal.MoActivityInf;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.SimpleTimeZone;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every field below is static, so all instances share one dialog, one set of flags, one buy
 * Bundle, one view and one pair of worker threads.
 */
public class MBizBilling extends DefaultBilling{
	
	/**
	 * Copied into VERSION by the constructor and sent as "libver" in every log post.
	 */
	public final static String Ver = "2.11.0";
	
	/**
	 * Created, shown and dismissed only inside runOnUiThread tasks.
	 */
	private static ProgressDialog progressDialog = null;
	/**
	 * isStore is set between iapStoreStart and iapStoreEnd, and isBilling from a posted buy until
	 * the next resume. resume() acts only when both are true, then clears isBilling, so one buy
	 * leads to at most one resumed() call.
	 */
	private static boolean isStore = false;
	private static boolean isBilling = false;
	/**
	 * Created by iapInitialize, so initialize must run before any buy. The same Bundle is passed
	 * to the view and read back by setDB when the result arrives.
	 */
	private static Bundle billingData = null;
	/**
	 * Built only in the constructor and nulled by iapUninitialize, so a new MBizBilling is needed
	 * before initializing again.
	 */
	private static MBizBillingView billingView = null;
	/**
	 * Each handle is kept so a second worker is not started while the previous one is still alive.
	 */
	private static Thread sendThread = null;
	private static Thread logThread = null;
	
	/**
	 * The view schedules MoActivityInf creation on the UI thread, so that object may not exist yet
	 * when the constructor returns.
	 */
	public MBizBilling(Activity activity) {
		super(activity);
		
		// Set billing version
		VERSION = Ver;
		
		// First View initialize.
		billingView = new MBizBillingView(activity);
	}
	
	/**
	 * Always returns 1, and replaces any earlier buy Bundle with an empty one.
	 */
	@Override
	protected int iapInitialize(String[] SKUs, String appid, boolean autoVerify, int callback) {
		LogI("initialize");
		
		MBizBilling.appid = appid;
		this.autoVerify = autoVerify;
		CallBackRef = callback;
		
		billingData = new Bundle();
		
		billingView.launchView(MBizBilling.appid);
		
		return 1;
	}

	@Override
	protected void iapUninitialize() {
		LogI("uninitialize");
		
		billingView.destroyView();
		
		CallBackRef = 0;
		LicenseCallbackRef = 0;
		
		licenseCallback = null;
		appid = "";
		
		billingView = null;
		billingData = null;
	}

	/**
	 * A pending purchase row takes priority: the user is shown a dialog and the row is processed
	 * after it, and logs are sent only when no purchase is pending.
	 */
	@Override
	protected void iapStoreStart() {
		LogI("StoreStart");
		isStore = true;
		
		BillingDatabase billingDb = new BillingDatabase(activity.getApplicationContext());
		String[][] purchasedData = billingDb.getPurchaseData();
		String[][] logData = billingDb.getLogData();
		billingDb.close();

		// A leftover row here means an earlier buy was never finished with iapBuyFinish, for
		// example a success that was reported but not yet logged.
		if(purchasedData != null && purchasedData.length > 0){
			LogI("StoreStart - Found previous progress.");
			
			showPreviousProgressInfoDialog(activity, new Runnable() {
				public void run() {
					processPurchasedData();
				}
			});
			return;
		}
		
		if(logData != null && logData.length > 0){
			sendLog();
			return;
		}
	}

	/**
	 * Leaving the store flushes any queued log entries in the background.
	 */
	@Override
	protected void iapStoreEnd() {
		LogI("StoreEnd");
		isStore = false;
		
		BillingDatabase billingDb = new BillingDatabase(activity.getApplicationContext());
		String[][] logData = billingDb.getLogData();
		billingDb.close();
		
		if(logData != null && logData.length > 0){
			sendLog();
			return;
		}
	}

	@Override
	protected void iapRestoreItem(String pid) {
		LogI("RestoreItem");	
	}

	/**
	 * Refuses to start a new buy while a purchase row exists, and processes that row instead so
	 * results are reported in order.
	 */
	@Override
	protected void iapBuyItem(final String pid, final int quantity, final String uid, final String addtionalInfo) {
		LogI("BuyItem");
		
		if(this.checkNetworkState() == false){
			return;
		}
		
		BillingDatabase billingDb = new BillingDatabase(activity.getApplicationContext());
		String[][] purchasedData = billingDb.getPurchaseData();
		billingDb.close();
		
		if(purchasedData != null && purchasedData.length > 0){
			LogI("Found previous progress.");
			showPreviousProgressInfoDialog(activity, new Runnable() {
				public void run() {
					processPurchasedData();
				}
			});
			return;
		}
		
		try{
			// The dismiss in finally runs as soon as the request is posted, so the dialog covers
			// only the hand-off and not the MoActivity screen.
			ProgressDialogShow();
		
			// Set before posting so that the resume after MoActivity closes runs
			// billingView.resumed().
			isBilling = true;
			activity.runOnUiThread(new Runnable(){
				@Override
				public void run() {
					billingData.putString("pid", pid);
					// Quantity is stored as text and parsed back with Integer.valueOf in
					// processPurchasedData, so a non-numeric value would throw there.
					billingData.putString("quantity", String.valueOf(quantity));
					billingData.putString("uid", uid);
					billingData.putString("addtionalInfo", addtionalInfo);
					billingView.requestPurchaseItem(billingData);
				}
			});
		} finally {
			ProgressDialogDismiss();
		}
	}

	/**
	 * Only the first pending row is handled. It becomes a log entry keyed by the hash of its post
	 * body, its purchase row is deleted, and then the log is sent.
	 */
	@Override
	protected void iapBuyFinish() {
		LogI("BuyFinish, Send Log");
		
		BillingDatabase billingDb = new BillingDatabase(activity.getApplicationContext());
		String[][] purchasedData = billingDb.getPurchaseData();
		try{
			if(purchasedData != null && purchasedData.length > 0){
				String strPostData = strPostDataBuilder(2, purchasedData[0]);
				String hash = makeHash(strPostData);
				billingDb.updateLogData(hash, strPostData);

				billingDb.deletePurchase(purchasedData[0][0]);
				billingDb.close();
				
				sendLog();
			}
		} finally {
			billingDb.close();
		}
	}
	
	@Override
	protected void iapAuthorizeLicense() {
		LogI("AuthorizeLicense");
		// Delegates to the view.
		billingView.authorizeLicense();
	}

	@Override
	protected void pause() {
		LogI("pause");
	}
	
	@Override
	protected void resume() {
		LogI("resume");
		if(isStore && isBilling){
			isBilling = false;
			billingView.resumed();
		}
	}
	
	/**
	 * Runs on a new thread and decides the outcome from row 0 only. Row columns follow setDB: 0
	 * hash key, 1 pid, 2 quantity, 3 uid, 4 addtionalInfo, 5 state, 6 emoney, 7 date, 8 errorType,
	 * 9 errorCode, 10 unused.
	 */
	private void processPurchasedData(){
		LogI("processPurchasedData");
	
		if(sendThread != null && sendThread.isAlive()){
			// previous thread is running.
			return;
		}
		
		sendThread = new Thread(new Runnable(){
			@Override
			public void run() {
				BillingDatabase billingDb = new BillingDatabase(activity.getApplicationContext());
				try{	
					ProgressDialogShow();
					
					String[][] purchasedData = billingDb.getPurchaseData();
					
					if(purchasedData != null && purchasedData.length > 0){
						LogI("processPurchasedData - autoVerify : "+autoVerify);
						
						// Logs all eleven columns, so every row must have at least eleven entries.
						for(int i = 0; i < purchasedData.length; i++){
							LogI("purchasedData["+i+"][0] : "+purchasedData[i][0]);
							LogI("purchasedData["+i+"][1] : "+purchasedData[i][1]);
							LogI("purchasedData["+i+"][2] : "+purchasedData[i][2]);
							LogI("purchasedData["+i+"][3] : "+purchasedData[i][3]);
							LogI("purchasedData["+i+"][4] : "+purchasedData[i][4]);
							LogI("purchasedData["+i+"][5] : "+purchasedData[i][5]);
							LogI("purchasedData["+i+"][6] : "+purchasedData[i][6]);
							LogI("purchasedData["+i+"][7] : "+purchasedData[i][7]);
							LogI("purchasedData["+i+"][8] : "+purchasedData[i][8]);
							LogI("purchasedData["+i+"][9] : "+purchasedData[i][9]);
							LogI("purchasedData["+i+"][10] : "+purchasedData[i][10]);
						}
						
						// purchase result data
						if("onResultPurchase".compareTo(purchasedData[0][5]) == 0){	
							LogI("onResultPurchase");
							
							if(autoVerify == true){
								int error = 0;
								
								if(error == 0){
									billingDb.close();
									ProgressDialogDismiss();

									// On success the row stays in the database. iapBuyFinish later
									// turns it into a log entry and deletes it, and until then
									// store start or a new buy finds it and reports it again.
									resultPostInApp(2, purchasedData[0][1], Integer.valueOf(purchasedData[0][2]), purchasedData[0][3], purchasedData[0][4], makeSuccessStateValue(purchasedData[0]));
									return;
								} else if(error == 1){
									// c2s: verification failed. 
									// delete db
									billingDb.deletePurchase(purchasedData[0][0]);
									billingDb.close();
									ProgressDialogDismiss();
									
									InAppCallback.ErrorStateValue errorValue = new InAppCallback.ErrorStateValue("c2s", "1", "Verification failed.");
									resultPostInApp(3, purchasedData[0][1], Integer.valueOf(purchasedData[0][2]), purchasedData[0][3], purchasedData[0][4], errorValue);
									return;
								} else if(error == 2){
									// keep purchase in db
									billingDb.updatePurchase(purchasedData[0][0], purchasedData[0][1], purchasedData[0][2], purchasedData[0][3], purchasedData[0][4], purchasedData[0][5], purchasedData[0][6], 
											purchasedData[0][7], purchasedData[0][8], purchasedData[0][9], null);
									billingDb.close();
									ProgressDialogDismiss();
									
									InAppCallback.ErrorStateValue errorValue = new InAppCallback.ErrorStateValue("c2s", "2", "System is being checked. Please try again later.");
									resultPostInApp(3, purchasedData[0][1], Integer.valueOf(purchasedData[0][2]), purchasedData[0][3], purchasedData[0][4], errorValue);
									return;
								} else {
									// keep purchase in db
									billingDb.updatePurchase(purchasedData[0][0], purchasedData[0][1], purchasedData[0][2], purchasedData[0][3], purchasedData[0][4], purchasedData[0][5], purchasedData[0][6], 
											purchasedData[0][7], purchasedData[0][8], purchasedData[0][9], null);
									billingDb.close();
									ProgressDialogDismiss();
									
									InAppCallback.ErrorStateValue errorValue = new InAppCallback.ErrorStateValue("c2s", "3", "System is being checked.");
									resultPostInApp(3, purchasedData[0][1], Integer.valueOf(purchasedData[0][2]), purchasedData[0][3], purchasedData[0][4], errorValue);
									return;
								}
							} else {
								billingDb.close();
								ProgressDialogDismiss();
								
								resultPostInApp(2, purchasedData[0][1], Integer.valueOf(purchasedData[0][2]), purchasedData[0][3], purchasedData[0][4], makeSuccessStateValue(purchasedData[0]));
								return;
							}
							
						// restore result data
						} else if("onRestore".compareTo(purchasedData[0][5]) == 0){
							LogI("onRestore");
							
							billingDb.deletePurchase(purchasedData[0][0]);
							billingDb.close();
							ProgressDialogDismiss();
							
							if(autoVerify == true){
								resultPostInApp(5, purchasedData[0][1], Integer.valueOf(purchasedData[0][2]), purchasedData[0][3], purchasedData[0][4], makeSuccessStateValue(purchasedData[0]));
								return;
							} else {
								resultPostInApp(5, purchasedData[0][1], Integer.valueOf(purchasedData[0][2]), purchasedData[0][3], purchasedData[0][4], makeSuccessStateValue(purchasedData[0]));
								return;
							}

						// error data
						} else if("onError".compareTo(purchasedData[0][5]) == 0){
							LogI("onError");
							LogI("errorType : "+purchasedData[0][8]+", errorCode : "+purchasedData[0][9]);
							
							// insert log data
							String strPostData = strPostDataBuilder(2, purchasedData[0]);
							String hash = makeHash(strPostData);
							billingDb.updateLogData(hash, strPostData);
							
							// delete purchase db
							billingDb.deletePurchase(purchasedData[0][0]);
							billingDb.close();
							ProgressDialogDismiss();
							
							InAppCallback.ErrorStateValue errorValue = new InAppCallback.ErrorStateValue(purchasedData[0][8], purchasedData[0][9], "Buy failed.");
							resultPostInApp(3, purchasedData[0][1], Integer.valueOf(purchasedData[0][2]), purchasedData[0][3], purchasedData[0][4], errorValue);
							return;
							
						// user canceled
						} else if("onPurchaseCancel".compareTo(purchasedData[0][5]) == 0){
							// user cancel - not call send log
							billingDb.deletePurchase(purchasedData[0][0]);
							billingDb.close();
							ProgressDialogDismiss();
							
							resultPostInApp(4, purchasedData[0][1], Integer.valueOf(purchasedData[0][2]), purchasedData[0][3], purchasedData[0][4], "User Canceled.");
							return;
							
						// other data
						} else {
							billingDb.deletePurchase(purchasedData[0][0]);
							billingDb.close();
							ProgressDialogDismiss();
							
							InAppCallback.ErrorStateValue errorValue = new InAppCallback.ErrorStateValue("c2s", "7", "Buy failed.");
							resultPostInApp(3, purchasedData[0][1], Integer.valueOf(purchasedData[0][2]), purchasedData[0][3], purchasedData[0][4], errorValue);
							return;
						}
					} else {
						LogI("processPurchasedData is nothing");
						billingDb.close();
						ProgressDialogDismiss();
					}
				} finally {
					billingDb.close();
					ProgressDialogDismiss();
				}
			}
		});
		sendThread.start();
	}
	
	/**
	 * Posts every queued log entry on one background thread and skips the call if that thread is
	 * still running.
	 */
	private void sendLog(){
		LogI("sendLog");
		
		if(logThread != null && logThread.isAlive()){
			// previous thread is running.
			return;
		}
				
		logThread = new Thread(new Runnable(){
			@Override
			public void run() {
				String serverAddress = null;
				BillingDatabase db = new BillingDatabase(activity.getApplicationContext());
				try{
					String[][] retList = db.getLogData();
					for(int i = 0; i < retList.length; i++){
						LogI("logData["+i+"][0] : "+retList[i][0]);
						LogI("logData["+i+"][1] : "+retList[i][1]);
					}
					if(retList != null){
						// The target address depends on the ModuleManager server state, with
						// production as the fallback.
						if(ModuleManager.getInstance().getServerState() == ModuleManager.SERVER_STATE.SANDBOX_SERVER){
							serverAddress = Utility.getString(22);
						} else if(ModuleManager.getInstance().getServerState() == ModuleManager.SERVER_STATE.STAGING_SERVER){
							serverAddress = Utility.getString(6);
						}else{
							serverAddress = Utility.getString(5);
						}
						
						for(int i = 0; i < retList.length; i++){
							// Stays at -1 when there is no response or the JSON cannot be parsed,
							// so that entry is kept and retried on the next send.
							int result = -1;
							// Column 1 holds the JSON body and column 0 the hash key used to
							// delete the entry.
							String responseStr = sendToServer(retList[i][1], serverAddress);
							try {
								if(responseStr != null){
									JSONObject responseObj = new JSONObject(responseStr);

									result = responseObj.getInt("result");

									LogI("ErrorMsg : "+responseObj.optString("errormsg"));
								}else{
									LogI("responseStr is null");
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
							
							// db actions by server result
							switch(result){
							case 0 : 
								db.deleteLogData(retList[i][0]);
							break;
							case 2 :
								db.deleteLogData(retList[i][0]);
							break;
							default :
							break;
							}
						}
					}
				}finally{
					db.close();
				}
			}
		});
		logThread.start();
	}
	
	/**
	 * The dialog is cancellable, so the user can close it while processing keeps running.
	 */
	private ProgressDialog onCreateProgressDialog() {
		ProgressDialog progressDialog = new ProgressDialog(activity);
		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progressDialog.setMessage("Checking your billing information...");
		progressDialog.setCancelable(true);
		return progressDialog;
	}
	
	/**
	 * Skips showing when a dialog is already visible. Creation happens inside the UI task because
	 * dialogs must be built on the UI thread.
	 */
	synchronized private void ProgressDialogShow() {
		LogI("Show Dialog");
		if(progressDialog != null && progressDialog.isShowing()){
			return;
		}else{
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
	}
	
	/**
	 * Always posts to the UI thread, and does nothing when no dialog has been created.
	 */
	synchronized private void ProgressDialogDismiss() {
		LogI("Dismiss Dialog");
		activity.runOnUiThread(new Runnable(){
			@Override
			public void run() {
				try {
					if(progressDialog != null)
						progressDialog.dismiss();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}
	
	/**
	 * Builds the JSON body for a log entry. Purchase-result rows get state 1 and all other rows
	 * get state 2 plus marketerror "errorType-errorCode". These state fields are added only when
	 * nResult is 1 or 2, and every caller here passes 2.
	 */
	private String strPostDataBuilder(int nResult, String[] data){
		JSONObject postObj = new JSONObject();
		String mobileDeviceNumber = Android.getMobileDeviceNumber(activity);
		String macAddress = moduleData.getMacAddress();
		int info = 2;	// 2 = any other state
		
		if("onResultPurchase".compareTo(data[5]) == 0) info = 1;	// 1 = purchase result

		try {
			postObj.put("market", "mbiz");
			postObj.put("appid", moduleData.getAppID());
			postObj.put("appversion", moduleData.getAppVersion());
			postObj.put("device", moduleData.getDeviceModel());
			
			postObj.put("udid", GetUDID());
			postObj.put("osversion", moduleData.getOSVersion());
			postObj.put("country", moduleData.getCountry());
			postObj.put("language", moduleData.getLanguage());
			
			// The MAC and phone number are sent only when available, and the keys are left out
			// otherwise.
			if(macAddress != null) postObj.put("mac", macAddress);
			if(mobileDeviceNumber != null) postObj.put("mdn", mobileDeviceNumber);
			
			postObj.put("androidid", moduleData.getDeviceID());
			postObj.put("uid", data[3]);
			postObj.put("did", moduleData.getDID());
			postObj.put("libver", VERSION);
			
			postObj.put("vid", getVID());
			
			postObj.put("addtionalInfo", data[4]);
			
			// The object returned by addNetworkDataFromJson replaces postObj, so any later puts go
			// to that object.
			postObj = moduleData.addNetworkDataFromJson(postObj);
			
			switch(nResult){
			case 1:
			case 2:
				postObj.put("state", info);
				postObj.put("purchasedate", data[7]);
				postObj.put("emoney", data[6]);
				if(info != 1){
					postObj.put("marketerror", data[8]+"-"+data[9]);
				}
			break;
			default:
			break;
			}
		} catch (Exception e) {
			e.printStackTrace();
		} 
		
		LogI("jsonObjectPostData : "+postObj.toString());
		return postObj.toString();
	}
	
	/**
	 * Returns a 42-slot array with only slots 0, 1, 29 and 30 filled. Slot 29 gets the row's
	 * emoney (column 6) and slot 30 its purchase date (column 7); all other slots stay null.
	 */
	private String[] makeSuccessStateValue(String[] data){
		String[] SuccessStatevalue = null;

		SuccessStatevalue = new String[42];
		SuccessStatevalue[0] = String.valueOf(13);
		SuccessStatevalue[1] = "Mbiz";
		SuccessStatevalue[29] = data[6];
		SuccessStatevalue[30] = data[7];

		return SuccessStatevalue;
	}
	
	/**
	 * Wraps the MoActivityInf object and keeps a reference to the current buy Bundle so that
	 * results can be saved against it.
	 */
	class MBizBillingView{
		private Bundle billingViewData = new Bundle();
		
		private MoActivityInf mbiz = null;
		
		Activity billingViewActivity = null;
		int bindRetryCnt = 0;
		String appid = null;
		String bindMsg = null;
		String receiptItemId = null;
		String receiptPayInfoNo = null;
		String receiptCommodityId = null;
		
		public MBizBillingView(Activity activity){
			super();

			billingViewActivity = activity;
			
			billingViewActivity.runOnUiThread(new Runnable(){
				@Override
				public void run() {
					mbiz = new MoActivityInf(billingViewActivity);
					
					// Fires when MoActivityInf reports an update, and records a successful
					// purchase row. For example, an emoney of 1.5f is stored as "1.5" with no
					// error type or code.
					mbiz.setUpdateGameThread(new Runnable(){
						@Override
						public void run() {
							MBizBilling.LogI("setUpdateGameThread");
							MBizBilling.LogI("isUnlockSuccess : "+mbiz.isUnlockSuccess());
							MBizBilling.LogI("getCurrentCredit : "+mbiz.getCurrentCredit());
							MBizBilling.LogI("getCurrentUnitString : "+mbiz.getCurrentUnitString());
							MBizBilling.LogI("getGameCode : "+mbiz.getGameCode());
							MBizBilling.LogI("getGameMode : "+mbiz.getGameMode());
							MBizBilling.LogI("GetTime : "+mbiz.GetTime());

							float emoney = mbiz.getEMoneyUnit();
							MBizBilling.LogI("getEMoneyUnit : "+emoney);

							setDB("onResultPurchase", String.valueOf(emoney), null, null);
						}
					});
				}
			});
		}
		
		public void launchView(String appid){
			// Only stores the id; no view is launched here.
			this.appid = appid;
		}
		
		public void destroyView(){
		}
		
		/**
		 * Starts the MBiz purchase activity for the given item data.
		 * @param data
		 */
		public void requestPurchaseItem(Bundle data){
			// Keeps the caller's Bundle so setDB can read pid, quantity, uid and addtionalInfo
			// once the result callback fires.
			billingViewData = data;
			
			billingViewActivity.runOnUiThread(new Runnable(){
				@Override
				public void run() {
					Intent intent = new Intent(billingViewActivity, MoActivity.class);
					// NEW_TASK is added because the intent is started from a stored Activity
					// reference rather than from a result flow.
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

					billingViewActivity.startActivity(intent);
				}
			});
		}
		
		public void authorizeLicense(){
			
		}
		
		/**
		 * Called once per buy when the host resumes after MoActivity.
		 */
		public void resumed(){
			
			BillingDatabase billingDb = new BillingDatabase(activity.getApplicationContext());
			String[][] purchasedData = billingDb.getPurchaseData();
			billingDb.close();
			
			// No row means the update callback never fired before the user came back, so an
			// "onError" row with type "c2s" and code "7" is written and then reported as a failure
			// with those values.
			if(purchasedData == null || purchasedData.length <= 0){
				// call send error
				setDB("onError", "0", "c2s", "7");
			}
			
			processPurchasedData();
		}
		
		/**
		 * Saves the purchase state to the local DB.
		 * @param state
		 * @param emoney
		 * @param errorType
		 * @param errorCode
		 */
		private void setDB(String state, String emoney, String errorType, String errorCode){
			LogI("setDB");
			// The purchase date is formatted in GMT as "yyyy-MM-dd HH:mm:ss".
			SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		    Calendar dateCalendar = Calendar.getInstance(new SimpleTimeZone(0, "GMT"));
		    dateFormat.setCalendar(dateCalendar);
			String date = dateFormat.format(dateCalendar.getTime());
			
			BillingDatabase billingDb = new BillingDatabase(billingViewActivity.getApplicationContext());
			// The row key is a hash of the current time in milliseconds, making it column 0 of the
			// stored row.
			String hash = DefaultBilling.makeHash(String.valueOf(System.currentTimeMillis()));

			// The argument order defines the column indexes that processPurchasedData and
			// strPostDataBuilder read.
			billingDb.updatePurchase(hash, billingViewData.getString("pid"), billingViewData.getString("quantity"), billingViewData.getString("uid"), billingViewData.getString("addtionalInfo"),
					state, emoney, date, errorType, errorCode, null);
			billingDb.close();
		}
	}
}
