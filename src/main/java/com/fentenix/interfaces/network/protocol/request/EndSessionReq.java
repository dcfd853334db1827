/*
 * Builds the end-session request, whose body adds nothing to the header and whose addAuth returns
 * null instead of attaching credentials.
 */
package com.fentenix.interfaces.network.protocol.request;

import com.fentenix.interfaces.network.framwork.Request;

import org.json.JSONObject;

/**
 * 关闭session请求
 */
public class EndSessionReq extends Request {


    @Override
    protected final JSONObject buildBody(JSONObject jsonObj) {
        return jsonObj;
    }

    @Override
    protected final JSONObject addAuth(JSONObject jsonObj) {
        return null;
    }
}
