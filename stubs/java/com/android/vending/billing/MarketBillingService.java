// Stand-in for the Market's (Play Store's) billing service v2 that BillingService talks to: billing is
// supported, but no purchase is paid here (a purchase request ends cancelled by the player,
// RESPONSE_CODE 1) and the player owns no items (a restore brings no orders).
package com.android.vending.billing;

import android.os.Bundle;

public class MarketBillingService
{
	public static Bundle sendBillingRequest(Bundle request)
	{
		Bundle response = new Bundle();
		String command = request.getString("BILLING_REQUEST");
		response.putInt("RESPONSE_CODE", "REQUEST_PURCHASE".equals(command) ? 1 : 0);
		response.putLong("REQUEST_ID", request.getLong("NONCE"));
		if ("GET_PURCHASE_INFORMATION".equals(command)) {
			response.putString("inapp_signed_data", "{\"nonce\":" + request.getLong("NONCE") + ",\"orders\":[]}");
			response.putString("inapp_signature", "");
		}
		return response;
	}
}
