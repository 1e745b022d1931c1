// Stand-in for SK planet's IAP SDK, which can't be had here: what a payment request names.
package com.skplanet.dodo.helper;

public class PaymentParams
{
	public final String appId, productId, tid;

	private PaymentParams(Builder builder)
	{
		appId = builder.appId;
		productId = builder.productId;
		tid = builder.tid;
	}

	public static class Builder
	{
		private final String appId, productId;
		private String tid;

		public Builder(String appId, String productId)
		{
			this.appId = appId;
			this.productId = productId;
		}

		public Builder addTid(String tid)
		{
			this.tid = tid;
			return this;
		}

		public PaymentParams build()
		{
			return new PaymentParams(this);
		}
	}
}
