package com.fentenix.utils;

import android.util.Log;

import com.fentenix.device.AppContext;
import com.fentenix.logging.Tracer;

/**
 * The SDK's log. Entries go through logging.Tracer (log files and logcat) once the SDK is
 * initialised and its Tracer started; before that they go to logcat only.
 */
public class Logger {
	private static final String TAG = "FenteNix";

	protected Logger() {
	}

	public static void debug(String msg) {
		write(TAG, msg);
	}

	public static void info(String msg) {
		write(TAG, msg);
	}

	public static void error(String msg) {
		write(TAG, msg);
	}

	public static void error(String tag, String msg) {
		write(tag, msg);
	}

	public static void d(String msg) {
		write(TAG, msg);
	}

	public static void i(String msg) {
		write(TAG, msg);
	}

	public static void e(String msg) {
		write(TAG, msg);
	}

	public static void log(String msg) {
		write(TAG, msg);
	}

	/**
	 * method and msg are joined by one space, the same as in trace.
	 */
	public static void log(String tag, String method, String msg) {
		write(tag, method + " " + msg);
	}

	public static void trace(String tag, String method, String msg) {
		write(tag, method + " " + msg);
	}

	/**
	 * String.valueOf turns a null message into "null", because Log.d rejects a null message.
	 */
	private static void write(String tag, String msg) {
		// Tracer's log directory is fixed when the class loads, which needs the Context.
		Tracer tracer = AppContext.isInitialized() ? Tracer.getInstance() : null;
		// Tracer is not touched at all until AppContext is initialised, so earlier entries reach
		// logcat only.
		if (tracer != null) {
			tracer.log(tag, String.valueOf(msg));
		} else {
			Log.d(tag, String.valueOf(msg));
		}
	}
}
