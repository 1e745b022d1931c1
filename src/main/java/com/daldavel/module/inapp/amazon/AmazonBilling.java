package com.daldavel.module.inapp.amazon;

import android.app.Activity;
import android.app.ProgressDialog;

import com.amazon.device.iap.PurchasingListener;
import com.amazon.device.iap.PurchasingService;
import com.amazon.device.iap.model.FulfillmentResult;
import com.amazon.device.iap.model.Product;
import com.amazon.device.iap.model.ProductDataResponse;
import com.amazon.device.iap.model.PurchaseResponse;
import com.amazon.device.iap.model.PurchaseUpdatesResponse;
import com.amazon.device.iap.model.Receipt;
import com.amazon.device.iap.model.UserDataResponse;
import com.daldavel.module.hivepromotion.base.Android;
import com.daldavel.module.inapp.DefaultBilling;
import com.daldavel.module.inapp.InApp;
import com.daldavel.module.inapp.InAppCallback;
import com.daldavel.module.manager.ModuleManager;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class AmazonBilling extends DefaultBilling 
{
	public static final String Ver = "2.14.2";
	
	private static AmazonInAppListener amazoninappListener = null;
	
	private static Thread sendThread = null;
	private static Thread logThread = null;
	
	private static ProgressDialog progressDialog = null;
	
	private static String pid = "";
	private static int quantity = 0;
	private static String uid = "";
	private static String additionalInfo = "";
	private static String[] pids = null;

	// 복원 요청(getPurchaseUpdates)이 진행 중인 동안 true
	private static boolean useRestoring = false;
	
	// 구매 응답 처리 후 true. resume 시 저장된 구매 정보를 처리하기 위함.
	static boolean isCBSuccess = false;
	
	// pause 상태에서는 구매 응답을 저장만 하고 resume 시 처리함
	private static boolean isPause = false;
	
	public AmazonBilling(Activity _activity)
	{
		super(_activity);
		
		VERSION = Ver;
		amazoninappListener = new AmazonInAppListener();
	}
	
	@Override
	protected int iapInitialize(String[] _pids, String _appid, boolean _autoVerify, int cbRef)
	{
		LogI("initialize");

		appid 		= _appid;
		autoVerify 	= _autoVerify;
		
		CallBackRef = cbRef;
		
		// Register Listener
		PurchasingService.registerListener(activity, amazoninappListener);
		
		// check sandbox mode
		LogI("IS_SANDBOX_MODE:" + PurchasingService.IS_SANDBOX_MODE);
		
		// getProductData
        pids = _pids;
        
        if( pids != null )
        {
        	Set<String> productSkus = new HashSet<String>();
            for( int i=0 ; i < pids.length ; i++ )
            {
            	productSkus.add(pids[i]);
            }
            
            PurchasingService.getProductData(productSkus);
        }
        
        return 1;
	}
	
	@Override
	protected void iapUninitialize()
	{
		LogI("uninitialize");
		
		CallBackRef		= 0;
		appid 			= "";
	}
	
	@Override
	protected void iapStoreStart()
	{
		LogI("StoreStart");
		
		BillingDatabase db = new BillingDatabase(activity.getApplicationContext());
		
		if(autoVerify == true)
		{
			String[][] sendedData = db.getSendedData();
			String[][] logData = db.getLogData();
			db.close();

			if( sendedData != null && sendedData.length > 0 )
			{
				LogI("StoreStart - Found previous progress.");
				showPreviousProgressInfoDialog(activity, new Runnable()
				{
					public void run()
					{
						processPurchasedData();
					}
				});
			}
			else if( logData != null && logData.length > 0 )
			{
				sendLog();
			}
		}
		else
		{
			String[][] purchasedData = db.getPurchaseData();
			String[][] logData = db.getLogData();
			db.close();

			if( purchasedData != null && purchasedData.length > 0 )
			{
				LogI("StoreStart - Found previous progress.");
				showPreviousProgressInfoDialog(activity, new Runnable()
				{
					public void run()
					{
						processPurchasedData();
					}
				});
			}
			else if( logData != null && logData.length > 0 )
			{
				sendLog();
			}
		}
	}
	
	@Override
	protected void iapStoreEnd()
	{
		LogI("StoreEnd");
		
		BillingDatabase db = new BillingDatabase(activity.getApplicationContext());

		String[][] logData = db.getLogData();
		db.close();

		if( logData != null && logData.length > 0 )
		{
			sendLog();
		}
	}
	
	@Override
	protected void iapRestoreItem(String _uid)
	{
		LogI("RestoreItem");
		
		if( checkNetworkState() == false )
		{
			return;
		}
		
		if(useRestoring)
		{
			LogI("Now being restored...");
			return;
		}
		
		useRestoring = true;
		uid = _uid;
		
		PurchasingService.getPurchaseUpdates(false);
	}
	
	@Override
	protected void iapBuyItem(String _pid, int _quantity, String _uid, String _additionalInfo)
	{
		LogI("BuyItem");
	
		// 이전 구매 요청이 처리되지 않고 새로운 구매 요청하는 상황 방지
		BillingDatabase db = new BillingDatabase(activity.getApplicationContext());
		String[][] purchasedData = db.getPurchaseData();
		db.close();

		if( purchasedData != null && purchasedData.length > 0 )
		{
			LogI("Found previous progress.");
			showPreviousProgressInfoDialog(activity, new Runnable()
			{
				public void run()
				{
					processPurchasedData();
				}
			});
			return;
		}
	
		// 구매 요청 시작
		pid = _pid;
		quantity = _quantity;
		uid = _uid;
		additionalInfo = _additionalInfo;
		
        PurchasingService.purchase(_pid);
	}
	
    @Override
    protected void iapBuyFinish()
    {
    	LogI("BuyFinish, Receive CB");
    	
		BillingDatabase db = new BillingDatabase(activity.getApplicationContext());
    	
    	try
    	{
				
        		if( autoVerify == true )
        		{
				String[][] sendedData = db.getSendedData();
				
				if( sendedData != null && sendedData.length > 0 )
				{
					db.deleteSendedData(sendedData[0][0]);
					db.close();
					
					if( sendedData.length > 1 )
					{
						processPurchasedData();
					}
					else
					{
						sendLog();
					}
				}
			}
			else
			{
				String[][] purchasedData = db.getPurchaseData();
				if( purchasedData != null && purchasedData.length > 0 )
				{
					// userid, receiptid, productid, requestid, marketplace, additionalInfo
					String LogData = strPostDataBuilder(2, purchasedData[0][1], purchasedData[0][2], purchasedData[0][3],
											purchasedData[0][6], purchasedData[0][10], purchasedData[0][9]);
					db.updateLogData(DefaultBilling.makeHash(LogData), LogData);
					db.deletePurchase(purchasedData[0][0]);
					db.close();
					
					if( purchasedData.length > 1 )
					{
						processPurchasedData();
					}
					else
					{
						sendLog();
					}
				}
			}
    	}
    	finally
		{
    			db.close();
    	}
    }
    
    @Override
    protected void pause() 
    {
    	LogI("pause");
    	isPause = true;
	}

    @Override
    protected void resume() 
    {
    	LogI("resume");

    	isPause = false;
    	
    	 PurchasingService.getUserData();
    	 
    	if (isCBSuccess)
    	{
    		LogI("resume = onPurchaseStateChange");
    		processPurchasedData();
    		useRestoring = false;
    		isCBSuccess = false;
    	}
    }
	

	private void processPurchasedData()
	{
		LogI("processPurchasedData");
		
		if(sendThread != null && sendThread.isAlive() == true)
		{
			LogI("processPurchasedData - sendThread is Alive, return");
			return;
		}

		sendThread = new Thread(new Runnable()
		{
			public void run()
			{
				BillingDatabase db = new BillingDatabase(activity.getApplicationContext());
				try
				{
					String responseStr = null;

					int resultCode = 0;

					int result = 0;
					String productID = null;
					int quantity = 0;
					String uid = null;
					
					String errormsg = null;
					String responsedata = null;
					String ptokn = null;

					if(autoVerify == true)
					{
						// a kept purchase row is verified from the sended table
						for(String[] row : db.getPurchaseData())
						{
							db.updateSendedData(row[0], row[1], row[4], row[3], row[8], row[2], row[5], row[6], row[7], row[8], row[9], row[10], row[11]);
							db.deletePurchase(row[0]);
						}
						String[][] sendedData = db.getSendedData();
						if(sendedData != null && resultCode != 2)
						{
							String sendData[] = db.makeSendedDataToArray(sendedData, 0);
							responseStr = sendVerifier("51", 0, null, null,"inapp-verify.example", sendData);

							if (responseStr != null)
							{
								try
								{
									JSONObject toBeParsed = new JSONObject(responseStr);
									LogI("response Value - " + responseStr);

									result = toBeParsed.getInt("result");
									productID = toBeParsed.optString("m_productID");
									quantity = toBeParsed.optInt("m_quantity");
									uid = toBeParsed.optString("uid");
									
									errormsg = toBeParsed.optString("errormsg");
									responsedata = toBeParsed.optString("responsedata");
									ptokn = toBeParsed.optString("ptokn");
								}
								catch(JSONException e)
								{
									e.printStackTrace();
									result = -1;
								}
							}
							else
							{
								LogI("response Value is null");
								result = -1;
							}

							switch(result)
							{
							case 0:
								boolean move = db.moveSendedData2LogData(sendedData[0]);

								if(move == true)
								{
									if(sendedData.length <= 1)
									{
										db.close();

										LogI("processPurchasedData - no more data to process. finish");
										resultPostInApp(0, productID, quantity, uid, ptokn, makeSuccessStateValue(1, sendedData[0]));// 구매 성공 콜백
										sendLog();
										return;
									}
								}
								else
								{
									LogI("processPurchasedData - DB move failed");
								}
								break;
							case 1:
							case -5:
								responsedata = "!!!!# Cannot found any PurchasedData #!!!!";
							case 2:
								db.updateSendedData(DefaultBilling.makeHash(sendedData[0][1]
										+ (result==2?errormsg:responsedata)), sendedData[0][1]
										+ (result==2?errormsg:responsedata));
								break;
							case -1:
								break;
							}
						}

						sendedData = db.getSendedData();
						if(sendedData != null && sendedData.length > 0)
						{
							responseStr = null;
							responseStr = sendVerifier("51", 0, null, null,
									"inapp-verify.example",
									db.makeSendedDataToArray(sendedData, 0));

							if (responseStr != null)
							{
								try
								{
									JSONObject toBeParsed = new JSONObject(responseStr);
									LogI("response Value - " + responseStr);

									result = 4;

									errormsg = toBeParsed.optString("errormsg");
									responsedata = toBeParsed.optString("responsedata");
									ptokn = toBeParsed.optString("ptokn");
								}
								catch(JSONException e)
								{
									e.printStackTrace();
								}
							}
							else
							{
								LogI("response Value is null");
							}

							switch(result)
							{
							case 0:
								break;
							case 1:
							case -5:
								responsedata = "!!!!# Cannot found any PurchasedData #!!!!";
								result = 2;
							case 2:
								resultCode = result;
								result = 0;
								db.updateSendedData(DefaultBilling.makeHash(sendedData[0][1]
												+ (resultCode==2?errormsg:responsedata)),
										sendedData[0][1]
												+ (resultCode==2?errormsg:responsedata));
								break;
							case -1:
								break;
							}
						}
					}
					else
					{
						String[][] purchasedData = db.getPurchaseData();
						if(purchasedData != null && resultCode != 2)
						{
							responseStr = sendVerifier("51", 0, null, null,
									"inapp-verify.example",
									db.makeSendedDataToArray(purchasedData, 0));

							if(responseStr == null)// 서버에서 데이터를 제대로 받지 못함(인터넷 연결 오류 등)
							{
								result = -1;
							}
							else
							{
								try
								{
									JSONObject jsonObject = new JSONObject(responseStr);
									LogI("response Value - " + responseStr);

									result = jsonObject.getInt("result");
									productID = jsonObject.optString("m_productID");
									quantity = jsonObject.optInt("m_quantity");
									uid = jsonObject.optString("uid");
									
									errormsg = jsonObject.optString("errormsg");
									responsedata = jsonObject.optString("responsedata");
									ptokn = jsonObject.optString("ptokn");
								}
								catch(JSONException e)
								{
									LogI(e.toString());
									e.printStackTrace();
									result = -1;
								}
							}

							switch(result)
							{
							case 0:
								boolean move = db.movePurchase2LogData(purchasedData[0]);
								if(move == true)
								{
									if(purchasedData.length <= 1)
									{
										db.close();

										LogI("processPurchasedData - no more data to process. finish");
										resultPostInApp(0, productID, quantity, uid, ptokn, makeSuccessStateValue(2, purchasedData[0]));// 구매 성공 콜백
										sendLog();
										return;
									}
								}
								else
								{
									LogI("processPurchasedData - DB move failed");
								}
								break;
							case 1:
							case -5:
								responsedata = "!!!!# Cannot found any PurchasedData #!!!!";
							case 2:
								db.updatePurchaseResultCode(purchasedData[0][0], 2,
										(result==2?errormsg:responsedata));
								break;
							case -1:
								break;
							}
						}
						
						purchasedData = db.getPurchaseData();
						if(purchasedData != null && purchasedData.length > 0)
						{
							responseStr = null;
							responseStr = sendVerifier("51", 0, null, null,
									"inapp-verify.example",
									db.makeSendedDataToArray(purchasedData, 0));

							if(responseStr != null)
							{
								try
								{
									JSONObject toBeParsed = new JSONObject(responseStr);
									LogI("response Value - " + responseStr);

									result = 5;

									errormsg = toBeParsed.optString("errormsg");
									responsedata = toBeParsed.optString("responsedata");
									ptokn = toBeParsed.optString("ptokn");
								}
								catch(JSONException e)
								{
									e.printStackTrace();
								}
							}
							else
							{
								LogI("response Value is null");
							}

							switch(result)
							{
							case 0:
								break;
							case 1:
							case -5:
								responsedata = "!!!!# Cannot found any PurchasedData #!!!!";
								result = 2;
							case 2:
								resultCode = result;
								result = 0;
								db.updatePurchaseResultCode(purchasedData[0][0], 2,
										(resultCode==2?errormsg:responsedata));
								break;
							case -1:
								break;
							}
						}
					}
					
					// 처리에 실패한 데이터가 남아 다음 처리에서 반복되지 않도록 함
					if(result == 0)
					{
						sendLog();
					}
					else
					{
						LogI("Cannot process Purchase Response so infinity error loop. so remove all data because these are getting from 1Market=");
						db.removeAllPurchaseData();
						db.removeAllSendedData();
					}
				}
				finally
				{
					db.close();
				}
			}
		});
		sendThread.start();
	}
	
	// the verify server's answer to a purchase row (strPostDataBuilder's verify body, posted to the zone's verify
	// server), or null; the market code, type, signature arguments and host are the older library's, unused here
	private String sendVerifier(String marketCode, int type, String signedData, String signature, String host, String[] row)
	{
		if (row == null)
			return null;
		ModuleManager.SERVER_STATE state = InApp.getServerState();
		int server = state == ModuleManager.SERVER_STATE.SANDBOX_SERVER ? Utility.STRING_SANDBOX_VERIFY_SERVER_NAME
			: state == ModuleManager.SERVER_STATE.STAGING_SERVER ? Utility.STRING_VERIFY_TEST_SERVER_NAME : Utility.STRING_VERIFY_SERVER_NAME;
		// userid, receiptid, productid, requestid, marketplace, additionalInfo of a sended (13 columns) or purchase row
		String body = row.length == 13 ? strPostDataBuilder(1, row[1], row[5], row[3], row[7], row[11], row[10])
			: strPostDataBuilder(1, row[1], row[2], row[3], row[6], row[10], row[9]);
		return sendToServer(body, Utility.getString(server));
	}
	
	private void sendLog()
	{
		LogI("sendLog");

		if(logThread != null && logThread.isAlive() == true)
			return;

		logThread = new Thread(new Runnable()
		{
			public void run()
			{
				BillingDatabase db = new BillingDatabase(activity.getApplicationContext());
				try
				{
					String postData;
					String responseStr;
	
					JSONObject toBeParsed;
	
					String[][] logData = db.getLogData();
					if(logData != null)
					{
						for(int y = 0; y < logData.length; y++)
						{
							LogI("logData["+y+"][1] : " + logData[y][1]);
						}
					}
					
					if(logData != null)
					{
						String serverURL;

						if(InApp.getServerState() == ModuleManager.SERVER_STATE.SANDBOX_SERVER)
						{
							serverURL = Utility.getString(30);
						}
						else
						{
							if(InApp.getServerState() == ModuleManager.SERVER_STATE.STAGING_SERVER)
							{
								serverURL = Utility.getString(7);
							}
							else
							{
								serverURL = Utility.getString(6);
							}
						}
	
						for(int i = 0; i < logData.length; i++)
						{
							postData = logData[i][1];
							responseStr = sendToServer(postData, serverURL);
	
							int resultLog = -1;
							if(responseStr != null)
							{
								try
								{
									toBeParsed = new JSONObject(responseStr);
									resultLog = toBeParsed.getInt("result");
									String errormsg = toBeParsed.optString("errormsg");
									LogI("ErrorMsg : " + errormsg);
								}
								catch(JSONException e)
								{
									e.printStackTrace();
								}
							}
							else
							{
								LogI("responseStr is null");
							}
							switch(resultLog)
							{
							case 0:
								db.deleteLogData(logData[i][0]);
								break;
							case 2:
								db.deleteLogData(logData[i][0]);
								break;
							}
						}
					}
				}
				finally
				{
					db.close();
				}
			}
		});
		logThread.start();
	}
	
	/*****************************************************************************************
	 * 함수명		: onCreateProgressDialog
	 * 하는일		: progrees dialog 생성
	 * 입력값		: 
	 * 리턴값		: 
	 ****************************************************************************************/
	private ProgressDialog onCreateProgressDialog() 
	{
		ProgressDialog pDialog = new ProgressDialog(activity);
		pDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		// setMessage로 메시지를 설정할 수 있습니다.
		pDialog.setMessage("Checking your billing information...");
		// setCancelable로 true를 설정하면 취소 버튼을 눌렀을 경우 바로 끌 수 있습니다.
		pDialog.setCancelable(true);

		return pDialog;
	}

	
	/*****************************************************************************************
	 * 함수명		: ProgressDialogShow
	 * 하는일		: progrees dialog 보여줌
	 * 입력값		: 
	 * 리턴값		: 
	 ****************************************************************************************/
	final synchronized void ProgressDialogShow() 
	{
		LogI("Show Dialog");
		if (progressDialog == null || !progressDialog.isShowing()) 
		{
			activity.runOnUiThread(new Runnable() 
			{

				public void run() 
				{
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
	}

	/*****************************************************************************************
	 * 함수명		: ProgressDialogDismiss
	 * 하는일		: progrees dialog 날림
	 * 입력값		: 
	 * 리턴값		: 
	 ****************************************************************************************/
	final synchronized void ProgressDialogDismiss() 
	{
		LogI("Dismiss Dialog");
		activity.runOnUiThread(new Runnable() 
		{
			public void run() 
			{
				try
				{
					if (progressDialog != null) 
					{
						progressDialog.dismiss();
					}
						
				} 
				catch(Exception e) 
				{
					e.printStackTrace();
				}
			}
		});
	}
	
	final String strPostDataBuilder(int type, String userId, String receiptId, String productId, String requestId, String marketPlace, String additionalInfo)
	{
		JSONObject jsonObjectPostData = new JSONObject();
		
		String mdn = Android.getMobileDeviceNumber(activity);
		String mac = moduleData.getMacAddress();

		try
		{
			jsonObjectPostData.put("market", "amazon");

			jsonObjectPostData.put("appid", moduleData.getAppID());
	
			jsonObjectPostData.put("appversion", moduleData.getAppVersion());

			jsonObjectPostData.put("device", moduleData.getDeviceModel());

			jsonObjectPostData.put("udid", GetUDID());

			jsonObjectPostData.put("osversion", moduleData.getOSVersion());

			jsonObjectPostData.put("country", moduleData.getCountry());

			jsonObjectPostData.put("language", moduleData.getLanguage());

			if(mac != null)
				jsonObjectPostData.put("mac", mac);
			
			if(mdn != null)
				jsonObjectPostData.put("mdn", mdn);

			jsonObjectPostData.put("androidid", moduleData.getDeviceID());

			jsonObjectPostData.put("uid", uid);

			jsonObjectPostData.put("did", moduleData.getDID());

			jsonObjectPostData.put("libver", VERSION);

			jsonObjectPostData.put("vid", getVID());

			jsonObjectPostData.put("apiver", 2);

			jsonObjectPostData.put("marketplace", marketPlace);

			jsonObjectPostData.put("additionalInfo", additionalInfo);

			jsonObjectPostData = moduleData.addNetworkDataFromJson(jsonObjectPostData);
			
			switch( type )
			{
				case 1:
					jsonObjectPostData.put("userid", userId);
					jsonObjectPostData.put("receiptid", receiptId);
					jsonObjectPostData.put("requestid", requestId);
					jsonObjectPostData.put("productid", productId);
					break;

				case 2:
					jsonObjectPostData.put("productid", productId);
					jsonObjectPostData.put("userid", userId);
					jsonObjectPostData.put("receiptid", receiptId);
					jsonObjectPostData.put("requestid", requestId);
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
	
    /*****************************************************************************************
	 * 함수명		: makeSuccessStateValue
	 * 하는일		: successData만들기
	 * 입력값		: 
	 * 리턴값		: successData
	 ****************************************************************************************/
	final String[] makeSuccessStateValue(int type, String[] data)
	{
		String[] ret = new String[41];
		
		ret[0]	= String.valueOf(10);	// Market Code
		ret[1]	= "Amazon";				// Market Name
		
		ret[21]	= data[3];				// Market Transaction ID
		ret[22]	= data[1];				// Product ID
		ret[23]	= type==1? data[5]:data[2];	// uid
		ret[24]	= type==1? data[7]:data[6];	// Signed Data
		
		ret[40]	= type==1? data[11]:data[10];	// Additional Info
		
		return ret;
	}
    
	private class AmazonInAppListener implements PurchasingListener
	{
		public String UserID = null;
		public String Marketplace = null;
		
	    /**
	     * <p>
	     * This is a callback for {@link PurchasingService.getUserData}.
	     * The requestId received at the {@link PurchasingService.getUserData} call will match the requestId received with
	     * this response.
	     * </p>
	     * 
	     * @param response
	     *            A container object that contains the request ID, the result, and a UserData object.
	     */
		@Override
		public void onUserDataResponse(UserDataResponse response)
		{
			LogI("onUserDataResponse: requestId (" + String.valueOf(response.getRequestId())+
                    ") userIdRequestStatus: " + String.valueOf(response.getRequestStatus()) + ")");
            
            final UserDataResponse.RequestStatus status = response.getRequestStatus();
            switch (status) 
            {
            	case SUCCESSFUL:
            		LogI("onUserDataResponse: get user id (" + response.getUserData().getUserId()
                    		+ ", marketplace (" + response.getUserData().getMarketplace() + ") ");
                    UserID = response.getUserData().getUserId();
                    Marketplace = response.getUserData().getMarketplace();
                	break;
        		case FAILED:
    	        case NOT_SUPPORTED:
                	LogI("onUserDataResponse failed, status code is " + status);
                    UserID = null;
                    Marketplace = null;
                	break;
            }
		}

	    /**
	     * <p>
	     * This is a callback for {@link PurchasingService.getProductData}.
	     * The requestId received at the {@link PurchasingService.getProductData} call will match the requestId received
	     * with this response.
	     * </p>
	     * 
	     * @param response
	     *            A container object that contains the requestId, request status, a map of unavailable skus, and a map
	     *            of the request product metadata.
	     */
		@Override
		public void onProductDataResponse(ProductDataResponse response)
		{   
	       LogI("onProductDataResponse: requestId (" + String.valueOf(response.getRequestId())+
                  ") userIdRequestStatus: " + String.valueOf(response.getRequestStatus()) + ")");
	    
	       final ProductDataResponse.RequestStatus status = response.getRequestStatus();
	       if (pids == null || pids == null || pids.length == 0) 
	       {
	           // Ignore callback
  	           return;
	       } 
		    
           switch (status) 
           {
           	   case SUCCESSFUL:
               		
      		 	LogI("onProductDataResponse: successful.  The item data map in this response includes the valid SKUs");
               	final Set<String> unavailableSkus = response.getUnavailableSkus();
      		    LogI("onProductDataResponse: " + unavailableSkus.size() + " unavailable skus");
      		    
               	LogI("onProductDataResponse response.getProductData() : " + String.valueOf(response.getProductData()));
               	LogI("onProductDataResponse response.getUnavailableSkus() : " + String.valueOf(response.getUnavailableSkus()));
               
               	try
               	{
               		Map<String, Product> productMap = response.getProductData();
               		if( !productMap.isEmpty())
               		{
               			InAppCallback.ItemList[] itemList = new InAppCallback.ItemList[pids.length];
               			
               			for( int i=0 ; i<pids.length ; i++ )
               			{
               				if(productMap.containsKey(pids[i]) == true)
               				{
               					itemList[i] = new InAppCallback.ItemList();
               					itemList[i].productID = productMap.get(pids[i]).getSku();
               					itemList[i].formattedString = productMap.get(pids[i]).getPrice();
               					itemList[i].localizedTitle = productMap.get(pids[i]).getTitle();
               					itemList[i].localizedDescription = productMap.get(pids[i]).getDescription();
               				}
               				else	// 아직 스토어에 등록되지 않은 상품인 경우
               				{
               					itemList[i] = new InAppCallback.ItemList();
               					itemList[i].productID = pids[i];
               					itemList[i].formattedString = "";
               					itemList[i].localizedTitle = "";
               					itemList[i].localizedDescription = "";
               				}
               			}
               			
               			resultPostInApp(1, "", 0, "", "", itemList);
               		}
               	}
               	catch( Exception e )
            	{
               		e.printStackTrace();
            	}
               
      		   break;
		   	   case FAILED:
	           case NOT_SUPPORTED:
      	   		LogI("onProductDataResponse: failed, status code is " + status+ ", should retry request");
      		   break;
           }
		}

		/**
	     * <p>
	     * This is a callback for {@link PurchasingService.getPurchaseUpdates}.
	     * The requestId received at the {@link PurchasingService.getPurchaseUpdates} call will match the requestId
	     * received with this response.
	     * </p>
	     * 
	     * @param response
	     *            A container object that contains the requestId, the request status, a list of valid receipts, a list
	     *            of receipt id that have been revoked for this user, a boolean to indicate if there are more receipts
	     *            that you can retrieve with the offset value and a UserData object.
	     */
		@Override
		public void onPurchaseUpdatesResponse(PurchaseUpdatesResponse response)
    	{
    		LogI("onPurchaseUpdatesResponse: requestId ("+response.getRequestId()
                    + ") purchaseUpdatesResponseStatus ("+ response.getRequestStatus()
                    + ") userId (" + response.getUserData().getUserId() + ")");
            
	        final PurchaseUpdatesResponse.RequestStatus status = response.getRequestStatus();
	        
	        String PurchaseID;
	        
    		BillingDatabase db = new BillingDatabase(activity.getApplicationContext());
    		try
    		{
		        switch (status)
		        {
		        	case SUCCESSFUL:
		        		LogI("onPurchaseUpdatesResponse - onPurchaseUpdatesResponse status : SUCCESSFUL");
				        UserID = response.getUserData().getUserId();
				        Marketplace = response.getUserData().getMarketplace();
				        if (response.getReceipts()!=null&&response.getReceipts().size()>0)
				        {
							for (final Receipt currentReceipt : response.getReceipts())
							{
								LogI("onPurchaseUpdatesResponse - currentReceipt = " + currentReceipt.getSku());
					            	            	
				 				PurchaseID = DefaultBilling.makeHash(currentReceipt.getReceiptId());

				 				db.updatePurchase(PurchaseID, UserID, currentReceipt.getReceiptId(), currentReceipt.getSku(), String.valueOf(5), null, response.getRequestId().toString(), "1", /*Last Payload = */uid, "", Marketplace);
				 				PurchasingService.notifyFulfillment(currentReceipt.getReceiptId(), FulfillmentResult.FULFILLED);
							}
							if(response.hasMore())
							{
								PurchasingService.getPurchaseUpdates(false);
							}
							else
							{
								useRestoring = false;
							}
				        }
				        else
				        {
				        	LogI("onPurchaseUpdatesResponse - receipts nothing");
				        	PurchaseID = DefaultBilling.makeHash(response.getRequestId().toString());
				        	db.updatePurchase(PurchaseID, UserID, "", "", String.valueOf(5), null, response.getRequestId().toString(), "1", /*Last Payload = */uid, "Orders Nothing", Marketplace);

				        	useRestoring = false;
				        }
				        break;
		        	case FAILED:
		        	case NOT_SUPPORTED:
			            LogI("onPurchaseUpdatesResponse: failed, status code is "+ status + ", should retry request");
	  		            PurchaseID = DefaultBilling.makeHash(response.getRequestId().toString());
	  		            db.updatePurchase(PurchaseID, UserID, "", "", String.valueOf(5), null, response.getRequestId().toString(), "1", /*Last Payload = */uid, "Orders Nothing", Marketplace);

	  		            useRestoring = false;
		        }
    		}
    		catch (Exception e) 
    		{
    			e.printStackTrace();
    		} 
    		finally
    		{
    			db.close();
    			processPurchasedData();
    		}
    	}

		/**
	     * <p>
	     * This is a callback for {@link PurchasingService.purchase}.
	     * The requestId received at the {@link PurchasingService.purchase} call will match the requestId received with
	     * this response.
	     * </p>
	     * 
	     * @param response
	     *            A container object that contains the requestId, request status, a receipt and a UserData object.
	     */
		@Override
    	public void onPurchaseResponse(PurchaseResponse response)
    	{
			String requestId = response.getRequestId().toString();
			String userId = response.getUserData().getUserId();
            PurchaseResponse.RequestStatus status = response.getRequestStatus();
		    
           LogI("onPurchaseResponse: requestId (" + requestId + ") userId (" + userId + ") purchaseRequestStatus (" + status + ")");
            
            Receipt receipt = response.getReceipt();
            String PurchaseID;
    		
    		BillingDatabase db = new BillingDatabase(activity.getApplicationContext());
    		try 
    		{
    			if(receipt == null)
    			{
		 			PurchaseID = DefaultBilling.makeHash(requestId);
    			}
    			else
    			{
		 			PurchaseID = DefaultBilling.makeHash(receipt.getReceiptId());
    			}
    			
		        switch (status) 
		        {
		        	case SUCCESSFUL:
		        		LogI("onPurchaseResponse - onPurchaseResponse status : SUCCESSFUL");
            	        UserID = response.getUserData().getUserId();
            	        Marketplace = response.getUserData().getMarketplace();
            		    
            	        // 영수증 정보 저장 (삭제 X)
            	        LogI("onPurchaseResponse: receipt json:" + String.valueOf(receipt.toJSON()));
            		    
            	        db.updatePurchase(PurchaseID, UserID, receipt.getReceiptId(), receipt.getSku(), String.valueOf(2), null, response.getRequestId().toString(), String.valueOf(quantity), uid, additionalInfo, Marketplace);
            	        PurchasingService.notifyFulfillment(receipt.getReceiptId(), FulfillmentResult.FULFILLED);

            	        break;
            		    
		        	case FAILED:
            	    case NOT_SUPPORTED:
            	    	LogI("onPurchaseResponse: failed so remove purchase request from local storage");
            	        if(receipt == null)
            	        	db.updatePurchase(PurchaseID, UserID, "", pid, String.valueOf(3), null, response.getRequestId().toString(), String.valueOf(quantity), uid, additionalInfo, Marketplace);
            	        else
            	        	db.updatePurchase(PurchaseID, UserID, receipt.getReceiptId(), receipt.getSku(), String.valueOf(3), null, response.getRequestId().toString(), String.valueOf(quantity), uid, additionalInfo, Marketplace);
            		    
            	        break;
		        
					case INVALID_SKU:
            	    	LogI("onPurchaseResponse: invalid SKU!.");

            	        if(receipt == null)
            	        	db.updatePurchase(PurchaseID, UserID, "", pid, String.valueOf(3), null, response.getRequestId().toString(), String.valueOf(quantity), uid, additionalInfo, Marketplace);
            	        else
            	        	db.updatePurchase(PurchaseID, UserID, receipt.getReceiptId(), receipt.getSku(), String.valueOf(3), null, response.getRequestId().toString(), String.valueOf(quantity), uid, additionalInfo, Marketplace);
            	        
						break;
            	        
		        	case ALREADY_PURCHASED:
            	        LogI("onPurchaseResponse: already purchased.");
            		    
            	        UserID = response.getUserData().getUserId();
            	        Marketplace = response.getUserData().getMarketplace();
            		    
            	        if(receipt == null)
            	        	db.updatePurchase(PurchaseID, UserID, "", pid, String.valueOf(5), null, response.getRequestId().toString(), String.valueOf(quantity), uid, additionalInfo, Marketplace);
            	        else
            	        {
            	        	db.updatePurchase(PurchaseID, UserID, receipt.getReceiptId(), receipt.getSku(), String.valueOf(5), null, response.getRequestId().toString(), String.valueOf(quantity), uid, additionalInfo, Marketplace);
            	        	PurchasingService.notifyFulfillment(receipt.getReceiptId(), FulfillmentResult.FULFILLED);
            	        }
						break;
          
		        }
    		}
    		catch (Exception e) 
    		{
    			e.printStackTrace();
    		}
    		finally
    		{
    	        db.close();

		        isCBSuccess = true;
		        
		        // pause 상태라면 resume 시 처리함
		        if ( isPause == false )
		        {
		        	processPurchasedData();
		        }
    		}
        }
	}
}
