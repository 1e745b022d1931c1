package com.daldavel.module.inapp.onestore;

import com.daldavel.module.inapp.InApp;
import com.daldavel.module.inapp.Results;
import com.onestore.iap.api.PurchaseClient;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.engine.Engine;
import stubs.server.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class OnestoreBillingTest
{
	private Engine engine;
	private Results results;
	private InApp inapp;

	@Before
	public void start() throws Exception
	{
		engine = Engine.start();
		PurchaseClient.addProduct("gem10", "Gems", "1100");
		results = new Results();
		inapp = new InApp(engine.activity, results);
		inapp.iapUseTestServer();
		inapp.iapInitialize(2, new String[] { "gem10" }, "one-app", true);
	}

	@After
	public void reset()
	{
		PurchaseClient.reset();
	}

	@Test
	public void initializeTakesTheLicenceKeyAndListsTheItems() throws Exception
	{
		assertEquals("GET_ITEM_LIST  items 1", results.next());
		assertTrue(StubServer.last("/common/billing/init.c2s").body.contains("\"market\":\"tstore\""));
	}

	@Test
	public void buyFailsWhenThePlayerDoesNotPay() throws Exception
	{
		results.next();
		inapp.iapStoreStart();
		inapp.iapBuyItem("gem10", 1, "uid7", "order9");
		shadowOf(android.os.Looper.getMainLooper()).idle();
		inapp.onActivityResumed();
		assertEquals("BUY_FAILED gem10 c2s:11", results.next());
	}

	@Test
	public void restoreFindsNothingOwned() throws Exception
	{
		results.next();
		inapp.iapStoreStart();
		inapp.iapRestoreItem("vid3");
		shadowOf(android.os.Looper.getMainLooper()).idle();
		// the store replays each owned purchase; the player owns none here
		assertTrue(results.all().isEmpty());
		assertEquals(0, new BillingDatabase(engine.activity).getPurchaseData().length);
	}
}
