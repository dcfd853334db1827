/*
 * Polls a payment-order status endpoint until it reports success or a definite failure, or until
 * the user gives up after repeated timeouts. The constructor reads the poll interval and the retry
 * budget. queryPayResult builds the request and a response listener, and sendQuery issues it.
 * Retryable results (codes -2, -1, -99 and 6900, or a transport error) decrement retriesLeft and
 * post message 2 to the handler, which re-sends the same request after intervalMillis. When the
 * budget runs out, a modal dialog either restarts the whole cycle through message 3 or reports a
 * timeout. The finished flag, shared by listener and handler, blocks any further sends.
 */
package com.fentenix.interfaces.task;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.fentenix.interfaces.bean.PayConfigHelper;
import com.fentenix.interfaces.callback.QueryPayResultCallback;
import com.fentenix.interfaces.confighelper.PreferencesHelper;
import com.fentenix.interfaces.network.HttpReqTask;
import com.fentenix.interfaces.network.framwork.Response;
import com.fentenix.interfaces.network.protocol.request.QueryReq;
import com.fentenix.interfaces.network.protocol.response.ErrorRsp;
import com.fentenix.interfaces.network.protocol.response.QueryRsp;
import com.fentenix.net.ResponseCallback;
import com.fentenix.ui.resource.ResourceUtils;
import com.fentenix.ui.widget.CommonDialog;
import com.fentenix.ui.widget.ProgressDialog;
import com.fentenix.utils.AnalyticsSession;
import com.fentenix.utils.Logger;

import org.json.JSONObject;

import java.util.HashMap;

public class QueryPayResult {
    Activity activity;
    private int payType;
    /**
     * intervalMillis is filled in by the constructor; maxRetries keeps 3 unless the stored
     * query_max_times parses as an integer.
     */
    int intervalMillis, maxRetries = 3;
    /**
     * Remaining automatic re-sends before the timeout dialog appears; it is reset to maxRetries
     * when the user chooses to continue.
     */
    volatile int retriesLeft;
    volatile boolean finished = false;// 标记查询是否完成
    private PreferencesHelper prefs;
    private QueryReq queryReq;
    private String orderId;
    private ResponseCallback responseListener;
    private QueryPayResultCallback callback;
    private boolean chargeQuery;// 是否是充值的请求


    public QueryPayResult(Activity activity) {
        this.activity = activity;
        prefs = new PreferencesHelper(this.activity);
        int intervalSeconds = 3;
        // The config value is in seconds; if reading it throws, the default of 3 stays, giving
        // 3000 ms between polls.
        try {
            intervalSeconds = PayConfigHelper.getInstance().getQueryCfgInterv();
        } catch (Exception e) {
            Logger.info("get param's delayMillions,  cause error="
                    + e.toString());
        }
        this.intervalMillis = intervalSeconds * 1000;
        // A missing preference falls back to the string "3"; a non-numeric value makes parseInt
        // throw, which leaves maxRetries at its initializer of 3.
        try {
            String requestMaxTimesStr = prefs.getString(
                    "query_max_times", "3");
            int requestMaxTimes = Integer.parseInt(requestMaxTimesStr);
            this.maxRetries = requestMaxTimes;
        } catch (Exception e) {
            Logger.info("get param's requestMaxTimes cause error="
                    + e.toString());
        }
        // This must follow the maxRetries assignment so the budget reflects the stored value; with
        // 3 retries one query may go out four times (the first send plus three re-sends) before
        // the dialog shows.
        this.retriesLeft = this.maxRetries;
    }

    /**
     * 请求支付结果
     */
    public void queryPayResult(boolean chargeQuery, String OrderID, int payType,
                               final QueryPayResultCallback callback) {
        Logger.log("PayActivity", "queryPayResult()", "start query payResult");
        // The arguments are kept in fields so that message 3 in the handler can replay this call
        // with identical values.
        this.chargeQuery = chargeQuery;
        this.orderId = OrderID;
        this.payType = payType;
        this.callback = callback;
        queryReq = new QueryReq(OrderID);

        final String progressMessage;
        if (chargeQuery) {
            progressMessage = ResourceUtils.getString(activity, "pay_querying_chargeresult");
        } else {
            progressMessage = ResourceUtils
                    .getString(activity, "pay_querying_payresult");
        }

        // Captured for the cancel button, which reports the pay type through
        // onQueryPayResultTimeOut.
        final Integer payTypeBoxed = payType;

        // A new listener, and with it a new ProgressDialog, is made on every call, including
        // replays triggered by message 3.
        this.responseListener = new ResponseCallback() {
            @SuppressWarnings("deprecation")
            ProgressDialog progressDialog = new ProgressDialog(activity,
                    progressMessage);

            @Override
            public void onPreExecute() {
                Logger.debug("onPreExecute");
            }

            @Override
            public void onPostExeute(JSONObject response) {
                Logger.debug("onPostExeute");
                // -99 marks a response that could not be decoded into QueryRsp, so it is retried
                // just like -2, -1 and 6900.
                int retCode = -99;
                QueryRsp tmpPayResultBean = Response.decodeJson(QueryRsp.class,response);
                if (tmpPayResultBean != null) {
                    retCode= tmpPayResultBean.getmHeader().RetCode;
                }
                Logger.info("pay response.getRetCode() = " + retCode);
                // On success, polling is stopped through dismissPD before the decoded bean is
                // handed to the caller.
                if (retCode == 0) {
                    dismissPD();
                    if (callback != null) {
                        callback.onQueryPayResultSuccess(tmpPayResultBean);
                    }
                    return;
                } else if (retCode == -2 || retCode == -1 || retCode == -99
                        || retCode == 6900) {
                    showTimeoutDialog();
                } else {
                    // Any other code is final: polling stops and the caller gets a failure.
                    // tmpPayResultBean is non-null here, because a null bean yields -99 and takes
                    // the retry branch.
                    dismissPD();
                    String errMsg = tmpPayResultBean.getmHeader().ErrMsg;
                    // A blank server message is replaced by a localized network-error string.
                    if (TextUtils.isEmpty(errMsg))
                        errMsg = ResourceUtils.getString(activity,
                                "pay_network_unconnent");
                    if (retCode == 6420) {
                        final String grantRetCode= "";

                        if (callback != null) {
                            callback.onQueryPayResultFail(retCode,
                                    errMsg, grantRetCode);
                        }
                    } else if(retCode == 6903) {
                        if (callback != null) {
                            callback.onQueryPayResultFail(retCode,
                                    errMsg, tmpPayResultBean);
                        }
                    }else if(retCode == 6904){
                        if (callback != null) {
                            callback.onQueryPayResultFail(retCode,
                                    errMsg, tmpPayResultBean);
                        }
                    } else {
                        if (callback != null) {
                            callback.onQueryPayResultFail(retCode,
                                    errMsg);
                        }
                    }
                }
            }

            @Override
            public void onError(JSONObject error) {
                // The error body is parsed into ErrorRsp but not consulted further; a transport
                // error is retried only when a callback was supplied.
                ErrorRsp err = new ErrorRsp();
                err.bodyReadFrom(error);
                if (callback != null) {
                    showTimeoutDialog();
                }
            }

            // Ends polling: setting finished turns sendQuery into a no-op, and removing message 2
            // drops any pending delayed re-send.
            public void dismissPD() {
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                finished = true;
                if (handler != null) {
                    handler.removeMessages(2);
                }
            }

            // While budget remains, this schedules message 2 to re-send after intervalMillis. For
            // example, with retriesLeft at 1 it drops to 0 and one more query goes out; the next
            // retryable result then shows the dialog instead.
            private void showTimeoutDialog() {
                if (retriesLeft > 0) {
                    retriesLeft--;
                    if (handler != null) {
                        handler.sendEmptyMessageDelayed(2, intervalMillis);
                    }
                    return;
                }
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                CommonDialog.Builder dialog = new CommonDialog.Builder(activity);
                dialog.setTitle(
                        ResourceUtils.getString(activity,
                                "ipay_common_dialog_title"))
                        .setCancelable(false)
                        .setPositiveButton(ResourceUtils
                                        .getString(activity, "pay_querying_Ensure"),
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog,
                                                        int which) {
                                        if (dialog != null) {
                                            dialog.dismiss();
                                        }
                                        HashMap<String, String> map = new HashMap<String, String>();
                                        map.put("type", "continue_search");
                                        AnalyticsSession.trackEvent(
                                                "search_callback", map);
                                        // Restores the full budget, then message 3 restarts
                                        // queryPayResult with the saved arguments; finished is
                                        // still false at this point, so the new query is sent.
                                        retriesLeft = maxRetries;
                                        handler.sendEmptyMessage(3);
                                    }
                                })
                        .setNegativeButton(ResourceUtils
                                        .getString(activity, "pay_querying_Cancel"),
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(
                                            DialogInterface dialog, int which) {
                                        if (dialog != null) {
                                            dialog.dismiss();
                                        }
                                        // Marks the cycle finished so any queued re-send does
                                        // nothing, then reports the timeout with the pay type.
                                        finished = true;
                                        HashMap<String, String> map = new HashMap<String, String>();
                                        map.put("type", "discontinue_search");
                                        AnalyticsSession.trackEvent(
                                                "search_callback", map);
                                        if (callback != null) {
                                            callback.onQueryPayResultTimeOut(payTypeBoxed);
                                        }
                                        handler.removeMessages(2);
                                    }
                                });
                // The message text depends on whether this is a recharge query or a payment query.
                if (!chargeQuery) {
                    dialog.setMessage(ResourceUtils.getString(activity,
                            "pay_query_payresult_time_out"));
                } else {
                    dialog.setMessage(ResourceUtils.getString(activity,
                            "pay_query_chargeresult_time_out"));
                }

                dialog.show();
            }
        };
        sendQuery(queryReq, responseListener);
    }

    private void sendQuery(QueryReq queryReq, ResponseCallback responseListener) {
        // Every send, first or repeated, passes through this check, so once finished is true no
        // further request goes out.
        if (!finished) {
            HttpReqTask.getInstance().query(queryReq, responseListener);
        }
    }

    /**
     * Created with the no-argument constructor, so it is bound to the looper of the thread that
     * constructs this object. Message 2 re-sends the existing request and listener, while message
     * 3 rebuilds both.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 2:// 延迟interval秒后继续发送, 请求回调
                    sendQuery(queryReq, responseListener);
                    return;
                case 3:// 弹出对话框之后继续请求
                    queryPayResult(chargeQuery, orderId, payType, callback);
                    break;
                default:
                    break;
            }
        }
    };
}
