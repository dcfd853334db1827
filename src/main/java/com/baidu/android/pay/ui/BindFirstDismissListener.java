/*
 * Click listener for BindFirstActivity that only closes the prompt dialog through GlobalUtil's
 * safe dismiss and does nothing else on the page.
 */
package com.baidu.android.pay.ui;

import android.view.View;

import com.baidu.android.pay.Constants;
import com.baidu.android.pay.util.GlobalUtil;

class BindFirstDismissListener implements View.OnClickListener {

    final BindFirstActivity activity;

    BindFirstDismissListener(BindFirstActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        GlobalUtil.safeDismissDialog(activity, Constants.DIALOG_PROMPT);
    }
}
