package com.baidu.android.pay.model;

import java.io.Serializable;

/**
 * The order data the server hands out with a pay mode and takes back with the pay request:
 * order and merchant numbers, the amount and deposit amount (fen) and the count.
 */
public class DirectPayPostInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    public String order_no;

    public String sp_no;

    /**
     * Sent back unchanged as amount by DopayRequest.payParams; balancePay also sends it as the
     * price.
     */
    public String amount;

    public String deposit_amount;

    public String count;
}
