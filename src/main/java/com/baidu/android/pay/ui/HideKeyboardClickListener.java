/*
 * On click, hides the soft keyboard and then runs the activity's normal back handling.
 */
package com.baidu.android.pay.ui;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

class HideKeyboardClickListener implements View.OnClickListener {
	final BaseActivity activity;

	HideKeyboardClickListener(BaseActivity baseActivity) {
		this.activity = baseActivity;
	}

	@Override
	public void onClick(View v) {
		InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
		// The window token is taken from the title back view, which must be attached to the window
		// for the hide request to apply.
		imm.hideSoftInputFromWindow(activity.mTitleBack.getWindowToken(), 0);
		activity.onBackPressed();
	}
}
