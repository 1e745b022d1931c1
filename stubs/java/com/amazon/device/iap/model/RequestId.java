// Stand-in for Amazon IAP's request id (see PurchasingService): a new unique id per request.
package com.amazon.device.iap.model;

import java.util.UUID;

public final class RequestId
{
	private final String id = UUID.randomUUID().toString();

	public String toString() { return id; }
}
