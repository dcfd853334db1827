/*
 * Keeps the screen that owns dialog 3 and, on each click, only dismisses that dialog through
 * GlobalUtil.
 */
package com.baidu.android.pay.ui;

import android.view.View;

import com.baidu.android.pay.Constants;
import com.baidu.android.pay.util.GlobalUtil;

/**
 * The only button of the prompt dialog 3: closes it.
 */
class ConfirmDialogClickListener implements View.OnClickListener {
	final AbstractPayActivity activity;

	ConfirmDialogClickListener(AbstractPayActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		GlobalUtil.safeDismissDialog(activity, Constants.DIALOG_PROMPT);
	}
}
