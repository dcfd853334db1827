/*
 * Dismisses the prompt dialog and reports the payment to the client as an error with status
 * PAY_STATUS_PAYING, passing the activity's pay state along.
 */
package com.baidu.android.pay.ui;

import android.view.View;

import com.baidu.android.pay.Constants;
import com.baidu.android.pay.model.PayStateContent;
import com.baidu.android.pay.util.GlobalUtil;

class ErrorDialogClickListener implements View.OnClickListener {
	final BasePayActivity activity;

	ErrorDialogClickListener(BasePayActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		GlobalUtil.safeDismissDialog(activity, Constants.DIALOG_PROMPT);
        // When no pay state exists yet, builds one that holds only the order number, so the
        // callback never receives null content.
        if (activity.mPayContent == null) {
            activity.mPayContent = new PayStateContent();
            activity.mPayContent.order_no = activity.mOrderNo;
        }
        activity.callBackClientError(Constants.PAY_STATUS_PAYING, activity.mPayContent);
	}
}
