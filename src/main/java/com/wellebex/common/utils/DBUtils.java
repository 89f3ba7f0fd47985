/*
 * Keeps string key/value pairs, plus an extra column, in one SQLite table through a single shared
 * helper bound to the application context. getInstance builds a new helper, after closing the old
 * one, when it is asked with a different application context. Every read or write opens the
 * writable database and finds rows by key.
 */
package com.wellebex.common.utils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/** The app's key/value store in SQLite (table kv: key, value, extra). */
public class DBUtils extends SQLiteOpenHelper {

    private static DBUtils instance;
    private final Context context;

    private DBUtils(Context context) {
        super(context, "wellebex.db", null, 1);
        this.context = context;
    }

    public static synchronized DBUtils getInstance(Context context) {
        Context application = context.getApplicationContext();
        // Comparing with the application context rather than the caller's means every activity of
        // the same app reuses one instance.
        if (instance == null || instance.context != application) {
            if (instance != null) {
                instance.close();
            }
            instance = new DBUtils(application);
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // key is the primary key, so a key can hold at most one row.
        db.execSQL("CREATE TABLE kv (key TEXT PRIMARY KEY, value TEXT, extra TEXT)");
    }

    /**
     * Nothing runs on upgrade, so the kv table stays as created.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /** The value of a key, null when absent. */
    public String getValue(String key) {
        try (Cursor cursor = getDatabase().query("kv", new String[] {"value"}, "key = ?", new String[] {key}, null, null, null)) {
            // With a primary key at most one row matches, so the first row is the only value.
            return cursor.moveToFirst() ? cursor.getString(0) : null;
        }
    }

    /** Inserts a new key. */
    public void insert(String key, String value, String extra) {
        // Inserting an existing key breaks the primary key; SQLiteDatabase.insert then returns -1
        // instead of throwing, so nothing changes and no error reaches the caller.
        getDatabase().insert("kv", null, values(key, value, extra));
    }

    /** Updates a key. */
    public void update(String key, String value, String extra) {
        // A key with no row updates nothing and adds nothing; replace covers both cases.
        getDatabase().update("kv", values(key, value, extra), "key = ?", new String[] {key});
    }

    /** Inserts or replaces a key. */
    public void replace(String key, String value, String extra) {
        // CONFLICT_REPLACE deletes the row with the same key and writes the new one, so all three
        // columns take the new values.
        getDatabase().insertWithOnConflict("kv", null, values(key, value, extra), SQLiteDatabase.CONFLICT_REPLACE);
    }

    public SQLiteDatabase getDatabase() {
        return getWritableDatabase();
    }

    private static ContentValues values(String key, String value, String extra) {
        ContentValues values = new ContentValues();
        values.put("key", key);
        values.put("value", value);
        values.put("extra", extra);
        return values;
    }
}
