package com.baidu.android.pay.ui;

import com.baidu.android.pay.view.SixNumberPwdView.SixNumberPwdChangedListener;

/**
 * Passes each change of a password screen's six-digit box on as the number of digits typed.
 */
class PwdChangedListener implements SixNumberPwdChangedListener {
    final PwdBaseActivity activity;

    PwdChangedListener(PwdBaseActivity activity) {
        this.activity = activity;
    }

    @Override
    public void sixNumberPwdChangedAction(String number) {
        // A null text counts as 0 digits, so changed() always receives a count of zero or more.
        activity.changed(number == null ? 0 : number.length());
    }
}
