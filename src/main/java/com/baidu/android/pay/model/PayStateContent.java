package com.baidu.android.pay.model;

import java.io.Serializable;

/**
 * What the caller learns of a payment with its state code: the order number and the server's
 * notify text (empty until the payment is known to be done).
 */
public class PayStateContent implements Serializable {

    private static final long serialVersionUID = 1L;

    public String order_no;

    /**
     * A null notify is left out of the PayStateModle JSON rather than written as null.
     */
    public String notify;
}
