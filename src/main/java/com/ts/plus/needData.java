/*
 * Stores player score rows in the needs table of DBHelper's database and mirrors them in
 * listNeeds, with each row's _id as text in recID. Reads, and the reload after addNewRecord, go
 * through fillValues, which parses the text counts back to int. Each method closes any database it
 * opened itself, and addNewRecord leaves a caller's database open. A failing select in getNeed or
 * getNeeds creates the table from CREATE_TABLE_NEEDS.
 */
package com.ts.plus;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import java.util.ArrayList;
import java.util.List;

public class needData {
	/**
	 * One row of needs; because this is an inner class, an instance needs an enclosing needData.
	 */
	public class need {
		public String name;
		public int games_played;
		public int games_win;
		public int games_draw;
		public int hands_played;
		public int id;

		public need() {
		}

		public need(need p) {
			this.id = p.id;
			this.name = p.name;
			this.games_played = p.games_played;
			this.games_win = p.games_win;
			this.games_draw = p.games_draw;
			this.hands_played = p.hands_played;
		}
	}

	int id;
	String dbPath;
	List<String> recID = new ArrayList<String>();
	String CREATE_TABLE_NEEDS = "create table needs (_id integer primary key autoincrement, name text not null, games_played text not null, games_win text not null, games_draw text not null, hands_played text not null);";
	public List<need> listNeeds = new ArrayList<need>();
	Context oMainActivity;

	public needData(Context mc) {
		oMainActivity = mc;

	}

	/**
	 * Replaces listNeeds and recID with every row of the cursor. One leading space is stripped
	 * from each value; a null value, or a count that is not a number, throws.
	 */
	void fillValues(Cursor c) {
		c.moveToFirst();
		int len = c.getColumnCount();
		listNeeds.clear();
		recID.clear();
		String colName;
		String colValue;
		// Rows are walked by position: with three rows the positions are 0, 1 and 2, and
		// moveToNext to 3 ends the loop.
		while (c.getPosition() < c.getCount()) {
			need n = new need();
			for (int k = 0; k < len; k++) {
				colName = c.getColumnName(k);
				colValue = c.getString(k);
				if (colValue.length() > 0 && colValue.charAt(0) == ' ')
					colValue = colValue.substring(1);
				// Columns are matched by name with case ignored, so column order does not matter
				// and unknown columns are skipped.
				if (colName.equalsIgnoreCase("name"))
					n.name = colValue;
				else if (colName.equalsIgnoreCase("games_played"))
					n.games_played = Integer.parseInt(colValue);
				else if (colName.equalsIgnoreCase("games_win"))
					n.games_win = Integer.parseInt(colValue);
				else if (colName.equalsIgnoreCase("games_draw"))
					n.games_draw = Integer.parseInt(colValue);
				else if (colName.equalsIgnoreCase("hands_played"))
					n.hands_played = Integer.parseInt(colValue);
				else if (colName.equalsIgnoreCase("_id")) {
					id = Integer.parseInt(colValue);
					n.id = id;
					recID.add(colValue);
				}
			}
			listNeeds.add(n);
			c.moveToNext();
		}
	}

	/**
	 * Takes the same steps as getNeeds and reads all rows of needs into listNeeds and recID.
	 */
	public void getNeed(String needID) {

		Cursor c = null;
		DBHelper needHelper = new DBHelper(oMainActivity);
		SQLiteDatabase db = needHelper.getWritableDatabase();
		try {
			try {
				c = db.rawQuery("select * from needs", new String[0]);
				if (c != null) {
					fillValues(c);
				}

			} catch (SQLiteException e) {
				// A missing table makes the select throw, so the table is created and the lists
				// keep their old contents.
				db.execSQL(CREATE_TABLE_NEEDS);
			}
			if (c != null)
				c.close();
		} catch (Exception e) {
		}
		if (db != null)
			db.close();
	}

	public void getNeeds() {

		Cursor c = null;
		DBHelper needHelper = new DBHelper(oMainActivity);
		SQLiteDatabase db = needHelper.getWritableDatabase();
		try {
			try {
				c = db.rawQuery("select * from needs", new String[0]);

				if (c != null) {
					fillValues(c);
				}

			} catch (SQLiteException e) {
				db.execSQL(CREATE_TABLE_NEEDS);
			}
			if (c != null)
				c.close();
		} catch (Exception e) {
		}
		if (db != null)
			db.close();
	}

	/**
	 * Uses a caller's database and leaves it open, or opens and closes its own. A duplicate _id
	 * makes the insert throw; the error is dropped, nothing is written, and the lists are reloaded
	 * anyway.
	 */
	public void addNewRecord(SQLiteDatabase db, need h) {
		Cursor c;
		boolean bnew = false;
		if (db == null) {
			DBHelper needHelper = new DBHelper(oMainActivity);
			db = needHelper.getWritableDatabase();
			bnew = true;
		}
		db.beginTransaction();
		try {
			db.execSQL("INSERT INTO needs VALUES(?,?,?,?,?,?)",
					new Object[] { h.id, String.valueOf(h.name),
							String.valueOf(h.games_played), String.valueOf(h.games_win),
							String.valueOf(h.games_draw), String.valueOf(h.hands_played) });

			db.setTransactionSuccessful();
		} catch (SQLiteException e) {

		} finally {
			db.endTransaction();
		}
		c = db.rawQuery("select * from needs", new String[0]);
		if (c != null) {
			fillValues(c);
			c.close();
		}
		if (bnew == true) {
			if (db != null) {
				db.close();
			}
		}

	}

	/**
	 * Rewrites the row whose _id is h.id, and changes nothing if no row matches. A failing update
	 * ends the transaction unsuccessful, so it is rolled back.
	 */
	public void updateScore(need h) {
		DBHelper needHelper = new DBHelper(oMainActivity);
		SQLiteDatabase db = needHelper.getWritableDatabase();
		try {
			db.beginTransaction();
			db.execSQL("UPDATE needs SET name=?, games_played=?,games_win=?,games_draw=?,hands_played=? where _id=?",
					new Object[] { String.valueOf(h.name), String.valueOf(h.games_played),
							String.valueOf(h.games_win), String.valueOf(h.games_draw),
							String.valueOf(h.hands_played), h.id });
			db.setTransactionSuccessful();

		} catch (Exception e) {
		}
		if (db != null) {
			db.endTransaction();
			db.close();
		}
	}

	public void deletePlayer(int id) {
		DBHelper needHelper = new DBHelper(oMainActivity);
		SQLiteDatabase db = needHelper.getWritableDatabase();
		try {
			db.beginTransaction();
			// id is an int, so for id 5 the condition reads (_id=5). listNeeds is not reloaded
			// here; call getNeeds to refresh it.
			db.execSQL("DELETE FROM needs where (_id=" + id + ")");
			db.setTransactionSuccessful();
		} catch (Exception e) {
		}
		if (db != null) {
			db.endTransaction();
			db.close();
		}
	}
}
