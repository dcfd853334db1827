/*
 * Holds one pay password and writes it as the only key of a new object under the inherited
 * bodyKey.
 */
package com.fentenix.interfaces.network.protocol.request;

import com.fentenix.interfaces.network.framwork.Request;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 支付密码校验请求 (/c/ckppwd). Body: PayPwd, encoded (AesKeyCryptor.encodePwd).
 */
public class PaypwdCheckReq extends Request {

    private String payPwd;

    public PaypwdCheckReq(String payPwd) {
        this.payPwd = payPwd;
    }

    @Override
    protected JSONObject buildBody(JSONObject jsonObj) {
        // A null outer object gives null, and nothing is added.
        if (jsonObj == null)
            return null;
        try {
            // The password is written as it was given. The constructor does no encoding, so
            // callers must pass it already encoded.
            jsonObj.put(bodyKey, new JSONObject().put("PayPwd", payPwd));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObj;
    }
}
