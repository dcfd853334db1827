package com.baidu.android.pay.net;

import android.content.Context;

import com.baidu.android.pay.Constants;
import com.baidu.android.pay.model.DirectPayPay;
import com.baidu.android.pay.request.PayRequests;
import com.baidu.android.pay.request2.NetworkSender;

/**
 * Checks the payment password (mobile_password_verify) for a callback that reads the answer
 * itself, with Response.
 */
public class PwdRequest {

    private final Context context;

    public PwdRequest(Context context) {
        this.context = context;
    }

    /** pwd is the password handled with the seed, key the session key, seed the encrypted seed. */
    public void verifyPwd(String pwd, String key, String seed, HttpCallbackAdapter callback) {
        // The callback gets the answer text; read its state with Response.createResponse.
        NetworkSender.send(context, Constants.REQUEST_ID_VERIFY_MOBILE_PWD, PayRequests.buildMobilePasswordVerifyRequest(pwd, key, seed), callback);
    }

    /** The state of the answer: error_code 0 when the password is right, else the server's code. */
    public static class Response extends DirectPayPay.Response {

        private static final long serialVersionUID = 1L;

        /**
         * Declared again because a static factory does not carry over as this type: the parent's
         * createResponse builds a DirectPayPay.Response.
         */
        public static Response createResponse(String content) {
            Response response = new Response();
            response.read(content);
            return response;
        }
    }
}
