/*
 * Stores saved links (address and title) in the shared database and lists them in insertion order.
 * insertUrl does not check for repeats, so hasUrl is the way to tell whether an address is already
 * stored. checkIfHasData gives the total number of rows. open() must run first.
 */
package com.zalverel.sqlite;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;

import com.zalverel.object.URL;

import java.util.ArrayList;
import java.util.List;

public class UrlsTable extends Table {

    static final String TABLE = "urls";
    static final String CREATE = "CREATE TABLE " + TABLE + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, url TEXT, title TEXT)";

    public UrlsTable(Context context) {
        super(context, TABLE);
    }

    public boolean hasUrl(String url) {
        // True when at least one row has exactly this address.
        return DatabaseUtils.queryNumEntries(db, TABLE, "url = ?", new String[]{url}) > 0;
    }

    public void insertUrl(String url, String title) {
        ContentValues values = new ContentValues();
        values.put("url", url);
        values.put("title", title);
        db.insert(TABLE, null, values);
    }

    public int checkIfHasData() {
        return (int) DatabaseUtils.queryNumEntries(db, TABLE);
    }

    public List<URL> getAllUrl() {
        List<URL> urls = new ArrayList<URL>();
        // Sorting by the autoincrement _id gives insertion order.
        Cursor cursor = db.query(TABLE, new String[]{"url", "title"}, null, null, null, null, "_id");
        while (cursor.moveToNext())
            urls.add(new URL(cursor.getString(0), cursor.getString(1)));
        cursor.close();
        return urls;
    }
}
