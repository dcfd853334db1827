/*
 * Builds payment results and delivers them to the app that started the SDK. buildPayState turns a
 * status code and optional content into PayStateModle's string form. notifyPayResult hands a code
 * and text to the registered PayCallBack, then broadcasts ACTION_EXIT, then clears
 * PayDataManager's data.
 */
package com.baidu.android.pay;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.baidu.android.pay.data.PayDataManager;
import com.baidu.android.pay.model.PayStateContent;
import com.baidu.android.pay.model.PayStateModle;
import com.baidu.android.pay.util.LogUtil;

/**
 * 用于封装接入方获得支付结果的一些方法</br>
 * 如buildPayState()是专门用于将返回码、返回码对应的文本描述返回码对应的自定义描述组合成通知消息的内容，请接入方自己配置各种返回码的描述；</br>
 */
public final class PayResultHelper {

    /**
     * 按照SDK规定格式，生成回调消息
     * 
     * @param statecode
     *            待生成返回码
     * @param content
     *            返回码对应的自定义描述
     * @return String 回调消息
     */
    public static String buildPayState(int statecode, PayStateContent content) {
        PayStateModle m = new PayStateModle();
        // Every branch sets the same two fields, so known and unknown codes alike come out in the
        // same format.
        switch (statecode) {
        case Constants.PAY_STATUS_SUCCESS:
            // 支付成功
            m.setStatecode(statecode);
            m.setContent(content);
            break;
        case Constants.PAY_STATUS_PAYING:
            // 正在支付
            m.setStatecode(statecode);
            m.setContent(content);
            break;
        case Constants.PAY_STATUS_CANCEL:
            // 取消支付
            m.setStatecode(statecode);
            m.setContent(content);
            break;
        default:
            m.setStatecode(statecode);
            m.setContent(content);
            // 其他错误码，由接入方定义
            break;
        }
        return m.toString();
    }

    /**
     * 第三方回调消息回调函数<BR>
     * 关闭SDK界面并且把回调消息发给调用的应用界面
     * 
     * @param context
     *            用于发送退出广播的上下文
     * @param nRet
     *            第三方回调码
     * @param rstContent
     *            回调消息返回第三方的内容
     * 
     */
    public static void notifyPayResult(final Context context, int nRet, String rstContent) {
        LogUtil.traces();
        Intent intent = new Intent(Constants.ACTION_EXIT);
        // Null or empty text is replaced with a cancel state that has null content. nRet is still
        // passed unchanged, so it can differ from the code inside that text, for example 0
        // alongside a cancel state.
        if (TextUtils.isEmpty(rstContent)) {
            rstContent = buildPayState(Constants.PAY_STATUS_CANCEL, null);
        }
        PayCallBack payBack = BaiduPay.getInstance().getPayBack();
        if (payBack != null) {
            // A callback exception is logged and swallowed, so the exit broadcast and the data
            // clearing still run.
            try {
                payBack.onPayResult(nRet, rstContent);
            } catch (Exception e) {
                LogUtil.e("Pay", "call back error", e);
            }
        }
        // The broadcast is sent only after the callback returns, so the callback runs before any
        // ACTION_EXIT receiver acts and before the data is cleared.
        context.sendBroadcast(intent);
        // 清除支付数据
        PayDataManager.getInstance().clear();
    }
}
