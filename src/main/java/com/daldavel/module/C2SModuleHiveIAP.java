/*
 * Bridges game-side calls to the HiveIAP library for store setup, purchase, restore, shop, badge
 * and balance queries, and the payment and charge screens, and forwards Activity lifecycle events
 * to that library. Each public static API accepts either a JSON string, which gson parses into a
 * C2SModuleArgument, or an argument object, plus an optional completion handler. When no handler
 * is given, results go to the shared delegate tagged with the matching C2SModuleApi code. Library
 * callbacks are re-posted to the UI thread through weakActivity before any handler runs, and
 * library failure codes are turned into module error codes by getHiveIAPErrorCode. The static
 * libHiveIAP is assigned only in the constructor, so an instance must be built before any static
 * API is called.
 */
package com.daldavel.module;

import android.content.Intent;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.Log;

import com.daldavel.module.hiveiap.Badge;
import com.daldavel.module.hiveiap.HiveIAP;
import com.daldavel.module.hiveiap.HiveIAPException;
import com.daldavel.module.hiveiap.HiveIAPInterface;
import com.daldavel.module.hiveiap.HiveIAPResult;
import com.daldavel.module.hiveiap.HiveIAPUser;
import com.daldavel.module.hiveiap.MarketProduct;
import com.daldavel.module.hiveiap.Product;
import com.daldavel.module.hiveiap.Shop;
import com.daldavel.module.tracking.C2SRevenueInfo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Uses static members that are not declared here (weakActivity, delegate, gson, social, tracking),
 * so every static API and nested listener shares the same activity reference, delegate and
 * tracking module.
 */
public class C2SModuleHiveIAP extends C2SModule {

	/**
	 * Shared by every static API and nested listener. It stays null until the first instance is
	 * constructed, and each later construction reassigns it to whatever HiveIAP.getInstance
	 * returns for the current activity.
	 */
	static HiveIAP libHiveIAP = null;
    /**
     * Overwritten by each Show call with that call's handler, or with the delegate-forwarding
     * default when none was passed, so it holds the handler of the most recent Show.
     */
    public static C2SModuleCompletionHandler completionHandler;

    public boolean asyncInitialize = false;

    public C2SModuleHiveIAP() {
        super();
		// Takes the activity currently held by weakActivity. The static APIs below reach the
		// library only through this assignment.
		libHiveIAP = HiveIAP.getInstance(weakActivity.get());
    }
/* - - - - - - - - - - - - - - - - - - - - - - - - - */


	/* - - - - - APIs - - - - - */

    //For Async Initialize result
    public C2SModuleError initialize(C2SModuleArgument moduleArgument){
        // The log flag is read from the caller's showLog key and applied before initialize is
        // called.
        HiveIAP.setLogged(moduleArgument.getBoolean("showLog"));

        // initialize only starts setup. The outcome arrives in this listener, possibly later, and
        // is reported to the delegate rather than through this method's return value.
        libHiveIAP.initialize(new HiveIAPInterface.OnMarketListener() {
            @Override
            public void onMarketListener(final HiveIAPResult hiveIAPResult, final int... marketId) {
                //UI thread
                if(hiveIAPResult.isSuccess())
                {
                    weakActivity.get().runOnUiThread(new Runnable() {
                        @Override
                        public void run()
                        {
                           // Copies the varargs ids into a List so they can be stored in the
                           // argument. When no ids are reported, the list is simply empty.
                           List<Integer> marketIds = new ArrayList();
                            for(int i=0; i<marketId.length; i++) {
                                marketIds.add(marketId[i]);
                            }

                            // The tracked current market is set only when exactly one market is
                            // reported. For example, ids {3} set market 3, while ids {2, 4} leave
                            // it unchanged but still appear in marketIds.
                            if (C2SModuleHiveIAP.tracking != null && marketId.length == 1) {
                                C2SModuleHiveIAP.tracking.setCurrentMarket(marketId[0]);
                            }
                            C2SModuleArgument moduleResultArgument = new C2SModuleArgument();

                            moduleResultArgument.put("marketIds",marketIds);

                            // Success is reported to the delegate under HiveIapInitialize with the
                            // id list and a null error.
                            delegate.C2SModuleResult(C2SModuleApi.HiveIapInitialize, moduleResultArgument, null);
                        }
                    });
                }else
                {
                    weakActivity.get().runOnUiThread(new Runnable() {
                        @Override
                        public void run()
                        {
                            // The message joins the library text and code, for example
                            // "msg(-1007)". This path always uses FailInitialization rather than
                            // getHiveIAPErrorCode.
                            delegate.C2SModuleResult(C2SModuleApi.HiveIapInitialize, null, new C2SModuleError(hiveIAPResult.getResultMsg() + "(" + hiveIAPResult.getResultCode() + ")", C2SModuleError.Code.FailInitialization));
                        }
                    });
                }

                //C2SModule 에서 initialization 상태 관리가 필요하다면 여기서 작업
            }
        });
        // Returned at once, before the market callback fires. The real outcome only reaches the
        // delegate.
        return new C2SModuleError();
    }

	/**
	 * A null or empty JSON string is passed on as a null argument, which the core overload
	 * replaces with an empty one. A parse failure is returned directly as InvalidJsonFormat, and
	 * no purchase is started.
	 */
	public static C2SModuleError Purchase(String jsonStr){
		C2SModuleArgument moduleArgument = null;

		if (jsonStr != null && !jsonStr.isEmpty()) {
			try {
				moduleArgument = gson.fromJson(jsonStr, C2SModuleArgument.class);
			}catch(Exception exception){
				return new C2SModuleError(exception.getMessage(), C2SModuleError.Code.InvalidJsonFormat);
			}
		}

		return Purchase(moduleArgument, null);
	}

	/**
	 * Same parsing as the one-argument form, but the caller's handler is carried through to the
	 * core overload.
	 */
	public static C2SModuleError Purchase(String jsonStr, C2SModuleCompletionHandler handler) {
		C2SModuleArgument moduleArgument = null;

		if (jsonStr != null && !jsonStr.isEmpty()) {
			try {
				moduleArgument = gson.fromJson(jsonStr, C2SModuleArgument.class);
			} catch (Exception exception) {
				return new C2SModuleError(exception.getMessage(), C2SModuleError.Code.InvalidJsonFormat);
			}
		}

		return Purchase(moduleArgument, handler);
	}

		/**
		 * Argument form without a handler, so the result goes to the delegate.
		 */
		public static C2SModuleError Purchase(C2SModuleArgument moduleArgument){
		return Purchase(moduleArgument, null);
	}

	/**
	 * Core purchase path. The login check runs first and returns NeedLogin synchronously, before
	 * any handler is built or called, so callers must inspect this return value as well as the
	 * callback.
	 */
	public static C2SModuleError Purchase(C2SModuleArgument moduleArgument, C2SModuleCompletionHandler completionHandler){

		if(social.vid == null){
			return new C2SModuleError("login first", C2SModuleError.Code.NeedLogin);
		}

		if(moduleArgument == null){
			moduleArgument = new C2SModuleArgument();
		}

		// Without a handler, results are forwarded to the delegate tagged HiveIapPurchase.
		if(completionHandler == null)
        {
            completionHandler = new C2SModuleCompletionHandler() {
				@Override
				public void onComplete(C2SModuleArgument result, C2SModuleError error) {
					delegate.C2SModuleResult(C2SModuleApi.HiveIapPurchase, result, error);
				}
			};
        }

        HiveIAPUser user = null;

        // Credentials come from the login-info singleton. If the HiveIAPUser constructor throws,
        // the stack trace is printed and user is still null when it is passed to purchase.
        C2SModuleLoginUserInfo loginInfo = C2SModuleLoginUserInfo.getInstance();

        try {
            user = new HiveIAPUser(loginInfo.getUid(), loginInfo.getUidSessionKey(), loginInfo.getVid(), loginInfo.getVidSessionKey());
        } catch (HiveIAPException e) {
            e.printStackTrace();
        }

        // pid and additionalInfo are read by key. C2SModuleHiveIAPPurchaseListener receives the
        // handler and is responsible for delivering the purchase result.
        String gamePid = moduleArgument.getString("pid");
        String additionalInfoString = moduleArgument.getString("additionalInfo");
        libHiveIAP.purchase(user, gamePid, additionalInfoString, new C2SModuleHiveIAPPurchaseListener(completionHandler));
		// Only means the purchase was started. Its outcome arrives through the handler.
		return new C2SModuleError();
    }

	/**
	 * String entry point with the same null, empty and parse-error rules as Purchase, routing to
	 * the delegate.
	 */
	public static C2SModuleError Restore(String jsonStr) {
		C2SModuleArgument moduleArgument = null;

		if (jsonStr != null && !jsonStr.isEmpty()) {
			try {
				moduleArgument = gson.fromJson(jsonStr, C2SModuleArgument.class);
			} catch (Exception exception) {
				return new C2SModuleError(exception.getMessage(), C2SModuleError.Code.InvalidJsonFormat);
			}
		}

		return Restore(moduleArgument, null);
	}

	/**
	 * String entry point that keeps the caller's handler. A parse error returns InvalidJsonFormat
	 * without calling it.
	 */
	public static C2SModuleError Restore( String jsonStr , C2SModuleCompletionHandler completionHandler ) {

		C2SModuleArgument moduleArgument = null;

		if (jsonStr != null && !jsonStr.isEmpty()) {
			try {
				moduleArgument = gson.fromJson(jsonStr, C2SModuleArgument.class);
			} catch (Exception exception) {
				return new C2SModuleError(exception.getMessage(), C2SModuleError.Code.InvalidJsonFormat);
			}
		}

		return Restore( moduleArgument , completionHandler );
	}

	/**
	 * Argument form without a handler, so the result goes to the delegate.
	 */
	public static C2SModuleError Restore(C2SModuleArgument moduleArgument){
		return Restore(moduleArgument, null);
	}

	/**
	 * Core restore path. Unlike Purchase, it has no social.vid check, so it goes straight to the
	 * library whatever the login state.
	 */
	public static C2SModuleError Restore(C2SModuleArgument moduleArgument, C2SModuleCompletionHandler completionHandler){

		if(moduleArgument == null){
			moduleArgument = new C2SModuleArgument();
		}

		if(completionHandler == null)
		{
			completionHandler = new C2SModuleCompletionHandler() {
				@Override
				public void onComplete(C2SModuleArgument result, C2SModuleError error) {
					delegate.C2SModuleResult(C2SModuleApi.HiveIapRestore, result, error);
				}
			};
		}

		HiveIAPUser user = null;

		C2SModuleLoginUserInfo loginInfo = C2SModuleLoginUserInfo.getInstance();

		try {
			user = new HiveIAPUser(loginInfo.getUid(), loginInfo.getUidSessionKey(), loginInfo.getVid(), loginInfo.getVidSessionKey());
		} catch (HiveIAPException e) {
			e.printStackTrace();
		}

		// A final copy is needed because the anonymous listener below captures it, and the
		// parameter itself may have been reassigned above.
		final C2SModuleCompletionHandler handlerForCompletion = completionHandler;

		// Both branches post a Runnable to the UI thread before touching the handler, so handler
		// code always runs there regardless of the thread the library calls back on.
		libHiveIAP.restore(user, new HiveIAPInterface.OnRestoreListener() {
			@Override
			public void onRestoreListener(final HiveIAPResult result, final MarketProduct[] marketProducts,final Product[] products,
										  final String[] iapTransactionIds,final String[] additionalInfos) {
				if(result.isSuccess())
				{
                    weakActivity.get().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {

							// A successful result with code 10 is treated as nothing to restore
							// and is reported as a RestoreNotOwnedItem error with a null result.
							// getHiveIAPErrorCode maps 10 to the same code, so both paths agree.
							if ( result.getResultCode() == 10 )
							{
								handlerForCompletion.onComplete(null, new C2SModuleError("There is no item to restore.", C2SModuleError.Code.RestoreNotOwnedItem));
							}
							else
							{
								C2SModuleArgument arg = new C2SModuleArgument();
								// gameProducts is present only when products is non-null. An empty
								// array yields an empty list under the key.
								if(products != null) {
									List<C2SModuleArgument> productArgList = new ArrayList<C2SModuleArgument>();

									for (int k = 0; k < products.length; k++) {
										C2SModuleArgument productArg = new C2SModuleArgument();
										Product product = products[k];
										String additionalInfoForArray ="";
										// additionalInfos is indexed in parallel with products. A
										// null array or one shorter than products throws inside
										// this try, and the entry falls back to "". For example,
										// three products and two infos give the third product "".
										try
										{
											additionalInfoForArray = additionalInfos[k];
											if(TextUtils.isEmpty(additionalInfoForArray))
											{
												additionalInfoForArray = "";
											}
										}catch(Exception e)
										{
											additionalInfoForArray = "";
										}

										// Each product becomes a map with the same keys
										// ShopInfoListener uses. Image URLs are turned from null
										// into "", and productType is turned from null or empty
										// into "". Prices, currency, titles and sale times are
										// copied as returned.
										productArg.put("pid",product.getPid());
										productArg.put("marketPid",product.getMarketPid());
										productArg.put("price",product.getPrice());
										productArg.put("displayPrice",product.getDisplayPrice());
										productArg.put("currency",product.getCurrency());
										productArg.put("title",product.getTitle());
										productArg.put("description",product.getDescription());
										productArg.put("badgeImageUrl",product.getBadgeImgUrl()==null?"": product.getBadgeImgUrl());
										productArg.put("productImageUrl",product.getProductImgUrl()==null?"":product.getProductImgUrl());
										productArg.put("titleLandscapeImageUrl",product.getTitleLandscapeImgUrl()==null?"": product.getTitleLandscapeImgUrl());
										productArg.put("titlePortraitImageUrl",product.getTitlePortraitImgUrl()==null?"": product.getTitlePortraitImgUrl());
										productArg.put("descLandscapeImageUrl",product.getDescLandscapeImgUrl()==null?"": product.getDescLandscapeImgUrl());
										productArg.put("descPortraitImageUrl",product.getDescPortraitImgUrl()==null?"": product.getDescPortraitImgUrl());
										productArg.put("productType",TextUtils.isEmpty(product.getProductType())?"":product.getProductType());
										productArg.put("salesStartUTC",product.getSalesStartUTC());
										productArg.put("salesExpireUTC",product.getSalesExpireUTC());
										//seriesInfo
										Product.SeriesInfo seriesInfo = product.getSeriesInfo();
										// The seriesInfo key is left out entirely when the product
										// has none, so consumers must treat it as optional.
										if(seriesInfo != null){

											C2SModuleArgument seriesArg = new C2SModuleArgument();
											seriesArg.put("seriesPurchaseStatus",seriesInfo.getSeriesPurchaseStatus());
											seriesArg.put("seriesSeq",seriesInfo.getSeriesSeq());
											seriesArg.put("seriesTotalCount",seriesInfo.getSeriesTotalCount());
											productArg.put("seriesInfo",seriesArg);
										}
										//additionalInfo
										productArg.put("additionalInfo",additionalInfoForArray);
										//add
										productArgList.add(productArg);
									}
									arg.put("gameProducts", productArgList);
								}								

								// Transaction ids are copied in order. Like gameProducts, the key
								// is absent when the array is null.
								if(iapTransactionIds != null) {
									List<String> iapIdList = new ArrayList<String>();

									for (int k = 0; k < iapTransactionIds.length ; k++) {
										iapIdList.add(iapTransactionIds[k]);
									}

									arg.put("gameTransactionIds",iapIdList);

								}

								// The handler fires before the revenue tracking below, so an early
								// return in that block cannot suppress the restore result.
								handlerForCompletion.onComplete(arg, null);
							}

//check market
							if (C2SModuleHiveIAP.tracking != null && C2SModuleHiveIAP.tracking.libTracking != null
									&&
									(
											C2SModuleHiveIAP.tracking.getCurrentMarket() == 2
													|| C2SModuleHiveIAP.tracking.getCurrentMarket() == 4
									)
									)
							{

								// Revenue events are sent only when tracking and its libTracking
								// exist and the current market is 2 or 4. This block also runs
								// after the code-10 branch, so nothing to restore can still reach
								// it if arrays are returned.
								if(products != null && products.length > 0 &&
										marketProducts != null && marketProducts.length > 0){

									// products and marketProducts are paired by index. A size
									// mismatch logs and returns from run, so no events are sent at
									// all. For example, 3 products against 2 market products send
									// none.
									if(products.length != marketProducts.length){
										Log.e("C2SModule", "Product's size doesn't match marketProduct's size.");
										return;
									}

									for(int i=0; i<products.length; i++){
										Product product = products[i];
										MarketProduct marketProduct = marketProducts[i];

										// Each restored product becomes one revenue event with
										// itemCount 1. The game pid comes from Product and the
										// rest from MarketProduct. The price is the market price
										// as text, so 1.99 becomes "1.99" and 5.0 becomes "5.0".
										C2SRevenueInfo revenueInfo = new C2SRevenueInfo();
										revenueInfo.gamePid = product.getPid();
										revenueInfo.currency = marketProduct.getMarketCurrency();
										revenueInfo.title = marketProduct.getMarketTitle();
										revenueInfo.description = marketProduct.getMarketDescription();
										revenueInfo.price = Double.toString(marketProduct.getMarketPrice());
										revenueInfo.itemCount = 1;
										String refId = null;
										String receipt = marketProduct.getReceipt();

										// refId is read from the receipt JSON, whose keys depend
										// on the market. Market 2 uses orderId, falling back to
										// purchaseToken when orderId is missing or JSON null.
										// Market 4 uses txid.
										if ( C2SModuleHiveIAP.tracking.getCurrentMarket() == 2) {
											try {
												// An empty or null receipt skips parsing and leaves
												// refId null. A malformed receipt or a missing key
												// prints the JSONException and also leaves refId
												// null, and the event is still sent with that null.
												if ( TextUtils.isEmpty(receipt) == false )
												{
													JSONObject receiptJSON = new JSONObject(receipt);
													refId = receiptJSON.isNull("orderId")?receiptJSON.getString("purchaseToken") : receiptJSON.getString("orderId");
												}

											} catch (JSONException e) {
												e.printStackTrace();
											}

										}
										else if ( C2SModuleHiveIAP.tracking.getCurrentMarket() == 4)
										{
											try {
												if ( TextUtils.isEmpty(receipt) == false )
												{
													JSONObject receiptJSON = new JSONObject(receipt);
													refId = receiptJSON.getString("txid");
												}

											} catch (JSONException e) {
												e.printStackTrace();
											}
										}
										revenueInfo.refId = refId;

										C2SModuleHiveIAP.tracking.libTracking.SendRevenueEvent(revenueInfo);
									}
								}
								else{
									// Reached when either array is null or empty, so no revenue
									// events are sent for this restore.
									Log.e("C2SModule", "Products or marketProducts is null.");
								}

							}
                        }
                    });
                }
				else
				{
					weakActivity.get().runOnUiThread(new Runnable() {
						@Override
						public void run() {
							// Restore failures are classified through the shared mapping, for
							// example -1006 becomes CancelOperation. The message keeps the raw
							// code in parentheses.
							C2SModuleError.Code errorCode = getHiveIAPErrorCode(result.getResultCode());

							handlerForCompletion.onComplete(null, new C2SModuleError(result.getResultMsg() + "(" + result.getResultCode() + ")",errorCode));
						}
					});
				}

			}
		});

		return new C2SModuleError();
	}

	/**
	 * String entry point with the usual null, empty and parse-error rules, routing the result to
	 * the delegate.
	 */
	public static C2SModuleError Info(String jsonStr) {
		C2SModuleArgument moduleArgument = null;

		if (jsonStr != null && !jsonStr.isEmpty()) {
			try {
				moduleArgument = gson.fromJson(jsonStr, C2SModuleArgument.class);
			} catch (Exception exception) {
				return new C2SModuleError(exception.getMessage(), C2SModuleError.Code.InvalidJsonFormat);
			}
		}

		return Info(moduleArgument, null);
	}

	/**
	 * String entry point that keeps the caller's handler.
	 */
	public static C2SModuleError Info(String jsonStr, C2SModuleCompletionHandler completionHandler) {
		C2SModuleArgument moduleArgument = null;

		if (jsonStr != null && !jsonStr.isEmpty()) {
			try {
				moduleArgument = gson.fromJson(jsonStr, C2SModuleArgument.class);
			} catch (Exception exception) {
				return new C2SModuleError(exception.getMessage(), C2SModuleError.Code.InvalidJsonFormat);
			}
		}

		return Info(moduleArgument, completionHandler);
	}

	/**
	 * Argument form without a handler, so the result goes to the delegate.
	 */
	public static C2SModuleError Info(C2SModuleArgument moduleArgument){
		return Info(moduleArgument, null);
	}

	/**
	 * Dispatches on the type key. shopInfo, badge and balance each start an asynchronous library
	 * call whose result reaches the handler on the UI thread. Any other value, including a missing
	 * key, completes with InvalidArg.
	 */
	public static C2SModuleError Info(C2SModuleArgument moduleArgument, C2SModuleCompletionHandler completionHandler){

		if(moduleArgument == null){
			moduleArgument = new C2SModuleArgument();
		}

		if(completionHandler == null)
		{
			completionHandler = new C2SModuleCompletionHandler() {
				@Override
				public void onComplete(C2SModuleArgument result, C2SModuleError error) {
					delegate.C2SModuleResult(C2SModuleApi.HiveIapInfo, result, error);
				}
			};
		}

        String type = moduleArgument.getString("type");

        if("shopInfo".equals(type))
        {
            HiveIAPUser user = null;

			C2SModuleLoginUserInfo loginInfo = C2SModuleLoginUserInfo.getInstance();

            try {
                user = new HiveIAPUser(loginInfo.getUid(), loginInfo.getUidSessionKey(), loginInfo.getVid(), loginInfo.getVidSessionKey());
            } catch (HiveIAPException e) {
                e.printStackTrace();
            }

            String locationCode = moduleArgument.getString("locationCode");
            String worldName = moduleArgument.getString("worldName");
            String gameLanguage = moduleArgument.getString("gameLanguage");
            // ShopInfoListener converts the shop, its products and the balance into the handler's
            // result. Only the user and locationCode are passed to the library.
            libHiveIAP.shopInfo(user, locationCode, new ShopInfoListener(completionHandler));
        } else if ("badge".equals(type)) {
            HiveIAPUser user = null;

			C2SModuleLoginUserInfo loginInfo = C2SModuleLoginUserInfo.getInstance();

            try {
                user = new HiveIAPUser(loginInfo.getUid(), loginInfo.getUidSessionKey(), loginInfo.getVid(), loginInfo.getVidSessionKey());
            } catch (HiveIAPException e) {
                e.printStackTrace();
            }

            String locationCode = moduleArgument.getString("locationCode");
            String worldName = moduleArgument.getString("worldName");
            String gameLanguage = moduleArgument.getString("gameLanguage");
            // BadgeListener reports badge data for the shop at the given location code.
            libHiveIAP.badge(user, locationCode, new BadgeListener(completionHandler));
        } else if ("balance".equals(type)) {
            HiveIAPUser user = null;

			C2SModuleLoginUserInfo loginInfo = C2SModuleLoginUserInfo.getInstance();

            try {
                user = new HiveIAPUser(loginInfo.getUid(), loginInfo.getUidSessionKey(), loginInfo.getVid(), loginInfo.getVidSessionKey());
            } catch (HiveIAPException e) {
                e.printStackTrace();
            }

            // balance takes only the user, so no other argument keys are read for this type.
            libHiveIAP.balance(user, new BalanceListener(completionHandler));
        }
        else {
            // This completion runs synchronously on the caller's thread, not through
            // runOnUiThread, and the method still returns a new C2SModuleError afterwards.
            completionHandler.onComplete(null, new C2SModuleError("type is missing", C2SModuleError.Code.InvalidArg));
        }

        return new C2SModuleError();
    }

	/**
	 * String entry point with the usual null, empty and parse-error rules, routing the result to
	 * the delegate.
	 */
	public static C2SModuleError Show(String jsonStr) {
		C2SModuleArgument moduleArgument = null;

		if (jsonStr != null && !jsonStr.isEmpty()) {
			try {
				moduleArgument = gson.fromJson(jsonStr, C2SModuleArgument.class);
			} catch (Exception exception) {
				return new C2SModuleError(exception.getMessage(), C2SModuleError.Code.InvalidJsonFormat);
			}
		}

		return Show(moduleArgument, null);
	}

	/**
	 * String entry point that keeps the caller's handler.
	 */
	public static C2SModuleError Show(String jsonStr, C2SModuleCompletionHandler completionHandler) {
		C2SModuleArgument moduleArgument = null;

		if (jsonStr != null && !jsonStr.isEmpty()) {
			try {
				moduleArgument = gson.fromJson(jsonStr, C2SModuleArgument.class);
			} catch (Exception exception) {
				return new C2SModuleError(exception.getMessage(), C2SModuleError.Code.InvalidJsonFormat);
			}
		}

		return Show(moduleArgument, completionHandler);
	}

	/**
	 * Argument form without a handler, so the result goes to the delegate.
	 */
	public static C2SModuleError Show(C2SModuleArgument moduleArgument){
		return Show(moduleArgument, null);
	}

	/**
	 * Dispatches on type: payment opens the market selection, charge opens the charge screen, and
	 * any other value completes synchronously with InvalidArg.
	 */
	public static C2SModuleError Show(C2SModuleArgument moduleArgument,  C2SModuleCompletionHandler completionHandler){
		
		if(moduleArgument == null){
			moduleArgument = new C2SModuleArgument();
		}

		if(completionHandler == null)
		{
			completionHandler = new C2SModuleCompletionHandler() {
				@Override
				public void onComplete(C2SModuleArgument result, C2SModuleError error) {
					delegate.C2SModuleResult(C2SModuleApi.HiveIapShow, result, error);
				}
			};
		}

		// Stored before the type is checked, so even a call with an unknown type replaces the
		// previously stored handler.
		C2SModuleHiveIAP.completionHandler = completionHandler;
		
        String type = moduleArgument.getString("type");

        if("payment".equals(type))
        {
            // MarketListener reports the returned market ids and may update the tracked market,
            // following the same single-id rule as initialize.
            libHiveIAP.showPayment(new MarketListener(completionHandler));
        }else if ("charge".equals(type)) {
            HiveIAPUser user = null;

			C2SModuleLoginUserInfo loginInfo = C2SModuleLoginUserInfo.getInstance();

            try {
                user = new HiveIAPUser(loginInfo.getUid(), loginInfo.getUidSessionKey(), loginInfo.getVid(), loginInfo.getVidSessionKey());
            } catch (HiveIAPException e) {
                e.printStackTrace();
            }

            // ChargeShow is posted to the UI thread, and showCharge is called from there with the
            // user built above, which is null if the credential constructor threw.
            weakActivity.get().runOnUiThread(new ChargeShow(user, completionHandler));
        } else {
            completionHandler.onComplete(null, new C2SModuleError("type is missing", C2SModuleError.Code.InvalidArg));
        }

        return new C2SModuleError();
    }

    /**
     * Maps library result codes to module error codes. Any code not listed, such as -1234 or 0,
     * keeps the FailOperation default. Both -1007 and -1008 become NetworkError, and -1000 gives
     * the same value as the default.
     */
    static C2SModuleError.Code getHiveIAPErrorCode(int hiveIAPErrorCode)
    {
        C2SModuleError.Code errorCode = C2SModuleError.Code.FailOperation;

        switch(hiveIAPErrorCode) {
            case -1000:
                errorCode = C2SModuleError.Code.FailOperation;
                break;
            case -1001:
                errorCode = C2SModuleError.Code.InvalidArg;
                break;
            case -1002:
                errorCode = C2SModuleError.Code.InvalidJsonFormat;
                break;
            case -1005:
                errorCode = C2SModuleError.Code.NotSupported;
                break;
            case -1004:
                errorCode = C2SModuleError.Code.NeedRestore;
                break;
            case -1003:
                errorCode = C2SModuleError.Code.NeedLogin;
                break;
            case -1006:
                errorCode = C2SModuleError.Code.CancelOperation;
                break;
            case -1007:
                errorCode = C2SModuleError.Code.NetworkError;
                break;
            case -1008:
                errorCode = C2SModuleError.Code.NetworkError;
                break;
            case -1009:
                errorCode = C2SModuleError.Code.ServerResponseFail;
                break;
            case -1010:
                errorCode = C2SModuleError.Code.PurchaseStateUnavilable;
                break;
            case -1011:
                errorCode = C2SModuleError.Code.PurchaseTransactionError;
                break;
            case -1012:
                errorCode = C2SModuleError.Code.NeedInitialize;
                break;
            // 10 is the only positive code mapped. It matches the code Restore treats as no owned
            // items on its success path.
            case 10:
                errorCode = C2SModuleError.Code.RestoreNotOwnedItem;
                break;
            case -2000:
                errorCode = C2SModuleError.Code.Unknown;
                break;
        }
        return errorCode;
    }

	/* - - - - - Internal - - - - - */

	@Override
	public void onStartInternal() {

	}

    /**
     * Lifecycle forwarding is guarded by a null check because the static field may not have been
     * assigned.
     */
    @Override
    public void onResumeInternal() {
        if(libHiveIAP != null) {
            libHiveIAP.resume();
        }
    }

    @Override
	public void onPauseInternal() {
        // Pause is forwarded under the same guard as resume.
        if(libHiveIAP != null) {
            libHiveIAP.pause();
        }
	}

	@Override
	public void onStopInternal() {
    }

	@Override
	public void onDestroyInternal() {
        if(libHiveIAP != null) {
            // destroy is forwarded to the library, but the static field is not cleared here.
            libHiveIAP.destroy();
        }
	}

	@Override
	public void onRestartInternal() {

	}

	@Override
	public void onActivityResultInternal(int requestCode, int resultCode, Intent data) {
        if(libHiveIAP != null) {
            // Every activity result is forwarded unfiltered, with the request and result codes and
            // data unchanged.
            libHiveIAP.activityResult(requestCode, resultCode, data);
        }
	}

	@Override
	public void onNewIntentInternal(Intent intent) {

	}

	@Override
	public void onWindowFocusChangedInternal( boolean hasFocus) {

	}

	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {

	}



    /**
     * 
     * {@link HiveIAPInterface.OnShopInfoListener}의 결과를 {@link C2SModuleCompletionHandler}로 전달하기 위한 리스너.
     *
     */
    static class ShopInfoListener implements HiveIAPInterface.OnShopInfoListener {

        private final C2SModuleCompletionHandler handlerForCompletion;
    
        ShopInfoListener(C2SModuleCompletionHandler handler) {
            this.handlerForCompletion = handler;
        }
    
    	@Override
    	public void onShopInfoListener(final HiveIAPResult result, final Shop shop, final int balance) {
    		if (result.isSuccess()) {
                C2SModuleHiveIAP.weakActivity.get().runOnUiThread(new Runnable() {
                    public void run() {
                    	C2SModuleArgument arg = new C2SModuleArgument();
                        arg.putData("type", "shopInfo");
                        arg.putData("balance", balance);
                        arg.putData("locationCode", shop.getLocationCode());
                        arg.putData("isBadgeExist", shop.getBadgeExist());
                        // Null badge URL and shop type are both turned into "".
                        arg.putData("badgeImageUrl", shop.getBadgeImgUrl()==null ? "" : shop.getBadgeImgUrl());
                        arg.putData("shopType", shop.getType() == null ? "" : shop.getType());
                    
                        // Products use the same keys as Restore's gameProducts, except that
                        // productType is only checked for null here, so an empty string passes
                        // through as it is.
                        Product[] products = shop.getProductList();
                        ArrayList<C2SModuleArgument> hiveProducts = new ArrayList<C2SModuleArgument>();
                        for (Product product : products) {
                            C2SModuleArgument hiveProduct = new C2SModuleArgument();
                            hiveProduct.put("pid", product.getPid());
                            hiveProduct.put("marketPid", product.getMarketPid());
                            hiveProduct.put("price", product.getPrice());
                            hiveProduct.put("displayPrice", product.getDisplayPrice());
                            hiveProduct.put("currency", product.getCurrency());
                            hiveProduct.put("title", product.getTitle());
                            hiveProduct.put("description", product.getDescription());
                            hiveProduct.put("badgeImageUrl", product.getBadgeImgUrl()==null ? "" : product.getBadgeImgUrl());
                            hiveProduct.put("productImageUrl", product.getProductImgUrl()==null ? "" : product.getProductImgUrl());
                            hiveProduct.put("titleLandscapeImageUrl", product.getTitleLandscapeImgUrl()==null ? "" : product.getTitleLandscapeImgUrl());
                            hiveProduct.put("titlePortraitImageUrl", product.getTitlePortraitImgUrl()==null ? "" : product.getTitlePortraitImgUrl());
                            hiveProduct.put("descLandscapeImageUrl", product.getDescLandscapeImgUrl()==null ? "" : product.getDescLandscapeImgUrl());
                            hiveProduct.put("descPortraitImageUrl", product.getDescPortraitImgUrl()==null ? "" : product.getDescPortraitImgUrl());
                            hiveProduct.put("productType", product.getProductType() == null ? "" : product.getProductType());
                            hiveProduct.put("salesStartUTC", product.getSalesStartUTC());
                            hiveProduct.put("salesExpireUTC", product.getSalesExpireUTC());
                        
                            Product.SeriesInfo si = product.getSeriesInfo();
                            if (si != null) {
                                C2SModuleArgument hiveProductSeriesInfo = new C2SModuleArgument();
                                hiveProductSeriesInfo.put("seriesPurchaseStatus", si.getSeriesPurchaseStatus());
                                hiveProductSeriesInfo.put("seriesSeq", si.getSeriesSeq());
                                hiveProductSeriesInfo.put("seriesTotalCount", si.getSeriesTotalCount());
                            
                                hiveProduct.put("seriesInfo", hiveProductSeriesInfo);
                            }
                        
                            hiveProducts.add(hiveProduct);
                        }
                        // The list key here is products, whereas Restore uses gameProducts.
                        arg.putData("products", hiveProducts);
                    
                        handlerForCompletion.onComplete(arg, null);
                    }
                });
            } else {
            	C2SModuleHiveIAP.weakActivity.get().runOnUiThread(new Runnable() {
                    public void run() {
                    	C2SModuleArgument arg = new C2SModuleArgument();
                        arg.putData("type", "shopInfo");

                        C2SModuleError.Code getShopInfoErrorCode = C2SModuleHiveIAP.getHiveIAPErrorCode(result.getResultCode());
                        handlerForCompletion.onComplete(arg, new C2SModuleError(result.getResultMsg() + "(" + result.getResultCode() + ")", getShopInfoErrorCode));
                    }
                });
            }		
    	}
    }

    /**
     * Turns a badge query result into a handler call on the UI thread. Success posts a
     * BadgeResult. Failure posts an error whose argument still carries type badge, so callers can
     * tell which query failed.
     */
    static class BadgeListener implements HiveIAPInterface.OnBadgeListener {
        private final C2SModuleCompletionHandler handlerForCompletion;
        
        BadgeListener(C2SModuleCompletionHandler handler) {
            handlerForCompletion = handler;
        }
        
        public void onBadgeListener(final HiveIAPResult result, Badge badge) {
            if (result.isSuccess()) {
                C2SModuleHiveIAP.weakActivity.get().runOnUiThread(new BadgeResult(this, badge, handlerForCompletion));
            } else {
                C2SModuleHiveIAP.weakActivity.get().runOnUiThread(new Runnable() {
                    public void run() {
                        C2SModuleArgument arg = new C2SModuleArgument();
                        C2SModuleError.Code badgeErrorCode;
                        arg.putData("type", "badge");
                        
                        badgeErrorCode = C2SModuleHiveIAP.getHiveIAPErrorCode(result.getResultCode());
                        handlerForCompletion.onComplete(arg, new C2SModuleError(result.getResultMsg() + "(" + result.getResultCode() + ")", badgeErrorCode));
                    }
                });
            }
        }
    }

    /**
     * Builds the badge result on the UI thread. Location, shop id and badge flag are copied as
     * returned, while shopType and badgeImageUrl are turned from null into "".
     */
    static class BadgeResult implements Runnable {
        final BadgeListener outer;
        private final Badge badge;
        private final C2SModuleCompletionHandler handlerForCompletion;

        BadgeResult(BadgeListener outer, Badge badge, C2SModuleCompletionHandler handler) {
            this.outer = outer;
            this.badge = badge;
            handlerForCompletion = handler;
        }

        public void run() {
            C2SModuleArgument arg = new C2SModuleArgument();
            arg.putData("type", "badge");
            arg.putData("locationCode", badge.getLocationCode());
            arg.putData("shopId", badge.getShopId());
            arg.putData("shopType", badge.getType() == null ? "" : badge.getType());
            arg.putData("isBadgeExist", badge.getBadgeExist());
            arg.putData("badgeImageUrl", badge.getBadgeImgUrl() == null ? "" : badge.getBadgeImgUrl());
            handlerForCompletion.onComplete(arg, null);
        }
    }

    /**
     * Turns a balance query result into a handler call on the UI thread. Success posts a
     * BalanceResult, and failure sends an error with type balance and a code from
     * getHiveIAPErrorCode.
     */
    static class BalanceListener implements HiveIAPInterface.OnBalanceListener {
        private final C2SModuleCompletionHandler handlerForCompletion;
        
        BalanceListener(C2SModuleCompletionHandler handler) {
            handlerForCompletion = handler;
        }
        
        public void onBalanceListener(final HiveIAPResult result, int balance) {
            if (result.isSuccess()) {
                C2SModuleHiveIAP.weakActivity.get().runOnUiThread(new BalanceResult(this, balance, handlerForCompletion));
            } else {
                C2SModuleHiveIAP.weakActivity.get().runOnUiThread(new Runnable() {
                    public void run() {
                        C2SModuleArgument arg = new C2SModuleArgument();
                        C2SModuleError.Code balanceErrorCode;
                        arg.putData("type", "balance");
                        
                        balanceErrorCode = C2SModuleHiveIAP.getHiveIAPErrorCode(result.getResultCode());
                        handlerForCompletion.onComplete(arg, new C2SModuleError(result.getResultMsg() + "(" + result.getResultCode() + ")", balanceErrorCode));
                    }
                });
            }
        }
    }

    /**
     * Holds the balance captured from the callback so it can be reported later on the UI thread as
     * type balance.
     */
    static class BalanceResult implements Runnable {
        final BalanceListener outer;
        private final int balance;
        private final C2SModuleCompletionHandler handlerForCompletion;

        BalanceResult(BalanceListener outer, int balance, C2SModuleCompletionHandler handler) {
            this.outer = outer;
            this.balance = balance;
            handlerForCompletion = handler;
        }

        public void run() {
            C2SModuleArgument arg = new C2SModuleArgument();
            arg.putData("type", "balance");
            arg.putData("balance", balance);
            handlerForCompletion.onComplete(arg, null);
        }
    }

    /**
     * Handles the outcome of the payment screen. Success posts a MarketResult with the reported
     * ids, and failure sends an error tagged type payment.
     */
    static class MarketListener implements HiveIAPInterface.OnMarketListener {
        private final C2SModuleCompletionHandler handlerForCompletion;
        
        MarketListener(C2SModuleCompletionHandler handler) {
            handlerForCompletion = handler;
        }
        
        public void onMarketListener(final HiveIAPResult result, int... packIDs) {
            if (result.isSuccess()) {
                C2SModuleHiveIAP.weakActivity.get().runOnUiThread(new MarketResult(this, packIDs, handlerForCompletion));
            } else {
                C2SModuleHiveIAP.weakActivity.get().runOnUiThread(new Runnable() {
                    public void run() {
                        C2SModuleArgument arg = new C2SModuleArgument();
                        C2SModuleError.Code paymentErrorCode;
                        arg.putData("type", "payment");
                        
                        paymentErrorCode = C2SModuleHiveIAP.getHiveIAPErrorCode(result.getResultCode());
                        handlerForCompletion.onComplete(arg, new C2SModuleError(result.getResultMsg() + "(" + result.getResultCode() + ")", paymentErrorCode));
                    }
                });
            }
        }
    }

    static class MarketResult implements Runnable {
        final MarketListener outer;
        private final int[] marketIds;
        private final C2SModuleCompletionHandler handlerForCompletion;

        MarketResult(MarketListener outer, int[] marketIds, C2SModuleCompletionHandler handler) {
            this.outer = outer;
            this.marketIds = marketIds;
            handlerForCompletion = handler;
        }

        /**
         * The same single-id rule as initialize applies: tracking's current market changes only
         * when exactly one id arrives. All ids are still listed under marketIds.
         */
        public void run() {
            List<Integer> ids = new ArrayList<Integer>();
            for (int id : marketIds) {
                ids.add(id);
            }
            if (C2SModuleHiveIAP.tracking != null && marketIds.length == 1) {
                C2SModuleHiveIAP.tracking.setCurrentMarket(marketIds[0]);
            }
            C2SModuleArgument arg = new C2SModuleArgument();
            arg.putData("type", "payment");
            arg.put("marketIds", ids);
            handlerForCompletion.onComplete(arg, null);
        }
    }

    /**
     * Runs on the UI thread, because Show posts it there, and starts the charge screen with the
     * captured user and handler.
     */
    static class ChargeShow implements Runnable {
        private final HiveIAPUser user;
        private final C2SModuleCompletionHandler handlerForCompletion;
        
        ChargeShow(HiveIAPUser user, C2SModuleCompletionHandler handler) {
            this.user = user;
            handlerForCompletion = handler;
        }
        
        public void run() {
            C2SModuleHiveIAP.libHiveIAP.showCharge(user, new HiveIAPInterface.OnBalanceListener() {
                public void onBalanceListener(final HiveIAPResult result, int balance) {
                    if (result.isSuccess()) {
                        // this refers to the anonymous OnBalanceListener, which ChargeResult
                        // stores as its outer.
                        C2SModuleHiveIAP.weakActivity.get().runOnUiThread(new ChargeResult(this, balance, handlerForCompletion));
                    } else {
                        C2SModuleHiveIAP.weakActivity.get().runOnUiThread(new Runnable() {
                            public void run() {
                                C2SModuleArgument arg = new C2SModuleArgument();
                                C2SModuleError.Code chargeErrorCode;
                                arg.putData("type", "charge");
                                
                                chargeErrorCode = C2SModuleHiveIAP.getHiveIAPErrorCode(result.getResultCode());
                                // Charge failures carry type charge and a code from
                                // getHiveIAPErrorCode.
                                handlerForCompletion.onComplete(arg, new C2SModuleError(result.getResultMsg() + "(" + result.getResultCode() + ")", chargeErrorCode));
                            }
                        });
                    }
                }
            });
        }
    }

    /**
     * Holds the balance returned by the charge screen and reports it on the UI thread as type
     * charge.
     */
    static class ChargeResult implements Runnable {
        final HiveIAPInterface.OnBalanceListener outer;
        private final int balance;
        private final C2SModuleCompletionHandler handlerForCompletion;

        ChargeResult(HiveIAPInterface.OnBalanceListener outer, int balance, C2SModuleCompletionHandler handler) {
            this.outer = outer;
            this.balance = balance;
            handlerForCompletion = handler;
        }

        public void run() {
            C2SModuleArgument arg = new C2SModuleArgument();
            arg.putData("type", "charge");
            arg.putData("balance", balance);
            handlerForCompletion.onComplete(arg, null);
        }
    }
} // - end of class
