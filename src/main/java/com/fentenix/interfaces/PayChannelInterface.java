package com.fentenix.interfaces;

import android.app.Activity;

import com.fentenix.interfaces.bean.OrderBean;
import com.fentenix.interfaces.callback.PayCallback;

/**
 * A pay channel: orders and pays orderBean, reporting through payCallback.
 */
public interface PayChannelInterface {

    /**
     * Results come only through payCallback; startPay itself returns nothing.
     */
    public void startPay(OrderBean orderBean, PayCallback payCallback, Activity activity);
}
