/*
 * Runs one in-app billing step through the LguIAPLib base class and writes its outcome to
 * BillingDatabase. onCreate reads the requested state and the app id from the launching Intent and
 * initialises the library with mClientListener; for a purchase it also opens the purchase dialog.
 * The listener callbacks record a result string via setDB and close the activity through the
 * static introAct reference. isCB marks that a result is already recorded, so a later dialog click
 * adds no extra error row.
 */
package com.daldavel.module.inapp.ozstore;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Window;

import com.daldavel.module.inapp.DefaultBilling;
import com.feelingk.lguiab.LguIAPLib;
import com.feelingk.lguiab.vo.IAPLibSetting;
import com.feelingk.lguiab.vo.ProductItemInfo;
import com.feelingk.lguiab.vo.UseItemInfo;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class OZstoreBillingView extends LguIAPLib {
	
	/**
	 * Values of the "state" Intent extra; any other value closes the activity at once.
	 */
	private static final int BUY_ITEM = 0;
	private static final int RESTORE_ITEM = 1;
	private static final int USE_ITEM = 2;
	int mState = -1;
	Intent intent;
	/**
	 * Static reference set in onCreate and used by the listener to finish the activity; it points
	 * to the most recently created instance.
	 */
	private static Activity introAct;
	
	private String mAppID = "";
	private String mPID = "";
	private String mBpIP = null;
	private String mBpPort = "0";
	private String mBpUri =	null;
	private String mBpData = null;
	private boolean serverType = true;
	private boolean isCB = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		introAct = this;
		intent = getIntent();
		mState = intent.getIntExtra("state", -1);
		mAppID = intent.getStringExtra("appid");
		DefaultBilling.LogI("OZstoreBillingView - serverType : " + serverType);
		// Passes a null server IP, port "0" and serverType true; mBpUri and mBpData stay null when
		// the purchase dialog opens.
		final IAPLibSetting configinstance = new IAPLibSetting(this, mAppID, mBpIP, mBpPort, serverType, mClientListener);
		LguIAPLibInit(configinstance);
		switch(mState){
		case BUY_ITEM:
			mPID = intent.getStringExtra("pid");
	        this.lguIABpopPurchaseDlg(OZstoreBillingView.this, mAppID, mPID, mBpUri, mBpData, configinstance);
			break;
		// Restore and use only read the product id here and start nothing, so the activity stays
		// open until a callback finishes it.
		case RESTORE_ITEM:
			mPID = intent.getStringExtra("pid");
			break;
		case USE_ITEM:
			break;
		default:
			finish();
		}
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
	}
	
	LguIAPLib.OnClientListener mClientListener = new LguIAPLib.OnClientListener(){

		@Override
		public void lguIABonDlgClick() {
			DefaultBilling.LogI("OZstoreBillingView - lguIABonDlgClick");
			// Records the generic error "1"/"-99" only when no other callback has recorded a
			// result first.
			if(!isCB) setDB("onError", "1", "-99");
			introAct.finish();
		}

		@Override
		public void lguIABonDlgPurchaseCancel() {
			DefaultBilling.LogI("OZstoreBillingView - lguIABonDlgPurchaseCancel");
			setDB("onPurchaseCancel", null, null);
			introAct.finish();
		}

		@Override
		public void lguIABonError(int qtype, int viewtype) {
			DefaultBilling.LogI("OZstoreBillingView - onError" + " - value : " + qtype + " code : " + viewtype);
			// Example: qtype 1 with viewtype 15 is stored as "onRestore", while qtype 1 with
			// viewtype 3 is stored as "onError".
			if(qtype == 1 && viewtype == 15) setDB("onRestore", String.valueOf(qtype), String.valueOf(viewtype));
			else setDB("onError", String.valueOf(qtype), String.valueOf(viewtype));
			// For qtype 1, the listed viewtype codes leave the activity open and any other code
			// closes it; any other qtype never closes it here.
			if(qtype == 1){
				switch(viewtype){
				case 2: case 3: case 6: case 7: case 8:		
				case 11: case 12: case 16: case 34:
					break;
				default : introAct.finish();
				}
			}
		}

		@Override
		public void lguIABonItemAuthInfo(ProductItemInfo info) {
			DefaultBilling.LogI("OZstoreBillingView - lguIABonItemAuthInfo");
			introAct.finish();
		}
		
		@Override
		public void lguIABonItemUseQuery(UseItemInfo info) {
			DefaultBilling.LogI("OZstoreBillingView - lguIABonItemUseQuery");
			introAct.finish();
		}

		@Override
		public void lguIABonWholeQuery(List<ProductItemInfo> list) {
			DefaultBilling.LogI("OZstoreBillingView - lguIABonWholeQuery");
			introAct.finish();
		}
		
		@Override
		public boolean lguIABonItemQueryComplete() {
			return true;
		}
		
		@Override
		public void lguIABonItemPurchaseComplete(String orderValue, String txId){
			DefaultBilling.LogI("OZstoreBillingView - lguIABonItemPurchaseComplete");
			// orderValue goes into the ukey column and txId into txid; the activity stays open
			// until lguIABonBuyVerifyComplete finishes it.
			setDB("onResultPurchase", null, null, orderValue, txId);
		}
		
		@Override
		public void lguIABonBuyVerifyComplete(String txId, String txCode){
			introAct.finish();
		}
	};
	
	private void setDB(String result, String errorValue, String errorCode) {
		setDB(result, errorValue, errorCode, null, null);
	}
	
	/**
	 * Sets isCB and OZstoreBilling.isCBSuccess before writing. Product id, quantity and uid come
	 * from the Intent extras, the "addtionalInfo" extra fills the order value column, and trid and
	 * receiveData are stored as null.
	 */
	private void setDB(String result, String errorValue, String errorCode, String ukey, String txid) {
		isCB = true;
		OZstoreBilling.isCBSuccess = true;
		Date currentTime = new Date();
		// Local time formatted to the second.
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		String dateLocal = formatter.format(currentTime);
		// A new database connection is opened for each record and closed right after its single
		// write.
		BillingDatabase db = new BillingDatabase(introAct.getApplicationContext());
		// The row id is DefaultBilling.makeHash applied to the current time in milliseconds.
		db.updatePurchase(DefaultBilling.makeHash(String.valueOf(System.currentTimeMillis())), intent.getStringExtra("pid"), 
							intent.getStringExtra("quantity"), intent.getStringExtra("uid"), null, 
							result, errorValue, errorCode, 
							dateLocal, null, intent.getStringExtra("addtionalInfo"), ukey, txid);
		db.close();
	}
}
