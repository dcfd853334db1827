package com.fentenix.openid.channel.ipay.c;

import com.fentenix.interfaces.network.framwork.ABSIO;
import com.fentenix.interfaces.network.framwork.Response;
import com.fentenix.interfaces.network.protocol.schemas.Account_Schema;
import com.fentenix.interfaces.network.protocol.schemas.Order_Schema;
import com.fentenix.interfaces.network.protocol.schemas.Paytype_Schema;
import com.fentenix.interfaces.network.protocol.schemas.User_Schema;
import com.fentenix.interfaces.network.protocol.schemas.View_Schema;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The body both login-type answers carry: the logged-in user and the cashier as it stands for that user. Body keys as
 * in the begin-session answer: User, AccountInfo, OrderInfo, View, RechrTypeList. A section the answer leaves out stays
 * null.
 */
abstract class LoginAnswer extends Response {

    /** The Body key of the account. */
    public static String ACCOUNT_INFO_KEY = "AccountInfo";

    private User_Schema userInfo;

    private Account_Schema accountInfo;

    public Order_Schema orderInfo;

    public View_Schema viewInfo;

    public Paytype_Schema[] payTypes;

    @Override
    public void bodyReadFrom(JSONObject json) {
        // With no Body, every section stays null, as in a header-only error answer.
        if (json == null || !json.has("Body"))
            return;
        try {
            JSONObject body = json.getJSONObject("Body");
            // optJSONObject passes null for a missing key, so that section stays null.
            userInfo = (User_Schema) ABSIO.decodeSchema(User_Schema.class, body.optJSONObject("User"));
            accountInfo = (Account_Schema) ABSIO.decodeSchema(Account_Schema.class, body.optJSONObject(ACCOUNT_INFO_KEY));
            orderInfo = (Order_Schema) ABSIO.decodeSchema(Order_Schema.class, body.optJSONObject("OrderInfo"));
            viewInfo = (View_Schema) ABSIO.decodeSchema(View_Schema.class, body.optJSONObject("View"));
            // The pay types come from the "RechrTypeList" array in the Body.
            payTypes = (Paytype_Schema[]) ABSIO.decodeSchemaArray(Paytype_Schema.class, "RechrTypeList", body);
        } catch (JSONException e) {
            // A Body that is not an object throws here. Sections decoded before the failure keep
            // their values, and the rest stay null.
            e.printStackTrace();
        }
    }

    public User_Schema getUserInfo() {
        return userInfo;
    }

    public Account_Schema getAccountInfo() {
        return accountInfo;
    }

    public Order_Schema getOrderInfo() {
        return orderInfo;
    }
}
