package com.fentenix.interfaces.network.protocol.request;

import android.text.TextUtils;

import com.fentenix.interfaces.network.framwork.Request;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 设置账户信息请求 (/c/seta). Body: PayPwd, with NoPwdLimit when it sets the no-password limit
 * (PayPwd then allows the change) and OldPayPwd when it changes the pay password. The passwords
 * come encoded (AesKeyCryptor.encodePwd).
 */
public class SetAccountInfoReq extends Request {

    /**
     * Only the limit constructor sets this, so that a limit of 0 is still sent.
     */
    private boolean setLimit = false;
    private int noPwdLimit;
    private String payPwd;
    private String oldPayPwd;

    /**
     * 设置免密额度
     */
    public SetAccountInfoReq(int noPwdLimit, String payPwd) {
        this.setLimit = true;
        this.noPwdLimit = noPwdLimit;
        this.payPwd = payPwd;
    }

    /**
     * 设置支付密码
     */
    public SetAccountInfoReq(String payPwd) {
        this.payPwd = payPwd;
    }

    /**
     * 修改支付密码: the new password first, then the old one.
     */
    public SetAccountInfoReq(String newPayPwd, String oldPayPwd) {
        this.payPwd = newPayPwd;
        this.oldPayPwd = oldPayPwd;
    }

    @Override
    protected JSONObject buildBody(JSONObject jsonObj) {
        if (jsonObj == null)
            return null;
        JSONObject body = new JSONObject();
        try {
            if (setLimit) {
                body.put("NoPwdLimit", noPwdLimit);
            }
            // PayPwd is put in every form; a null one drops the key.
            body.put("PayPwd", payPwd);
            // Only the change-password constructor sets oldPayPwd; an empty one is left out too.
            if (!TextUtils.isEmpty(oldPayPwd)) {
                body.put("OldPayPwd", oldPayPwd);
            }
            jsonObj.put(bodyKey, body);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObj;
    }
}
