package com.baidu.android.pay.login;

import com.baidu.android.pay.User;

/**
 * The login the wallet requests go out with: whether there is one, and the user it is for.
 */
public interface LoginSession {
    boolean isLoggedIn();

    /**
     * May give null when no one is logged in, as ActivityLoginSession does.
     */
    User getLoginInfo();
}
