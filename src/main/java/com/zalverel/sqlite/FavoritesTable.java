/*
 * Keeps the favourite post ids in the shared database, one row per id. Adding an id that is
 * already there does nothing, because of the UNIQUE column and CONFLICT_IGNORE. Removing an id
 * that is absent deletes nothing. open() must run first.
 */
package com.zalverel.sqlite;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

public class FavoritesTable extends Table {

    static final String TABLE = "favorites";
    static final String CREATE = "CREATE TABLE " + TABLE + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, post_id INTEGER UNIQUE)";

    public FavoritesTable(Context context) {
        super(context, TABLE);
    }

    public void insertFav(int postId) {
        ContentValues values = new ContentValues();
        values.put("post_id", postId);
        db.insertWithOnConflict(TABLE, null, values, SQLiteDatabase.CONFLICT_IGNORE);
    }

    public void removeFav(int postId) {
        db.delete(TABLE, "post_id = ?", new String[]{String.valueOf(postId)});
    }

    // The favourite post ids, in the order they were added.
    public List<Integer> getAllFav() {
        List<Integer> ids = new ArrayList<Integer>();
        // _id grows with each insert, so the ids come back in the order they were added, and an id
        // removed and added again moves to the end.
        Cursor cursor = db.query(TABLE, new String[]{"post_id"}, null, null, null, null, "_id");
        while (cursor.moveToNext())
            ids.add(cursor.getInt(0));
        cursor.close();
        return ids;
    }
}
