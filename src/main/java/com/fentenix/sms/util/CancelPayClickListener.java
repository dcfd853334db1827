/*
 * Back-button click handler that cancels the current payment, then dismisses the shared pay
 * dialog.
 */
package com.fentenix.sms.util;

import android.view.View;

import com.fentenix.sms.pay.PayStrategy;

final class CancelPayClickListener implements View.OnClickListener {

	@Override
	public final void onClick(View v) {
		PayStrategy.getInstance().payCancel();
		UI.dismissDialog(UI.dialog);
	}

}
