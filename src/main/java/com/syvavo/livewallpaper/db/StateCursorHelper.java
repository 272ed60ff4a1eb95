package com.syvavo.livewallpaper.db;

import android.database.Cursor;

/**
 * Reads a row of the state table at the cursor's current position
 */
public class StateCursorHelper {

	private Cursor cursor;

	public StateCursorHelper(Cursor cursor) {
		this.cursor = cursor;
	}

	public String getState() {
		return cursor.getString(cursor.getColumnIndexOrThrow("state"));
	}
}
