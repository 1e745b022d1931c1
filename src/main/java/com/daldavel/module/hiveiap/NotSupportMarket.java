/*
 * Fallback market whose every operation fails at once. Each method logs a warning and calls its
 * listener synchronously with a HiveIAPResult of -1005 and the message HIVEIAP_NOT_SUPPORTED,
 * passing null or 0 for the data arguments. One shared instance is created lazily through
 * getInstance, and the private constructor keeps other classes from creating more.
 */
package com.daldavel.module.hiveiap;

import com.daldavel.module.util.Logger;
import com.daldavel.module.util.LoggerGroup;

class NotSupportMarket extends BaseMarketAPI {
    private static final Logger logger = LoggerGroup.createLogger("HiveIAP");

    private static NotSupportMarket mInstance;

    /**
     * Creates the instance on the first call and returns that same one on every later call.
     */
    public static NotSupportMarket getInstance() {
        if (mInstance == null) {
            mInstance = new NotSupportMarket();
        }
        return mInstance;
    }

    private NotSupportMarket() {
    }

    @Override
    public void initialize(HiveIAPInterface.OnMarketListener listener) {
        logger.w("[HiveIAP] NotSupportMarket initialize");
        HiveIAPResult error = new HiveIAPResult(-1005, "[HiveIAP] HIVEIAP_NOT_SUPPORTED");
        // The listener runs on the caller's thread before initialize returns, so callers must be
        // ready for the callback during the call itself.
        listener.onMarketListener(error, null);
    }

    @Override
    public void shopInfo(HiveIAPUser user, String extraJson, HiveIAPInterface.OnShopInfoListener listener) {
        logger.w("[HiveIAP] NotSupportMarket shopInfo");
        HiveIAPResult error = new HiveIAPResult(-1005, "[HiveIAP] HIVEIAP_NOT_SUPPORTED");
        listener.onShopInfoListener(error, null, 0);
    }

    @Override
    public void purchase(HiveIAPUser user, String pid, String extraJson, HiveIAPInterface.OnPurchaseListener listener) {
        logger.w("[HiveIAP] NotSupportMarket purchase");
        HiveIAPResult error = new HiveIAPResult(-1005, "[HiveIAP] HIVEIAP_NOT_SUPPORTED");
        listener.onPurchaseListener(error, null, null, null, null);
    }

    @Override
    public void restore(HiveIAPUser user, HiveIAPInterface.OnRestoreListener listener) {
        logger.w("[HiveIAP] NotSupportMarket restore");
        HiveIAPResult error = new HiveIAPResult(-1005, "[HiveIAP] HIVEIAP_NOT_SUPPORTED");
        listener.onRestoreListener(error, null, null, null, null);
    }

    @Override
    public void balance(HiveIAPUser user, HiveIAPInterface.OnBalanceListener listener) {
        logger.w("[HiveIAP] NotSupportMarket balance");
        HiveIAPResult error = new HiveIAPResult(-1005, "[HiveIAP] HIVEIAP_NOT_SUPPORTED");
        listener.onBalanceListener(error, 0);
    }

    @Override
    public void badge(HiveIAPUser user, String extraJson, HiveIAPInterface.OnBadgeListener listener) {
        logger.w("[HiveIAP] NotSupportMarket badge");
        HiveIAPResult error = new HiveIAPResult(-1005, "[HiveIAP] HIVEIAP_NOT_SUPPORTED");
        listener.onBadgeListener(error, null);
    }

    @Override
    public void showPayment(HiveIAPInterface.OnMarketListener listener) {
        logger.w("[HiveIAP] NotSupportMarket showPayment");
        HiveIAPResult error = new HiveIAPResult(-1005, "[HiveIAP] HIVEIAP_NOT_SUPPORTED");
        // initialize passes null as the second argument, but showPayment passes 0 to the same
        // listener method.
        listener.onMarketListener(error, 0);
    }

    @Override
    public void showCharge(HiveIAPUser user, HiveIAPInterface.OnBalanceListener listener) {
        logger.w("[HiveIAP] NotSupportMarket showCharge");
        HiveIAPResult error = new HiveIAPResult(-1005, "[HiveIAP] HIVEIAP_NOT_SUPPORTED");
        // Reports through the balance listener with a 0 balance, the same way balance does.
        listener.onBalanceListener(error, 0);
    }
}
