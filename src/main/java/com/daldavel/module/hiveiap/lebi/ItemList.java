/*
 * Parses a JSON array string into an array of LebiStoreProduct objects when constructed and keeps
 * the raw string for the getter and toString. Each element is turned back into its own JSON string
 * and passed to the LebiStoreProduct constructor, so one bad element makes the whole list fail
 * with JSONException.
 */
package com.daldavel.module.hiveiap.lebi;

import org.json.JSONArray;
import org.json.JSONException;

public class ItemList {
	LebiStoreProduct[] 	lebiProductList = null;
	String 				mOriginalJson 	= null;

	public ItemList (String jsonItesList) throws JSONException{
		this.mOriginalJson = jsonItesList;				   
		JSONArray jsonArr = new JSONArray(this.mOriginalJson);
		this.lebiProductList = createLebiProductList(jsonArr);
	}

	LebiStoreProduct[] createLebiProductList (JSONArray jsonArr) throws JSONException {
		if (jsonArr == null) {
			throw new JSONException("Invalid LebiStore product list");
		}
		LebiStoreProduct[] productList = null;
		int productCount = jsonArr.length();
		// An empty array "[]" gives a zero-length array, not null.
		productList = new LebiStoreProduct[productCount];
		for (int i = 0 ; i < productCount ; ++i) {
			productList[i] = new LebiStoreProduct(jsonArr.getJSONObject(i).toString());
		}
		return productList;
	}

	public LebiStoreProduct[] getLebiStoreProductList() {
		return this.lebiProductList;
	}
	
	public String getOriginalJson ()
	{
		return mOriginalJson;
	}
	
	public String toString ()
	{
		return "LebiStore ItemList Info: " + mOriginalJson;
	}
}
