/*
 * Hands a Hive IAP purchase result to a completion handler, always from a Runnable posted to the
 * UI thread of the activity held in C2SModuleHiveIAP. On success it builds an argument map from
 * the game product and transaction id and calls the handler with no error. Only after that, if
 * tracking is configured and the current market is 2 or 4, it fills a revenue record from the
 * market product and its receipt and sends it. On failure it maps the result code to a module
 * error code and calls the handler with null data.
 */
package com.daldavel.module;

import android.text.TextUtils;

import com.daldavel.module.hiveiap.HiveIAPInterface;
import com.daldavel.module.hiveiap.HiveIAPResult;
import com.daldavel.module.hiveiap.MarketProduct;
import com.daldavel.module.hiveiap.Product;
import com.daldavel.module.tracking.C2SRevenueInfo;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * {@link HiveIAPInterface.OnPurchaseListener}의 결과를 {@link C2SModuleCompletionHandler}로 전달하기 위한 리스너.
 *
 */
class C2SModuleHiveIAPPurchaseListener implements HiveIAPInterface.OnPurchaseListener {

    private final C2SModuleCompletionHandler handlerForCompletion;
    
    C2SModuleHiveIAPPurchaseListener(C2SModuleCompletionHandler handler) {
        this.handlerForCompletion = handler;
    }
    
	@Override
	public void onPurchaseListener(final HiveIAPResult result,
			final MarketProduct marketProduct, final Product product,
			final String iapTransactionId,
			final String additionalInfo) {
		
		if (result.isSuccess()) {
			
			// The handler call and the revenue send run later on the UI thread, so this method
			// returns before the game is notified.
			C2SModuleHiveIAP.weakActivity.get().runOnUiThread(new Runnable() {

				@Override
				public void run() {

					// revenueInfo stays null unless a game or market product exists, tracking and
					// its library are set, and the market is 2 or 4. A null value skips every
					// revenue step below.
					C2SModuleArgument arg = new C2SModuleArgument();

					// 마켓 코드 2, 4에서만 revenue 정보를 만든다
					C2SRevenueInfo revenueInfo = (product == null && marketProduct == null)
							|| (C2SModuleHiveIAP.tracking == null || C2SModuleHiveIAP.tracking.libTracking == null)
							|| (C2SModuleHiveIAP.tracking
									.getCurrentMarket() != 2 && C2SModuleHiveIAP.tracking
									.getCurrentMarket() != 4)
							? null
							: new C2SRevenueInfo();
					
					// 게임 상품 정보가 있는 경우
					if (product != null) {

						if (revenueInfo != null) {
							// Only the game pid comes from the game product; the other revenue
							// fields come from the market product further down.
							revenueInfo.gamePid = product.getPid();
						}

						C2SModuleArgument hiveProduct = new C2SModuleArgument();
						hiveProduct.put("pid", product.getPid());
						hiveProduct.put("marketPid", product.getMarketPid());
						hiveProduct.put("price", product.getPrice());
						hiveProduct.put("displayPrice", product.getDisplayPrice());
						hiveProduct.put("currency", product.getCurrency());
						hiveProduct.put("title", product.getTitle());
						hiveProduct.put("description", product.getDescription());
						// Null image URLs become empty strings, so these keys are always present
						// for the receiver.
						hiveProduct.put("badgeImageUrl", product.getBadgeImgUrl() == null ? "" : product.getBadgeImgUrl());
						hiveProduct.put("productImageUrl", product.getProductImgUrl() == null ? "" : product.getProductImgUrl());
						hiveProduct.put("titleLandscapeImageUrl",product.getTitleLandscapeImgUrl() == null ? "" : product.getTitleLandscapeImgUrl());
						hiveProduct.put("titlePortraitImageUrl",product.getTitlePortraitImgUrl() == null ? "" : product.getTitlePortraitImgUrl());
						hiveProduct.put("descLandscapeImageUrl",product.getDescLandscapeImgUrl() == null ? "" : product.getDescLandscapeImgUrl());
			            hiveProduct.put("descPortraitImageUrl",product.getDescPortraitImgUrl() == null ? "" : product.getDescPortraitImgUrl());
						// Both null and empty product types are stored as an empty string.
						hiveProduct.put("productType", TextUtils.isEmpty(product.getProductType()) ? "" : product.getProductType());
						hiveProduct.put("salesStartUTC", product.getSalesStartUTC());
						hiveProduct.put("salesExpireUTC", product.getSalesExpireUTC());

                        Product.SeriesInfo si = product.getSeriesInfo();
                        // The seriesInfo key is added only when the product has series info;
                        // otherwise the key is absent.
                        if (si != null) {
                            C2SModuleArgument hiveProductSeriesInfo = new C2SModuleArgument();
                            hiveProductSeriesInfo.put("seriesPurchaseStatus", si.getSeriesPurchaseStatus());
                            hiveProductSeriesInfo.put("seriesSeq", si.getSeriesSeq());
                            hiveProductSeriesInfo.put("seriesTotalCount", si.getSeriesTotalCount());

                            hiveProduct.put("seriesInfo", hiveProductSeriesInfo);
                        }
                        
                        // additionalInfo is always set, with an empty string when the value is
                        // null or empty.
                        if (!TextUtils.isEmpty(additionalInfo)) {
                            hiveProduct.put("additionalInfo", additionalInfo);
                        } else {
                            hiveProduct.put("additionalInfo", "");
                        }

						arg.put("gameProduct", hiveProduct);
					}
					
					// The transaction id key is omitted only when the id is null; an empty id is
					// still passed through.
					if (iapTransactionId != null) {
						arg.put("gameTransactionId", iapTransactionId);
					}
					
					// 게임 측에 콜백 호출
					handlerForCompletion.onComplete(arg, null);

					// 마켓 상품 정보가 있으면 revenue 이벤트를 전송한다.
					if (marketProduct != null && (C2SModuleHiveIAP.tracking != null && C2SModuleHiveIAP.tracking.libTracking != null) 
								&& (C2SModuleHiveIAP.tracking.getCurrentMarket() == 2 || C2SModuleHiveIAP.tracking.getCurrentMarket() == 4)
				&& revenueInfo != null) {
						
						// This block needs marketProduct as well, so a purchase with only a game
						// product creates revenueInfo but sends no event. It runs after the game
						// callback, so a failure here cannot affect that callback.
						revenueInfo.currency = marketProduct.getMarketCurrency();
						revenueInfo.title = marketProduct.getMarketTitle();
						revenueInfo.description = marketProduct.getMarketDescription();
						// The price is sent as text, for example 1.99 becomes "1.99".
						revenueInfo.price = Double.toString(marketProduct.getMarketPrice());
						revenueInfo.itemCount = 1;
						
						String refId = null;
						
						String receiptJsonStr = marketProduct.getReceipt();
						// For market 2, orderId is used when present and non-null; otherwise
						// purchaseToken is used. For example, a receipt of {"purchaseToken":"t"}
						// gives refId "t".
						if (C2SModuleHiveIAP.tracking.getCurrentMarket() == 2) {
							try {
								if ( !TextUtils.isEmpty(receiptJsonStr) ) {
									JSONObject receiptJson = new JSONObject(
											receiptJsonStr);
									if (receiptJson.isNull("orderId")) {
										refId = receiptJson
												.getString("purchaseToken");
									} else {
										refId = receiptJson
												.getString("orderId");
									}
								} 
							} catch (JSONException e) {
								// A malformed receipt or a missing key leaves refId null, and the
								// event is still sent.
								e.printStackTrace();
							}
						}
						else if (C2SModuleHiveIAP.tracking.getCurrentMarket() == 4) {
							try {
								if ( !TextUtils.isEmpty(receiptJsonStr) ) {
									JSONObject receiptJson = new JSONObject(
											receiptJsonStr);
									// For market 4, the reference id is the receipt's txid field.
									refId = receiptJson
											.getString("txid");
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
						// refId stays null when the receipt is empty.
						revenueInfo.refId = refId;
						
						C2SModuleHiveIAP.tracking.libTracking
								.SendRevenueEvent(revenueInfo);
					}
				}
			});
		} else {
			
			C2SModuleHiveIAP.weakActivity.get().runOnUiThread(new Runnable() {

				@Override
				public void run() {

					C2SModuleArgument arg = new C2SModuleArgument();

					// The error message joins the result message with the result code in
					// parentheses, and the data argument is null.
					C2SModuleError.Code purchaseErrorCode = C2SModuleHiveIAP
							.getHiveIAPErrorCode(result.getResultCode());
					handlerForCompletion
							.onComplete(null, new C2SModuleError(
									result.getResultMsg() + "("
											+ result.getResultCode() + ")",
									purchaseErrorCode));
				}
			});
		}
	}
}
