/*
 * Holds the three registration values and writes them into a new object under the inherited
 * bodyKey when the body is built.
 */
package com.fentenix.interfaces.network.protocol.request;

import com.fentenix.interfaces.network.framwork.Request;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 注册请求 (/c/reg). Body: LoginName (the phone number), PassWord (encoded), SmsCode.
 */
public class RegisterReq extends Request {

    private String loginName;
    private String passWord;
    private String smsCode;

    public RegisterReq(String loginName, String passWord, String smsCode) {
        this.loginName = loginName;
        this.passWord = passWord;
        this.smsCode = smsCode;
    }

    @Override
    protected JSONObject buildBody(JSONObject jsonObj) {
        // A null outer object gives null, and no Body is attached.
        if (jsonObj == null)
            return null;
        try {
            // All three keys are put in one chain on a fresh object, and that object is attached
            // only after the whole chain succeeds. If a put throws, the error is printed and the
            // outer object comes back with no Body.
            jsonObj.put(bodyKey, new JSONObject().put("LoginName", loginName)
                    .put("PassWord", passWord).put("SmsCode", smsCode));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObj;
    }
}
