/*
 * Holds a phone number and the SMS code sent to it, and writes both into a new object under the
 * inherited bodyKey.
 */
package com.fentenix.interfaces.network.protocol.request;

import com.fentenix.interfaces.network.framwork.Request;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 校验注册短信验证码请求 (/c/ckregcode). Body: LoginName (the phone number), SmsCode.
 */
public class VerifyPhoneSmsCodeReq extends Request {

    private String loginName;
    private String smsCode;

    public VerifyPhoneSmsCodeReq(String loginName, String smsCode) {
        this.loginName = loginName;
        this.smsCode = smsCode;
    }

    @Override
    protected JSONObject buildBody(JSONObject jsonObj) {
        // A null outer object gives null, and nothing is added.
        if (jsonObj == null)
            return null;
        try {
            // The Body object is attached only after both puts succeed. If a put throws, the error
            // is printed and the outer object is returned without a Body.
            jsonObj.put(bodyKey, new JSONObject().put("LoginName", loginName).put("SmsCode", smsCode));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObj;
    }
}
