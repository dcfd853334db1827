/*
 * Handles the reply to the card-info request for BindFirstActivity. The wait dialog always closes
 * first. On -57344 the bank info and card type go into the shared mBindInfo and the next bind page
 * opens, chosen by card type. On -57345 with arg2 100010 a prompt shows the error text, and all
 * else goes to BaseHandler.
 */
package com.baidu.android.pay.ui;

import android.os.Bundle;
import android.os.Message;

import com.baidu.android.pay.Constants;
import com.baidu.android.pay.model.GetCardInfo.CardInfo;
import com.baidu.android.pay.model.GetCardInfoResponse;
import com.baidu.android.pay.util.GlobalUtil;

/**
 * 获取卡信息（机构，类型）结果处理
 * 
 */
class BindFirstCardInfoHandler extends BaseHandler {

    final BindFirstActivity activity;

    BindFirstCardInfoHandler(BindFirstActivity activity) {
        super(activity);
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        // Only a String obj becomes the error text; any other obj leaves it empty.
        String errorMsg = "";
        if (msg.obj instanceof String) {
            errorMsg = (String) msg.obj;
        }
        GlobalUtil.safeDismissDialog(activity, Constants.DIALOG_WAIT);
        switch (msg.what) {
            case -57344:
                GetCardInfoResponse ccr = (GetCardInfoResponse) msg.getData()
                        .getSerializable("extra_pay_result");
                if (null != ccr && null != ccr.content) {
                    activity.mBindInfo.setmBankInfo(ccr.content);
                    if(ccr.content.card_info != null)
                        activity.bankType = ccr.content.card_info.card_type;
                } else {
                    // With no reply or no content the handler stops here, so no next page opens;
                    // the wait dialog was already closed above.
                    return;
                }
                activity.mBindInfo.setmBankCard(activity.mCardNoText);
                // 根据卡类型跳转到下一步
                if (ccr.content.card_info != null) {
                    CardInfo card_info = ccr.content.card_info;
                    // The starting intent's extras are reused so the caller's values reach the
                    // next page; a new Bundle is used when there are none.
                    Bundle bundle = activity.getIntent().getExtras();
                    if (null == bundle) {
                        bundle = new Bundle();
                    }
                    bundle.putBoolean("is_set_password", activity.tobeActiveSetPwd);
                    bundle.putSerializable("deliver_bind_info", activity.mBindInfo);//传送mBindInfo
                    activity.mBindInfo.setBankType(ccr.content.card_info.card_type);
                    // card_type 1 takes the credit card routes; every other type opens
                    // BindSecondActivity for a result.
                    if (card_info.card_type == 1) {// 信用卡
                    	if (activity.mUser == null) {
                            // Without a user the page closes and the switch ends, so no next page
                            // opens.
                            activity.finish();
                            break;
                        }
                    	// 已有cvv和有效期时，直接跳转到二代信用卡页面
                        if(activity.mUser != null && activity.mUser.hasMobilePwd()
                                && (activity.mBindInfo.getmBindFrom() == 2 
                                        || activity.mBindInfo.getmBindFrom() == 5)
                                && activity.bondCard.hasCvv() && activity.bondCard.hasDate()){
                            // Reached only with a mobile password, bind mode 2 or 5, and a bound
                            // card that already has CVV and date; both are copied into mBindInfo
                            // and the page opens without a request code.
                            activity.mBindInfo.setmCvv(activity.bondCard.verify_code);
                            activity.mBindInfo.setmValidDate(activity.bondCard.valid_date);
                            bundle.putBoolean("is_bind_from_first", true);
                            activity.startActivityWithExtras(bundle, BindSecondCredit2Activity.class);
                        }else{
                            activity.startActivityForResultWithExtras(bundle, BindSecondCreditAcitvity.class, 0);
                        }
                    } else {
                        activity.startActivityForResultWithExtras(bundle, BindSecondActivity.class, 0);
                    }
                }
                break;
            case -57345:
                // Only arg2 100010 stores the error text in mDialogMsg and shows the prompt
                // dialog; other codes go to BaseHandler.
                if (msg.arg2 == 100010) {
                    activity.mDialogMsg = errorMsg;
                    GlobalUtil.safeShowDialog(activity, Constants.DIALOG_PROMPT, "");
                } else {
                    super.handleMessage(msg);
                }
                break;
            default:
                super.handleMessage(msg);
                break;
        }
    }
}
