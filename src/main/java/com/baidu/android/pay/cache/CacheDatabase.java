/*
 * Keeps one shared record store for cached downloads in the cache_content table, linking each URL
 * to a file on disk with its post hash, expiry, auth level and update and access times. The four
 * public operations are synchronized on the single instance, and they call one another. query
 * stamps access_time on hits through update. update calls query to find and delete the file a row
 * is about to stop pointing to. delete calls query to remove every matched row's file before
 * removing the rows.
 */
package com.baidu.android.pay.cache;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;

import com.baidu.android.pay.util.LogUtil;

import java.io.File;

/**
 * 管理缓存的Content
 */
public class CacheDatabase {
    /**
     * Created once in the constructor and used by every call; it is closed only when the instance
     * is finalized.
     */
    private SQLiteOpenHelper dbHelper;

    private static Object instanceLock = new Object();
    private static CacheDatabase instance = null;

    private CacheDatabase(Context context) {

        if (dbHelper == null)
            this.dbHelper = new CacheDbHelper(context);
    }

    /**
     * Double-checked creation under instanceLock; only the first caller's context is used, and
     * contexts passed on later calls are ignored.
     */
    public static CacheDatabase getInstance(Context context) {

        if (instance == null) {
            synchronized (instanceLock) {
                if (instance == null)
                    instance = new CacheDatabase(context);
            }

        }

        return instance;
    }

    @Override
    protected void finalize() throws Throwable {

        if (dbHelper != null) {
            dbHelper.close();
            dbHelper = null;
        }
        super.finalize();
    }

    /**
     * Returns matching rows of cache_content, or null if the query throws; the caller owns the
     * cursor and must close it. It opens the writable database because a hit also writes.
     */
    public synchronized Cursor query(String[] projection, String selection, String[] selectionArgs, String sortOrder) {

        Cursor c = null;

        SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
        qb.setTables("cache_content");

        try {

            c = qb.query(dbHelper.getWritableDatabase(), projection, selection, selectionArgs, null, null, sortOrder);

            // Only hits are touched, so a miss costs no write.
            if (c != null && c.getCount() > 0) {
                ContentValues values = new ContentValues();
                values.put("access_time", System.currentTimeMillis());
                // These values hold no file_path, so update skips its query branch and does not
                // loop back here; synchronized methods are reentrant, so this nested call on the
                // same instance does not block.
                update(values, selection, selectionArgs);
            }
        } catch (Exception e) {
        }

        return c;
    }

    /**
     * Copies only known keys from initialValues, always sets access_time to now, and returns the
     * number of rows changed.
     */
    public synchronized int update(ContentValues initialValues, String where, String[] whereArgs) {

        ContentValues values = new ContentValues();

        String url = initialValues.getAsString("URL");
        if (url != null)
            values.put("URL", url);

        String filePath = initialValues.getAsString("file_path");
        // If the new file is missing, the row keeps its old file_path, update_time, post_hash,
        // expires and auth_level, and only URL and access_time change.
        if (filePath != null && new File(filePath).exists()) {

            values.put("file_path", filePath);
            values.put("update_time", System.currentTimeMillis());

            Integer postHash = initialValues.getAsInteger("post_hash");
            if (postHash != null)
                values.put("post_hash", postHash);
            else
                values.put("post_hash", 0);

            Long expires = initialValues.getAsLong("expires");
            if (expires != null)
                values.put("expires", expires);
            else
                values.put("expires", 0);

            Integer authLevel = initialValues.getAsInteger("auth_level");
            if (authLevel != null)
                values.put("auth_level", authLevel);
            else
                values.put("auth_level", 0);

            // 删除被替换掉的旧文件
            Cursor c = query(null, where, whereArgs, null);
            if (c != null) {

                int index = c.getColumnIndex("file_path");

                String oldPath = null;
                try {
                    // Reads the last matched row; with no match this moves to -1, getString
                    // throws, the error is logged and oldPath stays null, so no file is deleted.
                    c.moveToPosition(c.getCount() - 1);
                    oldPath = c.getString(index);
                    c.close();
                } catch (Exception e) {
                    LogUtil.e("PayCache","Unknow error:" ,e);
                }

                // The old file is removed only when the row moves to a different path; an equal
                // path is the new file itself and is kept.
                if (oldPath != null && !filePath.equals(oldPath)) {
                    try {
                        new File(oldPath).delete();
                    } catch (Exception e) {
                        LogUtil.e("CacheLib", "Meet some error when delete expired file.", e);
                    }
                }
            }
        }

        values.put("access_time", System.currentTimeMillis());

        SQLiteDatabase db = dbHelper.getWritableDatabase();

        int result = db.update("cache_content", values, where, whereArgs);
        return result;
    }

    /**
     * Adds one row: a missing file leaves file_path unset, absent numbers default to 0, and
     * update_time and access_time share one timestamp.
     */
    public synchronized void insert(ContentValues initialValues) {

        ContentValues values = new ContentValues();

        values.put("URL", initialValues.getAsString("URL"));

        try {

            // 只有文件存在时才记录路径
            String filePath = initialValues.getAsString("file_path");
            // A null path makes new File throw NullPointerException, which is logged here and
            // leaves file_path unset.
            if (new File(filePath).exists())
                values.put("file_path", filePath);

        } catch (Exception e) {
            LogUtil.e("PayCache", "Cached File path is null.", e);
        }

        Integer postHash = initialValues.getAsInteger("post_hash");
        if (postHash == null)
            values.put("post_hash", 0);
        else
            values.put("post_hash", postHash);

        Long expires = initialValues.getAsLong("expires");
        if (expires == null)
            values.put("expires", 0);
        else
            values.put("expires", expires);

        Long updateTime = System.currentTimeMillis();
        values.put("update_time", updateTime);
        values.put("access_time", updateTime);

        Integer authLevel = initialValues.getAsInteger("auth_level");
        if (authLevel == null)
            values.put("auth_level", 0);
        else
            values.put("auth_level", authLevel);

        long rowId = -1;
        try {
            rowId = dbHelper.getWritableDatabase().insert("cache_content", null, values);
        } catch (Exception e) {
        }       
        // SQLiteDatabase.insert returns -1 on failure, and a swallowed exception keeps rowId at
        // -1, so both cases raise SQLException.
        if (rowId > 0) {
        } else {
            throw new SQLException("Failed to insert into");
        }

    }

    /**
     * Deletes every matched row's file first, then the rows, and returns the row count, or 0 if
     * the delete throws; a null where matches all rows.
     */
    public synchronized int delete(String where, String[] whereArgs) {

        // 删除记录对应的缓存文件
        Cursor c = null;
        try {
            c = query(null, where, whereArgs, null);

            if (c != null) {
                c.moveToFirst();
                int index = c.getColumnIndex("file_path");

                String oldPath = null;
                int count = c.getCount();
                for (int i = 0; i < count; i++) {

                    c.moveToPosition(i);
                    oldPath = c.getString(index);

                    if (oldPath != null) {
                        try {
                            new File(oldPath).delete();
                        } catch (Exception e) {
                            LogUtil.e("PayCache", "Meet some error when delete expired file.", e);
                        }
                    }
                }
            }
        } finally {
            // The finally block runs even if reading a path throws, so the cursor is closed before
            // the rows are deleted.
            if (c != null)
                c.close();
        }

        int count = 0;

        try {
            SQLiteDatabase db = dbHelper.getWritableDatabase();

            count = db.delete("cache_content", where, whereArgs);
        } catch (Exception e) {
        }

        return count;
    }
}
