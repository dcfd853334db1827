package com.baidu.android.pay.util;

import android.text.TextUtils;

import java.util.regex.Pattern;

/**
 * Checks what the user typed in the bind-card forms before it is sent.
 */
public final class CheckUtils {

    /** 2 to 20 Chinese characters, letters, spaces or the middle dot of foreign names. */
    private static final Pattern NAME = Pattern.compile("[\\u4e00-\\u9fa5A-Za-z·•. ]{2,20}");

    private static final int[] ID_WEIGHTS = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};

    private static final String ID_CHECK_CHARS = "10X98765432";

    private CheckUtils() {
    }

    public static boolean isUserNameAvailable(String name) {
        // Spaces around the name are ignored, while spaces inside it count toward the 2 to 20.
        return !TextUtils.isEmpty(name) && NAME.matcher(name.trim()).matches();
    }

    /** A 15-digit identity number, or an 18-character one whose last character checks out. */
    public static boolean isIDcardAvailable(String id) {
        if (TextUtils.isEmpty(id)) {
            return false;
        }
        // Upper-casing lets a final lower-case 'x' pass.
        String s = id.trim().toUpperCase(java.util.Locale.ROOT);
        // Any 15 digits pass, because this form has no check character.
        if (s.matches("\\d{15}")) {
            return true;
        }
        if (!s.matches("\\d{17}[0-9X]")) {
            return false;
        }
        // Each of the first 17 digits is multiplied by its weight and the products are summed.
        int sum = 0;
        for (int i = 0; i < 17; i++) {
            sum += (s.charAt(i) - '0') * ID_WEIGHTS[i];
        }
        // sum % 11 picks the expected last character, e.g. a remainder of 0 needs '1' and 2 needs
        // 'X'.
        return ID_CHECK_CHARS.charAt(sum % 11) == s.charAt(17);
    }

    /** An 11-digit mainland mobile number. */
    public static boolean isMobileAvailable(String mobile) {
        // The number must start with 1, followed by ten more digits.
        return !TextUtils.isEmpty(mobile) && mobile.trim().matches("1\\d{10}");
    }

    /** The 3-digit security code (CVV2) on the back of a credit card. */
    public static boolean isBandCardEndAvailable(String cvv2) {
        return !TextUtils.isEmpty(cvv2) && cvv2.trim().matches("\\d{3}");
    }

    /** A 6-digit SMS code. */
    public static boolean isVodeAvailable(String vcode) {
        return !TextUtils.isEmpty(vcode) && vcode.trim().matches("\\d{6}");
    }
}
