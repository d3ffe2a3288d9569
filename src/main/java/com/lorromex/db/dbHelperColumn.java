/*
 * Collects the database file name, the schema version, and the table and column names shared by
 * DataBaseHelper's CREATE statements and sqliteHelperUtil's queries.
 */
package com.lorromex.db;

public class dbHelperColumn {
	/**
	 * Raising this makes DataBaseHelper.onUpgrade drop and recreate all three tables the next time
	 * the database is opened.
	 */
	public static final int DATABASE_VERSION = 1; // 数据库版本，每升级一次加一
	public static final String TAG = "SQLITE";
	public static final String DATABASENAME = "yoquan.db"; // 数据库名称
	public static final String YOQUAN_TABLE = "yoquan_table";
	public static final String _ID = "_id";// 数据库编号 主键
	/**
	 * The delete methods match on c_id together with where_id; _id is only the autoincrement key.
	 */
	public static final String C_ID = "c_id";
	public static final String C_TITLE = "title";
	public static final String C_SMALL = "small_url";
	public static final String C_BIG = "big_url";
	public static final String C_PRICE = "price";
	/**
	 * Queries compare this text column with SQLite's date(), which yields YYYY-MM-DD, so stored
	 * values need that form for the expired and not-expired tests to order correctly.
	 */
	public static final String C_EXPIRY = "expiry";
	public static final String C_EXPLAINS = "explains";
	public static final String WHERE_ID = "where_id";
	public static final String WHERE_TITLE = "where_title";
	public static final String C_CACHE_SMALL_URL = "cache_small_url";
	public static final String C_CACHE_BIG_URL = "cache_big_url";
	public static final String APP_TABLE = "app_table"; 
	
	public static final String APP_ID = "app_id";// 应用编号
	public static final String APP_NAME = "app_name";//app 名字
	public static final String APP_COVER = "app_cover";//app封面
	public static final String APP_VERSION = "app_version"; //app版本号
	public static final String APP_URL = "app_url"; //app版本下载地址
	public static final String APP_EXPLAINS = "app_explains";
	public static final String APP_SIZE = "app_size";
	
	
	public static final String Business_TABLE = "business_table";
	public static final String Business_id = "business_id";
	public static final String Business_url = "business_url";
	public static final String Business_image= "business_image";
	public static final String Business_title= "business_title";
}
