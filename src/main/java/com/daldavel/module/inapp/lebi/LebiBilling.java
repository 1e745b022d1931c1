package com.daldavel.module.inapp.lebi;

import android.app.Activity;
import android.text.TextUtils;

import com.daldavel.module.C2SModuleLoginUserInfo;
import com.daldavel.module.hiveiap.HiveIAPResult;
import com.daldavel.module.hiveiap.HiveIAPUser;
import com.daldavel.module.hiveiap.MarketProduct;
import com.daldavel.module.hiveiap.lebi.ItemList;
import com.daldavel.module.hiveiap.lebi.LebiBalance;
import com.daldavel.module.hiveiap.lebi.LebiStoreHelper;
import com.daldavel.module.hiveiap.lebi.PurchaseInfo;
import com.daldavel.module.inapp.DefaultBilling;
import com.daldavel.module.inapp.InApp;
import com.daldavel.module.inapp.InAppCallback;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public class LebiBilling extends DefaultBilling
{
	public static final String Ver = "2.15.0";

	private LebiStoreHelper helper;

	public LebiBilling(Activity activity)
	{
		super(activity);
		VERSION = Ver;
		helper = new LebiStoreHelper(activity);
		helper.setStaging(InApp.getServerState());
	}

	@Override
	protected void iapUseTestServer()
	{
		super.iapUseTestServer();
		helper.setStaging(InApp.getServerState());
	}

	private static HiveIAPUser user() throws Exception
	{
		C2SModuleLoginUserInfo login = C2SModuleLoginUserInfo.getInstance();
		return new HiveIAPUser(login.getUid(), login.getUidSessionKey(), login.getVid(), login.getVidSessionKey());
	}

	private static InAppCallback.ErrorStateValue error(HiveIAPResult result)
	{
		return new InAppCallback.ErrorStateValue("lebi", String.valueOf(result.getResultCode()), result.getResultMsg());
	}

	private String[] stateValue(String billingNum)
	{
		String[] value = new String[42];
		value[0] = String.valueOf(8);
		value[1] = "Lebi";
		value[12] = billingNum;
		return value;
	}

	private void keep(String billingNum, String pid, String uid, String additionalInfo)
	{
		propertyUtil.setProperty("billingNum", billingNum);
		propertyUtil.setProperty("pid", pid);
		propertyUtil.setProperty("uid", uid);
		propertyUtil.setProperty("additionalInfo", additionalInfo);
		propertyUtil.storeProperty(null);
	}

	@Override
	protected int iapInitialize(String[] productIds, String appid, boolean autoVerify, int callBackRef)
	{
		LogI("initialize");
		LebiBilling.appid = appid;
		this.autoVerify = autoVerify;
		CallBackRef = callBackRef;
		helper.initialize(new LebiStoreHelper.OnLebiStoreInitializeListener() {
			public void onLebiStoreInitializeListener(HiveIAPResult result, ItemList itemList) {
				if (result.isFailure() || itemList == null) {
					LogI("initialize failed : " + result);
					return;
				}
				MarketProduct[] products = itemList.getLebiStoreProductList();
				InAppCallback.ItemList[] items = new InAppCallback.ItemList[products.length];
				for (int i = 0; i < products.length; i++) {
					items[i] = new InAppCallback.ItemList();
					items[i].productID = products[i].getMarketPid();
					items[i].formattedString = (long) products[i].getMarketPrice() + " " + products[i].getMarketCurrency();
					items[i].localizedTitle = products[i].getMarketTitle();
					items[i].localizedDescription = products[i].getMarketDescription();
					items[i].currencyCode = products[i].getMarketCurrency();
					items[i].amountMicros = (long) (products[i].getMarketPrice() * 1000000);
				}
				resultPostInApp(1, "", items.length, "", "", items);
			}
		});
		return 1;
	}

	@Override
	protected void iapUninitialize()
	{
		LogI("uninitialize");
		CallBackRef = 0;
		appid = "";
	}

	@Override
	protected void iapStoreStart()
	{
		if (!TextUtils.isEmpty(propertyUtil.getProperty("billingNum")))
			iapRestoreItem(propertyUtil.getProperty("uid"));
	}

	@Override
	protected void iapStoreEnd()
	{
	}

	@Override
	protected void iapRestoreItem(final String uid)
	{
		final String billingNum = propertyUtil.getProperty("billingNum");
		if (TextUtils.isEmpty(billingNum)) {
			resultPostInApp(5, "", 0, uid, "", stateValue(""));
			return;
		}
		final String pid = propertyUtil.getProperty("pid");
		final String additionalInfo = propertyUtil.getProperty("additionalInfo");
		try {
			helper.verifyOrder(user(), Long.parseLong(billingNum), new LebiStoreHelper.OnLebiStoreVerifyOrderListener() {
				public void onLebiStoreVerifyOrderListener(HiveIAPResult result, PurchaseInfo purchaseInfo) {
					if (result.isSuccess())
						resultPostInApp(5, pid, 1, uid, additionalInfo, stateValue(billingNum));
					else
						resultPostInApp(6, pid, 1, uid, additionalInfo, error(result));
				}
			});
		} catch (Exception e) {
			resultPostInApp(6, pid, 1, uid, additionalInfo, new InAppCallback.ErrorStateValue("c2s", "15", e.getMessage()));
		}
	}

	@Override
	protected void iapBuyItem(final String pid, final int quantity, final String uid, final String additionalInfo)
	{
		LogI("BuyItem");
		if (!TextUtils.isEmpty(propertyUtil.getProperty("billingNum"))) {
			resultPostInApp(3, pid, quantity, uid, additionalInfo,
				new InAppCallback.ErrorStateValue("c2s", "10", "A previous purchase is not finished yet. Restore it first."));
			return;
		}
		try {
			helper.purchase(user(), pid, pid, additionalInfo, new LebiStoreHelper.OnLebiStorePurchaseListener() {
				public void onLebiStorePurchaseListener(HiveIAPResult result, String appItemID, String marketPid, String extraData,
						PurchaseInfo purchaseInfo) {
					if (result.isFailure() || purchaseInfo == null) {
						resultPostInApp(3, pid, quantity, uid, additionalInfo, error(result));
						return;
					}
					String billingNum = String.valueOf(purchaseInfo.getTradeNo());
					keep(billingNum, pid, uid, additionalInfo);
					resultPostInApp(2, pid, quantity, uid, additionalInfo, stateValue(billingNum));
				}
			});
		} catch (Exception e) {
			resultPostInApp(3, pid, quantity, uid, additionalInfo, new InAppCallback.ErrorStateValue("c2s", "15", e.getMessage()));
		}
	}

	@Override
	protected void iapBuyFinish()
	{
		keep("", "", "", "");
	}

	@Override
	protected void pause()
	{
	}

	@Override
	protected void resume()
	{
	}

	@Override
	protected int iapRequestBalance(String uid)
	{
		final int[] total = { -1 };
		final CountDownLatch done = new CountDownLatch(1);
		try {
			helper.balance(user(), new LebiStoreHelper.OnLebiStoreBalanceListener() {
				public void onLebiStoreBalanceListener(HiveIAPResult result, LebiBalance balance) {
					if (result.isSuccess() && balance != null)
						total[0] = balance.getTotal();
					done.countDown();
				}
			});
			done.await(30, TimeUnit.SECONDS);
		} catch (Exception e) {
			LogI("balance failed : " + e);
		}
		return total[0];
	}
}
