package com.fentenix.interfaces.network.protocol.request;

import com.fentenix.interfaces.network.framwork.Request;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 登录请求 (/c/login, /c/rlogin). The credentials go in Auth as the begin-session request sends a
 * saved account's: LoginType (1 password, 2 the saved voucher), LoginName, PassWord. Body:
 * KeepAlive (1 keeps the login).
 */
public class LoginReq extends Request {

    private int loginType;
    private String loginName;
    private String passWord;
    private boolean keepalive;

    public LoginReq(int loginType, String loginName, String passWord, boolean keepalive) {
        this.loginType = loginType;
        this.loginName = loginName;
        this.passWord = passWord;
        this.keepalive = keepalive;
    }

    @Override
    protected JSONObject buildBody(JSONObject jsonObj) {
        if (jsonObj == null)
            return null;
        try {
            // KeepAlive goes as 1 or 0, not as a JSON boolean.
            jsonObj.put(bodyKey, new JSONObject().put("KeepAlive", keepalive ? 1 : 0));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObj;
    }

    /**
     * Here Auth carries only these three keys, built fresh on each call.
     */
    @Override
    protected JSONObject addAuth(JSONObject jsonObj) throws JSONException {
        if (jsonObj == null)
            return null;
        JSONObject auth = new JSONObject();
        auth.put("LoginType", loginType);
        // A null loginName or passWord drops that key, since put with null removes it.
        auth.put("LoginName", loginName);
        auth.put("PassWord", passWord);
        // put replaces anything already stored under authKey.
        jsonObj.put(authKey, auth);
        return jsonObj;
    }
}
