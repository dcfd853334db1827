/*
 * Records, for each key of url, post-params hash and auth level, where the downloaded file lives
 * in the cache_content SQLite table, and decides on lookup whether that file may still be used.
 * store inserts or updates the row after a persisted download. DispatchThread calls getCachedFile
 * before downloading. A usable row gets its access time refreshed. A row is deleted when its file
 * is gone, or when its lifetime has passed while a network is available. createTable defines the
 * columns.
 */
package com.baidu.android.pay.cache;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.provider.BaseColumns;

import com.baidu.android.pay.util.LogUtil;
import com.baidu.android.pay.util.NetworkUtil;
import com.baidu.android.pay.util.SQLUtil;

import java.io.File;

public class CacheTable implements BaseColumns {

    public static File getCachedFile(Context context, CacheManager manager,
            ResRequest request) {
        // A null postParams is keyed as 0; store builds the same three arguments, so a lookup
        // matches what was stored.
        String[] selectionArgs = {
                request.url,
                String.valueOf(request.postParams != null ? request.postParams
                        .hashCode() : 0),
                String.valueOf(request.authLevel) };
        File cached = null;
        CacheDatabase database = CacheDatabase.getInstance(context);
        Cursor cursor = database.query(null, SELECTION_BY_URL, selectionArgs,
                null);
        if (cursor != null) {
            try {
                // Only the first matching row is read.
                if (cursor.moveToFirst()) {
                    String path = cursor.getString(cursor
                            .getColumnIndexOrThrow(FILE_PATH));
                    long expires = cursor.getLong(cursor
                            .getColumnIndexOrThrow(EXPIRES));
                    long updateTime = cursor.getLong(cursor
                            .getColumnIndexOrThrow(UPDATE_TIME));
                    File file = new File(path);
                    // The file is assigned before the checks, so an exception thrown later still
                    // returns it.
                    cached = file;
                    if (file.exists()) {
                        // A row with PERMANENT_CACHE never expires; only its access time is
                        // updated.
                        if (expires == ResRequest.PERMANENT_CACHE) {
                            ContentValues updated = new ContentValues();
                            updated.put(ACCESS_TIME,
                                    Long.valueOf(System.currentTimeMillis()));
                            database.update(updated, SELECTION_BY_URL,
                                    selectionArgs);
                        } else {
                            long currentTime = System.currentTimeMillis();
                            // Example: update time 1000, expires 500, now 2000 gives over = 500,
                            // so the entry has expired.
                            updateTime += expires;
                            long over = currentTime - updateTime;
                            // An expired entry is still served when no network is available, so
                            // the user gets stale data rather than nothing.
                            if (over > 0
                                    && NetworkUtil.isNetworkAvailable(context))// 尝试去下载新的数据
                            {
                                // 删除数据库缓存
                                database.delete(SELECTION_BY_URL,
                                        selectionArgs);
                                cached = null;
                            } else {
                                ContentValues updated = new ContentValues();
                                updated.put(ACCESS_TIME,
                                        Long.valueOf(currentTime));
                                database.update(updated, SELECTION_BY_URL,
                                        selectionArgs);
                            }
                        }
                    } else {
                        // The file is gone from disk, so the row is removed and the caller
                        // downloads again.
                        database.delete(SELECTION_BY_URL, selectionArgs);
                        cached = null;
                    }
                }
            } catch (Exception e) {
                // Errors are only logged; the cursor is closed in finally either way.
                LogUtil.e("PayCache", e.getLocalizedMessage(), e);
            } finally {
                try {
                    if (!cursor.isClosed()) {
                        cursor.close();
                    }
                } catch (Exception e2) {
                }
            }
        }
        return cached;
    }
    /**
     * 存储文件缓存信息
     */
    static void store(Context context, ResRequest request, File file) {
        String[] selectionArgs = {
                request.url,
                String.valueOf(request.postParams != null ? request.postParams
                        .hashCode() : 0),
                String.valueOf(request.authLevel) };
        CacheDatabase database = CacheDatabase.getInstance(context);
        ContentValues cv = new ContentValues();
        cv.put(URL, request.url);
        cv.put(FILE_PATH, file.getAbsolutePath());
        cv.put(EXPIRES, Long.valueOf(request.expires));
        // Reuses the hash string from the selection arguments, so the stored key equals the one
        // used for lookups.
        String postHash = selectionArgs[1];
        cv.put(POST_HASH, postHash);
        cv.put(AUTH_LEVEL, Integer.valueOf(request.authLevel));
        Cursor c = database.query(null, SELECTION_BY_URL, selectionArgs,
                null);
        if (c != null && c.moveToFirst()) {
            // 更新
            database.update(cv, SELECTION_BY_URL, selectionArgs);
        } else {
            database.insert(cv);
        }
        if (c != null)
            c.close();
    }

    private final static String TABLE_NAME = "cache_content";

    private final static String URL = "URL";
    private final static String FILE_PATH = "file_path";
    private final static String UPDATE_TIME = "update_time";
    private final static String EXPIRES = "expires";
    private final static String ACCESS_TIME = "access_time";
    private final static String POST_HASH = "post_hash";
    private final static String AUTH_LEVEL = "auth_level";
    /**
     * Built from the three key columns; every query and change passes the matching three selection
     * arguments with it.
     */
    private static final String SELECTION_BY_URL = SQLUtil
            .getSelectionAnd(new String[] { URL, POST_HASH, AUTH_LEVEL });
    private final static String SELECTION_BY_ID = SQLUtil
            .getSelectionAnd(new String[] { _ID });

    /**
     * The _ID column auto-increments; post_hash and auth_level default to 0 when not set.
     */
    static final void createTable(SQLiteDatabase db) {
        StringBuilder sb = new StringBuilder();
        sb.append(_ID).append(" INTEGER PRIMARY KEY AUTOINCREMENT, ");
        sb.append(URL).append(" TEXT NOT NULL, ");
        sb.append(FILE_PATH).append(" TEXT NOT NULL, ");
        sb.append(UPDATE_TIME).append(" LONG NOT NULL, ");
        sb.append(EXPIRES).append(" LONG NOT NULL, ");
        sb.append(ACCESS_TIME).append(" LONG NOT NULL, ");
        sb.append(POST_HASH).append(" INTEGER NOT NULL DEFAULT 0, ");
        sb.append(AUTH_LEVEL).append(" INTEGER NOT NULL DEFAULT 0");
        SQLUtil.createTable(db, TABLE_NAME, sb.toString());

    }
}
