package com.fentenix.interfaces.network.protocol.response;

import com.fentenix.interfaces.network.framwork.Response;

import org.json.JSONObject;

/**
 * 支付密码校验应答 (/c/ckppwd): the outcome is the header's RetCode and ErrMsg; the Body carries
 * nothing the SDK reads.
 */
public class PaypwdCheckResp extends Response {

    /**
     * Nothing to read; callers take the outcome from getmHeader().
     */
    @Override
    public void bodyReadFrom(JSONObject json) {
    }
}
