package com.fentenix.sms.callback;

/*
 * 生成订单成功/失败监听
 * 
 */
public interface OnPayListener {

	/* 下单成功
	 */
	void onSuccess(String tradeNo, int is_second_confirm);

	/*
	 * 下单失败
	 * @param tranCode 错误码
	 * @param message 错误描述
	 */
	void onFailed(String tranCode, String message);

}
