/*
 * Assembles the wireless_pay parameter list in layers and sends it with this object as the
 * listener. payParams puts the pay mode, price and post info first; cardParams adds the card,
 * holder, SMS code, channel and password; each public pay method then adds what its case needs
 * before pay stores the handler and sends. The static helpers payParams, add and addPassword are
 * also used by PayManager for bound-card and balance pay, so a change to them reaches those
 * requests too. onSuccess reads the answer into a FastPayResponse for the handler.
 */
package com.baidu.android.pay.request;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;

import com.baidu.android.pay.Constants;
import com.baidu.android.pay.SafePay;
import com.baidu.android.pay.cache.ResRequest;
import com.baidu.android.pay.cache.exception.CacheException;
import com.baidu.android.pay.model.DirectPayPay;
import com.baidu.android.pay.model.DirectPayPostInfo;
import com.baidu.android.pay.model.FastPayResponse;
import com.baidu.android.pay.request2.BaseCallback;
import com.baidu.android.pay.request2.NetworkSender;
import com.baidu.android.pay.util.JsonUtil;
import com.baidu.android.pay.util.PasswordUtil;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;

/**
 * Pays the order with a card being bound or completed (wireless_pay, pay_type 2). The answer, a
 * FastPayResponse whose order and bank numbers the pay state is then queried with, goes to the
 * handler with "extra_pay_type" 2. The pay request carries the order's post info back, the price
 * (total_amount), the card details (card, phone and identity numbers, date and CVV2 encrypted),
 * the SMS code, the bank channel and the payment password: a password with its confirmation sets
 * it, a password alone is checked.
 */
public class DopayRequest extends BaseCallback {

    public DopayRequest(Context context) {
        super(context);
    }

    public void payWithCreditCard(String price, String cardNo, String validDate, String cvv2, String phoneNumber,
            String guideChannel, String trueName, String identityCode, String vcode, String pwd, String confirmPwd,
            String channelNo, DirectPayPostInfo postInfo, Handler handler) {
        // The card type is "1" for the credit-card methods and "2" for the debit ones, matching
        // GetCardInfo's card_type; valid date and CVV2 are added only for credit cards.
        List<BasicNameValuePair> params = cardParams(price, cardNo, "1", phoneNumber, trueName, identityCode,
                vcode, guideChannel, pwd, confirmPwd, channelNo, postInfo);
        add(params, "valid_date", validDate);
        add(params, "cvv2", cvv2);
        pay(params, handler);
    }

    public void payWithDebitCard(String price, String cardNo, String identityCode, String trueName,
            String phoneNumber, String vcode, String guideChannel, String pwd, String confirmPwd, String channelNo,
            DirectPayPostInfo postInfo, Handler handler) {
        pay(cardParams(price, cardNo, "2", phoneNumber, trueName, identityCode, vcode, guideChannel, pwd,
                confirmPwd, channelNo, postInfo), handler);
    }

    public void completeCreditCardPay(String price, String cardNo, String validDate, String cvv2,
            String phoneNumber, String guideChannel, String trueName, String identityCode, String vcode, String pwd,
            String confirmPwd, String channelNo, String needTrueName, String needIdentityType,
            String needIdentityCode, String needPhoneNum, String needCvv2, String needValidDate,
            DirectPayPostInfo postInfo, Handler handler) {
        List<BasicNameValuePair> params = cardParams(price, cardNo, "1", phoneNumber, trueName, identityCode,
                vcode, guideChannel, pwd, confirmPwd, channelNo, postInfo);
        add(params, "valid_date", validDate);
        add(params, "cvv2", cvv2);
        // The need_* values are passed on as the caller got them; each is sent only when it has a
        // value, so an empty flag means the key is absent.
        addNeeds(params, needTrueName, needIdentityType, needIdentityCode, needPhoneNum);
        add(params, "need_cvv2", needCvv2);
        add(params, "need_valid_date", needValidDate);
        pay(params, handler);
    }

    public void completeDebitCardPay(String price, String cardNo, String identityCode, String trueName,
            String phoneNumber, String vcode, String guideChannel, String pwd, String confirmPwd, String channelNo,
            String needTrueName, String needIdentityType, String needIdentityCode, String needPhoneNum,
            DirectPayPostInfo postInfo, Handler handler) {
        List<BasicNameValuePair> params = cardParams(price, cardNo, "2", phoneNumber, trueName, identityCode,
                vcode, guideChannel, pwd, confirmPwd, channelNo, postInfo);
        addNeeds(params, needTrueName, needIdentityType, needIdentityCode, needPhoneNum);
        pay(params, handler);
    }

    /** The parameters every pay request starts with: the pay mode, the price and the post info. */
    public static List<BasicNameValuePair> payParams(int payType, String price, DirectPayPostInfo postInfo) {
        List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
        // pay_type is PAY_MODE_BINDING (2) for card pay and PAY_MODE_BALANCE (1) for balance pay.
        // An empty price leaves total_amount out, because add drops empty values. For example,
        // balancePay with a null postInfo sends only pay_type and, when given, the password.
        add(params, "pay_type", String.valueOf(payType));
        add(params, "total_amount", price);
        // Without post info no order fields are sent; with it, each of its five fields is sent
        // only when it is non-empty.
        if (postInfo != null) {
            add(params, "order_no", postInfo.order_no);
            add(params, "sp_no", postInfo.sp_no);
            add(params, "amount", postInfo.amount);
            add(params, "deposit_amount", postInfo.deposit_amount);
            add(params, "count", postInfo.count);
        }
        return params;
    }

    /**
     * The payment password: with its confirmation it is set (mobile_pass, mobile_pass_confirm),
     * alone it is checked (mobile_pwd); the seed goes encrypted.
     */
    public static void addPassword(List<BasicNameValuePair> params, String pwd, String confirmPwd) {
        // No password means no password fields and no seed at all, so a request can go out without
        // one.
        if (TextUtils.isEmpty(pwd)) {
            return;
        }
        // The seed is drawn once, so the value handlePwd uses is the same one that is sent,
        // encrypted, as seed.
        String seed = PasswordUtil.getSeed();
        // With a confirmation, mobile_pass carries handlePwdSimple of pwd encrypted by SafePay and
        // mobile_pass_confirm carries the seeded handlePwd; without one, only the seeded
        // mobile_pwd is sent.
        if (!TextUtils.isEmpty(confirmPwd)) {
            add(params, "mobile_pass", SafePay.getInstance().encrypt(PasswordUtil.handlePwdSimple(pwd)));
            add(params, "mobile_pass_confirm", PasswordUtil.handlePwd(pwd, seed));
        } else {
            add(params, "mobile_pwd", PasswordUtil.handlePwd(pwd, seed));
        }
        add(params, "seed", SafePay.getInstance().encrypt(seed));
    }

    /** Adds a parameter that has a value, encrypting the fields PayRequests encrypts. */
    public static void add(List<BasicNameValuePair> params, String name, String value) {
        // Null or empty values are dropped, so callers can pass optional fields without checks;
        // for example, add(params, "cvv2", "") adds nothing.
        if (!TextUtils.isEmpty(value)) {
            params.add(new BasicNameValuePair(name, PayRequests.encryptField(name, value)));
        }
    }

    private static List<BasicNameValuePair> cardParams(String price, String cardNo, String cardType,
            String phoneNumber, String trueName, String identityCode, String vcode, String guideChannel, String pwd,
            String confirmPwd, String channelNo, DirectPayPostInfo postInfo) {
        List<BasicNameValuePair> params = payParams(DirectPayPay.PAY_MODE_BINDING, price, postInfo);
        add(params, "card_no", cardNo);
        add(params, "card_type", cardType);
        add(params, "phone_number", phoneNumber);
        add(params, "true_name", trueName);
        // identity_type goes out only together with an identity code, so a card paid without one
        // sends neither key.
        if (!TextUtils.isEmpty(identityCode)) {
            add(params, "identity_type", "1");
            add(params, "identity_code", identityCode);
        }
        add(params, "vcode", vcode);
        add(params, "guide_channel", guideChannel);
        add(params, "channel_no", channelNo);
        addPassword(params, pwd, confirmPwd);
        return params;
    }

    private static void addNeeds(List<BasicNameValuePair> params, String needTrueName, String needIdentityType,
            String needIdentityCode, String needPhoneNum) {
        add(params, "need_true_name", needTrueName);
        add(params, "need_identity_type", needIdentityType);
        add(params, "need_identity_code", needIdentityCode);
        add(params, "need_phone_num", needPhoneNum);
    }

    private void pay(List<BasicNameValuePair> params, Handler handler) {
        // The handler field is set just before sending. One instance keeps one handler, so a new
        // pay call replaces the handler of a request still running.
        this.handler = handler;
        NetworkSender.send(Constants.REQUEST_ID_PAY, PayRequests.buildWirelessPayRequest(params), this);
    }

    @Override
    public void onError(int reqId, ResRequest request, CacheException ex) {
        // Failures go through sendError as they are, without the pay-type bundle that onSuccess
        // builds.
        sendError(reqId, request, ex);
    }

    @Override
    public void onSuccess(int reqId, ResRequest request, Object resultObj) {
        // A body that JsonUtil cannot read throws JSONException and leaves response null. Both
        // that case and a null result from fromJson fall through to the -57348 message with an
        // empty string.
        FastPayResponse response = null;
        try {
            response = (FastPayResponse) JsonUtil.fromJson((String) resultObj, FastPayResponse.class);
        } catch (JSONException e) {
        }
        if (response != null) {
            Bundle bundle = new Bundle();
            // extra_pay_type is fixed at PAY_MODE_BINDING (2) because every pay method here goes
            // through cardParams. The parsed response travels in the same bundle under
            // extra_pay_result.
            bundle.putInt("extra_pay_type", DirectPayPay.PAY_MODE_BINDING);
            bundle.putSerializable("extra_pay_result", response);
            sendResult(-57344, reqId, bundle);
        } else {
            sendResult(-57348, reqId, "");
        }
    }
}
