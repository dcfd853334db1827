/*
 * Stand-in for the outside payment app's entry, com.alipay.sdk.app.PayTask, which cannot be had
 * here. Only the members AliPayHandler calls. It pays nothing: with no payment app to reach, every
 * payment ends not completed, answered in the form com.fentenix.pay.channel.alipay.Result reads.
 */
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {

    /** The status of a payment that could not reach the payment app. */
    static final String STATUS_NOT_REACHED = "6002";

    private final Activity activity;

    public PayTask(Activity activity) {
        this.activity = activity;
    }

    /**
     * Runs the payment of orderInfo and answers "resultStatus={..};memo={..};result={..}". The
     * result part is empty because nothing was paid.
     */
    public String pay(String orderInfo) {
        // orderInfo and the activity are ignored. Alipay's PayTask runs the payment, but this one
        // never does.
        return "resultStatus={" + STATUS_NOT_REACHED + "};memo={payment app not reachable, order not paid};result={}";
    }
}
