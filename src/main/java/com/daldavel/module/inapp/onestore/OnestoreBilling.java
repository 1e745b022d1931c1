/*
 * Links the module's billing interface to a store PurchaseClient. Initialization posts device data
 * to a server picked by server state, reads back a license key and connects the client. The
 * connection listener then chains a billing-support check, an optional login and a product query,
 * which marks initialization done and reports the item list. A purchase runs the purchase flow,
 * consumes the item, stores a row in BillingDatabase and hands it to processPurchasedDataEx, which
 * reports the result, verifying it with the server first when autoVerify is set. Restore consumes
 * every owned purchase the same way, and iapBuyFinish turns the accepted row into a log that
 * sendLogEx uploads.
 */
package com.daldavel.module.inapp.onestore;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.daldavel.module.hivepromotion.base.Android;
import com.daldavel.module.inapp.DefaultBilling;
import com.daldavel.module.inapp.InApp;
import com.daldavel.module.inapp.InAppCallback;
import com.daldavel.module.manager.ModuleManager;
import com.onestore.iap.api.IapEnum;
import com.onestore.iap.api.IapResult;
import com.onestore.iap.api.ProductDetail;
import com.onestore.iap.api.PurchaseClient;
import com.onestore.iap.api.PurchaseData;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class OnestoreBilling extends DefaultBilling {

	/**
	 * Request codes passed to launchLoginFlowAsync and launchPurchaseFlowAsync; activityResult
	 * compares incoming request codes against them to tell login results from purchase results.
	 */
	private static final int LOGIN_REQUEST_CODE = 171001;
	private static final int PURCHASE_REQUEST_CODE = 172001;
	public static final String Ver = "2.15.1";
	/**
	 * Set only by the product query success listener and cleared by iapUninitialize;
	 * iapRestoreItem refuses with error 15 until it is true.
	 */
	private boolean					isSuccessInitialize	= false;
	/**
	 * Set by setDB whenever a consumed purchase is stored; resume uses it to run
	 * processPurchasedDataEx once and then clears it.
	 */
	private boolean					isCBSuccess			= false;
	/**
	 * True between iapStoreStart and iapStoreEnd (or iapUninitialize); restore requests outside
	 * that window return with no callback.
	 */
	private boolean isStore = false;
	/**
	 * Static worker handles: sendLogEx checks logThread and processPurchasedDataEx checks
	 * sendThread, and each returns early while its previous worker is still alive, so only one of
	 * each runs at a time.
	 */
	private static Thread						logThread;
	private static Thread						sendThread;
	private static Thread						initThread;
	private static ProgressDialog				progressDialog;
	/**
	 * Product ids from iapInitialize, read by loadAllProducts after billing support or login
	 * succeeds.
	 */
	private static String[]						pids;
	/**
	 * Product details cached by the product query listener; getPriceInItemList searches it to put
	 * a price into the developer payload.
	 */
	private static InAppCallback.ItemList[]		allItemList;

	public OnestoreBilling(Activity activity) {
		super(activity);
		// VERSION is sent as the libver field by strPostDataBuilder.
		VERSION = Ver;
	}

	@Override
	protected int iapInitialize(String[] ProductIDList, String appid, boolean autoVerify, int ref) {
		LogI("iapInitialize");
		this.appid = appid;
		this.autoVerify = autoVerify;
		this.CallBackRef = ref;
		pids = ProductIDList;

		/* 서버에서 원스토어 라이선스 키를 받아 PurchaseClient 연결 */
		initThread = new Thread(new Runnable() {
			public void run() {
				String requestDataUrl;
				String responseStr = null;

				// 서버 설정 모드에 따라 다른 서버로 전송
				if (InApp.getServerState() == ModuleManager.SERVER_STATE.SANDBOX_SERVER){
					requestDataUrl = Utility.getString(27);
				} else if (InApp.getServerState() == ModuleManager.SERVER_STATE.STAGING_SERVER) {
					requestDataUrl = Utility.getString(26);
				} else {
					requestDataUrl = Utility.getString(25);
				}

				// Type 0 builds the device-data body with apiver 5 and no transaction.
				responseStr = sendToServer(strPostDataBuilder(0, null), requestDataUrl);

				if (!TextUtils.isEmpty(responseStr)) {
					try {
						LogI("iapInitialize init network responseStr : " + responseStr);
						JSONObject jsonResponseData = new JSONObject(responseStr);

						// has() plus the emptiness check means both a missing key and an empty
						// value skip the connection.
						if (jsonResponseData.has("onestore_license_key") && !TextUtils.isEmpty(jsonResponseData.optString("onestore_license_key"))) {
							String licenseKey 	= jsonResponseData.optString("onestore_license_key");
							mPurchaseClient 	= new PurchaseClient(activity, licenseKey);
							// The outcome arrives in mServiceConnectionListener, whose onConnected
							// starts the billing-support check.
							mPurchaseClient.connect(mServiceConnectionListener);
						}
					} catch (JSONException e) {
						LogI("iapInitialize init network JSONException");
						e.printStackTrace();
						return;
					} catch (Exception e) {
						LogI("iapInitialize init network Exception");
						e.printStackTrace();
						return;
					}
				} else {
					LogI("iapInitialize init network responseStr is null");
				}

			}
		});
		initThread.start();

		return 1;
	}

	@Override
	protected void iapUninitialize() {
		LogI("uninitialize");
		isStore = false;
		isSuccessInitialize = false;
		pids = null;
		allItemList = null;
		CallBackRef = 0;
		appid = "";
		
		if (mPurchaseClient != null)
			mPurchaseClient.terminate();
	}

	@Override
	protected void iapStoreStart() {
		LogI("StoreStart");
		isStore = true;
		// Both tables are read and the database closed before any worker thread opens its own
		// connection.
		BillingDatabase mDB = new BillingDatabase(activity.getApplicationContext());
		String[][] purchasedData = mDB.getPurchaseData();
		String[][] logData = mDB.getLogData();
		mDB.close();

		if (purchasedData != null && purchasedData.length > 0) {
			LogI("StoreStart - Found previous progress.");
			showPreviousProgressInfoDialog(activity, new Runnable() {
				@Override
				public void run() {
					processPurchasedDataEx();
				}
			});
		} else {
			if (logData != null && logData.length > 0) {
				sendLogEx();
			}
		}
	}

	@Override
	protected void iapStoreEnd() {
		LogI("StoreEnd");
		isStore = false;
		BillingDatabase mDB = new BillingDatabase(activity.getApplicationContext());
		String[][] logData = mDB.getLogData();
		mDB.close();

		if (logData != null && logData.length > 0) {
			sendLogEx();
		}
	}

	@Override
	protected void iapRestoreItem(final String uid) {
		LogI("RestoreItem");
		if( !isStore ) {
			LogI("not in Store");
			return;
		}

		if( !isSuccessInitialize ) {
			LogI("initialize failed");
			resultPostInApp(3, "", 0, uid, "", new InAppCallback.ErrorStateValue("c2s", "15", "Initialize setup error."));
			return;
		}

		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				try {
					loadPurchase();
				} catch (Exception e) {
					e.printStackTrace();
					// Any exception while starting the query is reported as code 3 with error 11.
					InAppCallback.ErrorStateValue errorStateValue = new InAppCallback.ErrorStateValue("c2s", "11", "Wrong request data.");
	                resultPostInApp(3, "", 0, uid, "", errorStateValue);
				}
				
			}

		});
	}

	@Override
	protected void iapBuyItem(final String pid, final int quantity, final String uid, final String info) {
		
		LogI("BuyItem");
		BillingDatabase mDB = new BillingDatabase(activity.getApplicationContext());
		final String[][] purchasedData = mDB.getPurchaseData();
		mDB.close();

		if (purchasedData != null && purchasedData.length > 0) {
			LogI("Found previous progress.");
			showPreviousProgressInfoDialog(activity, new Runnable() {
				@Override
				public void run() {
					processPurchasedDataEx();
				}
			});
		} else {

			ProgressDialogShow();

			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					Bundle bundle = new Bundle();
					bundle.putString("pid", pid);
					bundle.putString("quantity", String.valueOf(quantity));
					bundle.putString("uid", uid);
					// A null info becomes "", but checkValidation rejects an empty additionalInfo,
					// so such a request ends with error 11.
					bundle.putString("additionalInfo", TextUtils.isEmpty(info)?"":info);
					requestPurchaseItemEx(bundle);
				}
			});

		}

	}

	@Override
	protected void iapBuyFinish() {
		LogI("BuyFinish");
		BillingDatabase mDB = new BillingDatabase(activity.getApplicationContext());
		String[][] purchasedData = mDB.getPurchaseData();
		try {
			if (purchasedData != null) {
				if (purchasedData.length > 0) {
					
					// accept 로그를 logdata에 저장한다.
					mDB.updateLogData(strPostDataBuilder(2, purchasedData[0]));
					// purchasedata를 삭제 한다.
					mDB.deletePurchase(purchasedData[0][0]);
					
					mDB.close();
					
					// 로그 전송한다.
					sendLogEx();
				}
			}
		} finally {
			// Closes the database on the paths where no row exists or a call throws.
			mDB.close();
		}
	}

	@Override
	protected void pause() {
		LogI("pause");

	}

	@Override
	protected void resume() {
		
		LogI("resume");
		if (isCBSuccess) {
			BillingDatabase mDB = new BillingDatabase(activity.getApplicationContext());
			String[][] purchasedData = mDB.getPurchaseData();
			mDB.close();

			if (purchasedData != null && purchasedData.length > 0) {
				processPurchasedDataEx();
			}
			isCBSuccess = false;
		}
		
	}
	
    @Override
	protected void iapUseTestServer() {
		super.iapUseTestServer();
		
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
			}
		});
		
	}
    
    
	/**
	 * Reads the static appid set by iapInitialize. All three values must be non-empty: pid
	 * "gem_10" with additionalInfo "" gives false. Quantity and uid are not checked.
	 */
	private boolean checkValidation(Bundle bundle) {
		String appid = OnestoreBilling.appid;
		String pid = bundle.getString("pid");
		String additionalInfo = bundle.getString("additionalInfo");
		
		boolean result = false;
		
		if( !TextUtils.isEmpty(appid) && !TextUtils.isEmpty(pid) && !TextUtils.isEmpty(additionalInfo) )
			result = true;
		
		if( result )
			LogI("checkValidation true");
		else
			LogI("checkValidation false");
		
		return result;
	}
	
	/**
	 * Writes one purchase row whose columns follow the layout listed above makeSuccessStateValue;
	 * the key is makeHash of the current milliseconds. Column 9, the stored server reply, starts
	 * null so processPurchasedDataEx knows it must contact the server.
	 */
	private void setDB(String result, Bundle bundle, String strPurchaseData, String strDataSignature, String orderId, String packageName ) {
		
		isCBSuccess = true;
		BillingDatabase mDB = new BillingDatabase(activity.getApplicationContext());

		mDB.updatePurchase(makeHash(String.valueOf(System.currentTimeMillis())),
						   bundle.getString("pid"),
						   bundle.getString("quantity"),
						   bundle.getString("uid"),
						   strPurchaseData,
						   result,
						   strDataSignature,
						   orderId,
						   packageName,
						   null,
						   bundle.getString("additionalInfo"));
		mDB.close();

		ProgressDialogDismiss();
	}
	
	/**
	 * Column 0 of each log row is a complete request body that is posted unchanged. Reply result 0
	 * or 2 deletes the row; 1, a missing reply, a reply without result, or any other value keeps
	 * the row for the next call.
	 */
	private void sendLogEx() {
		LogI("sendLogEx");
		if (logThread != null && logThread.isAlive()) {
			return;
		}

		logThread = new Thread(new Runnable() {
			public void run() {
				BillingDatabase mDB = new BillingDatabase(activity.getApplicationContext());
				String requestDataUrl = "";

				try {
					String[][] logData = mDB.getLogData();
					for (int i = 0; i < logData.length; i++) {
						LogI("logData[" + i + "][0] : " + logData[i][0]);
					}

					if (logData != null) {

						// 서버 설정 모드에 따라 다른 서버로 전송
						if (InApp.getServerState() == ModuleManager.SERVER_STATE.SANDBOX_SERVER){
							requestDataUrl = Utility.getString(24);
						} else if (InApp.getServerState() == ModuleManager.SERVER_STATE.STAGING_SERVER) {
							requestDataUrl = Utility.getString(6);
						} else {
							requestDataUrl = Utility.getString(5);
						}

						for (int i = 0; i < logData.length; i++) {
							String responseStr = sendToServer(logData[i][0], requestDataUrl);
							
							// Stays -1 when the reply is null or has no integer result; no case
							// matches -1, so the row is kept.
							int result = -1;
	                        if (responseStr != null) {
	                            try {
	                                JSONObject jsonResponseData = new JSONObject(responseStr);

	                                // Response Data result
	                                result = jsonResponseData.getInt("result");
	                                LogI("ErrorMsg : " + jsonResponseData.optString("errormsg"));
	                            } catch (JSONException e) {
	                                e.printStackTrace();
	                            }
	                        } else {
	                        	LogI("responseStr is null");
	                        }
							
							switch (result) {
							case 0: // 성공
								mDB.deleteLogData(logData[i][0]);
								break;
							case 1: // Invalid 상태 (서버 검증 잘못됨)
								break;
							case 2: // appid, uuid가 잘못됨
								mDB.deleteLogData(logData[i][0]);
								break;
							}
						}
					}
				} catch (Exception e) {
					LogI("sendLogEx exception");
					e.printStackTrace();
				} finally {
					mDB.close();
				}
			}
		});
		logThread.start();
	}

	/**
	 * Cancelable, so the user can close the spinner with the back key.
	 */
	private ProgressDialog onCreateProgressDialog() {
		ProgressDialog progress = new ProgressDialog(activity);
		progress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progress.setMessage("결제 정보를 확인하고 있습니다...");
		progress.setCancelable(true);
		return progress;
	}

	/**
	 * Creation and show are posted to the UI thread because callers include worker threads such as
	 * processPurchasedDataEx. An exception from show, for example when the activity is gone, is
	 * caught and logged.
	 */
	private synchronized void ProgressDialogShow() {
		LogI("Show Dialog");
		if (progressDialog == null || !progressDialog.isShowing()) {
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

	}

	/**
	 * Always posted to the UI thread; the null check runs there, so dismissing before any dialog
	 * was shown does nothing.
	 */
	private synchronized void ProgressDialogDismiss() {
		LogI("Dismiss Dialog");
		activity.runOnUiThread(new Runnable() {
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
	 * Builds the JSON body shared by initialization (type 0), verification (type 1) and acceptance
	 * logs (type 2). From a purchase row it reads column 3 as uid, 10 as additionalInfo and 4 as
	 * the transaction JSON made by getTransactionData. Any exception is caught and the object
	 * built so far is still returned.
	 */
	private String strPostDataBuilder(int api, String[] purchasedData) {
		LogI("strPostDataBuilder");
		JSONObject jsonObjectPostData = new JSONObject();

		String mdn = Android.getMobileDeviceNumber(activity);
		String macAddress = moduleData.getMacAddress();

		try {
			jsonObjectPostData.put("market", "tstore");
			jsonObjectPostData.put("appid", moduleData.getAppID());
			jsonObjectPostData.put("appversion", moduleData.getAppVersion());
			jsonObjectPostData.put("device", moduleData.getDeviceModel());
			jsonObjectPostData.put("udid", GetUDID());
			jsonObjectPostData.put("osversion", moduleData.getOSVersion());
			jsonObjectPostData.put("country", moduleData.getCountry());
			jsonObjectPostData.put("language", moduleData.getLanguage());
			// Mac and mdn are left out when null rather than sent as JSON null.
			if (macAddress != null)
				jsonObjectPostData.put("mac", macAddress);

			if (mdn != null)
				jsonObjectPostData.put("mdn", mdn);

			jsonObjectPostData.put("androidid", moduleData.getDeviceID());
			if( purchasedData != null )
				jsonObjectPostData.put("uid", purchasedData[3]);
			jsonObjectPostData.put("did", moduleData.getDID());
			jsonObjectPostData.put("libver", VERSION);
			jsonObjectPostData.put("vid", getVID());
			if( purchasedData != null )
				jsonObjectPostData.put("additionalInfo", purchasedData[10]);
			
			// Network Type을 넣어준다.
			jsonObjectPostData = moduleData.addNetworkDataFromJson(jsonObjectPostData);

			// Types 1 and 2 add the transaction by parsing column 4. If that text is "" the parse
			// throws and the body goes out without apiver, tstore_appid or transaction.
			switch (api) {
			case 0:
				jsonObjectPostData.put("apiver", 5);
				break;
			case 1:
			case 2:
				jsonObjectPostData.put("apiver", 5);
				jsonObjectPostData.put("tstore_appid", appid);
				jsonObjectPostData.put("transaction", new JSONObject(purchasedData[4]));
				break;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		LogI("jsonObjectPostData : " + jsonObjectPostData.toString());

		return jsonObjectPostData.toString();
	}

	/* 컬럼명
	 * 0 keyString
	 * 1 strProductID( = pid)
	 * 2 strNumToBuy
	 * 3 strGameUserID
	 * 4 strPurchaseData
	 * 5 result
	 * 6 strDataSignature
	 * 7 orderID
	 * 8 packageName
	 */
	private String[] makeSuccessStateValue(String[] _purchasedData) {
		String[] errorInfo = new String[42];

		errorInfo[0] = String.valueOf(2);
		errorInfo[1] = "Tstore";
		errorInfo[4] = _purchasedData[4];

		return errorInfo;
	}
	
	/**
	 * Created on initThread only after the server returns a license key, so it is null until then;
	 * requestPurchaseItemEx, consumeItem and the load methods check for that before use.
	 */
	private PurchaseClient 									mPurchaseClient;
	
	PurchaseClient.ConsumeListener 		mConsumeListener 						= null;
	
	/**
	 * onConnected starts checkBillingSupportedAndLoadProducts; a needed update launches the update
	 * or install flow; a disconnect is only logged.
	 */
	PurchaseClient.ServiceConnectionListener mServiceConnectionListener = new PurchaseClient.ServiceConnectionListener() {
		public void onErrorNeedUpdateException() {
			LogI("ServiceConnectionListener onErrorNeedUpdateException");
			updateOrInstallOneStoreService();
		}

		public void onDisconnected() {
			LogI("ServiceConnectionListener onDisconnected");
		}

		public void onConnected() {
			LogI("ServiceConnectionListener onConnected");
			checkBillingSupportedAndLoadProducts();
		}
	};
	
	/**
	 * Success loads the products named by pids. RESULT_NEED_LOGIN asks the user to log in. Every
	 * other error only dismisses and logs, so isSuccessInitialize stays false and no callback is
	 * sent.
	 */
	PurchaseClient.BillingSupportedListener mBillingSupportedListener 		= new PurchaseClient.BillingSupportedListener() {
		public void onErrorSecurityException() {
			ProgressDialogDismiss();
			LogI("isBillingSupportedAsync onErrorSecurityException, 비정상 앱에서 결제가 요청되었습니다");
		}

		public void onErrorRemoteException() {
			ProgressDialogDismiss();
			LogI("isBillingSupportedAsync onErrorRemoteException, 원스토어 서비스와 연결을 할 수 없습니다");
		}

		public void onErrorNeedUpdateException() {
			ProgressDialogDismiss();
			LogI("isBillingSupportedAsync onErrorNeedUpdateException, 원스토어 서비스앱의 업데이트가 필요합니다");
		}

		public void onError(IapResult paramIapResult) {
			ProgressDialogDismiss();
			LogI("isBillingSupportedAsync onError, " + paramIapResult.toString());

			if (IapResult.RESULT_NEED_LOGIN == paramIapResult) {
				loadLoginFlow();
			}
		}

		public void onSuccess() {
			ProgressDialogDismiss();
			LogI("isBillingSupportedAsync onSuccess");
			loadAllProducts(pids);
		}
	};
	
	/**
	 * Login success resumes the same product load as billing-support success; login errors end the
	 * chain there.
	 */
	PurchaseClient.LoginFlowListener mLoginFlowListener 					= new PurchaseClient.LoginFlowListener() {
		public void onErrorSecurityException() {
			LogI("launchLoginFlowAsync onError, 비정상 앱에서 결제가 요청되었습니다");
			ProgressDialogDismiss();
		}

		public void onErrorRemoteException() {
			LogI("launchLoginFlowAsync onError, 원스토어 서비스와 연결을 할 수 없습니다");
			ProgressDialogDismiss();
		}

		public void onErrorNeedUpdateException() {
			LogI("launchLoginFlowAsync onError, 원스토어 서비스앱의 업데이트가 필요합니다");
			ProgressDialogDismiss();
			updateOrInstallOneStoreService();
		}

		public void onError(IapResult paramIapResult) {
			LogI("launchLoginFlowAsync onError, " + paramIapResult.toString());
			ProgressDialogDismiss();
		}

		public void onSuccess() {
			LogI("launchLoginFlowAsync onSuccess");
			ProgressDialogDismiss();
			loadAllProducts(pids);
		}
	};

	/**
	 * Each ProductDetail becomes an ItemList. The price text goes into formattedString, which
	 * getPriceInItemList later reads for the payload, and the product type goes into
	 * localizedDescription. Code 1 is reported with the count before the array is cached in
	 * allItemList.
	 */
	PurchaseClient.QueryProductsListener mQueryProductsListener 			= new PurchaseClient.QueryProductsListener() {
		public void onSuccess(List<ProductDetail> paramList) {
			LogI("queryProductsAsync onSuccess, productDetails : " + paramList.toString());

			isSuccessInitialize = true;
			
			if (paramList != null) {
				try {
					InAppCallback.ItemList[] ary = new InAppCallback.ItemList[paramList.size()];

					int i = 0;

					for (ProductDetail paramProductDetailex : paramList) {

						ary[i] = new InAppCallback.ItemList();

						ary[i].productID = paramProductDetailex.getProductId();
						ary[i].formattedString = paramProductDetailex.getPrice();
						ary[i].localizedTitle = paramProductDetailex.getTitle();
						ary[i].localizedDescription = paramProductDetailex.getType();
						i++;
					}

					resultPostInApp(1, "", paramList.size(), "", "", ary);

					allItemList = ary;
				} catch (Exception e) {
					e.printStackTrace();
					LogI("itemListData Exception : " + e.toString());
				}

			} else {
				LogI("productList is null");
			}
			ProgressDialogDismiss();
		}

		public void onErrorRemoteException() {
			LogI("queryProductsAsync onError, 원스토어 서비스와 연결을 할 수 없습니다");
			ProgressDialogDismiss();
		}

		public void onErrorSecurityException() {
			LogI("queryProductsAsync onError, 비정상 앱에서 결제가 요청되었습니다");
			ProgressDialogDismiss();
		}

		public void onErrorNeedUpdateException() {
			LogI("queryProductsAsync onError, 원스토어 서비스앱의 업데이트가 필요합니다");
			ProgressDialogDismiss();
			updateOrInstallOneStoreService();
		}

		public void onError(IapResult paramIapResult) {
			LogI("queryProductsAsync onError, " + paramIapResult.toString());
			ProgressDialogDismiss();
		}
	};

	/**
	 * Only purchases of the in-app product type go on to onLoadPurchaseInApp; results for other
	 * types are dropped after the dialog is dismissed.
	 */
	PurchaseClient.QueryPurchaseListener mQueryPurchaseListener 			= new PurchaseClient.QueryPurchaseListener() {
		public void onSuccess(List<PurchaseData> paramList, String productType) {
			LogI("queryPurchasesAsync onSuccess, " + paramList.toString());

			ProgressDialogDismiss();

			if (IapEnum.ProductType.IN_APP.getType().equalsIgnoreCase(productType)) {
				onLoadPurchaseInApp(paramList);
			}
		}

		public void onErrorRemoteException() {
			LogI("queryPurchasesAsync onErrorRemoteException, 원스토어 서비스와 연결을 할 수 없습니다");
			ProgressDialogDismiss();
		}

		public void onErrorSecurityException() {
			LogI("queryPurchasesAsync onErrorSecurityException, 비정상 앱에서 결제가 요청되었습니다");
			ProgressDialogDismiss();
		}

		public void onErrorNeedUpdateException() {
			LogI("queryPurchasesAsync onErrorNeedUpdateException, 원스토어 서비스앱의 업데이트가 필요합니다");
			ProgressDialogDismiss();
			updateOrInstallOneStoreService();
		}

		public void onError(IapResult paramIapResult) {
			LogI("queryPurchasesAsync onError, " + paramIapResult.toString());
			ProgressDialogDismiss();
		}
	};
	
	/**
	 * With no client it reports code 3 with error 15; with invalid data it reports error 11.
	 * Otherwise it starts the purchase flow with api version 5, the pid and a developer payload.
	 * Every flow error reports code 3 with error 11, and success hands the purchase and the
	 * original bundle to consumeItem.
	 */
	private void requestPurchaseItemEx(final Bundle selectedItem) {
		LogI("requestPurchaseItemEx");
		
		if( mPurchaseClient == null ) {
			LogI("PurchaseClient is not initialized");
			
			InAppCallback.ErrorStateValue errorState = new InAppCallback.ErrorStateValue("c2s", "15", "Initialize setup error.");
			resultPostInApp(3, selectedItem.getString("pid"), selectedItem.containsKey("quantity") ? Integer.valueOf(selectedItem.getString("quantity")) : 0,
							selectedItem.getString("uid"), selectedItem.getString("additionalInfo"), errorState);
			return;
		}
		
		if( !checkValidation( selectedItem ) ) {
			// 프로그레스 삭제
			ProgressDialogDismiss();
			
			InAppCallback.ErrorStateValue errorState = new InAppCallback.ErrorStateValue("c2s", "11", "Wrong request data.");
			resultPostInApp(3, selectedItem.getString("pid"), selectedItem.containsKey("quantity") ? Integer.valueOf(selectedItem.getString("quantity")) : 0,
							selectedItem.getString("uid"), selectedItem.getString("additionalInfo"), errorState);
			return;
		}
		
		// 프로그레스 생성
		ProgressDialogShow();
		// activityResult forwards RESULT_OK data for PURCHASE_REQUEST_CODE to this client's
		// handlePurchaseData.
		mPurchaseClient.launchPurchaseFlowAsync(5, activity, PURCHASE_REQUEST_CODE, selectedItem.getString("pid"), "", IapEnum.ProductType.IN_APP.getType(), getDeveloperPayload(selectedItem), "", false,
			new PurchaseClient.PurchaseFlowListener() {
				public void onErrorSecurityException() {
					LogI("launchPurchaseFlowAsync onErrorSecurityException, 비정상 앱에서 결제가 요청되었습니다");
					ProgressDialogDismiss();
					InAppCallback.ErrorStateValue errorState = new InAppCallback.ErrorStateValue("c2s", "11", "Error while purchasing");
					resultPostInApp(3, selectedItem.getString("pid"), selectedItem.containsKey("quantity") ? Integer.valueOf(selectedItem.getString("quantity")) : 0,
									selectedItem.getString("uid"), selectedItem.getString("additionalInfo"), errorState);
				}

				public void onErrorRemoteException() {
					LogI("launchPurchaseFlowAsync onErrorRemoteException, 원스토어 서비스와 연결을 할 수 없습니다");
					ProgressDialogDismiss();
					InAppCallback.ErrorStateValue errorState = new InAppCallback.ErrorStateValue("c2s", "11", "Error while purchasing");
					resultPostInApp(3, selectedItem.getString("pid"), selectedItem.containsKey("quantity") ? Integer.valueOf(selectedItem.getString("quantity")) : 0,
									selectedItem.getString("uid"), selectedItem.getString("additionalInfo"), errorState);
				}

				public void onErrorNeedUpdateException() {
					LogI("launchPurchaseFlowAsync onErrorNeedUpdateException");
					ProgressDialogDismiss();
					InAppCallback.ErrorStateValue errorState = new InAppCallback.ErrorStateValue("c2s", "11", "Error while purchasing");
					resultPostInApp(3, selectedItem.getString("pid"), selectedItem.containsKey("quantity") ? Integer.valueOf(selectedItem.getString("quantity")) : 0,
									selectedItem.getString("uid"), selectedItem.getString("additionalInfo"), errorState);
				}

				public void onError(IapResult paramIapResult) {
					LogI("launchPurchaseFlowAsync onError, paramIapResult : " + paramIapResult.toString());
					ProgressDialogDismiss();
					InAppCallback.ErrorStateValue errorState = new InAppCallback.ErrorStateValue("c2s", "11", "Error while purchasing");
					resultPostInApp(3, selectedItem.getString("pid"), selectedItem.containsKey("quantity") ? Integer.valueOf(selectedItem.getString("quantity")) : 0,
									selectedItem.getString("uid"), selectedItem.getString("additionalInfo"), errorState);
				}

				public void onSuccess(PurchaseData paramPurchaseData) {
					ProgressDialogDismiss();
					LogI("launchPurchaseFlowAsync onSuccess, paramPurchaseData : " + paramPurchaseData.toString());
					consumeItem(paramPurchaseData, selectedItem);
				}
			});
	}
	
	/**
	 * Has two callers: the purchase flow passes the request bundle, and restore passes null. Each
	 * consume error reports code 3 with error 11 built from the bundle. Success writes an
	 * onConsumed row through setDB.
	 */
	private void consumeItem(final PurchaseData paramPurchaseData, final Bundle selectedItem) {
		LogI("consumeItem() :: getProductId - " + paramPurchaseData.getProductId() + " getPurchaseId -" + paramPurchaseData.getPurchaseId());
		
		if( mPurchaseClient == null ) {
			LogI("PurchaseClient is not initialized");
			return;
		}
		
		mPurchaseClient.consumeAsync(5, paramPurchaseData, new PurchaseClient.ConsumeListener() {
			public void onErrorSecurityException() {
				LogI("consumeAsync onErrorSecurityException, 비정상 앱에서 결제가 요청되었습니다");
				
				InAppCallback.ErrorStateValue errorState = new InAppCallback.ErrorStateValue("c2s", "11", "Error while consuming.");
				resultPostInApp(3, selectedItem.getString("pid"), selectedItem.containsKey("quantity") ? Integer.valueOf(selectedItem.getString("quantity")) : 0,
								selectedItem.getString("uid"), selectedItem.getString("additionalInfo"), errorState);
			}

			public void onErrorRemoteException() {
				LogI("consumeAsync onErrorRemoteException, 원스토어 서비스와 연결을 할 수 없습니다");
				
				InAppCallback.ErrorStateValue errorState = new InAppCallback.ErrorStateValue("c2s", "11", "Error while consuming.");
				resultPostInApp(3, selectedItem.getString("pid"), selectedItem.containsKey("quantity") ? Integer.valueOf(selectedItem.getString("quantity")) : 0,
								selectedItem.getString("uid"), selectedItem.getString("additionalInfo"), errorState);
			}

			public void onErrorNeedUpdateException() {
				LogI("consumeAsync onErrorNeedUpdateException, 원스토어 서비스앱의 업데이트가 필요합니다");
				
				InAppCallback.ErrorStateValue errorState = new InAppCallback.ErrorStateValue("c2s", "11", "Error while consuming.");
				resultPostInApp(3, selectedItem.getString("pid"), selectedItem.containsKey("quantity") ? Integer.valueOf(selectedItem.getString("quantity")) : 0,
								selectedItem.getString("uid"), selectedItem.getString("additionalInfo"), errorState);
				updateOrInstallOneStoreService();
			}

			public void onError(IapResult paramIapResult) {
				LogI("consumeAsync onError, " + paramIapResult.toString());
				
				InAppCallback.ErrorStateValue errorState = new InAppCallback.ErrorStateValue("c2s", "11", "Error while consuming.");
				resultPostInApp(3, selectedItem.getString("pid"), selectedItem.containsKey("quantity") ? Integer.valueOf(selectedItem.getString("quantity")) : 0,
								selectedItem.getString("uid"), selectedItem.getString("additionalInfo"), errorState);
			}

			public void onSuccess(PurchaseData paramPurchaseData2) {
				// For a fresh purchase, quantity, uid and additionalInfo come from the request and
				// the pid from the purchase. The row is processed at once.
				if( selectedItem != null ) {
					LogI("consumeItem selectedItem is not null, paramPurchaseData : " + paramPurchaseData2.toString());
					
					Bundle bundle = new Bundle();
					bundle.putString("pid", paramPurchaseData2.getProductId());
					bundle.putString("quantity", selectedItem.getString("quantity"));
					bundle.putString("uid", selectedItem.getString("uid"));
					bundle.putString("additionalInfo", selectedItem.getString("additionalInfo"));

					// The result string "onConsumed" is what processPurchasedDataEx checks to
					// treat a row as a completed purchase. Signature, orderId and packageName
					// columns are left empty because the transaction JSON carries them.
					setDB("onConsumed", bundle, getTransactionData( paramPurchaseData2, bundle ), "", "", "");
					processPurchasedDataEx();
				} else if( selectedItem == null ) {
					LogI("consumeItem selectedItem is null, paramPurchaseData : " + paramPurchaseData2.toString());
					
					Bundle bundle = new Bundle();
					bundle.putString("pid", paramPurchaseData2.getProductId());
					bundle.putString("quantity", "1");
					
					try {
						JSONObject devPayload = new JSONObject(paramPurchaseData2.getDeveloperPayload());
						// A key absent from the payload is stored as null.
						bundle.putString("uid", devPayload.has("uid") ? devPayload.optString("uid") : null);
						bundle.putString("additionalInfo", devPayload.has("additionalInfo") ? devPayload.optString("additionalInfo") : null);
					} catch (JSONException e) {
						e.printStackTrace();
		                LogI("ConsumeListener onSuccess JSONException");
		                bundle.putString("uid", null);
		                bundle.putString("additionalInfo", null);
					} catch (Exception e) {
						e.printStackTrace();
		                LogI("ConsumeListener onSuccess Exception");
		                bundle.putString("uid", null);
		                bundle.putString("additionalInfo", null);
					}

					setDB("onConsumed", bundle, getTransactionData( paramPurchaseData2, bundle ), "", "", "");
				}
			}
		});
	}
	
	
	/**
	 * Only one worker runs at a time. The worker reads every row but acts only on row 0, so later
	 * rows wait for later calls.
	 */
	private void processPurchasedDataEx() {
		LogI("processPurchasedDataEx");
		if (sendThread != null && sendThread.isAlive()) {
			LogI("processPurchasedData - sendThread is Alive, return");
			return;
		}

		sendThread = new Thread(new Runnable() {
			public void run() {
				BillingDatabase mDB = new BillingDatabase(activity.getApplicationContext());

				try {
					
					// Shown from the worker thread; ProgressDialogShow posts the work to the UI
					// thread.
					ProgressDialogShow();
					
					String requestDataUrl = "";
					String[][] purchasedData = mDB.getPurchaseData();
					String responseStr = null;

					// The early return still runs the finally block, which closes the database and
					// dismisses the dialog.
					if (purchasedData == null) {
						LogI("purchasedData is nothing");
						// 전송 할 데이터가 없음
						return;
					}
					LogI("processPurchasedData(buy) - autoVerify : " + autoVerify);
					for (int i = 0; i < purchasedData.length; i++) {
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

					// 결과에 따라 분리해서 데이터를 보낸다.
					// 1. 성공, 2. 에러 (서버에 전송하여 응답이 올 경우) , 3.서버에 전송할 수 없는 에러

					if ("onConsumed".compareTo(purchasedData[0][5]) == 0) {
						LogI("onConsumed");
						if (autoVerify == true) {
							// server 아웃바운드 단계
							if (purchasedData[0][9] == null) {

								// 서버 설정 모드에 따라 다른 서버로 전송
								if (InApp.getServerState() == ModuleManager.SERVER_STATE.SANDBOX_SERVER){
									requestDataUrl = Utility.getString(23);
								} else if (InApp.getServerState() == ModuleManager.SERVER_STATE.STAGING_SERVER) {
									requestDataUrl = Utility.getString(4);
								} else {
									requestDataUrl = Utility.getString(3);
								}

								responseStr = sendToServer(strPostDataBuilder(1, purchasedData[0]), requestDataUrl);
								// The reply is saved to column 9 before it is parsed, so a
								// received reply survives if the game never gets the callback; a
								// null reply keeps column 9 null.
								mDB.updatePurchase(purchasedData[0][0], purchasedData[0][1], purchasedData[0][2], purchasedData[0][3], purchasedData[0][4], purchasedData[0][5], purchasedData[0][6], purchasedData[0][7], purchasedData[0][8], responseStr, purchasedData[0][10]);

							} else {
								// 네트워크를 타지 않았으나 로컬에 저장 된 데이터가 있는 경우
								// 이미 서버 응답은 받았으나 게임에서 CB를 못받은 상태 (게임에서 네트워크가 안되는 경우 등)
								responseStr = purchasedData[0][9];
							}

							try {
								// result is null, It is a network error
								if (responseStr == null) {
									// A missing reply becomes "", which makes the JSON constructor
									// throw, so a network failure takes the same catch path as an
									// unreadable reply.
									responseStr = "";
								}

								JSONObject jsonResponseData = new JSONObject(responseStr);
								// Response Data result
								int result = jsonResponseData.getInt("result");

								// errormsg 없는 경우도 있음
								LogI("ErrorMsg : " + jsonResponseData.optString("errormsg"));

								switch (result) {
								case 0: // 성공

									// On success the row is kept; iapBuyFinish logs it and deletes
									// it once the game accepts the result.
									mDB.close();
									ProgressDialogDismiss();
									resultPostInApp(2, purchasedData[0][1], Integer.valueOf(purchasedData[0][2]), purchasedData[0][3], purchasedData[0][10],
											makeSuccessStateValue(purchasedData[0]));
									break;
								case 1: // indalid 상태 (위변조)
								{
									// Result 1 deletes the row so it is not retried, then reports
									// error 1.
									mDB.deletePurchase(purchasedData[0][0]);

									mDB.close();
									ProgressDialogDismiss();
									InAppCallback.ErrorStateValue errorState = new InAppCallback.ErrorStateValue("c2s", "1", "검증 실패");

									resultPostInApp(3, purchasedData[0][1], Integer.valueOf(purchasedData[0][2]), purchasedData[0][3], purchasedData[0][10], errorState);
								}
									break;

								case 2: // appid, uuid가 잘못되었거나 msg received fail(일시적 에러)
								{
									// 이시점에서는 복원 item을 클라이언트에 보내지 않음
									mDB.updatePurchase(purchasedData[0][0], purchasedData[0][1], purchasedData[0][2], purchasedData[0][3], purchasedData[0][4], purchasedData[0][5], purchasedData[0][6], purchasedData[0][7], purchasedData[0][8], null, purchasedData[0][10]);

									mDB.close();
									ProgressDialogDismiss();
									InAppCallback.ErrorStateValue errorState = new InAppCallback.ErrorStateValue("c2s", "2", "검증 요청이 원활하지 않습니다, 잠시 후 다시 시도해 주세요.");

									resultPostInApp(3, purchasedData[0][1], Integer.valueOf(purchasedData[0][2]), purchasedData[0][3], purchasedData[0][10], errorState);
								}
									break;
								default: // 시스템 에러
								{
									// 이시점에서는 복원 item을 클라이언트에 보내지 않음
									mDB.updatePurchase(purchasedData[0][0], purchasedData[0][1], purchasedData[0][2], purchasedData[0][3], purchasedData[0][4], purchasedData[0][5], purchasedData[0][6], purchasedData[0][7], purchasedData[0][8], null, purchasedData[0][10]);

									mDB.close();
									ProgressDialogDismiss();
									InAppCallback.ErrorStateValue errorState = new InAppCallback.ErrorStateValue("c2s", "3", "서버 응답이 원활하지 않습니다, 잠시 후 다시 시도해 주세요.");

									resultPostInApp(3, purchasedData[0][1], Integer.valueOf(purchasedData[0][2]), purchasedData[0][3], purchasedData[0][10], errorState);
								}
									break;
								}

							} catch (JSONException e) {
								// Error 발생 시 데이터 보관
								e.printStackTrace();

								// An unreadable or missing reply also clears column 9 and reports
								// error 8, so the row is retried later.
								mDB.updatePurchase(purchasedData[0][0], purchasedData[0][1], purchasedData[0][2], purchasedData[0][3], purchasedData[0][4], purchasedData[0][5], purchasedData[0][6], purchasedData[0][7], purchasedData[0][8], null, purchasedData[0][10]);

								mDB.close();
								LogI("JSONObject Parse Failed : " + responseStr);
								ProgressDialogDismiss();
								InAppCallback.ErrorStateValue errorState = new InAppCallback.ErrorStateValue("c2s", "8", "Wrong receive data. Please try again.");
								resultPostInApp(3, purchasedData[0][1], Integer.valueOf(purchasedData[0][2]), purchasedData[0][3], purchasedData[0][10], errorState);

							}

						} else {
							// autoverify 하지 않는 경우
							mDB.close();
							ProgressDialogDismiss();
							resultPostInApp(2, purchasedData[0][1], Integer.valueOf(purchasedData[0][2]), purchasedData[0][3], purchasedData[0][10], makeSuccessStateValue(purchasedData[0]));
						}
					} else {
						// A row whose result is not onConsumed is deleted and reported with code
						// 3.
						mDB.deletePurchase(purchasedData[0][0]);

						mDB.close();
						ProgressDialogDismiss();
						resultPostInApp(3, purchasedData[0][1], Integer.valueOf(purchasedData[0][2]), purchasedData[0][3], purchasedData[0][10],
								makeSuccessStateValue(purchasedData[0]));
					}

				} finally {
					// Also covers exceptions such as Integer.valueOf on a non-numeric quantity,
					// closing the database and dismissing the dialog.
					mDB.close();
					ProgressDialogDismiss();
				}

			}
		});

		sendThread.start();
	}
	
	/**
	 * launchUpdateOrInstallFlow is static and needs an activity; with no activity the request is
	 * only logged.
	 */
	private void updateOrInstallOneStoreService() {
		if (activity != null) {
			LogI("launchUpdateOrInstallFlow");
			PurchaseClient.launchUpdateOrInstallFlow(activity);
		} else {
			LogI("updateOrInstallOneStoreService activity is null");
		}
	}

	/**
	 * First step after the client connects; every client call here passes api version 5.
	 */
	private void checkBillingSupportedAndLoadProducts() {
		LogI("checkBillingSupportedAndLoadProducts()");
		
		if( mPurchaseClient == null ) {
			LogI("PurchaseClient is not initialized");
			return;
		}
		
		mPurchaseClient.isBillingSupportedAsync(5, mBillingSupportedListener);
	}
	
	/**
	 * Asks through a yes/no dialog. Only "yes" starts the login flow; "no" leaves initialization
	 * incomplete with no callback.
	 */
	private void loadLoginFlow() {
		LogI("loadLoginFlow()");
		
		if( mPurchaseClient == null ) {
			LogI("PurchaseClient is not initialized");
			return;
		}
		
		alertDecision("원스토어 계정 정보를 확인 할 수 없습니다. 로그인 하시겠습니까?", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				mPurchaseClient.launchLoginFlowAsync(5, activity, LOGIN_REQUEST_CODE, mLoginFlowListener);
			}
		});
	}
	
	/**
	 * Posted to the UI thread because callers include client listeners. The negative button has no
	 * listener, so "no" only closes the dialog.
	 */
	public void alertDecision(final String message, final DialogInterface.OnClickListener posListener) {
		activity.runOnUiThread(new Runnable() {
			public void run() {
				AlertDialog.Builder ad = new AlertDialog.Builder(activity);
				ad.setMessage(message).setPositiveButton("yes", posListener).setNegativeButton("no", null).create().show();
			}
		});
	}
	
	/**
	 * Expects a non-null array and copies each id into the list in order before querying in-app
	 * products.
	 */
	private void loadAllProducts(String[] ProductIDList) {
		ArrayList<String> pidList = new ArrayList<String>();

		int i = 0;

		for (String paramString : ProductIDList) {
			pidList.add(ProductIDList[i]);
			i++;
		}

		loadProducts(IapEnum.ProductType.IN_APP, pidList);
	}
	
	private void loadProducts(IapEnum.ProductType paramProductType, ArrayList<String> paramArrayList) {
		LogI("loadProducts");
		
		if( mPurchaseClient == null ) {
			LogI("PurchaseClient is not initialized");
			return;
		}
		
		// The result arrives in mQueryProductsListener, which finishes initialization on success.
		mPurchaseClient.queryProductsAsync(5, paramArrayList, paramProductType.getType(), mQueryProductsListener);
	}
	
	private void loadPurchase() {
		LogI("loadPurchases()");
		
		loadPurchase(IapEnum.ProductType.IN_APP);
	}
	
	/**
	 * The progress shown here is dismissed by every branch of mQueryPurchaseListener.
	 */
	private void loadPurchase(IapEnum.ProductType paramProductType) {
		LogI("loadPurchase() :: productType - " + paramProductType.getType());
		
		if( mPurchaseClient == null ) {
			LogI("PurchaseClient is not initialized");
			return;
		}
		
		ProgressDialogShow();
		mPurchaseClient.queryPurchasesAsync(5, paramProductType.getType(), mQueryPurchaseListener);
	}
	
	/**
	 * Each owned purchase is consumed with a null bundle. Consume results arrive asynchronously,
	 * so their rows may be stored after this call's worker reads the table; such rows are handled
	 * by later calls such as resume, which setDB arms through isCBSuccess.
	 */
	private void onLoadPurchaseInApp(List<PurchaseData> paramList) {
		LogI("onLoadPurchaseInApp() :: purchaseDataList - " + paramList.toString());
		
		for (PurchaseData paramPurchaseData : paramList) {
			consumeItem(paramPurchaseData, null);
		}
		
		processPurchasedDataEx();
	}
	
    @Override
    protected void activityResult(int requestCode, int resultCode, Intent data) {
        super.activityResult(requestCode, resultCode, data);
        LogI("OneStore activityResult, resultCode : " + requestCode);
        
        ProgressDialogDismiss();
        
        if( requestCode == LOGIN_REQUEST_CODE ) {
        	LogI("OneStore activityResult user login");
        } else if( requestCode == PURCHASE_REQUEST_CODE ) {
        	if( resultCode == Activity.RESULT_OK ) {
        		if( mPurchaseClient.handlePurchaseData(data) == false )
        			LogI("OneStore activityResult handlePurchaseData false");
        	} else {
        		LogI("OneStore activityResult user cancled");
        	}
        }
    }
    
	/**
	 * Builds {"purchase_data": text, "signature": ...}, where purchase_data is a JSON object
	 * stored as a string. Uid and additionalInfo come from the bundle when one is given, otherwise
	 * from the stored payload. Price always comes from the stored payload, and optInt gives 0 when
	 * it is absent. Example: bundle uid "u1", info "x" and stored payload {"price":1200} give
	 * developerPayload {"uid":"u1","price":1200,"additionalInfo":"x"}. Returns "" on any failure.
	 */
	private String getTransactionData(PurchaseData paramPurchaseData, Bundle selectedItem) {
		LogI("getTransactionData");
		JSONObject result = new JSONObject();
		JSONObject purchaseData = new JSONObject();
		JSONObject jsonDeveloperPayload = new JSONObject();
		
		try {
			JSONObject object = new JSONObject();
			
			if( paramPurchaseData.getDeveloperPayload() != null ) {
				object = new JSONObject(paramPurchaseData.getDeveloperPayload());
			} else {
				LogI("jsonDeveloperPayload is null");
			}
			
			purchaseData.put("orderId", paramPurchaseData.getOrderId());
			purchaseData.put("packageName", paramPurchaseData.getPackageName());
			purchaseData.put("productId", paramPurchaseData.getProductId());
			purchaseData.put("purchaseTime", paramPurchaseData.getPurchaseTime());
			purchaseData.put("purchaseId", paramPurchaseData.getPurchaseId());
			
			if( selectedItem != null ) {
				if( !TextUtils.isEmpty(selectedItem.getString("uid")) )
					jsonDeveloperPayload.put("uid", selectedItem.getString("uid"));
			} else {
				if( !TextUtils.isEmpty(object.optString("uid")) )
					jsonDeveloperPayload.put("uid", object.optString("uid"));
			}
			
			jsonDeveloperPayload.put("price", object.optInt("price"));
			
			if( selectedItem != null ) {
				if( !TextUtils.isEmpty(selectedItem.getString("additionalInfo")) )
					jsonDeveloperPayload.put("additionalInfo", selectedItem.getString("additionalInfo"));
			} else {
				if( !TextUtils.isEmpty(object.optString("additionalInfo")) )
					jsonDeveloperPayload.put("additionalInfo", object.optString("additionalInfo"));
			}
			
			// The bytes are used only to log the payload size.
			byte[] payloadBytes = jsonDeveloperPayload.toString().getBytes();
			LogI("getTransactionData developerPayload : " + jsonDeveloperPayload.toString() + ", payloadSize : " + payloadBytes.length);
			
			purchaseData.put("developerPayload", jsonDeveloperPayload.toString());
			LogI("getTransactionData purchase_data : " +  purchaseData.toString());
			
			result.put("purchase_data", purchaseData.toString());
			result.put("signature", paramPurchaseData.getSignature());
			LogI("getTransactionData transaction : " + result.toString());
			
			return result.toString();
		} catch (JSONException e) {
			LogI("getTransactionData JSONException");
			e.printStackTrace();
		} catch (Exception e) {
			LogI("getTransactionData Exception");
			e.printStackTrace();
		}
		
		return "";
	}
	
	/**
	 * The price text is parsed with Integer.valueOf: "1200" with uid "u1" gives
	 * {"price":1200,"uid":"u1"}. If the pid is not cached ("") or the text is not a plain integer,
	 * the parse throws and the whole payload becomes "", so uid and additionalInfo are not sent
	 * either.
	 */
	private String getDeveloperPayload(Bundle selectedItem) {
		LogI("getDeveloperPayload");
		JSONObject data = new JSONObject();
		
		try {
			data.put("price", Integer.valueOf(getPriceInItemList(selectedItem.getString("pid"))));
			
			if( !TextUtils.isEmpty(selectedItem.getString("uid")) )
				data.put("uid", selectedItem.getString("uid"));
			if( !TextUtils.isEmpty(selectedItem.getString("additionalInfo")) )
				data.put("additionalInfo", selectedItem.getString("additionalInfo"));
			
			LogI("getDeveloperPayload data : " + data.toString());
			
			return data.toString();
		} catch (JSONException e) {
			LogI("getDeveloperPayload JSONException");
			e.printStackTrace();
		} catch (Exception e) {
			LogI("getDeveloperPayload exception");
			e.printStackTrace();
		}
		
		return "";
	}
	
	/**
	 * Linear search by exact productID that returns the first match's price text, or "" when the
	 * cache is null or nothing matches.
	 */
	private String getPriceInItemList(String pid) {
		if( allItemList != null ) {
			for( int i = 0 ; i < allItemList.length ; i++ ) {
				if( allItemList[i].productID.equals(pid) )
					return allItemList[i].formattedString;
			}
			return "";
		}
		return "";
	}
}
