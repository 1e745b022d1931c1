package com.daldavel.module.hiveauth.adult;

import android.app.Dialog;
import android.os.Looper;

import com.daldavel.module.hiveiap.HiveIAPUser;
import com.daldavel.module.manager.ModuleManager;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.function.BooleanSupplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import stubs.engine.Engine;
import stubs.server.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class HiveAdultAuthorizationTest {
	private Engine engine;
	private Locale locale;
	private final List<String> results = new ArrayList<String>();
	private final HiveAdultAuthorization.OnHiveAdultAuthorizationListener listener = (result, message) -> results.add(result + " " + message);

	@Before
	public void start() throws Exception {
		engine = Engine.start();
		locale = Locale.getDefault();
		ModuleManager.getInstance().setServerState(ModuleManager.SERVER_STATE.STAGING_SERVER);
	}

	@After
	public void restore() {
		Locale.setDefault(locale);
		ModuleManager.getInstance().setServerState(ModuleManager.SERVER_STATE.LIVE_SERVER);
	}

	private static void waitFor(BooleanSupplier condition) throws InterruptedException {
		for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
		assertTrue("timed out", condition.getAsBoolean());
	}

	/** Opens the authorization page as the dialog's WebView would, and returns where the page ends. */
	private static String pageEnd(String url, JSONObject posted) throws Exception {
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		connection.setDoOutput(true);
		try (OutputStream out = connection.getOutputStream()) {
			out.write(posted.toString().getBytes(StandardCharsets.UTF_8));
		}
		String page = new String(connection.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
		Matcher end = Pattern.compile("location.href='([^']*)'").matcher(page);
		assertTrue(page, end.find());
		return end.group(1);
	}

	private HiveAdultAuthorization showInKorea(HiveIAPUser user) throws Exception {
		Locale.setDefault(Locale.KOREA);
		int reported = results.size();
		HiveAdultAuthorization auth = HiveAdultAuthorization.getInstance(engine.activity);
		auth.show(user, "ko", listener);
		waitFor(() -> ShadowDialog.getLatestDialog() == auth && auth.isShowing());
		JSONObject check = new JSONObject(StubServer.last("/api/call").body);
		assertEquals("test-adult-auth.example", StubServer.last("/api/call").host);
		assertEquals("adult_auth_check", check.getString("api"));
		assertEquals("ko", check.getString("game_language"));
		assertEquals(reported, results.size());
		return auth;
	}

	@Test
	public void aPlayerInKoreaIsAuthorizedThroughThePage() throws Exception {
		HiveAdultAuthorization auth = showInKorea(new HiveIAPUser("u1", "uk1", "v1", "vk1"));
		String end = pageEnd("http://test-adult-auth.example/adult/auth",
			new JSONObject().put("vid", "v1").put("vid_sessionkey", "vk1"));
		assertEquals("c2s://adultAuthResult?result=Y", end);

		assertTrue(shadowOf(auth.mWebView).getWebViewClient().shouldOverrideUrlLoading(auth.mWebView, end));
		waitFor(() -> !results.isEmpty());
		assertFalse(auth.isShowing());
		assertEquals("0 authorization success", results.get(0));
	}

	@Test
	public void thePageRefusingOrTheDialogClosedFails() throws Exception {
		HiveAdultAuthorization auth = showInKorea(new HiveIAPUser("u1", "uk1", null, null));
		String end = pageEnd("http://test-adult-auth.example/adult/auth", new JSONObject().put("appid", "game"));
		assertTrue(shadowOf(auth.mWebView).getWebViewClient().shouldOverrideUrlLoading(auth.mWebView, end));
		waitFor(() -> results.size() == 1);
		assertEquals(HiveAdultAuthorization.HIVEADULT_AUTHORIZATION_FAIL + " no session", results.get(0));

		auth = showInKorea(new HiveIAPUser("u1", "uk1", "v1", "vk1"));
		assertFalse(shadowOf(auth.mWebView).getWebViewClient().shouldOverrideUrlLoading(auth.mWebView, "http://test-adult-auth.example/adult/next"));
		assertTrue(auth.isShowing());
		auth.mCloseButton.performClick();
		waitFor(() -> results.size() == 2);
		assertEquals(HiveAdultAuthorization.HIVEADULT_AUTHORIZATION_FAIL + " user canceled", results.get(1));
	}

	@Test
	public void noAuthorizationNeededOutsideKoreaGivesOkWithoutAPage() throws Exception {
		Locale.setDefault(Locale.US);
		HiveAdultAuthorization auth = HiveAdultAuthorization.getInstance(engine.activity);
		auth.show(new HiveIAPUser(null, null, "v1", "vk1"), "en", listener);
		waitFor(() -> !results.isEmpty());
		assertEquals("0 no authorization required in US", results.get(0));
		assertFalse(auth.isShowing());
		assertNull(auth.mWebView);
	}

	@Test
	public void aReplyWithoutResultOrNoUserFails() throws Exception {
		HiveAdultAuthorization auth = HiveAdultAuthorization.getInstance(engine.activity);
		auth.show(new HiveIAPUser(null, null, null, null), "en", listener);
		waitFor(() -> !results.isEmpty());
		assertEquals(HiveAdultAuthorization.HIVEADULT_AUTHORIZATION_FAIL + " no player to check", results.get(0));
		assertNull(auth.mWebView);

		int checks = StubServer.requests().size();
		auth.show(null, "en", listener);
		assertEquals(HiveAdultAuthorization.HIVEADULT_AUTHORIZATION_FAIL + " [HiveAdultAuth] show - invalid user.", results.get(1));
		assertEquals(checks, StubServer.requests().size());
	}
}
