/*
 * Implements the account interface by routing login and registration requests to screens and
 * relaying their results back to the caller. userAuth and userRegister store the caller's callback
 * and registration type in static fields and install a fresh Handler on the OpenIdSession
 * singleton. They then open either the password-setting screen, when the phone is not yet
 * registered, or the login or registration screen. Results come back through that handler:
 * messages with arg1 of 1000 or 2000 are forwarded to the stored callback, with arg2 as the code
 * and obj as the Response. Because the state is static, a later call replaces the callback used
 * for earlier pending results.
 */
package com.fentenix.openid.channel.ipay;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.fentenix.interfaces.IDSDKInterface;
import com.fentenix.interfaces.authentactor.AccountCacheHelper;
import com.fentenix.interfaces.bean.LoginEntity;
import com.fentenix.interfaces.callback.IAuthCallback;
import com.fentenix.interfaces.network.framwork.Response;
import com.fentenix.openid.channel.ipay.account.AccountManager;
import com.fentenix.openid.channel.ipay.ui.LoginActivity;
import com.fentenix.openid.channel.ipay.ui.RegSetPwdActivity;
import com.fentenix.openid.channel.ipay.ui.RegistActivity;

/**
 * 账号系统接口实现
 */
public class IpayOpenidApi implements IDSDKInterface {
    /**
     * Also used as the extra key under which the LoginEntity is passed to LoginActivity and
     * RegistActivity.
     */
    public static final String TAG = IpayOpenidApi.class.getSimpleName();
    // 用户标识
    public static String mUserName;
    public static String mToken = "";
    public static String mUserID = "";
    /**
     * Receives every result the handler relays; it is overwritten on each userAuth or userRegister
     * call.
     */
    public static IAuthCallback mAccountCallback;
    public static int mRegType = 1;

    private IpayOpenidApi() {
    }

    @Override
    public void userAuth(final Activity activity, final LoginEntity bean,
                         final IAuthCallback callback) {
        // A null entity makes this call do nothing: no callback is stored and no screen opens.
        if (bean != null) {
            mRegType = bean.getRegType();
            mAccountCallback = callback;
            OpenIdSession.getInstance().setHandler(getHandler());
            // 登录层可以手动关闭
            if (bean.isCanBack()) {
                OpenIdSession.repeatLinkMode = 2;
            }
            login_show_view(activity, bean);
        }
    }

    /**
     * 跳转登陆
     */
    private void login_show_view(final Activity activity, final LoginEntity loginEntity) {
        // 登录页面
        Intent loginIntent = new Intent();
        // An unregistered phone goes to RegSetPwdActivity with the username, the SMS code and a
        // false occupied flag in a Bundle; a registered phone goes to LoginActivity with the whole
        // entity.
        if (!loginEntity.isPhoneOccupied()) {// 手机号未被注册跳注册页面
            Bundle bundleData = new Bundle();
            bundleData.putString(
                    "REQUEST_STRING_USERNAME",
                    loginEntity.getUserName());
            bundleData.putString(
                    "REQUEST_STRING_SMSCODE",
                    loginEntity.getSmsCode());
            bundleData.putBoolean(
                    "REQUEST_STRING_ISPHONE_OCCUPID", false);
            loginIntent.setClass(activity, RegSetPwdActivity.class);
            loginIntent.putExtras(bundleData);
            // The startActivityForResult overload that takes an options Bundle exists from API 16
            // onward, so older devices use the two-argument form; both forms use request code 100.
            if (Build.VERSION.SDK_INT > 15) {
                activity.startActivityForResult(loginIntent, 100, bundleData);
            } else {
                activity.startActivityForResult(loginIntent, 100);
            }
        } else {// 跳登录页面
            loginIntent.putExtra(TAG, loginEntity);
            loginIntent.setClass(activity, LoginActivity.class);
            // Launched without a request code, so no result reaches the caller's onActivityResult
            // from this screen.
            activity.startActivity(loginIntent);
        }
    }


    public void clearUserDC(Activity activity) {
        // Removes the cached account entry keyed by AccountManager's current userDc.
        AccountCacheHelper.getInstance().removeUserDc(activity, AccountManager.getInstance().userDc);
    }

    @Override
    public void userRegister(final Activity activity, LoginEntity loginEntity,
                             final IAuthCallback callback) {
        mRegType = loginEntity.getRegType();
        mAccountCallback = callback;
        OpenIdSession.getInstance().setHandler(getHandler());
        // setLogin(false) marks the entity for the registration flow before it is handed on.
        loginEntity.setLogin(false);
        if (!loginEntity.isCanBack()) {// 注册层的返回键逻辑,false表示返回键是直接退出
            OpenIdSession.repeatLinkMode = 1;
        }
        regist_show_view(activity, loginEntity);
    }

    /**
     * Mirrors login_show_view, except that a registered phone opens RegistActivity instead of
     * LoginActivity.
     */
    private void regist_show_view(final Activity activity, final LoginEntity loginEntity) {
        // 注册页面
        Intent registIntent = new Intent();
        if (!loginEntity.isPhoneOccupied()) {// 手机号未被注册跳注册页面
            Bundle bundleData = new Bundle();
            bundleData.putString(
                    "REQUEST_STRING_USERNAME",
                    loginEntity.getUserName());
            bundleData.putBoolean(
                    "REQUEST_STRING_ISPHONE_OCCUPID", false);
            bundleData.putString(
                    "REQUEST_STRING_SMSCODE",
                    loginEntity.getSmsCode());
            registIntent.setClass(activity, RegSetPwdActivity.class);
            registIntent.putExtras(bundleData);
            if (Build.VERSION.SDK_INT > 15) {
                activity.startActivityForResult(registIntent, 100, bundleData);
            } else {
                activity.startActivityForResult(registIntent, 100);
            }
        } else {// 跳注册页面
            registIntent.putExtra(TAG, loginEntity);
            registIntent.setClass(activity, RegistActivity.class);
            activity.startActivity(registIntent);
        }
    }

    private Handler getHandler() {
        return new Handler() {
            // Both cases behave the same way, and any other arg1 is ignored apart from the super
            // call. msg.obj must be a Response, or the cast throws ClassCastException.
            public final void handleMessage(Message msg) {
                switch (msg.arg1) {
                    case 1000:
                        Response loginResponse = null;
                        if (msg.obj != null)
                            loginResponse = (Response) msg.obj;
                        mAccountCallback.onCallBack(msg.arg2, loginResponse);
                        break;
                    case 2000:
                        Response registerResponse = null;
                        if (msg.obj != null)
                            registerResponse = (Response) msg.obj;
                        mAccountCallback.onCallBack(msg.arg2, registerResponse);
                        break;
                }
                super.handleMessage(msg);
            }
        };
    }

}
