package com.daldavel.module.inapp;

import com.daldavel.module.manager.ModuleManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.engine.Engine;
import stubs.server.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class InAppTest
{
	@Test
	public void targetNumbersPickTheirStoreAndOthersAreRefused() throws Exception
	{
		Engine engine = Engine.start();
		InApp inapp = new InApp(engine.activity, new Results());
		int[] targets = { 1, 2, 3, 4, 5, 8, 9, 10, 11, 12, 13, 15 };
		String[] stores = { "googleplay.GoogleInAppBilling", "onestore.OnestoreBilling", "ollehmarket.ollehMarketBilling", "ozstore.OZstoreBilling",
			"thirdpartybilling.ThirdPartyBilling", "lebi.LebiBilling", "plasma.PlasmaBilling", "amazon.AmazonBilling", "kddi.KDDIBilling", "mm.MMBilling", "mbiz.MBizBilling", "googleplay.GoogleInAppBilling" };
		StubServer.stop(); // only the choice of store is seen here, not what each store's servers answer
		try {
			for (int i = 0; i < targets.length; i++) {
				inapp.iapInitialize(targets[i], new String[] { "gem10" }, "app|key", false);
				assertEquals(targets[i], inapp.getBillingTargetNumber());
				assertEquals("com.daldavel.module.inapp." + stores[i], inapp.billing().getClass().getName());
			}
		} finally {
			StubServer.start();
		}
		for (int target : new int[] { 0, 6, 7, 14, 99 }) {
			assertEquals(0, inapp.iapInitialize(target, new String[] { "gem10" }, "app", false));
			assertEquals(-1, inapp.getBillingTargetNumber());
			assertNull(inapp.billing());
		}
	}

	@Test
	public void uninitializeDropsTheStoreAndItsLateResults() throws Exception
	{
		Engine engine = Engine.start();
		Results results = new Results();
		InApp inapp = new InApp(engine.activity, results);
		inapp.iapInitialize(4, new String[] { "gem10" }, "oz-app", true);
		DefaultBilling billing = inapp.billing();
		inapp.iapUninitialize();
		assertEquals(-1, inapp.getBillingTargetNumber());
		billing.resultPostInApp(2, "gem10", 1, "uid", "order", new String[42]);
		inapp.iapBuyItem("gem10", 1, "uid", "order");
		assertTrue(results.all().isEmpty());
	}

	@Test
	public void testServerSelectsTheStagingServers() throws Exception
	{
		Engine engine = Engine.start();
		assertEquals(ModuleManager.getInstance().getServerState(), InApp.getServerState());
		new InApp(engine.activity, new Results()).iapUseTestServer();
		assertEquals(ModuleManager.SERVER_STATE.STAGING_SERVER, InApp.getServerState());
	}
}
