/*
 * On click, asks the bind activity whether its form is valid and calls doPay only when it is.
 */
package com.baidu.android.pay.ui;

import android.view.View;

class BindBaseSubmitListener implements View.OnClickListener {

    final BindBaseActivity activity;

    BindBaseSubmitListener(BindBaseActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        if (activity.isFormValid()) {
            activity.doPay();
        }
    }
}
