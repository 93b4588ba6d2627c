/*
 * Two tables of the same shape, one for images and one for videos, each mapping a file name to a
 * path. Every insert appends a row, lookups return the newest path recorded for a name, and
 * deletes remove every row of that name. open() must run before any other call.
 */
package com.cytenia.utils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Where hidden photos and videos came from: their file name and original path.
 */
public class MediaDB {

    private static final String DATABASE_NAME = "media.db";
    private static final int DATABASE_VERSION = 1;
    private static final String TABLE_IMAGE = "image";
    private static final String TABLE_VIDEO = "video";

    private final DbHelper helper;
    private SQLiteDatabase db;

    public MediaDB(Context context) {
        helper = new DbHelper(context);
    }

    public void open() {
        db = helper.getWritableDatabase();
    }

    public void close() {
        helper.close();
    }

    public void insertImage(String name, String path) {
        // No check for an existing name, so hiding a second file under a recorded name adds
        // another row; path() then returns the newer one.
        insert(TABLE_IMAGE, name, path);
    }

    public void insertVideo(String name, String path) {
        insert(TABLE_VIDEO, name, path);
    }

    public String originalPath(String name) {
        // Returns null when the name was never recorded.
        return path(TABLE_IMAGE, name);
    }

    public String originalPathVideo(String name) {
        return path(TABLE_VIDEO, name);
    }

    public void deletePath(String name) {
        // Removes all image rows of the name, older duplicates included.
        db.delete(TABLE_IMAGE, "name=?", new String[]{name});
    }

    public void deletePathVideo(String name) {
        db.delete(TABLE_VIDEO, "name=?", new String[]{name});
    }

    private void insert(String table, String name, String path) {
        ContentValues values = new ContentValues();
        values.put("name", name);
        values.put("path", path);
        // The insert result is ignored; if the insert fails, no row exists and path() later
        // returns null for that name.
        db.insert(table, null, values);
    }

    /**
     * The most recently recorded path for the name, or null when none is recorded.
     */
    private String path(String table, String name) {
        String path = null;
        // Sorting by _id descending with a limit of "1" picks the latest insert, since
        // autoincrement ids only grow. For example, rows (1, "a.jpg", "/x") and (2, "a.jpg", "/y")
        // give "/y".
        Cursor cursor = db.query(table, new String[]{"path"}, "name=?", new String[]{name}, null, null, "_id DESC", "1");
        if (cursor.moveToFirst()) {
            path = cursor.getString(0);
        }
        // Closed whether or not a row was found.
        cursor.close();
        return path;
    }

    private static class DbHelper extends SQLiteOpenHelper {

        DbHelper(Context context) {
            super(context, DATABASE_NAME, null, DATABASE_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL("CREATE TABLE " + TABLE_IMAGE + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT, path TEXT)");
            db.execSQL("CREATE TABLE " + TABLE_VIDEO + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT, path TEXT)");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }
}
