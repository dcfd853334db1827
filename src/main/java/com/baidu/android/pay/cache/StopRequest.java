package com.baidu.android.pay.cache;

/**
 * Ends one download early; mFinalStatus is the status the download finishes with.
 */
class StopRequest extends Exception {

	final int mFinalStatus;

	/**
	 * The message and cause stay with the Exception; only the status is kept here.
	 */
	StopRequest(int finalStatus, String message, Throwable cause) {
		super(message, cause);
		mFinalStatus = finalStatus;
	}
}
