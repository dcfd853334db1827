package com.baidu.android.pay.request;

import android.content.Context;
import android.os.Handler;

import com.baidu.android.pay.Constants;
import com.baidu.android.pay.cache.ResRequest;
import com.baidu.android.pay.cache.exception.CacheException;
import com.baidu.android.pay.model.GetCardInfoResponse;
import com.baidu.android.pay.request2.BaseCallback;
import com.baidu.android.pay.request2.NetworkSender;

/**
 * Asks what the server knows of a card number (type, bank, channel) for a bind flow
 * (request_type) and posts the GetCardInfoResponse to the handler. card_no is the typed number,
 * card_no_bind the bound card's; is_transfer is 1 for a transfer, 2 for a balance top-up, else 0.
 */
public class CardInfoRequest extends BaseCallback {

    public CardInfoRequest(Context context) {
        super(context);
    }

    public void sendRequest(String requestType, String cardNo, String cardNoBind, String isTransfer, Handler handler) {
        // One handler per instance; a second call before the answer arrives replaces it.
        this.handler = handler;
        // The values go as given. isTransfer must be "0", "1" or "2" as the class describes.
        NetworkSender.send(Constants.REQUEST_ID_GET_CARD_INFO, PayRequests.buildCardInfoRequest(requestType, cardNo, cardNoBind, isTransfer), this);
    }

    @Override
    public void onError(int reqId, ResRequest request, CacheException ex) {
        sendError(reqId, request, ex);
    }

    @Override
    public void onSuccess(int reqId, ResRequest request, Object resultObj) {
        // The answer is parsed as GetCardInfoResponse whatever request_type was sent.
        sendAnswer(reqId, resultObj, GetCardInfoResponse.class);
    }
}
