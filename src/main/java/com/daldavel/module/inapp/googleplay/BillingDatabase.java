package com.daldavel.module.inapp.googleplay;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class BillingDatabase
{
	private final SQLiteOpenHelper helper;
	private final SQLiteDatabase db;

	public BillingDatabase(Context context)
	{
		helper = new SQLiteOpenHelper(context, Utility.getString(0), null, 1) {
			public void onCreate(SQLiteDatabase db) {
				db.execSQL("CREATE TABLE " + Utility.getString(1) + "(" + Utility.getString(19) + " TEXT PRIMARY KEY, "
					+ Utility.getString(10) + " TEXT, " + Utility.getString(12) + " INTEGER, " + Utility.getString(13) + " TEXT)");
				db.execSQL("CREATE TABLE " + Utility.getString(2) + "(" + Utility.getString(21) + " TEXT PRIMARY KEY, "
					+ Utility.getString(8) + " TEXT, " + Utility.getString(22) + " TEXT, " + Utility.getString(23) + " INTEGER, "
					+ Utility.getString(19) + " TEXT, " + Utility.getString(10) + " TEXT)");
				db.execSQL("CREATE TABLE " + Utility.getString(3) + "(" + Utility.getString(24) + " TEXT PRIMARY KEY)");
				db.execSQL("CREATE TABLE " + Utility.getString(5) + "(" + Utility.getString(25) + " TEXT PRIMARY KEY)");
			}

			public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			}
		};
		db = helper.getWritableDatabase();
	}

	public void close()
	{
		helper.close();
	}

	public synchronized void updatePurchase(String transaction, String signature, int retry, String response)
	{
		ContentValues values = new ContentValues();
		values.put(Utility.getString(19), transaction);
		values.put(Utility.getString(10), signature);
		values.put(Utility.getString(12), retry);
		values.put(Utility.getString(13), response);
		db.replace(Utility.getString(1), null, values);
	}

	public synchronized void deletePurchase(String transaction)
	{
		db.delete(Utility.getString(1), Utility.getString(19) + "=?", new String[] { transaction });
	}

	public synchronized String[][] getPurchaseData()
	{
		return query(1, Utility.getString(19), Utility.getString(10), Utility.getString(12), Utility.getString(13));
	}

	public synchronized void updateSendedData(String key, String pid, String additionalInfo, int state, String transaction, String signature)
	{
		ContentValues values = new ContentValues();
		values.put(Utility.getString(21), key);
		values.put(Utility.getString(8), pid);
		values.put(Utility.getString(22), additionalInfo);
		values.put(Utility.getString(23), state);
		values.put(Utility.getString(19), transaction);
		values.put(Utility.getString(10), signature);
		db.replace(Utility.getString(2), null, values);
	}

	public synchronized void deleteSendedData(String key)
	{
		db.delete(Utility.getString(2), Utility.getString(21) + "=?", new String[] { key });
	}

	public synchronized String[][] getSendedData()
	{
		return query(2, Utility.getString(21), Utility.getString(8), Utility.getString(22), Utility.getString(23),
			Utility.getString(19), Utility.getString(10));
	}

	public synchronized void updateLogData(String data)
	{
		insert(3, 24, data);
	}

	public synchronized void deleteLogData(String data)
	{
		db.delete(Utility.getString(3), Utility.getString(24) + "=?", new String[] { data });
	}

	public synchronized String[][] getLogData()
	{
		return query(3, Utility.getString(24));
	}

	public synchronized void updateHistoryData(String orders)
	{
		insert(5, 25, orders);
	}

	private void insert(int table, int column, String value)
	{
		ContentValues values = new ContentValues();
		values.put(Utility.getString(column), value);
		db.replace(Utility.getString(table), null, values);
	}

	private String[][] query(int table, String... columns)
	{
		Cursor c = db.query(Utility.getString(table), columns, null, null, null, null, null);
		try {
			String[][] rows = new String[c.getCount()][columns.length];
			for (int i = 0; c.moveToNext(); i++)
				for (int j = 0; j < columns.length; j++)
					rows[i][j] = c.getString(j);
			return rows;
		} finally {
			c.close();
		}
	}
}
