/*
 * Wraps the SQLite database built by DataBaseHelper with methods that store, list and delete
 * coupon rows, recommended-app rows and business rows, turning cursor rows into Business, App and
 * BussinessItem objects and turning objects back into ContentValues. Each method that touches the
 * database opens it through open() or read(), keeps the handle in the shared mSqliteDB field, and
 * closes it before returning, so no call depends on an earlier one leaving it open. addAllQuan and
 * every delete method run inside one transaction and return false when any statement inserts or
 * removes nothing.
 */
package com.lorromex.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.lorromex.pojo.App;
import com.lorromex.pojo.Business;
import com.lorromex.pojo.BussinessItem;

import java.util.ArrayList;
import java.util.LinkedList;

public class sqliteHelperUtil {
    /**
     * Starts as null and is set by open() or read() at the start of each call; between calls it
     * refers to a database that has already been closed.
     */
    private SQLiteDatabase mSqliteDB = null; 
    private DataBaseHelper dbHelper;
    
    public sqliteHelperUtil(Context context) {
        dbHelper = new DataBaseHelper(context);
    }
    
    /**
     * open() and read() overwrite mSqliteDB without closing any earlier handle, so each database
     * method calls exactly one of them and pairs it with close().
     */
    private void open() { 
        mSqliteDB = dbHelper.getWritableDatabase();
    }
    private void close() {
        mSqliteDB.close();
    }
    private void read() { 
        mSqliteDB = dbHelper.getReadableDatabase();
    } 
    /**
     * Inserts every value set into the coupon table in one transaction. Example: with three
     * entries where the second insert returns -1, the method returns false before
     * setTransactionSuccessful, so endTransaction in finally rolls back the first insert too and
     * the table is unchanged. An empty list commits nothing and returns true.
     */
    public boolean addAllQuan(ArrayList<ContentValues> lstContentValues){
        open(); 
        mSqliteDB.beginTransaction();        
        try {
            int numValues = lstContentValues.size();
            for (int i = 0; i < numValues; i++) {
                // insert returns -1 on failure, so a negative result marks the row that failed.
                if (mSqliteDB.insert(dbHelperColumn.YOQUAN_TABLE, null, lstContentValues.get(i)) < 0){
                    return false;
                }
            }
            mSqliteDB.setTransactionSuccessful();
            return true;
        } finally {
            // endTransaction must run before close(). It commits only if setTransactionSuccessful
            // was reached; otherwise it rolls back.
            mSqliteDB.endTransaction();
            close(); 
        }
    }
    /**
     * Deletes coupons whose expiry sorts before today's date(). A return of false means no row had
     * expired, and the rollback then undoes nothing.
     */
    public boolean deleteGuoqi(){
        open(); 
        mSqliteDB.beginTransaction();
        try{
            String whereClause = dbHelperColumn.C_EXPIRY + "<date()";
            int affectRows = mSqliteDB.delete(dbHelperColumn.YOQUAN_TABLE, whereClause, null);
            if (affectRows <= 0){                  
                return false;
            }           
            mSqliteDB.setTransactionSuccessful();
            return true;
        } finally {
            mSqliteDB.endTransaction();
            close();
        }
    }
    /**
     * Returns every expired coupon in the order SQLite yields them. The first row is read after
     * moveToFirst and the rest in the moveToNext loop, so each row is mapped once. On an empty
     * result both calls return false and the list stays empty.
     */
    public LinkedList<Business> findAllGuoqi(){
        read();   
        String sql="select * from "+ dbHelperColumn.YOQUAN_TABLE +" where  "+dbHelperColumn.C_EXPIRY+"<date()";
        Cursor cursor = null;
        LinkedList<Business> lstBu = new LinkedList<Business>(); 
        try{
            cursor = mSqliteDB.rawQuery(sql, null);
            boolean hasFirst = cursor.moveToFirst();
            if (hasFirst){ 
                Business bs = new Business();
                bs.id = cursor.getInt(cursor.getColumnIndexOrThrow(dbHelperColumn.C_ID));
                bs.title = cursor.getString(cursor.getColumnIndexOrThrow(dbHelperColumn.C_TITLE));
                bs.small = cursor.getString(cursor.getColumnIndexOrThrow(dbHelperColumn.C_SMALL));
                bs.big = cursor.getString(cursor.getColumnIndexOrThrow(dbHelperColumn.C_BIG));
                bs.price = cursor.getString(cursor.getColumnIndexOrThrow(dbHelperColumn.C_PRICE));
                bs.expiry = cursor.getString(cursor.getColumnIndexOrThrow(dbHelperColumn.C_EXPIRY));
                bs.explains = cursor.getString(cursor.getColumnIndexOrThrow(dbHelperColumn.C_EXPLAINS));
                bs.whereId = cursor.getInt(cursor.getColumnIndexOrThrow(dbHelperColumn.WHERE_ID));
                bs.cacheSmallUrl = cursor.getString(cursor.getColumnIndexOrThrow(dbHelperColumn.C_CACHE_SMALL_URL));
                bs.cacheBigUrl = cursor.getString(cursor.getColumnIndexOrThrow(dbHelperColumn.C_CACHE_BIG_URL));
                lstBu.add(bs); 
            }
            while (cursor.moveToNext()){ 
                Business bs = new Business();
                bs.id = cursor.getInt(cursor.getColumnIndexOrThrow(dbHelperColumn.C_ID));
                bs.title = cursor.getString(cursor.getColumnIndexOrThrow(dbHelperColumn.C_TITLE));
                bs.small = cursor.getString(cursor.getColumnIndexOrThrow(dbHelperColumn.C_SMALL));
                bs.big = cursor.getString(cursor.getColumnIndexOrThrow(dbHelperColumn.C_BIG));
                bs.price = cursor.getString(cursor.getColumnIndexOrThrow(dbHelperColumn.C_PRICE));
                bs.expiry = cursor.getString(cursor.getColumnIndexOrThrow(dbHelperColumn.C_EXPIRY));
                bs.explains = cursor.getString(cursor.getColumnIndexOrThrow(dbHelperColumn.C_EXPLAINS));
                bs.whereId = cursor.getInt(cursor.getColumnIndexOrThrow(dbHelperColumn.WHERE_ID));
                bs.cacheSmallUrl = cursor.getString(cursor.getColumnIndexOrThrow(dbHelperColumn.C_CACHE_SMALL_URL));
                bs.cacheBigUrl = cursor.getString(cursor.getColumnIndexOrThrow(dbHelperColumn.C_CACHE_BIG_URL));
                lstBu.add(bs);
            }
        } finally {
            cursor.close();
            close();     
        }       
        return lstBu;
       
    }
    /**
     * Returns coupons for one where_id whose expiry is today or later, with the newest c_id first.
     * Example: whereId 3 gives the clause where_id=3 and expiry>=date(), so a coupon expiring
     * today is still included.
     */
    public LinkedList<Business> findAllNotOutOfDate(int whereId){
        read();     
        // This projection lists the ten columns the Business mapping reads; a column left out here
        // would make getColumnIndexOrThrow throw below.
        String[] str = new String[]{dbHelperColumn.C_ID, dbHelperColumn.C_TITLE, dbHelperColumn.C_SMALL, dbHelperColumn.C_BIG,
                dbHelperColumn.C_PRICE, dbHelperColumn.C_EXPIRY, dbHelperColumn.C_EXPLAINS, dbHelperColumn.WHERE_ID,
                dbHelperColumn.C_CACHE_SMALL_URL, dbHelperColumn.C_CACHE_BIG_URL};
        Cursor cursor = null;
        LinkedList<Business> lstBu = new LinkedList<Business>(); 
        try {
            String whereClause = dbHelperColumn.WHERE_ID + "="+whereId+" and "+dbHelperColumn.C_EXPIRY+">=date()";
            cursor = mSqliteDB.query(dbHelperColumn.YOQUAN_TABLE, str, whereClause, null, null, null,
                    dbHelperColumn.C_ID + " Desc");
            boolean hasFirst = cursor.moveToFirst();
            if (hasFirst){ 
                Business bs = new Business();
                bs.id = cursor.getInt(cursor.getColumnIndexOrThrow(dbHelperColumn.C_ID));
                bs.title = cursor.getString(cursor.getColumnIndexOrThrow(dbHelperColumn.C_TITLE));
                bs.small = cursor.getString(cursor.getColumnIndexOrThrow(dbHelperColumn.C_SMALL));
                bs.big = cursor.getString(cursor.getColumnIndexOrThrow(dbHelperColumn.C_BIG));
                bs.price = cursor.getString(cursor.getColumnIndexOrThrow(dbHelperColumn.C_PRICE));
                bs.expiry = cursor.getString(cursor.getColumnIndexOrThrow(dbHelperColumn.C_EXPIRY));
                bs.explains = cursor.getString(cursor.getColumnIndexOrThrow(dbHelperColumn.C_EXPLAINS));
                bs.whereId = cursor.getInt(cursor.getColumnIndexOrThrow(dbHelperColumn.WHERE_ID));
                bs.cacheSmallUrl = cursor.getString(cursor.getColumnIndexOrThrow(dbHelperColumn.C_CACHE_SMALL_URL));
                bs.cacheBigUrl = cursor.getString(cursor.getColumnIndexOrThrow(dbHelperColumn.C_CACHE_BIG_URL)); 
                lstBu.add(bs); 
            }
            while (cursor.moveToNext()){ 
                Business bs = new Business();
                bs.id = cursor.getInt(cursor.getColumnIndexOrThrow(dbHelperColumn.C_ID));
                bs.title = cursor.getString(cursor.getColumnIndexOrThrow(dbHelperColumn.C_TITLE));
                bs.small = cursor.getString(cursor.getColumnIndexOrThrow(dbHelperColumn.C_SMALL));
                bs.big = cursor.getString(cursor.getColumnIndexOrThrow(dbHelperColumn.C_BIG));
                bs.price = cursor.getString(cursor.getColumnIndexOrThrow(dbHelperColumn.C_PRICE));
                bs.expiry = cursor.getString(cursor.getColumnIndexOrThrow(dbHelperColumn.C_EXPIRY));
                bs.explains = cursor.getString(cursor.getColumnIndexOrThrow(dbHelperColumn.C_EXPLAINS));
                bs.whereId = cursor.getInt(cursor.getColumnIndexOrThrow(dbHelperColumn.WHERE_ID));
                bs.cacheSmallUrl = cursor.getString(cursor.getColumnIndexOrThrow(dbHelperColumn.C_CACHE_SMALL_URL));
                bs.cacheBigUrl = cursor.getString(cursor.getColumnIndexOrThrow(dbHelperColumn.C_CACHE_BIG_URL));
                lstBu.add(bs);
            }
        } finally {
            cursor.close();
            close();   
        }        
        return lstBu;
       
    }    
    
    /**
     * Unlike findAllNotOutOfDate, this keeps expired rows and sorts by c_id in ascending order.
     */
    public LinkedList<Business> findAllByWhereId(int whereId){
        read();   
        String sql="select * from "+ dbHelperColumn.YOQUAN_TABLE +" where where_id="+whereId+" order by c_id asc"; 
        Cursor cursor = null;
        LinkedList<Business> lstBu = new LinkedList<Business>(); 
        try{
            cursor = mSqliteDB.rawQuery(sql, null);
            boolean hasFirst = cursor.moveToFirst();
            if (hasFirst){ 
                Business bs = new Business();
                bs.id = cursor.getInt(cursor.getColumnIndexOrThrow(dbHelperColumn.C_ID));
                bs.title = cursor.getString(cursor.getColumnIndexOrThrow(dbHelperColumn.C_TITLE));
                bs.small = cursor.getString(cursor.getColumnIndexOrThrow(dbHelperColumn.C_SMALL));
                bs.big = cursor.getString(cursor.getColumnIndexOrThrow(dbHelperColumn.C_BIG));
                bs.price = cursor.getString(cursor.getColumnIndexOrThrow(dbHelperColumn.C_PRICE));
                bs.expiry = cursor.getString(cursor.getColumnIndexOrThrow(dbHelperColumn.C_EXPIRY));
                bs.explains = cursor.getString(cursor.getColumnIndexOrThrow(dbHelperColumn.C_EXPLAINS));
                bs.whereId = cursor.getInt(cursor.getColumnIndexOrThrow(dbHelperColumn.WHERE_ID));
                bs.cacheSmallUrl = cursor.getString(cursor.getColumnIndexOrThrow(dbHelperColumn.C_CACHE_SMALL_URL));
                bs.cacheBigUrl = cursor.getString(cursor.getColumnIndexOrThrow(dbHelperColumn.C_CACHE_BIG_URL));
                lstBu.add(bs); 
            }
            while (cursor.moveToNext()){ 
                Business bs = new Business();
                bs.id = cursor.getInt(cursor.getColumnIndexOrThrow(dbHelperColumn.C_ID));
                bs.title = cursor.getString(cursor.getColumnIndexOrThrow(dbHelperColumn.C_TITLE));
                bs.small = cursor.getString(cursor.getColumnIndexOrThrow(dbHelperColumn.C_SMALL));
                bs.big = cursor.getString(cursor.getColumnIndexOrThrow(dbHelperColumn.C_BIG));
                bs.price = cursor.getString(cursor.getColumnIndexOrThrow(dbHelperColumn.C_PRICE));
                bs.expiry = cursor.getString(cursor.getColumnIndexOrThrow(dbHelperColumn.C_EXPIRY));
                bs.explains = cursor.getString(cursor.getColumnIndexOrThrow(dbHelperColumn.C_EXPLAINS));
                bs.whereId = cursor.getInt(cursor.getColumnIndexOrThrow(dbHelperColumn.WHERE_ID));
                bs.cacheSmallUrl = cursor.getString(cursor.getColumnIndexOrThrow(dbHelperColumn.C_CACHE_SMALL_URL));
                bs.cacheBigUrl = cursor.getString(cursor.getColumnIndexOrThrow(dbHelperColumn.C_CACHE_BIG_URL));
                lstBu.add(bs);
            }
        } finally {
            if (!cursor.isClosed()){
                cursor.close();
            }
            close();   
        }       
        return lstBu;
       
    }
    
    /**
     * Returns every coupon row with no filter or ordering. It reads with moveToNext alone, which
     * starts from before the first row, and it returns an ArrayList rather than a LinkedList.
     */
    public ArrayList<Business> findAll(){
        read();   
        String sql="select * from "+ dbHelperColumn.YOQUAN_TABLE;
        Cursor cursor = null;
        ArrayList<Business> lstBu = new ArrayList<Business>(); 
        try{
            cursor = mSqliteDB.rawQuery(sql, null);        
            while (cursor.moveToNext()){ 
                Business bs = new Business();
                bs.id = cursor.getInt(cursor.getColumnIndexOrThrow(dbHelperColumn.C_ID));
                bs.title = cursor.getString(cursor.getColumnIndexOrThrow(dbHelperColumn.C_TITLE));
                bs.small = cursor.getString(cursor.getColumnIndexOrThrow(dbHelperColumn.C_SMALL));
                bs.big = cursor.getString(cursor.getColumnIndexOrThrow(dbHelperColumn.C_BIG));
                bs.price = cursor.getString(cursor.getColumnIndexOrThrow(dbHelperColumn.C_PRICE));
                bs.expiry = cursor.getString(cursor.getColumnIndexOrThrow(dbHelperColumn.C_EXPIRY));
                bs.explains = cursor.getString(cursor.getColumnIndexOrThrow(dbHelperColumn.C_EXPLAINS));
                bs.whereId = cursor.getInt(cursor.getColumnIndexOrThrow(dbHelperColumn.WHERE_ID));
                bs.cacheSmallUrl = cursor.getString(cursor.getColumnIndexOrThrow(dbHelperColumn.C_CACHE_SMALL_URL));
                bs.cacheBigUrl = cursor.getString(cursor.getColumnIndexOrThrow(dbHelperColumn.C_CACHE_BIG_URL));
                lstBu.add(bs);
            }
        } finally {
            if (!cursor.isClosed()){
                cursor.close();
            }
            close();  
        }        
        return lstBu;
       
    }
    
    /**
     * Empties the coupon table. A return of false means the table was already empty, not that the
     * delete failed.
     */
    public boolean clearDataBaseCache(){
        open();
        mSqliteDB.beginTransaction();  
        try
        {
            int affectRows = mSqliteDB.delete(dbHelperColumn.YOQUAN_TABLE, null, null);
            if (affectRows <= 0){                  
                return false;
            }
            mSqliteDB.setTransactionSuccessful();
            return true;
        } finally {
            mSqliteDB.endTransaction();
            close();
        }
    }
    
    /**
     * Deletes each given coupon by c_id and where_id in one transaction. Example: for two items
     * where the second matches no row, the method returns false and the first deletion is rolled
     * back as well. An empty list returns true.
     */
    public boolean deleteInfo(LinkedList<Business> lstbs){
        open();
        mSqliteDB.beginTransaction(); 
        try
        {            
            int size = lstbs.size();
            for (int i = 0; i < size; i++){   
                Business bs = lstbs.get(i);
                String whereClause = dbHelperColumn.C_ID + "="
                        + bs.id + " and " + dbHelperColumn.WHERE_ID + "=" + bs.whereId;
                int affectRows = mSqliteDB.delete(dbHelperColumn.YOQUAN_TABLE, whereClause, null);
                if (affectRows <= 0){                  
                    return false;
                }                 
            }
            mSqliteDB.setTransactionSuccessful();
            return  true;
        } finally {
            mSqliteDB.endTransaction();
            close();
        }      
    }

    /**
     * Deletes the coupon that matches both keys, and returns false when no row matches.
     */
    public boolean deleteSolaQuan(int whereId, int id){
        open();
        mSqliteDB.beginTransaction();
        try{
            String whereClause = dbHelperColumn.C_ID + "=" + id + " and " + dbHelperColumn.WHERE_ID
                    + "=" + whereId;
            int affectRows = mSqliteDB.delete(dbHelperColumn.YOQUAN_TABLE, whereClause, null);
            if (affectRows <= 0){                   
                return false;
            } 
            mSqliteDB.setTransactionSuccessful();
            return true;
        } finally {
            mSqliteDB.endTransaction();
            close();
        }        
    }

    /**
     * Removes all coupons of one where_id, and returns false when that where_id had none.
     */
    public boolean deleteInfoByWhereId(int whereId){
        open();
        mSqliteDB.beginTransaction();
        try{
            String whereClause = dbHelperColumn.WHERE_ID + "=" + whereId;
            int affectRows = mSqliteDB.delete(dbHelperColumn.YOQUAN_TABLE, whereClause, null);
            if (affectRows <= 0){                   
                return false;
            } 
            mSqliteDB.setTransactionSuccessful();
            return true;
        } finally {
            mSqliteDB.endTransaction();
            close();
        }
       
    }
    
    
    /**
     * Inserts one app row without a transaction. insert returns -1 on failure and a new
     * autoincrement row id is at least 1, so the <= 0 test catches only failure. app_id has no
     * unique constraint, so inserting the same app twice adds two rows.
     */
    public boolean insertApp(ContentValues c) {
        open();
        if (mSqliteDB.insert(dbHelperColumn.APP_TABLE, null, c) <= 0){
            close();
            return false; 
        }
        close();
        return true;
    }
    
    /**
     * Builds the full App list from the app table, then closes the cursor and the database; unlike
     * querryApp, it hands back plain objects.
     */
    public ArrayList<App> querryApp_() {
    	open();
        String sql = "select *  from  "+dbHelperColumn.APP_TABLE;
        // This opens the writable handle although it only reads, and the cursor is fully consumed
        // before close() below.
        Cursor cc = mSqliteDB.rawQuery(sql, null);
        ArrayList<App> applist = new ArrayList<App>();
        while (cc.moveToNext()) {
        	App app = new App();
        	app.setApp_id(cc.getString(cc.getColumnIndexOrThrow(dbHelperColumn.APP_ID)));
            app.setApp_cover(cc.getString(cc.getColumnIndexOrThrow(dbHelperColumn.APP_COVER)));
            app.setApp_explains(cc.getString(cc.getColumnIndexOrThrow(dbHelperColumn.APP_EXPLAINS)));
            app.setApp_name(cc.getString(cc.getColumnIndexOrThrow(dbHelperColumn.APP_NAME)));
            app.setApp_size(cc.getString(cc.getColumnIndexOrThrow(dbHelperColumn.APP_SIZE)));
            app.setApp_url(cc.getString(cc.getColumnIndexOrThrow(dbHelperColumn.APP_URL)));
            app.setApp_version(cc.getString(cc.getColumnIndexOrThrow(dbHelperColumn.APP_VERSION)));
            applist.add(app);
        }
        if (!cc.isClosed()) {
            cc.close();
        }
        close();
        return applist;
    }
    
    /**
     * Returns the raw cursor over the app table after the database has already been closed. The
     * caller reads it from the already filled window and must close it.
     */
    public Cursor querryApp() {
    	open();
    	String sql = "select *  from  "+dbHelperColumn.APP_TABLE;
    	Cursor cc = mSqliteDB.rawQuery(sql, null);
    	// runs the query before the database is closed
    	cc.getCount();
    	close();
    	return cc;
    }
    
    public ArrayList<BussinessItem> querryBusiness() {
    	open();
    	String sql = "select *  from  "+dbHelperColumn.Business_TABLE;
    	Cursor cc = mSqliteDB.rawQuery(sql, null);
    	// getCount runs the query, so count is the number of business rows and each index from 0
    	// to count-1 is a valid moveToPosition target.
    	int count = cc.getCount();
    	Log.v("count ", " count :"+count);
        ArrayList<BussinessItem> bussinesslist = new  ArrayList<BussinessItem>();
        for (int i = 0; i < count; i++) {
        	cc.moveToPosition(i);
        	BussinessItem bussiness = new BussinessItem();
        	bussiness.setBusiness_id(cc.getString(cc.getColumnIndexOrThrow(dbHelperColumn.Business_id)));
        	// The image comes back as the stored byte array.
        	bussiness.setBusiness_image(cc.getBlob(cc.getColumnIndexOrThrow(dbHelperColumn.Business_image)));
        	bussiness.setBusiness_title(cc.getString(cc.getColumnIndexOrThrow(dbHelperColumn.Business_title)));
        	bussiness.setBusiness_url(cc.getString(cc.getColumnIndexOrThrow(dbHelperColumn.Business_url)));
        	bussinesslist.add(bussiness);
		}
        cc.close();
        close();
        Log.v("bussinesslist ", " bussinesslist size :"+bussinesslist.size());
        return bussinesslist;
    }
    
    
    
    /**
     * Inserts or updates one app, keyed by app_id. If a row exists, it is updated only when the
     * stored version text differs: a stored 1.0 and an incoming 1.1 rewrites every column, while
     * equal versions leave the row untouched even if the name or url changed. With no row, a new
     * one is inserted. The insert and update results are not checked.
     */
    public void updataAppMeg(App app) {
    	open();
        ContentValues contentValues = appMeg(app);
        String[] args = { String.valueOf(app.getApp_id()) };
        String sql = "select *  from  "+dbHelperColumn.APP_TABLE + " where " + dbHelperColumn.APP_ID + " =?";
        Cursor cc = mSqliteDB.rawQuery(sql, args);
        // app_id is not unique, so several rows can match; only the first one's version is
        // compared, while the update touches every matching row.
        if (cc.getCount() > 0) {
            cc.moveToFirst();
            String appversion = cc.getString(cc.getColumnIndexOrThrow(dbHelperColumn.APP_VERSION));
            if (!appversion.equals(app.getApp_version())) {
            	mSqliteDB.update(dbHelperColumn.APP_TABLE, contentValues, dbHelperColumn.APP_ID + "=?", args);
            }
        } else {
        	mSqliteDB.insert(dbHelperColumn.APP_TABLE, null, contentValues);
        }
        cc.close();
        close();
    }
    /**
     * Maps every App field onto its app_table column; updataAppMeg uses the result both for the
     * update and for the insert.
     */
    public ContentValues appMeg(App app) {
        ContentValues contentValues = new ContentValues();
        contentValues.put(dbHelperColumn.APP_ID, app.getApp_id());
        contentValues.put(dbHelperColumn.APP_COVER, app.getApp_cover());
        contentValues.put(dbHelperColumn.APP_EXPLAINS, app.getApp_explains());
        contentValues.put(dbHelperColumn.APP_NAME, app.getApp_name());
        contentValues.put(dbHelperColumn.APP_SIZE, app.getApp_size());
        contentValues.put(dbHelperColumn.APP_URL, app.getApp_url());
        contentValues.put(dbHelperColumn.APP_VERSION, app.getApp_version());
        return contentValues;
    }
    
    
    
    /**
     * Stores one business, including its image bytes, with no transaction and no check for an
     * existing business_id, so repeated calls add duplicate rows.
     */
    public boolean insertBusiness(BussinessItem business) {
        open();
        ContentValues contentValues = new ContentValues();
        contentValues.put(dbHelperColumn.Business_title, business.getBusiness_title());
        contentValues.put(dbHelperColumn.Business_id, business.getBusiness_id());
        contentValues.put(dbHelperColumn.Business_url, business.getBusiness_url());
        contentValues.put(dbHelperColumn.Business_image, business.getBusiness_image());
        if (mSqliteDB.insert(dbHelperColumn.Business_TABLE, null, contentValues) <= 0){
            close();
            return false;
        }
        close();
        return true; 
    }

    /**
     * Deletes every row with the given business_id through a bound argument, and returns false
     * when none matched.
     */
    public boolean deleteBusiness(BussinessItem business){
        open();
        mSqliteDB.beginTransaction();  
        try
        {
            int affectRows = mSqliteDB.delete(dbHelperColumn.Business_TABLE, dbHelperColumn.Business_id + "=?",
                    new String[]{ String.valueOf(business.getBusiness_id()) });
            if (affectRows <= 0){                  
                return false;
            }
            mSqliteDB.setTransactionSuccessful();
            return true;
        } finally {
            mSqliteDB.endTransaction();
            close();
        }
    }

    
}
