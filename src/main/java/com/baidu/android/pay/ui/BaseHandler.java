/*
 * Turns result codes posted to an activity's handler into user feedback: either a toast, or a
 * dialog shown through GlobalUtil.safeShowDialog after its text is stored in the activity's
 * mDialogMsg. A String in msg.obj supplies the text when present, and several codes fall back to a
 * string resource when that text is empty. SmsCodeHandler2 passes the codes it does not handle
 * itself to this method.
 */
package com.baidu.android.pay.ui;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.baidu.android.pay.Constants;
import com.baidu.android.pay.resource.ResourceHelper;
import com.baidu.android.pay.util.GlobalUtil;

/**
 * 处理消息的Handler
 */
public class BaseHandler extends Handler {

    final BaseActivity activity;

    protected BaseHandler(BaseActivity activity) {
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        // Starts empty so that the isEmpty checks below choose the resource fallback when obj is
        // absent or is not a String.
        String result = "";
        if (msg.obj != null && msg.obj instanceof String) {
            result = (String) msg.obj;
        }
        
        // 处理登录失败，网络未连接的情况
        switch (msg.what) {
        case -57361:
            activity.showToast(result);
            break;
        case -57346:// 没有网络连接
            GlobalUtil.safeShowDialog(activity, Constants.DIALOG_NO_NETWORK, "");
            break;
        // Both codes share this path and ignore any text in msg.obj, so they always show the
        // resolve-error resource.
        case -57353:
        case -57348:
            activity.mDialogMsg = activity.getString(ResourceHelper.getStringId(activity, "ebpay_resolve_error"));
            GlobalUtil.safeShowDialog(activity, Constants.DIALOG_TIP_CLOSE, "");
            break;
        case -57349:
            // Server text is preferred. When obj is null, result stays "" and the resolve-error
            // resource is used instead.
            if (TextUtils.isEmpty(result)) {
                result = activity.getString(ResourceHelper.getStringId(activity, "ebpay_resolve_error"));
            }

            activity.mDialogMsg = result;
            GlobalUtil.safeShowDialog(activity, Constants.DIALOG_ERROR_EXIT, "");
            break;
        case -57347:
            activity.mDialogMsg = activity.getString(ResourceHelper.getStringId(activity, "ebpay_not_login"));
            GlobalUtil.safeShowDialog(activity, Constants.DIALOG_TIP_CLOSE, "");
            break;
        case -57345:
            if (TextUtils.isEmpty(result)) {
                result = activity.getString(ResourceHelper.getStringId(activity, "ebpay_req_fail"));
            }
            activity.mDialogMsg = result;
            GlobalUtil.safeShowDialog(activity, Constants.DIALOG_TIP_CLOSE, "");
            break;
        // For this message the toast content comes from arg1 as an int, not from obj.
        case Constants.MSG_BASE_SHOW_TOAST:
            activity.showToast(msg.arg1);
            break;
        default:
            // Unknown codes with no text produce no feedback at all.
            if (!TextUtils.isEmpty(result)) {
                activity.showToast(result);
            }
            break;
        }
    }
}
