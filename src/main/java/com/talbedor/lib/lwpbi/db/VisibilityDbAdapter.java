/*
 * Stores visibility events in the Visibility table of the lwp_bi.db SQLite database, through one
 * lazily created instance that opens itself on creation. Inserts write the state's ordinal and the
 * creation time in milliseconds, and deletes go by _id. queryPastVisibilities returns only rows
 * from before the start of today, oldest first.
 */
package com.talbedor.lib.lwpbi.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.talbedor.lib.lwpbi.VisibilityState;
import com.talbedor.lib.lwpbi.utils.Funcs;

import java.util.Calendar;
import java.util.Date;

public class VisibilityDbAdapter {

	/**Static Variables*/
    private static VisibilityDbAdapter instance = null;

	/**
	 * These names must match those VisibilityState.fromCursor reads, including the CretationDate
	 * spelling.
	 */
	private final static String[] columns = {
			"_id",
			"State",
			"CretationDate"
	};

	/**Class Variables*/
	private final DataBaseHelper helper;
	private SQLiteDatabase database;

	/**Static Methods*/
	public static VisibilityDbAdapter getInstance(final Context context){
        // The Context of the first caller is the one the helper keeps for all later calls.
        if (instance == null){
            instance = new VisibilityDbAdapter(context);
            instance.open();
        }
        return instance;
    }

	/**Constructors*/
	public VisibilityDbAdapter(final Context context) {
		this.helper = new DataBaseHelper(context, "lwp_bi.db", null, 1);
	}

	/**Methods*/
    public void open() {
        try {
            // If opening for writing throws, a readable handle is used instead.
            database = helper.getWritableDatabase();
        } catch (Exception e) {
            database = helper.getReadableDatabase();
        }
    }

    private ContentValues toContentValues(VisibilityState obj) {
        ContentValues initialValues = new ContentValues();
        // The ordinal is stored, so the STATE constants must keep their order for old rows to
        // decode the same way.
        initialValues.put("State", obj.getState().ordinal());
        initialValues.put("CretationDate", obj.getCreationDate().getTime());
        return initialValues;
    }

    public Long insert(VisibilityState obj) {
        Long ret = null;
        if (obj != null) {
            Funcs.log("Inserting visibility : " + obj.getState() + " : " + obj.getCreationDate().getTime());
            ContentValues values = toContentValues(obj);
            ret = database.insert("Visibility", null, values);
        }
        return ret;
    }

    public int delete(final VisibilityState obj) {
		int ret = 0;
        if (obj != null) {
            Funcs.log("Deleting visibility id " + obj.getId());
            // The object needs an id, as set when it was loaded from the database; the return
            // value is the number of rows removed.
            ret = database.delete("Visibility", "_id=?", new String[]{obj.getId().toString()});
        }
		return ret;
	}

    public Cursor queryPastVisibilities() {
        Calendar calendar = Calendar.getInstance();
        // Clearing the hour, minute, second and millisecond of the current time gives local
        // midnight, so 15:42 on a day becomes 00:00 of that day.
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        Date today = calendar.getTime();

        Funcs.log("Getting past visibilities (before " + today.toString() + ")");
        // The cutoff is passed as a string of milliseconds, and rows from today stay in the table
        // for a later run.
        Cursor c = database.query("Visibility", columns, "CretationDate < ?", new String[]{""+today.getTime()}, null, null, "CretationDate ASC");
        Funcs.log(c.getCount() + " visibilities");

        return c;
    }
}
