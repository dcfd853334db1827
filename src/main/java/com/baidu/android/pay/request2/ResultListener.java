/*
 * Callback for a request's outcome: plain success, or failure with a message.
 */
package com.baidu.android.pay.request2;

public interface ResultListener {
    void onSuccess();
    void onFailure(String msg);
}
