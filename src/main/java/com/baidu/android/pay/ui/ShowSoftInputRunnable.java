/*
 * Requests the soft keyboard for one given view with no flags, packaged as a Runnable so the
 * request can be posted to run later.
 */
package com.baidu.android.pay.ui;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

class ShowSoftInputRunnable implements Runnable {
	final BaseActivity activity;
	
	private final View view;

	ShowSoftInputRunnable(BaseActivity baseActivity, View view) {
		this.activity = baseActivity;
		this.view = view;
	}

	@Override
	public void run() {
		InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(view, 0);
	}
}
