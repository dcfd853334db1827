package com.baidu.android.pay;

/**
 * The wallet SDK's entry. It holds the callback of the payment in progress, which
 * PayResultHelper hands the result to.
 */
public final class BaiduPay {

    private static BaiduPay instance;

    private PayCallBack payBack;

    private BaiduPay() {
    }

    public static synchronized BaiduPay getInstance() {
        if (instance == null) {
            instance = new BaiduPay();
        }
        return instance;
    }

    public PayCallBack getPayBack() {
        return payBack;
    }
}
