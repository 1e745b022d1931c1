package com.daldavel.module.inapp;

import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.engine.Engine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class InAppTest
{
	@Test
	public void targetNumbersWithoutAStoreAreRefused() throws Exception
	{
		InApp inapp = new InApp(Engine.start().activity, new Results());
		for (int target : new int[] { 0, 6, 7, 14, 99 }) {
			assertEquals(0, inapp.iapInitialize(target, new String[] { "gem10" }, "app", false));
			assertEquals(-1, inapp.getBillingTargetNumber());
		}
	}

	@Test
	public void uninitializeDropsTheStore() throws Exception
	{
		Engine engine = Engine.start();
		Results results = new Results();
		InApp inapp = new InApp(engine.activity, results);
		inapp.iapInitialize(4, new String[] { "gem10" }, "oz-app", true);
		inapp.iapStoreStart();
		inapp.iapUninitialize();
		assertEquals(-1, inapp.getBillingTargetNumber());
		inapp.iapBuyItem("gem10", 1, "uid", "order");
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(shadowOf(engine.activity).getNextStartedActivity());
		assertTrue(results.all().isEmpty());
	}
}
