package com.zalverel.sqlite;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The one database of the app, shared by every table. The connection stays open for the life
 * of the application, so a table closing never breaks another that is still open.
 */
public class DatabaseHelper extends SQLiteOpenHelper {

    private static final String DATABASE_NAME = "zalverel.db";
    private static final int DATABASE_VERSION = 1;

    private static DatabaseHelper instance;

    private final Context appContext;

    private DatabaseHelper(Context appContext) {
        super(appContext, DATABASE_NAME, null, DATABASE_VERSION);
        this.appContext = appContext;
    }

    public static synchronized DatabaseHelper getInstance(Context context) {
        Context appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        // A new application (as in a fresh test run) gets a new helper.
        if (instance == null || instance.appContext != appContext)
            instance = new DatabaseHelper(appContext);
        return instance;
    }

    public static SQLiteDatabase getDatabase(Context context) {
        return getInstance(context).getWritableDatabase();
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(PostsTable.CREATE);
        db.execSQL(PostsCategoriesTable.CREATE);
        db.execSQL(CategoriesTable.CREATE);
        db.execSQL(PagesTable.CREATE);
        db.execSQL(UrlsTable.CREATE);
        db.execSQL(CacheTable.CREATE);
        db.execSQL(FavoritesTable.CREATE);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        for (String table : new String[]{PostsTable.TABLE, PostsCategoriesTable.TABLE, CategoriesTable.TABLE,
                PagesTable.TABLE, UrlsTable.TABLE, CacheTable.TABLE, FavoritesTable.TABLE})
            db.execSQL("DROP TABLE IF EXISTS " + table);
        onCreate(db);
    }
}
