/*
 * Abstract holder for a store product's currency, description, title, id, price and receipt.
 * Subclasses fill the protected fields and supply toJSONObject.
 */
package com.daldavel.module.hiveiap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * IAP 마켓 상품의 정보를 담아둔다.
 */
public abstract class MarketProduct {
    protected String mMarketCurrency;
    protected String mMarketDescription;
    protected String mMarketTitle;
    protected String mMarketPid;
    protected double mMarketPrice;
    protected String mReceipt;

    public String getMarketPid() {
        return mMarketPid;
    }

    public String getMarketCurrency() {
        return mMarketCurrency;
    }

    public double getMarketPrice() {
        return mMarketPrice;
    }

    public String getMarketTitle() {
        return mMarketTitle;
    }

    public String getMarketDescription() {
        return mMarketDescription;
    }

    public String getReceipt() {
        return mReceipt;
    }

    /**
     * The receipt is the only field with a public setter, so it is the only value outside code can
     * change on an existing product.
     */
    public void setReceipt(String receipt) {
        mReceipt = receipt;
    }

    public abstract JSONObject toJSONObject() throws JSONException;
}
