/*
 * Receives one payment outcome: success flag, price, order id and error details.
 */
package com.fentenix.sms.callback;

/**
 * 获取支付结果
 * 

 */
public interface PayCallback {
	void callbackHandler(boolean isSuccess, int price, String orderId,
			String errorCode, String errorInfo);
}
