/*
 * Keeps in-app billing records in a local SQLite database with three tables: purchases keyed by
 * request id, log messages keyed by their own text, and an item list keyed by item id. The
 * constructor picks the database file by server state and opens it writable at once, so the
 * helper's onCreate or onUpgrade runs then. Each table has an update method that inserts or
 * replaces one row, a delete method by key, and a getter that copies every row into a String[][]
 * whose columns follow the update method's parameter order. Every data method locks on the
 * instance, so only one of them uses mDb at a time.
 */
package com.daldavel.module.inapp.plasma;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.daldavel.module.manager.ModuleManager;

// Database, table and column names are stored encoded in Utility and looked up by index.
public class BillingDatabase {
	/**
	 * Ties schema creation and migration to the version stored in the database file:
	 * SQLiteOpenHelper calls onCreate for a new file and onUpgrade when the stored version is
	 * below DATABASE_VERSION.
	 */
	private class DatabaseHelper extends SQLiteOpenHelper{
	  	/**
	  	 * Version 3 is the schema createPurchaseTable builds; raising it needs a matching new case
	  	 * in onUpgrade.
	  	 */
	  	private static final int DATABASE_VERSION = 3;  
	  	    
	  	    public DatabaseHelper(Context context, String db_name){  
	  	        super(context, db_name, null, DATABASE_VERSION);  
	  	    }
	  	    
	  	    @Override
	  	    public void onCreate(SQLiteDatabase db){
	  	    	// A new file gets the full version-3 schema in one step, so onUpgrade never runs
	  	    	// for it.
	  	    	createPurchaseTable(db);
	  	    }
	    
			@Override
			public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
				
	            // Creates any table missing from an older file before migrating. The purchase
	            // table here gets only its first ten columns because the switch below adds the
	            // rest with ALTER TABLE, and ALTER TABLE ADD COLUMN fails on a column that already
	            // exists.
	            db.execSQL("CREATE TABLE IF NOT EXISTS " + Utility.getString(1) + "(" 
	                       	+ Utility.getString(8) 			+ " TEXT PRIMARY KEY, " 
	                         	+ Utility.getString(9) 			+ " TEXT, " 
	                         	+ Utility.getString(10) 			+ " TEXT, " 
	                         	+ Utility.getString(11) 	+ " TEXT, " 
	                         	+ Utility.getString(12) 			+ " TEXT, " 
	                         	+ Utility.getString(13) 		+ " TEXT, " 
	                         	+ Utility.getString(14) 	+ " TEXT, " 
	                         	+ Utility.getString(15) 	+ " TEXT, " 
	                         	+ Utility.getString(16) 		+ " TEXT, " 
	                         	+ Utility.getString(17) 		+ " TEXT)");
	            db.execSQL("CREATE TABLE IF NOT EXISTS " + Utility.getString(2) + "(" 
	                         	+ Utility.getString(18) 			+ " TEXT PRIMARY KEY)");
	            db.execSQL("CREATE TABLE IF NOT EXISTS " + Utility.getString(3) + "(" 
	                         	+ Utility.getString(9) 			+ " TEXT PRIMARY KEY, " 
	                         	+ Utility.getString(20) 			+ " TEXT, " 
	                         	+ Utility.getString(21) 			+ " TEXT, " 
	                         	+ Utility.getString(22) 		+ " TEXT)");
	 
	            // The cases have no break, so a version-1 file gets column 23 and then the six
	            // version-3 columns, while a version-2 file gets only the six. Support for a
	            // version 4 needs a case 3 placed after case 2.
	            switch (oldVersion) {
	                case 1:
	                    db.execSQL("ALTER TABLE " + Utility.getString(1) 	+ " ADD COLUMN " 
	                              + Utility.getString(23) 		+ " TEXT"); 
	                case 2:
	                	db.execSQL("ALTER TABLE " + Utility.getString(1) 	+ " ADD COLUMN " 
	                			+ Utility.getString(24) 				+ " TEXT");
	                	db.execSQL("ALTER TABLE " + Utility.getString(1) 	+ " ADD COLUMN " 
	                			+ Utility.getString(25) 	+ " TEXT");
	                	db.execSQL("ALTER TABLE " + Utility.getString(1) 	+ " ADD COLUMN " 
	                			+ Utility.getString(26) 		+ " TEXT");
	                	db.execSQL("ALTER TABLE " + Utility.getString(1) 	+ " ADD COLUMN " 
	                			+ Utility.getString(27) 	+ " TEXT");
	                	db.execSQL("ALTER TABLE " + Utility.getString(1) 	+ " ADD COLUMN " 
	                			+ Utility.getString(28) 	+ " TEXT");
	                	db.execSQL("ALTER TABLE " + Utility.getString(1) 	+ " ADD COLUMN " 
	                			+ Utility.getString(29) 				+ " TEXT");
	            }
			}

	        /**
	         * Uses plain CREATE TABLE without IF NOT EXISTS, so it throws if a table is already
	         * there; it is only reached from onCreate on an empty file. The 17 purchase columns
	         * here must match those written by updatePurchase and read by getPurchaseData.
	         */
	        private void createPurchaseTable(SQLiteDatabase db)
	        {
	          db.execSQL("CREATE TABLE " + Utility.getString(1) + "(" 
	                       	+ Utility.getString(8) 			+ " TEXT PRIMARY KEY, " 
	                         	+ Utility.getString(9) 			+ " TEXT, " 
	                         	+ Utility.getString(10) 			+ " TEXT, " 
	                         	+ Utility.getString(11) 	+ " TEXT, " 
	                         	+ Utility.getString(12) 			+ " TEXT, " 
	                         	+ Utility.getString(13) 		+ " TEXT, " 
	                         	+ Utility.getString(14) 	+ " TEXT, " 
	                         	+ Utility.getString(15) 	+ " TEXT, " 
	                         	+ Utility.getString(16) 		+ " TEXT, " 
	                         	+ Utility.getString(17) 		+ " TEXT, " 
	                         	+ Utility.getString(23) 	+ " TEXT, "
	                         	+ Utility.getString(24) 			+ " TEXT, "
	                         	+ Utility.getString(25) 	+ " TEXT, "
	                         	+ Utility.getString(26) 		+ " TEXT, "
	                         	+ Utility.getString(27) 	+ " TEXT, "
	                         	+ Utility.getString(28) 	+ " TEXT, "
	                         	+ Utility.getString(29) 				+ " TEXT)");
	   
	          db.execSQL("CREATE TABLE " + Utility.getString(2) + "(" 
	                         	+ Utility.getString(18) 			+ " TEXT PRIMARY KEY)");
	          db.execSQL("CREATE TABLE " + Utility.getString(3) + "(" 
	                         	+ Utility.getString(9) 			+ " TEXT PRIMARY KEY, " 
	                         	+ Utility.getString(20) 			+ " TEXT, " 
	                         	+ Utility.getString(21) 			+ " TEXT, " 
	                         	+ Utility.getString(22) 		+ " TEXT)");
	        }
	    }
	  
	    /**
	     * Opened once in the constructor and shared by every data method; close() closes it
	     * through the helper.
	     */
	    private SQLiteDatabase mDb;  
	    private DatabaseHelper mDatabaseHelper;
	    
	    public BillingDatabase(Context context)
	    {
	        String db_name;
			// Sandbox and other server states use separate database files, so their records live
			// in separate tables. The state is read only here, so a later change of server state
			// does not switch files for this object.
			if(ModuleManager.getInstance().getServerState() == ModuleManager.SERVER_STATE.SANDBOX_SERVER)
          		db_name = Utility.getString(30);
			else
				db_name = Utility.getString(0);
	        mDatabaseHelper = new DatabaseHelper(context, db_name);
	        // Opening here runs onCreate or onUpgrade on the caller's thread and throws if the
	        // file cannot be opened for writing.
	        mDb = mDatabaseHelper.getWritableDatabase();
	    }
	    
	    /**
	     * mDb is not reopened afterwards, so later calls on this object run against a closed
	     * database.
	     */
	    public void close() {
	        mDatabaseHelper.close();  
		} 
	    
	    /**
	     * Writes all 17 columns with replace (SQLite INSERT OR REPLACE). A row whose request_id
	     * already exists is deleted and rewritten in full rather than merged, and any argument
	     * passed as null is stored as NULL.
	     */
	    public synchronized void updatePurchase(String request_id, String request_item, String request_store, String request_country_code, 
	    		String request_time, String request_result, String request_transaction, String request_consumable, 
	    		String request_geargen, String request_deviceid, String request_time_local, String request_state,
	    		String request_fetched_channel, String request_fetched_store, String request_selected_channel,
	    		String request_selected_store, String request_flags)
	    {
	        ContentValues item = new ContentValues();
	        item.put(Utility.getString(8), request_id);
	        item.put(Utility.getString(9), request_item);
	        item.put(Utility.getString(10), request_store);
	        item.put(Utility.getString(11), request_country_code);
	        item.put(Utility.getString(12), request_time);
	        item.put(Utility.getString(13), request_result);
	        item.put(Utility.getString(14), request_transaction);
	        item.put(Utility.getString(15), request_consumable);
	        item.put(Utility.getString(16), request_geargen);
	        item.put(Utility.getString(17), request_deviceid);
	        item.put(Utility.getString(23), request_time_local);
	        item.put(Utility.getString(24), request_state);
	        item.put(Utility.getString(25), request_fetched_channel);
	        item.put(Utility.getString(26), request_fetched_store);
	        item.put(Utility.getString(27), request_selected_channel);
	        item.put(Utility.getString(28), request_selected_store);
	        item.put(Utility.getString(29), request_flags);
	        mDb.replace(Utility.getString(1), null, item);
	    }
	    
	    public synchronized void deletePurchase(String request_id)
	    {	    	
	    	// Removes the purchase whose key equals request_id, bound as a parameter; an unknown
	    	// id deletes nothing.
	    	mDb.delete(Utility.getString(1), 
	    			Utility.getString(8) + "=?", 
	    			new String[] { request_id });
	    } 
	    
	    /**
	     * Returns one row per stored purchase with indices 0–16 in updatePurchase's parameter
	     * order, e.g. [i][0] is request_id and [i][16] is request_flags. Row order is whatever
	     * SQLite returns, since no ORDER BY is given.
	     */
	    public synchronized String[][] getPurchaseData()
	    {
	    	String[] columns = new String[] {    
	    			Utility.getString(8), 
	    			Utility.getString(9), 
	    			Utility.getString(10), 
	            	Utility.getString(11), 
	            	Utility.getString(12), 
	            	Utility.getString(13), 
		            Utility.getString(14),
		            Utility.getString(15),
		            Utility.getString(16),
		            Utility.getString(17),
		            Utility.getString(23),
		            Utility.getString(24),
		            Utility.getString(25),
		            Utility.getString(26),
		            Utility.getString(27),
		            Utility.getString(28),
		            Utility.getString(29)
		    };
	        // With selection, grouping and order all null, this reads the whole table.
	        Cursor c = mDb.query(Utility.getString(1), columns, null, null, null, null, null, null);
	        // An empty table yields a zero-length array, not null; null is returned only when the
	        // query returns no cursor.
	        if (c!=null)
	        {
	        	int i = 0;
	        	String[][] returnValue;
	        	try
	        	{
	        		// The width 17 must equal the length of the columns array; adding a column
	        		// means changing the array, this width and the copy loop together.
	        		returnValue = new String[c.getCount()][17];
			    	  
			        while(c.moveToNext())
			        {
			        	returnValue[i][0] = c.getString(0);
			        	returnValue[i][1] = c.getString(1);	
			        	returnValue[i][2] = c.getString(2);
			        	returnValue[i][3] = c.getString(3);
			        	returnValue[i][4] = c.getString(4);
			        	returnValue[i][5] = c.getString(5);
			        	returnValue[i][6] = c.getString(6);		  	
			        	returnValue[i][7] = c.getString(7);
			        	returnValue[i][8] = c.getString(8);
			        	returnValue[i][9] = c.getString(9);
			        	returnValue[i][10] = c.getString(10);
			        	returnValue[i][11] = c.getString(11);
			        	returnValue[i][12] = c.getString(12);
			        	returnValue[i][13] = c.getString(13);
			        	returnValue[i][14] = c.getString(14);
			        	returnValue[i][15] = c.getString(15);
			        	returnValue[i][16] = c.getString(16);
			        	i++;
			        }
				}
				finally
				{
					if (c != null)
					{
						// Closing in finally releases the cursor even if a getString call throws.
						c.close();
					}
				}
	        	return returnValue;
	        }			 		
	        return null;	 	    	
	    }
	    
	    /**
	     * The message itself is the primary key, so storing the same text twice leaves a single
	     * row.
	     */
	    public synchronized void updateLogData(String message)
	    {
	        ContentValues item = new ContentValues();
	        item.put(Utility.getString(18), message);
	      
	        mDb.replace(Utility.getString(2), null, item);
	    }
	      
	    public synchronized void deleteLogData(String message)
	    {	     
	    	// Matches on the exact message text, the only column the log table has.
	    	mDb.delete(Utility.getString(2), 
	    			Utility.getString(18) + "=?", 
	    			new String[] { message });    	
	    } 

	    /**
	     * The synchronized(this) block takes the same lock as the synchronized methods, so a read
	     * cannot interleave with an update or delete. Each returned row holds one message at index
	     * 0, and an empty table gives a zero-length array.
	     */
	    public String[][] getLogData()
	    {
	    	synchronized(this) {		    		
		        String[] columns = new String[] {    
		                Utility.getString(18)
		   	   };
		        
		        Cursor c = mDb.query(Utility.getString(2), columns, null, null, null, null, null, null);
		        if (c!=null)
		        {
		        	int i = 0;
		        	String[][] returnValue;

	        		try
	        		{
			        	returnValue = new String[c.getCount()][1];
		  
			        	while(c.moveToNext())
			        	{
			        		returnValue[i][0] = c.getString(0);
			        		i++;
			        	}
					}
					finally
					{
						if (c != null)
						{
							c.close();
						}
					}

		        	return returnValue;
		        }
	    			
		        return null;
	    	}
	    }
	    
	    /**
	     * Keyed by item_id, stored under the same column name the purchase table uses for its item
	     * column. A repeated item_id replaces name, description and price together.
	     */
	    public synchronized void updateItemListData(String item_id, String item_name, String item_desc, String item_price)
	    {
	        ContentValues item = new ContentValues();
	        item.put(Utility.getString(9), item_id);
	        item.put(Utility.getString(20), item_name);
	        item.put(Utility.getString(21), item_desc);
	        item.put(Utility.getString(22), item_price);

	        mDb.replace(Utility.getString(3), null, item);
	    }
	      
	    public synchronized void deleteItemListData(String item_id)
	    {
	    	// Removes the item whose id equals item_id; an unknown id deletes nothing.
	    	mDb.delete(Utility.getString(3), 
	    			Utility.getString(9) + "=?", 
	    			new String[] { item_id });
	    } 

	    /**
	     * Returns [id, name, desc, price] per item, in updateItemListData's argument order, under
	     * the same lock as the other data methods; an empty table gives a zero-length array.
	     */
	    public String[][] getItemListData()
	    {
	    	synchronized(this) {		    		
		        String[] columns = new String[] {    
		                Utility.getString(9),
		                Utility.getString(20),
		                Utility.getString(21),
		                Utility.getString(22)
		   	   };
		        
		        Cursor c = mDb.query(Utility.getString(3), columns, null, null, null, null, null, null);
		        if (c!=null)
		        {
		        	int i = 0;
		        	String[][] returnValue;
		        	
						try
						{
							// The width 4 must equal the length of the columns array above.
							returnValue = new String[c.getCount()][4];

				        	while(c.moveToNext())
				        	{
				        		returnValue[i][0] = c.getString(0);
				        		returnValue[i][1] = c.getString(1);
				        		returnValue[i][2] = c.getString(2);
				        		returnValue[i][3] = c.getString(3);
				        		i++;
				        	}
						}
						finally
						{
							if (c != null)
							{
								c.close();
							}
						}

		        	return returnValue;
		        }
	    			
		        return null;
	    	}
	    }
}
