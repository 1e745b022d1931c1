// Stand-in for ONE store's request results (see PurchaseClient).
package com.onestore.iap.api;

public enum IapResult
{
	RESULT_USER_CANCELED, RESULT_SERVICE_UNAVAILABLE, RESULT_ITEM_NOT_OWNED, RESULT_NEED_LOGIN
}
