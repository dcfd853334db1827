/*
 * Tells whether a string is null or has no characters; whitespace counts as content here.
 */
package com.fentenix.utils;

public final class StringChecker {

    private static String allowedChars = "*abcdefghijklmnopqrstuvwxyz0123456789@";

    public static boolean isNullOrEmpty(String item) {
        if (item == null || "".equals(item))
            return true;
        return false;
    }
}
