package com.daldavel.module.manager;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ManagerRulesTest {
	@Test
	public void retriesDoubleTheWaitFromTheFloorUntilTheyRunOut() throws Exception {
		NetworkTimeChecker checker = new NetworkTimeChecker(3, 1000);
		assertEquals(NetworkTimeChecker.MIN_TIME_TO_WAIT, checker.getTimeToWait());
		checker.setTimeToWait(7000);
		assertEquals(7000, checker.getTimeToWait());
		checker.errorOccured();
		assertTrue(checker.shouldRetry());
		assertEquals(14000, checker.getTimeToWait());
		checker.errorOccured();
		assertEquals(28000, checker.getTimeToWait());
		try {
			checker.errorOccured();
			fail("the third failure ends the tries");
		} catch (Exception expected) {
		}
		assertFalse(checker.shouldRetry());

		long floor = NetworkTimeChecker.MIN_TIME_TO_WAIT;
		NetworkTimeChecker.setMinTime(2000);
		try {
			checker = new NetworkTimeChecker(3, 1000);
			assertEquals(2000, checker.getTimeToWait());
			checker.stopRetry();
			assertFalse(checker.shouldRetry());
		} finally {
			NetworkTimeChecker.setMinTime((int) floor);
		}
	}

	@Test
	public void anEngagementSchemeGoesToTheRegisteredProcessorOnly() {
		final List<String> handed = new ArrayList<String>();
		ModuleEngagement.setEngagementProcessor(null);
		assertFalse(ModuleEngagement.processHiveEngagement("promotion", "interwork://promotion/show"));
		ModuleEngagement.setEngagementProcessor((from, scheme) -> handed.add(from + " " + scheme));
		try {
			assertTrue(ModuleEngagement.processHiveEngagement("promotion", "interwork://promotion/show"));
			assertFalse(ModuleEngagement.processHiveEngagement("promotion", ""));
		} finally {
			ModuleEngagement.setEngagementProcessor(null);
		}
		assertEquals("[promotion interwork://promotion/show]", handed.toString());
	}

	@Test
	public void requestsCarryTheActiveNetworkType() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		ModuleData data = ModuleData.getInstance(context);
		ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		JSONObject request = new JSONObject().put("appid", "game");
		assertSame(request, data.addNetworkDataFromJson(request));
		assertEquals("mobile", request.getString("network"));
		assertEquals("game", request.getString("appid"));

		shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
			ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		assertEquals("wifi", data.addNetworkDataFromJson(request).getString("network"));
		shadowOf(connectivity).setActiveNetworkInfo(null);
		assertEquals("none", data.addNetworkDataFromJson(request).getString("network"));
		assertNull(data.addNetworkDataFromJson(null));
	}
}
