package com.zalverel.sqlite;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

/** What every table shares: the app's one database, taken on open and let go on close. */
public abstract class Table {

    protected final Context context;
    protected SQLiteDatabase db;
    private final String name;

    Table(Context context, String name) {
        this.context = context;
        this.name = name;
    }

    public void open() {
        db = DatabaseHelper.getDatabase(context);
    }

    public void close() {
        db = null;
    }

    public void clearTable() {
        db.delete(name, null, null);
    }
}
