package com.ralnevan.rn;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.Date;

/**
 * The rich notifications stored on the device (database "ralnevan_rn.db").
 */
public class NotificationDBA {

    private static final String TABLE = "notifications";

    private final SQLiteOpenHelper helper;

    public NotificationDBA(Context pContext) {
        helper = new SQLiteOpenHelper(pContext, "ralnevan_rn.db", null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                db.execSQL("CREATE TABLE " + TABLE + " (id INTEGER PRIMARY KEY, title TEXT, content TEXT,"
                        + " date INTEGER, location TEXT, read INTEGER, deleted INTEGER DEFAULT 0)");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
    }

    /**
     * Stores a notification, unless one with its id is stored already: that one stays as it is, read or
     * not, or deleted.
     *
     * @return true when the notification was new
     */
    public boolean insertNotification(RichNotification pNotification) {
        ContentValues values = new ContentValues();
        values.put("id", pNotification.id);
        values.put("title", pNotification.title);
        values.put("content", pNotification.content);
        values.put("date", pNotification.date.getTime());
        values.put("location", pNotification.location);
        values.put("read", pNotification.read ? 1 : 0);
        try {
            return helper.getWritableDatabase().insertWithOnConflict(TABLE, null, values,
                    SQLiteDatabase.CONFLICT_IGNORE) != -1;
        } finally {
            helper.close();
        }
    }

    /**
     * @return every stored notification not deleted, oldest first
     */
    public ArrayList getAllNotifications() {
        return query("deleted = 0", null);
    }

    /**
     * @return the stored notification with that id, or null
     */
    public RichNotification getNotification(long pId) {
        ArrayList<RichNotification> found = query("deleted = 0 AND id = ?", new String[] {String.valueOf(pId)});
        return found.isEmpty() ? null : found.get(0);
    }

    /**
     * Marks the notification read.
     */
    public void markRead(long pId) {
        update(pId, "read");
    }

    /**
     * Deletes the notification. Its id stays known, so that the server's copy is not stored again.
     */
    public void deleteNotification(long pId) {
        update(pId, "deleted");
    }

    private void update(long pId, String pFlag) {
        ContentValues values = new ContentValues();
        values.put(pFlag, 1);
        try {
            helper.getWritableDatabase().update(TABLE, values, "id = ?", new String[] {String.valueOf(pId)});
        } finally {
            helper.close();
        }
    }

    public void deleteAllNotifications() {
        try {
            helper.getWritableDatabase().delete(TABLE, null, null);
        } finally {
            helper.close();
        }
    }

    private ArrayList<RichNotification> query(String selection, String[] args) {
        ArrayList<RichNotification> notifications = new ArrayList<RichNotification>();
        try {
            Cursor cursor = helper.getReadableDatabase().query(TABLE, null, selection, args, null, null, "date, id");
            while (cursor.moveToNext()) {
                notifications.add(new RichNotification(cursor.getLong(0), cursor.getString(1), cursor.getString(2),
                        new Date(cursor.getLong(3)), cursor.getString(4), cursor.getInt(5) != 0));
            }
            cursor.close();
        } finally {
            helper.close();
        }
        return notifications;
    }
}
