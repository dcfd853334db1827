package com.baidu.android.pay.util;

import android.database.sqlite.SQLiteDatabase;

/**
 * Builds SQL text for the cache tables. Values always go in as "?" arguments.
 */
public final class SQLUtil {

    private SQLUtil() {
    }

    /**
     * "a=? AND b=? AND c=?" for the columns given, in their order.
     */
    public static String getSelectionAnd(String[] columns) {
        // The caller's selection arguments must give one value per column, in this order. An empty
        // array gives an empty selection.
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < columns.length; i++) {
            if (i > 0) {
                sb.append(" AND ");
            }
            sb.append(columns[i]).append("=?");
        }
        return sb.toString();
    }

    /**
     * Creates the table with the given column definitions unless it exists.
     */
    public static void createTable(SQLiteDatabase db, String table, String columns) {
        // The table name and column definitions go in as text, since SQL takes "?" only for
        // values.
        db.execSQL("CREATE TABLE IF NOT EXISTS " + table + " (" + columns + ")");
    }
}
