/*
 * Sends one order request built from an OrderBean through the shared HttpReqTask instance and
 * reports the reply to the caller as an OrderMsgResponse. requestOrder checks its arguments and
 * copies the bean's channel type, pay info, fee ID, price, ignore flag, password and transaction
 * ID into an OrderReq. It adds the bind flag only when one is set. The reply arrives
 * asynchronously through a ResponseCallback. Both the normal and the error path decode the JSON
 * into an OrderRsp and move its order info, view, header code and message into the result.
 */
package com.fentenix.pay.channel.oneclickpay;

import android.content.Context;

import com.fentenix.interfaces.AbstractAsyncTask;
import com.fentenix.interfaces.bean.OrderBean;
import com.fentenix.interfaces.network.HttpReqTask;
import com.fentenix.interfaces.network.framwork.Response;
import com.fentenix.interfaces.network.protocol.request.OrderReq;
import com.fentenix.interfaces.network.protocol.response.OrderMsgResponse;
import com.fentenix.interfaces.network.protocol.response.OrderRsp;
import com.fentenix.net.ResponseCallback;
import com.fentenix.ui.resource.ResourceUtils;
import com.fentenix.utils.Logger;

import org.json.JSONObject;

public class OnOrder{
    private static final String TAG = OnOrder.class.getSimpleName();

   
    /**
     * A null bean or callback throws IllegalArgumentException before anything is sent; otherwise
     * the result reaches the callback later, from onPostExeute or onError, never from this method.
     */
    final void requestOrder(final Context context, final OrderBean orderBean,final AbstractAsyncTask.Callback callback) {
        if (orderBean == null)
            throw new IllegalArgumentException("order params is invalid");
        if (callback == null)
            throw new IllegalArgumentException("order callback is invalid");
        final OrderReq orderReq = new OrderReq(
        		orderBean.getPayChannel().PayType,
        		orderBean.getPayInfo(),
        		orderBean.getFeeID(),
        		orderBean.getFinalPayPrice(), 
        		orderBean.getIgnoreLast(),
        		orderBean.getPayPwd(),
        		orderBean.getTransID());
        // A value of -1 leaves setPayByFlag uncalled; any other value, for example 0 or 1, is
        // forwarded on the request.
        if (-1 != orderBean.getPayByBind()) {
        	orderReq.setPayByFlag(orderBean.getPayByBind());
		}
        Logger.debug(orderReq.toString());
        HttpReqTask.getInstance().order(orderReq, new ResponseCallback() {
            @Override
            public void onPreExecute() {
            }

            @Override
            public void onPostExeute(JSONObject results) {
                // A null result from decodeJson is treated as a reply outside the order protocol
                // and goes to the else branch below.
                OrderRsp resp = Response.decodeJson(OrderRsp.class, results);
                if (resp != null) {
                    OrderMsgResponse msg = new OrderMsgResponse();
                    // Order info and view are optional; when either is missing, the fields it
                    // would fill keep the values a new OrderMsgResponse starts with.
                    if (null != resp.getOrderInfo()) {
                    	msg.OrderID = resp.getOrderInfo().OrderID;
                        msg.PayChannel_child=resp.getOrderInfo().payChannel;
                        msg.PayParam = resp.getOrderInfo().PayParam;
					}
                    if (null != resp.getView()) {
                    	msg.view_Schema = resp.getView();
					}
                     msg.RetCode = resp.getmHeader().RetCode;
                    msg.ErrorMsg = resp.getmHeader().ErrMsg;
                    // PayInfo is taken from the request bean, not from the reply, so the caller
                    // gets back the pay info it sent.
                    msg.PayInfo = orderBean.getPayInfo();
                    if (callback != null) {
                        callback.onCallback(msg);
                    }
                } else {
                    Logger.info("订单请求响应为空或者CmdID不对!!!");
                    OrderMsgResponse msg = new OrderMsgResponse();
                    Logger.info("消息格式错误.json=[" + results.toString() + "]非下单协议");
                    // Without a decoded reply there is no header to read, so RetCode is set to
                    // 1001 and ErrorMsg to the localized ipay_common_pay_fail text; unlike the
                    // branch above, PayInfo is not set here.
                    msg.RetCode = 1001;
                    msg.ErrorMsg = ResourceUtils.getString(context, "ipay_common_pay_fail");
                    if (callback != null) {
                        callback.onCallback(msg);
                    }
                }
            }

            @Override
            public void onError(JSONObject results) {
                Logger.info("订单请求响应onError回调!!!");
                // Error bodies are decoded into the same fields as normal replies, so the server's
                // code and message reach the caller unchanged, and the message is also logged.
                OrderRsp resp = Response.decodeJson(OrderRsp.class, results);
                OrderMsgResponse msg = new OrderMsgResponse();
                if (null != resp.getOrderInfo()) {
                     msg.OrderID = resp.getOrderInfo().OrderID;
                     msg.PayChannel_child=resp.getOrderInfo().payChannel;
                     msg.PayParam = resp.getOrderInfo().PayParam;
				}
                if (null != resp.getView()) {
                	msg.view_Schema = resp.getView();
				}
                msg.RetCode = resp.getmHeader().RetCode;
                msg.ErrorMsg = resp.getmHeader().ErrMsg;
                msg.PayInfo = orderBean.getPayInfo();
                Logger.info(msg.ErrorMsg);
                if (callback != null) {
                    callback.onCallback(msg);
                }
            }

            @Override
            public void dismissPD() {
            }
        });
    }
}
