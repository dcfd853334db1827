/*
 * Reads the Body of a /c/pay answer into an OrderInfo and a View_Schema, each decoded through
 * ABSIO.decodeSchema. OrderInfo is a receive-only ABSIO, so decodeSchema can create it through its
 * implicit public no-arg constructor.
 */
package com.fentenix.interfaces.network.protocol.response;

import com.fentenix.interfaces.network.framwork.ABSIO;
import com.fentenix.interfaces.network.framwork.Response;
import com.fentenix.interfaces.network.protocol.schemas.View_Schema;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 下单应答 (/c/pay): Body {"OrderInfo": {"OrderID", "PayChannel", "PayParam"}, "View"}. A
 * section the answer leaves out stays null.
 */
public class OrderRsp extends Response {

    private OrderInfo orderInfo;

    private View_Schema view;

    @Override
    public void bodyReadFrom(JSONObject json) {
        // If the answer has no Body, both fields stay null.
        if (json == null || !json.has("Body"))
            return;
        try {
            JSONObject body = json.getJSONObject("Body");
            // optJSONObject gives null for a missing section, and decodeSchema turns that into a
            // null field.
            orderInfo = (OrderInfo) ABSIO.decodeSchema(OrderInfo.class, body.optJSONObject("OrderInfo"));
            view = (View_Schema) ABSIO.decodeSchema(View_Schema.class, body.optJSONObject("View"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public OrderInfo getOrderInfo() {
        return orderInfo;
    }

    public View_Schema getView() {
        return view;
    }

    /**
     * The order the server placed: its id, the sub-channel that takes the payment and that
     * channel's pay parameters.
     */
    public static class OrderInfo extends ABSIO {
        public String OrderID;
        /**
         * This is an Integer, so an answer without PayChannel leaves it null instead of 0.
         */
        public Integer payChannel;
        public String PayParam;

        @Override
        public JSONObject writeTo(JSONObject object) throws JSONException {
            // OrderInfo is only read from answers, and writeTo returns null.
            return null;
        }

        @Override
        public void readFrom(JSONObject object) throws JSONException {
            if (object == null)
                return;
            // optString with a null default keeps a missing OrderID null rather than "".
            OrderID = object.optString("OrderID", null);
            // The has check stops getInt from throwing when the key is absent. A non-numeric
            // PayChannel still throws JSONException out of readFrom.
            if (object.has("PayChannel"))
                payChannel = object.getInt("PayChannel");
            PayParam = object.optString("PayParam", null);
        }
    }
}
