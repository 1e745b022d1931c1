/*
 * Parses one store item from a JSON string into its nine store fields and copies them onto the
 * generic market product fields that the rest of the purchase code reads. billitemid becomes the
 * market pid, lebi the price, item_name the title and itemdiv the description, and the currency is
 * fixed to "LEBI". toJSONObject writes the nine store fields back under the same keys, and
 * toString gives a multi-line form for logs.
 */
package com.daldavel.module.hiveiap.lebi;

import android.text.TextUtils;

import com.daldavel.module.hiveiap.MarketProduct;

import org.json.JSONException;
import org.json.JSONObject;

public class LebiStoreProduct extends MarketProduct {
    /**
     * Fields are read with the opt getters, so a missing string key gives "" and a missing lebi
     * gives 0.
     */
    String game_name;
    int lebi;            // price in Lebi
    /**
     * rmb and usd come from optDouble, so a missing or non-numeric value is stored as NaN.
     */
    double rmb;
    double usd;
    String billitemid;
    String sale_status;
    String item_name;
    String item_name_en;
    String itemdiv;
    
    //==========================================================================================
    // Initialize
    //==========================================================================================
    public LebiStoreProduct(String itemString) throws JSONException {
        // A null or empty string is rejected before parsing; malformed JSON also throws, from the
        // JSONObject constructor.
        if (TextUtils.isEmpty(itemString) == true) {
            throw new JSONException("jsonLebiStoreProductInfo is null");
        }
        
        JSONObject itemJSONList = new JSONObject(itemString);
        
        // game_name
        this.game_name = itemJSONList.optString("game_name");
        // lebi
        this.lebi = itemJSONList.optInt("lebi");
        // rmb
        this.rmb = itemJSONList.optDouble("rmb");
        // usd
        this.usd = itemJSONList.optDouble("usd");
        // billitemid
        this.billitemid = itemJSONList.optString("billitemid");
        // sale_status
        this.sale_status = itemJSONList.optString("sale_status");
        // item_name
        this.item_name = itemJSONList.optString("item_name");
        // item_name_en
        this.item_name_en = itemJSONList.optString("item_name_en");
        // itemdiv
        this.itemdiv = itemJSONList.optString("itemdiv");
        
        // mMarketPid = billitemid
        this.mMarketPid = this.billitemid;
        // mMarketCurrency = "LEBI"
        this.mMarketCurrency = "LEBI";
        // mMarketPrice = lebi
        this.mMarketPrice = this.lebi;
        // mMarketTitle = item_name
        this.mMarketTitle = this.item_name;
        // mMarketDescription = itemdiv
        this.mMarketDescription = this.itemdiv;
    }
    
    /**
     * Writes only the nine store fields, not the generic market fields. A NaN in rmb or usd, which
     * comes from a missing key, makes put throw JSONException.
     */
    @Override
    public JSONObject toJSONObject() throws JSONException {
        JSONObject jsonInfo = new JSONObject();
        
        // game_name
        jsonInfo.put("game_name", this.game_name);
        // lebi
        jsonInfo.put("lebi", this.lebi);
        // rmb
        jsonInfo.put("rmb", this.rmb);
        // usd
        jsonInfo.put("usd", this.usd);
        // billitemid
        jsonInfo.put("billitemid", this.billitemid);
        // sale_status
        jsonInfo.put("sale_status", this.sale_status);
        // item_name
        jsonInfo.put("item_name", this.item_name);
        // item_name_en
        jsonInfo.put("item_name_en", this.item_name_en);
        // itemdiv
        jsonInfo.put("itemdiv", this.itemdiv);
        
        return jsonInfo;
    }
    
    //==========================================================================================
    // For Lebi Store API
    //==========================================================================================
    public String getGameName() {
        return this.game_name;
    }
    
    /**
     * Returns the same value that the constructor copied into mMarketPrice.
     */
    public int getLebi() {
        return this.lebi;
    }
    
    public double getRmb() {
        return this.rmb;
    }
    
    public double getUsd() {
        return this.usd;
    }
    
    /**
     * Returns the same value that the constructor copied into mMarketPid, which the purchase
     * finish step matches against.
     */
    public String getBillItemId() {
        return this.billitemid;
    }
    
    public String getSaleStatus() {
        return this.sale_status;
    }
    
    public String getItemName() {
        return this.item_name;
    }
    
    public String getItemNameEn() {
        return this.item_name_en;
    }
    
    public String getItemDiv() {
        return this.itemdiv;
    }
    
    @Override
    public String toString() {
        String description = "LebiStoreProduct Info" + 
                             "\n game_name: " + this.game_name +
                             "\n lebi: " + this.lebi + 
                             "\n rmb: " + this.rmb + 
                             "\n usd: " + this.usd +
                             "\n billitemid: " + this.billitemid +
                             "\n sale_status: " + this.sale_status + 
                             "\n item_name: " + this.item_name + 
                             "\n item_name_en: " + this.item_name_en +
                             "\n itemdiv: " + this.itemdiv;    
        return description;
    }
}
