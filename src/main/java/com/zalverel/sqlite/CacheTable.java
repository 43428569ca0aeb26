/*
 * Keeps one text copy for each (type id, item id) pair in the shared database, together with the
 * time it was stored. Writing a pair again replaces the old row, and reading gives back the stored
 * content or null. open() must run before either call, because db is set only there.
 */
package com.zalverel.sqlite;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

/** Offline copies of downloaded content: typeId 1 = page content, 2 = post content. */
public class CacheTable extends Table {

    static final String TABLE = "cache";
    static final String CREATE = "CREATE TABLE " + TABLE + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, type_id INTEGER, item_id INTEGER, "
            + "content TEXT, stored_at INTEGER, UNIQUE(type_id, item_id))";

    public CacheTable(Context context) {
        super(context, TABLE);
    }

    public void insertItemWithCheck(int typeId, int id, String content) {
        ContentValues values = new ContentValues();
        values.put("type_id", typeId);
        values.put("item_id", id);
        values.put("content", content);
        values.put("stored_at", System.currentTimeMillis());
        // Through UNIQUE(type_id, item_id), CONFLICT_REPLACE deletes the earlier row and inserts a
        // new one, so stored_at becomes the new time and _id changes.
        db.insertWithOnConflict(TABLE, null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    // Null when nothing is cached.
    public String getContent(int typeId, int id) {
        Cursor cursor = db.query(TABLE, new String[]{"content"}, "type_id = ? AND item_id = ?",
                new String[]{String.valueOf(typeId), String.valueOf(id)}, null, null, null);
        // The unique pair allows at most one row, so the first row is the only one.
        String content = cursor.moveToFirst() ? cursor.getString(0) : null;
        cursor.close();
        return content;
    }
}
