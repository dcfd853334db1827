package com.baidu.android.pay.net;

import android.content.Context;

import com.baidu.android.pay.Constants;
import com.baidu.android.pay.model.DirectPayPay;
import com.baidu.android.pay.model.DirectPayPostInfo;
import com.baidu.android.pay.request.DopayRequest;
import com.baidu.android.pay.request.PayRequests;
import com.baidu.android.pay.request2.NetworkSender;

import java.util.List;

import org.apache.http.message.BasicNameValuePair;

/**
 * Pays the order with a bound card (easyPay) or the wallet balance (balancePay) and the payment
 * password, through the same pay request as DopayRequest; the callback gets the answer text.
 */
public class PayManager {

    private final Context context;

    public PayManager(Context context) {
        this.context = context;
    }

    /**
     * Pays with a bound card: its number, type, phone and holder, the SMS code and channel when
     * the card's bank sent one, and the card's bank code.
     */
    public void easyPay(String price, String accountNo, String cardType, String mobile, String trueName, String pwd,
            String vcode, String channelNo, String bankCode, DirectPayPostInfo postInfo, HttpCallbackAdapter callback) {
        // Card details go through add, so empty values are left out and encrypted fields are
        // encrypted by name.
        List<BasicNameValuePair> params = DopayRequest.payParams(DirectPayPay.PAY_MODE_BINDING, price, postInfo);
        DopayRequest.add(params, "card_no", accountNo);
        DopayRequest.add(params, "card_type", cardType);
        DopayRequest.add(params, "phone_number", mobile);
        DopayRequest.add(params, "true_name", trueName);
        DopayRequest.add(params, "vcode", vcode);
        DopayRequest.add(params, "channel_no", channelNo);
        // The card's bank code, not the channel; both can be sent together.
        DopayRequest.add(params, "account_bank_code", bankCode);
        // No confirmation is passed, so the password here is always checked (mobile_pwd) and never
        // set.
        DopayRequest.addPassword(params, pwd, null);
        NetworkSender.send(context, Constants.REQUEST_ID_PAY, PayRequests.buildWirelessPayRequest(params), callback);
    }

    /** Pays the whole order from the wallet balance. */
    public void balancePay(String pwd, DirectPayPostInfo postInfo, HttpCallbackAdapter callback) {
        // The price is the post info's own amount. A null postInfo sends pay_type and the password
        // alone.
        List<BasicNameValuePair> params = DopayRequest.payParams(DirectPayPay.PAY_MODE_BALANCE,
                postInfo == null ? null : postInfo.amount, postInfo);
        DopayRequest.addPassword(params, pwd, null);
        NetworkSender.send(context, Constants.REQUEST_ID_PAY, PayRequests.buildWirelessPayRequest(params), callback);
    }
}
