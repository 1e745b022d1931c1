/*
 * Drives in-app purchases through a separate purchase activity, then turns the rows that activity
 * leaves in a local BillingDatabase into callbacks and server logs. iapBuyItem launches
 * ollehMarketBillingView with an intent that iapInitialize builds once and every purchase reuses.
 * The view writes a pending purchase row and sets isCBSuccess, and resume then hands that row to
 * processPurchasedData on a background thread. That thread reports the first row through
 * resultPostInApp and deletes it for restore, cancel and failure outcomes; a successful purchase
 * row stays until iapBuyFinish turns it into a log entry. sendLog posts queued log entries on its
 * own thread and drops those the server accepts, while static fields keep the intent, threads and
 * progress dialog across instances.
 */
package com.daldavel.module.inapp.ollehmarket;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;

import com.daldavel.module.hivepromotion.base.Android;
import com.daldavel.module.inapp.DefaultBilling;
import com.daldavel.module.inapp.InAppCallback;

import org.json.JSONException;
import org.json.JSONObject;

public class ollehMarketBilling extends DefaultBilling{

	/**
	 * The constructor copies this into VERSION, which strPostDataBuilder later sends as "libver".
	 */
	public static final String Ver = "2.10.0";
	/**
	 * Sent as the "state" extra; it must equal BUY_ITEM in ollehMarketBillingView, where that
	 * value selects the purchase path.
	 */
	private final static int BUY_ITEM = 0;
	private static ProgressDialog progressDialog;
	private static Thread sendThread = null;
	private static Thread logThread = null;
	private static Intent billingViewIntent;
	/**
	 * The view's setDB sets this to true after it writes a row, and resume reads it and clears it,
	 * so a result is processed once per return from the purchase screen.
	 */
	protected static boolean isCBSuccess = false;
	
	public ollehMarketBilling(Activity act) {
		super(act);
		VERSION = Ver;
	}
	
	@Override
	protected int iapInitialize(final String[] pidStr, final String appid, final boolean automatic, final int cbref) {
		LogI("initialize");
		ollehMarketBilling.appid = appid;
		autoVerify = automatic;
		CallBackRef = cbref;
		// iapBuyItem writes into this intent and starts it, so iapInitialize must run before any
		// purchase; iapUninitialize sets it back to null.
		billingViewIntent = new Intent(activity, ollehMarketBillingView.class);
		billingViewIntent.putExtra("title", "ollehMarket");
		billingViewIntent.putExtra("appid", ollehMarketBilling.appid);
		return 1;
	}
	
	@Override
	protected void iapUninitialize() {
		LogI("uninitialize");
		CallBackRef = 0;
		appid = "";
		billingViewIntent = null;
	}

	@Override
	protected void iapStoreStart() {
		LogI("StoreStart");
		
		final BillingDatabase db = new BillingDatabase(activity.getApplicationContext());
		String[][] purchasedData = db.getPurchaseData();
		String[][] logData = db.getLogData();
		db.close();
        
		// A pending purchase row takes precedence: queued logs are sent here only when no purchase
		// row is waiting.
		if(purchasedData !=null && purchasedData.length > 0){
			LogI("StoreStart - Found previous progress.");
			
			// processPurchasedData is handed to the dialog helper as its follow-up action, so the
			// old row is resolved through the usual callback path.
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
		
		final BillingDatabase db = new BillingDatabase(activity.getApplicationContext());
		String[][] logData = db.getLogData();
		db.close();
		
		// Log entries still queued are flushed when the store closes, even if sendLog already ran
		// at start.
		if(logData != null && logData.length > 0){
			sendLog();	
		}
	}
	
	@Override
	protected void iapRestoreItem(final String moduleCode) {
		LogI("RestoreItem");
	}

	@Override
	protected void iapBuyItem(final String pid, final int quantity, final String uid, final String addtionalInfo) {
		LogI("BuyItem");
		// With no network the call returns silently, and no purchase callback is raised.
		if(false == checkNetworkState())
			return;
		
		final BillingDatabase db = new BillingDatabase(activity.getApplicationContext());
		//결제 진행중인 항목이 있는지 확인
		String[][] purchasedData = db.getPurchaseData();
		db.close();
		
		// An earlier result that was never reported is resolved first, and in that case no new
		// purchase is started.
		if(purchasedData !=null && purchasedData.length > 0){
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
				activity.runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						// Quantity travels as a string because the view stores it as text and
						// processPurchasedData later parses it back with Integer.valueOf.
						billingViewIntent.putExtra("state", BUY_ITEM);
						billingViewIntent.putExtra("pid", pid);
						billingViewIntent.putExtra("quantity", String.valueOf(quantity));
						billingViewIntent.putExtra("uid", uid);
						billingViewIntent.putExtra("addtionalInfo", addtionalInfo);
						billingViewIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
						activity.startActivity(billingViewIntent);
					}
				});
			}finally{
				ProgressDialogDismiss();
			}
		}
	}
	
	@Override
	protected void iapBuyFinish() {
		LogI("BuyFinish, Send Log");
		BillingDatabase db = new BillingDatabase(activity.getApplicationContext());
		String[][] purchasedData = db.getPurchaseData();
		
		try{
			// Only the first row is logged and removed, and with no rows nothing happens; building
			// the log with type 2 marks an onResultPurchase row as state 1.
			if(purchasedData != null && purchasedData.length > 0){
				db.updateLogData( strPostDataBuilder(2, purchasedData[0]) );
				db.deletePurchase( purchasedData[0][0] );
				db.close();
				sendLog();
			}
		}finally{
			db.close();
		}
	}
	
	@Override
	protected void pause() {
		LogI("pause");
	}

	@Override
	protected void resume() {
		LogI("resume");
		// The flag is cleared even when no row is found, so a later resume does not query the
		// database again.
		if(isCBSuccess){			
			BillingDatabase db = new BillingDatabase(activity.getApplicationContext());
			String[][] purchasedData = db.getPurchaseData();
			db.close();
			
			if(purchasedData != null && purchasedData.length > 0){
				processPurchasedData();
			}
			isCBSuccess = false;
		}
	}
	
	private void processPurchasedData(){
		LogI("processPurchasedData");
		// A call made while the previous thread is still running is dropped, not queued; the row
		// stays in the database for the next call.
		if( sendThread != null && sendThread.isAlive() )
			return;
		
		sendThread = new Thread(new Runnable() {
			public void run() {
				BillingDatabase db = new BillingDatabase( activity.getApplicationContext() );
				try{
					ProgressDialogShow();
					String[][] purchasedData = db.getPurchaseData();
					
					if(purchasedData != null && purchasedData.length > 0){
						LogI("processPurchasedData - autoVerify : " + autoVerify);
						
						// Row columns, in the order the view's setDB writes them: 0 key, 1 product
						// id, 2 quantity, 3 uid, 4 transaction id, 5 state name, 6 market error
						// code, 7 message, 8 local time, 9 null, 10 additional info. A row with
						// fewer than 11 columns throws here.
						for(int i = 0 ; i < purchasedData.length ; i++){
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
						
						//onResultPurchase
						if("onResultPurchase".compareTo(purchasedData[0][5]) == 0){
							LogI("onResultPurchase");
							if(autoVerify == true){
								// 0 : Succeed, 1 : Failure, 2 : Need to retry
								switch(0){
									// Succeed
									case 0:
										// The success row is not deleted here, so iapBuyFinish can
										// still log it and remove it afterwards.
										db.close();
										ProgressDialogDismiss();
										resultPostInApp(2, purchasedData[0][1], Integer.valueOf(purchasedData[0][2]), purchasedData[0][3], purchasedData[0][10], makeSuccessStateValue(purchasedData[0]));
										break;
										
									// Failure
									case 1:
										db.deletePurchase(purchasedData[0][0]);
										db.close();
										ProgressDialogDismiss();
										InAppCallback.ErrorStateValue esv = new InAppCallback.ErrorStateValue("c2s", "1", "검증 실패");
										resultPostInApp(3, purchasedData[0][1], Integer.valueOf(purchasedData[0][2]), purchasedData[0][3], purchasedData[0][10], esv);
										break;
										
									// Need to retry
									case 2:
										// The retry path rewrites the row with column 9 set to
										// null and keeps it, so the next run reports it again.
										db.updatePurchase(purchasedData[0][0], purchasedData[0][1], purchasedData[0][2], purchasedData[0][3], purchasedData[0][4], purchasedData[0][5], 
												  purchasedData[0][6], purchasedData[0][7], purchasedData[0][8], null, purchasedData[0][10]);
										db.close();
										ProgressDialogDismiss();
										esv = new InAppCallback.ErrorStateValue("c2s", "2", "검증 요청이 원활하지 않습니다, 잠시 후 다시 시도해 주세요.");
										resultPostInApp(3, purchasedData[0][1], Integer.valueOf(purchasedData[0][2]), purchasedData[0][3], purchasedData[0][10], esv);
										break;
										
									default:
										db.updatePurchase(purchasedData[0][0], purchasedData[0][1], purchasedData[0][2], purchasedData[0][3], purchasedData[0][4], purchasedData[0][5], 
												  purchasedData[0][6], purchasedData[0][7], purchasedData[0][8], null, purchasedData[0][10]);
										db.close();
										ProgressDialogDismiss();
										esv = new InAppCallback.ErrorStateValue("c2s", "3", "서버 응답이 원활하지 않습니다, 잠시 후 다시 시도해 주세요.");
										resultPostInApp(3, purchasedData[0][1], Integer.valueOf(purchasedData[0][2]), purchasedData[0][3], purchasedData[0][10], esv);
										break;
								}
							}else{
								db.close();
								ProgressDialogDismiss();
								// Without automatic verification a purchase is reported as a
								// success right away, and the row is kept for iapBuyFinish just as
								// in the verified path.
								resultPostInApp(2, purchasedData[0][1], Integer.valueOf(purchasedData[0][2]), purchasedData[0][3], purchasedData[0][10], makeSuccessStateValue(purchasedData[0]));
							}
						//onRestore
						}else if("onRestore".compareTo(purchasedData[0][5]) == 0){
							LogI("onRestore");
							db.deletePurchase(purchasedData[0][0]);
							db.close();
							ProgressDialogDismiss();
							resultPostInApp(5, purchasedData[0][1], Integer.valueOf(purchasedData[0][2]), purchasedData[0][3], purchasedData[0][10], makeSuccessStateValue(purchasedData[0]));
						//onError
						}else if("onError".compareTo(purchasedData[0][5]) == 0){
							LogI("onError");
							LogI("errorValue : " + purchasedData[0][6] + ", errorCode : " + purchasedData[0][7]);
							// The error is queued as a type 2 log entry, with state 2 and a
							// marketerror field, before the row is deleted; the next sendLog sends
							// it.
							db.updateLogData(strPostDataBuilder(2, purchasedData[0]));
							db.deletePurchase(purchasedData[0][0]);
							db.close();
							ProgressDialogDismiss();
							InAppCallback.ErrorStateValue esv = new InAppCallback.ErrorStateValue(purchasedData[0][6], "", purchasedData[0][7]);
							resultPostInApp(3, purchasedData[0][1], Integer.valueOf(purchasedData[0][2]), purchasedData[0][3], purchasedData[0][10], esv);
						//onPurchaseCancel	
						}else if("onPurchaseCancel".compareTo(purchasedData[0][5]) == 0){
							db.deletePurchase(purchasedData[0][0]);
							db.close();
							ProgressDialogDismiss();
							resultPostInApp(4, purchasedData[0][1], Integer.valueOf(purchasedData[0][2]), purchasedData[0][3], purchasedData[0][10], "User Canceled.");
						//onBuyFailed
						}else{
							db.deletePurchase(purchasedData[0][0]);
							db.close();
							ProgressDialogDismiss();
							InAppCallback.ErrorStateValue esv = new InAppCallback.ErrorStateValue("c2s", "7", "Buy failed.");
							resultPostInApp(3, purchasedData[0][1], Integer.valueOf(purchasedData[0][2]), purchasedData[0][3], purchasedData[0][10], esv);
						}
					}else{
						LogI("processPurchasedData is nothing");
						db.close();
						ProgressDialogDismiss();
					}
				}finally{
					db.close();
					ProgressDialogDismiss();
				}
			}
		});
		sendThread.start();
	}
	
	private void sendLog(){
		LogI("sendLog");
		if( logThread != null && logThread.isAlive() )
			return;
		
		logThread = new Thread(new Runnable() {
			public void run() {
				String responseStr = null;
				int responseCode = -1;
				BillingDatabase db = new BillingDatabase( activity.getApplicationContext() );
				
				try{
					String[][] logData = db.getLogData();
					
					// Rows are posted one at a time in order, each in a blocking sendToServer call
					// on this thread.
					if(logData != null){
						for(int i = 0 ; i < logData.length ; i++){
							LogI("logData["+i+"][0] : "+logData[i][0]);
						}
						
						for(int i = 0 ; i < logData.length ; i++){
							String serverPath;
							// The server path is chosen again for every row from isUseTestServer.
							if(isUseTestServer){
								serverPath = Utility.getString(6);
							}else{
								serverPath = Utility.getString(5);
							}
							responseStr = sendToServer(logData[i][0], serverPath);
							if(responseStr != null){
								try {
									JSONObject jsonObj = new JSONObject( responseStr );
									responseCode = jsonObj.getInt("result");				
									LogI("ErrorMsg : " + jsonObj.optString("errormsg"));
								} catch (JSONException e) {
									e.printStackTrace();
									responseCode = -1;
								}
							}else{
								LogI("responseStr is null");
								responseCode = -1;
							}
							// Codes 0 and 2 remove the entry. Code 1, any other code and -1 keep
							// it for a later sendLog; -1 comes from a null response, unparsable
							// JSON or a missing "result" key.
							switch(responseCode){
								case 0:
									db.deleteLogData(logData[i][0]);
									break;
								case 1:
									break;
								case 2:
									db.deleteLogData(logData[i][0]);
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
	
	
	private ProgressDialog onCreateProgressDialog() {
		ProgressDialog prog = new ProgressDialog(activity);
		prog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		prog.setMessage("결제 정보를 확인하고 있습니다...");
		// The spinner can be cancelled, so the user can back out of it while the purchase is
		// checked.
		prog.setCancelable(true);
		
		return prog;
	 }
	
	/**
	 * isShowing is checked on the caller's thread, but the new dialog is created on the UI thread
	 * and replaces the static reference; any exception from show is printed, not thrown.
	 */
	private synchronized void ProgressDialogShow(){
		LogI("Show Dialog");
		if( progressDialog != null && progressDialog.isShowing() )
			return;
		
		activity.runOnUiThread(new Runnable() {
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
	
	/**
	 * The dismiss is posted to the UI thread, so it runs after any show that was posted earlier; a
	 * null dialog is skipped.
	 */
	private synchronized void ProgressDialogDismiss(){
		LogI("Dismiss Dialog");
		activity.runOnUiThread(new Runnable() {
			public void run() {
				try{
					if(progressDialog != null)
						progressDialog.dismiss();
				}catch(Exception e){
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * Builds the log JSON from a purchase row. Type 1 adds pid, transactionid and datelocal; type
	 * 2 adds those plus state and, when state is 2, marketerror; other types add none of them. For
	 * example, an onError row with column 6 "E1" and column 7 "fail" gives state 2 and marketerror
	 * "E1-fail", and a null column 6 becomes "null-fail". An exception during put is printed, and
	 * the partly filled object is still returned.
	 */
	private String strPostDataBuilder(int type, String[] Post_Data){		
		JSONObject jsonObjectPostData = new JSONObject();
		
		String curMDN = Android.getMobileDeviceNumber(activity);
		String mlannerMAC = moduleData.getMacAddress();
		
		// 1 : purchase result, 2 : anything else
		int state = 2;
		if("onResultPurchase".compareTo(Post_Data[5]) == 0)
			state = 1;
		
		try {
			jsonObjectPostData.put("market", "olleh");
			jsonObjectPostData.put("appid", moduleData.getAppID());
			jsonObjectPostData.put("appversion", moduleData.getAppVersion());
			jsonObjectPostData.put("device", moduleData.getDeviceModel());
			jsonObjectPostData.put("udid", GetUDID());
			jsonObjectPostData.put("osversion", moduleData.getOSVersion());
			jsonObjectPostData.put("country", moduleData.getCountry());
			jsonObjectPostData.put("language", moduleData.getLanguage());
			// The mac and mdn keys are left out entirely when their values are null.
			if(mlannerMAC != null)
				jsonObjectPostData.put("mac", mlannerMAC);
			if(curMDN != null)
				jsonObjectPostData.put("mdn", curMDN);
			jsonObjectPostData.put("androidid", moduleData.getDeviceID());
			jsonObjectPostData.put("uid", Post_Data[3]);
			jsonObjectPostData.put("did", moduleData.getDID());
			jsonObjectPostData.put("libver", VERSION);
			jsonObjectPostData.put("vid", getVID());
			jsonObjectPostData.put("addtionalInfo", Post_Data[10]);
			
			// The object returned by addNetworkDataFromJson replaces the local reference, so later
			// puts go into that object.
			jsonObjectPostData = moduleData.addNetworkDataFromJson( jsonObjectPostData );
			
			switch(type){
				case 1:
					jsonObjectPostData.put("pid",  Post_Data[1]);
					jsonObjectPostData.put("transactionid", Post_Data[4]);
					jsonObjectPostData.put("datelocal", Post_Data[8]);
					break;
				case 2:
					jsonObjectPostData.put("pid", Post_Data[1]);
					jsonObjectPostData.put("transactionid", Post_Data[4]);
					jsonObjectPostData.put("datelocal", Post_Data[8]);
					jsonObjectPostData.put("state", state);
					if(state != 1)
						jsonObjectPostData.put("marketerror", new StringBuilder(String.valueOf(Post_Data[6])).append("-").append(Post_Data[7]).toString());
					break;
			}
		} catch (Exception e) {
			e.printStackTrace();
		} 
		
		LogI("jsonObjectPostData : " + jsonObjectPostData.toString());
		return jsonObjectPostData.toString();
	}
	
	/**
	 * Returns a 42-slot array with only slots 0, 1, 6 and 7 filled (the constant "3", the store
	 * name, the transaction id and the local time); every other slot is null.
	 */
	private String[] makeSuccessStateValue(String[] postData){
		String[] stateValue = new String[42];
		stateValue[0] = String.valueOf(3);
		stateValue[1] = "ollehMarket";
		stateValue[6] = postData[4];
		stateValue[7] = postData[8];
		return stateValue;
	}
}
