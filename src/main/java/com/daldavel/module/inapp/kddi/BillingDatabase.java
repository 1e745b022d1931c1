package com.daldavel.module.inapp.kddi;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.daldavel.module.manager.ModuleManager;

public class BillingDatabase {
	private SQLiteDatabase mDb;
	private DatabaseHelper mDatabaseHelper;

	private class DatabaseHelper extends SQLiteOpenHelper {

		public DatabaseHelper(Context context, String dbname) {
			super(context, dbname, null, 1);
		}

		public void onCreate(SQLiteDatabase db) {
			createPurchaseTable(db);
		}

		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		}
		
		private void createPurchaseTable(SQLiteDatabase db) {
			String createDatabaseSql = "CREATE TABLE " + Utility.getString(1) + 
					"(" + Utility.getString(4) + 
					" TEXT PRIMARY KEY, " + Utility.getString(5) + 
					" TEXT, " + Utility.getString(6) + 
					" TEXT, " + Utility.getString(7) + 
					" TEXT, " + Utility.getString(12) + 
					" TEXT, " + Utility.getString(15) + 
					" TEXT, " + Utility.getString(16) + 
					" TEXT, " + Utility.getString(17) + 
					" TEXT, " + Utility.getString(18) + 
					" TEXT, " + Utility.getString(19) +
					" TEXT, " + Utility.getString(20) + " TEXT)";
			db.execSQL(createDatabaseSql);
			createDatabaseSql = "CREATE TABLE " + Utility.getString(2) + "(" + Utility.getString(21) + " TEXT PRIMARY KEY, " + Utility.getString(22) + " TEXT)";
			db.execSQL(createDatabaseSql);
		}
	}

	public BillingDatabase(Context context) {
		// the sandbox server keeps its data in a separate database
		final String dbn = (ModuleManager.getInstance().getServerState() == ModuleManager.SERVER_STATE.SANDBOX_SERVER)? Utility.getString(3):Utility.getString(0);
		mDatabaseHelper = new DatabaseHelper( context, dbn );
		mDb = mDatabaseHelper.getWritableDatabase();
	}

	public void close() {
		mDatabaseHelper.close();
	}
	public synchronized void updatePurchase(String id, String pid, String quantity, String uid, String trid, String result, String errorCode, String errorMsg, String dateLocal, String receiveData, String logData) {
		ContentValues values = new ContentValues();
		values.put(Utility.getString(4), id);
		values.put(Utility.getString(5), pid);
		values.put(Utility.getString(6), quantity);
		values.put(Utility.getString(7), uid);
		values.put(Utility.getString(12), trid);
		values.put(Utility.getString(15), result);
		values.put(Utility.getString(16), errorCode);
		values.put(Utility.getString(17), errorMsg);
		values.put(Utility.getString(18), dateLocal);
		values.put(Utility.getString(19), receiveData);
		values.put(Utility.getString(20), logData);
		mDb.replace(Utility.getString(1), null, values);
	}
	public synchronized void deletePurchase(String id) {
		mDb.delete(Utility.getString(1), Utility.getString(4)+"=?", new String[] { id } );
	}
	public synchronized String[][] getPurchaseData() {
		String[] cols = {
				Utility.getString(4),
				Utility.getString(5),
				Utility.getString(6),
				Utility.getString(7),
				Utility.getString(12),
				Utility.getString(15),
				Utility.getString(16),
				Utility.getString(17),
				Utility.getString(18),
				Utility.getString(19),
				Utility.getString(20)};
		Cursor c = mDb.query(Utility.getString(1), cols, null, null, null, null, null, null);
		if( c == null )
			return null;
		int count = c.getCount();
		String[][] params =  new String[count][11];
		int i = 0;
		try {
			while (c.moveToNext()) {
				params[i][0] = c.getString(0);
				params[i][1] = c.getString(1);
				params[i][2] = c.getString(2);
				params[i][3] = c.getString(3);
				params[i][4] = c.getString(4);
				params[i][5] = c.getString(5);
				params[i][6] = c.getString(6);
				params[i][7] = c.getString(7);
				params[i][8] = c.getString(8);
				params[i][9] = c.getString(9);
				params[i][10] = c.getString(10);
				i++;
			}
			return params;
		} finally {
			if (c != null) {
				c.close();
			}
		}
	}
	public synchronized void updateLogData(String receipt, String orderValue) {
		ContentValues values = new ContentValues();
		values.put(Utility.getString(21), receipt);
		values.put(Utility.getString(22), orderValue);
		mDb.replace(Utility.getString(2), null, values);
	}
	public synchronized void deleteLogData(String receipt) {
		mDb.delete(Utility.getString(2), Utility.getString(21) + "=?", new String[] { receipt } );
	}
	public String[][] getLogData() {
		synchronized(this) {
			String[] cols = {
					Utility.getString(21),
					Utility.getString(22)};
			Cursor c = mDb.query(Utility.getString(2), cols, null, null, null, null, null, null);
			if( c != null ) {
				int count = c.getCount();
				String[][] params =  new String[count][2];
				int i = 0;
				try {
					while (c.moveToNext()) {
						params[i][0] = c.getString(0);
						params[i][1] = c.getString(1);
						i++;
					}
					return params;
				} finally {
					if (c != null) {
						c.close();
					}
				}
			}
		}
		return null;
	}
}
