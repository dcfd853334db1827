package com.baidu.android.pay.ui;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.baidu.android.pay.resource.ResourceHelper;
import com.baidu.android.pay.util.PasswordUtil;
import com.baidu.android.pay.view.SixNumberPwdView;

/**
 * Base of the payment password screens (check, set, confirm): the pay frame with a password pane
 * (tip, six-digit box, error line, forgotten-password link) and the frame's button as the done
 * button. from (PasswordUtil.EXTRA_FROM) says what the password is for: 1 check, 2 set, 3 change;
 * password is the new password as typed the first time (extra "password"). Every change of the
 * box is passed to changed() with the number of digits typed.
 */
public abstract class PwdBaseActivity extends AbstractPayActivity {

    protected int from;

    protected String password;

    protected TextView mTip;

    protected Button mDoneButton;

    protected View mForgetPasswd;

    private SixNumberPwdView mPwdInput;

    private TextView mErrorTip;

    @Override
    protected boolean initData(Bundle savedInstanceState) {
        // The base class's result is kept; the extras read below do not change it.
        boolean ok = super.initData(savedInstanceState);
        // 0 when the extra is missing, which matches none of 1, 2 or 3.
        from = getIntent().getIntExtra(PasswordUtil.EXTRA_FROM, 0);
        // null when no password has been typed earlier in the flow.
        password = getIntent().getStringExtra("password");
        return ok;
    }

    @Override
    protected void initView(String layoutName) {
        super.initView(layoutName);
        // The password pane is added after the base layout, so the lookups below find their views
        // in it.
        addContentView(ResourceHelper.getLayout(this, "ebpay_layout_pwd"));
        mTip = (TextView) findViewById(ResourceHelper.getId(this, "pwd_tip"));
        mPwdInput = (SixNumberPwdView) findViewById(ResourceHelper.getId(this, "pwdInputBox"));
        mErrorTip = (TextView) findViewById(ResourceHelper.getId(this, "error_tip"));
        mForgetPasswd = findViewById(ResourceHelper.getId(this, "forget_pwd"));
        // The frame's pay button is reused as the done button; both fields refer to one view.
        mDoneButton = mPayBtn;
        mDoneButton.setText(ResourceHelper.getString(this, "ebpay_pwd_done"));
    }

    @Override
    protected void initEvent() {
        super.initEvent();
        // Registered in initEvent, after initView has found the box.
        mPwdInput.addSixNumberPwdChangedListenter(new PwdChangedListener(this));
    }

    /** The box now holds count digits. */
    public void changed(int count) {
    }

    public String getPwd() {
        return mPwdInput.getPwd();
    }

    public void resetPwd() {
        mPwdInput.resetPwd();
    }

    protected void showErrorMsg(CharSequence msg) {
        // Empty or null text hides the line instead of showing a blank one.
        if (TextUtils.isEmpty(msg)) {
            hideErrorMsg();
            return;
        }
        mErrorTip.setText(msg);
        mErrorTip.setVisibility(View.VISIBLE);
    }

    protected void hideErrorMsg() {
        mErrorTip.setVisibility(View.GONE);
    }
}
