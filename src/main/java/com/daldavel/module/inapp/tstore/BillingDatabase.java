/*
 * Stores in-app purchase records and a separate list of log identifiers in an on-device SQLite
 * database. Every table and column name is fetched at run time through Utility.getString, so the
 * schema text is built in the same way wherever it is used. The constructor picks the database
 * file from the server state and opens it writable at once, running the helper's create or upgrade
 * path if needed. The public read and write methods share the one open handle and lock on this
 * object. close() ends that handle, so it should be the last call.
 */
package com.daldavel.module.inapp.tstore;

import static com.daldavel.module.inapp.tstore.Utility.*;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.daldavel.module.inapp.InApp;
import com.daldavel.module.manager.ModuleManager;

public class BillingDatabase
{
    /**
     * Opened once in the constructor and reused by every query. It stays valid only until close()
     * is called.
     */
    private SQLiteDatabase mDb;
    private DatabaseHelper mDatabaseHelper;

    /**
     * Schema version 2 has a purchase table with eleven text columns, including the order column,
     * plus a one-column log table.
     */
    private class DatabaseHelper extends SQLiteOpenHelper {

        public DatabaseHelper(Context context, String databaseName) {
            // Passing version 2 makes the framework call onCreate for a new file and onUpgrade for
            // a file stored at a lower version.
            super(context, databaseName, null, 2);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            createPurchaseTable(db);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // Recreates the tables with their version-1 layout, which has no order column, in case
            // the file lacks them. The ALTER below then brings either case to the same
            // eleven-column shape.
            db.execSQL("CREATE TABLE IF NOT EXISTS "
                    + Utility.getString(STRING_DATABASE_TABLE_NAME) + "("
                    + Utility.getString(STRING_DATABASE_ID)
                    + " TEXT PRIMARY KEY, "
                    + Utility.getString(STRING_DATABASE_PID)
                    + " TEXT, "
                    + Utility.getString(STRING_DATABASE_QUANTITY)
                    + " TEXT, "
                    + Utility.getString(STRING_DATABASE_UID)
                    + " TEXT, "
                    + Utility.getString(STRING_DATABASE_TRANSACTION)
                    + " TEXT, "
                    + Utility.getString(STRING_DATABASE_RESULT)
                    + " TEXT, "
                    + Utility.getString(STRING_DATABASE_ERROR_VALUE)
                    + " TEXT, "
                    + Utility.getString(STRING_DATABASE_ERROR_CODE)
                    + " TEXT, "
                    + Utility.getString(STRING_DATABASE_ERROR_MSG)
                    + " TEXT, "
                    + Utility.getString(STRING_DATABASE_RECEIVE_DATA)
                    + " TEXT)");
            db.execSQL("CREATE TABLE IF NOT EXISTS "
                    + Utility.getString(STRING_DATABASE_SUBTABLE_NAME) + "("
                    + Utility.getString(STRING_DATABASE_LOG_DATA)
                    + " TEXT PRIMARY KEY)");
            // Only a version-1 file gets the order column added. For example, an upgrade from 1 to
            // 2 runs both CREATE IF NOT EXISTS statements and then this ALTER.
            if (oldVersion == 1) {
                db.execSQL("ALTER TABLE " + Utility.getString(STRING_DATABASE_TABLE_NAME) + " ADD COLUMN " + Utility.getString(STRING_DATABASE_ORDERVALUE) + " TEXT");
            }
        }

        /**
         * Plain CREATE without IF NOT EXISTS is fine here because onCreate runs only for a
         * database that has no tables yet.
         */
        private void createPurchaseTable(SQLiteDatabase db) {
            db.execSQL("CREATE TABLE "
                    + Utility.getString(STRING_DATABASE_TABLE_NAME) + "("
                    + Utility.getString(STRING_DATABASE_ID)
                    + " TEXT PRIMARY KEY, "
                    + Utility.getString(STRING_DATABASE_PID)
                    + " TEXT, "
                    + Utility.getString(STRING_DATABASE_QUANTITY)
                    + " TEXT, "
                    + Utility.getString(STRING_DATABASE_UID)
                    + " TEXT, "
                    + Utility.getString(STRING_DATABASE_TRANSACTION)
                    + " TEXT, "
                    + Utility.getString(STRING_DATABASE_RESULT)
                    + " TEXT, "
                    + Utility.getString(STRING_DATABASE_ERROR_VALUE)
                    + " TEXT, "
                    + Utility.getString(STRING_DATABASE_ERROR_CODE)
                    + " TEXT, "
                    + Utility.getString(STRING_DATABASE_ERROR_MSG)
                    + " TEXT, "
                    + Utility.getString(STRING_DATABASE_RECEIVE_DATA)
                    + " TEXT, "
                    + Utility.getString(STRING_DATABASE_ORDERVALUE) + " TEXT)");
            db.execSQL("CREATE TABLE "
                    + Utility.getString(STRING_DATABASE_SUBTABLE_NAME) + "("
                    + Utility.getString(STRING_DATABASE_LOG_DATA)
                    + " TEXT PRIMARY KEY)");
        }
    }

    /**
     * Sandbox and live purchases go to differently named database files, so records from one
     * server state never mix with the other. The state is read once, so a later change of server
     * state does not switch the open file.
     */
    public BillingDatabase(Context context) {
        String databaseName;
        if (InApp.getServerState() == ModuleManager.SERVER_STATE.SANDBOX_SERVER) {
            databaseName = Utility.getString(STRING_SANDBOX_DATABASE_NAME);
        }
        else {
            databaseName = Utility.getString(STRING_DATABASE_NAME);
        }
        mDatabaseHelper = new DatabaseHelper(context, databaseName);
        // Opens or creates the file right away, which triggers onCreate or onUpgrade during
        // construction rather than on first use.
        mDb = mDatabaseHelper.getWritableDatabase();
    }

    /**
     * Closing the helper also closes mDb, so any later call on this object fails.
     */
    public void close() {
        mDatabaseHelper.close();
    }

    /**
     * Writes one complete purchase row keyed by id. replace is INSERT OR REPLACE, so an existing
     * row with the same id is overwritten in full. Any null argument is stored as SQL NULL.
     */
    public synchronized void updatePurchase(String id, String pid,
            String quantity, String uid, String transaction, String result,
            String errorValue, String errorCode, String errorMsg,
            String receiveData, String orderValue) {
        ContentValues values = new ContentValues();

        values.put(Utility.getString(STRING_DATABASE_ID), id);
        values.put(Utility.getString(STRING_DATABASE_PID), pid);
        values.put(Utility.getString(STRING_DATABASE_QUANTITY), quantity);
        values.put(Utility.getString(STRING_DATABASE_UID), uid);
        values.put(Utility.getString(STRING_DATABASE_TRANSACTION), transaction);
        values.put(Utility.getString(STRING_DATABASE_RESULT), result);
        values.put(Utility.getString(STRING_DATABASE_ERROR_VALUE), errorValue);
        values.put(Utility.getString(STRING_DATABASE_ERROR_CODE), errorCode);
        values.put(Utility.getString(STRING_DATABASE_ERROR_MSG), errorMsg);
        values.put(Utility.getString(STRING_DATABASE_RECEIVE_DATA), receiveData);
        values.put(Utility.getString(STRING_DATABASE_ORDERVALUE), orderValue);

        mDb.replace(Utility.getString(STRING_DATABASE_TABLE_NAME), null, values);
    }

    /**
     * Deletes by primary key with a bound argument. An id with no matching row deletes nothing and
     * raises no error.
     */
    public synchronized void deletePurchase(String id) {
        mDb.delete(Utility.getString(STRING_DATABASE_TABLE_NAME),
                Utility.getString(STRING_DATABASE_ID) + "=?", new String[] {
                    id
                });
    }

    /**
     * Returns one String[11] per stored purchase. The positions follow the columns array below: 0
     * is id, 1 is pid, and so on through 10 for the order value. No ORDER BY is given, so row
     * order is whatever SQLite yields.
     */
    public synchronized String[][] getPurchaseData() {
        String[] columns = {
                Utility.getString(STRING_DATABASE_ID),
                Utility.getString(STRING_DATABASE_PID),
                Utility.getString(STRING_DATABASE_QUANTITY),
                Utility.getString(STRING_DATABASE_UID),
                Utility.getString(STRING_DATABASE_TRANSACTION),
                Utility.getString(STRING_DATABASE_RESULT),
                Utility.getString(STRING_DATABASE_ERROR_VALUE),
                Utility.getString(STRING_DATABASE_ERROR_CODE),
                Utility.getString(STRING_DATABASE_ERROR_MSG),
                Utility.getString(STRING_DATABASE_RECEIVE_DATA),
                Utility.getString(STRING_DATABASE_ORDERVALUE)
        };
        // Stays null only when the query returns no cursor. An empty table gives a zero-length
        // array instead.
        String receiveData[][] = null;
        Cursor cursor = mDb.query(Utility.getString(STRING_DATABASE_TABLE_NAME), columns, null, null,
                null, null, null, null);
        if (cursor == null)
            return receiveData;
        // The outer size comes from getCount before the loop runs. The loop writes exactly that
        // many rows, and index counts them from 0.
        receiveData = new String[cursor.getCount()][11];
        int index = 0;
        try {
            while (cursor.moveToNext()) {
                receiveData[index][0] = cursor.getString(0);
                receiveData[index][1] = cursor.getString(1);
                receiveData[index][2] = cursor.getString(2);
                receiveData[index][3] = cursor.getString(3);
                receiveData[index][4] = cursor.getString(4);
                receiveData[index][5] = cursor.getString(5);
                receiveData[index][6] = cursor.getString(6);
                receiveData[index][7] = cursor.getString(7);
                receiveData[index][8] = cursor.getString(8);
                receiveData[index][9] = cursor.getString(9);
                receiveData[index][10] = cursor.getString(10);
                index++;
            }
        } finally {
            if (cursor != null)
                cursor.close();
        }
        return receiveData;
    }

    /**
     * The log id is the table's only column and its primary key, so recording the same id twice
     * leaves a single row.
     */
    public synchronized void updateLogData(String id) {
        ContentValues values = new ContentValues();

        values.put(Utility.getString(STRING_DATABASE_LOG_DATA), id);
        mDb.replace(Utility.getString(STRING_DATABASE_SUBTABLE_NAME), null, values);
    }

    /**
     * Removes one log id by exact match. An unknown id is ignored.
     */
    public synchronized void deleteLogData(String id) {
        mDb.delete(Utility.getString(STRING_DATABASE_SUBTABLE_NAME),
                Utility.getString(STRING_DATABASE_LOG_DATA) + "=?", new String[] {
                    id
                });
    }

    /**
     * The explicit synchronized block locks the same monitor as the synchronized methods, so reads
     * never overlap writes made through this object.
     */
    public String[][] getLogData() {
        synchronized (this) {
            String[] columns = {
                    Utility.getString(STRING_DATABASE_LOG_DATA)
            };
            Cursor cursor = mDb.query(Utility.getString(STRING_DATABASE_SUBTABLE_NAME), columns, null, null,
                    null, null, null, null);
            if (cursor == null)
                return null;
            // Each entry is a one-element array holding a log id. An empty table yields a
            // zero-length outer array.
            String receiveData[][] = new String[cursor.getCount()][1];
            int index = 0;
            try {
                while (cursor.moveToNext()) {
                    receiveData[index][0] = cursor.getString(0);
                    index++;
                }
            } finally {
                if (cursor != null)
                    cursor.close();
            }
            return receiveData;
        }
    }
}
