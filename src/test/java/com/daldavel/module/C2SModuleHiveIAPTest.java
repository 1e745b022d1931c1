package com.daldavel.module;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import stubs.engine.Engine;
import stubs.server.HiveIAPServer;
import stubs.server.StubServer;

import static com.daldavel.module.Bridge.assertHas;
import static com.daldavel.module.Bridge.json;
import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class C2SModuleHiveIAPTest {
	private static final String MODULES = ",\"HiveIAP\":{},\"HivePromotion\":{}";

	private Engine engine;

	@After
	public void reset() {
		HiveIAPServer.reset();
	}

	/** Starts the program with the markets the gateway offers and initializes it; returns what Initialize printed. */
	private String initialize(int... markets) throws Exception {
		HiveIAPServer.setMarkets(markets);
		engine = Bridge.start();
		return Bridge.initialize(engine, MODULES);
	}

	/** Initializes and logs in with the Hub account (the first login makes its guest, the second signs it in). */
	private void loggedIn(int... markets) throws Exception {
		initialize(markets);
		engine.play("C2SModuleSns.Login " + json("{}") + " 12");
		assertHas(engine.play("C2SModuleSns.Login " + json("{}") + " 13"), "JNIComplete(13, {\"vid\":");
	}

	private String play(String call, String argument, int handler) throws Exception {
		return engine.play("C2SModuleHiveIAP." + call + " " + json(argument) + " " + handler);
	}

	@Test
	public void initializeReportsTheMarketsThroughTheDelegate() throws Exception {
		assertHas(initialize(2), "JNIResultDelegate(1, 21, {\"marketIds\":[2]}, 0, null)");
	}

	@Test
	public void initializeWithoutAMarketOfThisLibraryFails() throws Exception {
		assertHas(initialize(1), "JNIResultDelegate(1, 21, null, -5, ");
	}

	@Test
	public void infoShopInfo() throws Exception {
		loggedIn(2);
		String out = play("Info", "{\"type\":\"shopInfo\",\"locationCode\":\"main\"}", 21);
		assertHas(out, "JNIComplete(21, {\"balance\":0,");
		assertHas(out, "\"type\":\"shopInfo\",\"locationCode\":\"MAIN\"");
		assertHas(out, "\"pid\":\"gem100\"");
		assertHas(out, "\"seriesInfo\":{\"seriesSeq\":1,\"seriesPurchaseStatus\":0,\"seriesTotalCount\":30}");
		assertHas(out, "}]}, 0, null)");
	}

	@Test
	public void infoBadge() throws Exception {
		loggedIn(2);
		assertHas(play("Info", "{\"type\":\"badge\",\"locationCode\":\"main\"}", 22), "JNIComplete(22, {\"isBadgeExist\":false,\"shopId\":0,");
		play("Info", "{\"type\":\"shopInfo\",\"locationCode\":\"main\"}", 21);
		assertHas(play("Info", "{\"type\":\"badge\",\"locationCode\":\"main\"}", 23), "JNIComplete(23, {\"isBadgeExist\":true,\"shopId\":1,"
			+ "\"shopType\":\"normal\",\"type\":\"badge\",\"locationCode\":\"MAIN\",\"badgeImageUrl\":\"http://cdn.stub.example/files/blank.png\"}, 0, null)");
	}

	@Test
	public void infoBalanceOfLebi() throws Exception {
		loggedIn(3);
		assertHas(play("Info", "{\"type\":\"balance\"}", 23), "JNIComplete(23, {\"balance\":0,\"type\":\"balance\"}, 0, null)");
	}

	@Test
	public void purchaseEndsUnpaidAndTheFailureIsLogged() throws Exception {
		loggedIn(2);
		play("Info", "{\"type\":\"shopInfo\",\"locationCode\":\"main\"}", 21);
		assertHas(play("Purchase", "{\"pid\":\"gem100\",\"additionalInfo\":\"order9\"}", 24),
			"started #Intent;action=com.android.vending.billing.PURCHASE;package=com.android.vending;S.sku=m2.gem100;");
		assertHas(engine.play("back"), "JNIComplete(24, null, -4, [HiveIAP] PlayStore user canceled(-1006))");
		JSONObject log = new JSONObject(StubServer.last("/api/call").body);
		assertEquals("purchase", log.getString("api"));
		assertEquals(0, log.getInt("market_purchase_status"));
		assertHas(play("Purchase", "{\"pid\":\"subscription30\"}", 25), ";S.sku=m2.subscription30;");
	}

	@Test
	public void restoreFindsNothing() throws Exception {
		loggedIn(2);
		assertHas(play("Restore", "{}", 25), "JNIComplete(25, null, -306, There is no item to restore.)");
	}

	@Test
	public void showPayment() throws Exception {
		loggedIn(2);
		assertHas(play("Show", "{\"type\":\"payment\"}", 26), "JNIComplete(26, {\"marketIds\":[2],\"type\":\"payment\"}, 0, null)");
	}

	@Test
	public void showChargeOpensTheLebiChargePage() throws Exception {
		loggedIn(3);
		assertHas(play("Show", "{\"type\":\"charge\"}", 27), "dialog com.daldavel.module.hiveiap.HiveIAPWebViewDialog$IAPDialog");
		assertHas(engine.act(() -> ShadowDialog.getLatestDialog().dismiss()), "JNIComplete(27, {\"balance\":0,\"type\":\"charge\"}, 0, null)");
	}

	@Test
	public void malformedCallsAreRefused() throws Exception {
		engine = Bridge.start();
		for (String call : new String[] { "Purchase", "Restore", "Info", "Show" })
			assertHas(play(call, "{\"type\":", 30), " : InvalidJsonFormat");
		assertHas(engine.play("C2SModuleHiveIAP.Info " + json("{}")), "JNIResultDelegate(1, 24, null, -2, type is missing)");
		assertHas(play("Show", "{\"type\":\"coupon\"}", 31), "JNIComplete(31, null, -2, type is missing)");
	}

	@Test
	public void purchaseBeforeLoginNeedsLogin() throws Exception {
		initialize(2);
		assertHas(play("Purchase", "{\"pid\":\"gem100\"}", 24), "= login first : NeedLogin");
	}
}
