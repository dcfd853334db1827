package com.baidu.android.pay.cache.exception;

/**
 * What a failed load hands to ResultListener.onError: an error code (the server's code, or -2 bad
 * answer, -5 empty or failed download, -8 no network or timeout, -9 no code in the answer) and its
 * message.
 */
public class CacheException extends Exception {

	private final int errorCode;

	private final String content;

	public CacheException(int errorCode, String msg, String content) {
		super(msg);
		this.errorCode = errorCode;
		this.content = content;
	}

	public CacheException(CacheError error) {
		// error must not be null; its code, message and body are copied across.
		this(error.code, error.msg, error.response);
	}

	/**
	 * This is the server's code or one of the negative codes listed above.
	 */
	public int getErrorCode() {
		return errorCode;
	}

	/** The answer the error came with, null when there was none. */
	public String getContent() {
		return content;
	}
}
