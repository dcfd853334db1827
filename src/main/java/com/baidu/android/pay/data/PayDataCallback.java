package com.baidu.android.pay.data;

/**
 * Told when PayDataManager has finished with the pay data it was handed (a discount), so the
 * screen can go on.
 */
public interface PayDataCallback {
    void onCompleted();
}
