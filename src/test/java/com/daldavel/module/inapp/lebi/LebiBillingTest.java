package com.daldavel.module.inapp.lebi;

import com.daldavel.module.C2SModuleLoginUserInfo;
import com.daldavel.module.inapp.InApp;
import com.daldavel.module.inapp.Results;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.engine.Engine;
import stubs.server.HiveIAPServer;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class LebiBillingTest
{
	private Engine engine;
	private Results results;
	private InApp inapp;

	@Before
	public void start() throws Exception
	{
		engine = Engine.start();
		C2SModuleLoginUserInfo.getInstance().setLoginUserInfo("uid7", "key7", "vid3", "key3");
		results = new Results();
		inapp = new InApp(engine.activity, results);
		inapp.iapUseTestServer();
	}

	@After
	public void reset()
	{
		HiveIAPServer.reset();
		C2SModuleLoginUserInfo.getInstance().clear();
	}

	@Test
	public void paidOrderIsKeptBlocksNewPurchasesAndIsRestoredUntilFinished() throws Exception
	{
		HiveIAPServer.chargeLebi("uid7", 150);
		inapp.iapInitialize(8, new String[] { "lebi.gem100" }, "lebi-app", true);
		results.next();
		inapp.iapBuyItem("lebi.nosuch", 1, "uid7", "order8"); // not an item of the store: refused, nothing paid
		assertEquals("BUY_FAILED lebi.nosuch lebi:-1009", results.next());
		inapp.iapBuyItem("lebi.gem100", 1, "uid7", "order9");
		String bought = results.next();
		assertEquals("BUY_SUCCESS lebi.gem100 8/Lebi", bought);
		inapp.iapBuyItem("lebi.gem100", 1, "uid7", "order10");
		assertEquals("BUY_FAILED lebi.gem100 c2s:10", results.next());
		inapp.iapRestoreItem("vid3");
		assertEquals("RESTORE_SUCCESS lebi.gem100 8/Lebi", results.next());

		inapp.iapBuyFinish();
		inapp.iapRestoreItem("vid3");
		assertEquals("RESTORE_SUCCESS  8/Lebi", results.next());
	}
}
