package com.daldavel.module.inapp.thirdpartybilling;

import com.daldavel.module.inapp.InApp;
import com.daldavel.module.inapp.Results;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import stubs.engine.Engine;
import stubs.server.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ThirdPartyBillingTest
{
	private InApp start(Results results) throws Exception
	{
		Engine engine = Engine.start();
		InApp inapp = new InApp(engine.activity, results);
		inapp.iapUseTestServer();
		inapp.iapInitialize(5, new String[] { "gem10" }, "gbill-app", false);
		inapp.iapStoreStart();
		return inapp;
	}

	@Test
	public void buyFailsWhenTheChargeCheckSaysNotPaid() throws Exception
	{
		Results results = new Results();
		InApp inapp = start(results);
		inapp.iapBuyItem("gem10", 2, "uid7", "order9");
		assertEquals("BUY_FAILED gem10 c2s:7", results.next());
		assertEquals("order9", StubServer.last("/chargecheck/check/").form().get("orderkey"));
	}

	@Test
	public void restoreFindsNothingOwned() throws Exception
	{
		Results results = new Results();
		InApp inapp = start(results);
		inapp.iapRestoreItem("uid7");
		long end = System.currentTimeMillis() + 10000;
		while (ShadowToast.getLatestToast() == null && System.currentTimeMillis() < end) {
			Thread.sleep(50);
			shadowOf(android.os.Looper.getMainLooper()).idle();
		}
		assertEquals("uid7", StubServer.last("/restore/getlist").form().get("uid"));
		assertTrue(results.all().isEmpty());
	}
}
