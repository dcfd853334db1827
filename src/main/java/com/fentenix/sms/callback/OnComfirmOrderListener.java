package com.fentenix.sms.callback;

/**
 * 确认支付订单成功/失败监听
 * 
 *
 */
public interface OnComfirmOrderListener {

    /**
     * 确认订单成功
     */
    void onSuccess();

    /**
     *  确认订单失败
     * @param tranCode
     * @param message
     */
    void onFailed(String tranCode, String message);

}
