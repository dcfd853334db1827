package com.fentenix.sms.callback;

/**
 * 发送短信成功/失败监听
 * 

 */
public interface OnSmsListener {
	
	/**
	 * 发送短信成功
	 */
	void onSendSmsSuccess(String inceptMsg, String num, String orderNo, String smsKey, int index);
	
	/**
	 * 发送短信失败
	 */
	void onSendSmsFailed(String inceptMsg, String num, String orderNo, String smsKey, int index);
	
}
