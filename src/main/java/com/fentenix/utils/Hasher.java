package com.fentenix.utils;

/**
 * Gives the same output as Digest.md5 for the same text.
 */
public final class Hasher {
	/**
	 * The terminal id hash: MD5 hex of the joined device ids.
	 */
	public static String hash(String text) {
		return Digest.md5(text);
	}
}
