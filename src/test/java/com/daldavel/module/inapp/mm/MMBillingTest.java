package com.daldavel.module.inapp.mm;

import android.app.AlertDialog;
import android.content.DialogInterface;

import com.daldavel.module.inapp.InApp;
import com.daldavel.module.inapp.Results;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import stubs.engine.Engine;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MMBillingTest
{
	@Test
	public void buyFailsWhenThePlayerDoesNotPay() throws Exception
	{
		Engine engine = Engine.start();
		Results results = new Results();
		InApp inapp = new InApp(engine.activity, results);
		inapp.iapUseTestServer();
		inapp.iapInitialize(12, new String[] { "gem10" }, "mm-app|mm-key", true);
		shadowOf(android.os.Looper.getMainLooper()).idle();
		inapp.iapStoreStart();
		inapp.iapBuyItem("gem10", 1, "uid7", "order9");
		shadowOf(android.os.Looper.getMainLooper()).idle();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("cancelled (401)", shadowOf(dialog).getMessage().toString());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertEquals("BUY_FAILED gem10 401:", results.next());
	}
}
