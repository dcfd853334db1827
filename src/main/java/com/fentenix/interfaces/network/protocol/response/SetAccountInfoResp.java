/*
 * Reads the Body of a /c/seta answer into four public fields, decoding each nested section through
 * ABSIO. Field names do not always match Body keys: userInfo comes from User and order comes from
 * OrderInfo.
 */
package com.fentenix.interfaces.network.protocol.response;

import com.fentenix.interfaces.network.framwork.ABSIO;
import com.fentenix.interfaces.network.framwork.Response;
import com.fentenix.interfaces.network.protocol.schemas.Account_Schema;
import com.fentenix.interfaces.network.protocol.schemas.Order_Schema;
import com.fentenix.interfaces.network.protocol.schemas.Paytype_Schema;
import com.fentenix.interfaces.network.protocol.schemas.User_Schema;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 设置账户信息应答 (/c/seta: pay password, no-password limit). Body keys as in the begin-session
 * answer: AccountInfo, User, OrderInfo, RechrTypeList. A section the answer leaves out stays null.
 */
public class SetAccountInfoResp extends Response {

    public Account_Schema AccountInfo;

    /**
     * This is read from the Body key User.
     */
    public User_Schema userInfo;

    /**
     * This is read from the Body key OrderInfo.
     */
    public Order_Schema order;

    public Paytype_Schema[] RechrTypeList;

    @Override
    public void bodyReadFrom(JSONObject json) {
        // If the answer has no Body, all four fields stay null.
        if (json == null || !json.has("Body"))
            return;
        try {
            JSONObject body = json.getJSONObject("Body");
            AccountInfo = (Account_Schema) ABSIO.decodeSchema(Account_Schema.class, body.optJSONObject("AccountInfo"));
            userInfo = (User_Schema) ABSIO.decodeSchema(User_Schema.class, body.optJSONObject("User"));
            order = (Order_Schema) ABSIO.decodeSchema(Order_Schema.class, body.optJSONObject("OrderInfo"));
            // This is read last. If RechrTypeList is not an array, the exception lands in the
            // catch, and the three fields read before it keep their values.
            RechrTypeList = (Paytype_Schema[]) ABSIO.decodeSchemaArray(Paytype_Schema.class, "RechrTypeList", body);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
