package com.fentenix.openid.channel.ipay.c;

import com.fentenix.interfaces.network.framwork.Response;

import org.json.JSONObject;

/**
 * 注册短信验证码应答 (/c/regcode): the header, and in the Body "Wait", the seconds before another
 * code may be asked for.
 */
public class WaitResponse extends Response {

    private String wait;

    @Override
    public void bodyReadFrom(JSONObject json) {
        // A null answer, or one without a Body object, leaves wait null.
        JSONObject body = json == null ? null : json.optJSONObject("Body");
        if (body != null) {
            // Kept as text exactly as sent. It is null when the key is missing.
            wait = body.optString("Wait", null);
        }
    }

    public String getWait() {
        return wait;
    }
}
