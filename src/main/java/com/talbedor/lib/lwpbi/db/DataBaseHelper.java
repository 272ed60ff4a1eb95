package com.talbedor.lib.lwpbi.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Creates the Visibility table that VisibilityDbAdapter reads and writes.
 */
public class DataBaseHelper extends SQLiteOpenHelper {

    public DataBaseHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // The CretationDate spelling is the one the adapter and VisibilityState use.
        db.execSQL("CREATE TABLE Visibility (_id INTEGER PRIMARY KEY AUTOINCREMENT, State INTEGER, CretationDate INTEGER)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS Visibility");
        onCreate(db);
    }
}
