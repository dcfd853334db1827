/*
 * The form's button runs submit, which checks the name first and then the identity number, and
 * stops at the first failure with its text in the error line. When both pass, they are written
 * into the user that PayDataManager holds, PwdPayActivity is started and this screen closes. Back
 * asks to leave instead.
 */
package com.baidu.android.pay.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.baidu.android.pay.data.PayDataManager;
import com.baidu.android.pay.model.UserModel;
import com.baidu.android.pay.resource.ResourceHelper;
import com.baidu.android.pay.util.CheckUtils;

/**
 * The payer's real name and identity number, asked when they are missing before paying: once
 * both are valid they are kept with the payer and the password screen opens again (with the
 * extras) to pay.
 */
public class NameAuthActivity extends BasePayActivity {

    private EditText nameView;

    private EditText idView;

    private TextView errorTip;

    @Override
    protected boolean initData(Bundle savedInstanceState) {
        super.initData(savedInstanceState);
        // The screen needs both the pay info and the user; if either is missing, initData returns
        // false.
        return mPayinfo != null && mUser != null;
    }

    @Override
    protected void initView(String layoutName) {
        // The layoutName passed in is ignored; this screen always uses its own layout.
        super.initView("ebpay_activity_name_auth");
        setTitleText("ebpay_fill_info");
        nameView = (EditText) findViewById(ResourceHelper.getId(this, "ebpay_true_name_id"));
        idView = (EditText) findViewById(ResourceHelper.getId(this, "id_card"));
        errorTip = (TextView) findViewById(ResourceHelper.getId(this, "error_tip"));
        findViewById(ResourceHelper.getId(this, "next_btn")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submit();
            }
        });
    }

    final void submit() {
        String name = nameView.getText().toString().trim();
        String id = idView.getText().toString().trim();
        String error = null;
        // Only the first failing check is shown, so a bad name hides any problem with the identity
        // number.
        if (!CheckUtils.isUserNameAvailable(name)) {
            error = ResourceHelper.getString(this, "ebpay_error_name");
        } else if (!CheckUtils.isIDcardAvailable(id)) {
            error = ResourceHelper.getString(this, "ebpay_error_id");
        }
        if (error != null) {
            errorTip.setText(error);
            errorTip.setVisibility(View.VISIBLE);
            return;
        }
        // The values go to the user PayDataManager holds, not to mUser.
        UserModel user = PayDataManager.getInstance().getUser();
        user.true_name = name;
        user.certificate_code = id;
        startActivityWithExtras(null, PwdPayActivity.class);
        finish();
    }

    @Override
    public void onBackPressed() {
        // Back never returns to the previous screen; it goes through confimExitClient.
        confimExitClient();
    }
}
