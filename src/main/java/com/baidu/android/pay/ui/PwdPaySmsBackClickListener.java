/*
 * Back-button click handler that routes through the activity's onBackPressed, so it behaves like
 * the system back key.
 */
package com.baidu.android.pay.ui;

import android.view.View;

class PwdPaySmsBackClickListener implements View.OnClickListener {
    final PwdPaySmsActivity activity;
    PwdPaySmsBackClickListener(PwdPaySmsActivity activity) {
        this.activity = activity;
    }
    
    @Override
    public void onClick(View v) {
        // 返回上一页面
        activity.onBackPressed();
    }
}
