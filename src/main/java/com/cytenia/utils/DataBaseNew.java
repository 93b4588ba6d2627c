/*
 * Keeps applist.db, a single table, and open() must run before any query or write. Lookups bind
 * the package name and status as arguments. The two Unique queries group by packagename, so
 * duplicate rows of one package come back as one row. updateAppList and delete act on every row
 * that has the given package name.
 */
package com.cytenia.utils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The installed app list. Callers read its cursors by position: 0 _id, 1 packagename,
 * 2 status ("1" locked, "0" unlocked), 3 label, 4 appflag, 5 type ("system" or "user").
 */
public class DataBaseNew {

    private static final String DATABASE_NAME = "applist.db";
    private static final int DATABASE_VERSION = 1;
    private static final String TABLE = "applist";

    private final DbHelper helper;
    private SQLiteDatabase db;

    public DataBaseNew(Context context) {
        helper = new DbHelper(context);
    }

    public void open() {
        db = helper.getWritableDatabase();
    }

    public void close() {
        helper.close();
    }

    public Cursor getPackageList() {
        // Every row of the table; the caller closes the cursor.
        return db.query(TABLE, null, null, null, null, null, null);
    }

    public Cursor getPackageList(String packagename) {
        // Every row of the package, including duplicates.
        return db.query(TABLE, null, "packagename=?", new String[]{packagename}, null, null, null);
    }

    public Cursor getPackageListUnique(String status) {
        // GROUP BY packagename collapses duplicates. For example, two rows for com.a with status
        // "1" give a single cursor row.
        return db.query(TABLE, null, "status=?", new String[]{status}, "packagename", null, null);
    }

    public Cursor getPackageListUnique(String packagename, String status) {
        // Returns at most one row, so a count above zero tells the caller the package has that
        // status.
        return db.query(TABLE, null, "packagename=? AND status=?", new String[]{packagename, status}, "packagename", null, null);
    }

    /**
     * Inserts without looking for an existing row, so calling it twice for one package stores two
     * rows. Returns the row id, or -1 on failure.
     */
    public long inserAppList(String packagename, String status, String label, String appflag, String type) {
        ContentValues values = new ContentValues();
        values.put("packagename", packagename);
        values.put("status", status);
        values.put("label", label);
        values.put("appflag", appflag);
        values.put("type", type);
        return db.insert(TABLE, null, values);
    }

    public void updateAppList(String packagename, String status) {
        ContentValues values = new ContentValues();
        values.put("status", status);
        // Sets the status on every row of the package; the number of rows changed is not returned.
        db.update(TABLE, values, "packagename=?", new String[]{packagename});
    }

    public void delete(String packagename) {
        // Removes every row of the package, duplicates included.
        db.delete(TABLE, "packagename=?", new String[]{packagename});
    }

    private static class DbHelper extends SQLiteOpenHelper {

        DbHelper(Context context) {
            super(context, DATABASE_NAME, null, DATABASE_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            // The column order here fixes the cursor positions that callers read by index. A
            // column added anywhere but the end would shift those positions.
            db.execSQL("CREATE TABLE " + TABLE + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, packagename TEXT,"
                    + " status TEXT, label TEXT, appflag TEXT, type TEXT)");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }
}
