/*
 * Keeps a local SQLite store of in-app purchase records and of standalone log strings, using a
 * separate database file when the server state is sandbox. Every table and column name comes from
 * a Utility.getString lookup, so the schema built in DatabaseHelper and the column lists in the
 * query methods must use the same keys. Writes use replace keyed on each table's primary key,
 * reads copy a whole table into a String[][] and close the cursor, and deletes match one key
 * value. The synchronized data methods share the one writable handle opened in the constructor, so
 * none of them should run after close.
 */
package com.daldavel.module.inapp.onestore;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.daldavel.module.inapp.InApp;
import com.daldavel.module.manager.ModuleManager;

public class BillingDatabase {
    /**
     * Single writable handle opened once in the constructor and shared by every data method; the
     * helper below owns its lifetime.
     */
    private SQLiteDatabase mDb;
    private DatabaseHelper mDatabaseHelper;

    public BillingDatabase(Context context) {
    	String db_name;
    	// The sandbox name replaces the default one, so sandbox and live purchases are kept in
    	// different database files.
    	db_name = Utility.getString(Utility.STRING_DATABASE_NAME);
    	if(InApp.getServerState() == ModuleManager.SERVER_STATE.SANDBOX_SERVER)
    		db_name = Utility.getString(Utility.STRING_SANDBOX_DATABASE_NAME);
    	mDatabaseHelper = new DatabaseHelper(context, db_name);
        // The first open of a file runs onCreate or onUpgrade on the calling thread before any
        // data method can use mDb.
        mDb = mDatabaseHelper.getWritableDatabase();
    }

    public void close() {
        // Closing the helper closes the database behind mDb, but the field is not cleared.
        mDatabaseHelper.close();
    }

    /**
     * insert iap log to db
     */
    public synchronized void updatePurchase(String in_id, String product_id, String quantity, 
    				String uid, String transaction_id, String result, 
    				String error, String error_code, String error_msg, String receipt, String order_id) {
        // replace is SQLite INSERT OR REPLACE: a row with the same id is removed and inserted
        // again with all eleven columns, so a null argument overwrites the earlier value with
        // NULL. The row id returned by replace is ignored here.
        ContentValues values = new ContentValues();
        values.put(Utility.getString(Utility.STRING_DATABASE_ID), in_id);
        values.put(Utility.getString(Utility.STRING_DATABASE_PID), product_id);
        values.put(Utility.getString(Utility.STRING_DATABASE_QUANTITY), quantity);
        values.put(Utility.getString(Utility.STRING_DATABASE_UID), uid);
        values.put(Utility.getString(Utility.STRING_DATABASE_TRANSACTION), transaction_id);
        values.put(Utility.getString(Utility.STRING_DATABASE_RESULT), result);
        values.put(Utility.getString(Utility.STRING_DATABASE_ERROR_VALUE), error);
        values.put(Utility.getString(Utility.STRING_DATABASE_ERROR_CODE), error_code);
        values.put(Utility.getString(Utility.STRING_DATABASE_ERROR_MSG), error_msg);
        values.put(Utility.getString(Utility.STRING_DATABASE_RECEIVE_DATA), receipt);
        values.put(Utility.getString(Utility.STRING_DATABASE_ORDERVALUE), order_id);
        mDb.replace(Utility.getString(Utility.STRING_DATABASE_TABLE_NAME), null, values);
    }

    /**
     * delete iap log to db
     */
    public synchronized void deletePurchase(String in_id) {
    	// Deletes only the row whose id equals in_id, passed as a bound argument; an id with no
    	// row deletes nothing.
    	mDb.delete(Utility.getString(Utility.STRING_DATABASE_TABLE_NAME),
                Utility.getString(Utility.STRING_DATABASE_ID) + "=?",
                new String[] {in_id});
    }

    /**
     * get iap log for db
     * @return result table
     */
    public synchronized String[][] getPurchaseData() {
    	// The position of each name here fixes the index used by the copy loop below. For example,
    	// index 0 is the id and index 10 is the order id.
    	String[] columns = new String[] {Utility.getString(Utility.STRING_DATABASE_ID),
        							 Utility.getString(Utility.STRING_DATABASE_PID),
        							 Utility.getString(Utility.STRING_DATABASE_QUANTITY),
        							 Utility.getString(Utility.STRING_DATABASE_UID),
        							 Utility.getString(Utility.STRING_DATABASE_TRANSACTION),
        							 Utility.getString(Utility.STRING_DATABASE_RESULT),
        							 Utility.getString(Utility.STRING_DATABASE_ERROR_VALUE),
        							 Utility.getString(Utility.STRING_DATABASE_ERROR_CODE),
        							 Utility.getString(Utility.STRING_DATABASE_ERROR_MSG),
        							 Utility.getString(Utility.STRING_DATABASE_RECEIVE_DATA),
        							 Utility.getString(Utility.STRING_DATABASE_ORDERVALUE),};

    	// No selection or ordering is given, so every row is read in whatever order SQLite returns
    	// it.
    	Cursor cr = mDb.query(Utility.getString(Utility.STRING_DATABASE_TABLE_NAME),
                columns,
                null,
                null,
                null,
                null,
                null,
                null);
    	if(cr == null)
    		return null;

    	// Sized from getCount, so each cursor row has a slot. An empty table yields a zero-length
    	// array, not null.
    	String[][] items = new String[cr.getCount()][11];
    	int idx = 0;

    	try {
    		while(cr.moveToNext()) {
    			items[idx][0] = cr.getString(0);
    			items[idx][1] = cr.getString(1);
    			items[idx][2] = cr.getString(2);
    			items[idx][3] = cr.getString(3);
    			items[idx][4] = cr.getString(4);
    			items[idx][5] = cr.getString(5);
    			items[idx][6] = cr.getString(6);
    			items[idx][7] = cr.getString(7);
    			items[idx][8] = cr.getString(8);
    			items[idx][9] = cr.getString(9);
    			items[idx][10] = cr.getString(10);
    			idx++;
    		}
        } finally {
        	// cr cannot be null at this point because of the early return above, so the finally
        	// block always closes it.
        	if(cr != null)
        		cr.close();
        }

    	return items;
    }

    /**
     * insert log data for db
     */
    public synchronized void updateLogData(String data) {
    	// The log text is this table's primary key, so storing the same string twice leaves a
    	// single row.
    	ContentValues values = new ContentValues();
        values.put(Utility.getString(Utility.STRING_DATABASE_LOG_DATA), data);
        mDb.replace(Utility.getString(Utility.STRING_DATABASE_SUBTABLE_NAME), null, values);
    }

    /**
     * delete log data for db
     */
    public synchronized void deleteLogData(String data) {
    	// Removes only the row whose stored text exactly equals data.
    	mDb.delete(Utility.getString(Utility.STRING_DATABASE_SUBTABLE_NAME),
                Utility.getString(Utility.STRING_DATABASE_LOG_DATA) + "=?",
                new String[] {data});
    }

    /**
     * get log data for db
     * @return result table
     */
    public synchronized String[][] getLogData() {
    	String[] columns = new String[] {Utility.getString(Utility.STRING_DATABASE_LOG_DATA),};
    	Cursor cr = mDb.query(Utility.getString(Utility.STRING_DATABASE_SUBTABLE_NAME),
    								columns,
                					null,
                					null,
                					null,
                					null,
                					null,
                					null);

    	if(cr == null)
    		return null;

    	// One column per row: items[i][0] holds the text of the i-th row the cursor returns.
    	String[][] items = new String[cr.getCount()][1];
    	int idx = 0;

    	try {
    		while(cr.moveToNext()) {
    			items[idx][0] = cr.getString(0);
    			idx++;
    		}
        } finally {
        	if(cr != null)
        		cr.close();
        }

    	return items;
    }

    
    private class DatabaseHelper extends SQLiteOpenHelper {
        public DatabaseHelper(Context context, String name) {
            // Schema version 2. A file created at version 1 goes through onUpgrade on first open,
            // and a new file goes through onCreate.
            super(context, name, null, 2);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
        	// A new file gets the version 2 layout directly, including the order column, so
        	// onUpgrade never runs for it.
        	createPurchaseTable(db);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        	// Both tables are created only if absent, and the purchase table uses the version 1
        	// layout without the order column. When old version 1 files already have both tables,
        	// these statements do nothing and only the ALTER below changes the schema.
        	db.execSQL("CREATE TABLE IF NOT EXISTS " + Utility.getString(Utility.STRING_DATABASE_TABLE_NAME) + "(" // iap log
        						+ Utility.getString(Utility.STRING_DATABASE_ID) + " TEXT PRIMARY KEY, "
        						+ Utility.getString(Utility.STRING_DATABASE_PID) + " TEXT, "
        						+ Utility.getString(Utility.STRING_DATABASE_QUANTITY) + " TEXT, "
        						+ Utility.getString(Utility.STRING_DATABASE_UID) + " TEXT, "
        						+ Utility.getString(Utility.STRING_DATABASE_TRANSACTION) + " TEXT, "
        						+ Utility.getString(Utility.STRING_DATABASE_RESULT) + " TEXT, "
        						+ Utility.getString(Utility.STRING_DATABASE_ERROR_VALUE) + " TEXT, "
        						+ Utility.getString(Utility.STRING_DATABASE_ERROR_CODE) + " TEXT, "
        						+ Utility.getString(Utility.STRING_DATABASE_ERROR_MSG) + " TEXT, "
        						+ Utility.getString(Utility.STRING_DATABASE_RECEIVE_DATA) + " TEXT)");
        	db.execSQL("CREATE TABLE IF NOT EXISTS " + Utility.getString(Utility.STRING_DATABASE_SUBTABLE_NAME) + "(" // log data
        						+ Utility.getString(Utility.STRING_DATABASE_LOG_DATA) + " TEXT PRIMARY KEY)");

            // add order id
        	if(oldVersion == 1) { // 1 ---> 2
        		// Adds the order column that version 2 reads and writes. It also runs when the
        		// table was just created above, which is why that layout leaves the column out.
        		db.execSQL("ALTER TABLE "  + Utility.getString(Utility.STRING_DATABASE_TABLE_NAME) + " ADD COLUMN " + Utility.getString(Utility.STRING_DATABASE_ORDERVALUE) + " TEXT");
        	}
        }

        private void createPurchaseTable(SQLiteDatabase db) {
        	// Uses plain CREATE TABLE, which fails if the table already exists. That is why it is
        	// called only from onCreate, on a file with no tables.
        	db.execSQL("CREATE TABLE " + Utility.getString(Utility.STRING_DATABASE_TABLE_NAME) + "(" // iap log
        						+ Utility.getString(Utility.STRING_DATABASE_ID) + " TEXT PRIMARY KEY, "
        						+ Utility.getString(Utility.STRING_DATABASE_PID) + " TEXT, "
        						+ Utility.getString(Utility.STRING_DATABASE_QUANTITY) + " TEXT, "
        						+ Utility.getString(Utility.STRING_DATABASE_UID) + " TEXT, "
        						+ Utility.getString(Utility.STRING_DATABASE_TRANSACTION) + " TEXT, "
        						+ Utility.getString(Utility.STRING_DATABASE_RESULT) + " TEXT, "
        						+ Utility.getString(Utility.STRING_DATABASE_ERROR_VALUE) + " TEXT, "
        						+ Utility.getString(Utility.STRING_DATABASE_ERROR_CODE) + " TEXT, "
        						+ Utility.getString(Utility.STRING_DATABASE_ERROR_MSG) + " TEXT, "
        						+ Utility.getString(Utility.STRING_DATABASE_RECEIVE_DATA) + " TEXT, "
        						+ Utility.getString(Utility.STRING_DATABASE_ORDERVALUE) + " TEXT)");
        	db.execSQL("CREATE TABLE " + Utility.getString(Utility.STRING_DATABASE_SUBTABLE_NAME) + "(" // log data
        						+ Utility.getString(Utility.STRING_DATABASE_LOG_DATA) + " TEXT PRIMARY KEY)");
        }
    }
}
