package com.baidu.android.pay.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.baidu.android.pay.resource.ResourceHelper;
import com.baidu.android.pay.util.PasswordUtil;
import com.baidu.android.pay.util.PayStatisticsUtil;

/**
 * First entry of a new payment password (from 2 set, from 3 change). Once six digits are in, the
 * confirm screen opens with them as "password" (and this screen's extras) to have them typed
 * again. A confirmed password (result 1) closes this screen too; otherwise the new password is
 * typed anew here.
 */
public class PwdSetActivity extends PwdBaseActivity {

    @Override
    protected void initView(String layoutName) {
        super.initView(layoutName);
        setTitleText(from == 3 ? "ebpay_modified_pwd" : "ebpay_set_phone_paycode");
        mTip.setText(ResourceHelper.getString(this, "ebpay_pwd_set_tip"));
        // There is no done button, because the sixth digit moves on by itself.
        mDoneButton.setVisibility(View.GONE);
    }

    @Override
    public void changed(int count) {
        // Six digits make a whole password, and the confirm screen opens at once.
        if (count == 6) {
            Bundle extras = getIntent().getExtras();
            // A launch without extras still gets a bundle to carry the password.
            if (extras == null) {
                extras = new Bundle();
            }
            extras.putString("password", getPwd());
            startActivityForResultWithExtras(extras, PwdConfirmActivity.class, 0);
        } else if (count > 0) {
            hideErrorMsg();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 0) {
            // Result 1 means the password was confirmed. Any other result clears the digits so the
            // password is typed anew.
            if (resultCode == 1) {
                setResult(1);
                finish();
            } else {
                resetPwd();
            }
        }
    }

    @Override
    public void onBackPressed() {
        // The flow waiting for the new password hears that none was set.
        if (from == 3) {
            PasswordUtil.getPassWordInstance().editPwdFail();
        } else {
            PasswordUtil.getPassWordInstance().setPwdFail();
        }
        super.onBackPressed();
    }

    @Override
    protected void onResume() {
        super.onResume();
        PayStatisticsUtil.onResume(this, "PwdSet");
    }

    @Override
    protected void onPause() {
        super.onPause();
        PayStatisticsUtil.onPause(this, "PwdSet");
    }
}
