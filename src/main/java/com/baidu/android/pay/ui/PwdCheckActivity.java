/*
 * Checks the user's current six-digit payment password. A request goes out as soon as the sixth
 * digit is typed, so there is no Done button. Each request hashes the entry with a fresh seed and
 * sends the hash, the SafePay-encrypted seed and the SafePay key to one of two server checks,
 * chosen by `from`. PwdCheckCallback receives the reply. Leaving with Back reports a failure to
 * the shared PasswordUtil instance, using the same `from` split. The account-locked dialog offers
 * a customer-service button.
 */
package com.baidu.android.pay.ui;

import android.app.Dialog;
import android.view.View;

import com.baidu.android.pay.SafePay;
import com.baidu.android.pay.request2.PwdRequest;
import com.baidu.android.pay.resource.ResourceHelper;
import com.baidu.android.pay.util.GlobalUtil;
import com.baidu.android.pay.util.LogUtil;
import com.baidu.android.pay.util.NetworkUtil;
import com.baidu.android.pay.util.PasswordUtil;
import com.baidu.android.pay.util.PayStatisticsUtil;
import com.baidu.android.pay.view.MessageDialog;

/**
 * 设置密码前对原密码进行验证.
 */
public class PwdCheckActivity extends PwdBaseActivity {

    @Override
    protected void initView(String layoutName) {
        LogUtil.d("PwdCheckActivity. initView. calling activity = " + getCallingActivity());
        super.initView(layoutName);
        // Only from 3 uses the "ebpay_modified_pwd" title and the second tip; every other value
        // gets the plain check title and tip.
        if (from == 3) {
            mTip.setText(ResourceHelper.getString(this, "ebpay_pwd_check_tip2"));
            this.setTitleText("ebpay_modified_pwd");
        } else {
            mTip.setText(ResourceHelper.getText(this, "ebpay_pwd_check_tip"));
            this.setTitleText("ebpay_check_pwd");
        }
        // The button stays hidden because changed() submits by itself when the count reaches 6.
        mDoneButton.setVisibility(View.GONE);
    }

    @Override
    public void changed(int count) {
        if (count == 6) {
            // The network is checked before any hashing. Clearing the entry lets the user retype
            // once a connection is available, and nothing is sent in the meantime.
            if (!NetworkUtil.isNetworkAvailable(this)) {
                toast(ResourceHelper.getString(this, "ebpay_no_network"));
                resetPwd();
                return;
            }
            // Only from 1 and from 3 send a request; for any other value a full six-digit entry
            // just sits there.
            if (from == 1) {
                // A new seed is generated for every attempt, so the same password gives a
                // different hash each time.
                String seed = PasswordUtil.getSeed();
                String hashedPwd = PasswordUtil.handlePwd(getPwd(), seed);

                String encryptedSeed = SafePay.getInstance().encrypt(seed);
                String key = SafePay.getInstance().getpw();
                
                // 显示进度框
                GlobalUtil.safeShowDialog(this, DIALOG_WAIT, ResourceHelper.getString(this, "ebpay_safe_handle"));
                new PwdRequest(this).requestPayCheck(hashedPwd, key, encryptedSeed, new PwdCheckCallback(this));
            } else if (from == 3) {
                String seed = PasswordUtil.getSeed();
                String hashedPwd = PasswordUtil.handlePwd(getPwd(), seed);

                String encryptedSeed = SafePay.getInstance().encrypt(seed);
                String key = SafePay.getInstance().getpw();
                
                // 显示进度框
                GlobalUtil.safeShowDialog(this, DIALOG_WAIT, ResourceHelper.getString(this, "ebpay_safe_handle"));
                new PwdRequest(this).requestMPwdCheck(hashedPwd, key, encryptedSeed, new PwdCheckCallback(this));
            }
        }
    }

    @Override
    protected void initEvent() {
        super.initEvent();
        mForgetPasswd.setOnClickListener(new ForgetPwdClickListener(this));
    }

    @Override
    public void onBackPressed() {
        // Tells the shared password listener which flow was abandoned: a check failure for 1, an
        // edit failure for 3, nothing for other values.
        if (from == 1) {
            PasswordUtil.getPassWordInstance().checkPwdFail("check failed");
        } else if (from == 3) {
            PasswordUtil.getPassWordInstance().editPwdFail();
        }
        super.onBackPressed();
    }
    
    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        switch (id) {
        case DIALOG_ACCOUNT_LOCKED: {
            // The dialog built for DIALOG_ACCOUNT_LOCKED must be a MessageDialog for this cast to
            // work. Its text comes from mDialogMsg, which is set before showDialog.
            MessageDialog d = (MessageDialog) dialog;
            d.setMessage(mDialogMsg);
            // Touching outside does not dismiss the dialog, so the user must pick one of its two
            // buttons.
            d.setCanceledOnTouchOutside(false);
            d.setPositiveBtn(ResourceHelper.getString(this, "ebpay_call_kefu"), new CallKefuClickListener(this));
          
            d.setNegativeBtn(null, new DialogCancelListener(this));
            break;
        }
        default:
            super.onPrepareDialog(id, dialog);
        }
    }
    
    @Override
    protected void onResume() {
        super.onResume();
        // Uses the same page name as onPause so the statistics pair up.
        PayStatisticsUtil.onResume(this, "PwdCheck");
    }

    @Override
    protected void onPause() {
        super.onPause();
        PayStatisticsUtil.onPause(this, "PwdCheck");
    }
    
}
