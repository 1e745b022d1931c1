// Stand-in for LG U+'s OZ store in-app billing library (the purchase screen the store shows): no store
// here, so a purchase is not paid: the dialog ends as cancelled by the player.
package com.feelingk.lguiab;

import android.app.Activity;

import com.feelingk.lguiab.vo.IAPLibSetting;
import com.feelingk.lguiab.vo.ProductItemInfo;
import com.feelingk.lguiab.vo.UseItemInfo;

import java.util.List;

public class LguIAPLib extends Activity
{
	public interface OnClientListener
	{
		void lguIABonDlgClick();
		void lguIABonDlgPurchaseCancel();
		void lguIABonError(int qtype, int viewtype);
		void lguIABonItemAuthInfo(ProductItemInfo info);
		void lguIABonItemUseQuery(UseItemInfo info);
		void lguIABonWholeQuery(List<ProductItemInfo> list);
		boolean lguIABonItemQueryComplete();
		void lguIABonItemPurchaseComplete(String orderValue, String txId);
		void lguIABonBuyVerifyComplete(String txId, String txCode);
	}

	private IAPLibSetting setting;

	public void LguIAPLibInit(IAPLibSetting setting)
	{
		this.setting = setting;
	}

	public void lguIABpopPurchaseDlg(Activity activity, String appId, String pid, String bpUri, String bpData, IAPLibSetting setting)
	{
		setting.listener.lguIABonDlgPurchaseCancel();
	}
}
