/*
 * Exposes one SQLite table of account rows (username, appid, access token, expiry, modification
 * time and three data columns) through a content provider. A static UriMatcher maps the
 * whole-table path to code 1 and the single-row path with a numeric id to code 2, and query,
 * update and delete each branch on that code. All four operations share the one DatabaseHelper
 * created in onCreate; while it is null they log and return 0 or null without touching the
 * database. Inserts fill in default modified and username values before writing and return a row
 * URI built from the new row id.
 */
package com.fentenix.provider;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.text.TextUtils;

import com.fentenix.report.log.Logger;

import java.util.HashMap;

public class PayProvider extends ContentProvider {
	private static final UriMatcher uriMatcher;
	/**
	 * Maps each column a caller may request to the same column name; once set on the
	 * SQLiteQueryBuilder in query, projection names outside these nine columns are rejected.
	 */
	private static HashMap projectionMap;
	/**
	 * Null until onCreate runs, which is why every operation checks it before opening the
	 * database.
	 */
	private DatabaseHelper dbHelper = null;

	public int delete(Uri uri, String where, String[] whereArgs) {
		SQLiteDatabase sqliteDB;
		int count = 0;

		if (dbHelper == null) {
			Logger.error("PayProvider", "Database is null, pls reboot the app");
			return count;
		}

		sqliteDB = dbHelper.getWritableDatabase();
		// Code 1 applies the caller's where clause across the whole table; code 2 limits the
		// delete to the id taken from the path.
		switch (uriMatcher.match(uri)) {
		case 1:
			count = sqliteDB.delete("fentenix_account", where, whereArgs);
			break;
		case 2:
			// Segment 1 of account/7 is "7"; the '#' pattern only matches digits, so the id is
			// appended unquoted, and a caller clause is wrapped as _id=7 AND (appid=?) with
			// whereArgs still bound to it.
			String accID = uri.getPathSegments().get(1);
			count = sqliteDB.delete("fentenix_account",
					(new StringBuilder()).append("_id=").append(accID)
							.append(!TextUtils.isEmpty(where) ? (new StringBuilder()).append(" AND (").append(where)
									.append(')').toString() : "").toString(), whereArgs);
			break;
		// Any unmatched URI is logged and the count stays 0.
		default:
			Logger.error("PayProvider", (new StringBuilder()).append("Unnown URI").append(uri).toString());
			break;
		}
		return count;
	}

	public String getType(Uri uri) {
		return null;
	}

	public Uri insert(Uri uri, ContentValues initialValues) {
		ContentValues values;
		// Only the table URI (code 1) accepts inserts; a row URI such as account/7 returns null.
		if (uriMatcher.match(uri) != 1) {
			Logger.error("PayProvider", (new StringBuilder()).append("Unknown URI ").append(uri).toString());
			return null;
		}

		if (dbHelper == null) {
			Logger.error("PayProvider", "Database is null, pls reboot the app");
			return null;
		}
		// Copying keeps the defaults added below out of the ContentValues object the caller passed
		// in.
		if (initialValues != null)
			values = new ContentValues(initialValues);
		else
			values = new ContentValues();

		String message = "";
		Long now = Long.valueOf(System.currentTimeMillis());
		// The default modified value is the current time in milliseconds, stored in the INTEGER
		// column.
		if (!values.containsKey("modified"))
			values.put("modified", now);
		// default user name taken from the system string resources
		if (!values.containsKey("username"))
			values.put("username", Resources.getSystem().getString(android.R.string.unknownName));
		if (!values.containsKey("appid")) {
			message = "appid is necessary";
			message = (new StringBuilder()).append(message)
					.append(",Failed to insert row into").append(uri).toString();
			Logger.error("PayProvider", message);
		}
		if (!values.containsKey("accesstoken")) {
			message = "access token is necessary";
			message = (new StringBuilder()).append(message)
					.append(",Failed to insert row into").append(uri).toString();
			Logger.error("PayProvider", message);
		}
		SQLiteDatabase sqliteDB = dbHelper.getWritableDatabase();
		// The null-column hack lets SQLite insert a row even from empty values by writing NULL
		// into appid.
		String nullColumnHack = "appid";
		long checkInsert = sqliteDB.insert("fentenix_account", nullColumnHack, values);
		// insert returns -1 on failure, otherwise the new row id; id 7 becomes the contract's
		// account content URI with /7 appended.
		if (checkInsert > 0L) {
			Uri accountUri = ContentUris.withAppendedId(ProviderContract.AccountContract.CONTENT_URI, checkInsert);
			return accountUri;
		}
		message = (new StringBuilder()).append("Failed to insert row into")
				.append(uri).toString();
		Logger.error("PayProvider", message);
		return null;
	}

	public boolean onCreate() {
		dbHelper = new DatabaseHelper(getContext());
		return true;
	}

	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String ordering) {
		if (dbHelper == null) {
			Logger.error("PayProvider", "Database is null, pls reboot the app");
			return null;
		}
		SQLiteQueryBuilder qBuilder = new SQLiteQueryBuilder();
		// Both matched codes read the same table through the projection map; code 2 also pins the
		// row id.
		switch (uriMatcher.match(uri)) {
		case 1:
			qBuilder.setTables("fentenix_account");
			qBuilder.setProjectionMap(projectionMap);
			break;

		case 2:
			qBuilder.setTables("fentenix_account");
			qBuilder.setProjectionMap(projectionMap);
			// The builder joins this fixed _id part with the caller's selection using AND, so the
			// selection can narrow but not widen the row.
			qBuilder.appendWhere((new StringBuilder()).append("_id=")
					.append(uri.getPathSegments().get(1)).toString());
			break;

		default:
			Logger.error("PayProvider", (new StringBuilder()).append("Unknown URI ").append(uri).toString());
			break;
		}

		String orderBy;
		// Null or empty ordering becomes an empty string, leaving the order to SQLite.
		if (TextUtils.isEmpty(ordering))
			orderBy = "";
		else
			orderBy = ordering;
		Cursor cursor = qBuilder.query(dbHelper.getReadableDatabase(),
				projection, selection, selectionArgs, null, null, orderBy);
		return cursor;
	}

	public int update(Uri uri, ContentValues values, String where, String[] whereArgs) {
		SQLiteDatabase sqliteDB;
		int count = 0;

		if (dbHelper == null) {
			Logger.error("PayProvider", "Database is null, pls reboot the app");
			return count;
		}
		sqliteDB = dbHelper.getWritableDatabase();
		// Same branching as delete: whole table for code 1, id-restricted with an ANDed caller
		// clause for code 2.
		switch (uriMatcher.match(uri)) {
		case 1:
			count = sqliteDB.update("fentenix_account", values, where, whereArgs);
			break;
		case 2:
			String accID = uri.getPathSegments().get(1);
			count = sqliteDB.update(
					"fentenix_account",
					values,
					(new StringBuilder())
							.append("_id=")
							.append(accID)
							.append(!TextUtils.isEmpty(where) ? (new StringBuilder())
									.append(" AND (").append(where).append(')')
									.toString() : "").toString(), whereArgs);
			break;
		default:
			Logger.error("PayProvider", (new StringBuilder()).append("Unknow URI ").append(uri).toString());
			break;
		}

		return count;
	}

	static {
		// NO_MATCH makes match return -1 for any other URI, which lands in each method's default
		// branch.
		uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
		uriMatcher.addURI("com.iapppapy.provider", "account", 1);
		uriMatcher.addURI("com.iapppapy.provider", "account/#", 2);
		projectionMap = new HashMap();
		projectionMap.put("_id", "_id");
		projectionMap.put("username", "username");
		projectionMap.put("appid", "appid");
		projectionMap.put("accesstoken", "accesstoken");
		projectionMap.put("expiretime", "expiretime");
		projectionMap.put("data3", "data3");
		projectionMap.put("data2", "data2");
		projectionMap.put("data1", "data1");
		projectionMap.put("modified", "modified");
	}

	private static final class DatabaseHelper extends SQLiteOpenHelper {

		/**
		 * Opens or creates the database file at schema version 1; onCreate runs the first time a
		 * database is requested and no table exists yet.
		 */
		DatabaseHelper(Context context) {
			super(context, "fentenix.db", null, 1);
		}

		/**
		 * _id INTEGER PRIMARY KEY becomes an alias of SQLite's rowid, so the id that insert
		 * returns equals the row's _id.
		 */
		public final void onCreate(SQLiteDatabase db) {
			if (db != null) {
				StringBuilder sqlBuilder = new StringBuilder((new StringBuilder())
						.append("CREATE TABLE ")
						.append("fentenix_account").toString());
				sqlBuilder.append("(").append("_id INTEGER PRIMARY KEY");
				sqlBuilder.append(",").append("username TEXT");
				sqlBuilder.append(",").append("appid TEXT");
				sqlBuilder.append(",").append("accesstoken TEXT");
				sqlBuilder.append(",").append("expiretime TEXT");
				sqlBuilder.append(",").append("modified INTEGER");
				sqlBuilder.append(",").append("data1 TEXT");
				sqlBuilder.append(",").append("data2 TEXT");
				sqlBuilder.append(",").append("data3 TEXT");
				sqlBuilder.append("); ");
				db.execSQL(sqlBuilder.toString());
			}
		}

		/**
		 * Called only when the stored schema version is lower than the one passed to the
		 * constructor; it then runs onCreate again.
		 */
		public final void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			if (db != null) {
				db.execSQL("DROP TABLE IF EXISTS notes");
				onCreate(db);
			}

		}
	}
}
