/*
 * Connects the HiveIAP market layer to the OneStore IAP plugin. initialize asks the plugin for the
 * app's product list and caches it as OneStoreProduct wrappers, which shopInfo and the final
 * purchase dispatch read. purchase sends a payment request; on success the raw plugin response is
 * written to HiveIAPProperties before it is checked by the HiveIAP server through
 * REQUEST_PURCHASE. restore replays that stored response through the same
 * finishPurchaseTransaction path. The singleton shares the isPurchasing guard and the product
 * cache across calls, and listener results are posted to the main looper.
 */
package com.daldavel.module.hiveiap.onestore;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.daldavel.module.hiveiap.BaseMarketAPI;
import com.daldavel.module.hiveiap.Constants;
import com.daldavel.module.hiveiap.HiveIAP;
import com.daldavel.module.hiveiap.HiveIAPInterface;
import com.daldavel.module.hiveiap.HiveIAPNetwork;
import com.daldavel.module.hiveiap.HiveIAPProperties;
import com.daldavel.module.hiveiap.HiveIAPResult;
import com.daldavel.module.hiveiap.HiveIAPUser;
import com.daldavel.module.hiveiap.Market;
import com.daldavel.module.hiveiap.MarketProduct;
import com.daldavel.module.hiveiap.Product;
import com.daldavel.module.manager.ModuleManager;
import com.daldavel.module.util.Logger;
import com.daldavel.module.util.LoggerGroup;
import com.skplanet.dodo.IapPlugin;
import com.skplanet.dodo.IapResponse;
import com.skplanet.dodo.ProcessType;
import com.skplanet.dodo.helper.ConverterFactory;
import com.skplanet.dodo.helper.PaymentParams;
import com.skplanet.dodo.pdu.Response;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class OneStore extends BaseMarketAPI {
	protected static final Logger logger = LoggerGroup.createLogger("HiveIAP");
	/**
	 * Created once by getInstance; later calls return it unchanged, so the activity and market
	 * given on the first call are the ones used from then on.
	 */
	private static OneStore mOneStore;
	
	/**
	 * Stays null until a product info response succeeds, then holds one wrapper per plugin product
	 * in the plugin's order.
	 */
	OneStoreProduct[] oneStoreProducts;
	/**
	 * Picks the plugin mode, "development" when true and "release" otherwise; it is set at the
	 * start of initialize.
	 */
	boolean isSdkDevelop = false;
	/**
	 * Guard for one payment or restore at a time. It is set before the async work starts and
	 * cleared when finishPurchaseTransaction reports a result, or by destroy.
	 */
	boolean isPurchasing = false;

	/**
	 * Reached only through getInstance.
	 */
	private OneStore(Activity activity, Market market) {
		logger.v("[HiveIAP] create OneStore");
		this.activity = activity;
		this.market = market;
	}

	/** The listeners of the older HiveIAPActivity flow; this version sets none. */
	public interface OnOneStoreProductInfoFinishiedListener {
		void onOneStoreProductInfoFinishiedListener(HiveIAPResult result, Response response);
	}

	public interface OnOneStorePurchaseFinishedListener {
		void onOneStorePurchaseFinishedListener(HiveIAPResult result, String pid, String marketPid, String purchasedData);
	}

	OnOneStoreProductInfoFinishiedListener onProductInfoFinishedListener;
	OnOneStorePurchaseFinishedListener onPurchaseFinishedListener;

	public OnOneStoreProductInfoFinishiedListener getOnProductInfoFinishedListener() {
		return onProductInfoFinishedListener;
	}

	public OnOneStorePurchaseFinishedListener getOnPurchaseFinishedListener() {
		return onPurchaseFinishedListener;
	}

	/**
	 * Lazily creates the singleton; the arguments are ignored once an instance exists.
	 */
	public static OneStore getInstance(Activity activity, Market market) {
		logger.v("[HiveIAP] OneStore getInstance");
		if (mOneStore == null) {
			mOneStore = new OneStore(activity, market);
		}
		return mOneStore;
	}

	@Override
	public void initialize(HiveIAPInterface.OnMarketListener listener) {
		logger.v("[HiveIAP] OneStore initialize");
		// Staging and sandbox server states use the development plugin; every other state uses
		// release.
		switch (ModuleManager.getInstance().getServerState()) {
		case STAGING_SERVER:
		case SANDBOX_SERVER:
			isSdkDevelop = true;
			break;
		default:
			isSdkDevelop = false;
			break;
		}
		
		// Without market data no request is made, and the listener is called at once on the
		// caller's thread.
		if (market == null) {
			logger.e("[HiveIAP] OneStore market data is nothing.");
			isInitialized = false;
			listener.onMarketListener(new HiveIAPResult(-1008, "[HiveIAP] OneStore market data is nothing."), 4);
			return;
		}
		
		// The pid list is only logged; the request below loads whatever products the plugin
		// returns for the app id.
		String[] pids = market.getMarketPidList();
		for (String pid : pids) {
			logger.i("[HiveIAP] OneStore pid : " + pid);
		}
		// Returns before the result arrives; the listener is called later on the main thread from
		// the plugin callback.
		oneStoreSendProductInfoRequest(market.getMarketAppId(), isSdkDevelop, listener);
	}
	
	
	@Override
	public void shopInfo(HiveIAPUser hiveIAPUser, String pid, HiveIAPInterface.OnShopInfoListener listener) {
		logger.v("[HiveIAP] OneStore shopInfo");
		// Passes the cached list, which is still null if initialize has not succeeded.
		internalShopInfo(logger, "OneStore", oneStoreProducts, hiveIAPUser, pid, listener);
	}
	
	
	@Override
	public void purchase(HiveIAPUser hiveIAPUser, String pid, String additionalInfo, HiveIAPInterface.OnPurchaseListener listener) {
		logger.v("[HiveIAP] OneStore purchase");
		
		// A second purchase while one is running is rejected with -1000 and does not touch the
		// running one.
		if (isPurchasing) {
			logger.e("[HiveIAP] OneStore purchase error: now Purchasing!");
			HiveIAP.getInstance(activity).onPurchaseFinish(new HiveIAPResult(-1000, "[HiveIAP] OneStore purchase error: now Purchasing!"), null, listener);
			return;
		}
		
		// The game pid is mapped to the market pid through getProductInfo; a null product or an
		// empty market pid fails with -1001 before any plugin call.
		Product product = getProductInfo(pid);
		String pidOneStore = product != null ? product.getMarketPid() : null;
		logger.i("[HiveIAP] OneStore purchase marketPid: " + pidOneStore);
		if (TextUtils.isEmpty(pidOneStore)) {
			logger.w("[HiveIAP] OneStore purchase error: need shop info for market pid: " + pidOneStore);
			HiveIAP.getInstance(activity).onPurchaseFinish(new HiveIAPResult(-1001, "[HiveIAP] OneStore purchase error: need shop info for market pid"), null, listener);
			return;
		}
		logger.i("[HiveIAP] OneStore purchase");
		// Set before sending; the response, error and empty request id paths of
		// oneStoreSendPaymentRequest all end in finishPurchaseTransaction, which clears it.
		isPurchasing = true;
		oneStoreSendPaymentRequest(hiveIAPUser, market.getMarketAppId(), pid, pidOneStore, isSdkDevelop, additionalInfo, listener);
	}


	@Override
	public void restore(HiveIAPUser hiveIAPUser, HiveIAPInterface.OnRestoreListener listener) {
		logger.v("[HiveIAP] OneStore restore");
		
		if (isPurchasing) {
			logger.e("[HiveIAP] OneStore restore error: now Purchasing!");
			HiveIAP.getInstance(activity).onRestoreFinish(new HiveIAPResult(-1000, "[HiveIAP] OneStore restore error: now Purchasing!"), null, listener);
			return;
		}
		
		// Reloads from storage first, because the payment callback writes the transaction record
		// there.
		HiveIAPProperties.getInstance(activity).loadProperties(); 
		String transaction = HiveIAPProperties.getInstance(activity).getProperty("purchase_transaction");
		// Three outcomes: no record, or the "none" marker, gives result 10 (not owned); a OneStore
		// record is replayed; a record from another market gives -1000 and is left in place.
		if (!TextUtils.isEmpty(transaction) && !TextUtils.equals(transaction, "purchase_transaction_none")) {
			if (TextUtils.equals(transaction, HiveIAPProperties.PURCHASE_TRANSACTION_VALUE_LOCAL_ONESTORE)) {
				logger.i("[HiveIAP] OneStore try restore transaction");
				
				String pid = HiveIAPProperties.getInstance(activity).getProperty("purchase_transaction_game_pid");
				String responseJSON = HiveIAPProperties.getInstance(activity).getProperty("purchase_transaction_onestore_response");
				String additionalInfo = HiveIAPProperties.getInstance(activity).getProperty("purchase_transaction_onestore_additional_info");

				// An unusable record is reset to "none" and saved, so the next restore reports not
				// owned instead of failing again.
				if (TextUtils.isEmpty(responseJSON)) {
					logger.w("[HiveIAP] OneStore transaction data error"); 
					HiveIAPProperties.getInstance(activity).setProperty("purchase_transaction", "purchase_transaction_none");
					HiveIAPProperties.getInstance(activity).setProperty("purchase_transaction_onestore_response", "");
					HiveIAPProperties.getInstance(activity).setProperty("purchase_transaction_onestore_additional_info", "");
					HiveIAPProperties.getInstance(activity).storeProperties();
					HiveIAP.getInstance(activity).onRestoreFinish(new HiveIAPResult(-1000, "[HiveIAP] OneStore transaction data error"), null, listener); 
					return;
				}

				// Set here because finishPurchaseTransaction clears it when it reports the replay
				// result.
				isPurchasing = true;
				
				// replay the locally stored, not yet verified OneStore purchase
				HiveIAPResult result = new HiveIAPResult(0, "[HiveIAP] OneStore purchase success");
				// Uses a success result with the stored raw JSON as receipt data and no purchase
				// listener, so the data goes straight to server checking as a restore
				// (request_type 2).
				finishPurchaseTransaction(result, hiveIAPUser, pid, null, responseJSON, additionalInfo, null, listener);
				return;
			} else {
				logger.w("[HiveIAP] OneStore restore transaction other market: " + transaction);
				HiveIAP.getInstance(activity).onRestoreFinish(new HiveIAPResult(-1000, "[HiveIAP] restore transaction other market: " + transaction), null, listener); 
				return;
			}
		}
		
		logger.i("[HiveIAP] OneStore restore transaction is nothing");
		HiveIAP.getInstance(activity).onRestoreFinish(new HiveIAPResult(10, "[HiveIAP] restore HIVEIAP_RESTORE_NOT_OWNED"), null, listener); 
	}
	
	
	@Override
	public void balance(HiveIAPUser hiveIAPUser, final HiveIAPInterface.OnBalanceListener listener) {
		logger.v("[HiveIAP] OneStore balance");
		logger.w("[HiveIAP] OneStore balance not supported api"); 
		// Answers synchronously with -1005 on the caller's thread; showPayment and showCharge
		// below do the same.
		listener.onBalanceListener(new HiveIAPResult(-1005, "[HiveIAP] OneStore balance not supported api"), 0);
	}
	

	@Override
	public void badge(HiveIAPUser hiveIAPUser, String pid, HiveIAPInterface.OnBadgeListener listener) {
		logger.v("[HiveIAP] OneStore badge");
		// Delegates fully to the shared badge logic in the base class.
		internalBadge(logger, "OneStore", hiveIAPUser, pid, listener);
	}
	
	
	@Override
	public void showPayment(HiveIAPInterface.OnMarketListener listener) {
		logger.v("[HiveIAP] OneStore showPayment");
		logger.w("[HiveIAP] OneStore showPayment not supported api"); 
		listener.onMarketListener(new HiveIAPResult(-1005, "[HiveIAP] OneStore showPayment not supported api"), 0);
	}

	
	@Override
	public void showCharge(HiveIAPUser hiveIAPUser, HiveIAPInterface.OnBalanceListener listener) {
		logger.v("[HiveIAP] OneStore showCharge");
		logger.w("[HiveIAP] OneStore showCharge not supported api"); 
		listener.onBalanceListener(new HiveIAPResult(-1005, "[HiveIAP] OneStore showCharge not supported api"), 0);
	}

	
	@Override
	public void destroy() {
		logger.v("[HiveIAP] OneStore destroy");
		// Resets both flags; the product cache and the singleton itself are kept.
		isInitialized = false;
		isPurchasing = false;
		super.destroy();
	}
	
	
	/**
	 * Requests the product list of the given app from the OneStore SDK.
	 */
	private void oneStoreSendProductInfoRequest(final String marketAppId, boolean isSdkDevelop, HiveIAPInterface.OnMarketListener listener) {
		logger.i("[HiveIAP] OneStoreActivity oneStoreSendProductInfoRequest - marketAppId: " + marketAppId + ", isStaging: " + isSdkDevelop);
		// A fresh plugin is obtained for each request, and every outcome path below calls exit on
		// it.
		final IapPlugin oneStoreIapPlugin = IapPlugin.getPlugin(activity, isSdkDevelop ? "development" : "release");
		
		// Asynchronous: the plugin later calls onResponse or onError, while the returned request
		// id is checked at once.
		String requestId = oneStoreIapPlugin.sendCommandProductInfo(new IapPlugin.RequestCallback() {
			@Override
			public void onResponse(IapResponse iapResponse) {
				logger.i("[HiveIAP] OneStore requestCommand - request_product_info : onResponse()");

				HiveIAPResult result = null;
				com.skplanet.dodo.pdu.Response productInfoResponse = null;
				// No content or zero length fails with -1008 before any parsing.
				if (iapResponse == null || iapResponse.getContentLength()==0) {
					logger.w("[HiveIAP] OneStore onResponse() response data is null.");
					result = new HiveIAPResult(-1008, "[HiveIAP] OneStore onResponse() response data is null.");
				} else {
					// The JSON content is converted to the plugin's Response type; a null
					// conversion also fails with -1008.
					productInfoResponse = (com.skplanet.dodo.pdu.Response) ConverterFactory.getConverter().fromJson(iapResponse.getContentToString());
					if (productInfoResponse == null) {
						logger.w("[HiveIAP] OneStore response is null.");
						result = new HiveIAPResult(-1008, "[HiveIAP] OneStore response is null.");
					} else {
						StringBuffer message = new StringBuffer();
						message.append("requestProductInfo - onResponse() From: ").append("\n----------\n").append(iapResponse.getContentToString()).append("\n----------\n");
						message.append("To:" + productInfoResponse.toString()).append("\n----------");
						logger.i("[HiveIAP] OneStore " + message.toString());
						
						// Success needs code "0000" and a non-null product list. "0000" with no
						// list gives -1009, and any other code gives -1009 carrying the plugin's
						// code and message.
						if (TextUtils.equals("0000",  productInfoResponse.result.code)) {
							if (productInfoResponse.result.product != null) {
								logger.d("[HiveIAP] OneStore initialize success"); 
								result = new HiveIAPResult(0, "[HiveIAP] OneStore initialize success"); 
							} else {
								logger.w("[HiveIAP] OneStore productList is null"); 
								result = new HiveIAPResult(-1009, "[HiveIAP] OneStore productList is null"); 
							}
						} else {
							String msg = "[HiveIAP] OneStore requestProductInfo error: " + productInfoResponse.result.code + ", msg: " + productInfoResponse.result.message;
							logger.w(msg);
							result = new HiveIAPResult(-1009, msg); 
						}
					}
				}
				
				// Only a successful result marks the market initialized and fills the cache; for
				// example, a list of three plugin products gives an array of three wrappers in the
				// same order.
				if (result.isSuccess()) {
					isInitialized = true;
					if (productInfoResponse.result.product != null) {
						oneStoreProducts = new OneStoreProduct[productInfoResponse.result.product.size()];
						int i = 0;
						for (com.skplanet.dodo.pdu.Response.Product product : (List<com.skplanet.dodo.pdu.Response.Product>) productInfoResponse.result.product) {
							oneStoreProducts[i++] = new OneStoreProduct(product);
						}
					}
				}
				
				final HiveIAPResult result_ui = result;
				// Posted to the main looper so the listener runs on the UI thread whatever thread
				// the plugin calls back on.
				new Handler(Looper.getMainLooper()).post(new Runnable() {
					@Override
					public void run() {
						listener.onMarketListener(result_ui, 4);
					}
				});

				// The plugin is released after the listener is scheduled; an exception from exit
				// is only printed and does not change the result.
				try {
					oneStoreIapPlugin.exit();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onError(String requestId, String errorKey, String errorString) {
				// Any plugin error is reported as -1009, with the request id, error key and
				// message joined into the text.
				logger.w("[HiveIAP] OneStore requestProductInfo : onError() identifier: " + requestId + " code: " + errorKey + " msg: " + errorString);
				
				final String requestId_ui = requestId;
				final String errorKey_ui = errorKey;
				final String errorString_ui = errorString;
				new Handler(Looper.getMainLooper()).post(new Runnable() {
					@Override
					public void run() {
						listener.onMarketListener(new HiveIAPResult(-1009, "[HiveIAP] OneStore requestProductInfo : onError() identifier: " + requestId_ui + " code: " + errorKey_ui + " msg: " + errorString_ui), 4);
					}
				});

				try {
					oneStoreIapPlugin.exit();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}, ProcessType.FOREGROUND_IF_NEEDED, marketAppId);
		
		// An empty request id means the request was not accepted; the failure is reported as -1008
		// on the main thread and the plugin is released here.
		if (TextUtils.isEmpty(requestId)) {
			logger.w("[HiveIAP] OneStore requestProductInfo : request failure : RequestId is invalid");

			new Handler(Looper.getMainLooper()).post(new Runnable() {
				@Override
				public void run() {
					listener.onMarketListener(new HiveIAPResult(-1008, "[HiveIAP] OneStore requestProductInfo : request failure : RequestId is invalid"), 4);
				}
			});

			try {
				oneStoreIapPlugin.exit();
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			logger.i("[HiveIAP] OneStore requestProductInfo - requestId : " + requestId);
		}
	}
	

	
	/**
	 * Builds the payment parameters from the app id and market pid. Every result, good or bad,
	 * goes through finishPurchaseTransaction with the purchase listener set and no restore
	 * listener.
	 */
	private void oneStoreSendPaymentRequest(final HiveIAPUser hiveIAPUser, final String marketAppId, final String pid, final String marketPid, boolean isSdkDevelop, String additionalInfo, HiveIAPInterface.OnPurchaseListener purchaseListener) {
		logger.i("[HiveIAP] OneStoreActivity oneStoreSendPaymentRequest - marketAppId: " + marketAppId + ", pid: " + pid + ", marketPid: " + marketPid + ", isStaging: " + isSdkDevelop);
		final PaymentParams paymentParams = (new PaymentParams.Builder(marketAppId, marketPid)).build();
		final IapPlugin oneStoreIapPlugin = IapPlugin.getPlugin(activity, isSdkDevelop ? "development" : "release");
		final String additionalInfo_ui = additionalInfo;
		
		String requestId = oneStoreIapPlugin.sendPaymentRequest(new IapPlugin.RequestCallback() {
			@Override
			public void onResponse(IapResponse iapResponse) {
				logger.i("[HiveIAP] OneStore requestPurchaseItem : onResponse");

				String receiptData = null;
				HiveIAPResult result = null;
				// No content or non-positive length fails with -1008.
				if (iapResponse == null || iapResponse.getContentLength() <= 0) {
					logger.w("[HiveIAP] OneStore onResponse() response data is null.");
					result = new HiveIAPResult(-1008, "[HiveIAP] OneStore onResponse() response data is null.");
				} else {
					com.skplanet.dodo.pdu.Response paymentResponse = (com.skplanet.dodo.pdu.Response) ConverterFactory.getConverter().fromJson(iapResponse.getContentToString());
					if (paymentResponse == null) {
						logger.w("[HiveIAP] OneStore onResponse() invalid response data");
						result = new HiveIAPResult(-1008, "[HiveIAP] OneStore onResponse() invalid response data");
					} else {
						StringBuffer message = new StringBuffer();
						message.append("requestPurchaseItem - onResponse() From: ").append("\n----------\n").append(iapResponse.getContentToString()).append("\n----------\n");
						message.append("To:" + paymentResponse.toString()).append("\n----------");
						logger.i("[HiveIAP] OneStore " + message.toString());
						
						// On "0000" the raw response, game pid and additionalInfo are saved before
						// server checking. The record is cleared only after REQUEST_PURCHASE
						// succeeds, so if checking does not finish, the record is left for restore
						// to replay.
						if (TextUtils.equals("0000",  paymentResponse.result.code)) {
							logger.i("[HiveIAP] OneStore onResponse() response code success");
							
							// Loads the stored state first so the write below starts from what is
							// already saved.
							HiveIAPProperties.getInstance(activity).loadProperties();
							HiveIAPProperties.getInstance(activity).setProperty("purchase_transaction", HiveIAPProperties.PURCHASE_TRANSACTION_VALUE_LOCAL_ONESTORE);
							HiveIAPProperties.getInstance(activity).setProperty("purchase_transaction_game_pid", pid);
							HiveIAPProperties.getInstance(activity).setProperty("purchase_transaction_onestore_response", iapResponse.getContentToString());
							HiveIAPProperties.getInstance(activity).setProperty("purchase_transaction_onestore_additional_info", additionalInfo);
							HiveIAPProperties.getInstance(activity).storeProperties();
							
							result = new HiveIAPResult(0, "[HiveIAP] OneStore purchase success"); 
							// The raw JSON string, not the parsed object, is handed on;
							// finishPurchaseTransaction parses it again, as it also does for the
							// restore replay.
							receiptData = iapResponse.getContentToString();
							
						} else if (TextUtils.equals("9100",  paymentResponse.result.code)
								|| TextUtils.equals("9200",  paymentResponse.result.code)
								|| TextUtils.equals("9300",  paymentResponse.result.code)) {
							logger.d("[HiveIAP] OneStore Failed to request to purchase a item - user cancel");
							result = new HiveIAPResult(-1006, "[HiveIAP] OneStore Failed to request to purchase a item - user cancel");

						} else {
							logger.w("[HiveIAP] OneStore Failed to request to purchase a item");
							result = new HiveIAPResult(-1009, "[HiveIAP] OneStore Failed to request to purchase a item: " + paymentResponse.result.code + ", " + paymentResponse.result.message);
						}
					}
				}
				
				// Called before exit; on success it only starts the network request, so exit runs
				// without waiting for the server.
				finishPurchaseTransaction(result, hiveIAPUser, pid, marketPid, receiptData, additionalInfo_ui, purchaseListener, null);

				try {
					oneStoreIapPlugin.exit();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onError(String requestId, String errorKey, String errorString) {
				logger.w("[HiveIAP] OneStore requestPurchaseItem : onError() identifier: " + requestId + " code: " + errorKey + " msg: " + errorString);

				HiveIAPResult result = null;
				// Error key "-101" is treated as a user cancel (-1006); other errors give -1009
				// with the plugin details.
				if (TextUtils.equals("-101", errorKey)) {
					result = new HiveIAPResult(-1006, "[HiveIAP] OneStore requestPurchaseItem - user cancel");
				} else {
					result = new HiveIAPResult(-1009, "[HiveIAP] OneStore requestPurchaseItem : onError() identifier: " + requestId + " code: " + errorKey + " msg: " + errorString);
				}
				
				finishPurchaseTransaction(result, hiveIAPUser, pid, marketPid, null, additionalInfo_ui, purchaseListener, null);

				try {
					oneStoreIapPlugin.exit();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}, paymentParams);

		
		// Sent through finishPurchaseTransaction so the failure is logged to the server and
		// isPurchasing is cleared just like a callback failure.
		if (TextUtils.isEmpty(requestId)) {
			logger.w("[HiveIAP] OneStore requestPurchaseItem : request failure : RequestId is invalid");
			
			HiveIAPResult result = new HiveIAPResult(-1008, "[HiveIAP] OneStore requestPurchaseItem : request failure : RequestId is invalid");
			finishPurchaseTransaction(result, hiveIAPUser, pid, marketPid, null, additionalInfo_ui, purchaseListener, null);
			
			try {
				oneStoreIapPlugin.exit();
			} catch (Exception e) {
				e.printStackTrace();
			}
			
		} else {
			logger.i("[HiveIAP] OneStore requestPurchaseItem - requestId : " + requestId);
		}
	}
	
	
	
	/**
	 * Reports a purchase or restore result, chosen by whether purchaseListener is non-null. A
	 * failure sends a fail log (market_purchase_status 0) whose reply is only logged, then
	 * notifies the caller at once. A success parses receiptData, sends it with status 1, and
	 * notifies from the network callback. A parse failure or JSON error falls back to the
	 * immediate notice.
	 */
	private void finishPurchaseTransaction(HiveIAPResult result, HiveIAPUser hiveIAPUser, String pid, String marketPid, final String receiptData, final String additionalInfo, final HiveIAPInterface.OnPurchaseListener purchaseListener, final HiveIAPInterface.OnRestoreListener restoreListener) {
		logger.d("[HiveIAP] OneStore finish purchase transaction: " + result);
		// Bound to the main looper, so the final listener call runs on the UI thread even when the
		// network callback does not.
		final Handler handler = new Handler(Looper.getMainLooper());
		
		if (result.isFailure()) {
			try {
				JSONObject dataObj = new JSONObject();
				dataObj.put("receipt", JSONObject.NULL);
				dataObj.put("pid", pid);
				dataObj.put("market_pid", marketPid);
				dataObj.put("market_purchase_status", 0);
				dataObj.put("market_fail_msg", result.getResultMsg());
				// request_type is 1 for a purchase and 2 for a restore.
				if (purchaseListener != null) {
					dataObj.put("request_type", 1);
				} else {
					dataObj.put("request_type", 2); // restore
				}
				// Null or empty additionalInfo is sent as JSON null rather than an empty string.
				dataObj.put("additionalinfo", TextUtils.isEmpty(additionalInfo) ? JSONObject.NULL : additionalInfo);
				
				HiveIAPNetwork.requestNetworkTask(activity, Constants.Network.Gateway.REQUEST_NETWORK_API.REQUEST_PURCHASE, hiveIAPUser, dataObj, new HiveIAPNetwork.OnRequestNetworkTaskListener() {
					@Override
					public void onRequestNetworkTaskListener(Constants.Network.Gateway.REQUEST_NETWORK_API api, HiveIAPNetwork.Response response) {
						logger.i("[HiveIAP] OneStore onRequestNetworkTaskListener REQUEST_PURCHASE(Fail log): " + response);
					}
	    		});
				
				
			} catch (JSONException e) {
				logger.w("[HiveIAP] OneStore REQUEST_PURCHASE(Fail log) error: " + e.toString());
			}
			
		} else {
			// Works for both callers because each passes the unparsed plugin content string; an
			// unparsable string becomes -1008 and is reported immediately.
			com.skplanet.dodo.pdu.Response paymentResponse = ConverterFactory.getConverter().fromJson(receiptData);
			if (paymentResponse == null) {
				logger.w("[HiveIAP] OneStore invalid response data");
				result = new HiveIAPResult(-1008, "[HiveIAP] OneStore onResponse() invalid response data");
				
			} else {
				// The receipt mirrors the plugin response, with the first entry of its product
				// list standing for the purchased product.
				JSONObject dataObj = new JSONObject();
				try {
					JSONObject bodyObj = new JSONObject();
					bodyObj.put("api_version", paymentResponse.api_version);
					bodyObj.put("identifier", paymentResponse.identifier);
					bodyObj.put("method", paymentResponse.method);
					
					final JSONObject resultObj = new JSONObject(); 
					resultObj.put("code", paymentResponse.result.code);
					resultObj.put("message", paymentResponse.result.message);
					resultObj.put("txid", paymentResponse.result.txid);
					resultObj.put("receipt", paymentResponse.result.receipt);
					resultObj.put("count", paymentResponse.result.count);
					resultObj.put("product", (new OneStoreProduct((com.skplanet.dodo.pdu.Response.Product) paymentResponse.result.product.get(0))).toJSONObject());
					bodyObj.put("result", resultObj);

					dataObj.put("receipt", bodyObj);
					dataObj.put("pid", pid);
					// Taken from the receipt rather than the marketPid argument, so a restore
					// replay, which passes null, still sends the market id.
					dataObj.put("market_pid", ((com.skplanet.dodo.pdu.Response.Product) paymentResponse.result.product.get(0)).id);
					dataObj.put("market_purchase_status", 1);
					if (purchaseListener != null) {
						dataObj.put("request_type", 1);
					} else {
						dataObj.put("request_type", 2); // restore
					}
					dataObj.put("additionalinfo", TextUtils.isEmpty(additionalInfo) ? JSONObject.NULL : additionalInfo);
					
					HiveIAPNetwork.requestNetworkTask(activity, Constants.Network.Gateway.REQUEST_NETWORK_API.REQUEST_PURCHASE, hiveIAPUser, dataObj, new HiveIAPNetwork.OnRequestNetworkTaskListener() {
						@Override
						public void onRequestNetworkTaskListener(Constants.Network.Gateway.REQUEST_NETWORK_API api, HiveIAPNetwork.Response response) {
							logger.i("[HiveIAP] OneStore onRequestNetworkTaskListener REQUEST_PURCHASE: " + response);
							
							final HiveIAPNetwork.ResponsePurchase mResponse;
							final HiveIAPResult mResult;
							
							// A null response or a successful reply of the wrong type gives -1011;
							// a failed server reply passes the server's own result through.
							if (response == null) {
								logger.w("[HiveIAP] OneStore purchase onRequestNetworkTaskListener response null");
								mResult = new HiveIAPResult(-1011, "[HiveIAP] OneStore purchase response error");
								mResponse = null;
								
							} else {
								if (response.isSuccess()) {
									if (response instanceof HiveIAPNetwork.ResponsePurchase) {
										mResponse = (HiveIAPNetwork.ResponsePurchase) response;
										logger.d("[HiveIAP] OneStore purchase REQUEST_PURCHASE was successful. " + mResponse.mResult);

										// The stored transaction record is reset only after the
										// server accepts the purchase, which ends restore replays
										// for it.
										HiveIAPProperties.getInstance(activity).loadProperties();
										HiveIAPProperties.getInstance(activity).setProperty("purchase_transaction", "purchase_transaction_none");
										HiveIAPProperties.getInstance(activity).setProperty("purchase_transaction_game_pid", "");
										HiveIAPProperties.getInstance(activity).setProperty("purchase_transaction_onestore_response", "");
										HiveIAPProperties.getInstance(activity).storeProperties();
										
										mResult = new HiveIAPResult(0, "[HiveIAP] OneStore purchase REQUEST_PURCHASE was successful.");
										
									} else {
										logger.w("[HiveIAP] OneStore REQUEST_PURCHASE ResponsePurchase instance error");
										mResult = new HiveIAPResult(-1011, "[HiveIAP] OneStore ResponsePurchase instance error");
										mResponse = null;
									}
									
								} else {
									logger.w("[HiveIAP] OneStore REQUEST_PURCHASE error: " + response.mResult);
									mResult = response.mResult;
									mResponse = null;
								}
							}

							// Runs on the main thread. On success the cached product whose market
							// pid equals marketPid gets the receipt's result part attached; with
							// no match, the product stays null.
							handler.post(new Runnable() {
								@Override
								public void run() {
									OneStoreProduct oneStoreProduct = null;
									if (mResult.isSuccess()) {
										for (OneStoreProduct product : oneStoreProducts) {
											if (TextUtils.equals(marketPid, product.getMarketPid())) {
												oneStoreProduct = product;
												oneStoreProduct.setReceipt(resultObj.toString());
												break;
											}
										}
									}
									
									// Cleared just before notifying, so a listener may start
									// another purchase.
									isPurchasing = false;
									if (purchaseListener != null) {
										HiveIAP.getInstance(activity).onPurchaseFinish(mResult, oneStoreProduct, additionalInfo, mResponse, purchaseListener);
									} else {
										// restore
										HiveIAP.getInstance(activity).onRestoreFinish(mResult, oneStoreProduct==null ? null : new MarketProduct[]{oneStoreProduct}, mResponse==null ? null : new Product[]{mResponse.mProduct}, mResponse==null ? null : new String[]{mResponse.mIapTransactionId}, mResponse==null ? null : new String[]{additionalInfo}, restoreListener);
									}
								}
							});
						}
		    		});
					
					// Null marks that the network callback will notify the listener, so the
					// immediate dispatch below is skipped.
					result = null;
    				
				} catch (JSONException e) {
					logger.e("[HiveIAP] OneStore HIVEIAP_PURCHASE_TRANSACTION_ERROR: " + e.toString());
					result = new HiveIAPResult(-1011, "[HiveIAP] OneStore purchase Error : " + e.toString());
				}
			}
		}
		
		// Immediate dispatch for failures and local errors; the three-argument form passes no
		// product.
		if (result != null) {
			isPurchasing = false;
			if (purchaseListener != null) {
				HiveIAP.getInstance(activity).onPurchaseFinish(result, null, purchaseListener);
			} else {
				// restore
				HiveIAP.getInstance(activity).onRestoreFinish(result, null, restoreListener);
			}
		}
	}
}
