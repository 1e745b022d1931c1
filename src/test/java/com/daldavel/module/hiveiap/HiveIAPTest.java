package com.daldavel.module.hiveiap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;

import com.daldavel.module.activeuser.ActiveUserData;
import com.daldavel.module.hiveiap.google.PlayStore;
import com.daldavel.module.hiveiap.lebi.LebiStore;
import com.daldavel.module.hiveiap.onestore.OneStore;
import com.daldavel.module.manager.ModuleManager;
import com.skplanet.dodo.IapPlugin;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicReference;

import stubs.engine.Engine;
import stubs.server.HiveIAPServer;
import stubs.server.StubServer;

@RunWith(RobolectricTestRunner.class)
public class HiveIAPTest {
	Engine engine;
	HiveIAP iap;
	HiveIAPUser user;

	@Before
	public void start() throws Exception {
		for (Class<?> type : new Class<?>[] { HiveIAP.class, PlayStore.class, OneStore.class, LebiStore.class, HiveIAPProperties.class }) {
			for (Field field : type.getDeclaredFields()) {
				if (field.getType() == type && java.lang.reflect.Modifier.isStatic(field.getModifiers())) {
					field.setAccessible(true);
					field.set(null, null); // the singletons outlive a test's activity
				}
			}
		}
		HiveIAP.selectedMarket = 0;
		HiveIAPServer.reset();
		IapPlugin.reset();
		engine = Engine.start();
		ModuleManager.getInstance().setServerState(ModuleManager.SERVER_STATE.STAGING_SERVER);
		iap = HiveIAP.getInstance(engine.activity);
		user = new HiveIAPUser("1001", "uid-key", "2002", "vid-key");
	}

	@After
	public void stop() {
		ModuleManager.getInstance().setServerState(ModuleManager.SERVER_STATE.LIVE_SERVER); // the default, for other tests
	}

	static <T> T await(AtomicReference<T> result) throws InterruptedException {
		for (int i = 0; i < 500 && result.get() == null; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
		assertNotNull("no answer", result.get());
		return result.get();
	}

	int[] initialize(int... markets) throws Exception {
		HiveIAPServer.setMarkets(markets);
		final AtomicReference<Object[]> answer = new AtomicReference<Object[]>();
		iap.initialize(new HiveIAPInterface.OnMarketListener() {
			public void onMarketListener(HiveIAPResult result, int... ids) {
				answer.set(new Object[] { result, ids });
			}
		});
		Object[] got = await(answer);
		assertEquals(((HiveIAPResult) got[0]).toString(), markets.length == 1 && markets[0] == 1 ? -1008 : 0,
			((HiveIAPResult) got[0]).getResultCode());
		return (int[]) got[1];
	}

	Object[] shop(String location) throws Exception {
		final AtomicReference<Object[]> answer = new AtomicReference<Object[]>();
		iap.shopInfo(user, location, new HiveIAPInterface.OnShopInfoListener() {
			public void onShopInfoListener(HiveIAPResult result, Shop shop, int balance) {
				answer.set(new Object[] { result, shop, balance });
			}
		});
		return await(answer);
	}

	Object[] purchase(String pid) throws Exception {
		final AtomicReference<Object[]> answer = new AtomicReference<Object[]>();
		iap.purchase(user, pid, "info-" + pid, new HiveIAPInterface.OnPurchaseListener() {
			public void onPurchaseListener(HiveIAPResult result, MarketProduct marketProduct, Product product, String transactionId, String info) {
				answer.set(new Object[] { result, product, transactionId, info });
			}
		});
		return await(answer);
	}

	HiveIAPResult restore() throws Exception {
		final AtomicReference<HiveIAPResult> answer = new AtomicReference<HiveIAPResult>();
		iap.restore(user, new HiveIAPInterface.OnRestoreListener() {
			public void onRestoreListener(HiveIAPResult result, MarketProduct[] m, Product[] p, String[] t, String[] i) {
				answer.set(result);
			}
		});
		return await(answer);
	}

	Object[] balance() throws Exception {
		final AtomicReference<Object[]> answer = new AtomicReference<Object[]>();
		iap.balance(user, new HiveIAPInterface.OnBalanceListener() {
			public void onBalanceListener(HiveIAPResult result, int balance) {
				answer.set(new Object[] { result, balance });
			}
		});
		return await(answer);
	}

	static int code(Object[] answer) {
		return ((HiveIAPResult) answer[0]).getResultCode();
	}

	static JSONObject lastGateway() throws Exception {
		return new JSONObject(StubServer.last("/api/call").body);
	}

	static Dialog lastDialog() throws InterruptedException {
		for (int i = 0; i < 100 && ShadowDialog.getLatestDialog() == null; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
		return ShadowDialog.getLatestDialog();
	}

	static void click(Dialog dialog, String idName) {
		View view = dialog.findViewById(dialog.getContext().getResources().getIdentifier(idName, "id", dialog.getContext().getPackageName()));
		view.performClick();
	}

	@Test
	public void theLocalMarketPageOfAChinesePlayerIsInChinese() throws Exception {
		ActiveUserData.set(ActiveUserData.DATA_INDEX.GAME_LANGUAGE, "zh");
		ActiveUserData.set(ActiveUserData.DATA_INDEX.COUNTRY, "TW");
		try {
			assertTrue(HiveIAPLocalization.getShowPaymentLocalHTMLSource(engine.activity).contains(HiveIAPLocalization.hiveIAPLocalizationArray[1][6]));
		} finally {
			ActiveUserData.set(ActiveUserData.DATA_INDEX.GAME_LANGUAGE, null);
			ActiveUserData.set(ActiveUserData.DATA_INDEX.COUNTRY, null);
		}
	}

	@Test
	public void severalMarketsShowTheMarketPageAndItsChoiceIsKept() throws Exception {
		IapPlugin.addProduct(engine.activity.getPackageName() + ".m4", "m4.gem100", "gem100", "consumable", 1100);
		assertEquals(2, initialize(3, 4).length);
		assertEquals(0, HiveIAP.selectedMarket);
		final AtomicReference<Object[]> answer = new AtomicReference<Object[]>();
		iap.shopInfo(user, "main", new HiveIAPInterface.OnShopInfoListener() {
			public void onShopInfoListener(HiveIAPResult result, Shop shop, int balance) {
				answer.set(new Object[] { result, shop, balance });
			}
		});
		Dialog page = lastDialog();
		WebView web = findWebView(page.getWindow().getDecorView());
		String html = post(iap.marketSelectUrl, "{\"game_language\":\"en\"}"); // what the web view shows
		assertTrue(html, html.contains("\"c2s://marketSelectResult?result=lebi\"") && html.contains("\"c2s://marketSelectResult?result=onestore\""));
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "c2s://marketSelectResult?result=onestore");
		Object[] shop = await(answer);
		assertEquals(0, code(shop));
		assertEquals(4, HiveIAP.selectedMarket);
		assertEquals("m4.gem100", ((Shop) shop[1]).getProductList()[0].getMarketPid());
		HiveIAPProperties.getInstance(engine.activity).loadProperties();
		assertEquals("4", HiveIAPProperties.getInstance(engine.activity).getProperty("selected_market"));
	}

	static String post(String url, String body) throws Exception {
		java.net.HttpURLConnection connection = (java.net.HttpURLConnection) new java.net.URL(url).openConnection();
		connection.setDoOutput(true);
		connection.getOutputStream().write(body.getBytes("UTF-8"));
		assertEquals(200, connection.getResponseCode());
		return new String(connection.getInputStream().readAllBytes(), "UTF-8");
	}

	static WebView findWebView(View view) {
		if (view instanceof WebView) return (WebView) view;
		if (view instanceof android.view.ViewGroup) {
			android.view.ViewGroup group = (android.view.ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				WebView found = findWebView(group.getChildAt(i));
				if (found != null) return found;
			}
		}
		return null;
	}

	@Test
	public void marketChoiceFollowsTheGatewayAndTheSavedChoice() throws Exception {
		HiveIAPProperties.setStaging(ModuleManager.SERVER_STATE.STAGING_SERVER);
		HiveIAPProperties.getInstance(engine.activity).setProperty("selected_market", "3");
		HiveIAPProperties.getInstance(engine.activity).storeProperties();
		initialize(3, 4);
		assertEquals(3, HiveIAP.selectedMarket); // the saved choice, when the gateway still offers it

		Locale before = Locale.getDefault();
		Locale.setDefault(Locale.KOREA);
		try {
			HiveIAPServer.setMarkets((int[]) null);
			final AtomicReference<int[]> answer = new AtomicReference<int[]>();
			iap.destroy();
			iap.initialize(new HiveIAPInterface.OnMarketListener() {
				public void onMarketListener(HiveIAPResult result, int... ids) {
					answer.set(ids);
				}
			});
			assertEquals(4, await(answer)[0]); // no Google Play here, Korean device: ONE store
			assertEquals("KR", lastGateway().getString("country"));
		} finally {
			Locale.setDefault(before);
		}
	}

	@Test
	public void shopInfoOfGooglePlayAndLebiAndTheirBalance() throws Exception {
		initialize(2);
		Object[] shop = shop("main");
		assertEquals(0, code(shop));
		assertEquals("MAIN", ((Shop) shop[1]).getLocationCode());
		assertEquals(2, ((Shop) shop[1]).getProductList().length);
		assertEquals("m2.gem100", ((Shop) shop[1]).getProductList()[0].getMarketPid());
		assertEquals(-1005, code(balance())); // Google Play has no balance

		HiveIAP.selectedMarket = 0;
		start();
		HiveIAPServer.chargeLebi("1001", 500);
		initialize(3);
		shop = shop("main");
		assertEquals(0, code(shop));
		assertEquals(100.0, ((Shop) shop[1]).getProductList()[0].getPrice(), 0);
		assertEquals(500, shop[2]);
		Object[] balance = balance();
		assertEquals(0, code(balance));
		assertEquals(500, balance[1]);
	}

	@Test
	public void oneStoreAndLebiPurchasesEndUnpaid() throws Exception {
		IapPlugin.addProduct(engine.activity.getPackageName() + ".m4", "m4.gem100", "gem100", "consumable", 1100);
		initialize(4);
		shop("main");
		assertEquals(-1006, code(purchase("gem100"))); // the store took no payment

		HiveIAP.selectedMarket = 0;
		start();
		initialize(3);
		shop("main");
		final AtomicReference<Object[]> answer = new AtomicReference<Object[]>();
		iap.purchase(user, "gem100", "info", new HiveIAPInterface.OnPurchaseListener() {
			public void onPurchaseListener(HiveIAPResult result, MarketProduct marketProduct, Product product, String transactionId, String info) {
				answer.set(new Object[] { result });
			}
		});
		Dialog charge = lastDialog(); // no Lebi: the charge dialog
		assertTrue(charge instanceof HiveDialog);
		assertEquals("乐币余额 : 0", ((android.widget.TextView) charge.findViewById(charge.getContext().getResources()
			.getIdentifier("hivedialog_message", "id", charge.getContext().getPackageName()))).getText().toString());
		click(charge, "hivedialog_3button_1_left"); // cancel
		assertEquals(-1006, code(await(answer)));
	}

	@Test
	public void aPendingTransactionBlocksPurchasesUntilRestored() throws Exception {
		initialize(2);
		shop("main");
		HiveIAPProperties properties = HiveIAPProperties.getInstance(engine.activity);
		properties.setProperty("purchase_transaction", "3");
		properties.storeProperties();
		assertEquals(-1004, code(purchase("gem100")));
	}

	@Test
	public void noPurchaseCompletesWithoutTheServersVerification() throws Exception {
		IapPlugin.addProduct(engine.activity.getPackageName() + ".m4", "m4.gem100", "gem100", "consumable", 1100);
		IapPlugin.setPaymentsSucceed(true);
		initialize(4);
		shop("main");
		assertEquals(-1010, code(purchase("gem100"))); // paid in the store, not verified by the server
		HiveIAPProperties properties = HiveIAPProperties.getInstance(engine.activity);
		properties.loadProperties();
		assertEquals("4", properties.getProperty("purchase_transaction")); // kept for restore
		JSONObject sent = lastGateway();
		assertEquals(1, sent.getInt("market_purchase_status"));
		assertEquals("0000", sent.getJSONObject("receipt").getJSONObject("result").getString("code"));
		assertEquals(-1010, restore().getResultCode());
	}

	@Test
	public void aVerifiedSubscriptionShowsItsMessageDialog() throws Exception {
		IapPlugin.addProduct(engine.activity.getPackageName() + ".m4", "m4.subscription30", "subscription30", "consumable", 3300);
		IapPlugin.setPaymentsSucceed(true);
		HiveIAPServer.setReceiptsVerified(true);
		initialize(4);
		shop("main");
		final AtomicReference<Object[]> answer = new AtomicReference<Object[]>();
		iap.purchase(user, "subscription30", "info", new HiveIAPInterface.OnPurchaseListener() {
			public void onPurchaseListener(HiveIAPResult result, MarketProduct marketProduct, Product product, String transactionId, String info) {
				answer.set(new Object[] { result, product, transactionId });
			}
		});
		Dialog message = lastDialog();
		assertTrue(message instanceof HiveDialog);
		assertEquals("subscription30 started", ((android.widget.TextView) message.findViewById(message.getContext().getResources()
			.getIdentifier("hivedialog_message", "id", message.getContext().getPackageName()))).getText().toString());
		click(message, "hivedialog_3button_1_left");
		Object[] done = await(answer);
		assertEquals(0, code(done));
		assertEquals("subscription30", ((Product) done[1]).getPid());
		HiveIAPProperties.getInstance(engine.activity).loadProperties();
		assertEquals("purchase_transaction_none", HiveIAPProperties.getInstance(engine.activity).getProperty("purchase_transaction"));
	}
}
