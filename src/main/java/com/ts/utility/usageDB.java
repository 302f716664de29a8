/*
 * Stores string values by key in a SQLite table named keyvalue, in a database file opened straight
 * from the static dbPath, which setPath must set before any read or write. getValue queries the
 * rows for a key and scans them with fillValues. It creates the table or a default row when either
 * is missing, and deletes earlier rows for the key. fillValues hands the scanned row ids to
 * getValue through the shared static recID list, so calls must not overlap. DBHelper declares the
 * same schema through SQLiteOpenHelper under DATABASE_NAME.
 */
package com.ts.utility;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class usageDB 
{

	static Context context;
	
	
	public class DBHelper extends SQLiteOpenHelper 
	{

	
	private static final int DATABASE_VERSION = 1;
	
	public static final String DATABASE_CREATE = 
	"create table keyvalue (id integer primary key autoincrement, key text not null, value text not null);";
	
    public DBHelper(Context context) 
    {
          // DATABASE_NAME is read here, so init must run before a helper is built for the chosen
          // name.
          super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) 
    {
          db.execSQL(DATABASE_CREATE);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) 
    {
          Log.w(DBHelper.class.getName(), "Upgrading database from version " +oldVersion + " to " +newVersion +", which will destroy all old data");
          db.execSQL("DROP TABLE IF EXISTS keyvalue");
          onCreate(db);
    }
	}

	
	public static String DATABASE_NAME = "score";
	
	/**
	 * Holds the row ids from the latest fillValues call; each call clears it, and getValue reads
	 * it right after its query.
	 */
	static List<String> recID = new ArrayList<String>();
	
	static String CREATE_TABLE_KEYVALUE = "create table keyvalue (id integer primary key autoincrement, key text not null, value text not null);";
	
	public static String dbPath ;
	
	public static void setPath(String path)
	{
		dbPath = path;
	}
	
	public static void init(Context c, String dbName)
	{
		context = c;
		
		DATABASE_NAME = dbName;
	}
	
	
	// Returns the value stored for key and collects the ids of the rows scanned into recID
	static String fillValues(Cursor c, String key)
	{
		String v = "";
		
		String k = "";
		
		c.moveToFirst();
		int cnt = c.getColumnCount();
		
		recID.clear();
		// For example, with columns id, key, value and a first row (7, "a", "x") looked up with
		// key "a": id 7 is added, k becomes "a", v becomes "x", and the inner break ends the row.
		// The check below then stops the scan, leaving recID as [7].
		while (c.getPosition() < c.getCount())
		{
			for (int ii=0; ii<cnt; ii++)
			{
				String columnName = c.getColumnName(ii);
				String val  =  c.getString(ii);
				
				if (columnName.equalsIgnoreCase("key"))
					k = val;
				
				// The key column comes before value in the table, so k is already set when value
				// is reached; the match ignores case.
				if (columnName.equalsIgnoreCase("value") && k.equalsIgnoreCase(key))
				{
					v = val;
					break;
				}
				
				if (columnName.equalsIgnoreCase("id"))
				{
					recID.add(val);
				}
			}
			
			// A row whose value is "" counts as not found, so the scan goes on to the next row.
			if (v.compareToIgnoreCase("") != 0)
				break;
			
			if (!c.moveToNext())
				break; 
		}
		
		return v;
	}

	public static SQLiteDatabase getDatabase()
	{
		SQLiteDatabase db = SQLiteDatabase.openDatabase(dbPath, null, SQLiteDatabase.CREATE_IF_NECESSARY);
		
		return db;
	}
	
	public static String getValue(String key, String defValue)
	{
		String ans = "";
		
		String selectQuery = "";
		
		SQLiteDatabase db = null;
		Cursor cursor = null;
		
		try
		{
			selectQuery = "select * from keyvalue where key=?";
			
			db = getDatabase();
			
			try
			{
				// String.valueOf turns a null key into the text "null".
				cursor  = db.rawQuery(selectQuery, new String[]{String.valueOf(key)});
				
				if (cursor != null)
				{
					ans = fillValues(cursor, key);
				}
			}
			catch(SQLiteException e)
			{
				// table is missing: create it and store the default value
				db.execSQL(CREATE_TABLE_KEYVALUE);
				ans = addNewRecord(db, key, defValue);
			}
			
			// remove duplicate records, keeping the one whose value was returned
			int rSize = recID.size();
			// The scan stops at that row, so its id is the last one; only the ids before it are deleted.
			if (rSize > 1)
			{
				db.beginTransaction();
				
				// Stops one short of the end, so the last scanned id survives.
				for (int ii=0; ii < recID.size() - 1; ii++)
				{
					String id = recID.get(ii);
					if (id.equalsIgnoreCase("") == false)
					{
						String delQuery = "DELETE FROM keyvalue WHERE id=" + id;
						
						db.execSQL(delQuery);
					}
				}

				db.setTransactionSuccessful();
				db.endTransaction();
				
				// Opens a second connection and writes ans to every remaining row with this key.
				updateValue(key, ans);
			}
			else if (recID.size() == 0)
			{
					// No scanned rows means the key is absent, so a row holding defValue is
					// inserted.
					ans = addNewRecord(db, key, defValue);
			}
			
				
			if (cursor != null)
				cursor.close();
		}
		catch(Exception e)
		{
		}
		
		if (db != null)
			db.close();
		
		// An empty result, including one left by a swallowed exception, falls back to defValue.
		if (ans.compareToIgnoreCase("") == 0)
			ans = defValue;
		
		return ans;
	}
	
	static String addNewRecord(SQLiteDatabase db, String key, String defValue)
	{
		String ans = defValue;
		
			db.beginTransaction();
			String sQuery = "INSERT INTO keyvalue VALUES(null, ? , ?)";
			db.execSQL(sQuery, new Object[]{String.valueOf(key), String.valueOf(defValue)});
			db.setTransactionSuccessful();
			db.endTransaction();
			
			
			// Reads the whole table rather than just this key. recID therefore collects the ids of
			// every row scanned up to the first row whose key matches, ignoring case.
			String selectQuery = "select * from keyvalue";
			Cursor cursor  = db.rawQuery(selectQuery, new String[]{});
			if (cursor != null)
			{
				ans = fillValues(cursor, key);
				cursor.close();
			}
			

		return ans;
	}
	
	public static void updateValue(String key, String value)
	{
		SQLiteDatabase db = null;
		try
		{
			db = getDatabase();
			db.beginTransaction();
			
			String sQuery = "UPDATE keyvalue SET value=? where key=?";
			// The parameters follow placeholder order: the new value first, then the key.
			db.execSQL(sQuery, new Object[]{String.valueOf(value), String.valueOf(key)});
			db.setTransactionSuccessful();
		}
		catch (Exception e) 
		{
		}
		
		if (db != null)
		{
			// If an exception came before setTransactionSuccessful, ending the transaction here
			// rolls back the update.
			db.endTransaction();
			db.close();
		}
		
	}
}
