package com.fentenix.openid.channel.ipay.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;

import com.fentenix.interfaces.activity.BaseActivity;
import com.fentenix.interfaces.bean.LoginEntity;
import com.fentenix.openid.channel.ipay.IpayOpenidApi;
import com.fentenix.openid.channel.ipay.LoginFormView;
import com.fentenix.openid.channel.ipay.OpenIdSession;
import com.fentenix.ui.resource.ResourceUtils;
import com.fentenix.utils.DeviceInfo;

/**
 * Hosts LoginFormView in login mode (name and password, or a saved account). The launching intent
 * carries the LoginEntity under IpayOpenidApi.TAG; tv_goto_regist opens the register form
 * instead.
 */
public class LoginActivity extends BaseActivity {

    private LoginEntity loginEntity;
    private LoginFormView loginFormView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The keyboard starts hidden, and the layout does not resize when it opens.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN |
                WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);

        // Must be present: the form, back and the register link all read it.
        loginEntity = (LoginEntity) getIntent().getSerializableExtra(IpayOpenidApi.TAG);
        // 0横版，其他竖版
        loginFormView = new LoginFormView(this, DeviceInfo.getLandscapeMark(this) != 0, loginEntity);
        setContentView(loginFormView);

        findViewById(ResourceUtils.getId(this, "tv_goto_regist")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The register form keeps the regType, treats the phone as occupied and allows
                // back.
                LoginEntity entity = new LoginEntity();
                entity.setRegType(loginEntity.getRegType());
                entity.setPhoneOccupied(true);
                entity.setLogin(false);
                entity.setCanBack(true);
                Intent intent = new Intent(LoginActivity.this, RegistActivity.class);
                intent.putExtra(IpayOpenidApi.TAG, entity);
                startActivity(intent);
                // Finishes so back from the register form does not return here.
                finish();
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Back leaves only when the caller allows it, or when back is set to leave the account screens.
        if (!loginEntity.isCanBack() && OpenIdSession.repeatLinkMode != 1) {
            return;
        }
        // Posts the cancel before the screen closes.
        loginFormView.cancel();
        super.onBackPressed();
    }
}
