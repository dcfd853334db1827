package com.baidu.android.pay.cache.exception;

/**
 * An error the server or the body check reported: the code, its message and the body it came
 * with (null when there is none).
 */
public class CacheError {

	public final int code;

	public final String msg;

	public final String response;

	/**
	 * This only holds values; response is null when the answer had no body.
	 */
	public CacheError(int code, String msg, String response) {
		this.code = code;
		this.msg = msg;
		this.response = response;
	}
}
