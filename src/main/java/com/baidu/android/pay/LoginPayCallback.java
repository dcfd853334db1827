/*
 * Resumes a payment once login ends. On success it passes the user type and token to
 * BaiduPay.doPay, along with the stored context, order and callback. On failure it reports status
 * 4 (PAY_STATUS_TOKEN_INVALID) with null content, ignoring the error code and message.
 */
package com.baidu.android.pay;

import android.content.Context;

import com.baidu.android.pay.login.LoginListener;

import java.util.HashMap;
import java.util.Map;

class LoginPayCallback implements LoginListener {

    private final Context context;

    private final String orderInfo;

    private final PayCallBack payCallBack;

    final BaiduPay pay;

    LoginPayCallback(BaiduPay pay, Context context, String orderInfo,
            PayCallBack payCallBack) {
        this.pay = pay;
        this.context = context;
        this.orderInfo = orderInfo;
        this.payCallBack = payCallBack;
    }

    @Override
    public void onLoginSuccess(int userType, String tokenValue) {
        Map<String, String> params = new HashMap<String, String>();
        // userType + "" turns the int into text, so 2 becomes "2".
        params.put("userType", userType + "");
        params.put("tokenValue", tokenValue);
        pay.doPay(context, orderInfo, payCallBack, params);
    }

    @Override
    public void onLoginFailed(int errorCode, String errorMessage) {
        payCallBack.onPayResult(Constants.PAY_STATUS_TOKEN_INVALID, null);
    }
}
