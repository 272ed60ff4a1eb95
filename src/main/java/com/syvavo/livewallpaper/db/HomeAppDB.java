package com.syvavo.livewallpaper.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The scenario's local store: the state of each layer (the state machine of its interactions),
 * the schedules that ran and the remote episodes that were fetched. Every save is written at once.
 */
public class HomeAppDB {

	private static final String DATABASE_NAME = "homeapp.db";
	private static final int DATABASE_VERSION = 1;

	private final DataBaseHelper helper;
	private SQLiteDatabase database;

	public HomeAppDB(Context context) {
		this.helper = new DataBaseHelper(context);
	}

	public void open() {
		database = helper.getWritableDatabase();
	}

	/**
	 * Safe to call when open() failed or was never called.
	 */
	public void close() {
		helper.close();
	}

	/**
	 * The stored row of the layer (columns layer, state), none when it has no state yet.
	 */
	public Cursor queryState(String layer) {
		return database.query("state", new String[] { "layer", "state" }, "layer = ?", new String[] { layer },
				null, null, null);
	}

	public void saveState(String layer, String state) {
		ContentValues values = new ContentValues();
		values.put("layer", layer);
		values.put("state", state);
		database.insertWithOnConflict("state", null, values, SQLiteDatabase.CONFLICT_REPLACE);
	}

	public void saveSchedule(int action, long timestamp, long delay, String layer) {
		ContentValues values = new ContentValues();
		values.put("action", action);
		values.put("timestamp", timestamp);
		values.put("delay", delay);
		values.put("layer", layer);
		database.insert("schedule", null, values);
	}

	public void saveEpisode(int episode) {
		ContentValues values = new ContentValues();
		values.put("episode", episode);
		values.put("saved_at", System.currentTimeMillis());
		database.insert("episode", null, values);
	}

	/**
	 * Every save is written at once, so there is nothing left to write.
	 */
	public void persist() {
	}

	/**
	 * The stored state of the layer, null when it has none.
	 */
	public static String getState(Context context, String layer) {
		HomeAppDB db = new HomeAppDB(context);
		try {
			db.open();
			Cursor c = db.queryState(layer);
			try {
				return c.moveToFirst() ? new StateCursorHelper(c).getState() : null;
			} finally {
				c.close();
			}
		} finally {
			db.close();
		}
	}

	public static void setState(Context context, String layer, String state) {
		HomeAppDB db = new HomeAppDB(context);
		try {
			db.open();
			db.saveState(layer, state);
		} finally {
			db.close();
		}
	}

	public static void deleteState(Context context, String layer) {
		HomeAppDB db = new HomeAppDB(context);
		try {
			db.open();
			db.database.delete("state", "layer = ?", new String[] { layer });
		} finally {
			db.close();
		}
	}

	/**
	 * The last episode saved, -1 when none was.
	 */
	public static int getLastEpisode(Context context) {
		HomeAppDB db = new HomeAppDB(context);
		try {
			db.open();
			Cursor c = db.database.query("episode", new String[] { "episode" }, null, null, null, null,
					"_id DESC", "1");
			try {
				return c.moveToFirst() ? c.getInt(0) : -1;
			} finally {
				c.close();
			}
		} finally {
			db.close();
		}
	}

	private static class DataBaseHelper extends SQLiteOpenHelper {

		DataBaseHelper(Context context) {
			super(context, DATABASE_NAME, null, DATABASE_VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			db.execSQL("CREATE TABLE state (_id INTEGER PRIMARY KEY AUTOINCREMENT, layer TEXT NOT NULL UNIQUE, state TEXT)");
			db.execSQL("CREATE TABLE schedule (_id INTEGER PRIMARY KEY AUTOINCREMENT, action INTEGER, timestamp INTEGER, delay INTEGER, layer TEXT)");
			db.execSQL("CREATE TABLE episode (_id INTEGER PRIMARY KEY AUTOINCREMENT, episode INTEGER, saved_at INTEGER)");
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		}
	}
}
