package com.ts.utility;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

/**
 * The player record the score screens keep: the player's name and the device key the score
 * servers know this device by, in the "player" table of the database at the given path.
 */
public class gamePlayerdb
{
	static Context context;

	static String dbPath;

	static String CREATE_TABLE_PLAYER = "create table if not exists player (id integer primary key autoincrement, name text not null, devid text not null);";

	public String name = "";

	public String devID = "";

	int id = 0;

	public static void init(Context c, String path)
	{
		context = c;
		dbPath = path;
	}

	static SQLiteDatabase getDatabase()
	{
		// Each call opens the file, creating it if needed, and makes sure the player table exists;
		// callers close it.
		SQLiteDatabase db = SQLiteDatabase.openDatabase(dbPath, null, SQLiteDatabase.CREATE_IF_NECESSARY);
		db.execSQL(CREATE_TABLE_PLAYER);
		return db;
	}

	// Loads the first player record; with none stored, name and devID stay empty.
	public void loadPlayerInfo(String path)
	{
		dbPath = path;
		SQLiteDatabase db = null;
		try
		{
			db = getDatabase();
			// Only the lowest id is read, so this device works with a single player record.
			Cursor cursor = db.rawQuery("select id, name, devid from player order by id limit 1", new String[]{});
			if (cursor.moveToFirst())
			{
				id = cursor.getInt(0);
				name = cursor.getString(1);
				devID = cursor.getString(2);
			}
			cursor.close();
		}
		catch (Exception e)
		{
		}
		if (db != null)
			db.close();
	}

	// Stores name and devID in this player's record, creating it the first time.
	public void updateScore()
	{
		SQLiteDatabase db = null;
		try
		{
			db = getDatabase();
			// id 0 means no record yet: loadPlayerInfo found none or was never called.
			if (id == 0)
			{
				// String.valueOf writes a null name or devID as "null" rather than breaking the
				// not-null columns.
				db.execSQL("INSERT INTO player VALUES(null, ?, ?)", new Object[]{String.valueOf(name), String.valueOf(devID)});
				// last_insert_rowid is per connection, so it must run on this db before it is
				// closed.
				Cursor cursor = db.rawQuery("select last_insert_rowid()", new String[]{});
				if (cursor.moveToFirst())
					id = cursor.getInt(0);
				cursor.close();
			}
			else
			{
				db.execSQL("UPDATE player SET name=?, devid=? where id=?", new Object[]{String.valueOf(name), String.valueOf(devID), id});
			}
		}
		catch (Exception e)
		{
		}
		if (db != null)
			db.close();
	}
}
