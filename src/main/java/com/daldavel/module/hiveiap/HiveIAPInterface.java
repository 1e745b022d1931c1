/*
 * Groups the module's callback interfaces. Each callback receives a HiveIAPResult first and then
 * its payload. The restore callback takes arrays of the same types that the purchase callback
 * takes singly, and the market callback accepts any number of product ids, including none.
 */
package com.daldavel.module.hiveiap;

public class HiveIAPInterface {
	
	public interface OnShopInfoListener {
        public void onShopInfoListener(HiveIAPResult result, Shop shopInfo,
        		int productCount);
    }
	
	public interface OnPurchaseListener {
        public void onPurchaseListener(HiveIAPResult result, MarketProduct marketProduct,
        		Product product, String cPromotionCd, String cReceipt);
    }
	
	public interface OnMarketListener {
        public void onMarketListener(HiveIAPResult result, int... productIds);
    }
	
	public interface OnRestoreListener {
        public void onRestoreListener(HiveIAPResult result, MarketProduct[] marketProduct,
        		Product[] product, String[] cPromotionCd, String[] cReceipt);
    }
	
	public interface OnBalanceListener {
        public void onBalanceListener(HiveIAPResult result, int balance);
    }
	
	public interface OnBadgeListener {
        public void onBadgeListener(HiveIAPResult result, Badge badge);
    }
}
