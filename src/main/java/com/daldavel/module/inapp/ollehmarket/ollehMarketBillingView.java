/*
 * Runs one purchase on the market's in-app screen and records its outcome as a pending row for
 * ollehMarketBilling. onCreate reads the launch intent, registers mInAppListener, and then starts
 * a purchase, lists usable items or finishes at once. The listener callbacks turn each result or
 * error code into a state name and pass it to setDB. setDB writes the row and sets
 * ollehMarketBilling.isCBSuccess before the activity finishes, so the billing class picks the row
 * up on resume.
 */
package com.daldavel.module.inapp.ollehmarket;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.daldavel.module.inapp.DefaultBilling;
import com.kt.olleh.inapp.KTInAppActivity;
import com.kt.olleh.inapp.OnInAppListener;
import com.kt.olleh.inapp.net.ResDIListExpand;
import com.kt.olleh.inapp.net.ResDIListExpandRecord;
import com.kt.olleh.inapp.net.Response;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Vector;

public class ollehMarketBillingView extends KTInAppActivity {

	static private final int BUY_ITEM = 0;
	static private final int RESTORE_ITEM = 1;
	
	String mTitle = null;
	int mState = -1;
	String mAppID = null;
	String mPID = null;
	ArrayList<String> GiftFlag = null;
	ArrayList<String> DiID = null;
	ArrayList<String> DiTitle = null;
	ArrayList<String> Price = null;
	Intent intent = null;
	/**
	 * Set in onCreate, this serves as the context for toasts and for the database in setDB.
	 */
	private static Activity introAct;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		introAct = this;		
		intent = getIntent();

		// The listener is registered before purchase or getDIUsableList is called, so every result
		// reaches mInAppListener.
		init(mInAppListener);
		
		mTitle = intent.getStringExtra("title");
		mAppID = intent.getStringExtra("appid");
		mState = intent.getIntExtra("state", -1);
		
		setTitle(mTitle);
		
		// A missing "state" extra reads as -1 and falls to default, so the activity finishes
		// without writing any row.
		switch(mState){
			case BUY_ITEM:
				mPID = intent.getStringExtra("pid");
				purchase(mAppID, mPID);
				break;
			case RESTORE_ITEM:
				getDIUsableList(mAppID);
				break;
			default:
				finish();
				break;
		}
	}
	
	OnInAppListener mInAppListener = new OnInAppListener()
	{
		public void OnResultAPI(String funCode, Response resData) 
		{
			// Only "getUseDilist" fills the four lists, which are rebuilt on each call; the
			// activity finishes whatever funCode arrives.
			if(funCode.equalsIgnoreCase("getUseDilist"))
			{
				Vector<ResDIListExpandRecord> vList = ((ResDIListExpand)resData).getRecord();
				int nSize = vList.size();
		        GiftFlag = new ArrayList<String>();
		        DiID = new ArrayList<String>();
		        DiTitle = new ArrayList<String>();
		        Price = new ArrayList<String>();

		        if(nSize>0)
				{
			        for(int i=0;i<nSize;i++)
			        {
			        	GiftFlag.add(vList.get(i).getGiftFlag().toString());
			        	DiID.add(vList.get(i).getDiID().toString());
			        	DiTitle.add(vList.get(i).getDiTitle().toString());
			        	Price.add(vList.get(i).getPrice().toString());
			        }   			
				}
			}
	        finish();
		}
		

		public void OnResultFileURL(String arg0, String arg1) {
		}

		public void OnResultOLDAPI(String arg0, String arg1) {

		}
		
		public void OnResultPurchase(String TxID, String nTotalCharge, String productId) 
		{
			DefaultBilling.LogI("ollehMarketBillingView - onResultPurchase");
	        // The product id from the callback is stored in place of the intent's pid;
	        // nTotalCharge is not stored.
	        setDB("onResultPurchase", TxID, null, "결제가 성공적으로 처리되었습니다.", productId);
			finish();
		}

		public void OnError(String errorCode, String errorMsg) 
		{
			DefaultBilling.LogI("ollehMarketBillingView - onError - " + errorCode + ", " + errorMsg);
			// For B011 with any other message, only a toast is shown and the method returns,
			// leaving the activity open without writing a row.
			if("B011".compareTo(errorCode) == 0)
			{
				//AUTO에서 보안번호 문제가 있는경우
				if("보안번호가 틀렸습니다. 다시 입력해 주십시오(오류횟수:5이상)".compareTo(errorMsg) != 0){
					Toast.makeText(introAct, errorMsg, Toast.LENGTH_SHORT).show();
					return;
				}else{
					setDB("onError", null, errorCode, errorMsg);
					finish();
				}
			}
			
			// B004 is stored as onRestore and I001 or I002 as onPurchaseCancel;
			// processPurchasedData maps these names to its callback codes.
			if("B004".compareTo(errorCode) == 0)
			{
				//이미 구매한 아이템이 있는상태
				setDB("onRestore", null, errorCode, errorMsg);
			}
			else if("I001".compareTo(errorCode) == 0 || "I002".compareTo(errorCode) == 0)
			{
				//사용자 취소
				setDB("onPurchaseCancel", null, errorCode, errorMsg);
			}
			else
				setDB("onError", null, errorCode, errorMsg);
			
			finish();
		}
	};
	
	private void setDB(String state, String transactionid, String errorVale, String errorMsg){
		setDB(state, transactionid, errorVale, errorMsg, null);
	}
	
	/**
	 * The row key is a hash of the current time in milliseconds. Quantity, uid and addtionalInfo
	 * come from the launch intent, a null productId falls back to the intent's pid, and column 9
	 * is written as null.
	 */
	private void setDB(String state, String transactionid, String marketError, String errorMsg, String productId){
		ollehMarketBilling.isCBSuccess = true;
		Date d = new Date();
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		String dateLocal = sdf.format(d);
		
		BillingDatabase db = new BillingDatabase( introAct.getApplicationContext() );
		if(productId == null)
			productId = intent.getStringExtra("pid");
		db.updatePurchase(DefaultBilling.makeHash(String.valueOf(System.currentTimeMillis())), productId, intent.getStringExtra("quantity"), intent.getStringExtra("uid"), 
				transactionid, state, marketError, errorMsg, dateLocal, null, intent.getStringExtra("addtionalInfo"));
		db.close();
	}
}
