package com.baidu.android.pay.request;

import android.content.Context;
import android.os.Handler;

import com.baidu.android.pay.cache.ResRequest;
import com.baidu.android.pay.cache.exception.CacheException;

/**
 * Sends the SMS code again: the same card check, whose failure is reported as a failed SMS send
 * (-57351, arg2 the server's code) unless it is one handleError sends.
 */
public class MessageCodeRequest extends CheckCardRequest {

    /**
     * Needs only a Context; the Handler for results comes with each sendMessageCode call.
     */
    public MessageCodeRequest(Context context) {
        super(context);
    }

    public void sendMessageCode(String cardNo, String cardType, String cvv2, String validDate, String trueName,
            String phoneNumber, String identityCode, String channelNo, String withoutPay, String bindFlag,
            String orderNo, String spNo, String totalAmount, String depositAmount, Handler handler) {
        // This is the same request as the card check; only the way its failures are reported
        // differs.
        sendRequest(cardNo, cardType, cvv2, validDate, trueName, phoneNumber, identityCode, channelNo, withoutPay,
                bindFlag, orderNo, spNo, totalAmount, depositAmount, handler);
    }

    @Override
    public void onError(int reqId, ResRequest request, CacheException ex) {
        // handleError sends the shared failures itself; only the other failures become the SMS
        // failure below.
        if (!handleError(reqId, request, ex)) {
            sendResult(-57351, reqId, ex.getErrorCode(), ex.getLocalizedMessage());
        }
    }
}
