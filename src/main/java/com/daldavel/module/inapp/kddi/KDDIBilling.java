/*
 * Runs in-app purchases through the market's ALMLClient library, using a local BillingDatabase as
 * a journal between the store callbacks and the game's result callbacks. A buy request binds to
 * the market and asks for a receipt. Each callback writes one purchase row holding the outcome in
 * a state column and returns at once. processPurchasedData later reads the first row on a worker
 * thread, optionally verifies it with a server, and reports through resultPostInApp. Log rows
 * queued for the server are flushed by sendLog. Most state is held in static fields, so every
 * instance shares it.
 */
package com.daldavel.module.inapp.kddi;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;

import com.daldavel.module.hivepromotion.base.Android;
import com.daldavel.module.inapp.DefaultBilling;
import com.daldavel.module.inapp.InAppCallback.ErrorStateValue;
import com.daldavel.module.manager.ModuleManager;
import com.daldavel.module.manager.ModuleManager.SERVER_STATE;
import com.kddi.market.alml.lib.ALMLClient;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

public class KDDIBilling extends DefaultBilling{

	/**
	 * Copied into VERSION by the constructor, and then sent as "libver" in every JSON body that
	 * strPostDataBuilder builds.
	 */
	public final static String Ver = "2.11.0";
	
	public KDDIBilling(Activity activity) {
		super(activity);
		VERSION = KDDIBilling.Ver;
		// The view is created here, not in iapInitialize, and iapUninitialize sets it to null.
		// After an uninitialize, a new instance has to be constructed before any method that uses
		// billingView is called again.
		billingView = new KDDIBillingView(activity);
	}

	@Override
	protected int iapInitialize(String[] cpid, String appid, boolean autoVerify, int CallbackRef) {

		LogI("initialize");
		this.appid = appid;
		this.autoVerify = autoVerify;
		this.CallBackRef = CallbackRef;
		// A fresh Bundle for each initialize. iapBuyItem fills it, and requestPurchaseItem keeps
		// the same reference, so setDB later reads the pid, quantity, uid and addtionalInfo of the
		// purchase in progress from it.
		billingData = new Bundle();
		billingView.launchView(this.appid);
		// No work here can fail, so the result is always 1. Binding to the market is left until a
		// purchase or a license check.
		return 1; // SUCCESS
	}
	
	@Override
	protected void iapUninitialize() {
		LogI("uninitialize");
		// Unbinds before the static references are cleared. Once billingView is null, nothing can
		// reach the client any more.
		billingView.marketUnbind();
		this.CallBackRef = 0; 
		this.LicenseCallbackRef = 0; 
		this.licenseCallback = null;
		this.appid = "";
		billingView = null;
		billingData = null;
	}
	
	@Override
	protected void iapStoreStart() {
		LogI("StoreStart");
		// The database is opened only long enough to read both tables into arrays. Everything
		// after this works on those copies.
		BillingDatabase billingdb = new BillingDatabase(activity.getApplicationContext());
		String[][] purchasedData = billingdb.getPurchaseData();
		String[][] logData = billingdb.getLogData();
		billingdb.close();
		
		// Unfinished purchase rows take precedence. Pending log rows are flushed only when no
		// purchase row is waiting.
		if(purchasedData != null && purchasedData.length > 0){
			LogI("StoreStart - Found previous progress.");
			showPreviousProgressInfoDialog(activity, new Runnable() {
				@Override
				public void run() {
					processPurchasedData();
				}
			});
		}else{
			if(logData != null && logData.length > 0){
				sendLog();
			}
		}
	}
	
	@Override
	protected void iapStoreEnd() {
		LogI("StoreEnd");
		BillingDatabase billingdb = new BillingDatabase(activity.getApplicationContext());
		String[][] logData = billingdb.getLogData();
		billingdb.close();
		
		if(logData != null && logData.length > 0){
			sendLog();
		}
	}
	
	@Override
	protected void iapRestoreItem(String pid)  { //not use
		LogI("RestoreItem");
	}
	
	@Override
	protected void iapBuyItem(final String pid, final int quantity, final String uid, final String AddtionalInfo) {
		LogI("BuyItem");
		// Stops quietly when checkNetworkState reports no network. No row is written and no result
		// is posted.
		if(!checkNetworkState())
			return;
		
		BillingDatabase billingdb = new BillingDatabase(activity.getApplicationContext());
		String[][] purchasedData = billingdb.getPurchaseData();
		billingdb.close();
		
		// A leftover row from an earlier purchase is replayed instead of starting a new one. This
		// means the requested pid is dropped in that case, and a new buy proceeds only once the
		// journal is empty.
		if(purchasedData != null  && purchasedData.length > 0){
			LogI("Found previous progress.");
			showPreviousProgressInfoDialog(activity, new Runnable() {
				@Override
				public void run() {
					processPurchasedData();
				}
			});
		}else{
			try{
				ProgressDialogShow();
				// Both the spinner and this runnable are posted to the UI thread, and so is the
				// dismissal in the finally block. The dialog can therefore close before the market
				// callback arrives.
				this.activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// Keys must match what requestPurchaseItem and setDB read back.
						// "addtionalInfo" is spelled the same way in every place that uses it.
						billingData.putString("pid", pid);
						billingData.putString("quantity", String.valueOf(quantity));
						billingData.putString("uid", uid);
						billingData.putString("addtionalInfo", AddtionalInfo);
						billingView.requestPurchaseItem(billingData);
					}
				});
				
			}finally {
				ProgressDialogDismiss();
			}
		}
	}

	@Override
	protected void iapBuyFinish() {
		LogI("BuyFinish, Send Log");
		
		BillingDatabase billingdb = new BillingDatabase(activity.getApplicationContext());
		String[][] purchasedData = billingdb.getPurchaseData();
		try{
			// Only the first row is finalized on each call. It becomes a type-2 log entry keyed by
			// its hash and is removed from the purchase table, and that is where a verified
			// purchase row is removed. sendLog then delivers the entry.
			if(purchasedData != null){
				if(purchasedData.length > 0){
					String strPostData = strPostDataBuilder(2, purchasedData[0]);
					billingdb.updateLogData(makeHash(strPostData), strPostData);
					billingdb.deletePurchase(purchasedData[0][0]);
					billingdb.close();
					
					sendLog();
				}
			}
		}finally{
			billingdb.close();
		}
	}

	@Override
	protected void iapAuthorizeLicense() {
		LogI("AuthorizeLicense");
		// Binding and the license request happen in the view. The outcome comes back through
		// resultPostLicense, either directly on a bind failure or from onAuthorizeLicenseResult.
		billingView.authorizeLicense();
	}
	

	@Override
	protected void pause(){ 
		LogI("pause");
		// While this is true, the receipt callbacks only store their row and leave processing to
		// resume.
		isPause = true; 

	}
	
	@Override
	protected void resume() {
		LogI("resume");
		isPause = false; 
		
		// isCBSuccess is set by a market callback that has written a row. Resume replays the row
		// only in that case, so a resume with no pending callback does nothing.
		if(!isCBSuccess){
			return;
		}else{
			BillingDatabase billingdb = new BillingDatabase(activity.getApplicationContext());
			String[][] purchasedData = billingdb.getPurchaseData();
			billingdb.close();
			if(purchasedData != null && purchasedData.length > 0)
				processPurchasedData();
			
			// Cleared after handling so the next resume does not replay the same row again.
			isCBSuccess = false;
			
		}
	}
	
	private void processPurchasedData(){
		LogI("processPurchasedData");

		// At most one processing thread runs at a time. A second call while it is alive returns
		// without queuing, so a row written during that window waits for the next trigger.
		if(sendThread != null && sendThread.isAlive())
			return;
		
		sendThread = new Thread(new Runnable() {
			@Override
			public void run() {
				BillingDatabase billingdb = new BillingDatabase(activity.getApplicationContext());
				try{
					ProgressDialogShow(); 
					String[][] purchasedData = billingdb.getPurchaseData();

					if(purchasedData != null && purchasedData.length > 0){
						LogI("processPurchasedData - autoVerify : " + autoVerify);

						// Each row is expected to have 11 columns, in the order setDB writes them:
						// [0] key, [1] pid, [2] quantity, [3] uid, [4] addtionalInfo, [5] state,
						// [6] receipt, [7] signature, [8] error source, [9] error code, [10]
						// stored server response.
						for(int i = 0 ; i < purchasedData.length; i++){
							LogI("purchasedData[" + i + "][0] : " + purchasedData[i][0]);
							LogI("purchasedData[" + i + "][1] : " + purchasedData[i][1]);
							LogI("purchasedData[" + i + "][2] : " + purchasedData[i][2]);
							LogI("purchasedData[" + i + "][3] : " + purchasedData[i][3]);
							LogI("purchasedData[" + i + "][4] : " + purchasedData[i][4]);
							LogI("purchasedData[" + i + "][5] : " + purchasedData[i][5]);
							LogI("purchasedData[" + i + "][6] : " + purchasedData[i][6]);
							LogI("purchasedData[" + i + "][7] : " + purchasedData[i][7]);
							LogI("purchasedData[" + i + "][8] : " + purchasedData[i][8]);
							LogI("purchasedData[" + i + "][9] : " + purchasedData[i][9]);
							LogI("purchasedData[" + i + "][10] : " + purchasedData[i][10]);
						}
						
						// Only row 0 is acted on. Any other rows stay until a later run.
						if("onResultPurchase".compareTo(purchasedData[0][5]) == 0){
							LogI("onResultPurchase");
							if(autoVerify){ // 자동 인증 
								String strUrl = null;
								String strPostData = null;
								// The verification URL depends on the server state. Sandbox,
								// staging and every other state each map to a different Utility
								// string.
								if(ModuleManager.getInstance().getServerState() == SERVER_STATE.SANDBOX_SERVER){
									strUrl = Utility.getString(13);
								}else if(ModuleManager.getInstance().getServerState() == SERVER_STATE.STAGING_SERVER){
									strUrl = Utility.getString(9);
								}else{
									strUrl = Utility.getString(8);
								}

								// A null column 10 means this row has not been verified yet, so
								// the receipt is sent now. A non-null value means the row came
								// from an earlier attempt, and the else branch reuses the stored
								// response without posting again.
								if(purchasedData[0][10] == null){
									strPostData = strPostDataBuilder(1,purchasedData[0]);
									String ResultData = sendToServer(strPostData , strUrl); 

									// The raw response is stored before it is parsed. A crash or
									// kill after this point leaves the response in the row, so the
									// next run takes the stored-response branch.
									billingdb.updatePurchase(
											purchasedData[0][0],
											purchasedData[0][1],
											purchasedData[0][2],
											purchasedData[0][3],
											purchasedData[0][4],
											purchasedData[0][5],
											purchasedData[0][6],
											purchasedData[0][7],
											purchasedData[0][8],
											purchasedData[0][9],
											ResultData); 
									
									// A null response (no reply) becomes "". JSONObject then
									// throws on it and takes the parse-failure path, which reports
									// c2s error 8.
									if(ResultData == null)
										ResultData = "";

									JSONObject jsonObject;
									int result = -1;
									try {
										jsonObject = new JSONObject(ResultData);
										result = jsonObject.getInt("result");  
										LogI("ErrorMsg : " + jsonObject.optString("errormsg"));

									} catch (JSONException e) { 
										e.printStackTrace();

										// Clearing column 10 lets the next attempt send the
										// receipt to the server again instead of reusing the bad
										// response.
										billingdb.updatePurchase(
												purchasedData[0][0],
												purchasedData[0][1],
												purchasedData[0][2],
												purchasedData[0][3],
												purchasedData[0][4],
												purchasedData[0][5],
												purchasedData[0][6],
												purchasedData[0][7],
												purchasedData[0][8],
												purchasedData[0][9],
												null);  
										billingdb.close();

										LogI("JSONObject Parse Failed : " + ResultData);
										ProgressDialogDismiss();
										resultPostInApp(3, purchasedData[0][1], Integer.valueOf(purchasedData[0][2]), purchasedData[0][3], purchasedData[0][4], new ErrorStateValue("c2s","8","Wrong receive data. Please try again."));
										return;
									}
									// Result 0 reports success and keeps the row, which
									// iapBuyFinish removes later. Result 1 deletes it. Result 2
									// and any other value keep it with column 10 cleared for a
									// retry, e.g. result 2 posts c2s error 2.
									switch(result){
									case 0:
										billingdb.close();
										ProgressDialogDismiss();
										// Column 2 is parsed with Integer.valueOf, so a quantity
										// that is not numeric throws inside the worker thread.
										resultPostInApp(2, purchasedData[0][1], Integer.valueOf(purchasedData[0][2]), purchasedData[0][3], purchasedData[0][4], makeSuccessStateValue(purchasedData[0]));
										break;

									case 1:
										billingdb.deletePurchase(purchasedData[0][0]);
										billingdb.close();
										ProgressDialogDismiss();
										resultPostInApp(3, purchasedData[0][1], Integer.valueOf(purchasedData[0][2]), purchasedData[0][3], purchasedData[0][4], new ErrorStateValue("c2s","1","Verification failed."));
										break;

									case 2:
										billingdb.updatePurchase(
												purchasedData[0][0],
												purchasedData[0][1],
												purchasedData[0][2],
												purchasedData[0][3],
												purchasedData[0][4],
												purchasedData[0][5],
												purchasedData[0][6],
												purchasedData[0][7],
												purchasedData[0][8],
												purchasedData[0][9],
												null);  
										billingdb.close();
										ProgressDialogDismiss();
										resultPostInApp(3, purchasedData[0][1], Integer.valueOf(purchasedData[0][2]), purchasedData[0][3], purchasedData[0][4], new ErrorStateValue("c2s","2","System is being checked. Please try again later."));
										break;
									default:
										billingdb.updatePurchase(
												purchasedData[0][0],
												purchasedData[0][1],
												purchasedData[0][2],
												purchasedData[0][3],
												purchasedData[0][4],
												purchasedData[0][5],
												purchasedData[0][6],
												purchasedData[0][7],
												purchasedData[0][8],
												purchasedData[0][9],
												null);  

										billingdb.close();
										ProgressDialogDismiss();
										resultPostInApp(3, purchasedData[0][1], Integer.valueOf(purchasedData[0][2]), purchasedData[0][3], purchasedData[0][4], new ErrorStateValue("c2s","3","System is being checked."));
										break;
									}
								} else { // previously stored server response
									// Same interpretation as the fresh request above, applied to
									// the response saved by an earlier run.
									String ResultData = purchasedData[0][10];
									if(ResultData == null)
										ResultData = "";

									JSONObject jsonObject;
									int result = -1;
									try {
										jsonObject = new JSONObject(ResultData);
										result = jsonObject.getInt("result");  
										LogI("ErrorMsg : " + jsonObject.optString("errormsg"));
									
									} catch (JSONException e) { 
										e.printStackTrace();
										billingdb.updatePurchase(
												purchasedData[0][0],
												purchasedData[0][1],
												purchasedData[0][2],
												purchasedData[0][3],
												purchasedData[0][4],
												purchasedData[0][5],
												purchasedData[0][6],
												purchasedData[0][7],
												purchasedData[0][8],
												purchasedData[0][9],
												null);  
										
										billingdb.close();
										LogI("JSONObject Parse Failed : " + ResultData);
										ProgressDialogDismiss();
										resultPostInApp(3, purchasedData[0][1], Integer.valueOf(purchasedData[0][2]), purchasedData[0][3], purchasedData[0][4], new ErrorStateValue("c2s","8","Wrong receive data. Please try again."));
										return;
									}
									switch(result){
									case 0:
										billingdb.close();
										ProgressDialogDismiss();
										resultPostInApp(2, purchasedData[0][1], Integer.valueOf(purchasedData[0][2]), purchasedData[0][3], purchasedData[0][4], makeSuccessStateValue(purchasedData[0]));
										break;

									case 1:
										billingdb.deletePurchase(purchasedData[0][0]);
										billingdb.close();
										ProgressDialogDismiss();
										resultPostInApp(3, purchasedData[0][1], Integer.valueOf(purchasedData[0][2]), purchasedData[0][3], purchasedData[0][4], new ErrorStateValue("c2s","1","Verification failed."));
										break;

									case 2:
										billingdb.updatePurchase(
												purchasedData[0][0],
												purchasedData[0][1],
												purchasedData[0][2],
												purchasedData[0][3],
												purchasedData[0][4],
												purchasedData[0][5],
												purchasedData[0][6],
												purchasedData[0][7],
												purchasedData[0][8],
												purchasedData[0][9],
												null);  
										billingdb.close();
										ProgressDialogDismiss();
										resultPostInApp(3, purchasedData[0][1], Integer.valueOf(purchasedData[0][2]), purchasedData[0][3], purchasedData[0][4], new ErrorStateValue("c2s","2","System is being checked. Please try again later."));
										break;
									default:
										billingdb.updatePurchase(
												purchasedData[0][0],
												purchasedData[0][1],
												purchasedData[0][2],
												purchasedData[0][3],
												purchasedData[0][4],
												purchasedData[0][5],
												purchasedData[0][6],
												purchasedData[0][7],
												purchasedData[0][8],
												purchasedData[0][9],
												null);  

										billingdb.close();
										ProgressDialogDismiss();
										resultPostInApp(3, purchasedData[0][1], Integer.valueOf(purchasedData[0][2]), purchasedData[0][3], purchasedData[0][4], new ErrorStateValue("c2s","3","System is being checked."));
										break;
									}
								}
							} else {
								// Without autoVerify every onResultPurchase row is reported as
								// success straight away, and the row stays for iapBuyFinish.
								billingdb.close();
								ProgressDialogDismiss();
								resultPostInApp(2, purchasedData[0][1], Integer.valueOf(purchasedData[0][2]), purchasedData[0][3], purchasedData[0][4], makeSuccessStateValue(purchasedData[0]));
							}
						}else if("onRestore".compareTo(purchasedData[0][5]) == 0){
							LogI("onRestore");
							// Restore rows are deleted before the result is posted. Both
							// autoVerify branches post the same code 5, and no server verification
							// is done.
							billingdb.deletePurchase(purchasedData[0][0]);
							billingdb.close();
							ProgressDialogDismiss();
							
							if (autoVerify)
								resultPostInApp(5, purchasedData[0][1], Integer.valueOf(purchasedData[0][2]), purchasedData[0][3], purchasedData[0][4], makeSuccessStateValue(purchasedData[0]));
							else
								resultPostInApp(5, purchasedData[0][1], Integer.valueOf(purchasedData[0][2]), purchasedData[0][3], purchasedData[0][4], makeSuccessStateValue(purchasedData[0]));
						}else if("onError".compareTo(purchasedData[0][5]) == 0){
							LogI("onError");
							LogI("errorType : " + purchasedData[0][8] + ", errorCode : " + purchasedData[0][9]);
								
							// The failure is queued as a log entry with state 2 and the market
							// error pair before the row is deleted, so sendLog can deliver it
							// later.
							String strPostData = strPostDataBuilder(2,purchasedData[0]);
							billingdb.updateLogData(makeHash(strPostData), strPostData);
							billingdb.deletePurchase(purchasedData[0][0]);
							billingdb.close();
							
							ProgressDialogDismiss();
							
							// The message comes from looking up column 9 in msgMap. When nothing
							// is found for that key, the text stored under "defaultErrorMsg" is
							// used.
							String msg = billingView.msgMap.get(purchasedData[0][9]) != null ? billingView.msgMap.get(purchasedData[0][9]) : billingView.msgMap.get("defaultErrorMsg");
							
							resultPostInApp(3, purchasedData[0][1], Integer.valueOf(purchasedData[0][2]), purchasedData[0][3], purchasedData[0][4], new ErrorStateValue(purchasedData[0][8], purchasedData[0][9], msg));
						}else if("onPurchaseCancel".compareTo(purchasedData[0][5]) == 0){
							// A cancel row is removed and reported as code 4 without being logged.
							billingdb.deletePurchase(purchasedData[0][0]);
							billingdb.close();
							ProgressDialogDismiss();
							resultPostInApp(4, purchasedData[0][1], Integer.valueOf(purchasedData[0][2]), purchasedData[0][3], purchasedData[0][4], "User Canceled.");	
						}else{
							// Any state value not handled above is discarded and reported as c2s
							// error 7.
							billingdb.deletePurchase(purchasedData[0][0]);
							billingdb.close();
							ProgressDialogDismiss();
							resultPostInApp(3, purchasedData[0][1], Integer.valueOf(purchasedData[0][2]), purchasedData[0][3], purchasedData[0][4], new ErrorStateValue("c2s","7","Buy failed."));
						}
					}else{ //purchasedData length 0 일경우
						LogI("processPurchasedData is nothing");
						billingdb.close();
						ProgressDialogDismiss();
					}
				}finally{
					billingdb.close();
					ProgressDialogDismiss();
				}
			}
		});
		sendThread.start();
	}
	
	private void sendLog(){
		LogI("sendLog");
		
		if(logThread != null && logThread.isAlive())
			return;
		
		// Runs on its own thread, separate from sendThread, with the same single-instance guard.
		logThread = new Thread(new Runnable() {
			@Override
			public void run() {
				BillingDatabase billingdb = new BillingDatabase(activity.getApplicationContext());
				try{
					String[][] logData = billingdb.getLogData();
					
					for(int i = 0 ; i < logData.length; i++){
						LogI("logData[" + i + "][0] : " + logData[i][0]);
						LogI("logData[" + i + "][1] : " + logData[i][1]);
					}
					
					if(logData != null){
						String strUrl = null;
						String ResultData = null;
								
						// The log endpoint is chosen by server state in the same way as the
						// verification URL, but from different Utility strings.
						if(ModuleManager.getInstance().getServerState() == SERVER_STATE.SANDBOX_SERVER)
							strUrl = Utility.getString(14);
						else if(ModuleManager.getInstance().getServerState() == SERVER_STATE.STAGING_SERVER)
							strUrl = Utility.getString(11);
						else
							strUrl = Utility.getString(10);
						
						for(int i = 0; i < logData.length; i++){	
							// Each log row sends its stored JSON body (column 1) to the server one
							// at a time.
							ResultData = sendToServer(logData[i][1], strUrl);
							
							int result = -1;
							if(ResultData != null){
								JSONObject jsonObject;
								try {
									jsonObject = new JSONObject(ResultData);
									result = jsonObject.getInt("result");  
									LogI("ErrorMsg : " + jsonObject.optString("errormsg"));
								
								} catch (JSONException e) { 
									e.printStackTrace();
								}	
							}else {
								LogI("responseStr is null");
							}
							
							// Only results 0 and 2 remove the log row. A null reply, a parse
							// failure (result stays -1) or any other code keeps it for the next
							// sendLog.
							switch(result){
							case 0:
								billingdb.deleteLogData(logData[i][0]);
								break;
							case 2:
								billingdb.deleteLogData(logData[i][0]);
								break;
							}
						}
					} else{
						return; 
					}
				}finally{
					billingdb.close();
				}
			}
		});
		logThread.start();
	}
	
	private ProgressDialog onCreateProgressDialog() {
		ProgressDialog progressDialog = new ProgressDialog(activity);
		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progressDialog.setMessage("Checking your billing information...");
		// Cancelable, so the user can close the spinner with back. Later dismiss calls still run;
		// they act on whichever dialog the field holds.
		progressDialog.setCancelable(true);
		return progressDialog;
    }
	
	private synchronized void ProgressDialogShow(){
		LogI("Show Dialog");
		// The isShowing check runs on the calling thread, while creation runs later on the UI
		// thread. Two calls that arrive before the first dialog shows can each create a dialog,
		// and the field keeps only the last one.
		if(progressDialog != null && progressDialog.isShowing())
			return;
		else {
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					try{
						progressDialog = onCreateProgressDialog(); 
						progressDialog.show();
					}catch(Exception e){
						e.printStackTrace(); 
					}
				}
				
			});
		}
	}
	
	private synchronized void ProgressDialogDismiss(){
		LogI("Dismiss Dialog");
		// Always posted, even when no dialog exists. The null check and any exception are handled
		// on the UI thread.
		activity.runOnUiThread(new Runnable() {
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
	
	private String strPostDataBuilder(int type, String[] arrPurchased){
		JSONObject jsonObjectPostData = new JSONObject();
		String mdn = Android.getMobileDeviceNumber(activity);	
		String macAddress = moduleData.getMacAddress();	
		// State 1 marks a successful purchase row and state 2 marks every other row state; only
		// type 2 sends this value.
		int state = "onResultPurchase".compareTo(arrPurchased[5]) == 0 ? 1 : 2; 
	
		try {
			jsonObjectPostData.put("market", "kddi");
			jsonObjectPostData.put("appid", moduleData.getAppID());
			jsonObjectPostData.put("appversion", moduleData.getAppVersion());
			jsonObjectPostData.put("device", moduleData.getDeviceModel());
			jsonObjectPostData.put("udid", GetUDID());
			jsonObjectPostData.put("osversion", moduleData.getOSVersion());
			jsonObjectPostData.put("country", moduleData.getCountry());
			jsonObjectPostData.put("language", moduleData.getLanguage());
			if(macAddress != null)
				jsonObjectPostData.put("mac", macAddress);
			// mac and mdn are added only when present, so the server can receive bodies without
			// them.
			if(mdn != null)
				jsonObjectPostData.put("mdn", mdn); 
			
			jsonObjectPostData.put("androidid", moduleData.getDeviceID());
			jsonObjectPostData.put("uid", arrPurchased[3]);
			jsonObjectPostData.put("did", moduleData.getDID());
			jsonObjectPostData.put("libver", VERSION);
			jsonObjectPostData.put("vid", getVID());
			jsonObjectPostData.put("addtionalInfo",arrPurchased[4]);
			
			// The result of addNetworkDataFromJson replaces the object, so fields put after this
			// line go into whatever object it returns.
			jsonObjectPostData = moduleData.addNetworkDataFromJson(jsonObjectPostData);
			
			// Type 1 (verification) adds transaction and signature. Type 2 (log) also adds state
			// and, for failures, marketerror built from columns 8 and 9. For example, a row with
			// "IssueReceipt" and "-20" gives state 2 and marketerror "IssueReceipt--20". Any other
			// type adds neither.
			switch(type){
			case 1: // Purchased Item - Server verify
				jsonObjectPostData.put("transaction", arrPurchased[6]);
				jsonObjectPostData.put("signature", arrPurchased[7]);
				break;
			case 2:
				jsonObjectPostData.put("transaction", arrPurchased[6]);
				jsonObjectPostData.put("signature", arrPurchased[7]);
				
				jsonObjectPostData.put("state", state);
				if(state != 1)
					jsonObjectPostData.put("marketerror", arrPurchased[8] + "-" + arrPurchased[9]);
					
				break;
			}
			
		} catch (Exception e) {
			// A failed put is only printed. The partly built object is still returned and sent.
			e.printStackTrace();
		}
		LogI("jsonObjectPostData : " + jsonObjectPostData.toString());
		return jsonObjectPostData.toString(); 
	}
	
	/**
	 * Handles the market client's receipt and license callbacks. Each callback turns its response
	 * code into one purchase row through setDB, then triggers processing in the outer class.
	 */
	class KDDIBillingView implements ALMLClient.IItemReceiptCallback, ALMLClient.IALMLClientCallback {
		/**
		 * Keyed by Object. It holds Integer response codes and the single String key
		 * "defaultErrorMsg".
		 */
		public final HashMap<Object, String> msgMap = new HashMap<Object, String>();
		private Bundle billingViewData = new Bundle();
		private ALMLClient kddi = null;
		
		Activity billingViewActivity = null; 
		String appid = null;
		String bindMsg = null;
		/**
		 * These three values are filled by xmlParse from an existing receipt, and every
		 * invalidateItem call uses them.
		 */
		String receiptItemId = null;
		String receiptPayInfoNo = null;
		String receiptCommodityId = null;
		/**
		 * Counts rebind-and-retry attempts after a -98 from invalidateItem. It is reset to 0 on
		 * any other outcome.
		 */
		int bindRetryCnt = 0;
		
		public KDDIBillingView(Activity a) {
			billingViewActivity = a;
			initMsgs();
			billingViewActivity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// The client is created asynchronously on the UI thread. A marketBind that
					// runs before this runnable finds kddi null and fails with "Initialize_Error".
					kddi = new ALMLClient();
				}
			});
		}

		public void launchView(String _appid) {
			this.appid = _appid;
		}
		
		/**
		 * Returns 1 only when bind returns 0. Every other outcome returns 0 and leaves a text in
		 * bindMsg, e.g. -2 gives "Permission_Error".
		 */
		public int marketBind() {
			int bitaskresult = 0;
			if(kddi == null) {
				bindMsg = "Initialize_Error";
				LogI("bind - Initialize_Error");
				bitaskresult = 0;
				return bitaskresult;
			}
			
			int result = kddi.bind(billingViewActivity); 
			switch (result) {
			case 0:
				bindMsg = "Success";
				LogI("bind - ALML_SUCCESS");
				bitaskresult = 1;
				break;
			case -1:
				bindMsg = "Market_App_Nothing"; 
				LogI("bind - ALML_MARKET_APP_NOTHING");
				bitaskresult = 0;
				break;
			case -2:
				bindMsg = "Permission_Error";
				LogI("bind - ALML_PERMISSION_ERROR");
				bitaskresult = 0;
				break;
			case -99:
				bindMsg = "Applecation_Error";
				LogI("bind - ALML_APPLICATION_ERROR");
				bitaskresult = 0;
				break;
			default:
				bindMsg = "Default_Error";
				LogI("bind - default Error"); 
				bitaskresult = 0;
				break;
			}
			return bitaskresult;
		}
		
		public void marketUnbind() {
			if(kddi != null){
				LogI("unbind");
				kddi.unbind();
			}
		}
		
		public void authorizeLicense() {
			int bindchk = marketBind(); 
			if(bindchk == 0){
				// Code 101 carries the failure. For a bind error the text is the bindMsg label,
				// not a numeric code.
				resultPostLicense(101, bindMsg); 
				return;
			}
			this.billingViewActivity.runOnUiThread(new Runnable() {
			    @Override
			    public void run() {
					long interval = 3600L;
					String transId = "c2skddibilling";
					// The 3600 interval and the transaction id "c2skddibilling" are passed to the
					// client as fixed values.
					kddi.authorizeLicense(appid, KDDIBillingView.this /* IALMLClientCallback */, interval, transId);
			    }
			});

		}
		
		public void requestPurchaseItem(Bundle billingViewData) {
			// The bundle is kept so setDB and a repeat purchase after invalidation can read the
			// pid, quantity, uid and addtionalInfo again.
			this.billingViewData = billingViewData;
			int bindchk = marketBind();  
			if(bindchk == 0){
				// A bind failure is journaled like any market error (source "MarketBind", code the
				// bindMsg text) and handled at once, so the game gets an error result.
				setDB("onError", null, null, "MarketBind", bindMsg);
				processPurchasedData(); 
				return;
			}
			
			this.billingViewActivity.runOnUiThread(new Runnable() {
			    @Override
			    public void run() {
					String itemId = KDDIBillingView.this.billingViewData.getString("pid");
					String addInfo = KDDIBillingView.this.billingViewData.getString("addtionalInfo");
					String appData = KDDIBillingView.this.billingViewData.getString("uid");
					// uid is passed to the client as its app data argument, and addtionalInfo as
					// its extra info.
					kddi.issueReceipt(appid, KDDIBillingView.this /* ALMLClient.IItemReceiptCallback */, itemId, addInfo, appData);
			    }
			});
		}
		
		public void invalidateItem(String[] receiptData){
			this.billingViewActivity.runOnUiThread(new Runnable() {
			    @Override
			    public void run() {
			    	// Uses the receipt fields set by the last xmlParse. The array passed in is not
			    	// read.
			    	kddi.invalidateItem(appid, KDDIBillingView.this /* ALMLClient.IItemReceiptCallback */, receiptItemId, receiptPayInfoNo, receiptCommodityId);
			    }
			});
		}
		

		
		public void onAuthorizeLicenseResult(int responseCode, String itemSpecifier, String signedData, Map<String, Object> env) {
			LogI("KDDIBillingView - onAuthorizeLicenseResult : " + responseCode);

			String result_code = "-999";
			try{
				// String.valueOf on an int does not throw, so the result code always becomes the
				// decimal text of responseCode.
				result_code = String.valueOf(responseCode);
			}catch(Exception e){
				e.printStackTrace();
			}
			
			if(responseCode != 0) { 
				LogI("KDDIBillingView - onAuthorizeLicenseResult");
				resultPostLicense(101, result_code);
			} else resultPostLicense(100, itemSpecifier + "|"+signedData);
		}

		public void onIssueReceiptResult(int responseCode, String receipt, String signature, Map<String, Object> env) {
			LogI("KDDIBillingView - onIssueReceiptResult resultCode : " + responseCode);
			LogI("KDDIBillingView - receipt : " + receipt);
			
			// Set first so that, if the activity is paused, resume knows a row is waiting. The
			// invalidate branch clears it again because no row is written there yet.
			isCBSuccess = true;
						
			String result_code = "-999";
			try{
				result_code = String.valueOf(responseCode);
			}catch(Exception e){
				e.printStackTrace();
			}
	
			if (responseCode == 0) { 
				setDB("onResultPurchase", receipt, signature, "IssueReceipt", result_code);
			} else if (-21 == responseCode) { // receipt already issued
				// A -21 (already issued) is treated as a restore only when the quantity was "0".
				// Otherwise the existing receipt is invalidated so that the purchase can be issued
				// again.
				if("0".equals(billingViewData.getString("quantity"))) { // restore
					setDB("onRestore", receipt, signature, "IssueReceipt",result_code);
				} else {
					if(receipt == null) {
						setDB( "onError",receipt, signature, "ReceiptParse", result_code); // issued error
					} else if (!xmlParse(receipt)) { // xml parser failed
						setDB( "onError",receipt, signature, "ReceiptParse", result_code); // issued error
					} else { 
						isCBSuccess = false;
						billingViewActivity.runOnUiThread(new Runnable() {
						    @Override
						    public void run() {
							    kddi.invalidateItem(appid, KDDIBillingView.this /* ALMLClient.IItemReceiptCallback */, receiptItemId, receiptPayInfoNo, receiptCommodityId);
						    }
						});
					}
				}
			} else if (-20 == responseCode) { // canceled item receipt
				setDB("onPurchaseCancel", receipt, signature, "IssueReceipt", result_code); //userCanceled;
			} else {
				setDB( "onError",receipt, signature, "IssueReceipt", result_code); 
			}
			
			// Processing starts here only while the activity is in the foreground. Otherwise
			// resume picks it up later using isCBSuccess.
			if(!isPause && isCBSuccess)
				processPurchasedData();
		}
	
		public void onInvalidateItemResult(int responseCode, Map<String, Object> env) {
			LogI("KDDIBillingView - onInvalidateItemResult resultCode : " + responseCode);
			
			isCBSuccess = true;
			
			String result_code = "-999";
			try{
				result_code = String.valueOf(responseCode);
			}catch(Exception e){
				e.printStackTrace(); 
			}
			
			switch(responseCode){
			case 0:
				bindRetryCnt = 0;
				isCBSuccess = false;
				// Invalidation succeeded, so the original purchase is requested again with the
				// saved bundle, which leads to a second onIssueReceiptResult.
				requestPurchaseItem(billingViewData);
				break;
			case -98: // market connection lost, rebind and retry
				// marketBind runs before the counter is checked, so a bind is attempted even when
				// retries are used up. Because the check happens before the increment, counts 0, 1
				// and 2 pass, giving three retries at most.
				if((marketBind() == 1) && (bindRetryCnt < 3)){
					bindRetryCnt++;
					LogI("bindRetryCnt : " + bindRetryCnt);
					billingViewActivity.runOnUiThread(new Runnable() {
					    @Override
					    public void run() {
						    kddi.invalidateItem(appid, KDDIBillingView.this /* ALMLClient.IItemReceiptCallback */, receiptItemId, receiptPayInfoNo, receiptCommodityId);
					    }
					});
				} else {
					bindRetryCnt = 0;
					// Empty strings are stored as the receipt and signature here, not null, so the
					// row's transaction and signature columns hold "".
					setDB("onError", "", "", "InvalidateItem", result_code); 
				}
				break;
			default:
				bindRetryCnt = 0;
				setDB("onError", "", "", "InvalidateItem", result_code); 
				break;
			}
			
			if(!isPause && isCBSuccess){
				processPurchasedData(); 
			}
		}
		
		/**
		 * Only logged: this flow never requests confirm or update receipts.
		 */
		public void onConfirmReceiptResult(int responseCode, String receipt, String signature, Map<String, Object> env) {
			LogI("KDDIBillingView - onConfirmReceiptResult resultCode : " + responseCode);
		}

		public void onUpdateReceiptResult(int responseCode, String receipt, String signature, Map<String, Object> env) {
			LogI("KDDIBillingView - onUpdateReceiptResult resultCode : " + responseCode);
		}
		
		/**
		 * Walks the receipt XML and remembers the last start tag name. Text seen under item_id,
		 * pay_info_no or commodity_id goes into the matching field. Any parser or encoding
		 * exception returns false, which makes the caller journal an onError row.
		 */
		private boolean xmlParse(String xmlData) {
			LogI("Start Xml Parse");
			boolean done = true;
			int eventType;
			String tag_name = "";
			try {
				XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
				XmlPullParser xpp = factory.newPullParser();
				InputStream is = new ByteArrayInputStream(xmlData.getBytes("UTF-8"));
				xpp.setInput(is,"UTF-8");
				eventType = xpp.getEventType();
	
				while( done ) {
					switch(eventType) {
					case XmlPullParser.START_TAG:
						tag_name = xpp.getName();
						LogI("XmlParser - START_TAG : " + tag_name);
						break;
					case XmlPullParser.TEXT:
						if ("item_id".compareTo(tag_name) == 0) {
							receiptItemId = xpp.getText();
							LogI("XmlParser - item_id : " + receiptItemId);
						}
						else if ("pay_info_no".compareTo(tag_name) == 0) {
							receiptPayInfoNo = xpp.getText();
							LogI("XmlParser - pay_info_no : " + receiptPayInfoNo);
						}
						else if ("commodity_id".compareTo(tag_name) == 0) {
							receiptCommodityId = xpp.getText();
							LogI("XmlParser - commodity_id : " + receiptCommodityId);
						}
					break;
					}
					// The END_DOCUMENT event is itself run through the switch once before the loop
					// stops.
					if(eventType==XmlPullParser.END_DOCUMENT) {
						done = false;
					} else {
						eventType = xpp.next();
					}
				}
			} catch (Exception e) {
				e.printStackTrace(); 
				return false;
			}
			LogI("End Xml Parse");
			return true;
		}
		
		
		/**
		 * Fills the map used for error messages. The later puts for -1 and -2 replace the earlier
		 * ones, so those keys end with the connection and server error texts.
		 */
		private void initMsgs() {
			msgMap.put("defaultErrorMsg", "エラーが発生しました"); // 에러가 발생하였습니다.

			msgMap.put(-1, "au one Marketからインストルされませんでした");
			msgMap.put(-2, "パーミッションエラーが発生しました");
			msgMap.put(-99, "エラーが発生しました"); // System Error!!

			msgMap.put(-1, "コネクトエラーが発生しました"); // 네트웍 에러가 발생하였습니다.
			msgMap.put(-2, "サーバーエラーが発生しました"); // 서버 에러가 발생하였습니다.
			msgMap.put(-3, "メンテナンス中です"); // 메인테넌스
			msgMap.put(-4, "認証エラーが発生しました"); // 인증에러가 발생하였습니다.
			msgMap.put(-5, "アップデート中です"); // Client 버젼 업데이트
			msgMap.put(-6, "バージョンアップが必要です"); // 버젼 업그레이드 요청
			msgMap.put(-7, "不正なアクセスです"); // 불정사용자 접근
			msgMap.put(-8, "入力値が間違っています"); // 입력값이 틀림
			msgMap.put(-9, "キャプチャエラーが発生しました"); // 결재서버 문제(캡쳐실패 등)

			msgMap.put(-20, "アイテム購入を取り消しました"); // itemCanceled
			msgMap.put(-21, "既に購入したアイテムです");
			msgMap.put(-24, "アイテムが登録されませんでした");

			msgMap.put(-27, "設定変更対象外アイテムです");
			msgMap.put(-90, "登録された課金手段がありません"); // purchase
			msgMap.put(-91, "利用可能な限度額を超過して課金処理が行えません"); // purchase
			msgMap.put(-98, "au one Marketの接続が切断されました");
		}
		
		/**
		 * Every callback result becomes a new purchase row. The key is a hash of the current time
		 * in milliseconds, and column 10 (server response) starts as null, so the row goes through
		 * verification if it succeeds.
		 */
		private void setDB(String _state, String _receipt, String _signature, String _errSrc, String _errCode) {
			BillingDatabase billingdb = new BillingDatabase(billingViewActivity.getApplicationContext());
			
			billingdb.updatePurchase(
					makeHash(String.valueOf(System.currentTimeMillis())), 
					billingViewData.getString("pid"),
					billingViewData.getString("quantity"), 
					billingViewData.getString("uid"),
					billingViewData.getString("addtionalInfo"),
					_state,
					_receipt,
					_signature,
					_errSrc,
					_errCode,
					null);
			
			billingdb.close();
		}
		
	}
	
	/**
	 * Builds the 42-slot success array the result callback expects. Only slots 0 ("11"), 1
	 * ("KDDI"), 25 (receipt) and 26 (signature) are set; every other slot is null.
	 */
	private String[] makeSuccessStateValue(String[] purchaseData) {
		String[] resultData = new String[42];
		resultData[0] = String.valueOf(11);
		resultData[1] = "KDDI";
		resultData[25] = purchaseData[6];
		resultData[26] = purchaseData[7];
		return resultData;
	}
	
	/**
	 * Static, so all instances share these and they outlive any single instance. The view's
	 * callbacks read isPause and isCBSuccess, and pause, resume and processPurchasedData write
	 * them.
	 */
	private static Bundle billingData = null;
	private static ProgressDialog progressDialog = null;  
	private static KDDIBillingView billingView = null; 
	private static boolean isPause = false;
	private static boolean isCBSuccess = false;
	/**
	 * Kept so that a live thread blocks a second processing or log run from starting.
	 */
	private static Thread  sendThread;
	private static Thread  logThread;

}
