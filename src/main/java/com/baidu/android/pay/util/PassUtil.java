package com.baidu.android.pay.util;

/**
 * Hook for the account (passport) side when a payment starts. The login itself runs in the host
 * app's screens, and the token it gives is kept by Account, so there is nothing to prepare here.
 */
public final class PassUtil {

    private PassUtil() {
    }

    /**
     * It has no effect and may be called any number of times.
     */
    public static void onCreate() {
    }
}
