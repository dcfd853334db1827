package com.fentenix.openid.channel.ipay.c;

import com.fentenix.interfaces.network.framwork.Response;

import org.json.JSONObject;

/**
 * 校验短信验证码应答 (/c/ckregcode): the outcome is the header's RetCode and ErrMsg.
 */
public class JsonLogResponse extends Response {

    /**
     * The Body is ignored. The outcome is read only from the header's RetCode and ErrMsg.
     */
    @Override
    public void bodyReadFrom(JSONObject json) {
    }
}
