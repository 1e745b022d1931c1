/*
 * Runs in-app purchases for one store on top of DefaultBilling. A purchase hands product and user
 * data to OZstoreBillingView through one shared Intent. Results come back through a local
 * BillingDatabase, which holds pending purchase rows and queued log payloads. processPurchasedData
 * takes the first pending row on a worker thread, routes it by the event name in column 5,
 * optionally verifies it with a server, keeps or deletes the row, and reports through
 * resultPostInApp. sendLog uploads the log queue on its own thread; iapInitialize must run before
 * iapBuyItem because it creates the Intent.
 */
package com.daldavel.module.inapp.ozstore;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;

import com.daldavel.module.hivepromotion.base.Android;
import com.daldavel.module.inapp.DefaultBilling;
import com.daldavel.module.inapp.InAppCallback;

import org.json.JSONException;
import org.json.JSONObject;

public class OZstoreBilling extends DefaultBilling
{
	/**
	 * When true, the next resume() processes any stored purchase row and then resets the flag to
	 * false; nothing in this class sets it to true.
	 */
	protected static boolean isCBSuccess;

	public static final String Ver = "2.10.0";
	
	/**
	 * Static, so every instance shares the one spinner; ProgressDialogShow replaces it and
	 * ProgressDialogDismiss closes whatever it refers to when its UI runnable runs.
	 */
	private static ProgressDialog progressDialog;
	/**
	 * Built once per initialize and reused by every purchase; each purchase overwrites the same
	 * extra keys, so no value from an earlier purchase survives.
	 */
	private static Intent billingViewIntent;
	/**
	 * Sent as the "state" extra, which tells the billing view to start a purchase.
	 */
	private static final int BUY_ITEM = 0;
	/**
	 * Static worker handles; a new job starts only when the previous thread of the same kind is no
	 * longer alive, and a call made while it runs is dropped, not queued.
	 */
	private static Thread sendThread;
	private static Thread logThread;
	
	public OZstoreBilling(Activity activity)
	{
		super(activity);
		// Overwrites the inherited version so the "libver" field of every posted payload carries
		// this module's version.
		VERSION = Ver;
	}

	@Override
	protected int iapInitialize(String[] productids, String appid, boolean autoVerify, int iCB)
	{
		LogI("initialize");
		
		OZstoreBilling.appid = appid;
        this.autoVerify = autoVerify;
        CallBackRef = iCB;
        
        // The appid extra is set only here, so it stays the same for every purchase until the next
        // initialize.
        billingViewIntent = new Intent(activity, OZstoreBillingView.class);
        billingViewIntent.putExtra("appid", appid);
        
        // Always reports success; nothing here can fail.
        return 1;
	}

	@Override
	protected void iapUninitialize()
	{
		LogI("uninitialize");
		
		CallBackRef = 0;
		appid = "";
		// After this, iapBuyItem needs a new iapInitialize because the Intent it fills is gone.
		billingViewIntent = null;
	}

	@Override
	protected void iapStoreStart()
	{
		LogI("StoreStart");
		
		// Both tables are read and the database closed before acting; a pending purchase takes
		// priority, and logs are uploaded here only when no purchase row is waiting.
		BillingDatabase bdb = new BillingDatabase(activity.getApplicationContext());
		String[][] previousPurchasedData = bdb.getPurchaseData();
		String[][] logData = bdb.getLogData();
		bdb.close();
		
		if (previousPurchasedData != null && previousPurchasedData.length > 0)
		{
			LogI("StoreStart - Found previous progress.");
			
			// processPurchasedData is handed to the dialog as the action to run for the unfinished
			// purchase.
			showPreviousProgressInfoDialog(activity, new Runnable() {
				public void run() { processPurchasedData(); }
		    });
		}
		else if (logData != null && logData.length > 0)
		{
			sendLog();
		}
	}

	@Override
	protected void iapStoreEnd()
	{
		LogI("StoreEnd");
		
		BillingDatabase bdb = new BillingDatabase(activity.getApplicationContext());
		String[][] logData = bdb.getLogData();
		bdb.close();
		
		if (logData != null && logData.length > 0)
		{
			sendLog();
		}
	}

	/**
	 * Restore does nothing here but log.
	 */
	@Override
	protected void iapRestoreItem(String extra)
	{
		LogI("RestoreItem");
	}
	
	@Override
	protected void iapBuyItem(final String pid, final int quantity, final String uid, final String addtionalInfo)
	{
		LogI("BuyItem");
		
		// Network state
		if (!checkNetworkState())
			return;
		
		// A leftover purchase row blocks a new purchase; the user is sent to finish the earlier
		// one, so two rows are not created side by side.
		BillingDatabase bdb;
		String[][] previousPurchasedData;
		bdb = new BillingDatabase(activity.getApplicationContext());
		previousPurchasedData = bdb.getPurchaseData();
		bdb.close();

		if (previousPurchasedData != null && previousPurchasedData.length > 0)
		{
			LogI("Found previous progress.");
			
			showPreviousProgressInfoDialog(activity, new Runnable() {
				public void run() { processPurchasedData(); }
			});
			return;
		}
		
		try
		{
			// The spinner covers the launch only; the finally block dismisses it once the launch
			// runnable has been posted, whether or not posting throws.
			ProgressDialogShow();
			
			activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Quantity travels as a string and isUseTestServer is forwarded, so the view
                    // can pick the matching server.
                    billingViewIntent.putExtra("state", BUY_ITEM);
                    billingViewIntent.putExtra("pid", pid);
                    billingViewIntent.putExtra("quantity", String.valueOf(quantity));
                    billingViewIntent.putExtra("uid", uid);
                    billingViewIntent.putExtra("addtionalInfo", addtionalInfo);
                    billingViewIntent.putExtra("isUseTestServer", isUseTestServer);

                    // NEW_TASK allows the start from this context, and CLEAR_TOP reuses an
                    // existing billing view in the task instead of stacking a second one.
                    billingViewIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    activity.startActivity(billingViewIntent);
                }
            });
		}
		finally
		{
		    ProgressDialogDismiss();
		}
	}
	
	@Override
	protected void iapBuyFinish()
	{
		LogI("BuyFinish, Send Log");
		// Moves only the first purchase row into the log table as a state-2 payload, deletes it,
		// then starts the upload; an empty table does nothing.
		BillingDatabase bdb = new BillingDatabase(activity.getApplicationContext());
		String[][] purchasedData = bdb.getPurchaseData();
		try
		{
			if (purchasedData != null && purchasedData.length > 0)
			{
				bdb.updateLogData(strPostDataBuilder(2, purchasedData[0]));
				bdb.deletePurchase(purchasedData[0][0]);
				bdb.close();
				sendLog();
			}
		}
		finally
		{
			bdb.close();
		}
	}

	@Override
	protected void pause()
	{
		LogI("pause");
		
	}

	@Override
	protected void resume()
	{
		LogI("resume");
		
		// Stored results are processed on resume only after the flag is raised; the flag is
		// cleared even when no row is found.
		if (isCBSuccess)
		{
			final BillingDatabase bdb = new BillingDatabase(activity.getApplicationContext());
			String[][] previousPurchasedData = bdb.getPurchaseData();
			bdb.close();

			if (previousPurchasedData != null && previousPurchasedData.length > 0)
			{
				processPurchasedData();
			}			
			isCBSuccess = false;
		}
	}
	
	private void processPurchasedData()
	{
		LogI("processPurchasedData");

		// Only one processing thread at a time; a second call while it runs returns at once.
		if (sendThread != null && sendThread.isAlive())
			return;
		
		sendThread = new Thread(new Runnable() {
			public void run()
			{
				BillingDatabase bdb = new BillingDatabase(activity.getApplicationContext());
				String[][] purchasedData = null;
				try
				{
					// Called from the worker thread; the show itself is posted to the UI thread.
					ProgressDialogShow();
					
					purchasedData = bdb.getPurchaseData();
					if (purchasedData != null && purchasedData.length > 0)
					{
						LogI("processPurchasedData - autoVerify : "+autoVerify);
						// Each row must have at least 13 columns (0 to 12). As used below: 0 row
						// key, 1 pid, 2 quantity as integer text, 3 uid, 5 event name, 6 and 7
						// error value and code, 8 local date, 9 cached verification response, 10
						// additional info, 11 ukey, 12 txid.
						for (int i=0; i < purchasedData.length; i++) {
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
							LogI("purchasedData["+i+"][11] : "+purchasedData[i][11]);
							LogI("purchasedData["+i+"][12] : "+purchasedData[i][12]);
						}
						// Only row 0 is handled per run; compareTo returning 0 means the strings
						// are equal.
						if ("onResultPurchase".compareTo(purchasedData[0][5]) == 0)
						{
							LogI("onResultPurchase");
							
							// 자동검증일 때.
							if (autoVerify)
							{
								// Column 9 caches the server's answer, so reprocessing the same
								// row reuses it instead of verifying again; the retry, default and
								// parse-failure paths reset it to null to force a new request.
								String responseStr = purchasedData[0][9];
								if (responseStr == null)
								{
									// Builds a state-1 verification payload, which has no "state"
									// or "marketerror" keys, and picks the endpoint by
									// isUseTestServer.
									responseStr = sendToServer(strPostDataBuilder(1, purchasedData[0]), isUseTestServer?Utility.getString(4):Utility.getString(3));
									
									// Store the verification response with the purchase.
									bdb.updatePurchase(
											purchasedData[0][0],
											purchasedData[0][1],
											purchasedData[0][2],
											purchasedData[0][3],
											purchasedData[0][4],
											purchasedData[0][5],
											purchasedData[0][6],
											purchasedData[0][7],
											purchasedData[0][8],
											responseStr,
											purchasedData[0][10],
											purchasedData[0][11],
											purchasedData[0][12]);
								}
								
								// A null response becomes an empty string, which JSONObject
								// rejects, so it ends in the catch block and is reported with code
								// "8".
								if (responseStr == null)
									responseStr = "";
								
								try
								{
									JSONObject json = new JSONObject(responseStr);
									int result = json.getInt("result");
									LogI("ErrorMsg : "+json.optString("errormsg"));
									
									// resultPostInApp codes used in this method: 2 on success, 3
									// on error, 4 on cancel and 5 on restore.
									switch (result)
									{
									// Success keeps the row in the database; iapBuyFinish is what
									// logs it and deletes it.
									case 0: // success
										bdb.close();
										ProgressDialogDismiss();
										resultPostInApp(2, purchasedData[0][1], Integer.valueOf(purchasedData[0][2]), purchasedData[0][3], purchasedData[0][10], makeSuccessStateValue(purchasedData[0]));
										break;
									case 1: // failed
										// A failed verification removes the row, so this purchase
										// is not verified again.
										bdb.deletePurchase(purchasedData[0][0]);
										bdb.close();
										ProgressDialogDismiss();
										InAppCallback.ErrorStateValue esv1 = new InAppCallback.ErrorStateValue("c2s", "1", "검증 실패");
										resultPostInApp(3, purchasedData[0][1], Integer.valueOf(purchasedData[0][2]), purchasedData[0][3], purchasedData[0][10], esv1);
										break;
									case 2: // retry
										// Retry keeps the row but clears the cached response, so
										// the next run asks the server again.
										bdb.updatePurchase(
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
												purchasedData[0][10],
												purchasedData[0][11],
												purchasedData[0][12]);
										bdb.close();
										ProgressDialogDismiss();
										InAppCallback.ErrorStateValue esv2 = new InAppCallback.ErrorStateValue("c2s", "2", "검증 요청이 원활하지 않습니다, 잠시 후 다시 시도해 주세요.");
										resultPostInApp(3, purchasedData[0][1], Integer.valueOf(purchasedData[0][2]), purchasedData[0][3], purchasedData[0][10], esv2);
										break;
									// Any other result code is treated like a retry, with the row
									// kept and the response cleared, but is reported with code
									// "3".
									default: // 예외처리.
										bdb.updatePurchase(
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
												purchasedData[0][10],
												purchasedData[0][11],
												purchasedData[0][12]);
										bdb.close();
										ProgressDialogDismiss();
										
										InAppCallback.ErrorStateValue esv3 = new InAppCallback.ErrorStateValue("c2s", "3", "서버 응답이 원활하지 않습니다, 잠시 후 다시 시도해 주세요.");
										resultPostInApp(3, purchasedData[0][1], Integer.valueOf(purchasedData[0][2]), purchasedData[0][3], purchasedData[0][10], esv3);
										break;
									}
								}
								catch (JSONException jsonE)
								{
									jsonE.printStackTrace();
									bdb.updatePurchase(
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
											purchasedData[0][10],
											purchasedData[0][11],
											purchasedData[0][12]);
									bdb.close();
									LogI("JSONObject Parse Failed : "+responseStr);
									ProgressDialogDismiss();
									InAppCallback.ErrorStateValue esv = new InAppCallback.ErrorStateValue("c2s", "8", "Wrong receive data. Please try again.");
									resultPostInApp(3, purchasedData[0][1], Integer.valueOf(purchasedData[0][2]), purchasedData[0][3], purchasedData[0][10], esv);
									// Returning still runs the finally block, which closes the
									// database and dismisses the spinner.
									return;
								}
							}
							// 수동검증일 때.
							else
							{
								// Without auto-verify the row is kept and success is reported at
								// once with the store data, leaving verification to the caller.
								bdb.close();
								ProgressDialogDismiss();
								resultPostInApp(2, purchasedData[0][1], Integer.valueOf(purchasedData[0][2]), purchasedData[0][3], purchasedData[0][10], makeSuccessStateValue(purchasedData[0]));
							}
						}
						else if ("onRestore".compareTo(purchasedData[0][5]) == 0)
						{
							LogI("onRestore");
							// A restore deletes its row and reports code 5.
							bdb.deletePurchase(purchasedData[0][0]);
							bdb.close();
							ProgressDialogDismiss();
							resultPostInApp(5, purchasedData[0][1], Integer.valueOf(purchasedData[0][2]), purchasedData[0][3], purchasedData[0][10], makeSuccessStateValue(purchasedData[0]));
						}
						else if ("onError".compareTo(purchasedData[0][5]) == 0)
						{
							LogI("onError");
							LogI("errorValue : "+purchasedData[0][6]+", errorCode : "+purchasedData[0][7]);
							
							// The error is queued as a state-2 log payload with "marketerror" set
							// to value-code before the row is deleted, and the message comes from
							// makeErrorMsg.
							bdb.updateLogData(strPostDataBuilder(2, purchasedData[0]));
							bdb.deletePurchase(purchasedData[0][0]);
							bdb.close();
							ProgressDialogDismiss();
							InAppCallback.ErrorStateValue esv = new InAppCallback.ErrorStateValue(purchasedData[0][6], purchasedData[0][7], makeErrorMsg(purchasedData[0][6], purchasedData[0][7]));
							resultPostInApp(3, purchasedData[0][1], Integer.valueOf(purchasedData[0][2]), purchasedData[0][3], purchasedData[0][10], esv);
						}
						else if ("onPurchaseCancel".compareTo(purchasedData[0][5]) == 0)
						{
							// A cancel deletes the row and reports code 4 with a fixed message.
							bdb.deletePurchase(purchasedData[0][0]);
							bdb.close();
							ProgressDialogDismiss();
							resultPostInApp(4, purchasedData[0][1], Integer.valueOf(purchasedData[0][2]), purchasedData[0][3], purchasedData[0][10], "User Canceled.");
						}
						else
						{
							// An unknown event name deletes the row and reports code "7".
							bdb.deletePurchase(purchasedData[0][0]);
							bdb.close();
							ProgressDialogDismiss();
							InAppCallback.ErrorStateValue esv = new InAppCallback.ErrorStateValue("c2s", "7", "Buy failed.");
							resultPostInApp(3, purchasedData[0][1], Integer.valueOf(purchasedData[0][2]), purchasedData[0][3], purchasedData[0][10], esv);
						}
					}
					else
					{
						LogI("processPurchasedData is nothing");
						bdb.close();
						ProgressDialogDismiss();
						return;
					}
				}
				finally
				{
					// Runs on every exit path, including those that already closed the database
					// and dismissed the spinner.
					bdb.close();
					ProgressDialogDismiss();
				}
			}
		});
		sendThread.start();
	}
		
	/**
	 * 로그서버 송신.
	 */
	private void sendLog()
	{
		LogI("sendLog");
		
		// Only one upload thread at a time; later calls return while it is alive.
		if (logThread != null && logThread.isAlive())
			return;
		
		logThread = new Thread(new Runnable() {
			public void run()
			{
				BillingDatabase bdb = new BillingDatabase(activity.getApplicationContext());
				try
				{
					String[][] logData = bdb.getLogData();
					for (int i=0; logData != null && i < logData.length; i++) {
						LogI("logData["+i+"][0] : "+logData[i][0]);
					}
					if (logData != null)
					{
						for (int i=0; i < logData.length; i++)
						{
							// Column 0 of each log row is the complete JSON payload; it is sent
							// unchanged and is also the key passed to deleteLogData.
							String responseStr = sendToServer(logData[i][0], isUseTestServer?Utility.getString(6):Utility.getString(5));
							// Stays -1 when the response is null or not valid JSON, so that row is
							// kept for a later upload.
							int result = -1;
							
							if (responseStr != null)
							{
								try
								{
									JSONObject json = new JSONObject(responseStr);
									result = json.getInt("result");
									LogI("ErrorMsg : "+json.optString("errormsg"));
								}
								catch (JSONException jsonE)
								{
									jsonE.printStackTrace();
								}
							}
							else
							{
								LogI("responseStr is null");
							}
							
							switch (result)
							{
							// Results 0 and 2 both remove the row; any other value, for example 1,
							// leaves it queued.
							case 0: // success
							case 2:
								bdb.deleteLogData(logData[i][0]);
								break;
							default:
								break;
							}
						}
					}
				}
				finally
				{
					bdb.close();
				}
			}
		});
		logThread.start();
	}

	/**
	 * ProgressDialog 생성.
	 */
	private ProgressDialog onCreateProgressDialog()
	{
		ProgressDialog progressdialog = new ProgressDialog(activity);
		progressdialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progressdialog.setMessage("결제 정보를 확인하고 있습니다...");
		// Cancelable, so the user can close the spinner with back.
		progressdialog.setCancelable(true);
		return progressdialog;
	}
	/**
	 * Synchronized on this instance, but the dialog work is posted to the UI thread; show
	 * exceptions are caught and printed.
	 */
	synchronized private void ProgressDialogShow()
	{
		LogI("Show Dialog");

		activity.runOnUiThread(new Runnable() {
			public void run()
			{
				try
				{
					progressDialog = onCreateProgressDialog();
					progressDialog.show();
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * If no dialog exists yet, dismiss throws inside the runnable and the catch only prints it.
	 */
	synchronized private void ProgressDialogDismiss()
	{
		LogI("Dismiss Dialog");
		activity.runOnUiThread(new Runnable() {
			public void run()
			{
				try
				{
					progressDialog.dismiss();
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
			}
		});
	}
	
	/**
	 * transcationState 1 builds a verification payload and 2 a log payload; any other value gives
	 * only the base fields. The inner state is 1 for onResultPurchase and 2 for every other event.
	 * Example: an onError row with value "1" and code "5" under state 2 gets "state" 2 and
	 * "marketerror" "1-5".
	 */
	private String strPostDataBuilder(int transcationState, String[] purchasedData)
	{
		JSONObject json = new JSONObject();
		String strMdn;
		String strMac;
		int state;
		
		strMdn = Android.getMobileDeviceNumber(activity);
		strMac = moduleData.getMacAddress();
		
		if ("onResultPurchase".compareTo(purchasedData[5]) == 0)
		{
			state = 1;
		}
		else
		{
			state = 2;
		}
		
		try
		{
			// 기본 json data 구성.
			json.put("market", "oz");
			json.put("appid", moduleData.getAppID());
			json.put("appversion", moduleData.getAppVersion());
			json.put("device", moduleData.getDeviceModel());
			json.put("udid", GetUDID());
			json.put("osversion", moduleData.getOSVersion());
			json.put("country", moduleData.getCountry());
			json.put("language", moduleData.getLanguage());
			// MAC and device number are left out, not sent as null, when unavailable.
			if (strMac != null) json.put("mac", strMac);
			if (strMdn != null) json.put("mdn", strMdn);
			json.put("androidid", moduleData.getDeviceID());
			json.put("uid", purchasedData[3]);
			json.put("did", moduleData.getDID());
			json.put("libver", VERSION);
			json.put("vid", getVID());
			json.put("addtionalInfo", purchasedData[10]);
			
			// The returned object replaces json, so the fields added below go on that object.
			json = moduleData.addNetworkDataFromJson(json);
			
			// 요청에 따른 다른 json data 구성.
			switch (transcationState)
			{
			case 1:
				json.put("apiver", 1);
				json.put("aid", appid);
				json.put("pid", purchasedData[1]);
				json.put("datelocal", purchasedData[8]);
				json.put("ukey", purchasedData[11]);
				json.put("txid", purchasedData[12]);
				break;
			case 2:
				json.put("apiver", 1);
				json.put("aid", appid);
				json.put("pid", purchasedData[1]);
				json.put("datelocal", purchasedData[8]);
				json.put("state", state);
				json.put("ukey", purchasedData[11]);
				json.put("txid", purchasedData[12]);
				if (state != 1)
					json.put("marketerror", purchasedData[6] + "-" + purchasedData[7]);
				break;
			default:
				break;
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		
		LogI("jsonObjectPostData : "+json.toString());
		return json.toString();
	}
	
	private String[] makeSuccessStateValue(String[] data)
	{
		// Fixed-size state value array expected by the callback.
		String[] stateValue = new String[42];
		// Slots not set here stay null.
		stateValue[0] = String.valueOf(4);
		stateValue[1] = "OZstore";
		stateValue[8] = data[8];
		stateValue[37] = data[11];
		stateValue[38] = data[12];
		return stateValue;
	}
	
	private String makeErrorMsg(String errorValue, String errorCode)
	{
		String msg = "구매요청에 실패 하였습니다.";
		
		// Both stay -1 unless parsing succeeds; because both parses share one try, a bad
		// errorValue leaves errorCode unparsed as well.
		int intErrorValue = -1;
		int intErrorCode = -1;
		
		try
		{
			intErrorValue = Integer.parseInt(errorValue);
			intErrorCode = Integer.parseInt(errorCode);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		
		// Only error value 1 has specific messages; any other value, or an unlisted code such as
		// 13, 14 or 19, keeps the generic message. Example: value "1" with code "6" gives the
		// monthly-limit message.
		switch (intErrorValue)
		{
		case 1:
			switch (intErrorCode)
			{
			case 1: msg = "미 등록된 서버 IP입니다."; break;
			case 2: msg = "고객님은 LGU+ 회원이 아닙니다. 사용이 불가합니다"; break;
			case 3: msg = "고객님은 단말정지 상태입니다."; break;
			case 4: msg = "고객님은 선불가입자 입니다."; break;
			case 5: msg = "해당 상품은 판매가 종료되었습니다"; break;
			case 6: msg = "월간 이용 한도금액이 초과되었습니다. 다음달에 이용해 주세요."; break;
			case 7: msg = "상품당 이용 한도금액이 초과되었습니다. 다음달에 이용해 주세요."; break;
			case 8: msg = "요금제에 따른 이용 한도가 초과되었습니다. 자세한 문의는 고객센터로 문의 주시기 바랍니다."; break;
			case 9: msg = "상품이 존재하지 않습니다."; break;
			case 10: msg = "상품의 잔여개수가 0개 입니다."; break;
			case 11: msg = "시스템 점검 중입니다."; break;
				
			case 12: msg = "테스트폰이 아닌데 검증 상품 구매가능 여부를 요청 할 경우"; break;
			case 15: msg = "이미 구매한 상품입니다."; break;
			case 16:
				msg = "판매자 싸이트 접속 실패입니다. 판매자에게 문의하세요."
					+ " 판매자 연락처는 상품 상세정보를 확인하세요.";
				break;
			case 17: msg = "만료일이 경과하였습니다."; break;
			case 18: msg = "해당 단말에서는 정식판 상품을 사용할 수 없습니다."; break;
			case 20: msg = "잘못된 메시지 형식입니다."; break;
			case 23: msg = "테스트 상품의 상태값이 미설정되어 있습니다."; break;
			case 24: msg = "요청하신 상품은 소멸성 아이템 상품이 아닙니다."; break;
			case 26: msg = "해당 국번은 차단대상입니다."; break;
			case 27: msg = "해당 상품은 구매가 불가능합니다."; break;
			case 28: msg = "상품 개발자 아이디가 일치하지 않습니다."; break;
			case 29: msg = "접속아이피는 해당 어플을 사용할 권한이 없습니다."; break;
			case 30: msg = "해당 URI에서 지원하지 않는 HTTP 메소드 입니다."; break;
			case 31: msg = "고객님의 안전한 구매를 위해 일시적으로 결제가 차단되었습니다. 궁금하신 사항은 고객센터(114)에 문의하세요."; break;
			case 32: msg = "해당 ukey는 존재하지 않습니다."; break;
			case 33: msg = "Ukey 유효 시간이 경과 되었습니다."; break;
			case 34: msg = "법인폰은 사용하실 수 없습니다."; break;
			}
			break;
		}
		return msg;
	}
}
