/*
 * Second entry of a new payment password, which must match the first entry held in the inherited
 * `password` field. A matching sixth digit enables Done, and a mismatch clears the entry; the
 * third mismatch closes the page with result 2. On Done, from 2 sends the password to one of five
 * bind-card or pay calls, chosen by the bind source in mBindInfo. From 3 submits the modified
 * password together with the session key taken from the intent. A successful bind returns result 1
 * and hands the new password to PasswordUtil.
 */
package com.baidu.android.pay.ui;

import android.os.Bundle;

import com.baidu.android.pay.SafePay;
import com.baidu.android.pay.request.BindCardRequest;
import com.baidu.android.pay.request2.PwdRequest;
import com.baidu.android.pay.resource.ResourceHelper;
import com.baidu.android.pay.model.GetCardInfo;
import com.baidu.android.pay.util.GlobalUtil;
import com.baidu.android.pay.util.LogUtil;
import com.baidu.android.pay.util.PasswordUtil;
import com.baidu.android.pay.util.PayStatisticsUtil;
import com.baidu.android.pay.util.StatServiceEvent;

/**
 * 确认验证密码页
 */
public class PwdConfirmActivity extends PwdBaseActivity {
    /**
     * Copied from mBindInfo in initData. It stays 0 when mBindInfo is null, so initView then
     * labels the button as for bind source 0.
     */
    private int bindFrom ;
    private String sessionKey;
    /**
     * Counts mismatches for the life of this activity and is never reset, even after a correct
     * entry.
     */
    private int attemptCount = 0;// 密码错误次数
    @Override
    protected boolean initData(Bundle savedInstanceState) {
        super.initData(savedInstanceState);
        if (mBindInfo != null) {
            bindFrom = mBindInfo.getmBindFrom();
        }
        // Used only by submitEditedPwd; it is null if the starting intent lacks this extra.
        sessionKey = getIntent().getStringExtra("pwd_session_key");
        LogUtil.d("initData.");
        return true;
    }

    @Override
    protected void initView(String layoutName) {
        LogUtil.d("PwdConfirmActivity. initView");
        super.initView(layoutName);
        setTitleText("ebpay_set_phone_paycode");
        mTip.setText(ResourceHelper.getText(this, "ebpay_pwd_confim_tip"));

        switch (from) {
        case 2:
            // Sources 0 and 2 get the submit-and-pay label; 1, 3 and 5 get the done label in
            // white. Any other value keeps the layout's default text.
            if ((bindFrom == 0)||(bindFrom == 2)) {
                mDoneButton.setText(ResourceHelper.getString(this, "ebpay_submit_pay"));
            } else if(bindFrom == 1) {
                mDoneButton.setText(ResourceHelper.getString(this, "ebpay_pwd_done"));
                mDoneButton.setTextColor(ResourceHelper.getColor(this, "ebpay_white"));
            } else if(bindFrom == 3) {
                mDoneButton.setText(ResourceHelper.getString(this, "ebpay_pwd_done"));
                mDoneButton.setTextColor(ResourceHelper.getColor(this, "ebpay_white"));
            }else if (bindFrom == 5) {
                mDoneButton.setText(ResourceHelper.getString(this, "ebpay_pwd_done"));
                mDoneButton.setTextColor(ResourceHelper.getColor(this, "ebpay_white"));
            }
            break;
        default:
        }
        // Done starts disabled; only a matching six-digit entry in changed() turns it on.
        mDoneButton.setEnabled(false);
    }

    @Override
    protected void initEvent() {
        super.initEvent();
        mDoneButton.setOnClickListener(new DoneClickListener(this));
    }

    /**
     * 重输密码错误时候的处理
     */
    final void onPwdMismatch() {
        showErrorMsg(ResourceHelper.getText(this, "ebpay_pwd_changed"));
        // Example: the first and second mismatches clear the entry for another try. On the third,
        // the count goes from 2 to 3, so the page returns 2 and finishes, still showing the error
        // message.
        attemptCount++;
        if (attemptCount >= 3) {
            setResult(2, null);
            finish();
        } else {
            resetPwd();
        }
    }
    
    @Override
    public void changed(int count) {
        // Disabled on every change, so any edit after a match needs a fresh match before Done
        // works again.
        mDoneButton.setEnabled(false);
        if (count == 6) {
            // A null first entry counts as a mismatch.
            if (password != null && password.equals(getPwd())) {
                // 两次输入一致时启用确定按钮
                mDoneButton.setEnabled(true);
            } else {
                // 重输密码错误的处理
                onPwdMismatch();
            }
        } else if (count > 0) {
            // Typing again after a mismatch hides the error; a count of 0 only leaves Done
            // disabled.
            mDoneButton.setEnabled(false);
            hideErrorMsg();
        }
    }

    /**
     * 跳转到相应的处理方法
     */
    @Override
    protected void doPay() {
        // A rapid second tap is ignored, so the request is not sent twice.
        if (!isFastDoubleClick()) {
            super.doPay();
            if (from == 2) {
                // Each call gets the confirmed entry first and the first entry second. Sources 0
                // and 2 log BIND_CLICK_PAY before calling, source 3 logs FIND_PWD after, and
                // sources 4 and above do nothing.
                switch (mBindInfo.getmBindFrom()) {
                    case 0:
                        PayStatisticsUtil.onEvent(this, StatServiceEvent.BIND_CLICK_PAY, mSpNo);
                        bindCardPay(getPwd(), password);
                        break;
                    case 1:

                        bindCard(getPwd(), password);
                        break;
                    case 2:
                        PayStatisticsUtil.onEvent(this, StatServiceEvent.BIND_CLICK_PAY, mSpNo);
                        completeCardPay(getPwd(), password);
                        break;
                    case 3:
                        payWithBankInfo(getPwd(), password);
                        PayStatisticsUtil.onEvent(this, StatServiceEvent.FIND_PWD, mSpNo);
                        break;
                    case 5:
                        completeCard(getPwd(), password, new CompleteCardCallback(this));
                        break;
                }
            } else if (from == 3) {
                submitEditedPwd();
            }
        }
    }

    /**
     * 提交编辑后的支付密码
     */
    private void submitEditedPwd() {
        // Done is enabled only on a match, so getPwd() and password hold the same digits here. One
        // copy is sent encrypted as the new password, the other as a seeded hash.
        String seed = PasswordUtil.getSeed();

        String handled = PasswordUtil.handlePwdSimple(getPwd());
        String encryptedNewPwd = SafePay.getInstance().encrypt(handled);
        String hashedPwd = PasswordUtil.handlePwd(password, seed);
        String encryptedSeed = SafePay.getInstance().encrypt(seed);
        String key = SafePay.getInstance().getpw();
        // 显示进度框
        GlobalUtil.safeShowDialog(this, DIALOG_WAIT, ResourceHelper.getString(this, "ebpay_safe_handle"));
        // The session key from the intent is passed through unchanged, even if it is null.
        new PwdRequest(this).requestMPwdModify(encryptedNewPwd, hashedPwd, key, encryptedSeed, sessionKey,
                new EditPwdCallback(this));
    }

    /**
     * 设置密码成功后返回结果并关闭页面
     */
    @Override
    protected void bindSuccess() {
        // Result 1 means success; Back and the third mismatch return 2.
        setResult(1);
        PasswordUtil.getPassWordInstance().setPwdSucceed(getPwd());
        finish();
    }

    /**
     * 携带银行卡信息提交新的支付密码
     */
    private void payWithBankInfo(String pwd, String confirm_pwd) {
        BindCardRequest request = new BindCardRequest(this);
        // The channel number is sent as an empty string when the bank info or its channel info is
        // missing.
        String channelNo = "";
        GetCardInfo info = mBindInfo.getmBankInfo();
        if (info != null && info.channel_info != null) {
            channelNo = info.channel_info.channel_no;
        }
        request.requestBind(mBindInfo.getmBankCard(), mBindInfo.getmName(), mBindInfo.getmIdCard(),
                mBindInfo.getmPhone(), mBindInfo.mSmsVCode, pwd, confirm_pwd, mBindInfo.getmValidDate(),
                mBindInfo.getmCvv(), channelNo, new BindCardCallback(this));
    }

    @Override
    public void onBackPressed() {

        // Back always returns 2, whatever stage the entry is at.
        setResult(2, null);
        super.onBackPressed();
    }

    @Override
    protected void verifySmsError(String errorMsg) {
        super.verifySmsError(errorMsg);
        // The page returns 1 and closes even on an SMS error, then reports the failure to
        // PasswordUtil after finish() has been called.
        setResult(1);
        finish();
        PasswordUtil.getPassWordInstance().setPwdFail();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Uses the same page name as onPause so the statistics pair up.
        PayStatisticsUtil.onResume(this, "PwdConfirm");
    }

    @Override
    protected void onPause() {
        super.onPause();
        PayStatisticsUtil.onPause(this, "PwdConfirm");
    }
}
