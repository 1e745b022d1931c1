package com.daldavel.module.inapp.amazon;

import android.app.AlertDialog;
import android.content.DialogInterface;

import com.amazon.device.iap.PurchasingService;
import com.daldavel.module.inapp.InApp;
import com.daldavel.module.inapp.Results;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import stubs.engine.Engine;
import stubs.server.InappServer;
import stubs.server.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AmazonBillingTest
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

	@After
	public void reset()
	{
		PurchasingService.reset();
		InappServer.verifyResult = 1;
	}

	private BillingDatabase db()
	{
		return new BillingDatabase(engine.activity);
	}

	/** Waits until a request to the path whose body holds the text has reached the server. */
	private String waitForRequest(String path, String text) throws InterruptedException
	{
		for (int i = 0; i < 400; i++) {
			for (StubServer.Request request : StubServer.requests())
				if (request.path.equals(path) && request.body.contains(text))
					return request.body;
			Thread.sleep(50);
		}
		throw new AssertionError("no " + path + " with " + text);
	}

	/** Waits until the purchase table is empty (the billing's thread is done with it). */
	private void waitForNoPurchaseRows() throws InterruptedException
	{
		for (int i = 0; i < 400 && db().getPurchaseData().length > 0; i++)
			Thread.sleep(50);
		assertEquals(0, db().getPurchaseData().length);
	}

	@Test
	public void initializeListsTheItemsAndLeavesUnlistedOnesBlank() throws Exception
	{
		PurchasingService.addProduct("gem10", "$0.99", "Gems", "Ten gems");
		assertEquals(1, inapp.iapInitialize(10, new String[] { "gem10", "gem20" }, "amazon-app", false));
		assertEquals("GET_ITEM_LIST  items 2", results.next());
	}

	@Test
	public void buyThatIsNotPaidIsVerifiedAsNotPaidAndDropped() throws Exception
	{
		inapp.iapInitialize(10, new String[] { "gem10" }, "amazon-app", false);
		inapp.iapStoreStart();
		inapp.iapBuyItem("gem10", 1, "buyer7", "order9");
		shadowOf(android.os.Looper.getMainLooper()).idle();
		String body = waitForRequest("/common/billing/verify.c2s", "\"uid\":\"buyer7\"");
		assertTrue(body, body.contains("\"market\":\"amazon\"") && body.contains("\"productid\":\"gem10\""));
		waitForNoPurchaseRows();
		assertTrue(results.all().isEmpty());
	}

	@Test
	public void restoreFindsNothingOwned() throws Exception
	{
		inapp.iapInitialize(10, new String[] { "gem10" }, "amazon-app", false);
		inapp.iapRestoreItem("vid3");
		shadowOf(android.os.Looper.getMainLooper()).idle();
		String body = waitForRequest("/common/billing/verify.c2s", "\"uid\":\"vid3\"");
		assertTrue(body, body.contains("\"additionalInfo\":\"Orders Nothing\""));
		waitForNoPurchaseRows();
		assertTrue(results.all().isEmpty());
	}

	@Test
	public void pendingRowIsVerifiedAndLoggedAtStoreStart() throws Exception
	{
		InappServer.verifyResult = 0;
		inapp.iapInitialize(10, new String[] { "gem10" }, "amazon-app", false);
		BillingDatabase db = db();
		db.updatePurchase("row1", "user5", "receipt-77", "gem10", "2", null, "req1", "1", "uid7", "order9", "US");
		db.close();
		inapp.iapStoreStart();
		shadowOf(android.os.Looper.getMainLooper()).idle();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(android.os.Looper.getMainLooper()).idle();
		waitForRequest("/common/billing/verify.c2s", "\"receiptid\":\"receipt-77\"");
		assertEquals("BUY_SUCCESS gem10 10/Amazon", results.next());
		waitForRequest("/common/billing/log.c2s", "receipt-77");
		waitForNoPurchaseRows();
		for (int i = 0; i < 400 && db().getLogData().length > 0; i++)
			Thread.sleep(50);
		assertEquals(0, db().getLogData().length);
	}
}
