package com.baidu.android.pay;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.baidu.android.pay.data.PayDataManager;
import com.baidu.android.pay.model.PayInfo;
import com.baidu.android.pay.ui.LoginActivity;
import com.baidu.android.pay.ui.WelcomeActivity;
import com.baidu.android.pay.util.Account;

import java.util.Map;

/**
 * The wallet SDK's entry. doPay starts the payment of an order: the order text (orderInfo) is sent
 * as it is with the order request, the callback gets the result (PayResultHelper hands it over).
 * The params may carry the app's login ("userType" as text, "tokenValue"), which the wallet's
 * account takes over; without any login the user signs in first (LoginPayCallback then pays).
 */
public final class BaiduPay {

    private static BaiduPay instance;

    private PayCallBack payBack;

    private BaiduPay() {
    }

    public static synchronized BaiduPay getInstance() {
        if (instance == null) {
            instance = new BaiduPay();
        }
        return instance;
    }

    public PayCallBack getPayBack() {
        return payBack;
    }

    public void doPay(Context context, String orderInfo, PayCallBack callBack) {
        doPay(context, orderInfo, callBack, null);
    }

    public void doPay(Context context, String orderInfo, PayCallBack callBack, Map<String, String> params) {
        // This is stored before the login check, so a payment that starts after login still
        // reports to this caller. A later doPay replaces it.
        payBack = callBack;
        Account account = Account.getInstance(context);
        if (params != null && !TextUtils.isEmpty(params.get("tokenValue"))) {
            User user = new User();
            String type = params.get("userType");
            // A userType that is not a number throws NumberFormatException here, before the
            // account is touched.
            user.userType = TextUtils.isEmpty(type) ? Account.LOGIN_TYPE_BDUSS : Integer.parseInt(type);
            user.tokenValue = params.get("tokenValue");
            // The sync runs before isLogin so that a token passed in counts as a login.
            account.sync(user);
        }
        if (!account.isLogin()) {
            LoginActivity.login(context, new LoginPayCallback(this, context, orderInfo, callBack));
            return;
        }
        PayInfo payInfo = new PayInfo();
        payInfo.mParams = orderInfo;
        payInfo.payFrom = "";
        // Cleared first so nothing from an earlier payment carries into this order.
        PayDataManager.getInstance().clear();
        PayDataManager.getInstance().setPayInfo(payInfo);
        Intent intent = new Intent(context, WelcomeActivity.class);
        if (!(context instanceof Activity)) {
            // Android refuses to start an activity from a non-Activity context unless it gets a
            // new task.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }
}
