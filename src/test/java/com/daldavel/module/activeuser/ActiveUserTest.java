package com.daldavel.module.activeuser;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;

import com.daldavel.module.hivepromotion.base.UrlManager;
import com.daldavel.module.manager.ModuleData;
import com.daldavel.module.manager.ModuleManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import stubs.engine.Engine;
import stubs.server.ActiveUserServer;
import stubs.server.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ActiveUserTest {
	private Engine engine;
	private ActiveUser activeUser;
	private final List<Integer> results = new ArrayList<Integer>();
	private final List<Integer> agreements = new ArrayList<Integer>();

	@Before
	public void start() throws Exception {
		engine = Engine.start();
		ActiveUserData.set(ActiveUserData.DATA_INDEX.DID, null);
		ActiveUserServer.notice = "Maintenance is planned for tonight.";
		activeUser = new ActiveUser(engine.activity);
		activeUser.setActiveUserNotifier(new ActiveUserNotifier() {
			public void onActiveUserResult(int error) {
				results.add(error);
			}
		});
		activeUser.setUserAgreeNotifier(new com.daldavel.module.activeuser.useragree.UserAgreeNotifier() {
			public void onUserAgreeResult(int error) {
				agreements.add(error);
			}
		});
	}

	@After
	public void liveAgain() {
		ModuleManager.getInstance().setServerState(ModuleManager.SERVER_STATE.LIVE_SERVER);
	}

	private static void waitFor(BooleanSupplier condition) throws InterruptedException {
		for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
		assertTrue("timed out", condition.getAsBoolean());
	}

	private static AlertDialog waitForDialog() throws InterruptedException {
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing());
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	@Test
	public void startGetsTheDidShowsTheNoticeThenReports() throws Exception {
		activeUser.start(ModuleManager.SERVER_STATE.STAGING_SERVER);
		AlertDialog notice = waitForDialog();
		assertEquals("Maintenance is planned for tonight.", shadowOf(notice).getMessage());
		assertTrue(results.isEmpty());
		notice.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(() -> !results.isEmpty());

		assertEquals(Integer.valueOf(0), results.get(0));
		StubServer.Request request = StubServer.last("/api/configuration");
		assertEquals("test.activeuser.vendor-net.example", request.host);
		assertNotNull(ActiveUser.getDID());
		assertEquals(ActiveUser.getDID(), ModuleData.getInstance(engine.activity).getDID());
		assertEquals(new org.json.JSONObject(request.body).getString("country"), ModuleData.getInstance(engine.activity).getHiveCountry());
	}

	@Test
	public void startTalksToTheZoneOfEachServerState() throws Exception {
		activeUser.start(ModuleManager.SERVER_STATE.SANDBOX_SERVER, false);
		waitFor(() -> results.size() == 1);
		assertEquals("sandbox-activeuser.platform.example", StubServer.last("/api/configuration").host);
		activeUser.start(ModuleManager.SERVER_STATE.LIVE_SERVER, false);
		waitFor(() -> results.size() == 2);
		assertEquals("activeuser.platform.example", StubServer.last("/api/configuration").host);
		assertEquals("[0, 0]", results.toString());
	}

	@Test
	public void startFailsWhenTheServerCannotGiveADid() throws Exception {
		String url = UrlManager.getInstance().getUrl(UrlManager.UrlKeys.ACTIVEUSER);
		UrlManager.getInstance().setUrl(UrlManager.UrlKeys.ACTIVEUSER, "http://nowhere.invalid");
		try {
			activeUser.start(ModuleManager.SERVER_STATE.LIVE_SERVER, false);
			waitFor(() -> !results.isEmpty());
		} finally {
			UrlManager.getInstance().setUrl(UrlManager.UrlKeys.ACTIVEUSER, url);
		}
		assertEquals(Integer.valueOf(-1), results.get(0));
		assertNull(ActiveUser.getDID());
	}

	@Test
	public void userAgreementIsAskedUntilAgreedAndAfterAReset() throws Exception {
		activeUser.setEnableUserAgreeUI(0);
		activeUser.start(ModuleManager.SERVER_STATE.STAGING_SERVER, false);
		AlertDialog agreement = waitForDialog();
		assertTrue(shadowOf(agreement).getMessage().toString().startsWith("Agree to the terms of"));
		agreement.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(() -> results.size() == 1 && StubServer.last("/api/agreement") != null);
		assertEquals("[0]", agreements.toString());
		assertEquals("Y", new org.json.JSONObject(StubServer.last("/api/agreement").body).getString("agree"));

		activeUser.start(ModuleManager.SERVER_STATE.STAGING_SERVER, false);
		waitFor(() -> results.size() == 2);
		assertEquals("[0]", agreements.toString());

		activeUser.resetUserAgree();
		activeUser.start(ModuleManager.SERVER_STATE.STAGING_SERVER, false);
		assertTrue(waitForDialog() != agreement);
	}

	@Test
	public void noticeInfoAndPopupFollowTheServersNotice() throws Exception {
		final List<String> seen = new ArrayList<String>();
		activeUser.start(ModuleManager.SERVER_STATE.STAGING_SERVER, false);
		waitFor(() -> results.size() == 1);
		activeUser.getNoticePopupInfo((show, data) -> seen.add(show + " " + data));
		assertTrue(seen.get(0), seen.get(0).startsWith("SHOW {") && seen.get(0).contains("Maintenance"));

		ActiveUserServer.notice = null;
		activeUser.start(ModuleManager.SERVER_STATE.STAGING_SERVER, false);
		waitFor(() -> results.size() == 2);
		activeUser.getNoticePopupInfo((show, data) -> seen.add(show + " " + data));
		activeUser.showNoticePopup(state -> seen.add(state.toString()));
		assertEquals("NOT_SHOW null", seen.get(1));
		assertEquals("UNSHOWN", seen.get(2));
	}
}
