package com.daldavel.module;

import com.daldavel.module.hiveiap.HiveIAPInterface;
import com.daldavel.module.hiveiap.HiveIAPResult;
import com.daldavel.module.hiveiap.Product;
import com.daldavel.module.hiveiap.Shop;

import java.util.ArrayList;

/**
 * 
 * {@link HiveIAPInterface.OnShopInfoListener}의 결과를 {@link C2SModuleCompletionHandler}로 전달하기 위한 리스너.
 *
 */
class C2SModuleHiveIAPClosure2 implements HiveIAPInterface.OnShopInfoListener {

    private final C2SModuleCompletionHandler handlerForCompletion;
    
    C2SModuleHiveIAPClosure2(C2SModuleCompletionHandler handler) {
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
                    arg.putData("badgeImageUrl", shop.getBadgeImgUrl()==null ? "" : shop.getBadgeImgUrl());
                    arg.putData("shopType", shop.getType() == null ? "" : shop.getType());
                    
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
