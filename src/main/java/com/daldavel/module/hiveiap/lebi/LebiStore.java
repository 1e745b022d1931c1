/*
 * Adapts a point-based store to the shared market API. initialize creates mHelper, loads the
 * store's item list into lebiStoreProducts and reports readiness. purchase reads the user's
 * balance first; if the price is higher, it shows a top-up dialog and web charge page before
 * asking mHelper to buy. Both purchase and restore end in finishPurchaseTransaction, which sends a
 * failure log or a receipt to the gateway and clears the persisted pending-transaction properties
 * only after the gateway confirms. isPurchasing, shared by these paths, rejects a second purchase
 * or restore while one is in flight. Helper callbacks are reposted to the main looper before
 * listeners run.
 */
package com.daldavel.module.hiveiap.lebi;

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
import com.daldavel.module.hiveiap.HiveIAPWebViewDialog;
import com.daldavel.module.hiveiap.Market;
import com.daldavel.module.hiveiap.MarketProduct;
import com.daldavel.module.hiveiap.Product;
import com.daldavel.module.manager.ModuleManager;
import com.daldavel.module.util.Logger;
import com.daldavel.module.util.LoggerGroup;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class LebiStore extends BaseMarketAPI {
    protected static final Logger logger = LoggerGroup.createLogger("HiveIAP");
    
    /**
     * The single instance handed out by getInstance; once it exists, later calls get it back even
     * if they pass a different activity or market.
     */
    private static LebiStore mLebiStore = null;
    
    /**
     * Created in initialize; purchase, restore, balance and showCharge all call through it, so
     * initialize has to run before any of them.
     */
    LebiStoreHelper mHelper = null;
    /**
     * Set when a purchase or restore verification starts, and cleared on the cancel and
     * missing-pid paths, in finishPurchaseTransaction and in destroy; while it is true, purchase
     * and restore fail at once with -1000.
     */
    boolean isPurchasing = false;
    
    private LebiStore(Activity activity, Market market) {
        logger.v("[HiveIAP] create " + LebiStore.class.getSimpleName());
        
        this.activity = activity;
        this.market = market;
    }
    
    /**
     * Creates the instance only on the first call; activity and market passed on later calls are
     * ignored.
     */
    public static LebiStore getInstance(Activity activity, Market market) {
        logger.v("[HiveIAP] " + LebiStore.class.getSimpleName() + " getInstance");
        
        if (mLebiStore == null) {
            mLebiStore = new LebiStore(activity, market);
        }
        
        return mLebiStore;
    }
    
    //==========================================================================================
    // For Lebi Store API
    //==========================================================================================
    @Override
    public void initialize(final HiveIAPInterface.OnMarketListener listener) {
        logger.v("[HiveIAP] " + LebiStore.class.getSimpleName() + " initialize");
        // Posting through a main-looper Handler makes the listener run on the UI thread, whatever
        // thread the helper calls back on.
        final Handler handler = new Handler(Looper.getMainLooper());
        
        mHelper = new LebiStoreHelper(activity);
        // Passes the module's server state to the helper before its initialize request is made.
        mHelper.setStaging(ModuleManager.getInstance().getServerState());
        
        // The helper is already created at this point, and this error is sent to the listener
        // directly on the caller's thread, not through the handler.
        if (this.market == null) {
            logger.e("[HiveIAP] " + LebiStore.class.getSimpleName() + " market data is nothing.");
            
            this.isInitialized = false;
            listener.onMarketListener(
                    new HiveIAPResult(-1008, 
                            "[HiveIAP] " + LebiStore.class.getSimpleName() + " market data is nothing."),
                    3);
            return;
        }
        
        // The market pid list is only logged; lebiStoreProducts is filled from the helper's item
        // list, not from this array.
        String[] marketPidList = market.getMarketPidList();
        for (String marketPid : marketPidList) {
            logger.i("[HiveIAP] " + LebiStore.class.getSimpleName() + " pid : " + marketPid);
        }
        
        mHelper.initialize(new LebiStoreHelper.OnLebiStoreInitializeListener() {
            
            @Override
            public void onLebiStoreInitializeListener(HiveIAPResult result, ItemList itemList) {
                logger.i("[HiveIAP] " + LebiStore.class.getSimpleName() + " onLebiStoreInitializeListener: " + result + 
                        ", itemList: " + itemList);
                
                if (result.isFailure() == true) {
                    logger.w("[HiveIAP] " + LebiStore.class.getSimpleName() + " initialize failed");
                    isInitialized = false;
                } else {
                    logger.i("[HiveIAP] " + LebiStore.class.getSimpleName() + " initialize success");
                    // Replaces the product cache that shopInfo reads and that
                    // finishPurchaseTransaction searches by market pid; on a failed initialize the
                    // previous cache is kept.
                    lebiStoreProducts = itemList.getLebiStoreProductList();
                    isInitialized = true;
                }
                
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onMarketListener(result, 3);
                    }
                });
            }
        });
    }
    
    @Override
    public void shopInfo(HiveIAPUser user, String appItemID, final HiveIAPInterface.OnShopInfoListener listener) {
        logger.v("[HiveIAP] " + LebiStore.class.getSimpleName() + " shopInfo");
        // Delegates to the base class with the cached item list, which is still null until an
        // initialize call has succeeded.
        internalShopInfo(logger, LebiStore.class.getSimpleName(), lebiStoreProducts, user, appItemID, listener);
    }
    
    /**
     * The lock covers only the check and set of isPurchasing on entry; the balance, dialog and
     * helper callbacks run later, outside it.
     */
    @Override
    public synchronized void purchase(final HiveIAPUser user, final String appItemID, final String extraData,
                                      final HiveIAPInterface.OnPurchaseListener listener) {
        logger.v("[HiveIAP] " + LebiStore.class.getSimpleName() + " purchase");
        
        final Handler handler = new Handler(Looper.getMainLooper());
        
        // This rejection leaves isPurchasing as it is, so the purchase already in flight still
        // owns the flag.
        if (this.isPurchasing == true) {
            logger.e("[HiveIAP] " + LebiStore.class.getSimpleName() + " purchase error: now Purchasing!");
            HiveIAP.getInstance(activity).onPurchaseFinish(
                    new HiveIAPResult(-1000, 
                            "[HiveIAP] " + LebiStore.class.getSimpleName() + " purchase error: now Purchasing!"),
                    null, listener);
            return;
        }
        
        this.isPurchasing = true;
        
        // The balance callback receives 0 when the balance request failed, so a failed lookup
        // sends any product priced above 0 down the charge-dialog path.
        balance(user, new HiveIAPInterface.OnBalanceListener() {
            @Override
            public void onBalanceListener(HiveIAPResult result, int lebi) {
                String marketPid = null;
                double productPrice = 0;
                
                // Resolves the game item id to the store pid and price; if no product is found,
                // marketPid stays null and the -1001 branch below ends the purchase.
                Product product = getProductInfo(appItemID);
                if (product != null) {
                    marketPid = product.getMarketPid();
                    productPrice = product.getPrice();
                }
                
                logger.i("[HiveIAP] " + LebiStore.class.getSimpleName() + " purchase marketPid: " + marketPid);
                
                // isPurchasing is cleared after the error is reported so that a later purchase can
                // start.
                if (TextUtils.isEmpty(marketPid) == true) {
                    logger.w("[HiveIAP] " + LebiStore.class.getSimpleName() + " purchase error: need shop info for market pid: " + marketPid);
                    HiveIAP.getInstance(activity).onPurchaseFinish(
                            new HiveIAPResult(-1001, 
                                    "[HiveIAP] " + LebiStore.class.getSimpleName() + " purchase error: need shop info for market pid"),
                            null, listener);
                    isPurchasing = false;
                    return;
                }
                
                logger.i("[HiveIAP] " + LebiStore.class.getSimpleName() + " purchase - productPrice : " + productPrice + ", balance : " + lebi);
                
                // The comparison is strict: a price of 100 with a balance of 80 opens the charge
                // dialog, while a price of 80 with a balance of 80 buys directly.
                if (productPrice > lebi) {
                    final String finalMarketPid = marketPid;
                    
                    final LebiChargeDialog lebiChargePopup = new LebiChargeDialog(activity, lebi, new LebiChargeDialog.LebiChargeDialogListener() {
                        @Override
                        public void onCharge() {
                            // After the charge page closes, showCharge re-reads the balance and
                            // this callback then buys without checking the new total or result,
                            // leaving success or failure to the helper's purchase response.
                            showCharge(user, new HiveIAPInterface.OnBalanceListener() {
                                @Override
                                public void onBalanceListener(HiveIAPResult result, int resultLebi) {
                                    mHelper.purchase(user, appItemID, finalMarketPid, extraData, new LebiStoreHelper.OnLebiStorePurchaseListener() {
                                        @Override
                                        public void onLebiStorePurchaseListener(final HiveIAPResult result, final String appItemID, final String marketPid, 
                                                final String extraData, final PurchaseInfo purchaseInfo) {
                                            
                                            handler.post(new Runnable() {
                                                @Override
                                                public void run() {
                                                    // A null restore listener makes
                                                    // finishPurchaseTransaction treat this as a
                                                    // purchase, giving request_type 1 and
                                                    // onPurchaseFinish.
                                                    finishPurchaseTransaction(result, user, appItemID, marketPid, extraData, 
                                                                              purchaseInfo, listener, null);
                                                }
                                            });
                                        }
                                    });
                                }
                            });
                        }

                        @Override
                        public void onCancel() {
                            logger.w("[HiveIAP] " + LebiStore.class.getSimpleName() + " purchase error: lebi charge popup user canceled.");
                            // Code -1006 reports the user's cancel from the charge dialog;
                            // isPurchasing is cleared afterwards so a new purchase is allowed.
                            HiveIAP.getInstance(activity).onPurchaseFinish(
                                    new HiveIAPResult(-1006, 
                                            "[HiveIAP] " + LebiStore.class.getSimpleName() + " purchase error: lebi charge popup user canceled."),
                                    null, listener);
                            
                            isPurchasing = false;
                        }                                   
                    });

                    // The balance callback is already on the main looper, so this post only queues
                    // the dialog to show after the current callback returns.
                    Handler mainHandler = new Handler(Looper.getMainLooper());
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            lebiChargePopup.show();
                        }
                    });
                } else {
                    // The balance covers the price, so the helper buys at once with the pid
                    // resolved above.
                    mHelper.purchase(user, appItemID, marketPid, extraData, new LebiStoreHelper.OnLebiStorePurchaseListener() {
                        @Override
                        public void onLebiStorePurchaseListener(final HiveIAPResult result, final String appItemID, final String marketPid, 
                                                final String extraData, final PurchaseInfo purchaseInfo) {
                            
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    finishPurchaseTransaction(result, user, appItemID, marketPid, extraData, 
                                                              purchaseInfo, listener, null);
                                }
                            });
                        }
                    });
                }
            }
        });
    }
    
    /**
     * Retries a transaction left pending in persisted properties. The outcomes are:
     * re-verification through the helper, -1000 for another market's record or a bad trade number,
     * and code 10 when nothing is pending.
     */
    @Override
    public void restore(final HiveIAPUser user, final HiveIAPInterface.OnRestoreListener listener) {
        logger.v("[HiveIAP] " + LebiStore.class.getSimpleName() + " restore");
        
        final Handler handler = new Handler(Looper.getMainLooper());
        
        if (this.isPurchasing == true) {
            logger.e("[HiveIAP] " + LebiStore.class.getSimpleName() + " restore error: now Purchasing!");
            HiveIAP.getInstance(activity).onRestoreFinish(
                    new HiveIAPResult(-1000, 
                            "[HiveIAP] " + LebiStore.class.getSimpleName() + " restore error: now Purchasing!"),
                    null, listener);
            return;
        }
        
        // Reloads the property store before reading, so values written and stored by
        // finishPurchaseTransaction or an earlier session are seen.
        HiveIAPProperties.getInstance(activity).loadProperties();
        final String purchaseTransactionValue = HiveIAPProperties.getInstance(activity).getProperty("purchase_transaction");
        // An empty value or "purchase_transaction_none" means nothing is pending and leads to
        // result code 10 below.
        if (TextUtils.isEmpty(purchaseTransactionValue) == false && 
            TextUtils.equals(purchaseTransactionValue, "purchase_transaction_none") == false) {
            
            // Only a record tagged with this store's constant is re-verified here; records from
            // other markets get -1000 and their properties are left unchanged.
            if (TextUtils.equals(purchaseTransactionValue, HiveIAPProperties.PURCHASE_TRANSACTION_VALUE_DALDAVEL_LEBI) == true) {
                // Daldavel lebi store
                logger.i("[HiveIAP] " + LebiStore.class.getSimpleName() + " request verify order");
                
                // purchase pending state
                this.isPurchasing = true;
                
                // load properties
                String appItemID = HiveIAPProperties.getInstance(activity).getProperty("purchase_transaction_game_pid");
                // The trade number is saved as text and is parsed to a long below; the extra data
                // is passed through to the restore result.
                String tradeNoString = HiveIAPProperties.getInstance(activity).getProperty("purchase_transaction_lebi_tradeno");
                String extraData = HiveIAPProperties.getInstance(activity).getProperty("purchase_transaction_lebi_additional_info");
                
                // tradeNo
                long tradeNo = -1;
                // A non-numeric or empty trade number resets all four properties to the none state
                // and stores them, so this broken record is not offered to restore again.
                try {
                    tradeNo = Long.parseLong(tradeNoString);
                } catch (NumberFormatException e) {
                    logger.w("[HiveIAP] " + LebiStore.class.getSimpleName() + " PURCHASE_TRANSACTION_LEBI_TRADENO error");
                    HiveIAPProperties.getInstance(activity).setProperty("purchase_transaction", "purchase_transaction_none");
                    HiveIAPProperties.getInstance(activity).setProperty("purchase_transaction_game_pid", "");
                    HiveIAPProperties.getInstance(activity).setProperty("purchase_transaction_lebi_tradeno", "");
                    HiveIAPProperties.getInstance(activity).setProperty("purchase_transaction_lebi_additional_info", "");
                    HiveIAPProperties.getInstance(activity).storeProperties();
                    HiveIAP.getInstance(activity).onRestoreFinish(
                            new HiveIAPResult(-1000, 
                                    "[HiveIAP] " + LebiStore.class.getSimpleName() + " PURCHASE_TRANSACTION_LEBI_TRADENO error"),
                            null, listener);
                    return;
                }
                
                // Re-verifies the order by trade number. The result goes through
                // finishPurchaseTransaction with a null purchase listener and a null market pid,
                // so it is handled as a restore with request_type 2.
                mHelper.verifyOrder(user, tradeNo, new LebiStoreHelper.OnLebiStoreVerifyOrderListener() {
                    @Override
                    public void onLebiStoreVerifyOrderListener(final HiveIAPResult result, final PurchaseInfo purchaseInfo) {
                        
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                finishPurchaseTransaction(result, user, appItemID, null, extraData, 
                                                          purchaseInfo, null, listener);
                            }
                        });
                    }
                });
            } else {
                // other market
                logger.w("[HiveIAP] " + LebiStore.class.getSimpleName() + " restore transaction other market: " + purchaseTransactionValue);
                HiveIAP.getInstance(activity).onRestoreFinish(
                        new HiveIAPResult(-1000, 
                                "[HiveIAP] restore transaction other market: " + purchaseTransactionValue),
                        null, listener);
            }                           
        } else {
            // no pending transaction
            logger.i("[HiveIAP] " + LebiStore.class.getSimpleName() + " restore transaction is nothing");
            // Code 10 is the success-path answer when no pending transaction exists.
            HiveIAP.getInstance(activity).onRestoreFinish(
                    new HiveIAPResult(10, "[HiveIAP] restore HIVEIAP_RESTORE_NOT_OWNED"),
                    null, listener);
        }
    }
    
    /**
     * Asks the helper for the user's balance and hands the listener the total on the main looper;
     * the total is read only on success, otherwise the listener gets 0 with the failed result.
     */
    @Override
    public void balance(HiveIAPUser user, HiveIAPInterface.OnBalanceListener listener) {
        logger.v("[HiveIAP] " + LebiStore.class.getSimpleName() + " balance");
        
        final Handler handler = new Handler(Looper.getMainLooper());
        
        mHelper.balance(user, new LebiStoreHelper.OnLebiStoreBalanceListener() {
            @Override
            public void onLebiStoreBalanceListener(final HiveIAPResult result, final LebiBalance lebiBalance) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        int lebiBalanceNumber = 0;
                        if (result.isSuccess() == true) {
                            lebiBalanceNumber = lebiBalance.getTotal();
                        }
                        
                        listener.onBalanceListener(result, lebiBalanceNumber);
                    }
                });
            }
        });
    }
    
    @Override
    public void badge(HiveIAPUser user, String appItemID, HiveIAPInterface.OnBadgeListener listener) {
        logger.v("[HiveIAP] " + LebiStore.class.getSimpleName() + " badge");
        internalBadge(logger, LebiStore.class.getSimpleName(), user, appItemID, listener);
    }
    
    /**
     * Not supported for this store: the listener is always called synchronously with -1005 and a
     * second argument of 0.
     */
    @Override
    public void showPayment(HiveIAPInterface.OnMarketListener listener) {
        logger.v("[HiveIAP] " + LebiStore.class.getSimpleName() + " showPayment");
        logger.w("[HiveIAP] " + LebiStore.class.getSimpleName() + " showPayment not supported api");
        listener.onMarketListener(
                new HiveIAPResult(-1005, 
                        "[HiveIAP] " + LebiStore.class.getSimpleName() + " showPayment not supported api"),
                0);
    }
    
    /**
     * Builds a key=value string of user and device identifiers and opens it with the helper's
     * charge URL in a web view dialog. When the dialog finishes, it re-reads the balance and
     * passes the fresh total to the listener.
     */
    @Override
    public void showCharge(HiveIAPUser user, final HiveIAPInterface.OnBalanceListener listener) {
        logger.v("[HiveIAP] " + LebiStore.class.getSimpleName() + " showCharge");
        
        // init data
        final String uid = user.getUid(); 
        final String sessionkey_hive = user.getUidSessionkey();
        final String vid = user.getVid();
        final String sessionkey_lc = user.getVidSessionkey();
        final String appid = ModuleManager.getDatas(activity).getAppID();
        final String did = ModuleManager.getDatas(activity).getDID();
        
        Map<String, String> headerMap = new HashMap<String, String>(); 
        // put body
        headerMap.put("uid", TextUtils.isEmpty(uid) ? "" : uid);
        headerMap.put("sessionKey_hive", TextUtils.isEmpty(sessionkey_hive) ? "" : sessionkey_hive);
        headerMap.put("vid", TextUtils.isEmpty(vid) ? "" : vid); 
        headerMap.put("sessionKey_lc", TextUtils.isEmpty(sessionkey_lc) ? "" : sessionkey_lc);
        headerMap.put("appid", appid);
        headerMap.put("did", TextUtils.isEmpty(did) ? "" : did);
        
        // Joins the entries as key=value pairs separated by '&'; HashMap iteration order is not
        // fixed, so the order of the pairs can vary between runs, for example
        // "vid=&uid=7&appid=…".
        StringBuilder sb = new StringBuilder();
        Iterator<Map.Entry<String, String>> iterator = headerMap.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<String, String> entry = iterator.next();
            String header = entry.getKey();
            String headerValue = entry.getValue();
            
            sb.append(header);
            sb.append('=');
            sb.append(headerValue);
            // The separator is appended only when another entry follows, so the string never ends
            // with '&'.
            if (iterator.hasNext()) {
                sb.append('&');
            }
        }
        String marketHeader = sb.toString();
        
        // show webview
        HiveIAPWebViewDialog WebViewPopup = new HiveIAPWebViewDialog(activity, 
                                                HiveIAPWebViewDialog.ACTION_TYPE.ACTION_LEBISTORE,
                                                this.mHelper.getChargeUrl(), marketHeader, new HiveIAPWebViewDialog.HiveIAPWebViewDialogListener() {
                @Override
                public void onWebViewFinish(String url) {
                    // The balance is re-read whatever happened on the charge page, so the listener
                    // always gets the latest total or 0 on failure.
                    balance(user, listener);
                }
         });
        WebViewPopup.show();
    }
    
    @Override
    public void destroy() {
        // Resets both flags before calling the base destroy; mHelper, the product cache and the
        // singleton itself are kept.
        logger.v("[HiveIAP] " + LebiStore.class.getSimpleName() + " destroy");
        
        isInitialized = false;
        isPurchasing = false;
        
        super.destroy();
    }
    
    /**
     * Common completion for purchase and restore, told apart by which listener is non-null. A
     * failure sends a failure log and reports the original result at once. A success sends the
     * receipt and reports later from the network callback; iapResult is set to null to mark that
     * deferred case.
     */
    private void finishPurchaseTransaction(HiveIAPResult result, HiveIAPUser user, String appItemID, String marketPid,
                                           String extraData, PurchaseInfo purchaseInfo, 
                                           final HiveIAPInterface.OnPurchaseListener purchaseListener, final HiveIAPInterface.OnRestoreListener restoreListener) {
        logger.d("[HiveIAP] " + LebiStore.class.getSimpleName() + " finish purchase transaction: " + result);
        HiveIAPResult iapResult = result;
        
        // The failure log carries a null receipt, purchase status 0 and the failure message;
        // request_type is 1 for a purchase and 2 for a restore.
        if (result.isFailure()) {
            try {
                JSONObject jsonLebiStoreReceiptLog = new JSONObject();
                jsonLebiStoreReceiptLog.put("receipt", 
                                            JSONObject.NULL);
                jsonLebiStoreReceiptLog.put("pid", 
                                            appItemID);
                jsonLebiStoreReceiptLog.put("market_pid", 
                                            marketPid);
                jsonLebiStoreReceiptLog.put("market_purchase_status", 
                                            0);
                jsonLebiStoreReceiptLog.put("market_fail_msg",
                        result.getResultMsg());
                
                if (purchaseListener != null) {
                    jsonLebiStoreReceiptLog.put("request_type", 
                                                1);
                } else {
                    jsonLebiStoreReceiptLog.put("request_type", 
                                                2);
                }
                
                jsonLebiStoreReceiptLog.put("additionalinfo", 
                        TextUtils.isEmpty(extraData) ? JSONObject.NULL : extraData);
                
                // send purchase fail log to the server
                HiveIAPNetwork.OnRequestNetworkTaskListener requestNetworkTaskListener = new HiveIAPNetwork.OnRequestNetworkTaskListener() {
                    @Override
                    public void onRequestNetworkTaskListener(Constants.Network.Gateway.REQUEST_NETWORK_API request, HiveIAPNetwork.Response response) {
                        logger.i("[HiveIAP] " + LebiStore.class.getSimpleName() + " onRequestNetworkTaskListener REQUEST_PURCHASE(Fail log): " + response);
                    }
                };
                
                // The failure log is sent without waiting: its callback only logs, and the
                // caller's result is delivered by the iapResult block at the end whatever the
                // network outcome.
                HiveIAPNetwork.requestNetworkTask(activity, Constants.Network.Gateway.REQUEST_NETWORK_API.REQUEST_PURCHASE, user, 
                                                  jsonLebiStoreReceiptLog, requestNetworkTaskListener);
                
            } catch (JSONException e) {
                logger.w("[HiveIAP] " + LebiStore.class.getSimpleName() + " REQUEST_PURCHASE(Fail log) error: " + e.toString());
            }
            
        } else {
            // send purchase receipt to the server
            try {
                // The receipt is built from the helper's PurchaseInfo, with an empty billitemid
                // sent as JSON null.
                JSONObject jsonLebiStoreReceipt = new JSONObject();
                jsonLebiStoreReceipt.put("uid", purchaseInfo.getUid());
                jsonLebiStoreReceipt.put("vid", purchaseInfo.getVid());
                jsonLebiStoreReceipt.put("tradeno", purchaseInfo.getTradeNo());
                jsonLebiStoreReceipt.put("billitemid", 
                                         TextUtils.isEmpty(purchaseInfo.getBillItemId()) ? JSONObject.NULL : purchaseInfo.getBillItemId());

                JSONObject jsonLebiStorePurchaseLog = new JSONObject();
                jsonLebiStorePurchaseLog.put("receipt", 
                                             jsonLebiStoreReceipt);
                jsonLebiStorePurchaseLog.put("pid", 
                                             appItemID);
                // market_pid here comes from the receipt's billitemid rather than the marketPid
                // argument, so a restore, which passes a null marketPid, still sends a pid.
                jsonLebiStorePurchaseLog.put("market_pid", 
                                             TextUtils.isEmpty(purchaseInfo.getBillItemId()) ? JSONObject.NULL : purchaseInfo.getBillItemId());
                jsonLebiStorePurchaseLog.put("market_purchase_status", 
                                             1);
                
                if (purchaseListener != null) {
                    jsonLebiStorePurchaseLog.put("request_type", 
                                                 1);
                } else {
                    jsonLebiStorePurchaseLog.put("request_type", 
                                                 2);
                }
                
                jsonLebiStorePurchaseLog.put("additionalinfo", 
                                             TextUtils.isEmpty(extraData) ? JSONObject.NULL : extraData);
                
                final String finalMarketPid = marketPid;
                final String finalExtraData = extraData;
                final JSONObject finalJsonLebiStoreReceipt = jsonLebiStoreReceipt;
                HiveIAPNetwork.OnRequestNetworkTaskListener requestNetworkTaskListener = new HiveIAPNetwork.OnRequestNetworkTaskListener() {
                    @Override
                    public void onRequestNetworkTaskListener(Constants.Network.Gateway.REQUEST_NETWORK_API request, HiveIAPNetwork.Response response) {
                        logger.i("[HiveIAP] " + LebiStore.class.getSimpleName() + " onRequestNetworkTaskListener REQUEST_PURCHASE: " + response);
                        
                        HiveIAPResult resultCode = null;
                        HiveIAPNetwork.ResponsePurchase responsePurchase = null;
                        
                        // A null response, or a successful one that is not a ResponsePurchase,
                        // becomes -1011; a failed response passes its own result through
                        // unchanged.
                        if (response == null) {
                            logger.w("[HiveIAP] " + LebiStore.class.getSimpleName() + " purchase onRequestNetworkTaskListener response null");
                            resultCode = new HiveIAPResult(-1011, 
                                                           "[HiveIAP] " + LebiStore.class.getSimpleName() + " purchase response error");
                        } else {
                            if (response.isSuccess()) {
                                if (response instanceof HiveIAPNetwork.ResponsePurchase) {
                                    responsePurchase = (HiveIAPNetwork.ResponsePurchase) response;
                                    logger.d("[HiveIAP] " + LebiStore.class.getSimpleName() + " purchase REQUEST_PURCHASE was successful. " 
                                              + responsePurchase.mResult);
                                    
                                    // remove properties
                                    HiveIAPProperties.getInstance(activity).loadProperties();
                                    HiveIAPProperties.getInstance(activity).setProperty("purchase_transaction", "purchase_transaction_none");
                                    HiveIAPProperties.getInstance(activity).setProperty("purchase_transaction_game_pid", "");
                                    HiveIAPProperties.getInstance(activity).setProperty("purchase_transaction_lebi_tradeno", "");
                                    HiveIAPProperties.getInstance(activity).setProperty("purchase_transaction_lebi_additional_info", "");
                                    HiveIAPProperties.getInstance(activity).storeProperties();
                                    
                                    resultCode = new HiveIAPResult(0, 
                                                                   "[HiveIAP] " + LebiStore.class.getSimpleName() + " purchase successful");
                                } else {
                                    logger.w("[HiveIAP] " + LebiStore.class.getSimpleName() + " REQUEST_PURCHASE ResponsePurchase instance error");
                                    resultCode = new HiveIAPResult(-1011, 
                                                                   "[HiveIAP] " + LebiStore.class.getSimpleName() + " ResponsePurchase instance error");
                                }
                            } else {
                                logger.w("[HiveIAP] " + LebiStore.class.getSimpleName() + " REQUEST_PURCHASE error: " + response.mResult);
                                resultCode = response.mResult;
                            }
                        }
                        
                        // finish process
                        LebiStoreProduct marketProduct = null;
                        // On success, the cached product with the same market pid gets the receipt
                        // JSON attached; this changes the cached object itself, and when no pid
                        // matches, marketProduct stays null.
                        if (resultCode.isSuccess()) {                          
                            for (LebiStoreProduct product : 
                                LebiStore.this.lebiStoreProducts) {
                                if (TextUtils.equals(finalMarketPid, product.getMarketPid())) {
                                    marketProduct = product;
                                    marketProduct.setReceipt(finalJsonLebiStoreReceipt.toString());
                                    break;
                                }
                            }    
                        }
                        
                        // purchase complete 
                        isPurchasing = false;
                        
                        // isPurchasing is cleared just above, before either listener runs, so code
                        // inside a listener can start another purchase or restore.
                        if (purchaseListener != null) {
                            HiveIAP.getInstance(activity).onPurchaseFinish(resultCode, marketProduct, finalExtraData, responsePurchase, purchaseListener);
                        } else {
                            // Each restore item is wrapped in a one-element array; when the
                            // gateway response was unusable, the product, transaction id and
                            // extra-data arrays are all null.
                            HiveIAP.getInstance(activity).onRestoreFinish(resultCode, 
                                                                          marketProduct == null ? null : new MarketProduct[] { marketProduct },  
                                                                          responsePurchase == null ? null : new Product[] { responsePurchase.mProduct }, 
                                                                          responsePurchase == null ? null : new String[] { responsePurchase.mIapTransactionId }, 
                                                                          responsePurchase == null ? null : new String[] { finalExtraData },
                                                                          restoreListener);
                        }
                    }
                };
                
                HiveIAPNetwork.requestNetworkTask(activity, Constants.Network.Gateway.REQUEST_NETWORK_API.REQUEST_PURCHASE, user, 
                                                  jsonLebiStorePurchaseLog, requestNetworkTaskListener);
                // Null means the result will be reported by the network callback, so the block
                // below is skipped.
                iapResult = null;
                
            } catch (JSONException e) {
                logger.e("[HiveIAP] " + LebiStore.class.getSimpleName() + " HIVEIAP_PURCHASE_TRANSACTION_ERROR: " + e.toString());
                // A JSON error while building the receipt is reported immediately as -1011, and no
                // receipt is sent.
                iapResult = new HiveIAPResult(-1011, 
                        "[HiveIAP] " + LebiStore.class.getSimpleName() + " purchase Error : " + e.toString());
            }
        }
        
        // Reached with a non-null result only for a failed purchase or restore, or a receipt JSON
        // error; it clears the flag and reports with no product.
        if (iapResult != null) {
            // purchase complete 
            this.isPurchasing = false;
            
            if (purchaseListener != null) {
                HiveIAP.getInstance(activity).onPurchaseFinish(iapResult, null, purchaseListener);
            } else {
                HiveIAP.getInstance(activity).onRestoreFinish(iapResult, null, restoreListener);
            }
        }
    }
    
    //==========================================================================================
    // Data
    //==========================================================================================
    LebiStoreProduct[] lebiStoreProducts;
}
