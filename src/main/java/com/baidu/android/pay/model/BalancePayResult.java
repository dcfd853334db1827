package com.baidu.android.pay.model;

import java.io.Serializable;

/**
 * A finished balance payment: the server's notify text for the caller.
 */
public class BalancePayResult implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * The server's text for the caller; null when the answer had none.
     */
    public String notify;
}
