/*
 * Keeps purchase records and a set of log strings for a second billing module in a SQLite database
 * whose name and column names come from named Utility string constants. The helper builds the
 * schema at version 2 on a fresh install and brings a version 1 file forward by adding the
 * order-value column. After that, the single writable handle opened in the constructor serves
 * every call until close. Purchase and log writes overwrite by primary key through replace, and
 * the readers copy each row into a String[][] before closing their cursor. The data-access methods
 * lock on the instance so calls are serialized.
 */
package com.daldavel.module.inapp.ollehmarket;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class BillingDatabase {
	private SQLiteDatabase mDb;
	private DatabaseHelper mDatabaseHelper;

	private class DatabaseHelper extends SQLiteOpenHelper
	{
		/**
		 * Adds the order-value column that version 2 purchase rows carry; onUpgrade runs it only
		 * when the stored version is 1.
		 */
		private final String CREATE_TABLE_1_TO_2 = "ALTER TABLE " + Utility.getString(Utility.STRING_DATABASE_TABLE_NAME) + " ADD COLUMN " + Utility.getString(Utility.STRING_DATABASE_ORDERVALUE) + " TEXT";

		public DatabaseHelper(Context context )
		{
			// Version 2: a missing file leads to onCreate, and a file stored at version 1 leads to
			// onUpgrade.
			super(context, Utility.getString(Utility.STRING_DATABASE_NAME), null, 2);
		}

		public void onCreate(SQLiteDatabase db)
		{
			createPurchaseTable( db );
		}
			
		/**
		 * Both CREATE TABLE IF NOT EXISTS statements leave existing tables untouched and only
		 * create absent ones. The purchase table made here has ten columns without order value, so
		 * the version 1 case below adds that column. Either way the result is the same eleven
		 * columns that createPurchaseTable builds.
		 */
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
		{
			// Versioning
			String createDatabaseSql = "CREATE TABLE IF NOT EXISTS " + Utility.getString(Utility.STRING_DATABASE_TABLE_NAME) + "(" + Utility.getString(Utility.STRING_DATABASE_ID) + " TEXT PRIMARY KEY, " + Utility.getString(Utility.STRING_DATABASE_PID) + " TEXT, " + Utility.getString(Utility.STRING_DATABASE_QUANTITY) + " TEXT, " + Utility.getString(Utility.STRING_DATABASE_UID) + " TEXT, " + Utility.getString(Utility.STRING_DATABASE_TRID) + " TEXT, " + Utility.getString(Utility.STRING_DATABASE_RESULT) + " TEXT, " + Utility.getString(Utility.STRING_DATABASE_ERROR_CODE) + " TEXT, " + Utility.getString(Utility.STRING_DATABASE_ERROR_MSG) + " TEXT, " + Utility.getString(Utility.STRING_DATABASE_DATELOCAL) + " TEXT, " + Utility.getString(Utility.STRING_DATABASE_RECEIVE_DATA) + " TEXT)";
			db.execSQL(createDatabaseSql);
			createDatabaseSql = "CREATE TABLE IF NOT EXISTS " + Utility.getString(Utility.STRING_DATABASE_SUBTABLE_NAME) + "(" + Utility.getString(Utility.STRING_DATABASE_LOG_DATA) + " TEXT PRIMARY KEY)";
			db.execSQL(createDatabaseSql);
			// Only oldVersion 1 has a step: upgrading from 1 to 2 runs the ALTER once, and any
			// other old version adds nothing.
			switch( oldVersion ) {
			case 1:
				db.execSQL(CREATE_TABLE_1_TO_2);
				break;
			}
		}

		/**
		 * Fresh-install schema: eleven TEXT purchase columns keyed by id, including order value,
		 * and a log table whose only column is its key, so each distinct log string is stored
		 * once.
		 */
		private void createPurchaseTable(SQLiteDatabase db) {
			String createDatabaseSql = "CREATE TABLE " + Utility.getString(Utility.STRING_DATABASE_TABLE_NAME) + "(" + Utility.getString(Utility.STRING_DATABASE_ID) + " TEXT PRIMARY KEY, " + Utility.getString(Utility.STRING_DATABASE_PID) + " TEXT, " + Utility.getString(Utility.STRING_DATABASE_QUANTITY) + " TEXT, " + Utility.getString(Utility.STRING_DATABASE_UID) + " TEXT, " + Utility.getString(Utility.STRING_DATABASE_TRID) + " TEXT, " + Utility.getString(Utility.STRING_DATABASE_RESULT) + " TEXT, " + Utility.getString(Utility.STRING_DATABASE_ERROR_CODE) + " TEXT, " + Utility.getString(Utility.STRING_DATABASE_ERROR_MSG) + " TEXT, " + Utility.getString(Utility.STRING_DATABASE_DATELOCAL) + " TEXT, " + Utility.getString(Utility.STRING_DATABASE_RECEIVE_DATA) + " TEXT, " + Utility.getString(Utility.STRING_DATABASE_ORDERVALUE) + " TEXT)";
			db.execSQL(createDatabaseSql);
			createDatabaseSql = "CREATE TABLE " + Utility.getString(Utility.STRING_DATABASE_SUBTABLE_NAME) + "(" + Utility.getString(Utility.STRING_DATABASE_LOG_DATA) + " TEXT PRIMARY KEY)";
			db.execSQL(createDatabaseSql);
		}
	}

	public BillingDatabase(Context context) {
		// The helper's database name and version are fixed, so every instance opens the same file;
		// opening runs onCreate or onUpgrade as needed before the handle is kept.
		mDatabaseHelper = new DatabaseHelper( context );
		mDb = mDatabaseHelper.getWritableDatabase();
	}

	public void close() {
		mDatabaseHelper.close();
	}
	/**
	 * Writes all eleven columns through replace, which first removes any row with the same id, so
	 * nothing from an earlier row with this id survives.
	 */
	public synchronized void updatePurchase(String id, String pid, String quantity, String uid, String trid, String result, String errorCode, String errorMsg, String dateLocal, String receiveData, String orderValue) {
		ContentValues values = new ContentValues();
		values.put(Utility.getString(Utility.STRING_DATABASE_ID), id);
		values.put(Utility.getString(Utility.STRING_DATABASE_PID), pid);
		values.put(Utility.getString(Utility.STRING_DATABASE_QUANTITY), quantity);
		values.put(Utility.getString(Utility.STRING_DATABASE_UID), uid);
		values.put(Utility.getString(Utility.STRING_DATABASE_TRID), trid);
		values.put(Utility.getString(Utility.STRING_DATABASE_RESULT), result);
		values.put(Utility.getString(Utility.STRING_DATABASE_ERROR_CODE), errorCode);
		values.put(Utility.getString(Utility.STRING_DATABASE_ERROR_MSG), errorMsg);
		values.put(Utility.getString(Utility.STRING_DATABASE_DATELOCAL), dateLocal);
		values.put(Utility.getString(Utility.STRING_DATABASE_RECEIVE_DATA), receiveData);
		values.put(Utility.getString(Utility.STRING_DATABASE_ORDERVALUE), orderValue);
		mDb.replace(Utility.getString(Utility.STRING_DATABASE_TABLE_NAME), null, values);
	}
	public synchronized void deletePurchase(String id) {
		// Removes at most one row because id is the primary key; an unknown id changes nothing.
		mDb.delete(Utility.getString(Utility.STRING_DATABASE_TABLE_NAME), Utility.getString(Utility.STRING_DATABASE_ID)+"=?", new String[] { id } );
	}
	/**
	 * Returns a count-by-11 array in the order of cols, as labelled below; an empty table gives an
	 * array of length 0.
	 */
	public synchronized String[][] getPurchaseData() {
		String[] cols = { Utility.getString(Utility.STRING_DATABASE_ID), Utility.getString(Utility.STRING_DATABASE_PID), Utility.getString(Utility.STRING_DATABASE_QUANTITY), Utility.getString(Utility.STRING_DATABASE_UID), Utility.getString(Utility.STRING_DATABASE_TRID), Utility.getString(Utility.STRING_DATABASE_RESULT), Utility.getString(Utility.STRING_DATABASE_ERROR_CODE), Utility.getString(Utility.STRING_DATABASE_ERROR_MSG), Utility.getString(Utility.STRING_DATABASE_DATELOCAL), Utility.getString(Utility.STRING_DATABASE_RECEIVE_DATA), Utility.getString(Utility.STRING_DATABASE_ORDERVALUE) };
		Cursor c = mDb.query(Utility.getString(Utility.STRING_DATABASE_TABLE_NAME), cols, null, null, null, null, null, null);
		if( c == null )
			return null;
		int count = c.getCount();
		// Sized from getCount before iterating; the method's lock keeps other calls on this object
		// from changing the table between the count and the loop.
		String[][] params =  new String[count][11];
		int i = 0;
		try {
			while (c.moveToNext()) {
				params[i][0] = c.getString(0);// id
				params[i][1] = c.getString(1);// pid
				params[i][2] = c.getString(2);// quantity
				params[i][3] = c.getString(3);// uid
				params[i][4] = c.getString(4);// trid
				params[i][5] = c.getString(5);// result
				params[i][6] = c.getString(6);// error code
				params[i][7] = c.getString(7);// error message
				params[i][8] = c.getString(8);// date local
				params[i][9] = c.getString(9);// receive data
				params[i][10] = c.getString(10);// order data
				i++;
			}
			return params;
		} finally {
			// Closes the cursor on the normal return and also when getString throws.
			if (c != null) {
				c.close();
			}
		}
	}
	/**
	 * The log string is itself the primary key, so storing an existing string replaces that row
	 * and still leaves one copy.
	 */
	public synchronized void updateLogData(String logData) {
		ContentValues values = new ContentValues();
		values.put(Utility.getString(Utility.STRING_DATABASE_LOG_DATA), logData);
		mDb.replace(Utility.getString(Utility.STRING_DATABASE_SUBTABLE_NAME), null, values);
	}
	public synchronized void deleteLogData(String logData) {
		// Matches the whole stored string exactly, so the caller must pass the same value that was
		// written.
		mDb.delete(Utility.getString(Utility.STRING_DATABASE_SUBTABLE_NAME), Utility.getString(Utility.STRING_DATABASE_LOG_DATA)+"=?", new String[] { logData } );
	}
	/**
	 * Returns one single-element row per stored log string, in the order the cursor yields them,
	 * e.g. two stored strings give a 2x1 array.
	 */
	public String[][] getLogData() {
		synchronized(this) {
			String[] cols = { Utility.getString(Utility.STRING_DATABASE_LOG_DATA) };
			Cursor c = mDb.query(Utility.getString(Utility.STRING_DATABASE_SUBTABLE_NAME), cols, null, null, null, null, null, null);
			if( c != null ) {
				int count = c.getCount();
				String[][] params =  new String[count][1];
				int i = 0;
				try {
					while (c.moveToNext()) {
						params[i][0] = c.getString(0);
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
		// Reached only when query returns no cursor; callers must handle null as well as an empty
		// array.
		return null;
	}
}
