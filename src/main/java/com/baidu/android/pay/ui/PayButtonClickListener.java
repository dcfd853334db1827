/*
 * On click, lets AbstractPayActivity check its form and runs doPay only when isFormValid returns
 * true.
 */
package com.baidu.android.pay.ui;

import android.view.View;

class PayButtonClickListener implements View.OnClickListener {

    final AbstractPayActivity activity;

    PayButtonClickListener(AbstractPayActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        if (activity.isFormValid()) {
            activity.doPay();
        }
    }
}
