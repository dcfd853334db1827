/*
 * Returns a new SimpleDateFormat on each call, so callers never share a formatter instance.
 */
package com.fentenix.device;

import android.annotation.SuppressLint;

import java.text.SimpleDateFormat;

@SuppressLint("SimpleDateFormat")
public final class DateFormats {
    public static SimpleDateFormat newFormat(String formatString) {
        return new SimpleDateFormat(formatString);
    }
}
