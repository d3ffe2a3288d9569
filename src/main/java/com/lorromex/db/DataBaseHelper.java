/*
 * Creates and upgrades the local SQLite file whose name and version come from dbHelperColumn,
 * defining three tables: cached coupon rows, recommended apps, and businesses with an image stored
 * as a blob.
 */
package com.lorromex.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DataBaseHelper extends SQLiteOpenHelper {

    public DataBaseHelper(Context context) { 
        super(context, dbHelperColumn.DATABASENAME, null, dbHelperColumn.DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) { 
        // These column names must match the strings in dbHelperColumn, because sqliteHelperUtil
        // looks them up with getColumnIndexOrThrow, which throws on any mismatch.
        String sql = "create table yoquan_table (_id INTEGER PRIMARY KEY AUTOINCREMENT ,"
                + "c_id INTEGER," + "title text," + "small_url text,"
                + "big_url text," + "price text," + "expiry text," + "explains text,"
                + "where_id INTEGER," + "cache_small_url text," + "cache_big_url text" +");";
        db.execSQL(sql);
        String sql_app =  "create table app_table(_id INTEGER PRIMARY KEY AUTOINCREMENT,app_id text,app_name text,app_cover text,"
        		   +"  app_version text,"
        		   + "  app_url text," +
        		   " app_explains text ," +
        		   "app_size text); ";
        db.execSQL(sql_app);
        // business_image is a BLOB, so the raw image bytes are kept in the row itself rather than
        // as a path.
        String sql_business =  "create table business_table(_id INTEGER PRIMARY KEY AUTOINCREMENT,business_id text,business_url text," +
        		"business_image BLOB," +
        		"  business_title text ); ";
        db.execSQL(sql_business);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) { 
        // This runs when DATABASE_VERSION is raised. Every table is dropped and rebuilt empty, so
        // all cached coupons, apps and businesses are discarded rather than migrated.
        String sql = "DROP TABLE IF EXISTS  yoquan_table";
        String sql_app = "DROP TABLE IF EXISTS  app_table";
        String sql_business = "DROP TABLE IF EXISTS  business_table";
        db.execSQL(sql);
        db.execSQL(sql_app);
        db.execSQL(sql_business);
        onCreate(db);
    }
}
