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

	@Test
	public void databaseKeepsPurchaseLogAndItemRows() throws Exception
	{
		BillingDatabase db = new BillingDatabase(engine.activity);
		db.updatePurchase("row1", "gem10", "1", "uid7", "pay1", "onResultPurchase", null, null, "2024-01-01", null, "order9",
			"buy1", "gem10", "http://verify", "", "", "");
		assertEquals("row1|gem10|pay1|onResultPurchase|order9", String.join("|", db.getPurchaseData()[0][0],
			db.getPurchaseData()[0][1], db.getPurchaseData()[0][4], db.getPurchaseData()[0][5], db.getPurchaseData()[0][10]));
		db.deletePurchase("row1");
		db.updateLogData("{\"market\":\"samsungapps\"}");
		assertEquals("{\"market\":\"samsungapps\"}", db.getLogData()[0][0]);
		db.deleteLogData("{\"market\":\"samsungapps\"}");
		db.updateItemListData("gem10", "Gems", "Ten gems", "$0.99");
		assertEquals("gem10", db.getItemListData()[0][0]);
		db.deleteItemListData("gem10");
		assertEquals(0, db.getPurchaseData().length + db.getLogData().length + db.getItemListData().length);
		db.close();
	}
}
