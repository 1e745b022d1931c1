package com.daldavel.module.hiveiap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HiveIAPNetworkTest {

	@Test
	public void gatewayResultCodesMapToHiveIAPResults() {
		assertEquals(0, new HiveIAPNetwork.Response("{\"result\":0,\"result_msg\":\"ok\"}").mResult.getResultCode());
		assertEquals(-1010, new HiveIAPNetwork.Response("{\"result\":1000008,\"result_msg\":\"not paid\"}").mResult.getResultCode());
		HiveIAPResult other = new HiveIAPNetwork.Response("{\"result\":7,\"result_msg\":\"refused\"}").mResult;
		assertEquals(-1009, other.getResultCode());
		assertEquals("refused", other.getResultMsg());
		assertTrue(other.isFailure());
	}

	@Test
	public void failedOrMalformedGatewayRepliesAreBadResponses() {
		assertEquals(-1008, new HiveIAPNetwork.Response("").mResult.getResultCode()); // no reply
		assertEquals(-1008, new HiveIAPNetwork.Response("<html>502</html>").mResult.getResultCode());
		assertEquals(-1009, new HiveIAPNetwork.ResponseMarket("{\"result\":0}").mResult.getResultCode()); // no market list
		assertEquals(-1008, new HiveIAPNetwork.ResponseMarket(
			"{\"result\":0,\"market_list\":[{\"market_id\":2}]}").mResult.getResultCode()); // market without its pid list
		assertEquals(-1008, new HiveIAPNetwork.ResponseShop(
			"{\"result\":0,\"shop\":{\"location_code\":\"MAIN\"}}").mResult.getResultCode()); // shop without products
		HiveIAPNetwork.ResponsePurchase paid = new HiveIAPNetwork.ResponsePurchase(
			"{\"result\":0,\"product\":{\"pid\":\"gem\"},\"hiveiap_transaction_id\":\"T1\",\"subscription_msg_info\":{\"title\":\"t\"}}");
		assertEquals("gem", paid.mProduct.getPid());
		assertTrue(paid.isShowDialog);
		assertFalse(new HiveIAPNetwork.ResponsePurchase("{\"result\":0}").isShowDialog);
	}
}
