package com.fentenix.utils;

/**
 * Settings the SDK reads. The server addresses keep the code's values; a start or a test may
 * point them elsewhere (for example at http://127.0.0.1:port) before the SDK is used.
 */
public final class Config {
	/** Answers of the pay server are read as plain JSON, not as the encrypted envelope. */
	public static boolean usePlainText = false;
	/** Requests carry the header "fentenix-secret: no". */
	public static boolean noSecret = false;
	/** Pay server; the request path (e.g. "/c/beg") is appended. */
	public static String apiUrl = "http://api.payhost.example:9991";
	/** One-click pay server; "abs" is appended. */
	public static String oneClickUrl = "http://onepay.payhost.example:3100/";
	/** Probed after a failed request, to tell a dead network from a dead server. */
	public static String[] probeUrls = { "http://www.baidu.com", "http://ice.payhost.example:34000/test/" };
	/** Statistics collector (TraceSender.uploadUrl). */
	public static String statsUrl = "http://data.paysdk.example:8083/useractive";
}
