/*
 * Holds process-wide static settings: the SDK version string, app and device identifiers filled in
 * at runtime, and the retry and timeout limits that HttpRequest reads.
 */
package com.fentenix.sms.model;

/**
 * 固定不变的数据
 * 
 */
public class AppData {

	/**
	 * 支付sdk版本
	 */
	public static String payVersion = "A_A_1.4.0";

	public static String appID = "";

	/**
	 * 支付渠道号
	 */
	public static String sdkChannel = "";

	public static String notify_url = "";

	public static String imei = "";

	public static String imsi = "";

	public static String phoneNum = "";

	public static String packageName = "";

	public static String appName = "";

	public static String versionCode = "";

	/**
	 * 如果断网会进行重连
	 */
	public static final int RETRY_TIMES = 1;

	/**
	 * Given in seconds; HttpRequest multiplies this and CLIENT_SO_TIMEOUT by 1000, so 5 becomes
	 * 5000 ms.
	 */
	public static final int CLIENT_TIMEOUT = 5;

	public static final int CLIENT_SO_TIMEOUT = 5;

}
