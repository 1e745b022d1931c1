package com.daldavel.module.inapp.googleplay;

import android.content.Intent;

import com.android.vending.billing.BillingService;
import com.daldavel.module.inapp.InApp;
import com.daldavel.module.inapp.Results;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubs.engine.Engine;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class GoogleInAppBillingTest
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
		inapp.iapInitialize(15, new String[] { "gem10" }, "play-app", true);
		inapp.iapStoreStart();
	}

	/** Runs the billing service requests the store started, as Android would. */
	private void runServiceRequests()
	{
		for (int i = 0; i < 2; i++) {
			shadowOf(android.os.Looper.getMainLooper()).idle();
			Intent request = shadowOf(engine.activity).getNextStartedService();
			Robolectric.buildService(BillingService.class, request).create().startCommand(0, 1);
		}
	}

	@Test
	public void buyFailsWhenThePlayerDoesNotPay() throws Exception
	{
		inapp.iapBuyItem("gem10", 1, "uid7", "order9");
		runServiceRequests();
		assertEquals("BUY_FAILED gem10 1:0", results.next());
	}

	@Test
	public void restoreFindsNothingOwned() throws Exception
	{
		inapp.iapRestoreItem("vid3");
		runServiceRequests();
		assertEquals("RESTORE_SUCCESS  1/GoogleInApp", results.next());
		BillingDatabase db = new BillingDatabase(engine.activity);
		assertEquals(0, db.getPurchaseData().length);
		db.close();
	}
}
