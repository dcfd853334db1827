/*
 * Pairs a fixed Android log tag with a priority level, so curl-style request logs are checked with
 * Log.isLoggable before they are printed.
 */
package com.baidu.android.pay.util;

import android.util.Log;

final class CurlLogger {
    private final String tag;
    private final int level;

    CurlLogger(String tag, int level) {
        this.tag = tag;
        this.level = level;
    }

    final boolean isLoggable() {
        return Log.isLoggable(this.tag, this.level);
    }

    final void printLog(String msg) {
        Log.println(this.level, this.tag, msg);
    }

}
