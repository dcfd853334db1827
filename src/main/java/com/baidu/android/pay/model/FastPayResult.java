package com.baidu.android.pay.model;

import java.io.Serializable;

/**
 * A card payment the server accepted: the order and the bank's number for it, with which its
 * state is then queried.
 */
public class FastPayResult implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Keep both numbers from the same answer; the state query needs the pair.
     */
    public String order_no;

    public String bank_no;
}
