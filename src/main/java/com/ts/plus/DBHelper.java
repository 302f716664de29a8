/*
 * Opens the score1.sqlite database at version 1 through SQLiteOpenHelper and creates the needs
 * table when the file is first created.
 */
package com.ts.plus;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class DBHelper extends SQLiteOpenHelper {
	private static final String DATABASE_NAME = "score1.sqlite";
	private static final int DATABASE_VERSION = 1;
	/**
	 * This must stay the same as CREATE_TABLE_NEEDS in needData, which recreates the table when a
	 * query fails.
	 */
	private static final String DATABASE_CREATE = "create table needs (_id integer primary key autoincrement, name text not null, games_played text not null, games_win text not null, games_draw text not null, hands_played text not null);";

	
	public DBHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	/**
	 * SQLiteOpenHelper calls this only when the database has no stored version yet.
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL(DATABASE_CREATE);
	}

	/**
	 * Called when DATABASE_VERSION is raised above the stored version; it logs, drops the bookmark
	 * table and reruns onCreate.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		Log.w(DBHelper.class.getName(),
				"Upgrading database from version " + oldVersion + " to "
						+ newVersion + ", which will destroy all old data");
		db.execSQL("DROP TABLE IF EXISTS bookmark");
		onCreate(db);
	}

}
