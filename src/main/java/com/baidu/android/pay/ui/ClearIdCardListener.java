/*
 * Empties the bind activity's ID card field when clicked by setting its text to an empty string.
 */
package com.baidu.android.pay.ui;

import android.view.View;

class ClearIdCardListener implements View.OnClickListener {

    final BindBaseActivity activity;

    ClearIdCardListener(BindBaseActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.mIdCard.setText("");
    }
}
