package com.baidu.android.pay.model;

/**
 * Answer of a card payment.
 */
public class FastPayResponse extends BaseResponse {

    private static final long serialVersionUID = 1L;

    /**
     * Null when the answer has no content. DopayRequest posts the response without checking it.
     */
    public FastPayResult content;
}
