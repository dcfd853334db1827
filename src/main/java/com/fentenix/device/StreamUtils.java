/*
 * Closes a stream or other Closeable, ignoring null and any failure while closing.
 */
package com.fentenix.device;

import java.io.Closeable;

public final class StreamUtils {
	public static void closeQuietly(Closeable closeable) {
		if (closeable == null) {
			return;
		}
		try {
			closeable.close();
		} catch (Exception ignored) {
		}
	}
}
