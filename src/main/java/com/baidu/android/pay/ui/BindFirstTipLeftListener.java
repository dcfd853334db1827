/*
 * Click listener that first closes the prompt dialog and then hands the click to
 * onTipCenterLeftClick, so the dialog is gone before that method runs.
 */
package com.baidu.android.pay.ui;

import android.view.View;

import com.baidu.android.pay.Constants;
import com.baidu.android.pay.util.GlobalUtil;

class BindFirstTipLeftListener implements View.OnClickListener {

    final BindFirstActivity activity;

    BindFirstTipLeftListener(BindFirstActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        GlobalUtil.safeDismissDialog(activity, Constants.DIALOG_PROMPT);
        activity.onTipCenterLeftClick();
    }
}
