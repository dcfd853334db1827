package com.baidu.android.pay.util.codec;

import com.baidu.android.pay.util.StringUtils;

/**
 * MD5 digests as lowercase hex of the text's UTF-8 bytes (StringUtils.md5sRegist).
 */
public final class MD5 {

    private MD5() {
    }

    /**
     * md5Hex and toMD5 give the same digest under two names.
     */
    public static String md5Hex(String text) {
        return StringUtils.md5sRegist(text);
    }

    public static String toMD5(String text) {
        return StringUtils.md5sRegist(text);
    }
}
