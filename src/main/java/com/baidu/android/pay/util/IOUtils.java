package com.baidu.android.pay.util;

import android.os.Environment;

import java.io.File;

/**
 * File locations used by the wallet SDK.
 */
public final class IOUtils {

    private IOUtils() {
    }

    /** The shared external storage directory. */
    public static File getExternalDir() {
        return Environment.getExternalStorageDirectory();
    }
}
