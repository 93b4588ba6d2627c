/*
 * Wraps a SQLiteOpenHelper for applock.db. open() must run before fetchAll, insert or delete,
 * since db stays null until then. Table names and where clauses are passed through from the caller
 * as raw SQL.
 */
package com.cytenia.utils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The locked apps: table getapppackage holds one row (packagename, flag) per locked package, the
 * rows the lock services poll.
 */
public class DataBase {

    private static final String DATABASE_NAME = "applock.db";
    private static final int DATABASE_VERSION = 1;

    private final DbHelper helper;
    private SQLiteDatabase db;

    public DataBase(Context context) {
        helper = new DbHelper(context);
    }

    public void open() {
        // On first use, getWritableDatabase creates the file and runs onCreate.
        db = helper.getWritableDatabase();
    }

    public void close() {
        // Closes the helper's connection, but db still points at it, so callers must call open()
        // again before the next query.
        helper.close();
    }

    public Cursor fetchAll(String table) {
        // Returns all columns and all rows. The caller owns the cursor and must close it.
        return db.query(table, null, null, null, null, null, null);
    }

    public long insert(String table, ContentValues values) {
        // Returns the new row id, or -1 when SQLite rejects the row.
        return db.insert(table, null, values);
    }

    public void delete(String table, String where) {
        // where is raw SQL with no bound arguments; a null where deletes every row in the table.
        db.delete(table, where, null);
    }

    private static class DbHelper extends SQLiteOpenHelper {

        DbHelper(Context context) {
            super(context, DATABASE_NAME, null, DATABASE_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL("CREATE TABLE getapppackage (_id INTEGER PRIMARY KEY AUTOINCREMENT, packagename TEXT, flag TEXT)");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }
}
