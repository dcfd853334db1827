/*
 * Pay-button click handler: doPay sends the request only when isFormValid accepts the form;
 * otherwise the click does nothing.
 */
package com.baidu.android.pay.ui;

import android.view.View;

/**
 * 支付按钮
 */
class PwdPaySmsSubmitClickListener implements View.OnClickListener {
    final PwdPaySmsActivity activity;
    PwdPaySmsSubmitClickListener(PwdPaySmsActivity activity) {
        this.activity = activity;
    }
    
    @Override
    public void onClick(View v) {
        if (activity.isFormValid()) {
            // 发送支付请求
            activity.doPay();
        }
    }
}
