/*
 * Reads the Body of a /c/qr answer into seven sections, in a fixed order: ResrcList, View,
 * OrderInfo, AccountInfo, RechrTypeList, AppRespSign, NotifyUrl. Single objects go through
 * ABSIO.decodeSchema and arrays through ABSIO.decodeSchemaArray, which builds arrays of the
 * schema's own type so the casts hold. Each getter returns the stored object or array itself.
 */
package com.fentenix.interfaces.network.protocol.response;

import com.fentenix.interfaces.network.framwork.ABSIO;
import com.fentenix.interfaces.network.framwork.Response;
import com.fentenix.interfaces.network.protocol.schemas.Account_Schema;
import com.fentenix.interfaces.network.protocol.schemas.Notify_Schema;
import com.fentenix.interfaces.network.protocol.schemas.Order_Schema;
import com.fentenix.interfaces.network.protocol.schemas.Paytype_Schema;
import com.fentenix.interfaces.network.protocol.schemas.Resource_Schema;
import com.fentenix.interfaces.network.protocol.schemas.View_Schema;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 支付结果查询应答 (/c/qr). Body keys: ResrcList, View, OrderInfo, AccountInfo, RechrTypeList,
 * AppRespSign (the result signed for the app) and NotifyUrl (pages to open). A section the answer
 * leaves out stays null.
 */
public class QueryRsp extends Response {

    private Resource_Schema[] resrcList;

    private View_Schema viewSchema;

    private Order_Schema orderInfo;

    private Account_Schema accountInfo;

    /**
     * Unlike the other sections, this one is a public field and has no getter.
     */
    public Paytype_Schema[] RechrTypeList;

    private String appRespSign;

    private Notify_Schema[] notifyUrl;

    @Override
    public void bodyReadFrom(JSONObject json) {
        // If the answer has no Body, every section stays null.
        if (json == null || !json.has("Body"))
            return;
        try {
            JSONObject body = json.getJSONObject("Body");
            // decodeSchemaArray returns null when the key is missing. It throws when the value is
            // not an array.
            resrcList = (Resource_Schema[]) ABSIO.decodeSchemaArray(Resource_Schema.class, "ResrcList", body);
            // optJSONObject gives null for a missing or non-object View, and decodeSchema returns
            // null for it.
            viewSchema = (View_Schema) ABSIO.decodeSchema(View_Schema.class, body.optJSONObject("View"));
            orderInfo = (Order_Schema) ABSIO.decodeSchema(Order_Schema.class, body.optJSONObject("OrderInfo"));
            accountInfo = (Account_Schema) ABSIO.decodeSchema(Account_Schema.class, body.optJSONObject("AccountInfo"));
            RechrTypeList = (Paytype_Schema[]) ABSIO.decodeSchemaArray(Paytype_Schema.class, "RechrTypeList", body);
            // A null default keeps a missing AppRespSign null rather than "".
            appRespSign = body.optString("AppRespSign", null);
            notifyUrl = (Notify_Schema[]) ABSIO.decodeSchemaArray(Notify_Schema.class, "NotifyUrl", body);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public Resource_Schema[] getResrcList() {
        return resrcList;
    }

    public View_Schema getViewSchema() {
        return viewSchema;
    }

    public Order_Schema getOrderInfo() {
        return orderInfo;
    }

    public Account_Schema getAccountInfo() {
        return accountInfo;
    }

    public String getAppRespSign() {
        return appRespSign;
    }

    public Notify_Schema[] getNotifyUrl() {
        return notifyUrl;
    }
}
