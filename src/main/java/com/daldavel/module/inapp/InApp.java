package com.daldavel.module.inapp;

import android.app.Activity;
import android.content.Intent;

import com.daldavel.module.hiveiap.HiveIAPResult;
import com.daldavel.module.hiveiap.lebi.ItemList;
import com.daldavel.module.hiveiap.lebi.LebiStoreHelper;
import com.daldavel.module.manager.ModuleManager;

public class InApp
{
	// target number -> store billing class (null: no store for that number)
	private static final String PACKAGE = "com.daldavel.module.inapp.";
	private static final String[] TARGETS = {
		null,
		"googleplay.GoogleInAppBilling",
		"onestore.OnestoreBilling",
		"ollehmarket.ollehMarketBilling",
		"ozstore.OZstoreBilling",
		"thirdpartybilling.ThirdPartyBilling",
		null,
		null,
		"lebi.LebiBilling",
		"plasma.PlasmaBilling",
		"amazon.AmazonBilling",
		"kddi.KDDIBilling",
		"mm.MMBilling",
		"mbiz.MBizBilling",
		null,
		"googleplay.GoogleInAppBilling",
	};

	private static boolean useGoogleAccountId;
	private static boolean useTestServer;

	private final Activity activity;
	private final InAppCallback callback;
	private DefaultBilling billing;
	private int target = -1;
	private LicenseCallback licenseCallback;

	public InApp(Activity activity, InAppCallback callback)
	{
		this.activity = activity;
		this.callback = callback;
		useTestServer = false;
	}

	public static void setUseGoogleAccountId(boolean use)
	{
		useGoogleAccountId = use;
	}

	public static ModuleManager.SERVER_STATE getServerState()
	{
		if (useTestServer)
			return ModuleManager.SERVER_STATE.STAGING_SERVER;
		return ModuleManager.getInstance().getServerState();
	}

	public void setLogged(boolean logged)
	{
		DefaultBilling.logged = logged;
	}

	public void iapUseTestServer()
	{
		useTestServer = true;
		if (billing != null)
			billing.iapUseTestServer();
	}

	public void iapAuthorizeLicense(LicenseCallback callback)
	{
		licenseCallback = callback;
		if (billing != null)
			authorizeLicense();
	}

	private void authorizeLicense()
	{
		billing.licenseCallback = licenseCallback;
		DefaultBilling.LicenseCallbackRef = 1;
		licenseCallback = null;
		billing.iapAuthorizeLicense();
	}

	public int iapInitialize(int target, String[] productIds, String appid, boolean autoVerify)
	{
		if (billing != null)
			iapUninitialize();
		billing = create(target);
		if (billing == null) {
			DefaultBilling.LogI("no store billing for target " + target);
			return 0;
		}
		this.target = target;
		DefaultBilling.callback = callback;
		if (useTestServer)
			billing.iapUseTestServer();
		int result = billing.iapInitialize(productIds, appid, autoVerify, 1);
		if (licenseCallback != null)
			authorizeLicense();
		return result;
	}

	private DefaultBilling create(int target)
	{
		if (target < 0 || target >= TARGETS.length || TARGETS[target] == null)
			return null;
		try {
			return (DefaultBilling) Class.forName(PACKAGE + TARGETS[target]).getConstructor(Activity.class).newInstance(activity);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	public int getBillingTargetNumber()
	{
		return target;
	}

	public void iapUninitialize()
	{
		if (billing == null)
			return;
		billing.iapUninitialize();
		billing.destroy();
		billing = null;
		target = -1;
	}

	public void iapStoreStart()
	{
		if (billing != null)
			billing.iapStoreStart();
	}

	public void iapStoreEnd()
	{
		if (billing != null)
			billing.iapStoreEnd();
	}

	public void iapRestoreItem(String vid)
	{
		if (billing != null)
			billing.iapRestoreItem(vid);
	}

	public void iapBuyItem(String pid, int quantity, String uid, String additionalInfo)
	{
		if (billing != null)
			billing.iapBuyItem(pid, quantity, uid, additionalInfo);
	}

	public void iapBuyFinish()
	{
		if (billing != null)
			billing.iapBuyFinish();
	}

	public int iapRequestBalance(String uid)
	{
		DefaultBilling lebi = target == 8 ? billing : create(8);
		return lebi != null ? lebi.iapRequestBalance(uid) : -1;
	}

	public void iapSelectTarget(final SelectTargetCallback callback)
	{
		LebiStoreHelper lebi = new LebiStoreHelper(activity);
		lebi.setStaging(getServerState());
		lebi.initialize(new LebiStoreHelper.OnLebiStoreInitializeListener() {
			public void onLebiStoreInitializeListener(HiveIAPResult result, ItemList itemList) {
				if (result.isSuccess())
					callback.TARGETING_SUCCESS(8);
				else
					callback.TARGETING_FAILED(result.getResultCode());
			}
		});
	}

	public void onActivityResumed()
	{
		if (billing != null)
			billing.resume();
	}

	public void onActivityPaused()
	{
		if (billing != null)
			billing.pause();
	}

	public void onActivityStarted()
	{
	}

	public void onActivityStopped()
	{
	}

	public void onActivityRestarted()
	{
	}

	public void onActivityDestroyed()
	{
		if (billing != null)
			billing.destroy();
	}

	public void onWindowFocusChanged(boolean hasFocus)
	{
	}

	public void onNewIntent(Intent intent)
	{
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		if (billing != null)
			billing.activityResult(requestCode, resultCode, data);
	}
}
