/*
 * Opens the cache database file and builds its schema on first use through CacheTable; a version
 * change drops cache_content and builds it again, discarding all cached rows.
 */
package com.baidu.android.pay.cache;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.baidu.android.pay.util.LogUtil;

/** 
 * 缓存数据库帮助类
 */
class CacheDbHelper extends SQLiteOpenHelper {

    private static final String DATABASE_NAME = "cache.db";

    private static final int DATABASE_VERSION = 1;

    CacheDbHelper(Context context) {

        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {

    	CacheTable.createTable(db);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        LogUtil.w("PayCache", "Upgrading database from version " + oldVersion + " to " + newVersion
                + ", which will destroy all old data");

        // IF EXISTS lets this run even when the table was never created.
        db.execSQL("DROP TABLE IF EXISTS cache_content");

        onCreate(db);
    }
}
