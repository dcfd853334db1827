/*
 * Thin wrappers over android.util.Log: debug writes at debug level, log at info level.
 */
package com.unionpay.mobile.android.utils;

import android.util.Log;

public final class Logger {
	private Logger() {
	}

	public static void debug(String tag, String msg) {
		Log.d(tag, msg);
	}

	public static void log(String tag, String msg) {
		Log.i(tag, msg);
	}
}
