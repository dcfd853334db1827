/*
 * Collects the password twice and checks it on the device, with no request sent until both entries
 * are non-empty and equal. It then passes name, password and code to the AccountManager
 * singleton's fields and calls register. A success stores the returned DC, posts the answer and
 * closes the screen with RESULT_OK. Back always closes it with RESULT_CANCELED.
 */
package com.fentenix.openid.channel.ipay.ui;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import com.fentenix.interfaces.activity.BaseActivity;
import com.fentenix.interfaces.network.framwork.Response;
import com.fentenix.openid.channel.ipay.OpenIdSession;
import com.fentenix.openid.channel.ipay.account.AccountManager;
import com.fentenix.openid.channel.ipay.view.TitleBarManageOpenID;
import com.fentenix.ui.resource.ResourceUtils;

/**
 * The last step of registering: the login password, typed twice, for the phone number and SMS
 * code in the extras REQUEST_STRING_USERNAME and REQUEST_STRING_SMSCODE (started for result 100).
 * The account is registered with /c/reg; on success arg1 2000, arg2 0 and the answer go to
 * OpenIdSession's handler and the screen closes with RESULT_OK.
 */
public class RegSetPwdActivity extends BaseActivity {

    /**
     * userName and smsCode are read once from the extras and stay fixed for the life of the
     * screen.
     */
    private String userName;
    private String smsCode;
    private EditText passwordView;
    private EditText passwordAgainView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // With ADJUST_PAN the window slides so that the focused password field stays above the
        // soft keyboard.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN |
                WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        setContentView(ResourceUtils.getLayoutId(this, "ipay_openid_set_pwd_layout"));

        userName = getIntent().getStringExtra("REQUEST_STRING_USERNAME");
        smsCode = getIntent().getStringExtra("REQUEST_STRING_SMSCODE");

        TitleBarManageOpenID titleBar = new TitleBarManageOpenID(this, getWindow().getDecorView());
        titleBar.setMasterTitle(ResourceUtils.getStringId(this, "ipay_openid_set_pwd_title"));
        // The back arrow goes through onBackPressed, so it also returns RESULT_CANCELED.
        findViewById(ResourceUtils.getId(this, "title_bar_layout_back")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        ((TextView) findViewById(ResourceUtils.getId(this, "tv_openid_phone"))).setText(
                getString(ResourceUtils.getStringId(this, "ipay_openid_phone_label"), userName));
        passwordView = (EditText) findViewById(ResourceUtils.getId(this, "et_openid_password"));
        passwordAgainView = (EditText) findViewById(ResourceUtils.getId(this, "et_openid_password_again"));
        findViewById(ResourceUtils.getId(this, "btn_openid_submit")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                register();
            }
        });
    }

    private void register() {
        String password = passwordView.getText().toString();
        // The empty check comes before the comparison. The text is not trimmed, so "abc " and
        // "abc" count as different and are rejected.
        if (TextUtils.isEmpty(password)) {
            showToastAtCenter(ResourceUtils.getString(this, "ipay_openid_password_empty"));
            return;
        }
        if (!password.equals(passwordAgainView.getText().toString())) {
            showToastAtCenter(ResourceUtils.getString(this, "ipay_openid_password_differ"));
            return;
        }
        // The request travels in the singleton's fields, so they must all be set before
        // manager.register reads them.
        AccountManager manager = AccountManager.getInstance();
        manager.userName = userName;
        manager.password = password;
        manager.smsCode = smsCode;
        manager.register(this, new AccountManager.ResultCallback() {
            @Override
            public void onResult(int resultCode, String name, String userDC, String token, Response resp) {
                // On failure the screen stays open, so the user can change the password and submit
                // again.
                if (resultCode != 0) {
                    return; // AccountManager showed the server's message
                }
                // the account now in use, so that clearUserDC drops its DC
                AccountManager.getInstance().userDc = userDC;
                OpenIdSession.getInstance().post(2000, 0, resp);
                // RESULT_OK goes back to the form that started this screen with request 100.
                setResult(RESULT_OK);
                finish();
            }
        });
    }

    @Override
    public void onBackPressed() {
        // The result is set before super.onBackPressed finishes the activity, so the caller sees
        // RESULT_CANCELED.
        setResult(RESULT_CANCELED);
        super.onBackPressed();
    }
}
