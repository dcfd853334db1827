package com.baidu.android.pay.login;

import android.app.Activity;

import com.baidu.android.pay.User;
import com.baidu.android.pay.util.Account;

/**
 * The login kept in the wallet's account store (Account), as a screen sees it.
 */
public class ActivityLoginSession implements LoginSession {

    private final Account account;

    public ActivityLoginSession(Activity activity) {
        account = Account.getInstance(activity);
    }

    @Override
    public boolean isLoggedIn() {
        return account.isLogin();
    }

    /** The stored user (token type and token), or null when none is logged in. */
    @Override
    public User getLoginInfo() {
        // Null, never an empty User, when no one is logged in.
        if (!isLoggedIn()) {
            return null;
        }
        // A fresh User on each call, so changing it does not change the stored login.
        User user = new User();
        user.userType = account.getTokenType();
        user.tokenValue = account.getTokenValue();
        return user;
    }
}
