/*
 * Converts dip values to whole pixels for the current screen.
 */
package com.baidu.android.pay.util;

import android.content.Context;

/**
 * Screen unit conversions.
 */
public final class DisplayUtil {

    private DisplayUtil() {
    }

    public static int dip2px(Context context, float dip) {
        // Adding 0.5 rounds before truncation: 3 dip at density 1.5 gives 5.
        return (int) (dip * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
