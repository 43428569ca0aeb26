/*
 * Stores categories in the shared database and reads them back by type or by slug. Each Category
 * is rebuilt from the five columns in COLUMNS. The rows have no unique key, so inserting the same
 * category twice keeps both copies. checkIfHasData counts the rows of one type and gives 0 when
 * there are none. open() must run before any call, because db is set only there.
 */
package com.zalverel.sqlite;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;

import com.zalverel.object.Category;

import java.util.ArrayList;
import java.util.List;

public class CategoriesTable extends Table {

    static final String TABLE = "categories";
    static final String CREATE = "CREATE TABLE " + TABLE + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, category_id INTEGER, name TEXT, "
            + "slug TEXT, parent_slug TEXT, type TEXT)";
    /**
     * This order fixes the indexes fromCursor reads: 0 is category_id, and 1 to 4 go to the
     * constructor.
     */
    private static final String[] COLUMNS = {"category_id", "name", "slug", "parent_slug", "type"};

    public CategoriesTable(Context context) {
        super(context, TABLE);
    }

    public void insertItem(Category category) {
        ContentValues values = new ContentValues();
        values.put("category_id", category.id);
        values.put("name", category.name);
        values.put("slug", category.slug);
        values.put("parent_slug", category.parentSlug);
        values.put("type", category.type);
        db.insert(TABLE, null, values);
    }

    public int checkIfHasData(String type) {
        return (int) DatabaseUtils.queryNumEntries(db, TABLE, "type = ?", new String[]{type});
    }

    // The categories of that type, in the order they were stored.
    public List<Category> getWithType(String type) {
        List<Category> categories = new ArrayList<Category>();
        // Sorting by the autoincrement _id gives insertion order.
        Cursor cursor = db.query(TABLE, COLUMNS, "type = ?", new String[]{type}, null, null, "_id");
        while (cursor.moveToNext())
            categories.add(fromCursor(cursor));
        cursor.close();
        return categories;
    }

    // Null when no stored category has that slug; a null slug is read as "" (all posts).
    public Category getCategoryBySlug(String slug) {
        // With the limit of 1 and the sort by _id, a slug stored more than once returns its
        // earliest row.
        Cursor cursor = db.query(TABLE, COLUMNS, "slug = ?", new String[]{slug == null ? "" : slug}, null, null, "_id", "1");
        Category category = cursor.moveToFirst() ? fromCursor(cursor) : null;
        cursor.close();
        return category;
    }

    private static Category fromCursor(Cursor cursor) {
        // The constructor takes name, slug, parent slug and type, so the id is set afterwards.
        Category category = new Category(cursor.getString(1), cursor.getString(2), cursor.getString(3), cursor.getString(4));
        category.id = cursor.getInt(0);
        return category;
    }
}
