package com.fentenix.interfaces.callback;

/**
 * Holds the result callback of the pay in progress, so the cashier screens can report to the app.
 */
public class CallbackUtil {

    private static IPayResultCallback callback;

    public static void setCallback(IPayResultCallback payResultCallback) {
        // One slot for all pays: a later setCallback replaces the earlier callback, and null
        // clears it.
        callback = payResultCallback;
    }

    public static IPayResultCallback getCallback() {
        return callback;
    }
}
