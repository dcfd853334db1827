/*
 * Collects the fields of one order and, in buildBody, writes them as a new object under the
 * inherited bodyKey of the outer request JSON. PayInfo, PayPwd and PayByFlag go in only when set,
 * and every other field is written each time.
 */
package com.fentenix.interfaces.network.protocol.request;

import android.text.TextUtils;

import com.fentenix.interfaces.network.framwork.Request;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 下单请求 (/c/pay). Body: PayType, FeeID, Price (fen), IgnoreLast, TransID, and PayInfo (the
 * channel's JSON, e.g. the bound card), PayPwd and PayByFlag when given.
 */
public class OrderReq extends Request {

    private int payType;
    private String payInfo;
    private String feeID;
    private int price;
    private int ignoreLast;
    private String payPwd;
    private String transID;
    /** -1: not sent. */
    private int payByFlag = -1;

    /**
     * payByFlag is not a constructor argument. It stays -1, and so is not sent, unless
     * setPayByFlag is called before the body is built.
     */
    public OrderReq(int payType, String payInfo, String feeID, int price, int ignoreLast,
                    String payPwd, String transID) {
        this.payType = payType;
        this.payInfo = payInfo;
        this.feeID = feeID;
        this.price = price;
        this.ignoreLast = ignoreLast;
        this.payPwd = payPwd;
        this.transID = transID;
    }

    /**
     * OrderBean.FLAG_PAYWITHBIND (1, pay with the bound card) or FLAG_PAYANDBIND (0, pay and bind).
     */
    public void setPayByFlag(int payByFlag) {
        this.payByFlag = payByFlag;
    }

    @Override
    protected JSONObject buildBody(JSONObject jsonObj) {
        // A null outer object gives null, and no Body is built.
        if (jsonObj == null)
            return null;
        JSONObject body = new JSONObject();
        try {
            body.put("PayType", payType);
            // TextUtils.isEmpty is true for both null and "", so either value leaves PayInfo out
            // of the Body.
            if (!TextUtils.isEmpty(payInfo)) {
                body.put("PayInfo", payInfo);
            }
            body.put("FeeID", feeID);
            body.put("Price", price);
            body.put("IgnoreLast", ignoreLast);
            if (!TextUtils.isEmpty(payPwd)) {
                body.put("PayPwd", payPwd);
            }
            // FeeID and TransID are put even when null. With org.json, putting a null value
            // removes the key instead of writing null.
            body.put("TransID", transID);
            // For example, a fresh OrderReq keeps -1 and sends no PayByFlag, while setPayByFlag(0)
            // sends PayByFlag 0.
            if (payByFlag != -1) {
                body.put("PayByFlag", payByFlag);
            }
            jsonObj.put(bodyKey, body);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObj;
    }
}
