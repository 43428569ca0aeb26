/*
 * Stores pages (id, title, type, url) in the shared database and lists the pages of one type in
 * insertion order. Inserts have no unique key, so storing a page twice gives two rows.
 * checkIfHasData gives the row count for a type, 0 when there are none.
 */
package com.zalverel.sqlite;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;

import com.zalverel.object.Page;

import java.util.ArrayList;
import java.util.List;

public class PagesTable extends Table {

    static final String TABLE = "pages";
    static final String CREATE = "CREATE TABLE " + TABLE + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, page_id INTEGER, title TEXT, "
            + "type TEXT, url TEXT)";

    public PagesTable(Context context) {
        super(context, TABLE);
    }

    public void insertItem(Page page) {
        ContentValues values = new ContentValues();
        values.put("page_id", page.id);
        values.put("title", page.title);
        values.put("type", page.type);
        // A null url is stored as SQL NULL and is read back as null.
        values.put("url", page.url);
        db.insert(TABLE, null, values);
    }

    public int checkIfHasData(String type) {
        return (int) DatabaseUtils.queryNumEntries(db, TABLE, "type = ?", new String[]{type});
    }

    // The pages of that type, in the order they were stored.
    public List<Page> getByType(String type) {
        List<Page> pages = new ArrayList<Page>();
        Cursor cursor = db.query(TABLE, new String[]{"page_id", "title", "type", "url"}, "type = ?", new String[]{type},
                null, null, "_id");
        while (cursor.moveToNext()) {
            // The Page constructor takes no url, so the url is set from column 3 afterwards.
            Page page = new Page(cursor.getInt(0), cursor.getString(1), cursor.getString(2));
            page.url = cursor.getString(3);
            pages.add(page);
        }
        cursor.close();
        return pages;
    }
}
