/*
 * Routes in-app purchase calls to one of several store back ends that is chosen at runtime.
 * initialize asks the server for the market list, puts a store object for each listed id into the
 * markets SparseArray, and waits until every store has reported before answering. The static
 * selectedMarket id then decides which back end serves shopInfo, purchase, restore, balance, badge
 * and showCharge. That id comes from a saved property, from a one-entry market list, or from the
 * web page opened by showPayment, which saves the choice for later runs. purchase first asks the
 * server for a purchase check and refuses to continue while a purchase transaction record is
 * saved. Lifecycle and activity-result calls are passed on to every registered market.
 */
package com.daldavel.module.hiveiap;

import static com.daldavel.module.hiveiap.Constants.Network.Gateway.REQUEST_NETWORK_API.REQUEST_MARKET;
import static com.daldavel.module.hiveiap.Constants.Network.Gateway.REQUEST_NETWORK_API.REQUEST_PURCHASE_CHECK;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.DialogInterface.OnDismissListener;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.SparseArray;
import android.widget.Toast;

import com.daldavel.module.hiveiap.Constants.Network.Gateway.REQUEST_NETWORK_API;
import com.daldavel.module.hiveiap.HiveIAPInterface.OnBadgeListener;
import com.daldavel.module.hiveiap.HiveIAPInterface.OnBalanceListener;
import com.daldavel.module.hiveiap.HiveIAPInterface.OnMarketListener;
import com.daldavel.module.hiveiap.HiveIAPInterface.OnPurchaseListener;
import com.daldavel.module.hiveiap.HiveIAPInterface.OnRestoreListener;
import com.daldavel.module.hiveiap.HiveIAPInterface.OnShopInfoListener;
import com.daldavel.module.hiveiap.HiveIAPNetwork.OnRequestNetworkTaskListener;
import com.daldavel.module.hiveiap.HiveIAPNetwork.Response;
import com.daldavel.module.hiveiap.HiveIAPNetwork.ResponseMarket;
import com.daldavel.module.hiveiap.HiveIAPNetwork.ResponsePurchase;
import com.daldavel.module.hiveiap.HiveIAPNetwork.ResponsePurchaseCheck;
import com.daldavel.module.hiveiap.google.PlayStore;
import com.daldavel.module.hiveiap.google.PlayStoreBroadcastReceiver.GooglePlayBroadcastListener;
import com.daldavel.module.hiveiap.lebi.LebiStore;
import com.daldavel.module.hiveiap.onestore.OneStore;
import com.daldavel.module.manager.ModuleManager;
import com.daldavel.module.util.Logger;
import com.daldavel.module.util.LoggerGroup;

import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Facade that is itself a BaseMarketAPI, so it offers the same operations as each store and
 * forwards them to the entry of markets keyed by selectedMarket.
 */
public class HiveIAP extends BaseMarketAPI {    
    private static final Logger logger = LoggerGroup.createLogger("HiveIAP");
        
    /**
     * Numeric market ids serve as SparseArray keys, as the ids in the server market list, and as
     * the decimal string saved under the "selected_market" property; selectedMarket uses 0 to mean
     * that no market is selected.
     */
    public static final int MARKET_ID_APPLE_APPSTORE    = 1;
    public static final int MARKET_ID_GOOGLE_PLAYSTORE  = 2;
    public static final int MARKET_ID_DALDAVEL_LEBI       = 3;
    public static final int MARKET_ID_LOCAL_ONESTORE    = 4;

    /**
     * Pairs each id constant with a name, so that showPayment can turn the page's choice into a
     * number and the constructor can loop over every known id through values().
     */
    public enum MARKET_ID {
        APPLE_APPSTORE(MARKET_ID_APPLE_APPSTORE),
        GOOGLE_PLAYSTORE(MARKET_ID_GOOGLE_PLAYSTORE),
        DALDAVEL_LEBI(MARKET_ID_DALDAVEL_LEBI),
        LOCAL_ONESTORE(MARKET_ID_LOCAL_ONESTORE);

        /**
         * Set once, through setValue, when each constant is created.
         */
        int number;
        
        private MARKET_ID(int number) {
            setValue(number);
        }
        
        public int getValue() {
            return number;
        }

        /**
         * Decimal form of the id, for example "2" for GOOGLE_PLAYSTORE.
         */
        public String getStringValue() {
            return String.valueOf(number);
        }
        
        private void setValue(int number) {
            this.number = number;
        }
    }
    
    /**
     * 0 means success and -1000 to -1012 are error codes; HIVEIAP_RESTORE_NOT_OWNED is the only
     * positive code besides success.
     */
    public static final int HIVEIAP_RESULT_OK                       = 0;
    public static final int HIVEIAP_RESULT_FAIL                     = -1000;
    public static final int HIVEIAP_INVALID_ARGUMENT                = -1001;
    public static final int HIVEIAP_INVALID_JSON_FORMAT             = -1002;
    public static final int HIVEIAP_NEED_LOGIN                      = -1003;
    public static final int HIVEIAP_NEED_RESTORE                    = -1004;
    public static final int HIVEIAP_NOT_SUPPORTED                   = -1005;
    public static final int HIVEIAP_USER_CANCELED                   = -1006;
    public static final int HIVEIAP_NETWORK_NOT_AVAILABLE           = -1007;
    public static final int HIVEIAP_BAD_RESPONSE                    = -1008;
    public static final int HIVEIAP_RESPONSE_FAIL                   = -1009;
    public static final int HIVEIAP_PURCHASE_STATE_UNAVAILABLE      = -1010;
    public static final int HIVEIAP_PURCHASE_TRANSACTION_ERROR      = -1011;
    public static final int HIVEIAP_NEED_INITIALIZE                 = -1012;

    public static final int HIVEIAP_RESTORE_NOT_OWNED               = 10;
    public static final int HIVEIAP_UNKNOWN_ERROR                   = -2000;

    /**
     * volatile is required by the double-checked locking in getInstance; without it, another
     * thread could see the reference before the constructor has finished.
     */
    private volatile static HiveIAP mHiveIAP;
    
    /**
     * Maps market id to back end. The constructor fills ids 1 to 4 with placeholders, and
     * initialize replaces each listed id with a real store. SparseArray.get returns null for an id
     * that was never put.
     */
    SparseArray<BaseMarketAPI> markets = new SparseArray<BaseMarketAPI>();
    /**
     * Static, so it is shared by every caller. 0 means no market is chosen. It is written by
     * initialize, by that method's result collector and by showPayment, and destroy resets it to
     * 0.
     */
    static int selectedMarket;
    /**
     * Taken from the market response. When it is empty and a market is already selected,
     * showPayment skips the page and reports that market.
     */
    String marketSelectUrl = null;
    OnMarketListener internalOnShowPaymentListener; // the older HiveIAPActivity's market page result; this version shows the page in HiveIAPWebViewDialog
        
    /**
     * Static holder that only the setter and getter at the end of this class read or write.
     */
    static GooglePlayBroadcastListener googlePlayBroadcastListener;       
    
    /**
     * Creates the instance and registers NotSupportMarket for every known market id.
     * @param activity
     */
    private HiveIAP(Activity activity) {
        logger.v("[HiveIAP] create HiveIAP: " + Constants.Version);
        // The activity is kept in the inherited field and later used for toasts, properties,
        // network requests and dialogs.
        this.activity = activity;
        // Registers a placeholder for each enum id, so markets.get returns an object for ids 1 to
        // 4 even before initialize runs or when the server does not list them.
        MARKET_ID array[] = MARKET_ID.values();
        for (MARKET_ID tempID : array) {
            markets.put(tempID.getValue(), NotSupportMarket.getInstance());
        }
    }

    /**
     * for singleton instance of HiveIAP
     * @param activity 
     * @return HiveIAP instance
     */
    public static HiveIAP getInstance(Activity activity) {
        logger.v("[HiveIAP] getInstance");
        // Double-checked locking: the lock is taken only while no instance exists. The activity
        // passed on the first call is kept, and later calls get that same instance with their own
        // activity ignored.
        if (mHiveIAP == null) {
            synchronized (HiveIAP.class) {
                if (mHiveIAP == null) {
                    mHiveIAP = new HiveIAP(activity);
                }
            }            
        }
        return mHiveIAP;
    }
   
    /**
     * This method can show or hide the logs of HiveIAP.
     * @param is_logged 
     * : will be logged when the parameter is set to 'true' and won't be logged when the parameter is set to 'false'
     */
    public static void setLogged(boolean is_logged) {
        // Switches output of the logger shared by this class on or off.
        logger.setLogged(is_logged);
    }

    /**
     * get HiveIAP version
     * @return HiveIAP version
     */
    public static String getVersion() {
        return Constants.Version;
    }

    /**
     * This method must be called before using the other methods.
     * Requests the list of available markets from the server and initializes every market of the list.
     * @param listener : the results of the method call
     *      - if task is successful 
     *        : HiveIAPResult.getResult() returns HIVEIAP_RESULT_OK with the ids of the initialized markets
     *      - if task failed 
     *        : HiveIAPResult.getResult() returns the error code and the market ids are null
     */
    @Override
    public void initialize(final OnMarketListener listener) {
        // The server state chooses both the network endpoint and the properties set below, so it
        // is read before anything else.
        final ModuleManager.SERVER_STATE server_state = ModuleManager.getInstance().getServerState();
        logger.v("[HiveIAP] initialize server state: " + server_state);
        
        // Network callbacks may arrive off the main thread, so each result is posted through this
        // main-looper handler.
        final Handler handler = new Handler(Looper.getMainLooper());
        
        // OnMarketListener is Required
        if (listener == null) {
            logger.e("[HiveIAP] OnMarketListener is null");
            return;
        }
           
        // server staging state
        HiveIAPNetwork.setStaging(server_state);
        HiveIAPProperties.setStaging(server_state);
        switch (server_state) {
        case STAGING_SERVER:
        case SANDBOX_SERVER:
        {
            // Show toast messages
            final Handler toastHandler = new Handler(Looper.getMainLooper());
            // Toast needs a looper thread, so it is posted to the main looper; initialize itself
            // may be called from any thread.
            toastHandler.post(new Runnable() {
                public void run() {
                    Toast.makeText(activity, "[HiveIAP] " + server_state + " enabled.", Toast.LENGTH_LONG).show();
                }
            });
        }
            break;

        default:
            break;
        }

        // Asks the server for the market list with no user and no parameters. Everything after
        // this happens in the callback.
        HiveIAPNetwork.requestNetworkTask(activity, REQUEST_MARKET, null, null, new OnRequestNetworkTaskListener() {

            @Override
            public void onRequestNetworkTaskListener(final REQUEST_NETWORK_API api, final Response response) {
                logger.i("[HiveIAP] onRequestNetworkTaskListener REQUEST_MARKET: " + response);
                // A null response is reported as HIVEIAP_BAD_RESPONSE and the facade stays
                // uninitialized.
                if (response == null) {
                    isInitialized = false;
                    handler.post(new Runnable() {
                        public void run() {
                            logger.w("[HiveIAP] onMarketListener: initialize response error");
                            listener.onMarketListener(new HiveIAPResult(HIVEIAP_BAD_RESPONSE, "[HiveIAP] initialize response error"), (int[])null);
                        }
                    });
                } else {  // 서버 응답 시

                    if (response.isSuccess()) {
                        if (response instanceof ResponseMarket) {
                            final ResponseMarket responseMarket = (ResponseMarket) response;
                            
                            // With more than one market, the choice saved by showPayment on an
                            // earlier run is loaded and kept only if the server still lists it.
                            if(responseMarket.mMarket_list.length != 1) { // not one market id case
                                
                                HiveIAPProperties.getInstance(activity).loadProperties(); // load properties
                                // Stays 0 when the property is missing or is not a number.
                                int temp_selected_market = 0;
                                String propertyMarket = HiveIAPProperties.getInstance(activity).getProperty("selected_market");                           
                                if (TextUtils.isEmpty(propertyMarket) == false) {
                                    try {
                                        temp_selected_market = Integer.parseInt(propertyMarket);
                                    } catch (NumberFormatException e) {
                                        temp_selected_market = 0;
                                    }
                                }
                                
                                // Example: the list has ids [2, 4] and the property is "4". Id 2
                                // does not match, so selectedMarket becomes 0; id 4 matches, so it
                                // becomes 4 and the loop stops. With property "7", both ids miss
                                // and the result is 0.
                                for(Market tempMarket : responseMarket.mMarket_list) {
                                    if(tempMarket.mMarketId == temp_selected_market) {
                                        selectedMarket = temp_selected_market;
                                        logger.d("[HiveIAP] match with selected market property.");
                                        break;
                                    } else {
                                        selectedMarket = 0;
                                    }
                                }
                                
                                if(selectedMarket == 0) {
                                    logger.d("[HiveIAP] mismatch between response market ids and selected market property.");
                                }
                                
                            } else { // one market id case
                                logger.i("[HiveIAP] Market list length: 1");
                                // A list with a single entry selects that market directly,
                                // whatever the saved property says.
                                selectedMarket = responseMarket.mMarket_list[0].getMarketId();
                            }
                            logger.i("[HiveIAP] selectedMarket: " + selectedMarket);
                            // Saved for showPayment; when it is empty, showPayment can
                            // auto-select.
                            marketSelectUrl = responseMarket.mMarketSelectUrl;
                            logger.i("[HiveIAP] marketSelectUrl: " + marketSelectUrl);

                            // collects the results of every market initialize
                            final OnMarketListener marketListener = new OnMarketListener() {
                                // save results of market initialize
                                ArrayList<Integer> marketIds = new ArrayList<Integer>();
                                
                                int initializedMarketCount = 0;

                                @Override
                                public synchronized void onMarketListener(HiveIAPResult result, int... market) {
                                    logger.i("[HiveIAP] onMarketListener: " + result + ", market: " + market[0]);
                                    initializedMarketCount++;
                                    
                                    if (result.isSuccess()) {
                                        // Only successful ids are collected, in the order their
                                        // reports arrive, not in list order.
                                        marketIds.add(market[0]);
                                    }
                                    
                                    // check if all markets are initialized.
                                    if (initializedMarketCount == responseMarket.mMarket_list.length) {
                                        handler.post(new Runnable() {                                                
                                            @Override
                                            public void run() {
                                                // This local array is also named markets and hides
                                                // the markets field inside run.
                                                int[] markets = new int[marketIds.size()];                                    
                                                switch (marketIds.size()) {
                                                // No store initialized, so the caller gets
                                                // HIVEIAP_BAD_RESPONSE and the facade stays
                                                // uninitialized.
                                                case 0: 
                                                    isInitialized = false;
                                                    logger.d("[HiveIAP] onMarketListener: initialize response: market initialize error");
                                                    listener.onMarketListener(new HiveIAPResult(HIVEIAP_BAD_RESPONSE, "[HiveIAP] ResponseMarket market initialize error"), (int[])null);
                                                    break;
                                                case 1:
                                                    // When exactly one store succeeds, it becomes the
                                                    // selection even if another market was chosen above.
                                                    // Example: list [2, 4], property "4", store 4 fails
                                                    // and store 2 succeeds, so selectedMarket becomes 2.
                                                    selectedMarket = marketIds.get(0);
                                                    markets[0] = selectedMarket; 
                                                    isInitialized = true;
                                                    logger.d("[HiveIAP] onMarketListener: initialize response: success, market: " + selectedMarket);
                                                    listener.onMarketListener(new HiveIAPResult(HIVEIAP_RESULT_OK, "success"), markets);
                                                    break;
                                                    
                                                default:
                                                {
                                                    // With several successes, selectedMarket keeps the
                                                    // value chosen above, which may be 0; in that case
                                                    // the store-specific calls need showPayment to pick
                                                    // a market first.
                                                    int count_i = 0;
                                                    for(Integer tempMarketId : marketIds) {
                                                        markets[count_i++] = tempMarketId;
                                                    }
                                                    isInitialized = true;
                                                    logger.d("[HiveIAP] onMarketListener: initialize response: success");
                                                    listener.onMarketListener(new HiveIAPResult(HIVEIAP_RESULT_OK, "success"), markets);
                                                }
                                                break;
                                                }
                                            }
                                        }); // handler.post end                                  
                                    } // if (initializedMarketCount == responseMarket.mMarket_list.length) end
                                } // onMarketListener() end
                            }; // OnMarketListener end

                            // Each store is put into markets before its initialize is called, so
                            // lookups made during or after its report find the real store and not
                            // the placeholder.
                            for (Market market : responseMarket.mMarket_list) {
                                logger.i("[HiveIAP] Market: " + market);
                                switch (market.mMarketId) {
                                case MARKET_ID_GOOGLE_PLAYSTORE:
                                {
                                    PlayStore playStore = PlayStore.getInstance(activity, market);
                                    markets.put(market.mMarketId, playStore);
                                    playStore.initialize(marketListener);                              
                                }
                                break;
                                
                                case MARKET_ID_LOCAL_ONESTORE:
                                {
                                    OneStore oneStore = OneStore.getInstance(activity, market);
                                    markets.put(market.mMarketId, oneStore);
                                    oneStore.initialize(marketListener);                              
                                }
                                break;

                                case MARKET_ID_DALDAVEL_LEBI:
                                {
                                    LebiStore lebiStore = LebiStore.getInstance(activity, market);
                                    markets.put(market.mMarketId, lebiStore);
                                    lebiStore.initialize(marketListener);
                                }
                                break;

                                default:
                                {
                                    // An id without a matching store gets a placeholder and is
                                    // reported as unsupported at once, so the count can still
                                    // reach the length of the list.
                                    markets.put(market.mMarketId, NotSupportMarket.getInstance());
                                    marketListener.onMarketListener(new HiveIAPResult(HIVEIAP_NOT_SUPPORTED, "[HiveIAP] initialize not supported market"), market.mMarketId);
                                }
                                break;
                                }
                            }

                        } else {
                            // A successful response of an unexpected type is treated as a bad
                            // response.
                            isInitialized = false;
                            handler.post(new Runnable() {
                                public void run() {
                                    logger.w("[HiveIAP] onMarketListener: ResponseMarket instance error");
                                    listener.onMarketListener(new HiveIAPResult(HIVEIAP_BAD_RESPONSE, "[HiveIAP] ResponseMarket instance error"), (int[])null);
                                }
                            });
                        }
                    } else {  // response fail
                        // A failed server response is handed to the caller unchanged, with no
                        // market ids.
                        isInitialized = false;
                        handler.post(new Runnable() {
                            public void run() {
                                logger.w("[HiveIAP] onMarketListener: ResponseMarket instance error " + response.mResult);
                                listener.onMarketListener(response.mResult, (int[])null);
                            }
                        });
                    }
                }
            }
        });
    }
    
    /**
     * This method gets the shop information of the selected market.
     * If no market is selected yet, showPayment is called first.
     * {@link #initialize(OnMarketListener)} must be called before calling this method.
     * @param user : HiveIAPUser instance
     * @param locationCode : location code of the shop, used in upper case
     * @param listener : built-in interface that has a function that will be executed when the method is finished
     *      - if task failed, the shop information is null
     */
    @Override
    public void shopInfo(HiveIAPUser user, String locationCode, final OnShopInfoListener listener) {
        // The handler below delivers check failures on the main thread, where the store's own
        // shopInfo would be called later.
        logger.v("[HiveIAP] shopInfo HiveIAPUser: " + user + ", locationCode: " + locationCode);
        final Handler handler = new Handler(Looper.getMainLooper());
        
        // check params
        final HiveIAPResult checkResult = checkParams("shopInfo", user, listener);
        if (checkResult.isFailure()) {
            if (listener != null) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onShopInfoListener(checkResult, null, 0);
                    }
                });
            }
            
            return;
        }

        // check locationCode
        if (TextUtils.isEmpty(locationCode)) {
            logger.e("[HiveIAP] shopInfo locationCode is empty");
            handler.post(new Runnable() {
                public void run() {
                    listener.onShopInfoListener(new HiveIAPResult(HIVEIAP_INVALID_ARGUMENT, "[HiveIAP] shopInfo need locationCode"), null, 0);
                }
            });
            return;
        }
        
        // create final locationCode upper case
        final String fLocationCode = locationCode.toUpperCase(Locale.US);      
        
        // With no market chosen, showPayment is called first. Since selectedMarket is 0, it opens
        // the selection page. That page's callback sets selectedMarket before this listener runs,
        // so the posted shopInfo goes to the newly chosen store.
        if (selectedMarket == 0) {
            logger.v("[HiveIAP] no selected market");
            showPayment(new OnMarketListener() {
                @Override
                public void onMarketListener(HiveIAPResult result, int... market) {
                    if (result.isSuccess()) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                markets.get(selectedMarket).shopInfo(user, fLocationCode, listener);
                            }
                        });
                    } else {
                        logger.e("[HiveIAP] shopInfo showPayment failed");
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                listener.onShopInfoListener(result, null, 0);
                            }
                        });
                    }
                }
            });
            return;
        }
        
        // The store answers the listener itself.
        markets.get(selectedMarket).shopInfo(user, fLocationCode, listener);
    }
    
    /**
     * Purchases an in-app item in the selected market after a purchase check request to the server.
     * The shop information of the pid must have been received before.
     * If a purchase transaction is saved, the result is HIVEIAP_NEED_RESTORE.
     * @param user : HiveIAPUser instance
     * @param pid : in-app item id
     * @param additionalInfo : additional information that is returned when the method is finished
     * @param listener : built-in interface that has a function that will be executed when the method is finished
     */
    @Override
    synchronized public void purchase(HiveIAPUser user, String pid, String additionalInfo, OnPurchaseListener listener) {
        logger.v("[HiveIAP] purchase HiveIAPUser: " + user + ", pid: " + pid);
        
        // check params
        final HiveIAPResult checkResult = checkParams("purchase", user, listener);
        if (checkResult.isFailure()) {
            if (listener != null) {
                // onPurchaseFinish posts to the main looper, so even early check failures reach
                // the caller asynchronously.
                onPurchaseFinish(checkResult, null, listener);
            }
            return;
        }

        // check pid
        if (TextUtils.isEmpty(pid)) {
            logger.e("[HiveIAP] purchase pid is empty");
            onPurchaseFinish(new HiveIAPResult(HIVEIAP_INVALID_ARGUMENT, "[HiveIAP] purchase need pid"), null, listener);
            return;
        }
        
        // check selected market   
        if (selectedMarket == 0) {
            logger.w("[HiveIAP] purchase no selected market");
            onPurchaseFinish(new HiveIAPResult(HIVEIAP_RESULT_FAIL, "[HiveIAP] purchase need initialize, shop or showPayment API"), null, listener);
            return;
        }
        
        // The price and currency come from the selected store's cached shop information, so
        // shopInfo must have returned this pid first; null means it has not.
        Product purchaseProduct = markets.get(selectedMarket).getProductInfo(pid);
        if (purchaseProduct == null) {
            logger.e("[HiveIAP] purchase check error: need shop info for pid: " + pid);
            onPurchaseFinish(new HiveIAPResult(HIVEIAP_INVALID_ARGUMENT, "[HiveIAP] purchase check error: need shop info for pid: " + pid), null, listener);
            return;
        }     
        
        // Body of the purchase-check request: the pid with its cached price and currency.
        JSONObject jsonParam = new JSONObject();
        try {
            jsonParam.put("pid", pid);
            jsonParam.put("price", purchaseProduct.getPrice());
            jsonParam.put("currency", purchaseProduct.getCurrency());
        } catch (JSONException e1) {
            logger.e("[HiveIAP] purchase pid error");
            onPurchaseFinish(new HiveIAPResult(HIVEIAP_INVALID_ARGUMENT, "[HiveIAP] purchase pid error: " + pid), null, listener);
            return;
        }

        // The server check is made with the user; the store purchase starts only after it
        // succeeds.
        HiveIAPNetwork.requestNetworkTask(activity, REQUEST_PURCHASE_CHECK, user, jsonParam, new OnRequestNetworkTaskListener() {
            @Override
            public void onRequestNetworkTaskListener(REQUEST_NETWORK_API api, Response response) {
                logger.i("[HiveIAP] onRequestNetworkTaskListener REQUEST_PURCHASE_CHECK: " + response);
                if (response == null) {
                    onPurchaseFinish(new HiveIAPResult(HIVEIAP_BAD_RESPONSE, "[HiveIAP] purchase state response error"), null, listener);
                } else {
                    if (response.isSuccess()) {
                        if (response instanceof ResponsePurchaseCheck) {
                            ResponsePurchaseCheck responsePurchaseCheck = (ResponsePurchaseCheck) response;
                            logger.d("[HiveIAP] purchase REQUEST_PURCHASE_CHECK was successful. " + responsePurchaseCheck.mResult);

                            // 로컬 트랜젝션 정보 체크
                            HiveIAPProperties.getInstance(activity).loadProperties();
                            String propertyPurhcase = HiveIAPProperties.getInstance(activity).getProperty("purchase_transaction");
                            // The record holds a market id. An empty value or
                            // "purchase_transaction_none" means no record. Any other value blocks
                            // the purchase with HIVEIAP_NEED_RESTORE, which names that market.
                            if(TextUtils.isEmpty(propertyPurhcase) == false && TextUtils.equals(propertyPurhcase, "purchase_transaction_none") == false) {
                                // need restore
                                logger.i("[HiveIAP] purchase transaction market id: " + propertyPurhcase);
                                onPurchaseFinish(new HiveIAPResult(HIVEIAP_NEED_RESTORE, "[HiveIAP] purchase need restore, market id: " + propertyPurhcase), null, listener);
                                return;
                            }
                            
                            // execute method
                            markets.get(selectedMarket).purchase(user, pid, additionalInfo, listener);
                            
                        } else {
                            logger.w("[HiveIAP] REQUEST_PURCHASE_CHECK ResponsePurchaseCheck instance error");
                            onPurchaseFinish(new HiveIAPResult(HIVEIAP_BAD_RESPONSE, "[HiveIAP] ResponsePurchaseCheck instance error"), null, listener);
                        }
                    } else {  // response fail
                        logger.w("[HiveIAP] REQUEST_PURCHASE_CHECK error: " + response.mResult);
                        onPurchaseFinish(response.mResult, null, listener);
                    }
                }
            }
        });       
    }
    
    /**
     * Restores purchases in the market of the saved purchase transaction,
     * or in the selected market if no transaction is saved.
     * @param user : HiveIAPUser instance
     * @param listener : OnRestoreListener interface : give HiveIAPResult as Result Code and Message
     */
    @Override
    synchronized public void restore(HiveIAPUser user, OnRestoreListener listener) {
        logger.v("[HiveIAP] restore HiveIAPUser: " + user);      

        // check params
        final HiveIAPResult checkResult = checkParams("restore", user, listener);
        if (checkResult.isFailure()) {
            if (listener != null) {
                onRestoreFinish(checkResult, null, listener);
            }
            return;
        }
        
        // Like purchase, restore needs a market already chosen.
        if (selectedMarket == 0) {
            logger.w("[HiveIAP] purchase no selected market");
            onRestoreFinish(new HiveIAPResult(HIVEIAP_RESULT_FAIL, "[HiveIAP] restore need initialize, shop or showPayment API"), null, listener);
            return;
        }
        
        // Loaded again, so that the latest transaction record decides which market restores.
        HiveIAPProperties.getInstance(activity).loadProperties(); // load properties
        
        String propertyMarket = HiveIAPProperties.getInstance(activity).getProperty("purchase_transaction");
        // With no record, the currently selected market restores.
        if(TextUtils.isEmpty(propertyMarket) || TextUtils.equals(propertyMarket, "purchase_transaction_none")) {
            // no saved transaction market id
            logger.i("[HiveIAP] restore no saved transaction market id. selected market: " + selectedMarket);
            markets.get(selectedMarket).restore(user, listener);
            
        } else {
            // restore has saved transaction market id
            logger.i("[HiveIAP] restore transaction market id: " + propertyMarket);
            
            // A record is parsed as a market id; for example "4" sends the restore to whatever is
            // registered under 4, which is the real store if the server listed it and the
            // placeholder otherwise.
            int restore_market = 0;
            try {
                restore_market = Integer.parseInt(propertyMarket);
            } catch (NumberFormatException e) {
                restore_market = 0;
            }
            
            // A record that is not a number leaves 0 and is reported as a failure through
            // onRestoreFinish.
            if(restore_market != 0) {
                markets.get(restore_market).restore(user, listener);
            } else {
                logger.w("[HiveIAP] restore not supported market id: " + propertyMarket);
                onRestoreFinish(new HiveIAPResult(HIVEIAP_RESULT_FAIL, "[HiveIAP] restore not supported market id: " + propertyMarket), null, listener);
                return;
            }
        }
    }
    
    /**
     * This gets the balance from the selected market.
     * @param user : HiveIAPUser instance
     * @param listener : built-in interface for receiving the result of calling
     *      - if task failed, the balance is 0
     */
    @Override
    public void balance(HiveIAPUser user, final OnBalanceListener listener) {
        logger.v("[HiveIAP] balance HiveIAPUser: " + user);

        // check params
        HiveIAPResult checkResult = checkParams("balance", user, listener);  
        if (checkResult.isFailure()) {
            if (listener != null) {
                listener.onBalanceListener(checkResult, 0);
            }
            return;
        }
                
        // The checks passed, so the listener is non-null here.
        if (selectedMarket == 0) {
            logger.w("[HiveIAP] balance no selected market");
            listener.onBalanceListener(new HiveIAPResult(HIVEIAP_RESULT_FAIL, "[HiveIAP] badge need initialize, shop or showPayment API"), 0);
            return;
        }
        
        // The selected store answers the listener itself.
        markets.get(selectedMarket).balance(user, listener);
    }
    
    /**
     * This method gets a badge status from the selected market.
     * @param user : HiveIAPUser instance
     * @param locationCode : location code that want to get current user's badge
     * @param listener : built-in interface for receiving the result of calling
     *      - if task failed, the badge is null
     */
    @Override
    public void badge(HiveIAPUser user, String locationCode, final OnBadgeListener listener) {
        logger.v("[HiveIAP] badge HiveIAPUser: " + user + ", locationCode: " + locationCode);
        // check params
        HiveIAPResult checkResult = checkParams("badge", user, listener);  
        if (checkResult.isFailure()) {
            if (listener != null) {
                listener.onBadgeListener(checkResult, null);
            }
            return;
        }
        
        // check locationCode
        if (TextUtils.isEmpty(locationCode)) {
            logger.e("[HiveIAP] badge locationCode is empty");
            listener.onBadgeListener(new HiveIAPResult(HIVEIAP_INVALID_ARGUMENT, "[HiveIAP] badge need locationCode"), null);
            return;
        }
        
        if (selectedMarket == 0) {
            logger.w("[HiveIAP] badge no selected market");
            listener.onBadgeListener(new HiveIAPResult(HIVEIAP_RESULT_FAIL, "[HiveIAP] badge need initialize, shop or showPayment API"), null);
            return;
        }
        
        // Unlike shopInfo, the location code is passed on as given, without upper-casing.
        markets.get(selectedMarket).badge(user, locationCode, listener);
    }
    
    /**
     * This method shows the market select page.
     * {@link #initialize(OnMarketListener)} must be called before calling this method.
     * If a market is already selected and there is no market select url, that market is returned right away.
     * The market chosen on the page is saved as the selected market.
     * @param listener  : HiveIAPInterface
     *      - if task is successful 
     *        : HiveIAPResult.getResult() returns HIVEIAP_RESULT_OK with the selected market id
     *      - if task failed 
     *        : HiveIAPResult.getResult() returns the error code
     */
    @Override
    public void showPayment(final OnMarketListener listener) {
        logger.v("[HiveIAP] showPayment");
                         
        // OnMarketListener is Required
        if (listener == null) {
            logger.e("[HiveIAP] showPayment listener is null");
            return;
        }
        
        // Reported synchronously, with market id 0.
        if (isInitialized() == false) {
            logger.e("[HiveIAP] showPayment need initialize");
            listener.onMarketListener(new HiveIAPResult(HIVEIAP_NEED_INITIALIZE, "[HiveIAP] showPayment need initialize"), 0);
            return;
        }
        
        // A market already chosen, with no selection page to show, is reported at once without
        // opening any page.
        if(selectedMarket != 0 && TextUtils.isEmpty(marketSelectUrl)) {
            logger.i("[HiveIAP] showPayment auto selected: " + selectedMarket);
            listener.onMarketListener(new HiveIAPResult(HIVEIAP_RESULT_OK, "success"), selectedMarket);
            return;
        }
        
        // Missing languages are sent as empty strings, so both keys are always present in the page
        // parameters.
        final String language = ModuleManager.getDatas(activity).getLanguage();
        final String gameLangunage = ModuleManager.getDatas(activity).getGameLanguage();
        JSONObject jsonParam = new JSONObject();
        try{
            jsonParam.put("game_language",  TextUtils.isEmpty(gameLangunage) ? "" : gameLangunage);
            jsonParam.put("language", TextUtils.isEmpty(language) ? "" : language);
        } catch(JSONException e) {
            logger.w("[HiveIAP] showPayment create param failed, json exception. : " + e.toString());
        }
        // Common network data is merged into the same JSON object, and the string below is taken
        // only after this merge.
        ModuleManager.getDatas(activity).addNetworkDataFromJson(jsonParam);

        final String param = jsonParam.toString();
        final Handler handler = new Handler(Looper.getMainLooper());

        // show market payment page
        HiveIAPWebViewDialog webViewDialog = new HiveIAPWebViewDialog(activity, HiveIAPWebViewDialog.ACTION_TYPE.ACTION_PAYMENT, marketSelectUrl, param, new HiveIAPWebViewDialog.HiveIAPWebViewDialogListener() {
            
            @Override
            public void onWebViewFinish(final String result_scheme_url) {
                // parsing scheme
                if (result_scheme_url != null) {
                    try {
                        Uri uri = Uri.parse(result_scheme_url);
                        
                        // check scheme
                        if (TextUtils.equals("c2s", uri.getScheme())) {
                            if (TextUtils.equals("marketSelectResult", uri.getHost())) {

                                // check parameter result
                                String scheme_market_result = uri.getQueryParameter("result");
                                logger.d("[HiveIAP] HiveIAPActivity queryParameterName : " + scheme_market_result);
                                MARKET_ID tempSelectedMarket = null;
                                HiveIAPResult schemeResult = null;
                                // Example: result=onestore maps to LOCAL_ONESTORE (id 4); a name
                                // that is not one of the four known names gives
                                // HIVEIAP_RESPONSE_FAIL.
                                if (TextUtils.equals("apple", scheme_market_result)) {
                                    tempSelectedMarket = MARKET_ID.APPLE_APPSTORE;
                                    schemeResult = new HiveIAPResult(HIVEIAP_RESULT_OK, "[HiveIAP] showPayment scheme success: apple");
                                    
                                } else if (TextUtils.equals("google", scheme_market_result)) {
                                    tempSelectedMarket = MARKET_ID.GOOGLE_PLAYSTORE;
                                    schemeResult = new HiveIAPResult(HIVEIAP_RESULT_OK, "[HiveIAP] showPayment scheme success: google");
                                    
                                } else if (TextUtils.equals("lebi", scheme_market_result)) {
                                    tempSelectedMarket = MARKET_ID.DALDAVEL_LEBI;
                                    schemeResult = new HiveIAPResult(HIVEIAP_RESULT_OK, "[HiveIAP] showPayment scheme success: lebi");
                                    
                                } else if (TextUtils.equals("onestore", scheme_market_result)) {
                                    tempSelectedMarket = MARKET_ID.LOCAL_ONESTORE;
                                    schemeResult = new HiveIAPResult(HIVEIAP_RESULT_OK, "[HiveIAP] showPayment scheme success: onestore");
                                    
                                } else {
                                    schemeResult = new HiveIAPResult(HIVEIAP_RESPONSE_FAIL, "[HiveIAP] showPayment scheme fail: " + scheme_market_result);
                                }

                                // market selected check
                                if(schemeResult.isSuccess() && tempSelectedMarket != null) {
                                    selectedMarket = tempSelectedMarket.getValue();

                                    // save select market
                                    HiveIAPProperties.getInstance(activity).setProperty("selected_market", String.valueOf(selectedMarket));
                                    // Writes the properties out so the choice lasts beyond this
                                    // session.
                                    HiveIAPProperties.getInstance(activity).storeProperties();
                                }

                                // A final copy is required to use the result inside the anonymous
                                // Runnable.
                                final HiveIAPResult finalResult = schemeResult;
                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        // On failure this reports the earlier selection, which may
                                        // be 0.
                                        listener.onMarketListener(finalResult, selectedMarket);
                                    }
                                });
                            }
                        }
                        
                     } catch (Exception e) {
                        // Any exception while parsing the result is reported as
                        // HIVEIAP_RESPONSE_FAIL with no market ids.
                        logger.w("[HiveIAP] HiveIAPActivity url scheme error: " + e.toString());
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                listener.onMarketListener(new HiveIAPResult(HIVEIAP_RESPONSE_FAIL, "[HiveIAP] showPayment scheme fail: " + e.toString()), (int[])null);
                            }
                        });
                    }
                    
                } else {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            // A null result URL is reported as a failure with no market ids.
                            listener.onMarketListener(new HiveIAPResult(HIVEIAP_RESPONSE_FAIL, "[HiveIAP] showPayment scheme is null"), (int[])null);
                        }
                    });
                }
            }
        });
        
        webViewDialog.show();
    }
    
    /**
     * This method shows the charge page of the selected market.
     * @param user : HiveIAPUser instance
     * @param listener : built-in interface that has a function that will be executed when the method is finished
     *      - if task failed, the balance is 0
     */
    @Override
    public void showCharge(final HiveIAPUser user, final OnBalanceListener listener) {
        logger.v("[HiveIAP] showCharge HiveIAPUser: " + user);

        // check params
        HiveIAPResult checkResult = checkParams("showCharge", user, listener);
        if (checkResult.isFailure()) {
            if (listener != null) {
                listener.onBalanceListener(checkResult, 0);
            }
            return;
        }
        
        if (selectedMarket == 0) {
            logger.w("[HiveIAP] showCharge no selected market");
            listener.onBalanceListener(new HiveIAPResult(HIVEIAP_RESULT_FAIL, "[HiveIAP] showCharge need initialize, shop or showPayment API"), 0);
            return;
        }
        
        // The selected store shows its charge page and reports the balance itself.
        markets.get(selectedMarket).showCharge(user, listener);
    }

    /**
     * Short form for results that carry no server purchase data; the additional info, product and
     * transaction id are passed to the listener as null.
     */
    public void onPurchaseFinish(final HiveIAPResult result, final MarketProduct marketProduct, final OnPurchaseListener listener) {
        onPurchaseFinish(result, marketProduct, null, null, listener);
    }

    /**
     * Delivers every purchase result on the main looper. When the server response asks for a
     * dialog, the listener is called only after the user dismisses it.
     */
    public void onPurchaseFinish(final HiveIAPResult result, final MarketProduct marketProduct, final String additionalInfo, final ResponsePurchase responsePurchase, final OnPurchaseListener listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (responsePurchase != null && responsePurchase.isShowDialog) {                    
                    // show popup
                    HiveIAPDialog dialog = new HiveIAPDialog(activity, responsePurchase, new OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            if (listener != null) {
                                listener.onPurchaseListener(result, marketProduct, responsePurchase.mProduct, responsePurchase.mIapTransactionId, additionalInfo); 
                            }
                        }
                    });
                    dialog.show();
                    
                } else {
                    if (listener != null) {
                        // Without a purchase response, the listener receives null for the product
                        // and the transaction id.
                        Product product = (responsePurchase != null) ? responsePurchase.mProduct : null;
                        String transactionId = (responsePurchase != null) ? responsePurchase.mIapTransactionId : null;
                        listener.onPurchaseListener(result, marketProduct, product, transactionId, additionalInfo);                
                    }
                }
            }
        });
    }

    /**
     * Short form for results with no product, transaction or additional-info lists.
     */
    public void onRestoreFinish(final HiveIAPResult result, final MarketProduct[] marketProductList, final OnRestoreListener listener) {
        onRestoreFinish(result, marketProductList, null, null, null, listener);
    }

    /**
     * Posts the restore result to the main looper; a null listener is ignored.
     */
    public void onRestoreFinish(final HiveIAPResult result, final MarketProduct[] marketProductList, final Product[] productList, final String[] iapTransactionIdList, final String[] additionalInfoList, final OnRestoreListener listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onRestoreListener(result, marketProductList, productList, iapTransactionIdList, additionalInfoList);                
                }
            }
        });
    }
    
    /**
     * The base class resumes first and the markets after it, the reverse of pause.
     */
    public void resume() {
        super.resume();
        logger.v("[HiveIAP] resume");        
        isPause = false;

        // Markets are resumed only after initialize has succeeded; placeholders are included.
        if(isInitialized()) {
            for (int index = 0; index < markets.size(); index++) {
                BaseMarketAPI api = markets.valueAt(index);
                if (api == null) {
                    continue;
                }

                api.resume();
            }
        } else {
            logger.w("[HiveIAP] resume, not initialized");
        }
    }

    /**
     * Set by resume and pause.
     */
    boolean isPause = false;
    /**
     * The markets pause first and the base class last, the reverse of resume.
     */
    public void pause() {
        logger.v("[HiveIAP] pause");
        isPause = true;

        if(isInitialized()) {
            for (int index = 0; index < markets.size(); index++) {
                BaseMarketAPI api = markets.valueAt(index);
                if (api == null) {
                    continue;
                }
                
                api.pause();
            }
        } else {
             logger.w("[HiveIAP] pause, not initialized");
        }

        super.pause();
    }

    /**
     * Every registered market is destroyed, even when initialization did not succeed.
     */
    public void destroy() {
        logger.v("[HiveIAP] destroy");

        for (int index = 0; index < markets.size(); index++) {
            BaseMarketAPI api = markets.valueAt(index);
            if (api == null) {
                continue;
            }
            
            api.destroy();
        }
        // The selection is cleared and the facade is marked uninitialized, so initialize must run
        // again. The singleton reference stays, so getInstance still returns this object.
        selectedMarket = 0;
        isInitialized = false;
        super.destroy();
    }
    
    /**
     * Every registered market receives the result, placeholders included, before the base class
     * does.
     */
    @Override
    public void activityResult(int requestCode, int resultCode, Intent data) {
        logger.v("[HiveIAP] onActivityResult");
        
        if(isInitialized()) {
            for (int index = 0; index < markets.size(); index++) {
                BaseMarketAPI api = markets.valueAt(index);
                if (api == null) {
                    continue;
                }

                api.activityResult(requestCode, resultCode, data);
            }
        } else {
            logger.w("[HiveIAP] onActivityResult, not initialized");
        }

        super.activityResult(requestCode, resultCode, data);
    }
    
    /**
     * Sets the listener for Google Play purchase broadcasts.
     * @param googlePlayBroadcastListener : Interface
     */
    public static void setGooglePlayBroadcastListener(GooglePlayBroadcastListener googlePlayBroadcastListener) {
        HiveIAP.googlePlayBroadcastListener = googlePlayBroadcastListener;
    }
    
    /**
     * Gets the listener for Google Play purchase broadcasts.
     * @return googlePlayBroadcastListener
     */
    public static GooglePlayBroadcastListener getGooglePlayBroadcastListener() {
        return googlePlayBroadcastListener;
    }
       
    /**
     * The listener is typed Object so that one check serves every listener type. The checks run in
     * order: missing listener, then facade not initialized, then missing or invalid user, then a
     * selected market whose back end is absent or not initialized. The first one that fails
     * decides the result.
     */
    private HiveIAPResult checkParams(String method, HiveIAPUser user, Object listener) {
        logger.i("[HiveIAP] checkParams: " + method);

        // OnMarketListener is Required
        if (listener == null) {
            logger.e("[HiveIAP] " + method + " listener is null");
            return new HiveIAPResult(HIVEIAP_RESULT_FAIL, "[HiveIAP] " + method + " listener is null");
        }

        if (isInitialized() == false) {
            logger.e("[HiveIAP] " + method + " need initialize");
            return new HiveIAPResult(HIVEIAP_NEED_INITIALIZE, "[HiveIAP] " + method + " need initialize");
        }
        
        if (user == null || user.isValid() == false) {
            logger.e("[HiveIAP] " + method + " need login");
            return new HiveIAPResult(HIVEIAP_NEED_LOGIN, "[HiveIAP] " + method + " need login");
        }

        // With no market selected the check passes; each caller then decides whether to fail or to
        // open the selection page. Example: a valid user with selectedMarket 2 whose store failed
        // to initialize gets HIVEIAP_NEED_INITIALIZE.
        if (selectedMarket != 0) {
            BaseMarketAPI marketApi = markets.get(selectedMarket);
            if (marketApi == null || marketApi.isInitialized() == false) {
                logger.e("[HiveIAP] " + method + " need market initialize");
                return new HiveIAPResult(HIVEIAP_NEED_INITIALIZE, "[HiveIAP] " + method + " need initialize");
            }
        }

        return new HiveIAPResult(HIVEIAP_RESULT_OK, "[HiveIAP] success");
    }
}
