/*
 * Holds the state and request flows shared by market implementations, with subclasses supplying
 * the store-specific operations. The shop map filled here backs the lookups by location code and
 * product id. internalShopInfo serialises market products with a location code, sends a shop
 * request, caches the returned shop, and then queries the balance before reporting shop and cash.
 * internalBadge sends a shop-badge request and relays the result without caching. Both methods
 * post their network outcomes to the listener on the main thread and turn null or wrongly typed
 * responses into -1008 results.
 */
package com.daldavel.module.hiveiap;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.daldavel.module.hiveiap.Constants.Network.Gateway.REQUEST_NETWORK_API;
import com.daldavel.module.hiveiap.HiveIAPInterface.OnBadgeListener;
import com.daldavel.module.hiveiap.HiveIAPInterface.OnBalanceListener;
import com.daldavel.module.hiveiap.HiveIAPInterface.OnMarketListener;
import com.daldavel.module.hiveiap.HiveIAPInterface.OnPurchaseListener;
import com.daldavel.module.hiveiap.HiveIAPInterface.OnRestoreListener;
import com.daldavel.module.hiveiap.HiveIAPInterface.OnShopInfoListener;
import com.daldavel.module.hiveiap.HiveIAPNetwork.OnRequestNetworkTaskListener;
import com.daldavel.module.hiveiap.HiveIAPNetwork.Response;
import com.daldavel.module.hiveiap.HiveIAPNetwork.ResponseShop;
import com.daldavel.module.hiveiap.HiveIAPNetwork.ResponseShopBadge;
import com.daldavel.module.util.Logger;

import java.util.HashMap;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class BaseMarketAPI {

	protected Activity activity;
	/**
	 * Cache of shops keyed by location code. internalShopInfo writes it, and both getShop
	 * overloads and getProductInfo read it.
	 */
	protected HashMap<String, Shop> shopHashMap = new HashMap<String, Shop>();
	protected Market market;
	/**
	 * destroy clears this flag, and nothing in this class sets it to true.
	 */
	protected boolean isInitialized = false;

	public abstract void initialize(OnMarketListener onMarketListener);
	public abstract void showPayment(OnMarketListener onMarketListener);
	public abstract void purchase(HiveIAPUser hiveIAPUser, String locationCode,
			String pid, OnPurchaseListener onPurchaseListener);
	public abstract void balance(HiveIAPUser hiveIAPUser,
			OnBalanceListener onBalanceListener);
	public abstract void showCharge(HiveIAPUser hiveIAPUser,
			OnBalanceListener onBalanceListener);
	public abstract void shopInfo(HiveIAPUser hiveIAPUser, String locationCode,
			OnShopInfoListener onShopInfoListener);
	public abstract void badge(HiveIAPUser hiveIAPUser, String locationCode,
			OnBadgeListener onBadgeListener);
	public abstract void restore(HiveIAPUser hiveIAPUser,
			OnRestoreListener onRestoreListener);
	
	public void destroy() {this.isInitialized = false;}
	/**
	 * These lifecycle hooks default to no-ops, and subclasses may override them.
	 */
	public void resume() {}
	public void pause() {}
	public void activityResult(int requestCode, int resultCode, Intent data) {}
	
	public boolean isInitialized() {
		return this.isInitialized;
	}
	
	public HashMap<String, Shop> getShop() {
		// Returns the map reference itself, so changes made by the caller act directly on this
		// cache.
		return this.shopHashMap;
	}
	
	public Shop getShop(String locationCode) {
		// A null or empty code returns null without a lookup. Keys are upper-cased only when the
		// server supplied the code, so a lowercase argument may miss an entry.
		if (TextUtils.isEmpty(locationCode) == true) {
			return null;
		}
		
		return this.shopHashMap.get(locationCode);
	}
	
	public Product getProductInfo(String productId) {
		// Scans every cached shop and product, skipping null shops, lists and products. The first
		// pid match wins, so if two shops list the same pid, the result depends on HashMap
		// iteration order.
		for (Shop shop : this.shopHashMap.values()) {
			if (shop == null || shop.getProductList() == null) continue; 
			for (Product product : shop.getProductList()) {
				if (product == null) continue;
				if (TextUtils.equals(product.getPid(), productId) == true) {
					return product;
				}
			}
		}
		
		return null;
	}
	
	protected void internalShopInfo(final Logger logger,
									final String subLogTag,
									final MarketProduct[] mMarketProducts,
									final HiveIAPUser mHiveIAPUser,
									final String locationCode,
									final OnShopInfoListener onShopInfoListener) {
		logger.v("[HiveIAP] internal "+ subLogTag + " shopInfo");
		
		// Bound to the main looper, so the listener calls posted through it run on the UI thread
		// whichever thread delivers the network callback.
		final Handler handler = new Handler(Looper.getMainLooper());
		JSONObject requestData = new JSONObject();
		JSONArray productArray = new JSONArray();
		try {
			// Each market product becomes one JSON object in market_product_list, in array order.
			for (MarketProduct marketProduct : mMarketProducts) {
				productArray.put(marketProduct.toJSONObject());
			}
			requestData.put("location_code", locationCode);
			requestData.put("market_product_list", productArray);
		} catch (JSONException e) {
			logger.w("[HiveIAP] " + subLogTag + " shopInfo Error : " + e.toString());
			handler.post(new Runnable() {
				@Override
				public void run() {
					onShopInfoListener.onShopInfoListener(new HiveIAPResult(
							-1002,
							"[HiveIAP] " + subLogTag + " shopInfo Error : " + e.toString()), null, 0);
				}
			});
			return;
		}
		
		HiveIAPNetwork.requestNetworkTask(activity, REQUEST_NETWORK_API.REQUEST_SHOP, mHiveIAPUser, requestData, new OnRequestNetworkTaskListener() {
			@Override
			public void onRequestNetworkTaskListener(REQUEST_NETWORK_API api, final Response response) {
				logger.i("[HiveIAP] onRequestNetworkTaskListener REQUEST_SHOP: " + response);
				// No response object at all is reported as -1008 with no shop and zero cash.
				if (response == null) {
					handler.post(new Runnable() {
						@Override
						public void run() {
							onShopInfoListener.onShopInfoListener(new HiveIAPResult(
									-1008,
									"[HiveIAP] " + subLogTag + " shopInfo response error"), null, 0);
						}
					});
					return;
				}
				
				if (response.isSuccess() == true) {
					if ((response instanceof ResponseShop) == true) {
						final ResponseShop responseShop = (ResponseShop)response;
						logger.d("[HiveIAP] " + subLogTag + " ShopInfo REQUEST_SHOP was successful. " + responseShop.mResult);
						// The cache key is the server's location code upper-cased with Locale.US
						// when present, for example "main" becomes "MAIN". Otherwise the caller's
						// code is used unchanged. Locale.US keeps the casing independent of the
						// device locale, and an existing entry under the same key is replaced.
						shopHashMap.put(
								(TextUtils.isEmpty(responseShop.mShop.getLocationCode())) ?
									locationCode :
									responseShop.mShop.getLocationCode().toUpperCase(Locale.US),
								responseShop.mShop
						);
											
						// The shop is already cached before this balance query runs. Only the cash
						// value from the balance callback is used, and its result is ignored, so
						// the listener always receives the shop request's own result with whatever
						// cash the balance call returned.
						HiveIAP.getInstance(activity).balance(mHiveIAPUser, new OnBalanceListener() {
							@Override
							public void onBalanceListener(final HiveIAPResult result, final int cash) {
								handler.post(new Runnable() {
									@Override
									public void run() {
										onShopInfoListener.onShopInfoListener(responseShop.mResult, responseShop.mShop, cash);
									}
								});
							}
						});
					} else {
						// The request succeeded but the response is not a ResponseShop, so nothing
						// is cached and -1008 is reported.
						logger.w("[HiveIAP] " + subLogTag + " REQUEST_SHOP ResponseShop instance error");
						handler.post(new Runnable() {
							@Override
							public void run() {
								onShopInfoListener.onShopInfoListener(new HiveIAPResult(
										-1008,
										"[HiveIAP] " + subLogTag + " ResponseShop instance error"), null, 0);
							}
						});
					}
				} else {
					// A server-side failure passes the response's own result through with a null
					// shop and zero cash.
					logger.w("[HiveIAP] " + subLogTag + " REQUEST_SHOP error: " + response.mResult);
					handler.post(new Runnable() {
						@Override
						public void run() {
							onShopInfoListener.onShopInfoListener(response.mResult, null, 0);
						}
					});
				}
			}
		});
	}

	/**
	 * Follows the same request and dispatch pattern as internalShopInfo but for the badge
	 * endpoint. Nothing is cached and no balance call follows.
	 */
	protected void internalBadge(final Logger logger,
								 final String subLogTag,
								 final HiveIAPUser mHiveIAPUser,
								 final String locationCode,
								 final OnBadgeListener onBadgeListener) {
		logger.v("[HiveIAP] internal "+ subLogTag + " badge - locationCode: " + locationCode);

		final Handler handler = new Handler(Looper.getMainLooper());
		JSONObject requestData = new JSONObject();
		try {
			requestData.put("location_code", locationCode);
		} catch (JSONException e) {
			logger.w("[HiveIAP] " + subLogTag + " badge Error : " + e.toString());
			// Unlike the network outcomes below, this -1001 error goes to the listener directly on
			// the calling thread rather than through the handler.
			onBadgeListener.onBadgeListener(new HiveIAPResult(
							-1001,
							"[HiveIAP] " + subLogTag + " badge Error : " + e.toString()), null);
			return;
		}

		HiveIAPNetwork.requestNetworkTask(activity, REQUEST_NETWORK_API.REQUEST_SHOP_BADGE, mHiveIAPUser, requestData, new OnRequestNetworkTaskListener() {
			@Override
			public void onRequestNetworkTaskListener(REQUEST_NETWORK_API api, final Response response) {
				logger.i("[HiveIAP] onRequestNetworkTaskListener REQUEST_SHOP_BADGE: " + response);
				if (response == null) {
					handler.post(new Runnable() {
						@Override
						public void run() {
							onBadgeListener.onBadgeListener(new HiveIAPResult(
									-1008,
									"[HiveIAP] " + subLogTag + " badge response error"), null);
						}
					});
					return;
				}

				if (response.isSuccess() == true) {
					// Only a ResponseShopBadge carries the badge field. Any other successful
					// response type is turned into -1008.
					if ((response instanceof ResponseShopBadge) == true) {
						final ResponseShopBadge responseShopBadge = (ResponseShopBadge)response;
						logger.d("[HiveIAP] " + subLogTag + "badge REQUEST_SHOP_BADGE was successful. " + responseShopBadge.mResult);

						handler.post(new Runnable() {
							@Override
							public void run() {
								onBadgeListener.onBadgeListener(responseShopBadge.mResult, responseShopBadge.mBadge);
							}
						});
					} else {
						logger.w("[HiveIAP] " + subLogTag + " REQUEST_SHOP_BADGE ResponseShopBadge instance error");
						handler.post(new Runnable() {
							@Override
							public void run() {
								onBadgeListener.onBadgeListener(new HiveIAPResult(
										-1008,
										"[HiveIAP] " + subLogTag + " ResponseShopBadge instance error"), null);
							}
						});
					}
				} else {
					logger.w("[HiveIAP] " + subLogTag + " REQUEST_SHOP_BADGE error: " + response.mResult);
					handler.post(new Runnable() {
						@Override
						public void run() {
							// A failed response relays its own result with a null badge.
							onBadgeListener.onBadgeListener(response.mResult, null);
						}
					});
				}
			}
		});
	}
}
