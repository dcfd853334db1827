/*
 * Handler bound to the looper of the thread that creates it; forwards each message to
 * CacheManager.dispatchMessage, so listener callbacks run on that thread.
 */
package com.baidu.android.pay.cache;

import android.os.Handler;
import android.os.Message;

final class MainHandler extends Handler {

    final CacheManager manager;

    @Override
    public final void handleMessage(Message msg) {
        manager.dispatchMessage(msg);
    }

    MainHandler(CacheManager manager) {
        this.manager = manager;
    }
}
