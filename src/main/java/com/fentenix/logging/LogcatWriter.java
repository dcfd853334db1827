/*
 * Sends each accepted line to logcat at error level, using the source as the tag; INSTANCE is the
 * shared sink.
 */
package com.fentenix.logging;

import android.util.Log;

/**
 * Logcat Write class implement
 * 
 *
 */
public final class LogcatWriter extends LogWriter {

	public static final LogcatWriter INSTANCE = new LogcatWriter();

	@Override
	protected final void emit(Thread thread, long timestamp, String source, String data) {
		Log.e(source, data, null);
	}
}
