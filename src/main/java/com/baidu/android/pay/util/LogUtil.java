package com.baidu.android.pay.util;

import android.util.Log;

import com.baidu.android.pay.Constants;

/**
 * Logcat output of the wallet SDK. Each level is switched on or off by its flag in Constants; the
 * calls without a tag use Constants.TAG.
 */
public final class LogUtil {

    private LogUtil() {
    }

    public static void d(String msg) {
        d(Constants.TAG, msg);
    }

    public static void d(String tag, String msg) {
        if (Constants.LOGD) {
            Log.d(tag, msg);
        }
    }

    /**
     * Gives the same output as d(msg).
     */
    public static void logd(String msg) {
        d(Constants.TAG, msg);
    }

    public static void logd(String tag, String msg) {
        d(tag, msg);
    }

    public static void w(String tag, String msg) {
        if (Constants.LOGW) {
            Log.w(tag, msg);
        }
    }

    public static void e(String tag, String msg, Throwable tr) {
        if (Constants.LOGE) {
            Log.e(tag, msg, tr);
        }
    }

    /** Debug output logged at error level, so it stands out in logcat. */
    public static void errord(String msg) {
        // This is gated by DEBUG, not LOGE.
        if (Constants.DEBUG) {
            Log.e(Constants.TAG, msg);
        }
    }

    /** Logs the class, method and line it is called from. */
    public static void mark() {
        if (Constants.LOGD) {
            // Frame 0 is mark itself and frame 1 is its caller.
            StackTraceElement caller = new Throwable().getStackTrace()[1];
            Log.d(Constants.TAG, "mark: " + caller);
        }
    }

    /** Logs the call stack that led to the caller. */
    public static void traces() {
        if (Constants.LOGD) {
            // The Throwable only carries the stack and is never thrown.
            Log.d(Constants.TAG, "traces", new Throwable());
        }
    }
}
