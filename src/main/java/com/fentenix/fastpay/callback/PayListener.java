package com.fentenix.fastpay.callback;

public interface PayListener {

	void onStart();

	void onSuccess();

	void onFailure();
}
