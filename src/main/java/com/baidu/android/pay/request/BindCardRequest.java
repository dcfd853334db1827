package com.baidu.android.pay.request;

import android.content.Context;
import android.os.Handler;

import com.baidu.android.pay.Constants;
import com.baidu.android.pay.cache.ResRequest;
import com.baidu.android.pay.cache.exception.CacheException;
import com.baidu.android.pay.model.BaseResponse;
import com.baidu.android.pay.request2.BaseCallback;
import com.baidu.android.pay.request2.NetworkSender;

/**
 * Binds a card to the wallet (bindCard) or sets a new payment password through a card
 * (requestBind); both take the card number, holder name, identity and phone numbers, the SMS
 * code, the password and its confirmation, expiry date, CVV2 and bank channel, and post the
 * BaseResponse to the handler.
 */
public class BindCardRequest extends BaseCallback {

    public BindCardRequest(Context context) {
        super(context);
    }

    public void bindCard(String cardNo, String trueName, String identityCode, String phoneNumber, String vcode,
            String pwd, String confirmPwd, String validDate, String cvv2, String channelNo, Handler handler) {
        // One handler per instance. A second call before the first answer arrives replaces it, so
        // use one instance per request in flight.
        this.handler = handler;
        NetworkSender.send(Constants.REQUEST_BIND_CARD, PayRequests.buildCardBindRequest(cardNo, trueName, identityCode, phoneNumber,
                vcode, pwd, confirmPwd, validDate, cvv2, channelNo), this);
    }

    public void requestBind(String cardNo, String trueName, String identityCode, String phoneNumber, String vcode,
            String pwd, String confirmPwd, String validDate, String cvv2, String channelNo, Handler handler) {
        this.handler = handler;
        // Same arguments as bindCard. Only the request id and the builder differ, so the answer is
        // read the same way.
        NetworkSender.send(Constants.REQUEST_FIND_PASSWD, PayRequests.buildResetPassRequest(cardNo, trueName, identityCode, phoneNumber,
                vcode, pwd, confirmPwd, validDate, cvv2, channelNo), this);
    }

    @Override
    public void onError(int reqId, ResRequest request, CacheException ex) {
        sendError(reqId, request, ex);
    }

    @Override
    public void onSuccess(int reqId, ResRequest request, Object resultObj) {
        // Both flows parse into the plain BaseResponse, whichever of the two was sent.
        sendAnswer(reqId, resultObj, BaseResponse.class);
    }
}
