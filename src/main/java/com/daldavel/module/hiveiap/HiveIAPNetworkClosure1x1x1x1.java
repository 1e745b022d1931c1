package com.daldavel.module.hiveiap;

class HiveIAPNetworkClosure1x1x1x1 implements Runnable {
	final Object outer;
	private final HiveIAPNetwork.OnRequestNetworkTaskListener listener;
	private final Constants.Network.Gateway.REQUEST_NETWORK_API api;
	private final HiveIAPNetwork.ResponseMarket responseMarket;

	HiveIAPNetworkClosure1x1x1x1(final Object outer,
			HiveIAPNetwork.OnRequestNetworkTaskListener listener, Constants.Network.Gateway.REQUEST_NETWORK_API api,
			HiveIAPNetwork.ResponseMarket responseMarket) {
		this.outer = outer;
		this.listener = listener;
		this.api = api;
		this.responseMarket = responseMarket;
	}

	@Override
	public void run() {
		listener.onRequestNetworkTaskListener(
				this.api, this.responseMarket);
	}
}
