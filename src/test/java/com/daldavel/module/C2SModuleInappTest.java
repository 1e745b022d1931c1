package com.daldavel.module;


import com.amazon.device.iap.PurchasingService;
import com.daldavel.module.helper.C2SModuleInappHelper;
import com.daldavel.module.inapp.DefaultBilling;
import com.daldavel.module.inapp.InAppCallback;
import com.daldavel.module.inapp.googleplay.BillingDatabase;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;

import stubs.engine.Engine;
import stubs.server.HiveIAPServer;
import stubs.server.InappServer;

import static com.daldavel.module.Bridge.assertHas;
import static com.daldavel.module.Bridge.json;
import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class C2SModuleInappTest {
	private static final String LEBI = "{\"marketTarget\":\"lebi\",\"pidList\":[\"lebi.gem100\"],\"useStaging\":true}";
	private static final String GOOGLEPLAY_LEBI = "{\"marketTarget\":\"googleplay_lebi\",\"pidList\":[\"gem10\"],\"useStaging\":true}";

	private Engine engine;

	@After
	public void reset() {
		HiveIAPServer.reset();
		PurchasingService.reset();
		InappServer.verifyResult = 1;
	}

	/** Starts the program and plays Initialize with the legacy Inapp settings given; returns what it printed. */
	private String initialize(String inapp) throws Exception {
		engine = Bridge.start();
		return engine.play("C2SModuleSocial.Initialize " + json("{" + Bridge.STAGING + ",\"Inapp\":" + inapp + ",\"Promotion\":{}}") + " 11",
			"JNIComplete(11, ");
	}

	/** Initializes and logs in with the Hub account (the first login makes its guest, the second signs it in). */
	private void loggedIn(String inapp) throws Exception {
		assertHas(initialize(inapp), "JNIComplete(11, {");
		engine.play("C2SModuleSns.Login " + json("{}") + " 12");
		assertHas(engine.play("C2SModuleSns.Login " + json("{}") + " 13"), "JNIComplete(13, {\"vid\":");
	}

	private String play(String call, String argument, int handler) throws Exception {
		return engine.play("C2SModuleInapp." + call + " " + json(argument) + " " + handler);
	}

	@Test
	public void initializeDescribesTheStoresItems() throws Exception {
		String out = initialize(LEBI);
		assertHas(out, "JNIComplete(11, {");
		assertHas(out, "JNIResultDelegate(1, 14, {\"list\":[{\"formattedString\":\"100 LEBI\",\"amountMicros\":100000000,\"pid\":\"lebi.gem100\",");
	}

	@Test
	public void purchaseEndsUnpaid() throws Exception {
		loggedIn(LEBI);
		assertHas(play("Purchase", "{\"pid\":\"lebi.gem100\",\"additionalInfo\":\"order9\"}", 21),
			"JNIComplete(21, {\"quantity\":1,\"additionalInfo\":\"order9\",\"pid\":\"lebi.gem100\",\"transactionId\":\"order9\"}, -3, ");
	}

	@Test
	public void anAutoVerifiedAmazonPurchaseIsVerifiedAndFinished() throws Exception {
		loggedIn("{\"marketTarget\":\"amazon\",\"autoVerify\":true,\"pidList\":[\"gem50\"],\"useStaging\":true}");
		PurchasingService.paid = true; // the player pays and the verify server accepts
		InappServer.verifyResult = 0;
		String out = engine.play("C2SModuleInapp.Purchase " + json("{\"pid\":\"gem50\"}") + " 21", "JNIComplete(21, ");
		assertHas(out, "\"pid\":\"gem50\",\"receipt\":{\"AMAZON_REQUESTID\":");
		assertHas(out, "\"AMAZON_PRODUCTID\":\"gem50\",\"AMAZON_USERID\":\"local-user\"},\"transactionId\":");
		assertHas(play("Finish", "{\"isPurchaseSuccess\":true}", 22), "JNIComplete(22, null, 0, null)");
	}

	@Test
	public void restoreFindsNothing() throws Exception {
		loggedIn(LEBI);
		assertHas(play("Restore", "{}", 22), "JNIComplete(22, null, 0, null)");
	}

	@Test
	public void finishEndsThePaidOrderThatBlockedPurchases() throws Exception {
		loggedIn(LEBI);
		HiveIAPServer.chargeLebi(C2SModuleLoginUserInfo.getInstance().getUid(), 100);
		assertHas(play("Purchase", "{\"pid\":\"lebi.nosuch\"}", 20), "-3, [HiveIAP] LebiStoreHelper purchase error: HTTP 404 no such item"); // not sold: nothing taken
		assertHas(play("Purchase", "{\"pid\":\"lebi.gem100\",\"additionalInfo\":\"order9\"}", 21), "\"receipt\":{\"LEBI_BILLINGNUM\":\"");
		assertHas(play("Purchase", "{\"pid\":\"lebi.gem100\"}", 22), "= need restore : OperationPending");
		assertHas(play("Restore", "{}", 25), "JNIComplete(25, {\"quantity\":1,\"additionalInfo\":\"order9\",\"pid\":\"lebi.gem100\",\"receipt\":{\"LEBI_BILLINGNUM\":\"");
		assertHas(play("Finish", "{\"isPurchaseSuccess\":true}", 23), "JNIComplete(23, null, 0, null)");
		assertHas(play("Restore", "{}", 24), "JNIComplete(24, null, 0, null)");
	}

	@Test
	public void requestBalanceOfLebi() throws Exception {
		loggedIn(GOOGLEPLAY_LEBI);
		String uid = C2SModuleLoginUserInfo.getInstance().getUid();
		assertHas(play("RequestBalance", "{\"uid\":\"" + uid + "\"}", 25), "JNIComplete(25, {\"uid\":\"" + uid + "\",\"value\":0}, 0, null)");
	}

	@Test
	public void prepareSelectsLebiAndDescribesItsItems() throws Exception {
		loggedIn(GOOGLEPLAY_LEBI);
		assertHas(play("Prepare", "{\"pidList\":[\"lebi.gem100\"]}", 26), "JNIResultDelegate(1, 14, {\"list\":[{\"formattedString\":\"100 LEBI\"");
		assertEquals(8, C2SModule.inapp.libInApp.getBillingTargetNumber());
		assertHas(play("Prepare", "{}", 27), "JNIComplete(27, {}, -2, pid list is empty)");
	}

	@Test
	public void aPurchaseUpdateIsReportedThroughTheDelegate() throws Exception {
		assertHas(initialize(LEBI), "JNIComplete(11, {");
		Field callback = DefaultBilling.class.getDeclaredField("callback");
		callback.setAccessible(true);
		final InAppCallback store = (InAppCallback) callback.get(null);
		assertHas(engine.act(() -> store.PURCHASE_UPDATED("lebi.gem100", 1, "uid7", "order9", null)), // as a store reports an update
			"JNIResultDelegate(1, 20, {\"quantity\":1,\"additionalInfo\":\"order9\",\"pid\":\"lebi.gem100\",\"transactionId\":\"order9\"}, 0, null)");
	}

	@Test
	public void malformedCallsAreRefused() throws Exception {
		engine = Bridge.start();
		for (String call : new String[] { "Prepare", "RequestBalance", "Restore", "Purchase", "Finish" })
			assertHas(play(call, "{\"pid\":", 30), " : InvalidJsonFormat");
	}

	@Test
	public void callsThisMarketOrStateCannotServeAreRefused() throws Exception {
		assertHas(initialize(LEBI), "JNIComplete(11, {");
		assertHas(play("Purchase", "{\"pid\":\"lebi.gem100\"}", 31), "= login first : NeedLogin");
		assertHas(play("Prepare", "{}", 32), "= not supported market : NotSupported");
		assertHas(play("RequestBalance", "{}", 33), "= not supported market : NotSupported");
		engine.play("C2SModuleSns.Login " + json("{\"type\":\"guest\"}") + " 12");
		assertHas(play("Purchase", "{}", 34), "= Purchase pid is empty : InvalidArg");
	}

	@Test
	public void anUnknownMarketFailsInitialize() throws Exception {
		assertHas(initialize("{\"marketTarget\":\"appstore\",\"pidList\":[\"gem10\"]}"), "JNIComplete(11, null, -5, inapp target count is 0)");
	}

	@Test
	public void marketNamesPickTheirTargets() throws Exception {
		String[] names = { "amazon", "googleplay", "kddi", "lebi", "mbiz", "mm", "ollehmarket", "ozstore", "samsungapps", "thirdpartybilling", "tstore", "googleplay_lebi" };
		int[] targets = { 10, 15, 11, 8, 13, 12, 3, 4, 9, 5, 2, 99 };
		for (int i = 0; i < names.length; i++) {
			C2SModuleArgument argument = C2SModule.gson.fromJson("{\"marketTarget\":\"" + names[i] + "\"}", C2SModuleArgument.class);
			assertEquals(names[i], targets[i], new C2SModuleInappHelper(argument).getTarget(new C2SModuleError()));
		}
		assertEquals(15, new C2SModuleInappHelper(new C2SModuleArgument()).getTarget(new C2SModuleError()));
	}

	@Test
	public void aPendingGooglePlayOrderMustBeRestoredBeforeAPurchase() throws Exception {
		loggedIn("{\"pidList\":[\"gem10\"],\"useStaging\":true}");
		BillingDatabase db = new BillingDatabase(engine.activity);
		db.updatePurchase("{\"orders\":[]}", "sig", 0, null);
		db.close();
		assertHas(play("Purchase", "{\"pid\":\"gem10\"}", 35), "= need restore : OperationPending");
	}
}
