package com.baidu.android.pay.login;

/**
 * Told how a login for the wallet ended: onLoginSuccess gets how the token is given (userType, as
 * Account's token types) and the token; onLoginFailed the failure's code and text.
 */
public interface LoginListener {
    /**
     * userType follows User: 0 is BDUSS, 1 an access token.
     */
    void onLoginSuccess(int userType, String tokenValue);

    void onLoginFailed(int errorCode, String errorMessage);
}
