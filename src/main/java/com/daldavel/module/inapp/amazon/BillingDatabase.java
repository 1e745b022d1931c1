/*
 * Keeps in-app billing records in a local SQLite database with three tables: purchase rows, sent
 * rows, and a two-column log table keyed by id. Every database, table and column name comes from
 * Utility.getString, so the schema built in the helper and the queries in the methods stay in step
 * only while they use the same constants. The constructor picks a sandbox or live file from
 * InApp's server state and opens it writable at once, and every later call shares that handle
 * until close(). Rows are written with replace, so a second write with the same id overwrites the
 * row, and moveToLogData turns a row into a JSON log entry before deleting it from its source
 * table. Each method that touches mDb takes the instance's lock, directly or through the method it
 * calls.
 */
package com.daldavel.module.inapp.amazon;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.daldavel.module.inapp.InApp;
import com.daldavel.module.manager.ModuleManager;

import org.json.JSONException;
import org.json.JSONObject;

public class BillingDatabase
{
	/**
	 * The single writable handle opened in the constructor; every read and write goes through it.
	 */
	private SQLiteDatabase mDb;
	/**
	 * Owns the connection behind mDb; close() goes through it, not through mDb.
	 */
	private DatabaseHelper mDatabaseHelper;
	
	/**
	 * Builds the schema on first open and patches a stored schema whose version is below the one
	 * passed to super.
	 */
	private class DatabaseHelper extends SQLiteOpenHelper
	{
		// 버전 변경시 DB 변경이 생길경우. 버전을 +1 하면서 내용 변경
		
		public DatabaseHelper(Context context, String dbName)
		{
			// Version 3 is the schema that createPurchaseTable builds; a database stored as 1 or 2
			// is brought up to it by onUpgrade, which needs a new case for each version this
			// number moves past.
			super(context, dbName, null, 3);
		}
		
		@Override
		public void onCreate(SQLiteDatabase db)
		{
			// A new database gets all three tables with the full version 3 columns, so the ALTER
			// steps in onUpgrade never run on it.
			createPurchaseTable(db);
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
		{
			// Before the per-version steps, both data tables are created if absent, using the
			// columns without marketplace and item price; CREATE TABLE IF NOT EXISTS leaves an
			// existing table as it is.
			System.out.println("Upgrading database from version " + oldVersion + " to " + newVersion + ".");
			
			// 임시로 빠진 테이블이 없는지 확인하고 없을경우 만들어준다
			db.execSQL("CREATE TABLE IF NOT EXISTS " + Utility.getString(Utility.STRING_DATABASE_TABLE_NAME) +
					"(" +
					Utility.getString(Utility.STRING_DATABASE_TABLE_ID) + " TEXT PRIMARY KEY, " + 
					Utility.getString(Utility.STRING_DATABASE_TABLE_USERID) + " TEXT, " +
					Utility.getString(Utility.STRING_DATABASE_TABLE_TOKEN) + " TEXT, " +
					Utility.getString(Utility.STRING_DATABASE_TABLE_SKU) + " TEXT, " +	
					Utility.getString(Utility.STRING_DATABASE_TABLE_STATE) + " TEXT, " +	
					Utility.getString(Utility.STRING_DATABASE_TABLE_RECEIVE_DATA) + " TEXT, " +	
					Utility.getString(Utility.STRING_DATABASE_TABLE_REQUESTID) + " TEXT, " +	
					Utility.getString(Utility.STRING_DATABASE_TABLE_QUANTITY) + " TEXT, " +
					Utility.getString(Utility.STRING_DATABASE_TABLE_UID) + " TEXT, " +
					Utility.getString(Utility.STRING_DATABASE_TABLE_TRID) + " TEXT" + 
					")");
			
			// The sent table reuses the purchase table's request id, quantity, uid and trid column
			// names beside its own columns.
			db.execSQL("CREATE TABLE IF NOT EXISTS " + Utility.getString(Utility.STRING_DATABASE_SUBTABLE_NAME) +
					"(" +
					Utility.getString(Utility.STRING_DATABASE_SUBTABLE_ID) + " TEXT PRIMARY KEY, " + 
					Utility.getString(Utility.STRING_DATABASE_SUBTABLE_USERID) + " TEXT, " +
					Utility.getString(Utility.STRING_DATABASE_SUBTABLE_STATE) + " TEXT, " + 
					Utility.getString(Utility.STRING_DATABASE_SUBTABLE_SKU) + " TEXT, " +
					Utility.getString(Utility.STRING_DATABASE_SUBTABLE_UID) + " TEXT, " +
					Utility.getString(Utility.STRING_DATABASE_SUBTABLE_TOKEN) + " TEXT, " +
					Utility.getString(Utility.STRING_DATABASE_SUBTABLE_STATEVALUE) + " TEXT, " +
					Utility.getString(Utility.STRING_DATABASE_TABLE_REQUESTID) + " TEXT, " +	
					Utility.getString(Utility.STRING_DATABASE_TABLE_QUANTITY) + " TEXT, " +
					Utility.getString(Utility.STRING_DATABASE_TABLE_UID) + " TEXT, " +
					Utility.getString(Utility.STRING_DATABASE_TABLE_TRID) + " TEXT" + 
					")");	
			
			// Trace: oldVersion 1 adds marketplace in case 1, then falls into case 2 and adds item
			// price; oldVersion 2 adds only item price; any other value changes nothing.
			switch (oldVersion)
			{
			// 버전에 따라서 처리시 케이스를 다르게 작성하면 updagrade하면서 순서대로 처리된다.
			case (1):
				db.execSQL("ALTER TABLE " + Utility.getString(Utility.STRING_DATABASE_TABLE_NAME) + " ADD COLUMN " + Utility.getString(Utility.STRING_DATABASE_TABLE_MARKETPLACE) + " TEXT");
				db.execSQL("ALTER TABLE " + Utility.getString(Utility.STRING_DATABASE_SUBTABLE_NAME) + " ADD COLUMN " + Utility.getString(Utility.STRING_DATABASE_TABLE_MARKETPLACE) + " TEXT");
				// falls through: version 1 also lacks the item price column
			case (2):	// for old database version... add column for item price
				db.execSQL("ALTER TABLE " + Utility.getString(Utility.STRING_DATABASE_TABLE_NAME) + " ADD COLUMN " + Utility.getString(Utility.STRING_DATABASE_TABLE_ITEMPRICE) + " TEXT");
				db.execSQL("ALTER TABLE " + Utility.getString(Utility.STRING_DATABASE_SUBTABLE_NAME) + " ADD COLUMN " + Utility.getString(Utility.STRING_DATABASE_TABLE_ITEMPRICE) + " TEXT");		
			break;
			default:
				break;
			}
		}
		
		/**
		 * Plain CREATE TABLE fails when a table already exists, so this runs only from onCreate on
		 * an empty database.
		 */
		private void createPurchaseTable(SQLiteDatabase db)
		{
			db.execSQL("CREATE TABLE " + Utility.getString(Utility.STRING_DATABASE_TABLE_NAME) +
					"(" + 
					Utility.getString(Utility.STRING_DATABASE_TABLE_ID) + " TEXT PRIMARY KEY, " +
					Utility.getString(Utility.STRING_DATABASE_TABLE_USERID)+ " TEXT, " +
					Utility.getString(Utility.STRING_DATABASE_TABLE_TOKEN) + " TEXT, " +
					Utility.getString(Utility.STRING_DATABASE_TABLE_SKU) + " TEXT, " +
					Utility.getString(Utility.STRING_DATABASE_TABLE_STATE) + " TEXT, " +
					Utility.getString(Utility.STRING_DATABASE_TABLE_RECEIVE_DATA) + " TEXT, " +
					Utility.getString(Utility.STRING_DATABASE_TABLE_REQUESTID) + " TEXT, " +
					Utility.getString(Utility.STRING_DATABASE_TABLE_QUANTITY) + " TEXT, " +
					Utility.getString(Utility.STRING_DATABASE_TABLE_UID) + " TEXT, " +
					Utility.getString(Utility.STRING_DATABASE_TABLE_TRID) + " TEXT, " +
					Utility.getString(Utility.STRING_DATABASE_TABLE_MARKETPLACE) + " TEXT, " +
					Utility.getString(Utility.STRING_DATABASE_TABLE_ITEMPRICE) + " TEXT" + 
					")");
			
			db.execSQL("CREATE TABLE " + Utility.getString(Utility.STRING_DATABASE_SUBTABLE_NAME) +
					"(" + 
					Utility.getString(Utility.STRING_DATABASE_SUBTABLE_ID) + " TEXT PRIMARY KEY, " +
					Utility.getString(Utility.STRING_DATABASE_SUBTABLE_USERID) + " TEXT, " +
					Utility.getString(Utility.STRING_DATABASE_SUBTABLE_STATE) + " TEXT, " +
					Utility.getString(Utility.STRING_DATABASE_SUBTABLE_SKU) + " TEXT, " +
					Utility.getString(Utility.STRING_DATABASE_SUBTABLE_UID) + " TEXT, " +
					Utility.getString(Utility.STRING_DATABASE_SUBTABLE_TOKEN) + " TEXT, " +
					Utility.getString(Utility.STRING_DATABASE_SUBTABLE_STATEVALUE) + " TEXT, " +
					Utility.getString(Utility.STRING_DATABASE_TABLE_REQUESTID) + " TEXT, " +
					Utility.getString(Utility.STRING_DATABASE_TABLE_QUANTITY) + " TEXT, " +
					Utility.getString(Utility.STRING_DATABASE_TABLE_UID) + " TEXT, " +
					Utility.getString(Utility.STRING_DATABASE_TABLE_TRID) + " TEXT, " +
					Utility.getString(Utility.STRING_DATABASE_TABLE_MARKETPLACE) + " TEXT, " +
					Utility.getString(Utility.STRING_DATABASE_TABLE_ITEMPRICE) + " TEXT" + 
					")");
			
			// The log table holds an id and one text value, filled by updateLogData, which
			// moveToLogData calls with a JSON string.
			db.execSQL("CREATE TABLE " + Utility.getString(Utility.STRING_DATABASE_TRDTABLE_NAME) +
					"(" + 
					Utility.getString(Utility.STRING_DATABASE_TRDTABLE_ID) + " TEXT PRIMARY KEY, " +
					Utility.getString(Utility.STRING_DATABASE_LOG_DATA) + " TEXT " +
					")");
		}
	}
	
	public BillingDatabase(Context context)
	{
		String dbName = "";
		
		// The file name is fixed here; a later change of server state does not switch the open
		// database.
		if (InApp.getServerState() == ModuleManager.SERVER_STATE.SANDBOX_SERVER)
		{
			dbName = Utility.getString(Utility.STRING_SANDBOX_DATABASE_NAME);
		}
		else
		{
			dbName = Utility.getString(Utility.STRING_DATABASE_NAME);
		}
		
		mDatabaseHelper = new DatabaseHelper(context, dbName);
		
		// getWritableDatabase runs onCreate or onUpgrade when needed, on the caller's thread, so
		// construction can do schema work and throws if the file cannot be opened.
		mDb = mDatabaseHelper.getWritableDatabase();
	}
	
	public void close()
	{
		// Closing the helper closes the database mDb points to, so calls on this object after
		// close() use a closed handle.
		mDatabaseHelper.close();
	}
	
	// functions for purchase data
	public synchronized void updatePurchase(String id, String userId, String token, String sku,
											String state, String receive_data, String requestId,
											String quantity, String uid, String trid, String marketplace, String itemprice)
	{
		// The id is the primary key, and replace deletes any row with that id before inserting, so
		// every column is overwritten, nulls included.
		ContentValues values = new ContentValues();
		
		values.put(Utility.getString(Utility.STRING_DATABASE_TABLE_ID), id);
		values.put(Utility.getString(Utility.STRING_DATABASE_TABLE_USERID), userId);
		values.put(Utility.getString(Utility.STRING_DATABASE_TABLE_TOKEN), token);
		values.put(Utility.getString(Utility.STRING_DATABASE_TABLE_SKU), sku);
		values.put(Utility.getString(Utility.STRING_DATABASE_TABLE_STATE), state);
		values.put(Utility.getString(Utility.STRING_DATABASE_TABLE_RECEIVE_DATA), receive_data);
		values.put(Utility.getString(Utility.STRING_DATABASE_TABLE_REQUESTID), requestId);
		values.put(Utility.getString(Utility.STRING_DATABASE_TABLE_QUANTITY), quantity);
		values.put(Utility.getString(Utility.STRING_DATABASE_TABLE_UID), uid);
		values.put(Utility.getString(Utility.STRING_DATABASE_TABLE_TRID), trid);
		values.put(Utility.getString(Utility.STRING_DATABASE_TABLE_MARKETPLACE), marketplace);
		values.put(Utility.getString(Utility.STRING_DATABASE_TABLE_ITEMPRICE), itemprice);
		
		mDb.replace(Utility.getString(Utility.STRING_DATABASE_TABLE_NAME), null, values);
	}
	
	// the billing's older form: no item price
	public void updatePurchase(String id, String userId, String token, String sku, String state, String receive_data,
											String requestId, String quantity, String uid, String trid, String marketplace)
	{
		// Passing null for the price means an existing row written through this form ends with an
		// empty price column even if an earlier write set one.
		updatePurchase(id, userId, token, sku, state, receive_data, requestId, quantity, uid, trid, marketplace, null);
	}
	
	// the verify server's answer to a row: its result code in the state, its message in the received data
	public synchronized void updatePurchaseResultCode(String id, int resultCode, String message)
	{
		ContentValues values = new ContentValues();
		
		// The code is kept as text, e.g. 200 becomes "200"; only state and received data change,
		// the other columns keep their values.
		values.put(Utility.getString(Utility.STRING_DATABASE_TABLE_STATE), String.valueOf(resultCode));
		values.put(Utility.getString(Utility.STRING_DATABASE_TABLE_RECEIVE_DATA), message);
		
		// The id is bound as an argument; when no row has that id, nothing changes.
		mDb.update(Utility.getString(Utility.STRING_DATABASE_TABLE_NAME), values, Utility.getString(Utility.STRING_DATABASE_TABLE_ID) + "=?", new String[]{id});
	}
	
	public synchronized void removeAllPurchaseData()
	{
		// Clears only the purchase table; sent and log rows stay.
		mDb.delete(Utility.getString(Utility.STRING_DATABASE_TABLE_NAME), null, null);
	}
	
	public synchronized void deletePurchase(String id)
	{
		// An id with no matching row leaves the table unchanged.
		mDb.delete(Utility.getString(Utility.STRING_DATABASE_TABLE_NAME), Utility.getString(Utility.STRING_DATABASE_TABLE_ID) + "=?", new String[]{id});
	}
	
	/**
	 * Returns one String[12] per row in the order of the columns array below: id at index 0, state
	 * at 4, item price at 11; an empty table gives a zero-length array, and rows come in whatever
	 * order SQLite returns, as there is no ORDER BY.
	 */
	public String[][] getPurchaseData()
	{
		synchronized (this)
		{
			String[] columns =
			{ Utility.getString(Utility.STRING_DATABASE_TABLE_ID), Utility.getString(Utility.STRING_DATABASE_TABLE_USERID), Utility.getString(Utility.STRING_DATABASE_TABLE_TOKEN),
					Utility.getString(Utility.STRING_DATABASE_TABLE_SKU), Utility.getString(Utility.STRING_DATABASE_TABLE_STATE), Utility.getString(Utility.STRING_DATABASE_TABLE_RECEIVE_DATA),
					Utility.getString(Utility.STRING_DATABASE_TABLE_REQUESTID), Utility.getString(Utility.STRING_DATABASE_TABLE_QUANTITY), Utility.getString(Utility.STRING_DATABASE_TABLE_UID),
					Utility.getString(Utility.STRING_DATABASE_TABLE_TRID), Utility.getString(Utility.STRING_DATABASE_TABLE_MARKETPLACE),
					Utility.getString(Utility.STRING_DATABASE_TABLE_ITEMPRICE)};
			
			
			Cursor cursor = mDb.query(Utility.getString(Utility.STRING_DATABASE_TABLE_NAME), columns, null, null, null, null, null, null);
			
			if (cursor != null)
			{
				int index = 0;
				// The array is sized from getCount before the loop, while the lock keeps this
				// object's writes out until the rows are read.
				String[][] data = new String[cursor.getCount()][12];
				
				try
				{
					while (cursor.moveToNext())
					{
						// The bound 11 matches the 12 columns requested; adding a column means
						// changing this bound and the width above together.
						for (int i = 0; i <= 11; i++)
						{
							data[index][i] = cursor.getString(i);
						}
						
						index++;
					}
					
					return data;
				}
				finally
				{
					// The cursor is closed in finally, so it is released on return and when
					// getString throws.
					if (cursor != null)
					{
						cursor.close();
					}
				}
			}
		}
		
		return null;
	}
	
	// functions for sended data
	public synchronized void updateSendedData(String id, String userId, String state, String sku, String uid, String token, String state_value,
											String requestId, String quantity, String table_uid, String table_trid, String marketplace, String itemprice)
	{
		// Parameter order differs from column order in the middle: state comes before sku and uid
		// before token, matching getSendedData's columns, where index 6 is the state value.
		ContentValues values = new ContentValues();
		
		values.put(Utility.getString(Utility.STRING_DATABASE_SUBTABLE_ID), id);
		values.put(Utility.getString(Utility.STRING_DATABASE_SUBTABLE_USERID), userId);
		values.put(Utility.getString(Utility.STRING_DATABASE_SUBTABLE_STATE), state);
		values.put(Utility.getString(Utility.STRING_DATABASE_SUBTABLE_SKU), sku);
		values.put(Utility.getString(Utility.STRING_DATABASE_SUBTABLE_UID), uid);
		values.put(Utility.getString(Utility.STRING_DATABASE_SUBTABLE_TOKEN), token);
		values.put(Utility.getString(Utility.STRING_DATABASE_SUBTABLE_STATEVALUE), state_value);
		values.put(Utility.getString(Utility.STRING_DATABASE_TABLE_REQUESTID), requestId);
		values.put(Utility.getString(Utility.STRING_DATABASE_TABLE_QUANTITY), quantity);
		values.put(Utility.getString(Utility.STRING_DATABASE_TABLE_UID), table_uid);
		values.put(Utility.getString(Utility.STRING_DATABASE_TABLE_TRID), table_trid);
		values.put(Utility.getString(Utility.STRING_DATABASE_TABLE_MARKETPLACE), marketplace);
		values.put(Utility.getString(Utility.STRING_DATABASE_TABLE_ITEMPRICE), itemprice);
		
		mDb.replace(Utility.getString(Utility.STRING_DATABASE_SUBTABLE_NAME), null, values);
	}
	
	// the billing's older form: the row's data as its state value
	public void updateSendedData(String id, String data)
	{
		// Only the id and state value are set; because replace rewrites the whole row, all other
		// columns of an existing row become null.
		updateSendedData(id, null, null, null, null, null, data, null, null, null, null, null, null);
	}
	
	public synchronized void removeAllSendedData()
	{
		// Clears only the sent table.
		mDb.delete(Utility.getString(Utility.STRING_DATABASE_SUBTABLE_NAME), null, null);
	}
	
	// one row of getPurchaseData()/getSendedData(), null when there is none
	public String[] makeSendedDataToArray(String[][] data, int index)
	{
		// Returns the stored row array itself; an index past the end gives null, while a negative
		// index or null data throws.
		return index < data.length ? data[index] : null;
	}
	
	public boolean movePurchase2LogData(String[] row)
	{
		// Index 0 is the id, since getPurchaseData and getSendedData both put it first.
		return moveToLogData(Utility.getString(Utility.STRING_DATABASE_TABLE_NAME), Utility.getString(Utility.STRING_DATABASE_TABLE_ID), row[0]);
	}
	
	public boolean moveSendedData2LogData(String[] row)
	{
		return moveToLogData(Utility.getString(Utility.STRING_DATABASE_SUBTABLE_NAME), Utility.getString(Utility.STRING_DATABASE_SUBTABLE_ID), row[0]);
	}
	
	// a verified row leaves its table for the log table, as a log server body: the market and the row's columns by name
	private synchronized boolean moveToLogData(String table, String idColumn, String id)
	{
		// A null column list selects every column, so the log records all of them under their
		// schema names.
		Cursor cursor = mDb.query(table, null, idColumn + "=?", new String[]{id}, null, null, null);
		try
		{
			// No row with that id returns false and writes no log entry.
			if (!cursor.moveToFirst())
				return false;
			// The object starts with "market":"amazon" and then takes each column's name and
			// string value; org.json drops a key whose value is null, so empty columns are absent,
			// e.g. a purchase row with every column set yields 13 keys.
			JSONObject log = new JSONObject().put("market", "amazon");
			for (int i = 0; i < cursor.getColumnCount(); i++)
				log.put(cursor.getColumnName(i), cursor.getString(i));
			// The log row takes the source row's id; purchase and sent rows sharing an id replace
			// each other's log entry, and the log is written even when the delete below removes
			// nothing.
			updateLogData(id, log.toString());
			// True only when exactly one row was deleted.
			return mDb.delete(table, idColumn + "=?", new String[]{id}) == 1;
		}
		catch (JSONException e)
		{
			// A JSON error returns false, and nothing is logged or deleted.
			return false;
		}
		finally
		{
			cursor.close();
		}
	}
	
	/**
	 * An id with no matching row leaves the table unchanged.
	 */
	public synchronized void deleteSendedData(String id)
	{
		mDb.delete(Utility.getString(Utility.STRING_DATABASE_SUBTABLE_NAME), Utility.getString(Utility.STRING_DATABASE_SUBTABLE_ID) + "=?", new String[]{id});
	}
	
	/**
	 * Same as getPurchaseData but 13 columns wide, in updateSendedData's parameter order.
	 */
	public String[][] getSendedData()
	{
		synchronized (this)
		{
			String[] columns =
			{ Utility.getString(Utility.STRING_DATABASE_SUBTABLE_ID), Utility.getString(Utility.STRING_DATABASE_SUBTABLE_USERID), Utility.getString(Utility.STRING_DATABASE_SUBTABLE_STATE),
					Utility.getString(Utility.STRING_DATABASE_SUBTABLE_SKU), Utility.getString(Utility.STRING_DATABASE_SUBTABLE_UID), Utility.getString(Utility.STRING_DATABASE_SUBTABLE_TOKEN),
					Utility.getString(Utility.STRING_DATABASE_SUBTABLE_STATEVALUE), Utility.getString(Utility.STRING_DATABASE_TABLE_REQUESTID), Utility.getString(Utility.STRING_DATABASE_TABLE_QUANTITY),
					Utility.getString(Utility.STRING_DATABASE_TABLE_UID), Utility.getString(Utility.STRING_DATABASE_TABLE_TRID),
					Utility.getString(Utility.STRING_DATABASE_TABLE_MARKETPLACE),Utility.getString(Utility.STRING_DATABASE_TABLE_ITEMPRICE)};
			
			Cursor cursor = mDb.query(Utility.getString(Utility.STRING_DATABASE_SUBTABLE_NAME), columns, null, null, null, null, null, null);
			
			if (cursor != null)
			{
				int index = 0;
				String[][] data = new String[cursor.getCount()][13];
				
				try
				{
					while (cursor.moveToNext())
					{
						for (int i = 0; i <= 12; i++)
						{
							data[index][i] = cursor.getString(i);
						}
						
						index++;
					}
					
					return data;
				}
				finally
				{
					if (cursor != null)
					{
						cursor.close();
					}
				}
			}
		}
		
		return null;
	}
	
	// functions for log data
	public synchronized void updateLogData(String id, String log)
	{
		// Replace keeps one log entry per id; writing the same id again overwrites it.
		ContentValues values = new ContentValues();
		
		values.put(Utility.getString(Utility.STRING_DATABASE_TRDTABLE_ID), id);
		values.put(Utility.getString(Utility.STRING_DATABASE_LOG_DATA), log);
		
		mDb.replace(Utility.getString(Utility.STRING_DATABASE_TRDTABLE_NAME), null, values);
	}
	
	public synchronized void deleteLogData(String id)
	{
		// Called for each log entry once it no longer needs to be kept; an unknown id changes
		// nothing.
		mDb.delete(Utility.getString(Utility.STRING_DATABASE_TRDTABLE_NAME), Utility.getString(Utility.STRING_DATABASE_TRDTABLE_ID) + "=?", new String[]{id});
	}
	
	/**
	 * Returns pairs of id and log text, one per log row, zero-length when the table is empty.
	 */
	public String[][] getLogData()
	{
		synchronized (this)
		{
			String[] columns =
			{ Utility.getString(Utility.STRING_DATABASE_TRDTABLE_ID), Utility.getString(Utility.STRING_DATABASE_LOG_DATA) };
			
			Cursor cursor = mDb.query(Utility.getString(Utility.STRING_DATABASE_TRDTABLE_NAME), columns, null, null, null, null, null, null);
			
			if (cursor != null)
			{
				int index = 0;
				String[][] data = new String[cursor.getCount()][2];
				
				try
				{
					while (cursor.moveToNext())
					{
						for (int i = 0; i <= 1; i++)
						{
							data[index][i] = cursor.getString(i);
						}
						
						index++;
					}
					
					return data;
				}
				finally
				{
					if (cursor != null)
					{
						cursor.close();
					}
				}
			}
		}
		
		return null;
	}
}
