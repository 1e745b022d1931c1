package com.daldavel.module.inapp.ozstore;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;

import com.daldavel.module.inapp.InApp;
import com.daldavel.module.inapp.Results;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import stubs.engine.Engine;
import stubs.server.InappServer;
import stubs.server.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class OZstoreBillingTest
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
		assertEquals(1, inapp.iapInitialize(4, new String[] { "gem10" }, "oz-app", true));
	}

	@After
	public void reset()
	{
		InappServer.verifyResult = 1;
	}

	private String[][] rows()
	{
		BillingDatabase db = new BillingDatabase(engine.activity);
		String[][] rows = db.getPurchaseData();
		db.close();
		return rows;
	}

	private void pendingPurchase()
	{
		BillingDatabase db = new BillingDatabase(engine.activity);
		db.updatePurchase("row1", "gem10", "1", "uid7", null, "onResultPurchase", null, null, "2024-01-01 00:00:00", null, "order9", "ukey3", "tx5");
		db.close();
	}

	private void confirmPreviousProgress()
	{
		shadowOf(android.os.Looper.getMainLooper()).idle();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
	}

	@Test
	public void buyEndsCancelledWhenThePlayerDoesNotPay() throws Exception
	{
		inapp.iapStoreStart();
		inapp.iapBuyItem("gem10", 1, "uid7", "order9");
		shadowOf(android.os.Looper.getMainLooper()).idle();
		Intent view = shadowOf(engine.activity).getNextStartedActivity();
		assertEquals(OZstoreBillingView.class.getName(), view.getComponent().getClassName());
		Robolectric.buildActivity(OZstoreBillingView.class, view).create();
		inapp.onActivityResumed();
		assertEquals("BUY_CANCELED gem10 User Canceled.", results.next());
		assertEquals(0, rows().length);
	}

	@Test
	public void pendingRowIsReplayedAndVerifiedAtStoreStart() throws Exception
	{
		InappServer.verifyResult = 0;
		pendingPurchase();
		inapp.iapStoreStart();
		confirmPreviousProgress();
		assertEquals("BUY_SUCCESS gem10 4/OZstore", results.next());
		assertTrue(StubServer.last("/common/billing/verify.c2s").body.contains("\"txid\":\"tx5\""));
		assertEquals(1, rows().length);

		inapp.iapBuyFinish();
		assertEquals(0, rows().length);
	}

	@Test
	public void verifyResultsDecideTheRow() throws Exception
	{
		pendingPurchase();
		InappServer.verifyResult = 2;
		inapp.iapStoreStart();
		confirmPreviousProgress();
		assertEquals("BUY_FAILED gem10 c2s:2", results.next());
		assertEquals(1, rows().length);
		assertNull(rows()[0][9]);

		InappServer.verifyResult = 1;
		inapp.iapStoreStart();
		confirmPreviousProgress();
		assertEquals("BUY_FAILED gem10 c2s:1", results.next());
		assertEquals(0, rows().length);
	}

	@Test
	public void newPurchaseIsBlockedWhileARowIsPending() throws Exception
	{
		pendingPurchase();
		inapp.iapBuyItem("gem20", 1, "uid7", "order10");
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertNull(shadowOf(engine.activity).getNextStartedActivity());
		assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
	}
}
