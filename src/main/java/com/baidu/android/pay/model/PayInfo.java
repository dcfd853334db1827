package com.baidu.android.pay.model;

import android.text.TextUtils;

import java.io.Serializable;

/**
 * The order being paid, as the screens read it. Amounts are in fen. mParams is the order text the
 * caller handed in (sent as is with the order request); the order number, goods name and merchant
 * number are filled in from the server's answer. mPayAmount is what the user pays after a discount,
 * which applies when mDiscount is "1".
 */
public class PayInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    public String mParams;

    public String payFrom;

    public String mPrice;

    public String mPayAmount;

    public String mDiscount;

    public String mOrderNo;

    public String mGoodName;

    public String mSpNO;

    public String mPhone;

    public String getPayFrom() {
        return payFrom;
    }

    /**
     * Needs both the flag and an amount: a mDiscount of "1" with an empty mPayAmount is no
     * discount. A null flag gives false, because the comparison starts from "1".
     */
    public boolean hasDiscount() {
        return "1".equals(mDiscount) && !TextUtils.isEmpty(mPayAmount);
    }
}
