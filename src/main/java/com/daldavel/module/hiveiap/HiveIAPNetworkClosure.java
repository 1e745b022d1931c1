package com.daldavel.module.hiveiap;

import android.content.Context;
import android.os.Handler;

import org.json.JSONException;
import org.json.JSONObject;

class HiveIAPNetworkClosure implements Runnable {
	private final Context context;
	private final Constants.Network.Gateway.REQUEST_NETWORK_API requestCmd;
	private final HiveIAPUser user;
	private final JSONObject jsonObj;
	private final Handler handler;
	private final HiveIAPNetwork.OnRequestNetworkTaskListener listener;

	HiveIAPNetworkClosure(Context context, Constants.Network.Gateway.REQUEST_NETWORK_API requestCmd,
						  HiveIAPUser user, JSONObject jsonObj, Handler handler,
						  HiveIAPNetwork.OnRequestNetworkTaskListener listener) {
		this.context = context;
		this.requestCmd = requestCmd;
		this.user = user;
		this.jsonObj = jsonObj;
		this.handler = handler;
		this.listener = listener;
	}

	@Override
	public void run() {
		final int hashCode = hashCode();
		try {
			final JSONObject object = HiveIAPNetwork.basePostBody(context, requestCmd, user, jsonObj);
			switch (requestCmd) {
				case REQUEST_SHOP: {
					final HiveIAPNetwork.ResponseShop requestCmdResponse =
							(HiveIAPNetwork.ResponseShop) HiveIAPNetwork.internalRequestNetwork(hashCode, requestCmd, object);
					handler.post(new Runnable() {
						@Override
						public void run() {
							listener.onRequestNetworkTaskListener(requestCmd, requestCmdResponse);
						}
					});
					break;
				}

				case REQUEST_SHOP_BADGE: {
					final HiveIAPNetwork.ResponseShopBadge requestCmdResponse =
							(HiveIAPNetwork.ResponseShopBadge) HiveIAPNetwork.internalRequestNetwork(hashCode, requestCmd, object);
					handler.post(new Runnable() {
						@Override
						public void run() {
							listener.onRequestNetworkTaskListener(requestCmd, requestCmdResponse);
						}
					});
					break;
				}

				case REQUEST_MARKET: {
					HiveIAPNetwork.checkGoogleService(context, new HiveIAPNetwork.OnCheckGoogleServiceFinishedListener() {
						@Override
						public void onCheckGoogleServiceFinishedListener(final boolean isAvailable) {
							new Thread(new Runnable() {
								@Override
								public void run() {
									try {
										object.put("google_service_available", isAvailable);
										object.put("ios_service_available", false);
										HiveIAPNetwork.ResponseMarket requestCmdResponse =
												(HiveIAPNetwork.ResponseMarket) HiveIAPNetwork.internalRequestNetwork(hashCode, requestCmd, object);
										handler.post(new HiveIAPNetworkClosure1x1x1x1(this, listener, requestCmd, requestCmdResponse));
									} catch (JSONException e) {
										HiveIAPNetwork.logger.w("[HiveIAPNetwork] [" + hashCode + "] REQUEST_MARKET JSONException: " + e.toString());
										final HiveIAPNetwork.ResponseMarket requestCmdResponse =
												new HiveIAPNetwork.ResponseMarket(new HiveIAPResult(-1008, e.toString()));

										handler.post(new Runnable() {
											@Override
											public void run() {
												listener.onRequestNetworkTaskListener(requestCmd, requestCmdResponse);
											}
										});
									}
								}
							}).start();
						}
					});
					break;
				}

				case REQUEST_PURCHASE: {
					final HiveIAPNetwork.ResponsePurchase requestCmdResponse =
							(HiveIAPNetwork.ResponsePurchase) HiveIAPNetwork.internalRequestNetwork(hashCode, requestCmd, object);
					handler.post(new Runnable() {
						@Override
						public void run() {
							listener.onRequestNetworkTaskListener(requestCmd, requestCmdResponse);
						}
					});
					break;
				}

				case REQUEST_PURCHASE_CHECK: {
					final HiveIAPNetwork.ResponsePurchaseCheck requestCmdResponse =
							(HiveIAPNetwork.ResponsePurchaseCheck) HiveIAPNetwork.internalRequestNetwork(hashCode, requestCmd, object);
					handler.post(new Runnable() {
						@Override
						public void run() {
							listener.onRequestNetworkTaskListener(requestCmd, requestCmdResponse);
						}
					});
					break;
				}

				default: {
					HiveIAPNetwork.logger.w("[HiveIAPNetwork] [" + hashCode + "] invaild request cmd: " + requestCmd);
					final HiveIAPNetwork.Response requestCmdResponse = new HiveIAPNetwork.Response(new HiveIAPResult(-1001,
							"[HiveIAPNetwork] [" + hashCode + "] invaild request cmd: " + requestCmd));
					handler.post(new Runnable() {
						@Override
						public void run() {
							listener.onRequestNetworkTaskListener(requestCmd, requestCmdResponse);
						}
					});
					break;
				}
			}
		} catch (JSONException e) {
			HiveIAPNetwork.logger.w("[HiveIAPNetwork] [" + hashCode + "] JSONException: " + e.toString());
			final HiveIAPNetwork.Response requestCmdResponse = new HiveIAPNetwork.Response(new HiveIAPResult(-1001,
					"[HiveIAPNetwork] [" + hashCode + "] JSONException: " + e.toString()));
			handler.post(new Runnable() {
				@Override
				public void run() {
					listener.onRequestNetworkTaskListener(requestCmd, requestCmdResponse);
				}
			});
		}
	}
}
