package com.unionpay.mobile.android.model;

/**
 * Outcome handed back to the merchant: "success", "fail" or "cancel".
 */
public final class PayResult {
	/**
	 * Null means no outcome has been set yet.
	 */
	public String status = null;
}
