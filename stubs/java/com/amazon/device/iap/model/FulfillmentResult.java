// Stand-in for Amazon IAP's fulfillment result (see PurchasingService).
package com.amazon.device.iap.model;

public enum FulfillmentResult { FULFILLED }
