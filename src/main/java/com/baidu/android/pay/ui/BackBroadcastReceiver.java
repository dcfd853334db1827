/*
 * Finishes the owning pay activity when a broadcast arrives whose action equals the BACK action
 * string; broadcasts with any other action are ignored.
 */
package com.baidu.android.pay.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * 处理BACK广播，关闭页面
 */
class BackBroadcastReceiver extends BroadcastReceiver {
    /**
     * Activity closed on a matching broadcast, held for the receiver's whole life.
     */
    final BasePayActivity activity;

    BackBroadcastReceiver(BasePayActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if ("com.baidu.android.pay.BACK".equals(action)) {
            activity.finish();
        }
    }
}
