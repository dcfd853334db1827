package com.fentenix.logging;

import com.fentenix.device.DateFormats;

/**
 * Turns one log entry into one line of a log file.
 */
public class LogFormatter {
	public static final LogFormatter DEFAULT = new LogFormatter();

	/**
	 * For example "2015-03-02 10:20:30.456 [main] Tag: message" and a line break.
	 */
	public String format(Thread thread, long timestamp, String tag, String msg) {
		// A null thread prints empty brackets "[]". A null tag or msg prints as "null".
		return DateFormats.newFormat("yyyy-MM-dd HH:mm:ss.SSS").format(timestamp) + " ["
				+ (thread == null ? "" : thread.getName()) + "] " + tag + ": " + msg + "\n";
	}
}
