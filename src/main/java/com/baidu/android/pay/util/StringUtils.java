/*
 * Static string helpers: emptiness tests, lenient number parsing, fen/yuan amount conversion with
 * BigDecimal, mm:ss formatting, MD5 hex digests under three charsets, literal substring
 * replacement and a hand-rolled multi-byte encoding. The helpers are independent except that
 * replace and escapeSql rely on isEmpty, and formatAmount chains the two amount converters. Most
 * of them swallow failures and return a fallback such as "0", 0, null or the input text instead of
 * throwing.
 */
package com.baidu.android.pay.util;

import android.text.TextUtils;

import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * 公用方法类
 */
public class StringUtils {

    /**
     * 判断字符串是否为空
     */
    public static boolean isEmpty(String str) {
        // The literal text "null" counts as empty, as does a null reference.
        if (str == null || str.equals("null")) {
            return true;
        }
        // Whitespace-only strings are empty too, e.g. "  " gives true.
        return TextUtils.isEmpty(str.trim());
    }

    /**
     * 将字符串换成long ，默认为0
     */
    public static long parseLong(String str) {
        long l = 0L;
        try {
            // Any failure, including null or "12.5", yields 0, so callers cannot tell a parsed 0
            // from bad input; the three parsers below behave the same way.
            l = Long.parseLong(str);
        } catch (Exception e) {
        }
        return l;
    }

    /**
     * 将字符串换成int ，默认为0
     */
    public static int parseInt(String str) {
        int l = 0;
        try {
            l = Integer.parseInt(str);
        } catch (Exception e) {
        }
        return l;
    }

    /**
     * 将字符串换成float ，默认为0
     */
    public static float parseFloat(String str) {
        float l = 0;
        try {
            l = Float.parseFloat(str);
        } catch (Exception e) {
        }
        return l;
    }

    /**
     * 将字符串换成double ，默认为0
     */
    public static double parseDouble(String str) {
        double l = 0;
        try {
            l = Double.parseDouble(str);
        } catch (Exception e) {
        }
        return l;
    }

    public static String convertAmountFromFen2Yuan(String price) {

        String doublePrice = "0";

        // Null or "" is treated as 0 fen.
        if (TextUtils.isEmpty(price)) {
            price = "0";
        }
        try {
            BigDecimal bigDecimal = new BigDecimal(price);
            // Dividing by 100 is always exact for a BigDecimal, e.g. "1234" fen becomes 12.34
            // yuan.
            bigDecimal = bigDecimal.divide(new BigDecimal("100"));
            // setScale(2) without a rounding mode throws ArithmeticException when more than two
            // decimals remain, e.g. "1.5" fen becomes 0.015. That case and non-numeric input
            // return "0", not "0.00".
            bigDecimal = bigDecimal.setScale(2);
            doublePrice = bigDecimal.toString();
        } catch (Exception e) {
        }

        return doublePrice;
    }

    public static String convertAmountFromYuan2Fen(String price) {

        String doublePrice = "0";

        if (TextUtils.isEmpty(price)) {
            price = "0";
        }
        try {
            BigDecimal bigDecimal = new BigDecimal(price);
            bigDecimal = bigDecimal.multiply(new BigDecimal("100"));
            // For example, "12.34" yuan becomes 1234.00 and then "1234". "12.345" becomes 1234.5,
            // which cannot drop its fraction without rounding, so "0" is returned.
            bigDecimal = bigDecimal.setScale(0);
            doublePrice = String.valueOf(bigDecimal);
        } catch (Exception e) {
        }
        return doublePrice;
    }

    public static String formatAmount(String price) {
        // Normalises a yuan amount to two decimals, e.g. "12.3" goes to "1230" and back to
        // "12.30". Input with more than two decimals, or input that is not a number, comes back as
        // "0.00".
        return convertAmountFromFen2Yuan(convertAmountFromYuan2Fen(price));
    }

    /**
     * 将毫秒数换成时间显示
     *
     */
    public static String makeMilliSecondsTimeString(long milliseconds) {

        // Integer division drops the sub-second remainder, e.g. 61999 ms is shown as 01:01.
        return makeSecTimeString(milliseconds / 1000);
    }

    /**
     * 将秒数换成时间显示
     *
     */
    public static String makeSecTimeString(long seconds) {

        // The cast applies to seconds before the division; e.g. 125 gives min 2 and sec 5, shown
        // as "02:05". Minutes are not wrapped into hours, so 6000 seconds gives "100:00".
        int min = (int) seconds / 60;
        int sec = (int) seconds % 60;

        if (min == 0 && sec == 0) {
            return "00:00";
        }

        String str_min = "";
        String str_sec = "";

        if (sec < 10) {
            str_sec = "0" + sec;
        } else {
            str_sec = sec + "";
        }

        if (min < 10) {
            str_min = "0" + min;
        } else {
            str_min = min + "";
        }

        return str_min + ":" + str_sec;
    }

    /**
     * MD5_32位加密
     *
     */
    public static String md5s(String name) {

        MessageDigest md5;
        try {
            md5 = MessageDigest.getInstance("MD5");
            // getBytes() uses the platform default charset, so non-ASCII input can hash
            // differently from md5sLogin (GBK) and md5sRegist (UTF-8).
            md5.update(name.getBytes());
            byte[] data = md5.digest();
            StringBuffer buffer = new StringBuffer("");

            // Each digest byte becomes two lowercase hex digits, giving 32 characters for the
            // 16-byte MD5. Signed bytes are shifted into 0..255 (-1 becomes 255, "ff"), and values
            // below 16 get a leading zero (10 becomes "0a").
            for (int i = 0; i < data.length; i++) {
                int value = data[i];
                if (value < 0) {
                    value += 256;
                }
                if (value < 16) {
                    buffer.append("0");
                }
                buffer.append(Integer.toHexString(value));
            }
            name = buffer.toString();
            return name;
        } catch (NoSuchAlgorithmException e) {
            return null;
        }
    }

    /**
     * MD5加密 - 登录时使用 支持GBK编码格式
     *
     */
    public static String md5sLogin(String sub) {

        MessageDigest md5;
        try {
            md5 = MessageDigest.getInstance("MD5");

            md5.update(sub.getBytes("GBK"));

            byte[] data = md5.digest();

            StringBuffer buffer = new StringBuffer("");

            for (int i = 0; i < data.length; i++) {
                int value = data[i];
                if (value < 0) {
                    value += 256;
                }
                if (value < 16) {
                    buffer.append("0");
                }
                buffer.append(Integer.toHexString(value));
            }

            sub = buffer.toString();

            return sub;
        } catch (NoSuchAlgorithmException e) {
            return null;
        } catch (UnsupportedEncodingException e) {
            // An unsupported GBK charset prints the trace and falls through to return null.
            e.printStackTrace();
        }

        return null;
    }

    /**
     * MD5加密 - 注册时使用 支持UTF-8编码格式
     */
    public static String md5sRegist(String sub) {
        MessageDigest md5;
        try {

            md5 = MessageDigest.getInstance("MD5");
            // Fixing the charset to UTF-8 makes the digest independent of the device's default
            // charset.
            md5.update(sub.getBytes("UTF-8"));

            byte[] data = md5.digest();

            StringBuffer buffer = new StringBuffer("");

            for (int i = 0; i < data.length; i++) {
                int value = data[i];
                if (value < 0) {
                    value += 256;
                }
                if (value < 16) {
                    buffer.append("0");
                }
                buffer.append(Integer.toHexString(value));
            }

            sub = buffer.toString();

            return sub;
        } catch (NoSuchAlgorithmException e) {
            return null;
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        return null;

    }

    /**
     * 将String中出现' 的都替代为''
     */
    public static String escapeSql(String str) {
        if (str == null) {
            return null;
        }
        // Doubles each single quote, e.g. it's becomes it''s.
        return replace(str, "'", "''");
    }

    /**
     * 替代子串
     */
    public static String replace(String text, String searchString,
            String replacement) {
        // A negative max means every occurrence is replaced.
        return replace(text, searchString, replacement, -1);
    }

    public static String replace(String text, String searchString,
            String replacement, int max) {
        // Because this class's isEmpty is used, text that is blank or "null", or a search string
        // made only of whitespace, returns the text unchanged; a max of 0 also means no
        // replacement.
        if (isEmpty(text) || isEmpty(searchString) || replacement == null
                || max == 0) {
            return text;
        }
        int start = 0;
        int end = text.indexOf(searchString, start);
        if (end == -1) {
            return text;
        }
        int replLength = searchString.length();
        // The capacity estimate is the growth per match, floored at 0, times 16 when max is
        // unlimited, or times max capped at 64. For example, replacing ' with '' in a 5-char
        // string reserves 5 + 1*16.
        int increase = replacement.length() - replLength;
        increase = (increase < 0 ? 0 : increase);
        if (max < 0) {
            increase *= 16;
        } else {
            increase *= (max > 64 ? 64 : max);
        }
        StringBuffer buf = new StringBuffer(text.length() + increase);
        while (end != -1) {
            buf.append(text.substring(start, end)).append(replacement);
            // The search resumes after the matched text, so matches never overlap, e.g. "aaa"
            // searched for "aa" yields one match at 0.
            start = end + replLength;

            // A positive max reaches 0 after that many replacements and stops the loop; a negative
            // max never does, so every match is replaced.
            max--;
            if (max == 0) {
                break;
            }
            end = text.indexOf(searchString, start);
        }
        // Appends the text that follows the last replaced match.
        buf.append(text.substring(start));
        return buf.toString();
    }

    public static int toInt(String str, int dflt) {
        if (str == null) {
            return dflt;
        }
        // Unlike parseInt above, the caller chooses the fallback, e.g. toInt("x", 7) gives 7.
        try {
            return Integer.parseInt(str);
        } catch (NumberFormatException e) {
            return dflt;
        }
    }

    /**
     * 将字符串按三字节形式编码为字节数组（ASCII字符占一个字节）
     *
     */
    public static byte[] getUTF8toGBKString(final String pInput) {

        // pInput must not be null.
        int bufLen = pInput.length();
        // No char takes more than three bytes, so three times the length is an upper bound.
        final byte[] buf = new byte[3 * bufLen];
        int outLen = 0;
        char ch;
        for (int i = 0; i < bufLen; i++) {
            ch = pInput.charAt(i);

            // ASCII chars map to a single unchanged byte.
            if ((ch < 0x80) && (ch >= 0)) {
                buf[outLen++] = (byte) ch;
            } else {
                // Every other char, including 0x80 to 0x7FF, is written as a three-byte 1110xxxx
                // 10xxxxxx 10xxxxxx sequence, e.g. U+4E2D gives E4 B8 AD. Each half of a surrogate
                // pair is encoded separately.
                buf[outLen++] = (byte) (0xe0 | (ch >> 12));
                buf[outLen++] = (byte) (0x80 | ((ch >> 6) & 0x3f));
                buf[outLen++] = (byte) (0x80 | (ch & 0x3f));
            }
        }

        // The buffer is trimmed to the bytes written whenever any char was ASCII; input with no
        // ASCII chars returns the full buffer as is.
        if (outLen < buf.length) {
            final byte[] bufOut = new byte[outLen];
            System.arraycopy(buf, 0, bufOut, 0, outLen);
            return bufOut;
        } else {
            return buf;
        }

    }

}
