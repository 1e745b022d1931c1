// Stand-in for KT's olleh market billing results (see KTInAppActivity).
package com.kt.olleh.inapp;

import com.kt.olleh.inapp.net.Response;

public interface OnInAppListener
{
	void OnResultAPI(String funCode, Response resData);
	void OnResultFileURL(String arg0, String arg1);
	void OnResultOLDAPI(String arg0, String arg1);
	void OnResultPurchase(String txId, String totalCharge, String productId);
	void OnError(String errorCode, String errorMsg);
}
