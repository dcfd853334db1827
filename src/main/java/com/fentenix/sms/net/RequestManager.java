/*
 * Sends payment-order and order-confirmation requests to the server on a background thread and
 * turns the asynchronous replies into calls on the caller's listeners. requestPay keeps the
 * request parameters, unit price and quantity in fields so that onSuccess can hand them to
 * JSONHelper.parserJson once the order reply arrives. requestConfirmOrder reports its outcome
 * through confirmOrderListener instead. The request ids SMS_PAY_ORDER and SMS_PAY_CONFIRM_ORDER
 * tell onSuccess which kind of reply it got. Network failures and timeouts always go to
 * payListener, whatever the request id.
 */
package com.fentenix.sms.net;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.fentenix.sms.callback.OnComfirmOrderListener;
import com.fentenix.sms.callback.OnNetListener;
import com.fentenix.sms.callback.OnPayListener;
import com.fentenix.sms.model.NetRes;
import com.fentenix.sms.model.RequestParams;
import com.fentenix.sms.util.JSONHelper;
import com.fentenix.sms.util.PayUrl;
import com.fentenix.sms.util.UI;

import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取网络数据
 * 

 */
public class RequestManager implements OnNetListener {

    private Context context;

    private static final String TAG = RequestManager.class.getSimpleName();

    /**
     * 请求下单
     **/
    private RequestParams requestParams;

    /**
     * 处理请求的事务
     **/
    private HttpRequest httpRequest;
    /**
     * 生成订单对应的接口
     **/
    public static final int SMS_PAY_ORDER = 1;


    /**
     * 确认支付订单信息
     */
    public static final int SMS_PAY_CONFIRM_ORDER = 2;

    private OnPayListener payListener;

    /**
     * Kept from the last requestPay call until its reply reaches onSuccess, together with quantity
     * and requestParams.
     */
    private int unitPrice;

    private int quantity;

    /**
     * 确认订单成功失败
     */
    private OnComfirmOrderListener confirmOrderListener;

    /**
     * With this constructor confirmOrderListener stays null, so confirmation results are not
     * reported to anyone.
     */
    public RequestManager(Context context, OnPayListener onPayListener) {
        this.context = context;
        this.payListener = onPayListener;
    }

    /**
     * 获取造支付订单异常以及支付结果信息
     */
    public RequestManager(Context context, OnComfirmOrderListener confirmOrderListener, OnPayListener onPayListener) {
        this.context = context;
        this.confirmOrderListener = confirmOrderListener;
        this.payListener = onPayListener;
        Log.d("sfdsswf", "onPayListener: " + onPayListener);
    }


    public void requestPay(boolean is_online, int unit_price, int quantity, String goods_id, String goods_name,
                           String usr_order_id, String usr_order_id_sign) {
        this.unitPrice = unit_price;
        this.quantity = quantity;
        this.requestParams = new RequestParams();
        this.requestParams.is_online = is_online;
        this.requestParams.unit_price = unit_price;
        this.requestParams.quantity = quantity;
        this.requestParams.goods_id = goods_id;
        this.requestParams.goods_name = goods_name;
        this.requestParams.user_order_id = usr_order_id;
        this.requestParams.sign = usr_order_id_sign;
        // A fresh random token is made for every order request and sent inside the JSON body.
        String token = UUID.randomUUID().toString();
        Log.d(TAG, "requestPay::token = " + token);
        JSONObject jo = JSONHelper.creatPayJsonObject(is_online, unit_price, quantity, goods_id, goods_name,
                usr_order_id, usr_order_id_sign, token);
        // Passing this as the listener routes the reply to onSuccess, onFailed or onTimeout,
        // tagged with SMS_PAY_ORDER.
        NetRes netRes = new NetRes(PayUrl.payorderUrl, jo, this, SMS_PAY_ORDER, true);
        httpRequest = new HttpRequest(netRes);
        httpRequest.startThread();
        Log.d(TAG, "requestPay::jo = " + jo.toString());
    }

    /**
     * Takes a ready RequestParams and stores that same reference, not a copy built field by field
     * as in the other overload.
     */
    public void requestPay(RequestParams params, int price, int quantity) {
        this.unitPrice = price;
        this.quantity = quantity;
        this.requestParams = params;
        String token = UUID.randomUUID().toString();
        Log.d(TAG, "requestPay::token = " + token);
        JSONObject jo = JSONHelper.creatPayJsonObject(params, token);
        NetRes netRes = new NetRes(PayUrl.payorderUrl, jo, this, SMS_PAY_ORDER, true);
        httpRequest = new HttpRequest(netRes);
        httpRequest.startThread();
        Log.d(TAG, "requestPay::jo = " + jo.toString());
    }

    /**
     * 短信结果 确认订单
     */
    public void requestConfirmOrder(String userOrderId, String payOrderId, String sign) {
        JSONObject jo = JSONHelper.createComfirmOrderJson(userOrderId, payOrderId, sign);
        // Each request overwrites httpRequest, so only the most recent request can still be
        // cancelled.
        NetRes netRes = new NetRes(PayUrl.orderConfirm, jo, this, SMS_PAY_CONFIRM_ORDER, true);
        httpRequest = new HttpRequest(netRes);
        httpRequest.startThread();
        Log.d("callback", "确认支付之前onPayListener： " + payListener);
        Log.d(TAG, "requestConfirmOrder::jo = " + jo.toString());
    }

    /**
     * 放弃支付
     **/
    public void cancelPay() {
        // A request method must have run first, because httpRequest is null until then.
        httpRequest.cancelRequest();
    }

    @Override
    public void onSuccess(int requestId, String extra) {
        // The progress dialog is closed before the reply is handled, whatever the request id.
        UI.closeProgressDialog();
        // 生成预订单
        switch (requestId) {
            case SMS_PAY_ORDER:

                // An empty body counts as a failed order with code 110000. If payListener is null,
                // nothing is reported and control just reaches the break.
                if (TextUtils.isEmpty(extra)) {
                    if (payListener != null) {
                        payListener.onFailed("110000", "下单失败");
                        return;
                    }
                } else {
                    Log.d(TAG, "success request:" + extra);
                    // The fields saved by requestPay are handed over here so the parser can pass
                    // the order details on to payListener.
                    JSONHelper.parserJson(context, extra, requestParams,
                            payListener, unitPrice, quantity);
                }
                Log.d("callback", "生成订单之后onPayListener： " + payListener);
                break;
            case SMS_PAY_CONFIRM_ORDER:
                Log.d("CONFIRM_ORDER", "确认支付结果： " + extra);
                if (TextUtils.isEmpty(extra)) {
                    if (confirmOrderListener != null) {
                        confirmOrderListener.onFailed("110000", "下单失败");
                    }
                } else {
                    Log.d(TAG, "success request:" + extra);
                    String result = null;
                    try {
                        // A body that is not valid JSON leaves result null, which is then treated
                        // as a failure.
                        JSONObject jsonObject = new JSONObject(extra);
                        result = jsonObject.optString("result");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // optString returns an empty string for a missing key, so only an explicit
                    // result of "0" counts as success. For example, {"result":"1"} or {} both lead
                    // to onFailed.
                    if (result != null && "0".equals(result)) {
                        if (confirmOrderListener != null) {
                            confirmOrderListener.onSuccess();
                        }
                    } else {
                        if (confirmOrderListener != null) {
                            confirmOrderListener.onFailed("110000", "下单失败");
                        }
                    }
                }
                break;
        }
    }

    @Override
    public void onFailed(int requestId, String resultCode, String errMessage) {
        UI.closeProgressDialog();
        Log.d("callback", "onFailed中onPayListener： " + payListener);
        if (payListener != null)
            payListener.onFailed("111000", "网络连接失败");
    }

    @Override
    public void onTimeout(int requestId) {
        UI.closeProgressDialog();
        if (payListener != null)
            payListener.onFailed("111001", "网络连接超时");
    }

}
