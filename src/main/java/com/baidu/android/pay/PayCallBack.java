package com.baidu.android.pay;

/**
 * The caller's callback for one payment: onPayResult gets the state code (Constants.PAY_STATUS_*)
 * and the state message PayResultHelper.buildPayState made; isHideLoadingDialog asks the SDK not
 * to show its own loading page.
 */
public interface PayCallBack {
    void onPayResult(int stateCode, String payDesc);

    boolean isHideLoadingDialog();
}
