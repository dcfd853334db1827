package com.baidu.android.pay.model;

/**
 * Answer of a balance payment.
 */
public class BalancePayResponse extends BaseResponse {

    private static final long serialVersionUID = 1L;

    /**
     * Read it only when ret is 0; a failed answer may bring none.
     */
    public BalancePayResult content;
}
