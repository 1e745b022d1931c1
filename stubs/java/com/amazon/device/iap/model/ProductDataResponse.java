// Stand-in for Amazon IAP's answer to getProductData (see PurchasingService).
package com.amazon.device.iap.model;

import java.util.Map;
import java.util.Set;

public final class ProductDataResponse
{
	public enum RequestStatus { SUCCESSFUL, FAILED, NOT_SUPPORTED }

	private final RequestId requestId;
	private final RequestStatus status;
	private final Set<String> unavailableSkus;
	private final Map<String, Product> productData;

	public ProductDataResponse(RequestId requestId, RequestStatus status, Set<String> unavailableSkus, Map<String, Product> productData)
	{
		this.requestId = requestId;
		this.status = status;
		this.unavailableSkus = unavailableSkus;
		this.productData = productData;
	}

	public RequestId getRequestId() { return requestId; }
	public RequestStatus getRequestStatus() { return status; }
	public Set<String> getUnavailableSkus() { return unavailableSkus; }
	public Map<String, Product> getProductData() { return productData; }
}
