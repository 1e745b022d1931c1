/*
 * Runs Google in-app purchases and restores through BillingService, keeps each purchase record in
 * a BillingDatabase, optionally verifies it with a server, and reports every outcome through
 * resultPostInApp. iapStoreStart registers the GoogleInAppHandler and resumes any leftover rows.
 * iapBuyItem or iapRestoreItem store the request in static fields and ask the service whether
 * billing is supported; the handler's reply then starts the purchase or restore intent.
 * Purchase-state changes run processPurchasedData on a background thread, and iapBuyFinish removes
 * the row the app has acknowledged before moving on to the next row or to sendLog. The request
 * fields, threads and dialog are all static, so a new request overwrites the state of the previous
 * one.
 */
package com.daldavel.module.inapp.googleplay;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;

import com.android.vending.billing.BillingHandler;
import com.android.vending.billing.BillingService;
import com.daldavel.module.hivepromotion.base.Android;
import com.daldavel.module.inapp.DefaultBilling;
import com.daldavel.module.inapp.InAppCallback;

import java.security.MessageDigest;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GoogleInAppBilling extends DefaultBilling  {

	public final static String Ver = "2.9.2";

	/**
	 * Each job has one background thread at a time; the kept reference lets processPurchasedData
	 * and sendLog see whether a run is still alive and skip starting a second one.
	 */
	private static Thread logThread;
	private static Thread sendThread;
		
	/**
	 * Set by iapBuyItem and iapRestoreItem and read by the handler callbacks. processPurchasedData
	 * overwrites pid and addtionalInfo from each order it parses, so callbacks report the values
	 * of the last order read.
	 */
	private static String uid = ""; 
	private static String pid = "";
	private static int quantity;
	private static String addtionalInfo = "";

	private static ProgressDialog progressDialog;
	
	/**
	 * Chooses which intent onCheckBillingSupportedResponse starts: the purchase intent when true,
	 * the restore intent when false.
	 */
	private static boolean googleIsPurchase = true;
	static BillingService googleBillingService;
	static BillingHandler googleInAppHandler;
	/**
	 * When this is false and resume finds the store open, resume replays processPurchasedData and
	 * then sets it back to true.
	 */
	public static boolean isCBSuccess = true;
	
	/**
	 * True between iapStoreStart and iapStoreEnd or iapUninitialize. It gates iapRestoreItem and
	 * whether resume re-registers the handler.
	 */
	private static boolean isStore = false;


	/**
	 * Service and handler are built per instance but kept in static fields, so the newest
	 * instance's handler is the one that iapStoreStart and resume register.
	 */
	public GoogleInAppBilling(Activity activity) {
		super(activity);
		VERSION = Ver;

		googleBillingService = new BillingService();
		googleBillingService.setContext(activity);
		googleInAppHandler = new GoogleInAppHandler(GoogleInAppBilling.activity);
	}	
	
	/**
	 * Always returns 1; the items array is not used, and only the app code, the verify mode and
	 * the callback reference are kept.
	 */
	protected int iapInitialize(String[] items, String appCode, boolean autoVerify, int CallBackRef) {
		LogI("initialize");

		this.appid = appCode;		
		this.autoVerify = autoVerify;
		this.CallBackRef = CallBackRef;
		
		return 1;
	}

	/**
	 * Undoes initialize and closes the store. Unlike iapStoreEnd, it does not flush pending log
	 * rows.
	 */
	protected void iapUninitialize() {
		LogI("uninitialize");
		
		isStore = false;
		BillingService.unregisterHandler();
		
		CallBackRef = 0;
		appid = "";
	}

	/**
	 * The handler is registered before any leftover work is resumed, so service callbacks raised
	 * by that work reach it. Leftovers are checked in a fixed priority: verified (sended) rows,
	 * then purchase rows, then log rows.
	 */
	protected void iapStoreStart() {
		LogI("StoreStart");

		isStore = true;
		BillingService.registerHandler(googleInAppHandler);
		
		BillingDatabase database = new BillingDatabase(activity.getApplicationContext());
		
		if(autoVerify) {
			String[][] purchaseData = database.getPurchaseData();
			String[][] sendedData = database.getSendedData(); 
			String[][] logData = database.getLogData();
			// The connection is closed before dispatching because processPurchasedData and sendLog
			// each open their own database on their thread.
			database.close();
			if(sendedData!=null && sendedData.length>0) {
				LogI("StoreStart - Found previous progress.");				
				LogI("Found previous progress.");
				processPurchasedData();
			} else if (purchaseData!=null && purchaseData.length>0) {
				processPurchasedData();
			} else if (logData!=null && logData.length>0) {
				sendLog();
			}			
		} else {
			String[][] purchaseData = database.getPurchaseData(); 
			String[][] logData = database.getLogData();
			database.close();
			if(purchaseData!=null && purchaseData.length>0) {
				LogI("StoreStart - Found previous progress.");
				LogI("Found previous progress.");
				processPurchasedData();
			} else if (logData!=null && logData.length>0) {
				sendLog();
			}	
		}	
	}

	/**
	 * Unregisters the handler first; pending log rows are still flushed afterwards on their own
	 * thread.
	 */
	protected void iapStoreEnd() {
		LogI("StoreEnd");

		isStore = false;
		BillingService.unregisterHandler();
		
		BillingDatabase database = new BillingDatabase(activity.getApplicationContext());
		String[][] logData = database.getLogData();
		database.close();
		if(logData!=null && logData.length>0) {
			sendLog();
		}
	}

	/**
	 * Returns without any callback when there is no network, the store was not started, or a
	 * restore is already running.
	 */
	protected void iapRestoreItem(String uid) {
		LogI("RestoreItem");
		if (checkNetworkState() == false || isStore == false) {
			return;
		} else if (useRestoring == true) {
			LogI("Now being restored...");
			return;
		}
		
		googleIsPurchase = false;
		GoogleInAppBilling.uid = uid;
		googleInAppCheckBillSupport();		
	}
	
	protected void iapBuyItem(String pid, int quantity, String uid, String addtionalInfo) {
		LogI("BuyItem");

		// Any unfinished row blocks a new purchase. Those rows are processed again and the call
		// returns without starting the new pid or reporting anything for it.
		BillingDatabase database = new BillingDatabase(activity.getApplicationContext());
		String[][] sendedData = database.getSendedData();
		String[][] purchasedData = database.getPurchaseData();
		database.close();
		
		if (sendedData!=null && sendedData.length>0) {
			LogI("Found previous progress. sendedData");
			LogI("Found previous progress. Please try again later.");
			processPurchasedData();
			return;
		} if (purchasedData!=null && purchasedData.length>0) {
			LogI("Found previous progress. purchasedData");
			LogI("Found previous progress. Please try again later.");
			processPurchasedData();
			return;
		}
		
		// Only pid and addtionalInfo are put on the purchase intent later; quantity and uid are
		// kept only for the callbacks.
		googleIsPurchase = true;
		GoogleInAppBilling.pid = pid;
		GoogleInAppBilling.quantity = quantity;
		GoogleInAppBilling.uid = uid;
		GoogleInAppBilling.addtionalInfo = addtionalInfo;
		googleInAppCheckBillSupport();
	}	
	
	/**
	 * Called after the app has taken a success callback. It handles only the first row: with
	 * autoVerify a sended row, whose columns 4 and 5 hold the transaction and signature, otherwise
	 * a purchase row, whose columns 0 and 1 hold them.
	 */
	protected void iapBuyFinish() {
		LogI("BuyFinish, Receive CB");
		
		BillingDatabase database = new BillingDatabase(activity.getApplicationContext());
		try {
			if(autoVerify) {
				String[][] sendedData = database.getSendedData();
				if(sendedData!=null && sendedData.length>0) {
					// chkLogData returns true only when no stored log already has the same order
					// array, so each transaction is logged once as a mode-2 record.
					if(chkLogData(database.getLogData(), sendedData[0][4])) {
						database.updateLogData(strPostDataBuilder(2, sendedData[0][4], sendedData[0][5], addtionalInfo));
					}
					
					//History Insert
					try {
						JSONObject object_1 = new JSONObject(sendedData[0][4]);
						// The order array of the transaction JSON is saved as a history entry; a
						// parse failure only skips the history step.
						JSONArray array_1 = object_1.optJSONArray(Utility.getString(4));
						database.updateHistoryData(array_1.toString());
					} catch (JSONException e) {
						e.printStackTrace();
					}
					
					// Rows are deleted by their column-0 key. The database is closed here before
					// other threads start, and the finally block closes it again.
					database.deleteSendedData(sendedData[0][0]);
					database.close();
					
					// The length was read before the delete, so 3 rows means 2 remain and
					// processPurchasedData reports the next one; with 1 row none remain and
					// pending logs are flushed.
					if(sendedData.length>1) {
						processPurchasedData();
					} else {
						sendLog();
					}
				}
			} else {
				String[][] purchaseData = database.getPurchaseData();
				if(purchaseData!=null && purchaseData.length>0) {
					if(chkLogData(database.getLogData(), purchaseData[0][0])) {
						database.updateLogData(strPostDataBuilder(2, purchaseData[0][0], purchaseData[0][1], addtionalInfo));
					}
					
					//History Insert
					try {
						JSONObject object_1 = new JSONObject(purchaseData[0][0]);
						JSONArray array_1 = object_1.optJSONArray(Utility.getString(4));
						database.updateHistoryData(array_1.toString());
					} catch (JSONException e) {
						e.printStackTrace();
					}

					database.deletePurchase(purchaseData[0][0]);
					database.close();
					
					if(purchaseData.length>1) {
						processPurchasedData();
					} else {
						sendLog();
					}
				}			
			}
		} finally {
			database.close();
		}
	}
	
	/**
	 * Stops service callbacks from reaching the handler while paused; isStore is left as is so
	 * that resume can re-register.
	 */
	protected void pause () {
		LogI("pause");
		BillingService.unregisterHandler();
	}
	
	protected void resume () {
		LogI("resume");

		if (isStore == true) {	
			BillingService.registerHandler(googleInAppHandler);
			if (isCBSuccess == false) {
				LogI("resume - onPurchaseStateChange");
				processPurchasedData();
				useRestoring = false;
				isCBSuccess = true;
			}
		}
	}
	
	/**
	 * Starts BillingService on the UI thread with an action built from two Utility strings; its
	 * answer arrives in onCheckBillingSupportedResponse.
	 */
	private static void googleInAppCheckBillSupport() {
		
		activity.runOnUiThread(new Runnable() {
	        @Override
	        public void run() {
	        	Intent intent = new Intent(Utility.getString(20)+Utility.getString(14));
            	intent.setClass(activity.getBaseContext(), BillingService.class);

            	activity.startService(intent);
	        }
        });
	}

	@SuppressWarnings({ "static-access"})
	private void processPurchasedData() {
		LogI("processPurchasedData");
		if(sendThread!=null && sendThread.isAlive()) {
			LogI("processPurchasedData - sendThread is Alive, return");
			return;
		}

		sendThread = new Thread(new Runnable() {
			@Override
			public void run() {				
				BillingDatabase database = new BillingDatabase(activity.getApplicationContext());
				try {
					// The spinner stays up for the whole run; the finally block dismisses it even
					// when an exception ends the run early.
					ProgressDialogShow();
					
					String[][] purchasedData = database.getPurchaseData();
					
					LogI("processPurchasedData(buy) - autoVerify : " + autoVerify);
					
					for(int i=0; i<purchasedData.length; i++) {
						LogI("purchasedData[" + i + "][0] : " + purchasedData[i][0]);
						LogI("purchasedData[" + i + "][1] : " + purchasedData[i][1]);
						LogI("purchasedData[" + i + "][2] : " + purchasedData[i][2]);
						LogI("purchasedData[" + i + "][3] : " + purchasedData[i][3]);
					}
					
					//parsePurchasedData				
					JSONObject object = null;

					// Without autoVerify only the first row and its first order are used. An order
					// that has the Utility.getString(6) field is reported as a buy and kept for
					// iapBuyFinish. Any other order is reported as a restore, its row is deleted,
					// and iapStoreStart is run again for any next row.
					if(!autoVerify) {
						if(purchasedData.length> 0) {
							try {
								object = new JSONObject(purchasedData[0][0]);
								JSONArray array = object.optJSONArray(Utility.getString(4));
								// An empty order array is reported as a restore with an empty pid
								// and zero quantity, and the row is deleted.
								if (array.length()==0) {
									LogI("RESTORE_SUCCESS : Orders Nothing");
									ProgressDialogDismiss();
									resultPostInApp(5, "", 0, "", "" , makeSuccessStateValue(2, purchasedData[0]));
									database.deletePurchase(purchasedData[0][0]);
								} else {
									JSONObject order = array.getJSONObject(0);
									addtionalInfo = order.optString(Utility.getString(11),"");
									pid = order.getString(Utility.getString(8));

									if(order.has(Utility.getString(6))) {
										LogI("BUY_SUCCESS : " + purchasedData[0][0] + "|" + purchasedData[0][1]);
										ProgressDialogDismiss();
										resultPostInApp(2, pid, quantity, uid, addtionalInfo , makeSuccessStateValue(2, purchasedData[0]));
									} else {
										LogI("RESTORE_SUCCESS : " + purchasedData[0][0] + "|" + purchasedData[0][1]);
										ProgressDialogDismiss();
										resultPostInApp(5, pid, quantity, uid, addtionalInfo , makeSuccessStateValue(2, purchasedData[0]));
										database.deletePurchase(purchasedData[0][0]);
										iapStoreStart();
									}
								}
							} catch (Exception e) {
								e.printStackTrace();
							}					
						}
					} else {
						// With autoVerify every row and every order in it is handled. A failure in
						// one row is caught so the loop moves on to the next row.
						for(int n=0; n<purchasedData.length; n++) {
							JSONArray array;
							try {
								object = new JSONObject(purchasedData[n][0]);
								array = object.optJSONArray(Utility.getString(4));
								if (array.length()==0) {
									LogI("RESTORE_SUCCESS : Orders Nothing");
									resultPostInApp(5, "", 0, "", "" , makeSuccessStateValue(2, purchasedData[0]));
									database.deletePurchase(purchasedData[n][0]);
								} else {
									for (int m=0; m<array.length(); m++) {
										JSONObject order = array.getJSONObject(m);
										addtionalInfo = order.optString(Utility.getString(11),"");
										pid = order.getString(Utility.getString(8));

										int purchaseState = order.getInt(Utility.getString(9));
										LogI("purchaseState : " + purchaseState);

										// State 0 goes to server verification; states 1 and 2 are
										// reported as canceled and refunded, and any other state
										// as error 6. All non-zero states delete the row.
										switch(purchaseState) {
										case 0:
											String responseStr = "";
											// Column 3 caches the server response, so a retried
											// row is not sent to the server twice. It is written
											// right after the send and set back to null whenever
											// the response can't be used, which forces a new send
											// on the next pass.
											if(purchasedData[n][3]!=null) {
												LogI("purchase[" + n + "][3] : " + purchasedData[n][3]);
												responseStr = purchasedData[n][3];
											} else {												
												responseStr = sendToServer(strPostDataBuilder(1, purchasedData[n][0], purchasedData[n][1], addtionalInfo), isUseTestServer? Utility.getString(51):Utility.getString(50));
												LogI("responseStr : " + responseStr);							
												database.updatePurchase(purchasedData[n][0], purchasedData[n][1], Integer.valueOf(purchasedData[n][2]).intValue(), responseStr);
											}
											
											if(responseStr == null) {
												responseStr = "";
											}

											// A missing or unparsable response leaves result at
											// -1, which falls to the default branch: the row is
											// kept for retry and error 3 is reported.
											int result = -1;
											String errorMsg = "";
											try { 
												JSONObject responseObj = new JSONObject(responseStr); 
												result = responseObj.getInt("result"); 
												errorMsg = responseObj.optString("errormsg"); 
											} catch (JSONException e) {
												e.printStackTrace();
												database.updatePurchase(purchasedData[n][0], purchasedData[n][1], Integer.valueOf(purchasedData[n][2]).intValue(), null);
												LogI("JSONObject Parse Failed" + responseStr);
											} 
											
											// Result 0 moves the order into the sended table,
											// result 1 deletes the row as a verification failure,
											// and results 2 and others keep it for retry with the
											// cached response cleared.
											switch (result) {
											case 0://success
												// "0": bought item, "1": restored item
												String sendedType = null;
												if(order.has(Utility.getString(6))) {
													sendedType = "0";
												} else {
													sendedType = "1";
												}
												
												String purchasedStr = "";
												try {
													// The SHA-1 of the order JSON gives 20 bytes,
													// written as 40 lowercase hex digits. The key for a
													// bought order is therefore "0" followed by those 40
													// digits, 41 characters in all.
													MessageDigest md = MessageDigest.getInstance("SHA-1");
													md.update(order.toString().getBytes());
													byte byteData[] = md.digest();
													StringBuffer sb = new StringBuffer();
													for(int i1 = 0 ; i1 < byteData.length ; i1++)
														sb.append(String.format("%02x", byteData[i1]));

													purchasedStr = sb.toString();
												} catch(Exception e) {
													e.printStackTrace();
													// If the digest can't be made, the break skips the
													// move, so the purchase row stays and is tried again
													// on the next run.
													break;
												}
												
												try {
													database.updateSendedData(sendedType+purchasedStr, pid, addtionalInfo, purchaseState, purchasedData[n][0], purchasedData[n][1]);						
													database.deletePurchase(purchasedData[n][0]);
												} catch (Exception e) {
													e.printStackTrace();												
												}
												break;
											case 1://fail
												LogI("Buy Failed : Verification failed - " + errorMsg);
												database.deletePurchase(purchasedData[n][0]);

												ProgressDialogDismiss();
												InAppCallback.ErrorStateValue verify = new InAppCallback.ErrorStateValue("c2s", "1", "Verification failed.");
												resultPostInApp(3, pid, quantity, uid, addtionalInfo, verify);
												break;
											case 2:
												LogI("Buy Failed : System is being checked - " + errorMsg);
												database.updatePurchase(purchasedData[n][0], purchasedData[n][1], Integer.valueOf(purchasedData[n][2]).intValue(), null);

												ProgressDialogDismiss();
												InAppCallback.ErrorStateValue server = new InAppCallback.ErrorStateValue("c2s", "2", "System is being checked. Please try again later.");
												resultPostInApp(3, pid, quantity, uid, addtionalInfo, server);
												break;
											default:
												LogI("Buy Failed : Error - default");																					
												database.updatePurchase(purchasedData[n][0], purchasedData[n][1], Integer.valueOf(purchasedData[n][2]).intValue(), null);

												ProgressDialogDismiss();
												InAppCallback.ErrorStateValue def = new InAppCallback.ErrorStateValue("c2s", "3", "System is being checked.");
												resultPostInApp(3, pid, quantity, uid, addtionalInfo, def);
												break;
											}
											// Ends the purchaseState switch so the loop goes on
											// with the next order.
											break;
										case 2:
											LogI("Buy Failed : Error - Item refunded.");
											// Before the refunded row is deleted, its transaction
											// is logged once as mode 2 so that sendLog can report
											// it.
											if(chkLogData(database.getLogData(), purchasedData[n][0])) {
												database.updateLogData(strPostDataBuilder(2, purchasedData[n][0], purchasedData[n][1], addtionalInfo));	
											}											
											database.deletePurchase(purchasedData[n][0]);

											ProgressDialogDismiss();
											InAppCallback.ErrorStateValue refund = new InAppCallback.ErrorStateValue("c2s", "5", "Item Refunded");
											resultPostInApp(3, pid, quantity, uid, addtionalInfo, refund);
											break;
										case 1:
											LogI("Buy Failed : Error - Market canceled.");
											if(chkLogData(database.getLogData(), purchasedData[n][0])) {
												database.updateLogData(strPostDataBuilder(2, purchasedData[n][0], purchasedData[n][1], addtionalInfo));	
											}											
											database.deletePurchase(purchasedData[n][0]);

											ProgressDialogDismiss();
											InAppCallback.ErrorStateValue cancle = new InAppCallback.ErrorStateValue("c2s", "4", "Market canceled");
											resultPostInApp(3, pid, quantity, uid, addtionalInfo, cancle);
											break;
										default:
											LogI("Buy Failed : PurchaseState Nothing.");
											database.deletePurchase(purchasedData[n][0]);
											
											ProgressDialogDismiss();
											InAppCallback.ErrorStateValue nothing = new InAppCallback.ErrorStateValue("c2s", "6", "PurchaseState Nothing");
											resultPostInApp(3, pid, quantity, uid, addtionalInfo, nothing);
											break;
										}
									}
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}

					//sendedData Check -> SUCCESS CB Call
					if(autoVerify) {

						String[][] sendedData = database.getSendedData();
						if (sendedData != null
								&& sendedData.length != 0) {
							
							LogI("sendedData");							
							for (int i = 0; i < sendedData.length; i++) {
								LogI("sendedData[" + i + "][0] : " + sendedData[i][0]);
								LogI("sendedData[" + i + "][1] : " + sendedData[i][1]);
								LogI("sendedData[" + i + "][2] : " + sendedData[i][2]);
								LogI("sendedData[" + i + "][3] : " + sendedData[i][3]);
							}
							
							try {	
								for (int i = 0; i < sendedData.length; i++) {
									boolean isBuy = sendedData[i][0].substring(0, 1).compareTo("1") != 0;
									if (isBuy) {
										LogI("BUY_SUCCESS : " + sendedData[i][0] + "|" + sendedData[i][1]);
										
										ProgressDialogDismiss();
										
										resultPostInApp(2, sendedData[i][1], quantity, uid, sendedData[i][2] , makeSuccessStateValue(1, sendedData[0]));
										break;
									} else { 
										LogI("RESTORE_SUCCESS : " + sendedData[i][0] + "|" + sendedData[i][1]);
										
										ProgressDialogDismiss();

										resultPostInApp(5, sendedData[i][1], quantity, uid, sendedData[i][2] , makeSuccessStateValue(1, sendedData[0]));
										database.deleteSendedData(sendedData[i][0]);
									}
								}
							} catch (Exception e) {
								e.printStackTrace();
							}	
						}
					}	
					
				} finally {
					// Runs on every exit, including exceptions thrown by the verification loop.
					database.close();
					ProgressDialogDismiss();					
				}
			}
		});
		sendThread.start();
	}	
	
	/**
	 * Sends each stored log row to the log endpoint, which Utility.getString(52) or 53 gives
	 * depending on isUseTestServer. A row is deleted only on result 0 or 2. A null response,
	 * unparsable JSON or any other result keeps it for the next sendLog; for example result 1
	 * leaves the row in place.
	 */
	private void sendLog() {
		LogI("sendLog");
		if(logThread!=null && logThread.isAlive()) {
			return;
		} 
	
		logThread = new Thread(new Runnable() {
			public void run() {

				BillingDatabase database = new BillingDatabase(activity.getApplicationContext());
				try {
					String[][] logData = database.getLogData();
					
					if(logData!=null) {
						for(int i=0; i<logData.length; i++) {
							LogI("logData[" + i + "][0] : " + logData[i][0]);
						}
						
						for(int i=0; i<logData.length; i++) {
							String responseStr = sendToServer(logData[i][0], isUseTestServer? Utility.getString(53):Utility.getString(52));
							int result = -1;
							if(responseStr == null) {
								LogI("responseStr is null");
								result = -1;
							} else {
								JSONObject responseObj;
								try {
									responseObj = new JSONObject(responseStr);
									result = responseObj.getInt("result");
									LogI("ErrorMsg : " + responseObj.optString("errormsg"));
								} catch (JSONException e) {
									e.printStackTrace();
									result = -1;
								} 
								
							}
							
							switch(result) {
							case 0:
								database.deleteLogData(logData[i][0]);
								break;
							case 2:
								database.deleteLogData(logData[i][0]);
								break;
							default:
								break;
							}
						}
					}
				} finally {
					database.close();
				}
			}	
		});	
		logThread.start();
	}	
	
	
	/**
	 * Creates a cancelable spinner, so the user can close it while the thread keeps running.
	 */
	private ProgressDialog onCreateProgressDialog() {
		
		ProgressDialog dialog = new ProgressDialog(activity);
	        dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
	        dialog.setMessage("Checking your billing information...");
	        dialog.setCancelable(true);
	        return dialog;			
	}
	
	/**
	 * The isShowing check runs on the caller's thread, while creation and show are posted to the
	 * UI thread. A dialog that is posted but not yet shown is therefore not seen by this check.
	 */
	private synchronized void ProgressDialogShow() {
		LogI("Show Dialog");
		if(progressDialog!=null && progressDialog.isShowing()) { 
			return; 
		} 
	
		activity.runOnUiThread(new Runnable() {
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
	 * Dismissal is also posted to the UI thread and does nothing while no dialog has been created.
	 */
	private synchronized void ProgressDialogDismiss() {
		LogI("Dismiss Dialog");

		activity.runOnUiThread(new Runnable() {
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
	 * Builds the device and app JSON sent to the server. mac and mdn are added only when non-null,
	 * and modes 1 and 2 also add the transaction and signature. Any exception is printed, and the
	 * object built so far is still returned as a string.
	 */
	private String strPostDataBuilder(int mode, String transaction, String signature, String addtionalInfo) {
		JSONObject jsonObjectPostData = new JSONObject();
		String strMdn = Android.getMobileDeviceNumber(activity);
		String strMac = moduleData.getMacAddress();
		try 
		{
			jsonObjectPostData.put("market", "google");
			jsonObjectPostData.put("appid", moduleData.getAppID());
			jsonObjectPostData.put("appversion", moduleData.getAppVersion());
			jsonObjectPostData.put("device", moduleData.getDeviceModel());
			jsonObjectPostData.put("udid", GetUDID());
			jsonObjectPostData.put("osversion", moduleData.getOSVersion());
			jsonObjectPostData.put("country", moduleData.getCountry());
			jsonObjectPostData.put("language", moduleData.getLanguage());
			if (strMac != null) { 
				jsonObjectPostData.put("mac", strMac); 
			}
			if (strMdn != null) { 
				jsonObjectPostData.put("mdn", strMdn); 
			}
			jsonObjectPostData.put("androidid", moduleData.getDeviceID());
			jsonObjectPostData.put("uid", uid);
			jsonObjectPostData.put("did", moduleData.getDID());
			jsonObjectPostData.put("libver", VERSION);
			jsonObjectPostData.put("vid", getVID());
			jsonObjectPostData.put("apiver", "1");
			jsonObjectPostData.put("addtionalInfo", addtionalInfo);

			jsonObjectPostData = moduleData.addNetworkDataFromJson(jsonObjectPostData);
			
			switch (mode) {
				case 1: //SEND MODE
				case 2: //LOG MODE
					jsonObjectPostData.put("transaction", transaction);
					jsonObjectPostData.put("signature", signature);
					break;
			}
		} 
		catch (Exception e) 
		{
			e.printStackTrace();
		}
	
		LogI("jsonObjectPostData : " + jsonObjectPostData.toString());
		return jsonObjectPostData.toString();
	}
	
	/**
	 * Returns false when any stored log's transaction holds the same order array, compared as text
	 * without regard to case. It also returns false on a JSON error. It returns true otherwise,
	 * including for an empty log list. logData must be non-null.
	 */
	private boolean chkLogData(String[][] logData, String transaction) {
		try {
			
			for (int i=0; i<logData.length; i++) {
				JSONObject logData_object = new JSONObject(logData[i][0]);
				JSONObject transaction_object = new JSONObject(logData_object.getString("transaction"));
				JSONArray logData_array = transaction_object.optJSONArray(Utility.getString(4));
				
				transaction_object = new JSONObject(transaction);
				JSONArray transaction_array;
					
				transaction_array = transaction_object.optJSONArray(Utility.getString(4));
				
				String str1 = logData_array.toString();
				String str2 = transaction_array.toString();
					 
				if (str1.equalsIgnoreCase(str2)) {
					return false;
				}
			}
			
			return true;
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return false;		
	}
	
	/**
	 * Only the first four of the 42 slots are filled: a fixed "1", a store label, the transaction
	 * and the signature. Mode 1 reads them from a sended row's columns 4 and 5, any other mode
	 * from a purchase row's columns 0 and 1.
	 */
	private String[] makeSuccessStateValue(int mode, String[] values) {
		String[] succValue = new String[42];
		succValue[0] = String.valueOf(1);
		succValue[1] = "GoogleInApp";		
		succValue[2] = (mode == 1) ? values[4] : values[0];
		succValue[3] = (mode == 1) ? values[5] : values [1];
		
		return succValue;
	}
	
	/**
	 * Receives the service's replies and turns them into intents or callbacks using the static
	 * request fields.
	 */
	private class GoogleInAppHandler extends BillingHandler {

		public GoogleInAppHandler(Activity activity) {			
			super(activity);
		}

		@Override
		public void onCheckBillingSupportedResponse(int responseCode) {
			
			// Code 0 goes on to the purchase or restore intent. Code 1 is reported as user
			// canceled through callback type 4. Codes 2 to 6 map to errors 22 to 26, and any other
			// code maps to error 7.
			switch(responseCode) {
				case 0:
					LogI("BillingSupported Response Code : result_ok");
					if(googleIsPurchase) {
						
						activity.runOnUiThread(new Runnable() {
							public void run() {
								Intent intent = new Intent(Utility.getString(20) + Utility.getString(15));
								intent.setClass(activity.getBaseContext(), BillingService.class);
								intent.putExtra(Utility.getString(28), pid);
								intent.putExtra(Utility.getString(29), addtionalInfo);
								
								activity.startService(intent);
							}
						});
					} else {
						// Set only on the restore branch, so iapRestoreItem rejects a second
						// restore until a later callback clears the flag.
						useRestoring = true;
						
						activity.runOnUiThread(new Runnable() {
						    public void run() {
						    	Intent intent = new Intent(Utility.getString(20) + Utility.getString(18));
						    	intent.setClass(activity.getBaseContext(), BillingService.class);
						    	activity.startService(intent);
							}
						});
					}
					break;
				case 1:
					LogI("BillingSupported Response Code : result_user_canceled");
					resultPostInApp(4, pid, quantity, uid, addtionalInfo , "User canceled.");
					break;
				case 2:
					LogI("BillingSupported Response Code : network connection is down");
					InAppCallback.ErrorStateValue status =  new InAppCallback.ErrorStateValue("c2s", "22", "Network connection is down.");
					resultPostInApp(3, pid, quantity, uid, addtionalInfo, status);
					break;
				case 3:
					LogI("BillingSupported Response Code : billing is not available. because the API_VERSION");
					InAppCallback.ErrorStateValue billing = new InAppCallback.ErrorStateValue("c2s", "23", "Billing is not available. because the API_VERSION.");
					resultPostInApp(3, pid, quantity, uid, addtionalInfo, billing);
					break;
				case 4:
					LogI("BillingSupported Response Code : Android Market cannot find the requested item in the application's product list");
					InAppCallback.ErrorStateValue item = new InAppCallback.ErrorStateValue("c2s", "24", "Cannot find the requested item.");
					resultPostInApp(3, pid, quantity, uid, addtionalInfo, item);
					break;
				case 5:
					LogI("BillingSupported Response Code : need billing permission");
					InAppCallback.ErrorStateValue developer = new InAppCallback.ErrorStateValue("c2s", "25", "Need billing permission.");
					resultPostInApp(3, pid, quantity, uid, addtionalInfo, developer);
					break;
				case 6:
					LogI("BillingSupported Response Code : unexpected server error");
					InAppCallback.ErrorStateValue server = new InAppCallback.ErrorStateValue("c2s", "26", "Server error.");
					resultPostInApp(3, pid, quantity, uid, addtionalInfo, server);
					break;
				default:
					LogI("BillingSupported Response Code : " + responseCode);
					InAppCallback.ErrorStateValue error = new InAppCallback.ErrorStateValue("c2s", "7", "Buy failed.");
					resultPostInApp(3, pid, quantity, uid, addtionalInfo, error);
			}

			// The flag is kept only after code 0; any failure clears it so that a later restore is
			// not blocked.
			useRestoring = responseCode == 0 ? useRestoring : false;
		}

		@Override
		public void onRestoreTransactionResponse(int responseCode) {
			LogI("onRestoreTransactionResponse");
			useRestoring = false;
		}

		@Override
		public void onError(int responseCode, int errorMessageCode) {
			LogI("onError : " + responseCode + "-" + errorMessageCode);
			useRestoring = false;
			String errorMessage = "Buy failed.";
			if(responseCode == 6) {
				switch(errorMessageCode) {
				case 2:
					errorMessage = "Sync response error.";
					break;
				case 6:
					errorMessage = "Async response error.";
					break;
				case 8:
					errorMessage = "Not available billing.";
					break;
				case 7:
					errorMessage = "Developer payload is nothing.";
					break;
				case 5:
					errorMessage = "Verify error.";
					break;
				case 1:
					errorMessage = "Connect Failed.";
					break;
				case 9:
					errorMessage = "Examplesoft server connect failed.";
					break;
				}
			}
			
			InAppCallback.ErrorStateValue error = new InAppCallback.ErrorStateValue(responseCode, errorMessageCode, errorMessage);
			resultPostInApp(3, pid, quantity, uid, addtionalInfo, error);
		}

		@Override
		public void onPurchaseStateChange() {
			LogI("onPurchaseStateChange");
			processPurchasedData();	

			useRestoring = false;
		}
	}
}
