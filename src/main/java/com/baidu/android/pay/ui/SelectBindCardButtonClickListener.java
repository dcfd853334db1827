/*
 * Confirm-button click handler that only calls confirm on its SelectBindCardActivity.
 */
package com.baidu.android.pay.ui;

import android.view.View;

class SelectBindCardButtonClickListener implements View.OnClickListener {
	final SelectBindCardActivity activity;
	SelectBindCardButtonClickListener(SelectBindCardActivity activity) {
		this.activity = activity;
	}
	@Override
	public void onClick(View v) {
        activity.confirm();
	}
}
