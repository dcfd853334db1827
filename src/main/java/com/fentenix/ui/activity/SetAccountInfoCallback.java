/*
 * Handles the server reply to a save-account-info request made from
 * AccountSmallAmountPasswordActivity. Every path first dismisses the activity's loading dialog. On
 * a decoded reply with RetCode 0, it caches the returned user, pushes any returned order to
 * Cashier, shows a toast and closes the activity. Other replies show a tip dialog, and transport
 * errors go through ErrorWrapper.
 */
package com.fentenix.ui.activity;

import android.text.TextUtils;

import com.fentenix.interfaces.authentactor.AccountCacheHelper;
import com.fentenix.interfaces.bean.cashier.Cashier;
import com.fentenix.interfaces.network.protocol.response.SetAccountInfoResp;
import com.fentenix.net.ResponseCallback;
import com.fentenix.ui.resource.ResourceUtils;
import com.fentenix.utils.Logger;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * AccountSmallAmountPasswordActivity的回调处理
 */
final class SetAccountInfoCallback implements ResponseCallback {
    /**
     * Target of every UI update this callback makes.
     */
    final AccountSmallAmountPasswordActivity activity;

    SetAccountInfoCallback(AccountSmallAmountPasswordActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onPreExecute() {
    }

    @Override
    public void onPostExeute(JSONObject jsonObj) {
        activity.dismissLoadingDialog();

        final SetAccountInfoResp resp = SetAccountInfoResp
                .decodeJson(SetAccountInfoResp.class, jsonObj);
        // Success requires both a decodable reply and RetCode 0. A null decode result falls into
        // the failure branch.
        if (resp != null && resp.getmHeader().RetCode == 0) {
            if (resp.userInfo != null) {
                AccountCacheHelper.getInstance().addOrUpdateAccount(activity,
                        resp.userInfo);
            }
            if (resp.order != null) {
                Cashier.instance().notifyFeeInfo(resp.order);
                // Fee info and pay-type info are both refreshed from the same returned order.
                Cashier.instance().notifyPayTypeInfo(resp.order);
            }
            activity.showToastAtCenter("保存成功");
            activity.finish();

        } else {
            // With no decoded reply the code stays -1 and the message falls back to the
            // network-unavailable string. A header ErrMsg replaces that message only when it is
            // non-empty.
            int errorCode = -1;
            if (resp != null) {
                errorCode = resp.getmHeader().RetCode;
            }
            String errorMessage = ResourceUtils.getString(activity, "pay_network_unconnent");
            if (resp != null && !TextUtils.isEmpty(resp.getmHeader().ErrMsg)) {
                errorMessage = resp.getmHeader().ErrMsg;
            }

            Logger.log(errorMessage);
            // Returned user data is cached even when the request failed.
            if (resp != null && resp.userInfo != null) {
                AccountCacheHelper.getInstance().addOrUpdateAccount(activity,
                        resp.userInfo);
            }
            activity.showTipDialog("提示", errorMessage, errorCode);

        }
    }

    @Override
    public void onError(JSONObject jsonObj) {
        activity.dismissLoadingDialog();

        int errorCode = -1;
        String errorMessage = "";
        // ErrMsg is read before RetCode, so when ErrMsg is absent the exception skips RetCode too
        // and the code stays -1. The empty message is then replaced by the network-unavailable
        // string.
        try {
            errorMessage = jsonObj.getString("ErrMsg");
            errorCode = jsonObj
                    .getInt("RetCode");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        if (TextUtils.isEmpty(errorMessage)) {
            errorMessage = ResourceUtils.getString(activity, "pay_network_unconnent");
        }
        ErrorWrapper.init(activity).onWrapper(errorCode,
                errorMessage);
    }

    @Override
    public void dismissPD() {
        activity.dismissLoadingDialog();
    }

}
