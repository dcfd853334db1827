/*
 * Parses the begin-session card-payment response body into schema objects held in public fields.
 * bodyReadFrom takes the Body object and always decodes account and order info. It then decodes
 * user info, the parameter list, activities, payment types, client config, view and ad info, and
 * each optional section only when its key exists. A JSONException stops decoding there and is
 * printed, so earlier sections stay set and later ones stay null.
 */
package com.fentenix.interfaces.network.protocol.response;

import com.fentenix.interfaces.network.framwork.ABSIO;
import com.fentenix.interfaces.network.framwork.Response;
import com.fentenix.interfaces.network.protocol.schemas.AD_Schema;
import com.fentenix.interfaces.network.protocol.schemas.Account_Schema;
import com.fentenix.interfaces.network.protocol.schemas.Activity_Schema;
import com.fentenix.interfaces.network.protocol.schemas.ClientCfg_Schema;
import com.fentenix.interfaces.network.protocol.schemas.Order_Schema;
import com.fentenix.interfaces.network.protocol.schemas.Param_Schema;
import com.fentenix.interfaces.network.protocol.schemas.Paytype_Schema;
import com.fentenix.interfaces.network.protocol.schemas.User_Schema;
import com.fentenix.interfaces.network.protocol.schemas.View_Schema;
import com.fentenix.utils.Logger;

import org.json.JSONException;
import org.json.JSONObject;

public class BegSessionCardPayRsp extends Response {
    private final String TAG = BegSessionCardPayRsp.class.getSimpleName();

    public ClientCfg_Schema clientCfg;

    public User_Schema userInfo;

    public Account_Schema AccountInfo;

    public View_Schema viewInfo;

    public Order_Schema OrderInfo;

    public Activity_Schema[] Activities;

    public Paytype_Schema[] RechrTypeList;

    public AD_Schema adInfo;

    public Param_Schema[] ParamList;

    @Override
    public void bodyReadFrom(JSONObject jsonObj) {
        if (jsonObj == null)
            return;
        // A missing Body leaves every field at its previous value, which is null for a new object.
        if (!jsonObj.has("Body"))
            return;
        try {
            // getJSONObject throws when Body is absent or not an object, and the catch below then
            // ends decoding before any field is set.
            JSONObject body = jsonObj.getJSONObject("Body");//可能抛异常
            Logger.info("body :" + body.toString());
            if (body == null)
                return;

            // 商户账号信息
            AccountInfo = (Account_Schema) ABSIO.decodeSchema(Account_Schema.class, body.getJSONObject("AccountInfo"));
            //定单信息
            OrderInfo = (Order_Schema) ABSIO.decodeSchema(Order_Schema.class, body.getJSONObject("OrderInfo"));
            //User信息
            if (body.has("User"))
                userInfo = (User_Schema) ABSIO.decodeSchema(User_Schema.class, body.getJSONObject("User"));
            //服务端参数
            ParamList = (Param_Schema[]) ABSIO.decodeSchemaArray(Param_Schema.class, "ParamList", body);

            //优惠信息
            if (body.has("Activities")) {
                // Set only when the server sends the key, so getActivityList can return null.
                Activities = (Activity_Schema[]) ABSIO.decodeSchemaArray(Activity_Schema.class, "Activities", body);
            }
            //支付方式列表信息
            if (body.has("RechrTypeList"))
                RechrTypeList = (Paytype_Schema[]) ABSIO.decodeSchemaArray(Paytype_Schema.class, "RechrTypeList", body);

            //客户端配置
            if (body.has("ClientCfg")) {
                // ClientCfg, View and AD are decoded last, so a failure in AccountInfo, OrderInfo
                // or any earlier section leaves them null even when present.
                clientCfg = (ClientCfg_Schema) ABSIO.decodeSchema(ClientCfg_Schema.class, body.getJSONObject("ClientCfg"));
            }

            //视图信息
            if (body.has("View")) {
                viewInfo = (View_Schema) ABSIO.decodeSchema(View_Schema.class, body.getJSONObject("View"));
            }

            //广告信息
            if (body.has("AD")) {
                adInfo = (AD_Schema) ABSIO.decodeSchema(AD_Schema.class, body.getJSONObject("AD"));
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Each getter returns the field as decoded, null when its section was absent or decoding
     * stopped before reaching it.
     */
    public Account_Schema getAccountInfo() {
        return AccountInfo;
    }

    public Order_Schema getOrderInfo() {
        return OrderInfo;
    }


    public Activity_Schema[] getActivityList() {
        return Activities;
    }

    public Param_Schema[] getParamList() {
        return ParamList;
    }

    public ClientCfg_Schema getClientCfg() {
        return clientCfg;
    }

    public User_Schema getUserInfo() {
        return userInfo;
    }

    public View_Schema getViewInfo() {
        return viewInfo;
    }
}
