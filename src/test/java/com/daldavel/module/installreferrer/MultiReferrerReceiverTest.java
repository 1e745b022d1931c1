package com.daldavel.module.installreferrer;

import android.content.Intent;
import android.os.Looper;

import com.daldavel.module.activeuser.ActiveUserProperties;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

import stubs.engine.Engine;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MultiReferrerReceiverTest {
	@Test
	public void theInstallBroadcastIsKeptThenOfferedToEachTrackerSdk() throws Exception {
		Engine engine = Engine.start();
		engine.activity.sendBroadcast(new Intent("com.android.vending.INSTALL_REFERRER")
			.putExtra("referrer", "utm_source=store&utm_campaign=spring"));
		shadowOf(Looper.getMainLooper()).idle();

		ActiveUserProperties.loadProperties(engine.activity);
		assertEquals("utm_source=store&utm_campaign=spring", ActiveUserProperties.getProperty("install_referrer"));
		List<String> tried = new ArrayList<String>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("MultiReferrerReceiver"))
			tried.add(item.msg.split(" ")[0]);
		assertEquals("[MultiReferrerReceiver, it.partytrack.sdk.ReferrerReceiver, com.adjust.sdk.AdjustReferrerReceiver, "
			+ "com.singular.sdk.SingularInstallReceiver]", tried.toString());
		for (String tag : new String[] { "PartyTrack", "Singular" })
			assertEquals(tag, "referrer utm_source=store&utm_campaign=spring", ShadowLog.getLogsForTag(tag).get(0).msg);
	}
}
