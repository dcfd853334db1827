/*
 * Builds the card_check parameter list from the caller's card, holder and order fields and sends
 * it through NetworkSender with this object as the listener. The result becomes a message for the
 * handler stored on the object. onSuccess hands sendAnswer the body together with
 * CheckCardInfoResponse.class, and onError hands the failure to sendError as it came.
 */
package com.baidu.android.pay.request;

import android.content.Context;
import android.os.Handler;

import com.baidu.android.pay.Constants;
import com.baidu.android.pay.cache.ResRequest;
import com.baidu.android.pay.cache.exception.CacheException;
import com.baidu.android.pay.model.CheckCardInfoResponse;
import com.baidu.android.pay.request2.BaseCallback;
import com.baidu.android.pay.request2.NetworkSender;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;

/**
 * Checks a card with its holder's details and has the SMS code sent (card_check); posts the
 * CheckCardInfoResponse to the handler. The card, phone and identity numbers, the expiry date
 * and the CVV2 go encrypted. Order, merchant and amounts are empty outside a payment.
 */
public class CheckCardRequest extends BaseCallback {

    public CheckCardRequest(Context context) {
        super(context);
    }

    public void sendRequest(String cardNo, String cardType, String cvv2, String validDate, String trueName,
            String phoneNumber, String identityCode, String channelNo, String withoutPay, String bindFlag,
            String orderNo, String spNo, String totalAmount, String depositAmount, Handler handler) {
        // The handler is kept in a field of this object, so a second sendRequest on the same
        // instance replaces the handler of an earlier request still waiting.
        this.handler = handler;
        // Every parameter is added even when null or empty, unlike DopayRequest.add, which drops
        // empty values. The five encrypted ones go through encryptField under their own names.
        List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
        params.add(new BasicNameValuePair("card_no", PayRequests.encryptField("card_no", cardNo)));
        params.add(new BasicNameValuePair("card_type", cardType));
        params.add(new BasicNameValuePair("cvv2", PayRequests.encryptField("cvv2", cvv2)));
        params.add(new BasicNameValuePair("valid_date", PayRequests.encryptField("valid_date", validDate)));
        params.add(new BasicNameValuePair("true_name", trueName));
        params.add(new BasicNameValuePair("phone_number", PayRequests.encryptField("phone_number", phoneNumber)));
        // The identity type is always the fixed "1" here, whatever identityCode holds.
        params.add(new BasicNameValuePair("identity_type", "1"));
        params.add(new BasicNameValuePair("identity_code", PayRequests.encryptField("identity_code", identityCode)));
        params.add(new BasicNameValuePair("channel_no", channelNo));
        params.add(new BasicNameValuePair("bind_without_pay", withoutPay));
        params.add(new BasicNameValuePair("bind_flag", bindFlag));
        params.add(new BasicNameValuePair("order_no", orderNo));
        params.add(new BasicNameValuePair("sp_no", spNo));
        params.add(new BasicNameValuePair("total_amount", totalAmount));
        params.add(new BasicNameValuePair("deposit_amount", depositAmount));
        NetworkSender.send(Constants.REQUEST_ID_CHECK_CARD_INFO, PayRequests.buildCardCheckRequest(params), this);
    }

    @Override
    public void onError(int reqId, ResRequest request, CacheException ex) {
        sendError(reqId, request, ex);
    }

    @Override
    public void onSuccess(int reqId, ResRequest request, Object resultObj) {
        // The answer type is named here, so the handler gets a CheckCardInfoResponse rather than
        // the raw answer text.
        sendAnswer(reqId, resultObj, CheckCardInfoResponse.class);
    }
}
