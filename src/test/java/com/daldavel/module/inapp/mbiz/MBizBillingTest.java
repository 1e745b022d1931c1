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
}
