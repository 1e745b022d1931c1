/*
 * Connects the Hive in-app purchase layer to Google Play billing through one shared PlayStore
 * instance that wraps a PlayStoreHelper. initialize must run first: it registers a
 * purchases-updated receiver, starts billing setup and queries product details into
 * playStoreProducts, which shopInfo, purchase and restore then read. A purchase builds a JSON
 * developer payload, launches the billing flow, sends the receipt to the Hive server, consumes the
 * item and reports through HiveIAP.onPurchaseFinish. Restore sends every owned purchase to the
 * server on a worker thread, then consumes the accepted ones on the main thread. Purchase and
 * restore share the isPurchasing flag, and a persisted purchase_transaction property marks a
 * purchase that billing approved but the server has not yet confirmed.
 */
package com.daldavel.module.hiveiap.google;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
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
import com.daldavel.module.util.Logger;
import com.daldavel.module.util.LoggerGroup;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Extends BaseMarketAPI, whose inherited fields activity, market and isInitialized this class sets
 * and reads, and whose getProductInfo, internalShopInfo and internalBadge do the lookups that are
 * common to every market.
 */
public class PlayStore extends BaseMarketAPI {
    protected final static Logger logger = LoggerGroup.createLogger("HiveIAP");

    /**
     * The one shared instance, created by the first getInstance(activity, market) call; destroy
     * does not clear it, so the same object is reused after a destroy and a later initialize.
     */
    private static PlayStore mPlayStore = null;

    /**
     * Billing helper, created anew by each initialize and set to null by destroy; the setup
     * callback checks it for null to notice a destroy that happened while setup was running.
     */
    PlayStoreHelper mHelper = null;
    /**
     * Created and registered on the main thread inside initialize, and unregistered by destroy on
     * the main thread as well.
     */
    PlayStoreBroadcastReceiver mBroadcastReceiver = null;
    /**
     * Play product details built by the inventory callback in initialize, with entry i matching
     * market pid i; it stays null until that query succeeds.
     */
    PlayStoreProduct[] playStoreProducts;

    /**
     * Set by pause and cleared by resume; it decides whether a purchase-updated broadcast is
     * forwarded at once or saved until resume.
     */
    boolean isPause = false;
    /**
     * Set when a purchase or restore starts and cleared on the paths that report its end; while it
     * is set, new purchase and restore calls fail at once with -1000.
     */
    boolean isPurchasing = false;
	
	// A purchase update broadcast received while paused is kept here and delivered on resume.
    boolean isPurchaseUpdated = false;
	Intent savedPurchaseUpdatedIntent = null;

    /**
     * Keys of the developer payload JSON that purchase builds and passes to the billing flow.
     */
    protected final static String JSONTOKEN_VID = "vid";
    protected final static String JSONTOKEN_UID = "uid";
    protected final static String JSONTOKEN_PID = "pid";
    protected final static String JSONTOKEN_SERVER_ID = "server_id";
    protected final static String JSONTOKEN_ADDITIONAL_INFO = "additionalinfo";

    /**
     * Price keys of the same payload: the market values come from the Play product details, the
     * game values from the Hive product.
     */
    protected final static String JSONTOKEN_MARKET_CURRENCY = "market_currency";
    protected final static String JSONTOKEN_MARKET_PRICE = "market_price";
    protected final static String JSONTOKEN_GAME_PRICE = "game_price";
    protected final static String JSONTOKEN_GAME_CURRENCY = "game_currency";

    /**
     * @brief Creates the PlayStore market API
     *
     * @param[in] activity Activity
     * @param[in] market Market
     */
    private PlayStore(Activity activity, Market market) {
        // The constructor is private, so instances come only from getInstance; it only stores the
        // activity and market into the inherited fields.
        logger.v("[HiveIAP] create PlayStore");
        this.activity = activity;
        this.market = market;
    }

    /**
     * Creates the instance on the first call only; the activity and market given on later calls
     * are ignored, so the instance keeps those of the first call.
     */
    public static PlayStore getInstance(Activity activity, Market market) {
        logger.v("[HiveIAP] PlayStore getInstance");
        if (PlayStore.mPlayStore == null) {
            PlayStore.mPlayStore = new PlayStore(activity, market);
        }
        return PlayStore.mPlayStore;
    }

    /** The purchase listener of the older HiveIAPActivity flow; this version sets none. */
    public interface OnPlayStorePurchaseFinishedListener {
        void onPurchaseFinishedListener(HiveIAPResult result, String pid, String marketPid, Purchase purchase);
    }

    OnPlayStorePurchaseFinishedListener onPurchaseFinishedListener;

    public OnPlayStorePurchaseFinishedListener getOnPurchaseFinishedListener() {
        return onPurchaseFinishedListener;
    }

    public PlayStoreHelper getGooglePlayHelper() {
        return mHelper;
    }

    /**
     * Returns the shared instance without creating it, so it is null until the public getInstance
     * has run once.
     */
    protected static PlayStore getInstance() {
        logger.v("[HiveIAP] PlayStore getProtectedInstance");
        return PlayStore.mPlayStore;
    }

    /**
     * @brief initialize HiveAPI
     *
     * @param[in] listener Listener
     */
    @Override
    public void initialize(final HiveIAPInterface.OnMarketListener listener) {
		logger.v("[HiveIAP] PlayStore initialize");

        // create GoogleIAB helper
        mHelper = new PlayStoreHelper(activity);

		// With no market pids there is nothing to query, so initialize fails with -1008 before
		// touching billing; the helper has already been replaced above even on this path.
		if (market == null || market.getMarketPidList().length <= 0) {
			logger.e("[HiveIAP] PlayStore pids is nothing.");
			this.isInitialized = false;
			listener.onMarketListener(new HiveIAPResult(-1008, "[HiveIAP] PlayStore pids is nothing"), 2);
			return;
		}

        for (String pid : market.getMarketPidList())
        {
			logger.i("[HiveIAP] PlayStore pid : " + pid);
        }

        // Listener that's called when we finish querying the items and subscriptions we own
        final PlayStoreHelper.QueryInventoryFinishedListener mGotInventoryForItemListListener = new PlayStoreHelper.QueryInventoryFinishedListener() {
			// On success fills playStoreProducts so that entry i matches pid i, using SkuDetails
			// when Play returned details for that pid and a pid-only product otherwise; e.g. pids
			// [a, b] with details only for b give [PlayStoreProduct(a), PlayStoreProduct(details
			// of b)].
			public void onQueryInventoryFinished(PlayStoreResult result, Inventory inventory) {
				logger.i("[HiveIAP] PlayStore Query inventory for Itemlist finished.");
				if (result.isFailure()) {
					// Handle failure here
					logger.w("[HiveIAP] PlayStore Inventory Error : Failed to query inventory: " + result);
					isInitialized = false;
					listener.onMarketListener(new HiveIAPResult(-1000,
                            "[HiveIAP] PlayStore Inventory Error : Failed to query inventory: " + result), 2);
					return;
				}

				logger.i("[HiveIAP] PlayStore Query inventory was successful.");
				if (market.getMarketPidList() != null)
				{
					try {
						// A fresh array replaces any earlier one, so a repeated query never keeps
						// entries from a previous product list.
						playStoreProducts = new PlayStoreProduct[market.getMarketPidList().length];
						
						for (int i = 0; i < market.getMarketPidList().length; i++) {
							
							if (inventory.hasDetails(market.getMarketPidList()[i])) {
								SkuDetails skuDetails = inventory.getSkuDetails(market.getMarketPidList()[i]);
								playStoreProducts[i] = new PlayStoreProduct(skuDetails);
							} else {
								playStoreProducts[i] = new PlayStoreProduct(market.getMarketPidList()[i]);
							}
							logger.i("[HiveIAP] PlayStore playStoreProducts[" + i + "]: " + playStoreProducts[i].toString());
						}

						logger.d("[HiveIAP] PlayStore Query inventory was successful. HIVEIAP_RESULT_OK");
						// Within this class isInitialized becomes true only here and in the skip
						// branch of the setup callback below.
						isInitialized = true;
						listener.onMarketListener(new HiveIAPResult(0, "[HiveIAP] PlayStore success"), 2);
					} catch (Exception error) {
						logger.w("[HiveIAP] PlayStore Inventory Error, itemListData Exception: " + error.toString());
						isInitialized = false;
						listener.onMarketListener(new HiveIAPResult(-1000,
                                "[HiveIAP] PlayStore Inventory Error, itemListData Exception: " + error.toString()), 2);
						return;
					}    
				} else {
					logger.w("[HiveIAP] PlayStore Inventory Error, itemListData is nothing");
					isInitialized = false;
					listener.onMarketListener(new HiveIAPResult(-1000, "[HiveIAP] PlayStore Inventory Error, itemListData is nothing"), 2);
					return;
				}
			}
        };

        logger.i("[HiveIAP] PlayStore starting setup");

		// Register the receiver and start billing setup on the main thread
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				// The callback saves each broadcast first; if the activity is paused the intent
				// waits in savedPurchaseUpdatedIntent for resume, otherwise it is forwarded at
				// once to HiveIAP's listener and the saved state is cleared. While paused only the
				// latest broadcast is kept.
				mBroadcastReceiver = new PlayStoreBroadcastReceiver(new PlayStoreBroadcastReceiver.GooglePlayBroadcastListener() {
					@Override
					public void receivedBroadcast(Context context, Intent intent) {
						logger.i("[HiveIAP] PlayStore receivedBroadcast: " + intent.toString());
						
						isPurchaseUpdated = true;
						savedPurchaseUpdatedIntent = intent;

						if (!isPause) {
							logger.i("[HiveIAP] PlayStore savedPurchaseUpdatedIntent : " + savedPurchaseUpdatedIntent.toString());
							PlayStoreBroadcastReceiver.GooglePlayBroadcastListener broadcastListener = HiveIAP.getGooglePlayBroadcastListener();
							if (broadcastListener != null) {
								broadcastListener.receivedBroadcast(context, savedPurchaseUpdatedIntent);
							}
							
							isPurchaseUpdated = false;
							savedPurchaseUpdatedIntent = null;
						}
					}
				});
				// Listens for the Play Store's purchases-updated broadcast action; the receiver
				// stays registered until destroy unregisters it.
				IntentFilter filter = new IntentFilter("com.android.vending.billing.PURCHASES_UPDATED");
				activity.registerReceiver(mBroadcastReceiver, filter);

				// startSetup may throw when billing cannot start, which is reported as -1005 by
				// the catch below.
				try {
					mHelper.startSetup(new PlayStoreHelper.OnIabSetupFinishedListener() {
						public void onIabSetupFinished(PlayStoreResult result) {
							logger.i("[HiveIAP] PlayStore setup finished");

							if (!result.isSuccess()) {
								// Oh noes, there was a problem.
								logger.w("[HiveIAP] PlayStore Setting Error : Problem setting up in-app billing: " + result);
								isInitialized = false;
								listener.onMarketListener(new HiveIAPResult(-1000, "[HiveIAP] PlayStore Start Setup Error"), 2);
								return;
							}

							// Have we been disposed of in the meantime? If so, quit.
							if (mHelper == null) {
								logger.i("[HiveIAP] PlayStore helper been disposed.");
								isInitialized = false;
								listener.onMarketListener(new HiveIAPResult(-1000, "[HiveIAP] PlayStore helper been disposed"), 2);
								return;
							}
							
							// A repeated initialize after a successful one skips the product query
							// and reports success with the products already loaded; destroy clears
							// isInitialized, so after a destroy the query runs again.
							if (!isInitialized)
							{
								// IAB is fully set up. Query Items you are allowed to use.
								ArrayList<String> itemNameList = new ArrayList<String>();

								if (market.getMarketPidList() != null)
								{
									// Every market pid is passed so the inventory can carry their
									// details, which the callback above turns into
									// playStoreProducts.
									for (String pid : market.getMarketPidList())
										itemNameList.add(pid);

									mHelper.queryInventoryAsync(true, itemNameList, mGotInventoryForItemListListener);
								}
								else
								{
									mHelper.queryInventoryAsync(mGotInventoryForItemListListener);
								}
								
								logger.i("[HiveIAP] PlayStore Setup successful. Querying inventory.");
							}
							else
							{
								logger.i("[HiveIAP] PlayStore was isInitialized, skip.");
								isInitialized = true;
								listener.onMarketListener(new HiveIAPResult(0, "[HiveIAP] PlayStore success (skip)"), 2);
							}
						}
					});
				} catch (Exception error) {
					// Any throw from startSetup reports -1005; the receiver registered above stays
					// registered in this case.
					logger.w("[HiveIAP] PlayStore Setting Error : " + error.toString());

					isInitialized = false;
					listener.onMarketListener(new HiveIAPResult(-1005,
                            "PlayStore Start Setup Error: Billing service unavailable on device."), 2);
				}
			}
		}); 
    }

    /**
     * @brief Get Product Info
     *
     * @param[in] user HiveUser
     * @param[in] gamePid Product identifier
     * @param[in] listener Listener
     */
    @Override
    public void shopInfo(HiveIAPUser user, String gamePid, HiveIAPInterface.OnShopInfoListener listener) {
    	logger.v("[HiveIAP] PlayStore shopInfo");
        // Hands over playStoreProducts, which is still null before a successful initialize.
        internalShopInfo(logger, "PlayStore", playStoreProducts, user, gamePid, listener);
    }

    /**
     * @brief Purchase to Product
     *
     * @param[in] user HiveUser
     * @param[in] gamePid Product identifier
     * @param[in] additionalInfo Additional info sent with the purchase
     * @param[in] listener Listener
     */
    @Override
    public synchronized void purchase(HiveIAPUser user, String gamePid, String additionalInfo, HiveIAPInterface.OnPurchaseListener listener) {
    	// Because the method is synchronized, two purchase calls cannot both pass the isPurchasing
    	// check before one of them sets it.
    	logger.v("[HiveIAP] PlayStore purchase");
		
        // A refused call reports through onPurchaseFinish with a null product and leaves
        // isPurchasing as it is, so the running purchase is not disturbed.
        if (isPurchasing) {
            logger.e("[HiveIAP] PlayStore purchase error: now Purchasing!");
            HiveIAP.getInstance(activity).onPurchaseFinish(new HiveIAPResult(-1000, "[HiveIAP] PlayStore purchase error: now Purchasing!"), null, listener);
            return;
        }

        // Maps the game pid to the Hive product and its market pid, then looks for the Play
        // product with that id among those loaded at initialize.
        Product product = getProductInfo(gamePid);
        String pid = product != null ? product.getMarketPid(): null;

        PlayStoreProduct playstoreProduct = null;
        if (product != null) {
            logger.i("[HiveIAP] PlayStore purchase marketPid: " + pid);
            for (PlayStoreProduct tmp : playStoreProducts) {
                if (TextUtils.equals(pid, tmp.getProductId())) {
                    playstoreProduct = tmp;
                    break;
                }
            }
        }

        // Fails with -1001 when the game pid is unknown or its market pid was not among the loaded
        // products, so a successful initialize has to come first.
        if (TextUtils.isEmpty(pid) || product == null || playstoreProduct == null) {
            logger.w("[HiveIAP] PlayStore purchase error: need shop info for market pid: " + pid);
            HiveIAP.getInstance(activity).onPurchaseFinish(new HiveIAPResult(-1001, "[HiveIAP] PlayStore purchase error: need shop info for market pid"), null, listener);
            return;
        }

        logger.i("[HiveIAP] PlayStore Purchasing");
        // Set only after validation, so a rejected call never blocks later ones; the completion
        // paths in finishPurchaseTransaction clear it again before reporting.
        isPurchasing = true;

        // The payload carries the game pid, vid and uid (JSON null when empty), Play's currency
        // and price in micros, the Hive product's currency and price, and additionalInfo; e.g. a
        // Play price of 1.99 goes in as 1990000 micros.
        JSONObject jsonPayload = new JSONObject();
        try {
            jsonPayload.put(JSONTOKEN_PID,      gamePid);
            jsonPayload.put(JSONTOKEN_VID,      TextUtils.isEmpty(user.getVid())? JSONObject.NULL: user.getVid());
            jsonPayload.put(JSONTOKEN_UID,      TextUtils.isEmpty(user.getUid())? JSONObject.NULL: user.getUid());

            jsonPayload.put(JSONTOKEN_MARKET_CURRENCY, playstoreProduct.getPriceCurrencyCode());
            jsonPayload.put(JSONTOKEN_MARKET_PRICE,    playstoreProduct.getPriceAmountMicros());

            jsonPayload.put(JSONTOKEN_GAME_CURRENCY,    product.getCurrency());
            jsonPayload.put(JSONTOKEN_GAME_PRICE,       product.getPrice());
            jsonPayload.put(JSONTOKEN_ADDITIONAL_INFO, additionalInfo);
        } catch (Exception error) {
            logger.w("[HiveIAP] PlayStore developer payload exception: " + error.toString());
        }

        logger.i("[HiveIAP] PlayStore developer payload " + jsonPayload.toString());
        playStoreLaunchPurchaseFlow(user, gamePid, pid, jsonPayload.toString(), listener);
    }

    /**
     * @brief Restore Purchase to Product
     *
     * @param[in] user HiveUser
     * @param[in] listener Listener
     */
    @Override
    public void restore(final HiveIAPUser user, final HiveIAPInterface.OnRestoreListener listener) {
        logger.v("[HiveIAP] PlayStore restore");
		
        // Shares the isPurchasing guard with purchase, so a restore is refused while a purchase or
        // another restore is running.
        if (isPurchasing) {
            logger.e("[HiveIAP] PlayStore restore error: now Purchasing!");
            HiveIAP.getInstance(activity).onRestoreFinish(new HiveIAPResult(-1000, "[HiveIAP] PlayStore restore error: now Purchasing!"), null, listener);
            return;
        }

        isPurchasing = true;

        // Filled by the worker thread with one server response per accepted purchase, in the same
        // order as consumItemList, and read by index in the consume callback.
        final List<HiveIAPNetwork.ResponsePurchase> responsePurchaseList = new ArrayList<HiveIAPNetwork.ResponsePurchase>();

        final PlayStoreHelper.OnConsumeMultiFinishedListener mConsumeMultiFinishedListener
            = new PlayStoreHelper.OnConsumeMultiFinishedListener() {
                @Override
                public void onConsumeMultiFinished(List<Purchase> purchases, List<PlayStoreResult> results) {
                    logger.d("[HiveIAP] PlayStore Multi Consumption finished. Purchases: " + purchases + ", results: " + results);
					
					logger.i("[HiveIAP] PlayStore Restore End consumption flow.");

					// Resets the same purchase_transaction marker that a successful billing flow
					// sets, because the owned purchases have now gone through server verification
					// and consumption.
					HiveIAPProperties.getInstance(activity).loadProperties();
					HiveIAPProperties.getInstance(activity).setProperty("purchase_transaction", "purchase_transaction_none");
					HiveIAPProperties.getInstance(activity).setProperty("purchase_transaction_game_pid", "");
					HiveIAPProperties.getInstance(activity).storeProperties();

                    List<PlayStoreProduct> products = new ArrayList<PlayStoreProduct>();
                    List<Product> realizeProducts = new ArrayList<Product>();
                    List<String> transactionIds = new ArrayList<String>();
                    List<String> additionalInfos = new ArrayList<String>();

                    int index = 0;

                    // Index i of purchases, results and responsePurchaseList refers to one
                    // purchase only while the helper reports purchases in the order consumItemList
                    // gave them; e.g. with three purchases and the second consume failing, the
                    // products come from indexes 0 and 2.
                    for (index = 0; index < purchases.size(); ++index) {
                        if (results.get(index).isFailure()) {
                            continue;
                        }
                        
                        // A purchase whose sku matches no loaded product adds nothing to any of
                        // the four lists, so they always keep the same length.
                        for (PlayStoreProduct product : playStoreProducts) {
                            if (TextUtils.equals(purchases.get(index).getSku(), product.getMarketPid())) {
                                product.setReceipt(purchases.get(index).getOriginalJson());
                                products.add(product);
								realizeProducts.add(responsePurchaseList.get(index).mProduct);
								transactionIds.add(responsePurchaseList.get(index).mIapTransactionId);
                                additionalInfos.add(purchases.get(index).mAdditionalInfo);
                                break;
                            }
                        }
                    }

                    // The count in the result message is the number of matched products, which can
                    // be lower than the purchases.size() that is logged.
                    isPurchasing = false;
                    logger.i("[HiveIAP] PlayStore restore success: " + purchases.size());
                    HiveIAP.getInstance(activity).onRestoreFinish(new HiveIAPResult(0,
                                    "[HiveIAP] PlayStore restore success: " + products.size()),
                                    (MarketProduct[])products.toArray(new MarketProduct[products.size()]),
                                    (Product[])realizeProducts.toArray(new Product[realizeProducts.size()]),
                                    (String[])transactionIds.toArray(new String[transactionIds.size()]),
                                    (String[])additionalInfos.toArray(new String[additionalInfos.size()]),
                                    listener);
                }
            };

			final PlayStoreHelper.QueryInventoryFinishedListener mGotInventoryForRestoreListener
				= new PlayStoreHelper.QueryInventoryFinishedListener() {
					public void onQueryInventoryFinished(PlayStoreResult result, Inventory inventory) {
						logger.d("[HiveIAP] PlayStore Query inventory for Restore finished.");
					
						// A failed inventory query ends the restore with -1009 and the helper's
						// response code in the message.
						if (result.isFailure()) {
							// Handle failure here
							logger.w("[HiveIAP] PlayStore Restore Inventory Error : Failed to query inventory: " + result);
							isPurchasing = false;
							HiveIAP.getInstance(activity).onRestoreFinish(new HiveIAPResult(-1009,
																						"[HiveIAP] PlayStore inventory error. code-" +
																						String.valueOf(result.getResponse()) + ", " +
																						result.toString()),
																						null, listener);
							return;
						}

						logger.i("[HiveIAP] PlayStore Restore Query inventory was successful.");
					
						try {
							final List<Purchase> purchasedItemList = inventory.getAllPurchases();
							// The server calls below block, so verification runs on a new thread
							// and only the consumption goes back to the main thread.
							if (purchasedItemList != null && !purchasedItemList.isEmpty()) {
								logger.i("[HiveIAP] PlayStore Restore owned.");
				    			new Thread(new Runnable() {
									@Override
									public void run() {
										final List<Purchase> consumItemList = new ArrayList<Purchase>();
										String errorMsg = null;

										// Each owned purchase is sent as a restore request
										// (request_type 2) with its Play JSON and signature; only
										// purchases the server accepts are consumed, the others
										// are not consumed here.
										for (Purchase purchase : purchasedItemList) {
											JSONObject requestJson = new JSONObject();
									
											try {
												JSONObject receiptJson = new JSONObject();
												receiptJson.put("purchase_data", purchase.getOriginalJson());
												receiptJson.put("signature", purchase.getSignature());
												requestJson.put("receipt", receiptJson);
												requestJson.put("pid", purchase.getPid());
												requestJson.put("request_type", 2); // restore
												requestJson.put("additionalinfo", TextUtils.isEmpty(purchase.getAdditionalInfo()) ? JSONObject.NULL : purchase.getAdditionalInfo());

												HiveIAPNetwork.Response response = HiveIAPNetwork.synchronizedRequestNetworkTask(activity , Constants.Network.Gateway.REQUEST_NETWORK_API.REQUEST_PURCHASE, user, requestJson);
												logger.i("[HiveIAP] PlayStore Restore synchronizedRequestNetworkTask REQUEST_PURCHASE: " + response);

                                                if (response == null) {
                                                    logger.w("[HiveIAP] PlayStore Restore synchronizedRequestNetworkTask response null");
                                                }
                                                else if (response.isSuccess()) {
                                                    logger.i("[HiveIAP] PlayStore Restore synchronizedRequestNetworkTask response success");
													// Both lists grow together here, which keeps their
													// indexes aligned for the consume callback.
													consumItemList.add(purchase);
                                                    responsePurchaseList.add((HiveIAPNetwork.ResponsePurchase)response);
                                                } else {
                                                    logger.w("[HiveIAP] PlayStore Restore synchronizedRequestNetworkTask response: " + response.mResult);
                                                    // errorMsg keeps only the last server error message;
                                                    // null responses and exceptions do not set it, so it
                                                    // can still be null below.
                                                    errorMsg = response.mResult.toString();
                                                }
                                            } catch (Exception e) {
                                                logger.w("[HiveIAP] PlayStore Restore synchronizedRequestNetworkTask Exception: " + e.toString());
                                            }
                                        }

										// With at least one accepted purchase, consumption is
										// posted to the main thread; with none, restore fails with
										// -1009, e.g. a null response then a rejection with
										// message M yields -1009 carrying M.
										if (!consumItemList.isEmpty() && consumItemList.size() > 0) {
											 new Handler(Looper.getMainLooper()).post(new Runnable() {
												@Override
												public void run() {
													logger.i("[HiveIAP] PlayStore Restore Starting Multi consumption.");
													try {
														mHelper.consumeAsync(consumItemList, mConsumeMultiFinishedListener);
													} catch (Exception e) {
														logger.w("[HiveIAP] PlayStore Restore consumeAsync Exception : " + e.toString());
														isPurchasing = false;
														HiveIAP.getInstance(activity).onRestoreFinish(new HiveIAPResult(-1000,
														"[HiveIAP] PlayStore Restore consumeAsync Exception : " + e.toString()), null, listener);
													}
												}
											 });
										} else {
											logger.w("[HiveIAP] PlayStore Restore synchronizedRequestNetworkTask response failed. : " + errorMsg);
											isPurchasing = false;
											HiveIAP.getInstance(activity).onRestoreFinish(new HiveIAPResult(-1009,
											"[HiveIAP] PlayStore restore synchronizedRequestNetworkTask response failed. : " + errorMsg), null, listener);
										}
									}
				    			}).start();
							   
							} else {
								logger.i("[HiveIAP] PlayStore restore not owned.");
								isPurchasing = false;
                                // Owning nothing reports code 10 with no products, and clears
                                // isPurchasing first.
                                HiveIAP.getInstance(activity).onRestoreFinish(new HiveIAPResult(10,
                                                                                            "[HiveIAP] PlayStore restore not owned"),
                                                                                            null, listener);
							}
						} catch (Exception e) {
							// An exception while reading the inventory or starting the thread ends
							// the restore with -1000.
							logger.w("[HiveIAP] PlayStore Restore Inventory Exception : Failed to query inventory: " + e.toString());
							isPurchasing = false;
							HiveIAP.getInstance(activity).onRestoreFinish(new HiveIAPResult(-1000,
																						"[HiveIAP] PlayStore restore inventory exception. " + e.toString()),
																						null, listener);
                        }
                    }
				};

		// The chain starts on the main thread: inventory query, then its callback, the worker
		// thread, the main-thread consume and the multi-consume callback.
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
                try {
                    // A null helper, as before initialize or after destroy, throws here and is
                    // reported as -1000 by the catch.
                    mHelper.queryInventoryAsync(mGotInventoryForRestoreListener);
                } catch (Exception e) {
                    logger.w("[HiveIAP] PlayStore Restore queryInventoryAsync Exception : Failed to query inventory: " + e.toString());
                    isPurchasing = false;
                    HiveIAP.getInstance(activity).onRestoreFinish(new HiveIAPResult(-1000,
                                                                 "[HiveIAP] PlayStore restore queryInventoryAsync exception. " + e.toString()),
                                                                 null, listener);
                }
            }
        });
    }

    /**
     * @brief Balance is not supported on PlayStore
     *
     * @param[in] user HiveUser
     * @param[in] listener Listener
     */
    @Override
    public void balance(HiveIAPUser user, HiveIAPInterface.OnBalanceListener listener) {
		logger.v("[HiveIAP] PlayStore balance");
		// Answers at once on the caller's thread with -1005, without touching billing.
		logger.w("[HiveIAP] PlayStore balance not supported api");
		listener.onBalanceListener(new HiveIAPResult(-1005, "[HiveIAP] PlayStore balance not supported api"), 0);
    }

    /**
     * @brief Get User Badge Info
     *
     * @param[in] user HiveUser
     * @param[in] gamePid Product identifier
     * @param[in] listener Listener
     */
    @Override
    public void badge(HiveIAPUser user, String gamePid, HiveIAPInterface.OnBadgeListener listener) {
		logger.v("[HiveIAP] PlayStore badge");
		// Delegates entirely to the base class with this market's logger and name.
		internalBadge(logger, "PlayStore", user, gamePid, listener);
    }

    /**
     * @brief Payment method selection is not supported on PlayStore
     *
     * @param[in] listener Listener
     */
    @Override
    public void showPayment(HiveIAPInterface.OnMarketListener listener) {
		logger.v("[HiveIAP] PlayStore showPayment");
		logger.w("[HiveIAP] PlayStore showPayment not supported api");
		// Answers at once with -1005, like balance and showCharge.
		listener.onMarketListener(new HiveIAPResult(-1005, "[HiveIAP] PlayStore showPayment not supported api"), 0);
    }

    /**
     * @brief Recharge screen is not supported on PlayStore
     *
     * @param[in] user HiveUser
     * @param[in] listener Listener
     */
    @Override
    public void showCharge(HiveIAPUser user, HiveIAPInterface.OnBalanceListener listener) {
		logger.v("[HiveIAP] PlayStore showCharge");
		logger.w("[HiveIAP] PlayStore showCharge not supported api");
		listener.onBalanceListener(new HiveIAPResult(-1005, "[HiveIAP] PlayStore showCharge not supported api"), 0);
    }	

    /**
     * @brief Notifies the library that the activity is ready to interact with user
     */
    @Override
    public void resume() {
        // The base resume runs first, then a purchase update saved while paused is delivered with
        // the activity as context.
        super.resume();
		logger.v("[HiveIAP] PlayStore resume");
		
		isPause = false;
		// Only the latest saved intent is delivered, and the saved state is cleared so it is not
		// delivered twice.
		if (isPurchaseUpdated) {
			logger.i("[HiveIAP] PlayStore savedPurchaseUpdatedIntent : " + savedPurchaseUpdatedIntent.toString());
			PlayStoreBroadcastReceiver.GooglePlayBroadcastListener broadcastListener = HiveIAP.getGooglePlayBroadcastListener();
			if (broadcastListener != null) {
				broadcastListener.receivedBroadcast(activity, savedPurchaseUpdatedIntent);
			}
			
			isPurchaseUpdated = false;
			savedPurchaseUpdatedIntent = null;
		}
    }

    /**
     * @brief Notifies the library that the activity is paused
     */
    @Override
    public void pause() {
		logger.v("[HiveIAP] PlayStore pause");
		// The flag is set before the base pause, so a broadcast arriving afterwards is saved for
		// resume.
		isPause = true;
        super.pause();
    }

    /**
     * @brief Dispose the PlayStore market API
     */
    @Override
    public void destroy() {
		logger.v("[HiveIAP] PlayStore destroy");
		// Clearing isInitialized makes a later initialize rerun the product query, and clearing
		// isPurchasing lets new calls through even if a purchase was still in flight.
		isInitialized = false;
		isPurchasing = false;
		
		if (mBroadcastReceiver != null) {
			// Unregister on the main thread, where the receiver was registered
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				public void run() {
					try {
						activity.unregisterReceiver(mBroadcastReceiver);
					} catch (Exception e) {
						logger.w("[HiveIAP] PlayStore destroy unregisterReceiver error: " + e.toString());
					} finally {
						mBroadcastReceiver = null;
					}
				}
			});
    	}

        // The helper is disposed at once while unregistering is only queued, so a broadcast
        // arriving in between still reaches the receiver callback.
        if (mHelper != null)
            mHelper.dispose();
        mHelper = null;

        super.destroy();
    }

    /**
     * @brief Notifies the library with the result of an activity (market)
     *
     * @param[in] requestCode Activity request code
     * @param[in] resultCode Activity result code
     * @param[in] data Intent
     */
    @Override
    public void activityResult(int requestCode, int resultCode, Intent data) {
		logger.v("[HiveIAP] HiveIAPActivity onActivityResult: "
			+ "requestCode " + requestCode + ", "
			+ "resultCode " + resultCode + ", "
			+ "data : " + ((data == null)? "is null" : data.toString()));
			
		// The billing helper sees the result first; only results it does not claim go to the base
		// class, and after destroy, with no helper, all of them do.
		if (mHelper != null && mHelper.handleActivityResult(requestCode, resultCode, data)) {
			logger.i("[HiveIAP] PlayStoreActivity onActivityResult handled by IABUtil.");
		} else {
			// not handled by the billing helper, so pass it on
			super.activityResult(requestCode, resultCode, data);
		}
    }

	@SuppressLint("TrulyRandom")
    private void playStoreLaunchPurchaseFlow(final HiveIAPUser user, final String gamePid, final String marketPid, String jsonPayload, final HiveIAPInterface.OnPurchaseListener purchaseListener) {
        try {
            logger.i("[HiveIAP] PlayStoreActivity developer payload " + jsonPayload);

            // Generate Random Request Code
            SecureRandom r = new SecureRandom();
            // The random code ranges from 0 to 65529; activityResult hands returning results to
            // the helper, which received this code with the launch.
            int requestCode = r.nextInt(65530);
            if (requestCode < 0)
                requestCode = -requestCode;

            logger.i("[HiveIAP] PlayStoreActivity launchPurchaseFlow: " + marketPid);
            mHelper.launchPurchaseFlow(activity, marketPid, requestCode, new PlayStoreHelper.OnIabPurchaseFinishedListener() {
                public void onIabPurchaseFinished(PlayStoreResult result, Purchase purchase) {
                    logger.i("[HiveIAP] PlayStoreActivity onIabPurchaseFinished: " + result + ", purchase: " + purchase);
                    // Failures map to Hive codes: response 7 becomes -1004 asking for a restore,
                    // -1005 becomes -1006 for a cancel, and any other response becomes -1009 with
                    // the code in the message.
                    if (result.isFailure()) {
                        // 7: item already owned
                        if(result.getResponse() == 7) {
                            logger.d("[HiveIAP] PlayStoreActivity purchase BILLING_RESPONSE_RESULT_ITEM_ALREADY_OWNED");

                            finishPurchaseTransaction(new HiveIAPResult(-1004,
                                                                        "[HiveIAP] PlayStore need restore"),
                                                                        user, gamePid, marketPid, null, purchaseListener);
                        // -1005: user cancelled
                        } else if (result.getResponse() == -1005) {
                            logger.d("[HiveIAP] PlayStoreActivity purchase user canceled");
                            finishPurchaseTransaction(new HiveIAPResult(-1006, "[HiveIAP] PlayStore user canceled"), user, gamePid, marketPid, null, purchaseListener);
                        } else {
                            logger.d("[HiveIAP] PlayStoreActivity purchase failed: " + result.getResponse());
							finishPurchaseTransaction(new HiveIAPResult(-1009, "[HiveIAP] PlayStore purchase failed: code-" + result.getResponse() + ", " + result.toString()), user, gamePid, marketPid, null, purchaseListener);
                        }
                    } else {
                        logger.d("[HiveIAP] PlayStoreActivity purchase successful");

						// The pending marker with the game pid is persisted before the server sees
						// the receipt; finishPurchaseTransaction clears it only after the server
						// accepts, so a stop in between leaves it set.
						HiveIAPProperties.getInstance(activity).loadProperties();
						HiveIAPProperties.getInstance(activity).setProperty("purchase_transaction", HiveIAPProperties.PURCHASE_TRANSACTION_VALUE_GOOGLE_PLAYSTORE);
						HiveIAPProperties.getInstance(activity).setProperty("purchase_transaction_game_pid", purchase.getPid());
						HiveIAPProperties.getInstance(activity).storeProperties();
												
                        finishPurchaseTransaction(new HiveIAPResult(0, "[HiveIAP] PlayStoreActivity purchase successful"), user, gamePid, marketPid, purchase, purchaseListener);
                    }
                }
            }, jsonPayload);

        } catch (Exception error) {
            // A throw while launching, e.g. from a null helper before initialize, becomes -1000
            // and still passes through finishPurchaseTransaction.
            logger.w("[HiveIAP] PlayStoreActivity launchPurchaseFlow exception: " + error.toString());

            finishPurchaseTransaction(new HiveIAPResult(-1000, "[HiveIAP] PlayStore launchPurchaseFlow exception: " + error.toString()),
                user, gamePid, marketPid, null, purchaseListener);
        }
    }

    /**
     * Failures are logged to the server and reported at once; a success is reported only from the
     * server callback or the consume callback. The block at the end reports whenever result is
     * still non-null.
     */
    private void finishPurchaseTransaction(HiveIAPResult result, HiveIAPUser user, String gamePid, String marketPid, final Purchase purchase, final HiveIAPInterface.OnPurchaseListener purchaseListener) {
        logger.d("[HiveIAP] PlayStore finish purchase transaction: " + result);

        if (result.isFailure()) {
            // send PurchaseFail Log to Hive Server
            try {
                // The fail log is sent without waiting: request_type 1, market_purchase_status 0
                // and no receipt; its response is only logged and does not change what is reported
                // below.
                JSONObject data = new JSONObject();
                data.put("receipt", JSONObject.NULL);
                data.put("pid", gamePid);
                data.put("market_pid", marketPid);    
                data.put("market_purchase_status", 0);
                data.put("market_fail_msg", result.getResultMsg());
                data.put("request_type", 1);
                data.put("additionalinfo", purchase != null ? (TextUtils.isEmpty(purchase.getAdditionalInfo()) ? JSONObject.NULL : purchase.getAdditionalInfo()) : JSONObject.NULL);
                
                HiveIAPNetwork.requestNetworkTask(activity , Constants.Network.Gateway.REQUEST_NETWORK_API.REQUEST_PURCHASE, user, data, new HiveIAPNetwork.OnRequestNetworkTaskListener() {
                    @Override
                    public void onRequestNetworkTaskListener(Constants.Network.Gateway.REQUEST_NETWORK_API request, HiveIAPNetwork.Response response) {
                        logger.i("[HiveIAP] PlayStore onRequestNetworkTaskListener REQUEST_PURCHASE(Fail log): " + response);
                    }
                });
            } catch (JSONException error) {
                logger.w("[HiveIAP] PlayStore REQUEST_PURCHASE(Fail log) error: " + error.toString());
            }

        } else {
            try {
				JSONObject request = new JSONObject();

				JSONObject receiptJson = new JSONObject();
				// A success result always comes with the purchase, since
				// playStoreLaunchPurchaseFlow passes a purchase only on billing success.
				receiptJson.put("purchase_data", purchase.getOriginalJson());
				receiptJson.put("signature", purchase.getSignature());
				
                // Sent as a purchase request (request_type 1, status 1) with Play's JSON and
                // signature so the server can verify it.
                request.put("receipt", receiptJson);
                request.put("pid", purchase.getPid());
                request.put("market_pid", purchase.getSku());
                request.put("market_purchase_status", 1);
                request.put("request_type", 1);
                request.put("additionalinfo", TextUtils.isEmpty(purchase.getAdditionalInfo()) ? JSONObject.NULL : purchase.getAdditionalInfo());
                
                HiveIAPNetwork.requestNetworkTask(activity, Constants.Network.Gateway.REQUEST_NETWORK_API.REQUEST_PURCHASE, user, request,
                    new HiveIAPNetwork.OnRequestNetworkTaskListener() {

                        @Override
                        public void onRequestNetworkTaskListener(Constants.Network.Gateway.REQUEST_NETWORK_API api, HiveIAPNetwork.Response response) {
                            logger.i("[HiveIAP] PlayStore onRequestNetworkTaskListener REQUEST_PURCHASE: " + response);
						
                            // This local result shadows the method parameter; the outer one has
                            // already been set to null once the request was queued.
                            HiveIAPResult result = null;
                            if (response == null) {
                                logger.w("[HiveIAP] PlayStore purchase onRequestNetworkTaskListener response null");
                                result = new HiveIAPResult(-1011,
                                        "[HiveIAP] PlayStore purchase response error");
                            }
                            else if (response.isSuccess()) {
                                // The server answer must be a ResponsePurchase, because its data
                                // is handed to onPurchaseFinish together with the product.
                                if (response instanceof HiveIAPNetwork.ResponsePurchase) {
                                    final HiveIAPNetwork.ResponsePurchase responsePurchase = (HiveIAPNetwork.ResponsePurchase)response;
                                    logger.d("[HiveIAP] PlayStore purchase REQUEST_PURCHASE was successful. " + responsePurchase.mResult);

									// The marker is cleared once the server accepts, before the
									// item is consumed.
									HiveIAPProperties.getInstance(activity).loadProperties();
									HiveIAPProperties.getInstance(activity).setProperty("purchase_transaction", "purchase_transaction_none");
									HiveIAPProperties.getInstance(activity).setProperty("purchase_transaction_game_pid", "");
									HiveIAPProperties.getInstance(activity).storeProperties();

									// Consumption is posted to the main thread, since this
									// callback may run elsewhere.
									new Handler(Looper.getMainLooper()).post(new Runnable() {
										@Override
										public void run() {
											try {
												mHelper.consumeAsync(purchase,
													new PlayStoreHelper.OnConsumeFinishedListener() {
														public void onConsumeFinished(Purchase purchased, PlayStoreResult result) {
															HiveIAPResult hiveResult = null;
															PlayStoreProduct playstoreProduct = null;

															// On consume success the matching Play product gets
															// the receipt and is reported with the server
															// response; if no loaded product matches the sku,
															// the loop ends and the code below reports code 0
															// with a null product.
															if (result.isSuccess()) {
																logger.i("[HiveIAP] PlayStore purchase successful");
																hiveResult = new HiveIAPResult(0, "[HiveIAP] PlayStore purchase successful");
																
																for (PlayStoreProduct tmp : playStoreProducts) {
																	if (TextUtils.equals(purchased.getSku(), tmp.getMarketPid())) {
																		playstoreProduct = tmp;
																		playstoreProduct.setReceipt(purchased.getOriginalJson());
																		
																		isPurchasing = false;
																		HiveIAP.getInstance(activity).onPurchaseFinish(hiveResult, playstoreProduct, purchased.getAdditionalInfo(), responsePurchase,  purchaseListener);
																		return;
																	}
																}
															} else {
																// A failed consume is reported as -1011 although the
																// server has already accepted the purchase; the item
																// is left unconsumed.
																logger.w("[HiveIAP] PlayStore finish purchase transaction consume error");
																hiveResult = new HiveIAPResult(-1011,
																							"[HiveIAP] PlayStore finish purchase transaction consume error");	
															}

															isPurchasing = false;
															HiveIAP.getInstance(activity).onPurchaseFinish(hiveResult, playstoreProduct, purchased.getAdditionalInfo(), responsePurchase, purchaseListener);
														}
													});
                                                } catch (Exception e) {
                                                    logger.w("[HiveIAP] PlayStore finish purchase transaction consume exception : " + e.toString());

                                                    isPurchasing = false;
                                                    HiveIAPResult hiveResult = new HiveIAPResult(-1011,
                                                                    "[HiveIAP] PlayStore finish purchase transaction consume exception : " + e.toString());
                                                    HiveIAP.getInstance(activity).onPurchaseFinish(hiveResult, null, purchaseListener);
                                                }
											}
										});
                                } else {
                                    logger.w("[HiveIAP] PlayStore REQUEST_PURCHASE ResponsePurchase instance error");
                                    result = new HiveIAPResult(-1011,
                                                                "[HiveIAP] PlayStore ResponsePurchase instance error");
                                }
                            } else {
                                logger.w("[HiveIAP] PlayStore REQUEST_PURCHASE error: " + response.mResult);
                                result = response.mResult;
                            }

                            // Set only on the error branches above; the consume branch reports
                            // from its own callback instead.
                            if (result != null) {
                                isPurchasing = false;
								HiveIAP.getInstance(activity).onPurchaseFinish(result, null, purchaseListener);
                            }
                        }
                    });
                // Clearing the parameter stops the block at the end from reporting now; the
                // network callback reports instead.
                result = null;
            } catch (JSONException error) {
                logger.e("[HiveIAP] PlayStore HIVEIAP_PURCHASE_TRANSACTION_ERROR: " + error.toString());
                // A JSON build error becomes -1011 and is reported by the block below.
                result = new HiveIAPResult(-1011, "[HiveIAP] PlayStore purchase Error : " + error.toString());
            }
        }

		// E.g. a user cancel arrives as -1006, sends the fail log, then ends here and is reported
		// with a null product.
		if (result != null) {
			isPurchasing = false;
            HiveIAP.getInstance(activity).onPurchaseFinish(result, null, purchaseListener);
		}
    }
}
