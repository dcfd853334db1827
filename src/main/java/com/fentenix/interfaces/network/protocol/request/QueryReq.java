/*
 * Holds the id of one order and writes it as the only key of a new object under the inherited
 * bodyKey.
 */
package com.fentenix.interfaces.network.protocol.request;

import com.fentenix.interfaces.network.framwork.Request;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 支付结果查询请求 (/c/qr). Body: OrderID.
 */
public class QueryReq extends Request {

    private String orderId;

    public QueryReq(String orderId) {
        this.orderId = orderId;
    }

    @Override
    protected JSONObject buildBody(JSONObject jsonObj) {
        // A null outer object gives null, and nothing is added.
        if (jsonObj == null)
            return null;
        try {
            // A null orderId leaves OrderID out, because org.json drops keys whose value is null.
            jsonObj.put(bodyKey, new JSONObject().put("OrderID", orderId));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObj;
    }
}
