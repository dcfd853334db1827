/*
 * Holds one phone number and writes it as the only key of a new object under the inherited
 * bodyKey.
 */
package com.fentenix.interfaces.network.protocol.request;

import com.fentenix.interfaces.network.framwork.Request;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取注册短信验证码请求 (/c/regcode). Body: LoginName (the phone number the code goes to).
 */
public class SendSmsCodeReq extends Request {

    private String loginName;

    public SendSmsCodeReq(String loginName) {
        this.loginName = loginName;
    }

    @Override
    protected JSONObject buildBody(JSONObject jsonObj) {
        // A null outer object gives null, and nothing is added.
        if (jsonObj == null)
            return null;
        try {
            // A null loginName leaves LoginName out of the Body, since org.json drops keys whose
            // value is null.
            jsonObj.put(bodyKey, new JSONObject().put("LoginName", loginName));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObj;
    }
}
