/*
 * Opens the user database read-only for each lookup and reads only the grade of the row with the
 * highest _id. Cursor and database are closed before returning, and every failure comes back as
 * null.
 */
package com.garsavel.handwrite.util;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;

import java.io.File;

/**
 * Reads the device's user database, the SQLite file that the device's user centre writes at
 * {@link #DB_PATH} under external storage: table {@link #TABLE} (_id INTEGER PRIMARY KEY, name
 * TEXT, grade TEXT); the row with the highest _id is the newest record.
 */
public class UserDBUtil {
    public static final String DB_PATH = "usercenter/user.db";
    public static final String TABLE = "userinfo";

    public static boolean hasLastRecord() {
        // Opens and closes the database on every call. A row whose grade is null still counts as a
        // record.
        return getUserInfoRecord() != null;
    }

    /** The newest record, or null when there is no database file, no table or no row. */
    public static UserInfoBean getUserInfoRecord() {
        File db = new File(Environment.getExternalStorageDirectory(), DB_PATH);
        if (!db.isFile()) {
            return null;
        }
        SQLiteDatabase database = null;
        Cursor c = null;
        try {
            database = SQLiteDatabase.openDatabase(db.getAbsolutePath(), null, SQLiteDatabase.OPEN_READONLY);
            // Ordering by _id DESC with a limit of 1 picks the newest row: with ids 3, 7 and 5,
            // only row 7's grade is read.
            c = database.query(TABLE, new String[]{"grade"}, null, null, null, null, "_id DESC", "1");
            if (!c.moveToFirst()) {
                return null;
            }
            UserInfoBean bean = new UserInfoBean();
            bean.setGrade(c.getString(0));
            return bean;
        } catch (RuntimeException e) {
            Logger.getLogger().e("user db: " + e);
            return null;
        } finally {
            if (c != null) {
                c.close();
            }
            if (database != null) {
                database.close();
            }
        }
    }
}
