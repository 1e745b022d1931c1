package com.daldavel.module.inapp.tstore;

import com.daldavel.module.inapp.Results;
import com.skplanet.dodo.IapPlugin;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.engine.Engine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class TstoreBillingTest
{
	private Engine engine;
	private Results results;
	private TstoreBilling billing;

	@Before
	public void start() throws Exception
	{
		engine = Engine.start();
		IapPlugin.addProduct("tstore-app", "gem10", "Gems", "consumable", 1100);
		IapPlugin.addProduct("tstore-app", "pass", "Season pass", "non-consumable", 5500);
		// target 2 is ONE store when its SDK is built, as here: T store's billing is made directly
		billing = new TstoreBilling(engine.activity);
		results = new Results().attach(billing);
		billing.iapUseTestServer();
		billing.iapInitialize(new String[] { "gem10", "pass" }, "tstore-app", true, 1);
	}

	@After
	public void reset()
	{
		IapPlugin.reset();
	}

	@Test
	public void initializeListsTheStoreItems() throws Exception
	{
		assertEquals("GET_ITEM_LIST  items 2", results.next());
	}

	@Test
	public void buyEndsCancelledWhenThePlayerDoesNotPay() throws Exception
	{
		results.next();
		billing.iapStoreStart();
		billing.iapBuyItem("gem10", 1, "uid7", "order9");
		shadowOf(android.os.Looper.getMainLooper()).idle();
		billing.resume();
		String result = results.next();
		assertTrue(result, result.startsWith("BUY_CANCELED gem10"));
	}

	@Test
	public void restoreFindsNothingOwned() throws Exception
	{
		results.next();
		billing.iapStoreStart();
		billing.iapRestoreItem("vid3");
		assertEquals("RESTORE_SUCCESS  ", results.next());
	}
}
