/*
 * Empties the bind activity's real-name field on click by setting its text to an empty string.
 */
package com.baidu.android.pay.ui;

import android.view.View;

class ClearTrueNameListener implements View.OnClickListener {

    final BindBaseActivity activity;

    ClearTrueNameListener(BindBaseActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.mTrueName.setText("");
    }
}
