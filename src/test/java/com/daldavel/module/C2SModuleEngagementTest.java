package com.daldavel.module;

import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.Map;

import stubs.engine.Engine;
import stubs.server.StubServer;

import static com.daldavel.module.Bridge.assertHas;
import static com.daldavel.module.Bridge.json;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class C2SModuleEngagementTest {
	private static final String GAME = "interwork://game/reward?item=7";
	private Engine engine;

	/** Started, initialized with HivePromotion and logged in as a guest; engagement not yet ready. */
	private void start() throws Exception {
		engine = Bridge.start();
		Bridge.initialize(engine, ",\"HiveIAP\":{},\"HivePromotion\":{}");
		assertHas(engine.play("C2SModuleSns.Login " + json("{\"type\":\"guest\"}") + " 12"), "JNIComplete(12, {\"vid\"");
	}

	private String play(String method, String arg, int handler) throws Exception {
		return engine.play("C2SModuleEngagement." + method + " " + json(arg) + " " + handler);
	}

	private String scheme(String scheme, int handler) throws Exception {
		return play("ProcessScheme", "{\"scheme\":\"" + scheme + "\"}", handler);
	}

	/** Waits on until the output holds the text, as a slow server or machine may need. */
	private String await(String output, String expected) throws Exception {
		if (!output.contains(expected))
			output += engine.act(() -> { }, expected);
		assertHas(output, expected);
		return output;
	}

	@Test
	public void gameSchemeAnswersItsEventAndReachesTheGame() throws Exception {
		start();
		play("SetReady", "{}", 24);
		String output = scheme(GAME, 20);
		assertHas(output, "JNIComplete(20, {\"events\":[{\"index\":0,\"event\":{\"path\":\"/reward\",\"scheme\":\"interwork\",\"query\":{\"item\":\"7\"},\"host\":\"game\"}}]}, 0,");
		assertHas(output, "JNIResultDelegate(1, 44, {\"host\":\"game\",\"path\":\"/reward\",\"scheme\":\"interwork\",\"query\":{\"item\":\"7\"}}, 0, null)");
	}

	@Test
	public void hiveSchemeIsRoutedToSns() throws Exception {
		start();
		play("SetReady", "{}", 24);
		String output = scheme("interwork://hive/authlogin", 29);
		// the scheme's own answer says the game has nothing to do with a hive scheme
		assertHas(output, "JNIComplete(29, {\"scheme\":\"interwork://hive/authlogin\"}, -4000, INVALID_JSON_FORMAT)");
		assertHas(output, "JNIResultDelegate(1, 42, {\"engagementArg\":{\"type\":\"/authlogin\",\"params\":{}}}, 0, null)");
		output = await(output, "JNIResultDelegate(1, 6, {\"vid\":");
		assertTrue(output, output.matches("(?s).*JNIResultDelegate\\(1, 6, \\{[^\\n]*\"engagementArg\":\\{\"type\":\"/authlogin\".*"));
	}

	@Test
	public void hiveSchemeIsRoutedToHivePromotion() throws Exception {
		start();
		play("SetReady", "{}", 24);
		String output = scheme("interwork://hive/promotionshow?type=300001", 27);
		assertHas(output, "JNIResultDelegate(1, 42, {\"engagementArg\":{\"type\":\"/promotionshow\",\"params\":{\"type\":\"300001\"}}}, 0, null)");
		await(output, "JNIResultDelegate(1, 36, {\"type\":\"customView\",\"engagementArg\":{\"type\":\"/promotionshow\",\"params\":{\"type\":\"300001\"}},\"state\":\"open\"}, 0, null)");
	}

	@Test
	public void couponIsConsumedForThePlayer() throws Exception {
		start();
		engine.play("C2SModuleSocial.SetGameInfo " + json("{\"serverId\":\"s1\",\"gameLanguage\":\"en\"}"));
		String output = play("ConsumeCoupon", "{\"couponId\":\"SPRING2024\",\"additionalInfo\":\"lv3\"}", 23);
		assertHas(output, "=  : Success");
		await(output, "JNIComplete(23, {\"code\":100,\"message\":\"coupon SPRING2024 used\"}, 0,");
		StubServer.Request request = StubServer.last("/ci/coupon_page/version2/submit");
		assertEquals("test-coupon.example", request.host);
		Map<String, String> form = request.form();
		assertEquals("k", form.get("platform"));
		assertEquals(C2SModule.social.vid, form.get("k"));
		assertEquals("en", form.get("lang"));
		assertEquals("lv3", form.get("etc"));
		assertEquals(engine.activity.getPackageName(), form.get("appid"));
		assertNotNull(form.get("timezone"));
	}

	@Test
	public void setReadyRunsTheSchemesThatCameBefore() throws Exception {
		start();
		String output = scheme(GAME, 20) + scheme("interwork://hive/authlogin", 21);
		assertHas(output, "JNIComplete(20, {\"events\"");
		assertFalse(output, output.contains("JNIResultDelegate(1, 44") || output.contains("JNIResultDelegate(1, 42"));
		output = play("SetReady", "{}", 24);
		assertHas(output, "JNIResultDelegate(1, 44, {\"host\":\"game\"");
		assertHas(output, "JNIResultDelegate(1, 42, {\"engagementArg\":{\"type\":\"/authlogin\"");
		await(output, "JNIResultDelegate(1, 6, {\"vid\":");
	}

	@Test
	public void interworkLinkOfAPromotionPageReachesTheEngagement() throws Exception {
		start();
		play("SetReady", "{}", 24);
		assertHas(engine.play("C2SModuleHivePromotion.Show " + json("{\"type\":\"news\"}") + " 33"), "JNIComplete(33, {\"state\":\"open\"");
		final WebView page = webView(ShadowDialog.getLatestDialog().getWindow().getDecorView());
		// the page takes the link on the main thread, as a WebView does, while the engine's next call settles
		new Handler(Looper.getMainLooper()).post(() -> shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "interwork://game/reward?item=9"));
		String output = await("", "JNIResultDelegate(1, 44, {\"host\":\"game\",\"path\":\"/reward\",\"scheme\":\"interwork\",\"query\":{\"item\":\"9\"}}, 0, null)");
		assertHas(output, "JNIResultDelegate(1, 40, {\"events\":[{\"index\":0,\"event\":{\"path\":\"/reward\"");
	}

	private static WebView webView(View view) {
		if (view instanceof WebView)
			return (WebView) view;
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			WebView found = webView(((ViewGroup) view).getChildAt(i));
			if (found != null)
				return found;
		}
		return null;
	}

	@Test
	public void mistakesGiveTheirErrors() throws Exception {
		start();
		assertHas(engine.play("C2SModuleEngagement.ProcessScheme {bad 30"), "= INVALID_JSON_FORMAT : InvalidJsonFormat");
		assertHas(engine.play("C2SModuleEngagement.ConsumeCoupon {bad 31"), " : InvalidJsonFormat");
		assertHas(engine.play("C2SModuleEngagement.SetReady {bad 32"), " : InvalidJsonFormat");
		assertHas(scheme("", 33), "= INVALID_ARGUMENT : InvalidArg");
		assertHas(play("ConsumeCoupon", "{}", 34), "= INVALID_ARGUMENT : InvalidArg");
		assertHas(scheme("http://game/reward", 35), "JNIComplete(35, {\"scheme\":\"http://game/reward\"}, -3, FAILED_OPERATION)");
		play("SetReady", "{}", 24);
		String output = scheme("interwork://hive/nowhere", 36);
		assertHas(output, "JNIResultDelegate(1, 43, {\"engagementArg\":{\"type\":\"/nowhere\",\"params\":{}}}, -3, [C2SModuleEngagementManager] Unknown Interwork api)");
		// a promotion without a number, and a route of no promotion, end with their error, and the next scheme still runs
		assertHas(scheme("interwork://hive/promotionshow?type=news", 37), "-3, [C2SModuleEngagementManager] wrong parameter)");
		assertHas(scheme("interwork://hive/promotionnowhere", 38), "-3, [C2SModuleEngagementManager] Unknown Interwork api)");
		assertHas(scheme(GAME, 39), "JNIResultDelegate(1, 44, {\"host\":\"game\"");
	}

	@Test
	public void refusedCouponCallLeavesTheWaitingAnswerToItsOwnCall() throws Exception {
		start();
		engine.play("C2SModuleSocial.SetGameInfo " + json("{\"serverId\":\"s1\",\"gameLanguage\":\"en\"}"));
		// the first call's answer is still on its way when the second, without a coupon, is refused
		C2SModuleEngagement.ConsumeCoupon("{\"couponId\":\"SPRING2024\"}", new C2SModuleCompletionHandlerJNI(23));
		String output = await(play("ConsumeCoupon", "{\"couponId\":\"\"}", 24), "JNIComplete(");
		assertHas(output, "= INVALID_ARGUMENT : InvalidArg");
		assertHas(output, "JNIComplete(23, {\"code\":100");
		assertFalse(output, output.contains("JNIComplete(24"));
	}
}
