package com.daldavel.module.inapp.thirdpartybilling;

import com.daldavel.module.inapp.InApp;
import com.daldavel.module.inapp.Results;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import stubs.engine.Engine;
import stubs.server.InappServer;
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

	/** Restores for the player and waits until the restore has ended (its toast). */
	private static void restore(InApp inapp, String uid) throws InterruptedException
	{
		int toasts = ShadowToast.shownToastCount();
		inapp.iapRestoreItem(uid);
		long end = System.currentTimeMillis() + 10000;
		while (ShadowToast.shownToastCount() == toasts && System.currentTimeMillis() < end) {
			Thread.sleep(50);
			shadowOf(android.os.Looper.getMainLooper()).idle();
		}
		assertEquals(uid, StubServer.last("/restore/getlist").form().get("uid"));
	}

	@Test
	public void restoreListsThePlayersAcceptedChargesOnce() throws Exception
	{
		Results results = new Results();
		InApp inapp = start(results);
		InappServer.chargeResult = "OK";
		try {
			inapp.iapBuyItem("gem10", 1, "uid7", "order9");
			assertEquals("BUY_SUCCESS gem10 5/ThirdParty", results.next());
		} finally {
			InappServer.chargeResult = "FAIL";
		}
		restore(inapp, "uid8"); // another player: nothing
		assertTrue(results.all().isEmpty());
		restore(inapp, "uid7");
		assertEquals("RESTORE_SUCCESS gem10 5/ThirdParty", results.next());
		restore(inapp, "uid7"); // already restored
		assertTrue(results.all().isEmpty());
	}
}
