package com.fentenix.utils;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

public final class Base64Util {
	/**
	 * Standard alphabet with '=' padding on one line, the form AccountCacheHelper's decoder reads
	 * back.
	 */
	public static String encode(String text) {
		// The text is encoded as UTF-8 bytes first, so non-ASCII characters survive.
		return Base64.encodeToString(text.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
	}
}
