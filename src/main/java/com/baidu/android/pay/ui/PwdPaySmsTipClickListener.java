/*
 * Click handler that forwards taps on the SMS page's bottom-right tip to onTipBottomRightClick.
 */
package com.baidu.android.pay.ui;

import android.view.View;

class PwdPaySmsTipClickListener implements View.OnClickListener {
    final PwdPaySmsActivity activity;
    PwdPaySmsTipClickListener(PwdPaySmsActivity activity) {
        this.activity = activity;
    }
    
    @Override
    public void onClick(View v) {
        activity.onTipBottomRightClick();
    }
}
