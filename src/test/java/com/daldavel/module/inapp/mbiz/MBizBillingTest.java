package com.daldavel.module.inapp.mbiz;

import android.content.Intent;

import com.daldavel.module.inapp.InApp;
import com.daldavel.module.inapp.Results;
import com.mbizglobal.MoActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.engine.Engine;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MBizBillingTest
{
	@Test
	public void buyFailsWhenThePaymentScreenClosesUnpaid() throws Exception
	{
		Engine engine = Engine.start();
		Results results = new Results();
		InApp inapp = new InApp(engine.activity, results);
		inapp.iapUseTestServer();
		inapp.iapInitialize(13, new String[] { "gem10" }, "mbiz-app", true);
		inapp.iapStoreStart();
		inapp.iapBuyItem("gem10", 1, "uid7", "order9");
		shadowOf(android.os.Looper.getMainLooper()).idle();
		Intent view = shadowOf(engine.activity).getNextStartedActivity();
		assertEquals(MoActivity.class.getName(), view.getComponent().getClassName());
		inapp.onActivityResumed();
		assertEquals("BUY_FAILED gem10 c2s:7", results.next());
	}

	@Test
	public void databaseKeepsPurchaseAndLogRows() throws Exception
	{
		Engine engine = Engine.start();
		BillingDatabase db = new BillingDatabase(engine.activity);
		db.updatePurchase("row1", "gem10", "1", "uid7", "order9", "onResultPurchase", "1.5", "2024-01-01 00:00:00", null, null, null);
		assertEquals("row1|gem10|order9|onResultPurchase|1.5", String.join("|", db.getPurchaseData()[0][0], db.getPurchaseData()[0][1],
			db.getPurchaseData()[0][4], db.getPurchaseData()[0][5], db.getPurchaseData()[0][6]));
		db.deletePurchase("row1");
		db.updateLogData("hash1", "{\"market\":\"mbiz\"}");
		assertEquals("{\"market\":\"mbiz\"}", db.getLogData()[0][1]);
		db.deleteLogData("hash1");
		assertEquals(0, db.getPurchaseData().length + db.getLogData().length);
		db.close();
	}
}
