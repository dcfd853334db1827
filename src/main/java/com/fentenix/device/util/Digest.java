/*
 * Passes text digests to com.fentenix.utils.Digest.digest unchanged.
 */
package com.fentenix.device.util;

public final class Digest {
	public static String digest(String text) {
		return com.fentenix.utils.Digest.digest(text);
	}
}
