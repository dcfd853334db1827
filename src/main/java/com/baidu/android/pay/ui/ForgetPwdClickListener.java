package com.baidu.android.pay.ui;

import android.os.Bundle;
import android.view.View;

import com.baidu.android.pay.Constants;
import com.baidu.android.pay.util.PayStatisticsUtil;
import com.baidu.android.pay.util.StatServiceEvent;

/**
 * "Forgot the password?" on the check screen: the bind screens set a new password through a card
 * ("bind_base_from" 3, with the screen's extras); the check waiting for the password then gets
 * the new one (PasswordUtil.forgetPasswdSucceed).
 */
class ForgetPwdClickListener implements View.OnClickListener {
    final PwdCheckActivity activity;

    ForgetPwdClickListener(PwdCheckActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        PayStatisticsUtil.onEvent(activity, StatServiceEvent.FORGET_PWD, activity.mSpNo);
        Bundle extras = activity.getIntent().getExtras();
        // A screen opened without extras still gets a Bundle, so the flow marker can be set.
        if (extras == null) {
            extras = new Bundle();
        }
        // Tells the bind screens to set a new password rather than bind a card.
        extras.putInt("bind_base_from", Constants.PAGE_SET_PWD_PAY_OLD_PWD);
        activity.startActivityWithExtras(extras, BindFirstActivity.class);
        // The check screen closes; the waiting check is answered later with the new password.
        activity.finish();
    }
}
