package com.fentenix.sms.callback;

/**
 * 获取支付结果
 * 

 */
public interface PayCallback {
	void callbackHandler(boolean isFromWap, int payType, String orderid,
			String optResult, String extra);
}
