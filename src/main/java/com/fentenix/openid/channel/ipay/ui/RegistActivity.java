/*
 * Shows a login form in a full-screen activity, picking the portrait or landscape form from the
 * device's landscape mark, and lets the user open LoginActivity set up for registration. The
 * LoginEntity from the launching intent is stored once and read again later by the click handler
 * and by onBackPressed. The static instance field always points at the most recently created
 * activity. Back presses are ignored in one login mode, and a result with request code 100 and
 * RESULT_OK closes the activity.
 */
package com.fentenix.openid.channel.ipay.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.fentenix.interfaces.activity.BaseActivity;
import com.fentenix.interfaces.bean.LoginEntity;
import com.fentenix.openid.channel.ipay.IpayOpenidApi;
import com.fentenix.openid.channel.ipay.LoginFormView;
import com.fentenix.openid.channel.ipay.OpenIdSession;
import com.fentenix.ui.resource.ResourceUtils;
import com.fentenix.utils.DeviceInfo;

public class RegistActivity extends BaseActivity {

    private LoginEntity loginEntity;
    private TextView gotoRegistView;
    public static RegistActivity instance = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // requestWindowFeature has to run before setContentView further down, or Android rejects
        // the feature request.
        super.onCreate(savedInstanceState);
        // 去掉Activity上面的标题栏
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // 软键盘默认隐藏，弹起时不调整布局
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN |
                WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);
        // Each onCreate overwrites this static reference, so it keeps pointing at the newest
        // activity even after that activity finishes.
        instance = this;

        // Precondition: the intent must carry extras with a LoginEntity under IpayOpenidApi.TAG.
        // With no extras at all, getExtras() returns null and this line throws.
        loginEntity = (LoginEntity) this.getIntent().getExtras()
                .get(IpayOpenidApi.TAG);
        LoginFormView loginFormView = null;
        // 0横版，其他竖版
        int landscapeMark = DeviceInfo.getLandscapeMark(this);
        // The two branches differ only in the boolean argument, which is true for every mark other
        // than 0.
        if (landscapeMark == 0) {
            //横版
            loginFormView = new LoginFormView(this, false, loginEntity);
        } else {
            //竖版
            loginFormView = new LoginFormView(this, true, loginEntity);
        }
        setContentView(loginFormView);

        // findViewById searches the content view, so the tv_goto_regist view must be part of
        // loginFormView's layout.
        gotoRegistView = (TextView) findViewById(ResourceUtils.getId(this, "tv_goto_regist"));
        gotoRegistView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                // A fresh entity is built instead of reusing loginEntity. Only the phone-occupied
                // flag is carried over; the reg type is 1 and the login, account-switch, show-reg
                // and can-back flags are all true.
                LoginEntity entity = new LoginEntity();
                entity.setRegType(1);
                entity.setPhoneOccupied(loginEntity.isPhoneOccupied());//手机 占用判断
                entity.setLogin(true);
                entity.setIsAccountSw(true);
                entity.setShowReg(true);
                entity.setCanBack(true);
                intent.putExtra(IpayOpenidApi.TAG, entity);
                intent.setClass(RegistActivity.this, LoginActivity.class);
                RegistActivity.this.startActivity(intent);
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Back is swallowed only when loginMode is 1 and regType is not 4. For example, regType 1
        // in mode 1 does nothing, while regType 4 falls through to the default back handling.
        if (loginEntity.getRegType() != 4 && OpenIdSession.loginMode == 0x01) {
            return;
        }

        super.onBackPressed();

    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * 按下 Home键的响应
     */
    public void onUserLeaveHint() {
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Other request codes, and any result other than RESULT_OK, leave the activity open.
        if (requestCode == 100 && resultCode == RESULT_OK) {
            finish();
        }
    }

}
