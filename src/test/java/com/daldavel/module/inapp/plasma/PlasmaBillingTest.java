package com.daldavel.module.inapp.plasma;

import android.app.Activity;
import android.content.Intent;

import com.daldavel.module.inapp.InApp;
import com.daldavel.module.inapp.Results;
import com.sec.android.iap.SamsungIapHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import stubs.engine.Engine;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PlasmaBillingTest
{
	private Engine engine;
	private Results results;
	private InApp inapp;

	@Before
	public void start() throws Exception
	{
		engine = Engine.start();
		SamsungIapHelper.addItem("gem10", "Gems", "$0.99", "Ten gems");
		results = new Results();
		inapp = new InApp(engine.activity, results);
		inapp.iapUseTestServer();
		inapp.iapInitialize(9, new String[] { "gem10" }, "plasma-group", true);
	}

	@After
	public void reset()
	{
		SamsungIapHelper.reset();
	}

	/** The screen the store started for a result; the player leaves it with the given result. */
	private void answer(int requestCode, int resultCode, Intent data)
	{
		shadowOf(android.os.Looper.getMainLooper()).idle();
		ShadowActivity.IntentForResult started = shadowOf(engine.activity).getNextStartedActivityForResult();
		assertEquals(requestCode, started.requestCode);
		inapp.onActivityResult(requestCode, resultCode, data);
	}

	@Test
	public void initializeListsTheStoreItems() throws Exception
	{
		assertEquals("GET_ITEM_LIST  items 1", results.next());
	}

	@Test
	public void buyEndsCancelledWhenThePlayerDoesNotPay() throws Exception
	{
		results.next();
		inapp.iapStoreStart();
		inapp.iapBuyItem("gem10", 1, "uid7", "order9");
		answer(2, Activity.RESULT_OK, null);
		answer(1, Activity.RESULT_CANCELED, new Intent().putExtra("ITEM_ID", "gem10").putExtra("STATUS_CODE", 1));
		assertEquals("BUY_CANCELED gem10 User Canceled.", results.next());
	}

	@Test
	public void restoreFindsNothingOwned() throws Exception
	{
		results.next();
		inapp.iapStoreStart();
		inapp.iapRestoreItem("vid3");
		answer(2, Activity.RESULT_OK, null);
		assertEquals("RESTORE_SUCCESS  9/Plasma", results.next());
	}
}
