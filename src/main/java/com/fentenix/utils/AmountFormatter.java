/*
 * Turns an amount counted in hundredths into text with at most two decimals, dropping trailing
 * zeros, and appends a unit when one is given. The int, float and double overloads run the same
 * steps. isBlank is a separate check for null or whitespace-only text.
 */
package com.fentenix.utils;

import android.text.TextUtils;

public final class AmountFormatter {

    /**
     * Returns true for null and for text that trims to nothing, such as "  ".
     */
    public static boolean isBlank(String s) {
        if (s == null || s.trim().length() <= 0) {
            return true;
        }
        return false;

    }

    public static String formatAmount(int amount, String type) {
        // Divides by 100 and formats with two decimals. For example, 1500 gives "15.00", trimmed
        // to "15"; 1550 gives "15.50", trimmed to "15.5"; 1555 stays "15.55"; 0 becomes "0".
        String priceStr = String.format("%2.2f", amount / 100.0);
        if (priceStr.endsWith("00")) {
            priceStr = priceStr.substring(0,
                    priceStr.length() - 3);
        } else if (priceStr.endsWith("0")) {
            priceStr = priceStr.substring(0,
                    priceStr.length() - 1);
        }
        // A null or empty type returns the bare number; otherwise a single space separates the
        // number from the type.
        if (TextUtils.isEmpty(type)) {
            return priceStr;
        } else {
            return priceStr + " " + type;
        }
    }

    public static String formatAmount(float amount, String type) {
        String priceStr = String.format("%2.2f", amount / 100.0);
        if (priceStr.endsWith("00")) {
            priceStr = priceStr.substring(0,
                    priceStr.length() - 3);
        } else if (priceStr.endsWith("0")) {
            priceStr = priceStr.substring(0,
                    priceStr.length() - 1);
        }
        if (TextUtils.isEmpty(type)) {
            return priceStr;
        } else {
            return priceStr + " " + type;
        }
    }

    public static String formatAmount(double amount, String type) {
        String priceStr = String.format("%2.2f", amount / 100.0);
        if (priceStr.endsWith("00")) {
            priceStr = priceStr.substring(0,
                    priceStr.length() - 3);
        } else if (priceStr.endsWith("0")) {
            priceStr = priceStr.substring(0,
                    priceStr.length() - 1);
        }
        if (TextUtils.isEmpty(type)) {
            return priceStr;
        } else {
            return priceStr + " " + type;
        }
    }

}
