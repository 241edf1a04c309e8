/*
 * Exposes the zici table through a ContentProvider: URIs are matched by the static UriMatcher, and
 * query, insert and delete forward to the database from a DBHelper created in onCreate. Only the
 * path zici under AUTHORITIES is registered, mapped to CODE_ITEM, and other URIs throw a
 * RuntimeException. update does nothing and returns 0, and insert returns null instead of a row
 * URI, so callers cannot rely on either result.
 */
package com.garsavel.handwrite.db;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

/**
 * 作用描述：生字本内容提供器
 */
public class MyContentProvider extends ContentProvider {
    private DBHelper dbHelper;
    public static final String AUTHORITIES = "com.garsavel.zicitingxie.UriMatcher";
    public static final String TABLE_NAME_ZICI = "zici";

    public static final int CODE_ITEM = 1;

    /**
     * The content URI that matches CODE_ITEM, for callers of the resolver.
     */
    public static final Uri TABLE_EN =
            Uri.parse("content://" + AUTHORITIES + "/" + TABLE_NAME_ZICI);
    //uri匹配器对象
    public static UriMatcher uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);

    static {
        //注册uri和对应code
        uriMatcher.addURI(AUTHORITIES, TABLE_NAME_ZICI, CODE_ITEM);

    }

    @Override
    public boolean onCreate() {
        // Only builds the helper; the database file is opened lazily by the first
        // getReadableDatabase call in an operation.
        dbHelper = new DBHelper(getContext());
        return false;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        Cursor data = null;
        switch (uriMatcher.match(uri)) {
            case CODE_ITEM:
                data = db.query(TABLE_NAME_ZICI, projection, selection, selectionArgs, null, null, sortOrder);
                break;
            case 3:
                data = getCount("source");
                break;
            default:
                throw new RuntimeException("unknow uri " + uri);
        }
        return data;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // getReadableDatabase returns a writable database whenever the disk allows, which is what
        // lets insert and delete work through it.
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        switch (uriMatcher.match(uri)) {
            case CODE_ITEM:
                db.insert(TABLE_NAME_ZICI, null, values);
                break;
            default:
                throw new RuntimeException("unknow uri " + uri);
        }
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        int data = 0;
        switch (uriMatcher.match(uri)) {
            case CODE_ITEM:
                // Returns the count of rows removed; a null selection deletes every row.
                data = db.delete(TABLE_NAME_ZICI, selection, selectionArgs);
                break;
            default:
                throw new RuntimeException("unknow uri " + uri);
        }
        return data;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }

    public Cursor getCount(String column) {
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        // column is spliced into the SQL text, so it must be a plain column name; the cursor holds
        // one row with one count, for example sources A, A, B give 2.
        String sql = "SELECT COUNT (DISTINCT " + column + ") FROM " + TABLE_NAME_ZICI;
        return db.rawQuery(sql, null);
    }
}
