package com.daldavel.module.inapp.ollehmarket;

import android.content.Intent;

import com.daldavel.module.inapp.InApp;
import com.daldavel.module.inapp.Results;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubs.engine.Engine;
import stubs.server.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ollehMarketBillingTest
{
	@Test
	public void buyEndsCancelledWhenThePlayerDoesNotPay() throws Exception
	{
		Engine engine = Engine.start();
		Results results = new Results();
		InApp inapp = new InApp(engine.activity, results);
		inapp.iapUseTestServer();
		inapp.iapInitialize(3, new String[] { "gem10" }, "olleh-app", true);
		inapp.iapBuyItem("gem10", 1, "uid7", "order9");
		shadowOf(android.os.Looper.getMainLooper()).idle();
		Intent view = shadowOf(engine.activity).getNextStartedActivity();
		Robolectric.buildActivity(ollehMarketBillingView.class, view).create();
		inapp.onActivityResumed();
		assertTrue(results.next().startsWith("BUY_CANCELED gem10 "));
	}

	@Test
	public void databaseKeepsPurchaseAndLogRows() throws Exception
	{
		Engine engine = Engine.start();
		BillingDatabase db = new BillingDatabase(engine.activity);
		db.updatePurchase("row1", "gem10", "1", "uid7", "tx5", "onResultPurchase", null, null, "2024-01-01 00:00:00", null, "order9");
		assertEquals("row1|gem10|tx5|order9", String.join("|", db.getPurchaseData()[0][0], db.getPurchaseData()[0][1],
			db.getPurchaseData()[0][4], db.getPurchaseData()[0][10]));
		db.deletePurchase("row1");
		assertEquals(0, db.getPurchaseData().length);
		db.updateLogData("{\"market\":\"olleh\"}");
		assertEquals("{\"market\":\"olleh\"}", db.getLogData()[0][0]);
		db.close();
	}
}
