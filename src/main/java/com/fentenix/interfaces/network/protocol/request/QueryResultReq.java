package com.fentenix.interfaces.network.protocol.request;

import com.fentenix.interfaces.network.framwork.Request;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 一键支付结果查询请求 (HttpReqTask sends it to "oneclickpay"). Nothing in the SDK builds one, so
 * nothing says what it carries: its Body is empty.
 */
public class QueryResultReq extends Request {

    @Override
    protected JSONObject buildBody(JSONObject jsonObj) {
        if (jsonObj == null)
            return null;
        try {
            // The Body key is sent with an empty object rather than left out.
            jsonObj.put(bodyKey, new JSONObject());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObj;
    }
}
