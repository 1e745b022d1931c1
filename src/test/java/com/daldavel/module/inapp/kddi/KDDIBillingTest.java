package com.daldavel.module.inapp.kddi;

import com.daldavel.module.inapp.InApp;
import com.daldavel.module.inapp.Results;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.engine.Engine;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class KDDIBillingTest
{
	private Engine engine;
	private Results results;
	private InApp inapp;

	@Before
	public void start() throws Exception
	{
		engine = Engine.start();
		results = new Results();
		inapp = new InApp(engine.activity, results);
		inapp.iapUseTestServer();
	}

	@Test
	public void licenceAskedBeforeInitializeIsRefused() throws Exception
	{
		inapp.iapAuthorizeLicense(results);
		inapp.iapInitialize(11, new String[] { "gem10" }, "kddi-app", true);
		assertEquals("LICENSE_FAILED - -4", results.next());
	}

	@Test
	public void buyEndsCancelledWhenThePlayerDoesNotPay() throws Exception
	{
		inapp.iapInitialize(11, new String[] { "gem10" }, "kddi-app", true);
		inapp.iapStoreStart();
		inapp.iapBuyItem("gem10", 1, "uid7", "order9");
		assertEquals("BUY_CANCELED gem10 User Canceled.", results.next());
		BillingDatabase db = new BillingDatabase(engine.activity);
		assertEquals(0, db.getPurchaseData().length);
		db.close();
	}
}
