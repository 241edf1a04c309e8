/*
 * Creates the SQLite database holding the new-word table zici, with its column names shared
 * through NewWordHelper so other code can query with the same constants.
 */
package com.garsavel.handwrite.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 作用描述：创建生字表
 */
public class DBHelper extends SQLiteOpenHelper {

    /**
     * 表中列名的定义类
     */
    public static final class NewWordHelper{
        /**
         * _id is the row-id column name Android cursor adapters expect.
         */
        public static final String ID = "_id";
        public static final String TEXT = "text";
        public static final String PYN = "pyn";
        public static final String PINDUN= "pindun";
        public static final String SOURCE= "source";
        public static final String YANSWER= "yAnswer";
        public static final String ZUCIN= "zucin";
    }


    public DBHelper(Context context){
        // Opens zici.db at version 1; raising this number makes SQLiteOpenHelper call onUpgrade on
        // existing installs.
        super(context, "zici.db", null, 1);
    }
    public DBHelper(Context context,String name,SQLiteDatabase.CursorFactory factory,int version) {
        super(context, name, factory, version);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Columns are _id, text, pyn, pindun, zucin, source, yAnswer; text and source declare 50
        // characters and yAnswer 500, though SQLite does not enforce declared lengths.
        String createTable = "create table " + "zici" +
                "(" + NewWordHelper.ID + " integer primary key autoincrement," +
                NewWordHelper.TEXT + "  varchar(50)" + "," +
                NewWordHelper.PYN + "  integer" + "," +
                NewWordHelper.PINDUN + "  integer" + "," +
                NewWordHelper.ZUCIN + "  integer" + "," +
                NewWordHelper.SOURCE + "  varchar(50)" + "," +
                NewWordHelper.YANSWER + "  varchar(500)" + ")";

        db.execSQL(createTable);

    }

    /**
     * Empty, so a version bump leaves the existing table and data as they are.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }
}
