package com.baidu.android.pay.request2;

/**
 * Told whether the wallet server sent the SMS code; onFailure carries the reason.
 */
public interface BfbSmsListener {
    /**
     * Called when the request succeeded; the answer's content is not read.
     */
    void onSuccess();

    /**
     * msg may be null.
     */
    void onFailure(String msg);
}
