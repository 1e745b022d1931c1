package com.daldavel.module.inapp.ollehmarket;

import android.content.Intent;

import com.daldavel.module.inapp.InApp;
import com.daldavel.module.inapp.Results;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubs.engine.Engine;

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
}
