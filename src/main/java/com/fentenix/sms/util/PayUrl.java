package com.fentenix.sms.util;

/**
 * Addresses of the SMS billing server. They are settings: a start or a test may point them at
 * another server (for example http://127.0.0.1:port/...) before a payment starts.
 */
public final class PayUrl {

	/** Books the SMS order (RequestManager.SMS_PAY_ORDER). */
	public static String payorderUrl = "http://smspay.payhost.example/sms/order";

	/** Confirms the order after the user's second confirmation (RequestManager.SMS_PAY_CONFIRM_ORDER). */
	public static String orderConfirm = "http://smspay.payhost.example/sms/confirm";
}
