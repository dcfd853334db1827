/*
 * Receives payment outcome callbacks: onStart and onFailed have default bodies, and the other
 * three must be implemented.
 */
package com.fentenix.fastpay.callback;

public interface PayListener {

	default void onStart() {
	}

	void onSuccess();

	void onFailure();

	void onCancel();

	/** Same as onFailure. */
	default void onFailed() {
		onFailure();
	}
}
