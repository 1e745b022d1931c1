/*
 * Keeps a local SQLite store of billing outcomes in two tables: purchase records keyed by a text
 * id, and log strings that serve as their own key. The constructor opens a writable connection at
 * once, so every read and write method can run right after construction and must not run after
 * close(). Table and column names are fetched from Utility.getString at each use, so the schema
 * text depends entirely on that lookup. Writes use replace, which overwrites a row with the same
 * key instead of failing. Reads copy every row into a String matrix before the cursor is closed.
 */
package com.daldavel.module.inapp.ozstore;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class BillingDatabase {

	/**
	 * Writable connection opened in the constructor and shared by every query method; it stays
	 * valid until close() closes the helper.
	 */
	private SQLiteDatabase mDb;
	private DatabaseHelper mDatabaseHelper;
	
	public BillingDatabase(Context context) {
		mDatabaseHelper = new DatabaseHelper(context);
		// getWritableDatabase runs onCreate or onUpgrade here, on the calling thread, when the
		// file is missing or its stored version is below 3.
		mDb = mDatabaseHelper.getWritableDatabase();
	}

	/**
	 * Builds or migrates the schema: a new database gets the full 13-column purchase table
	 * directly, while an older one is brought to the same columns in steps.
	 */
	private class DatabaseHelper extends SQLiteOpenHelper {

		public DatabaseHelper(Context context) {
			// Schema version 3; onUpgrade runs for any stored database whose version is lower.
			super(context, Utility.getString(Utility.STRING_DATABASE_NAME), null, 3);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			createPurchaseTable(db);
		}
		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			// Creates both tables with the ten-column purchase layout only if they are absent, so
			// the ALTER statements below always have a table to act on.
			db.execSQL("CREATE TABLE IF NOT EXISTS " + Utility.getString(Utility.STRING_DATABASE_TABLE_NAME) + "("
					+ Utility.getString(Utility.STRING_DATABASE_ID) + " TEXT PRIMARY KEY, "
					+ Utility.getString(Utility.STRING_DATABASE_PID) + " TEXT, "
					+ Utility.getString(Utility.STRING_DATABASE_QUANTITY) + " TEXT, "
					+ Utility.getString(Utility.STRING_DATABASE_UID) + " TEXT, "
					+ Utility.getString(Utility.STRING_DATABASE_TRID) + " TEXT, "
					+ Utility.getString(Utility.STRING_DATABASE_RESULT) + " TEXT, "
					+ Utility.getString(Utility.STRING_DATABASE_ERROR_VALUE) + " TEXT, "
					+ Utility.getString(Utility.STRING_DATABASE_ERROR_CODE) + " TEXT, "
					+ Utility.getString(Utility.STRING_DATABASE_DATELOCAL) + " TEXT, "
					+ Utility.getString(Utility.STRING_DATABASE_RECEIVE_DATA) + " TEXT)");
			db.execSQL("CREATE TABLE IF NOT EXISTS " + Utility.getString(Utility.STRING_DATABASE_SUBTABLE_NAME) + "("
					+ Utility.getString(Utility.STRING_DATABASE_LOG_DATA) + " TEXT PRIMARY KEY)");
			// Falls through so older versions receive every later column
			switch (oldVersion) {
	          // Example: oldVersion 1 runs three ALTERs (order value, then ukey and txid), while
	          // oldVersion 2 runs only the last two.
	          case 1:
	              db.execSQL("ALTER TABLE " + Utility.getString(Utility.STRING_DATABASE_TABLE_NAME)
	              		+ " ADD COLUMN " + Utility.getString(Utility.STRING_DATABASE_ORDERVALUE) + " TEXT");
	          case 2:
	        	  db.execSQL("ALTER TABLE " + Utility.getString(Utility.STRING_DATABASE_TABLE_NAME)
		              		+ " ADD COLUMN " + Utility.getString(Utility.STRING_DATABASE_UKEY) + " TEXT");
		          db.execSQL("ALTER TABLE " + Utility.getString(Utility.STRING_DATABASE_TABLE_NAME)
		              		+ " ADD COLUMN " + Utility.getString(Utility.STRING_DATABASE_TXID) + " TEXT");
	              break;
	          default:
	              break;
	        }
		}

		/**
		 * The column order here equals the ten-column layout plus the three ALTER columns, so new
		 * and upgraded databases end with the same 13 columns; plain CREATE TABLE suffices because
		 * onCreate only runs on an empty database.
		 */
		private void createPurchaseTable(SQLiteDatabase db) {
			db.execSQL("CREATE TABLE " + Utility.getString(Utility.STRING_DATABASE_TABLE_NAME) + "("
					+ Utility.getString(Utility.STRING_DATABASE_ID) + " TEXT PRIMARY KEY, "
					+ Utility.getString(Utility.STRING_DATABASE_PID) + " TEXT, "
					+ Utility.getString(Utility.STRING_DATABASE_QUANTITY) + " TEXT, "
					+ Utility.getString(Utility.STRING_DATABASE_UID) + " TEXT, "
					+ Utility.getString(Utility.STRING_DATABASE_TRID) + " TEXT, "
					+ Utility.getString(Utility.STRING_DATABASE_RESULT) + " TEXT, "
					+ Utility.getString(Utility.STRING_DATABASE_ERROR_VALUE) + " TEXT, "
					+ Utility.getString(Utility.STRING_DATABASE_ERROR_CODE) + " TEXT, "
					+ Utility.getString(Utility.STRING_DATABASE_DATELOCAL) + " TEXT, "
					+ Utility.getString(Utility.STRING_DATABASE_RECEIVE_DATA) + " TEXT, "
					+ Utility.getString(Utility.STRING_DATABASE_ORDERVALUE) + " TEXT, "
					+ Utility.getString(Utility.STRING_DATABASE_UKEY) + " TEXT, "
					+ Utility.getString(Utility.STRING_DATABASE_TXID) + " TEXT)");
			db.execSQL("CREATE TABLE " + Utility.getString(Utility.STRING_DATABASE_SUBTABLE_NAME) + "("
					+ Utility.getString(Utility.STRING_DATABASE_LOG_DATA) + " TEXT PRIMARY KEY)");
		}
	}
	
	/**
	 * Closes the helper and with it mDb; any later call on this instance works on a closed
	 * connection.
	 */
	public void close() {
		mDatabaseHelper.close();
	}

	/**
	 * Writes one purchase row with all 13 columns. The lock is this instance, so calls through one
	 * BillingDatabase are serialized, but separate instances do not share it.
	 */
	public synchronized void updatePurchase(String id, String pid, String quantity, String uid,
			String trid, String result, String errorValue, String errorCode, String dateLocal, String receiveData, String ordervalue, String ukey, String txid) {
		ContentValues values = new ContentValues();
		values.put(Utility.getString(Utility.STRING_DATABASE_ID), id);
		values.put(Utility.getString(Utility.STRING_DATABASE_PID), pid);
		values.put(Utility.getString(Utility.STRING_DATABASE_QUANTITY), quantity);
		values.put(Utility.getString(Utility.STRING_DATABASE_UID), uid);
		values.put(Utility.getString(Utility.STRING_DATABASE_TRID), trid);
		values.put(Utility.getString(Utility.STRING_DATABASE_RESULT), result);
		values.put(Utility.getString(Utility.STRING_DATABASE_ERROR_VALUE), errorValue);
		values.put(Utility.getString(Utility.STRING_DATABASE_ERROR_CODE), errorCode);
		values.put(Utility.getString(Utility.STRING_DATABASE_DATELOCAL), dateLocal);
		values.put(Utility.getString(Utility.STRING_DATABASE_RECEIVE_DATA), receiveData);
		values.put(Utility.getString(Utility.STRING_DATABASE_ORDERVALUE), ordervalue);
		values.put(Utility.getString(Utility.STRING_DATABASE_UKEY), ukey);
		values.put(Utility.getString(Utility.STRING_DATABASE_TXID), txid);
		// replace acts as INSERT OR REPLACE on the primary key id: an existing row with the same
		// id is replaced by the new values, and null arguments are stored as SQL NULL.
		mDb.replace(Utility.getString(Utility.STRING_DATABASE_TABLE_NAME), null, values);
	}

	public synchronized void deletePurchase(String id) {
		// Deletes by id through a bound argument, so the id is matched as a value; an unknown id
		// deletes nothing.
		mDb.delete(Utility.getString(Utility.STRING_DATABASE_TABLE_NAME), Utility.getString(Utility.STRING_DATABASE_ID) + "=?",
				new String[] { id });
	}

	public synchronized String[][] getPurchaseData() {
		// The projection order fixes the indexes used below: index 0 is the id and index 12 is
		// txid, the same order as updatePurchase's parameters.
		String[] returnData = {
				Utility.getString(Utility.STRING_DATABASE_ID),
				Utility.getString(Utility.STRING_DATABASE_PID),
				Utility.getString(Utility.STRING_DATABASE_QUANTITY),
				Utility.getString(Utility.STRING_DATABASE_UID),
				Utility.getString(Utility.STRING_DATABASE_TRID),
				Utility.getString(Utility.STRING_DATABASE_RESULT),
				Utility.getString(Utility.STRING_DATABASE_ERROR_VALUE),
				Utility.getString(Utility.STRING_DATABASE_ERROR_CODE),
				Utility.getString(Utility.STRING_DATABASE_DATELOCAL),
				Utility.getString(Utility.STRING_DATABASE_RECEIVE_DATA),
				Utility.getString(Utility.STRING_DATABASE_ORDERVALUE),
				Utility.getString(Utility.STRING_DATABASE_UKEY),
				Utility.getString(Utility.STRING_DATABASE_TXID)};

		Cursor cursor = mDb.query(Utility.getString(Utility.STRING_DATABASE_TABLE_NAME), returnData, null, null, null,
				null, null, null);
		// A null cursor yields a null result, which differs from the zero-length array returned
		// for an empty table.
		if (cursor == null) {
			return null;
		}
		
		// The row count is read before iterating, so an empty table gives a zero-length outer
		// array; NULL columns come back as null entries.
		String[][] retval = new String[cursor.getCount()][13];
		int i = 0;
		try {
			while (cursor.moveToNext()) {
				retval[i][0] = cursor.getString(0);
				retval[i][1] = cursor.getString(1); 
				retval[i][2] = cursor.getString(2);
				retval[i][3] = cursor.getString(3);
				retval[i][4] = cursor.getString(4);
				retval[i][5] = cursor.getString(5);
				retval[i][6] = cursor.getString(6);
				retval[i][7] = cursor.getString(7); 
				retval[i][8] = cursor.getString(8);
				retval[i][9] = cursor.getString(9);
				retval[i][10] = cursor.getString(10);
				retval[i][11] = cursor.getString(11);
				retval[i][12] = cursor.getString(12);
				i++;
			}
		} finally {
			// Runs in finally so the cursor is closed even if a getString call throws.
			if (cursor != null) {
				cursor.close();
			}
		}
		return retval;
	}
	
	/**
	 * The log text is itself the primary key, so storing the same string twice leaves a single row
	 * instead of raising a constraint error.
	 */
	public synchronized void updateLogData(String log) {
		ContentValues values = new ContentValues();
		values.put(Utility.getString(Utility.STRING_DATABASE_LOG_DATA), log);
		mDb.replace(Utility.getString(Utility.STRING_DATABASE_SUBTABLE_NAME), null, values);
	}
	
	public synchronized void deleteLogData(String log) {
		// Removes only the row whose text equals log exactly; no match deletes nothing.
		mDb.delete(Utility.getString(Utility.STRING_DATABASE_SUBTABLE_NAME), Utility.getString(Utility.STRING_DATABASE_LOG_DATA) + "=?",
			new String[] { log });
	}
	
	public String[][] getLogData() {
		// Locking this instance in a block gives the same exclusion as the synchronized methods
		// above.
		synchronized (this) {
			String[] returnData = { Utility.getString(Utility.STRING_DATABASE_LOG_DATA) };

			Cursor cursor = mDb.query(Utility.getString(Utility.STRING_DATABASE_SUBTABLE_NAME), returnData, null, null, null,
							null, null, null);
			if (cursor == null) {
				return null;
			}
			// The result is N×1, one single-element array per stored log string, and zero-length
			// when the table is empty.
			String[][] retval = new String[cursor.getCount()][1];
			int i = 0;
			try {
				while (cursor.moveToNext()) {
					retval[i][0] = cursor.getString(0);
					i++;
				}
			} finally {
				if (cursor != null) {
					cursor.close();
				}
			}
			return retval;
		}
	}
}
