/*
 * Runs an Alipay payment in two stages that share the orderBean, payCallback and payInfoBean
 * fields. startPay stores its arguments and asks OnOrder to place a server order. When the
 * response code is 0 and a pay parameter is present, a worker thread runs PayTask.pay and posts
 * the returned string to resultHandler. resultHandler parses that string, records an analytics
 * event, and maps the status code to a callback. Other response codes go to onQueryPrev or
 * onOrderFail. Every response branch calls OnorderSuccess first. Because startPay overwrites the
 * shared fields, a second call before the first result arrives changes what the handler reports.
 */
package com.fentenix.pay.channel.alipay;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.alipay.sdk.app.PayTask;
import com.fentenix.interfaces.AbstractAsyncTask;
import com.fentenix.interfaces.PayChannelInterface;
import com.fentenix.interfaces.bean.OrderBean;
import com.fentenix.interfaces.bean.PayInfoBean;
import com.fentenix.interfaces.callback.PayCallback;
import com.fentenix.interfaces.network.protocol.response.OrderMsgResponse;
import com.fentenix.utils.AnalyticsSession;
import com.fentenix.utils.Logger;

import java.util.HashMap;

/**
 * 支付宝 Handler
 */
public class AliPayHandler implements PayChannelInterface {

    public static final String TAG = AliPayHandler.class.getSimpleName();
    OrderBean orderBean;
    PayCallback payCallback;
    PayInfoBean payInfoBean;
    private Activity activity;
    /**
     * 回调Handler
     */
    private Handler resultHandler = new Handler() {
        public void handleMessage(Message msg) {
            // msg.obj is the raw string returned by PayTask.pay, and Result parses it before the
            // code is read.
            Result resultObj = new Result((String) msg.obj);
            switch (msg.what) {
                case 1: {
                    String resultStatusCode = resultObj.getResultStatus();
                    Logger.debug("-----resultStatusCode------- :" + resultStatusCode);

                    HashMap<String, String> alipay_return_code = new HashMap<String, String>();
                    alipay_return_code.put("code", resultStatusCode);
                    // An empty fee id labels the event "recharge", and any other value labels it
                    // "pay". startPay uses the same rule for its own event.
                    if (TextUtils.isEmpty(orderBean.getFeeID())) {
                        alipay_return_code.put("PayType", "recharge");
                    } else {
                        alipay_return_code.put("PayType", "pay");
                    }
                    AnalyticsSession.trackEvent("alipay_return_code", alipay_return_code);

                    // 4000, 8000 and 6002 go to onPayFail with the same code,
                    // 6001 goes to onPayCancel(-101), and any other status to onPayFail(-100).
                    if (resultStatusCode.equals("4000")) {
                        // 支付失败
                        if (payCallback != null)
                            payCallback.onPayFail(payInfoBean.getOrderID(), 4000, "支付失败", payInfoBean.getView_Schema());
                    } else if (resultStatusCode.equals("9000")) {
                        ////支付成功
                        Logger.debug("---支付成功log-");
                        payCallback.onPaySuccess(payInfoBean.getOrderID(), payInfoBean.getView_Schema());
                    } else if (resultStatusCode.equals("8000")) {//正在处理中/
                        if (payCallback != null)
                            payCallback.onPayFail(payInfoBean.getOrderID(), 8000, "正在处理中", payInfoBean.getView_Schema());
                    } else if (resultStatusCode.equals("6001")) {
                        ////取消
                        Logger.debug("---用户主动取消-log-");
                        payCallback.onPayCancel(-101);
                    } else if (resultStatusCode.equals("6002")) {
                        ////网络连接出错
                        if (payCallback != null)
                            payCallback.onPayFail(payInfoBean.getOrderID(), 6002, "网络连接出错", payInfoBean.getView_Schema());
                    } else if (payCallback != null) {
                        // Any status not listed above, for example an unknown code, is reported as
                        // failure -100.
                        payCallback.onPayFail(payInfoBean.getOrderID(), -100, "支付失败", payInfoBean.getView_Schema());
                    }

                    break;
                }
            }
        }
    };

    public void startPay(OrderBean orderBean, PayCallback payCallback, Activity activity) {

        Logger.info("----- ------alipay   start-------------");
        Logger.info("----- : " + orderBean.toString());
        this.orderBean = orderBean;
        this.payCallback = payCallback;
        this.activity = activity;

        // handler is this AliPayHandler, not an Android Handler; the inner classes use it to reach
        // the outer fields. The Android handler is resultHandler.
        final AliPayHandler handler = AliPayHandler.this;

        // The callback receives the server reply as Object, and it is cast to OrderMsgResponse.
        new OnOrder().placeOrder(activity, orderBean, new AbstractAsyncTask.Callback() {
            @Override
            public void onCallback(Object obj) {
                OrderMsgResponse msgResponse = (OrderMsgResponse) obj;

                Logger.info("------------------resp :" + msgResponse.getRetCode());
                Logger.info("------------------Msg  :" + msgResponse.getErrorMsg());
                Logger.info("------------------PayChannel:" + msgResponse.getPayChannel_child());

                HashMap<String, String> alipay_interface = new HashMap<String, String>();
                alipay_interface.put("code", msgResponse.getRetCode() + "");
                if (TextUtils.isEmpty(handler.orderBean.getFeeID())) {
                    alipay_interface.put("PayType", "recharge");
                } else {
                    alipay_interface.put("PayType", "pay");
                }
                AnalyticsSession.trackEvent("alipay_interface", alipay_interface);

                // Code 0 means the order was created, so the payment data is copied into a new
                // PayInfoBean.
                if (msgResponse.getRetCode() == 0) {
                    /** 展示支付数据 */
                    handler.payInfoBean = new PayInfoBean();
                    handler.payInfoBean.setOrderID(msgResponse.getOrderID());
                    // The child channel and view schema are copied only when present, so
                    // PayInfoBean keeps its own defaults otherwise.
                    if (msgResponse.getPayChannel_child() != null) {
                        handler.payInfoBean.setPayChannel_child(msgResponse.getPayChannel_child());
                    }
                    handler.payInfoBean.setPayParam(msgResponse.getPayParam());
                    handler.payInfoBean.setPayChannel(handler.orderBean.getPayChannel().PayType);
                    handler.payInfoBean.setPayInfo(msgResponse.getPayInfo());
                    if (msgResponse.getView_Schema() != null) {
                        handler.payInfoBean.setView_Schema(msgResponse.getView_Schema());
                    }

                    Logger.debug(msgResponse.getPayParam());
                    // An empty pay parameter means payment cannot start. It is reported as order
                    // failure 600 with a null schema.
                    if (!TextUtils.isEmpty(msgResponse.getPayParam())) {
                        // 启动支付的方法
                        final String payParam = handler.payInfoBean.getPayParam();
                        // PayTask.pay blocks until the Alipay flow ends, so it runs off the main
                        // thread. Its result returns to resultHandler's thread through a message.
                        new Thread() {
                            @Override
                            public void run() {
                                PayTask payTask = new PayTask(handler.activity);
                                String result = payTask.pay(payParam);// 开始支付,根据返回码判断是否支付成功
                                // OnorderSuccess runs on this worker thread, after pay returns and
                                // before the result is posted.
                                handler.payCallback.OnorderSuccess();
                                Message msg = new Message();
                                // what = 1 matches the only case resultHandler handles. Any other
                                // value would be parsed and then ignored.
                                msg.what = 1;
                                msg.obj = result;
                                handler.resultHandler.sendMessage(msg);//发送Handler
                            }
                        }.start();
                    } else {
                        handler.payCallback.OnorderSuccess();
                        handler.payCallback.onOrderFail(handler.payInfoBean.getOrderID(),
                                600, "支付通道维护中，请使用其他方式支付", null);
                    }
                } else if (msgResponse.getRetCode() == 6111
                        || msgResponse.getRetCode() == 6110
                        ) {
                    // Codes 6110 and 6111 pass the order id, channel, code and message to
                    // onQueryPrev, not to a failure callback.
                    handler.payCallback.OnorderSuccess();
                    handler.payCallback.onQueryPrev(msgResponse.getOrderID(), handler.orderBean.getPayChannel(), msgResponse.getRetCode(), msgResponse.getErrorMsg());

                } else {
                    // The order id falls back to "" when the response has none.
                    String id = "";
                    if (!TextUtils.isEmpty(msgResponse.getOrderID())) {
                        id = msgResponse.getOrderID();
                    }
                    handler.payCallback.OnorderSuccess();
                    // Uses the five-argument onOrderFail, which also passes the pay info and view
                    // schema, unlike the four-argument call for code 600.
                    handler.payCallback.onOrderFail(id, msgResponse.getRetCode(), msgResponse.getErrorMsg(), msgResponse.getPayInfo(), msgResponse.getView_Schema());
                }
            }
        });
    }
}
