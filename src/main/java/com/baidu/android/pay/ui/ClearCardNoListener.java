/*
 * Clears the card number field of the bind activity on click by setting its text to an empty
 * string.
 */
package com.baidu.android.pay.ui;

import android.view.View;

class ClearCardNoListener implements View.OnClickListener {

    final BindBaseActivity activity;

    ClearCardNoListener(BindBaseActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.mCardNo.setText("");
    }
}
