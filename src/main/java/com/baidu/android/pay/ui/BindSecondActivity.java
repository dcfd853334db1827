/*
 * Runs the second step of card binding: it shows the bank name, collects the holder's name, ID and
 * mobile number, and sends them with a CheckCardRequest handled by BindSecondCheckHandler.
 * initView uses the bind source and the masked-card-number flag to decide whether the name and ID
 * come from stored data (hasStoredName, hasStoredId, nameText, idText) or from input fields.
 * isFormValid checks only the visible fields plus the phone and writes them into mBindInfo. doPay
 * reads the same flags again to choose the values it sends.
 */
package com.baidu.android.pay.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.baidu.android.pay.data.PayDataManager;
import com.baidu.android.pay.model.BondCard;
import com.baidu.android.pay.model.DirectPayPay;
import com.baidu.android.pay.model.GetCardInfo;
import com.baidu.android.pay.request.CheckCardRequest;
import com.baidu.android.pay.resource.ResourceHelper;
import com.baidu.android.pay.util.CheckUtils;
import com.baidu.android.pay.util.GlobalUtil;
import com.baidu.android.pay.util.LogUtil;
import com.baidu.android.pay.util.PayStatisticsUtil;
import com.baidu.android.pay.util.StatServiceEvent;

/**
 * 绑卡第二步：补全姓名、证件号和手机号并提交。
 */
public class BindSecondActivity extends BindBaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        tongji(StatServiceEvent.NEXT_SECOND);
    }

    @Override
    protected boolean initData(Bundle savedInstanceState) {
        // mBindInfo is read right after super.initData, so the base must have set it by then.
        super.initData(savedInstanceState);
        // Sources 2 and 5 fail initialization without a bound card; every other source passes.
        if (mBindInfo.getmBindFrom() == 2
                || mBindInfo.getmBindFrom() == 5) {
            // 这两种来源必须带有已绑定的卡
            if (mBindInfo.getmHasBindedCard() == null) {
                return false;
            }
        }
        return true;
    }

    /**
     * 根据页面的类型来显示相应的信息
     */
    @Override
    protected void initView(String layoutName) {
        super.initView(layoutName);

        setTitleText("ebpay_add_bankcard");

        // 设置银行名
        GetCardInfo cardInfo = mBindInfo.getmBankInfo();
        // The bank name is taken from mBankInfo's card_info first, then from the bound card, and
        // is otherwise empty.
        String bankNameText = "";
        if (cardInfo != null) {
            bankNameText = cardInfo.card_info.bank_name;
        } else {
            BondCard bondCard = mBindInfo.getmHasBindedCard();
            if (bondCard != null) {
                bankNameText = bondCard.bank_name;
            }
        }

        // 设置提示信息
        setSubTitle(ResourceHelper.getString(this, "ebpay_choose_debit_type"));
        setTipTopLeft(ResourceHelper.getString(this, "ebpay_safe_encrypt"));

        hideCardNameArea();
        // 隐藏卡号
        hideCardArea();
        hideLineCardArea();
        // 有卡信息时显示银行名
        if (cardInfo != null) {
            // The bank name is always followed by the debit label.
            mBankName.setText(bankNameText + " "
                    + ResourceHelper.getString(this, "ebpay_pay_mode_debit"));
        }

        // 隐藏信用卡的有效期
        hideDateArea();
        hideLineDateArea();
        // 隐藏信用卡的安全码
        hideCvvArea();
        hideLineCvvArea();

        /**
         * 根据bindFrom(绑卡来源)确定不同的显示，是输入还是已有内容
         */
        switch (mBindInfo.getmBindFrom()) {
        // Sources 0, 1, 2 and 5 share the stored-data handling below; source 3 only changes the
        // title, and any other source keeps the default view.
        case 0:
        case 1:
        case 2:
        case 5:
            // When masked, any name or ID already on record is reused and its input area is
            // hidden; hasStoredName and hasStoredId later tell doPay to send the stored values instead of
            // the empty fields.
            if (PayDataManager.getInstance().isCardNoMasked()) {
                // 已有姓名或证件号时隐藏对应的输入区域
                if (mBindInfo.getmBindFrom() == 2
                        || mBindInfo.getmBindFrom() == 5) {
                    BondCard bondCard = mBindInfo.getmHasBindedCard();
                    // Sources 2 and 5 use the bound card's hasName and hasId; the other sources
                    // count a PayDataManager value as stored only when it is non-empty.
                    hasStoredName = bondCard.hasName();
                    hasStoredId = bondCard.hasId();
                    nameText = bondCard.true_name;
                    idText = bondCard.certificate_code;
                } else {
                    nameText = PayDataManager.getInstance().getTrueName();
                    hasStoredName = !TextUtils.isEmpty(nameText);
                    idText = PayDataManager.getInstance().getCertificateCode();
                    hasStoredId = !TextUtils.isEmpty(idText);
                }
                if (hasStoredName) {
                    hideNameArea();
                    hideLineIdArea();
                }
                if (hasStoredId) {
                    hideIdArea();
                    hideLineIdArea();
                }
                // With both values stored, the whole user area is hidden, so isFormValid skips the
                // name and ID checks.
                if (hasStoredName && hasStoredId) {
                    hideUserArea();
                }
            }
            // When tobeActiveSetPwd is set, the title shown for these sources is replaced with the
            // set-password title.
            if (this.tobeActiveSetPwd) {
                setTitleText("ebpay_set_phone_paycode");
            }
            break;
        // 修改支付密码
        case 3:
            setTitleText("ebpay_title_find_pwd");
            break;
        default:
            break;
        }

        // 不需要手机验证码
        hideSmsCodeArea();
        hideLineSmsCodeIdArea();

        setTipCenterLeft(null);
        setTipBottomRight(null);
    }

    /**
     * 对用户输入的姓名、身份证、手机号进行校验
     */
    @Override
    protected boolean isFormValid() {
        // 姓名和证件号的校验
        if (mUserArea.getVisibility() == View.VISIBLE) {
            // Only fields that are visible are checked; the check uses trimmed text, but the
            // untrimmed text is stored in mBindInfo.
            if (mNameArea.getVisibility() == View.VISIBLE
                    && mTrueName.getVisibility() == View.VISIBLE) {
                if (!CheckUtils.isUserNameAvailable(mTrueName.getText().toString().trim())) {
                    mTrueName.requestFocus();
                    showToast(ResourceHelper.getString(this, "ebpay_error_name"));
                    return false;
                }
                mBindInfo.setmName(mTrueName.getText().toString());
            }

            if (mIdArea.getVisibility() == View.VISIBLE
                    && mIdCard.getVisibility() == View.VISIBLE) {
                if (!CheckUtils.isIDcardAvailable(mIdCard.getText().toString().trim())) {
                    mIdCard.requestFocus();
                    showToast(ResourceHelper.getString(this, "ebpay_error_id"));
                    return false;
                }
                mBindInfo.setmIdCard(mIdCard.getText().toString());
            }
        }
        // 手机校验
        if (!CheckUtils.isMobileAvailable(mMobilePhone.getRealText().toString())) {
            showToast(ResourceHelper.getResourceId(this, "ebpay_error_phone"));
            mMobilePhone.requestFocus();
            // Each failed check focuses the field, shows a toast and returns false at the first
            // error.
            return false;
        }
        mBindInfo.setmPhone(mMobilePhone.getRealText().toString());

        return true;
    }

    @Override
    protected void doPay() {
        GlobalUtil.safeShowDialog(this, DIALOG_WAIT,
                ResourceHelper.getString(this, "ebpay_safe_handle"));
        CheckCardRequest request = new CheckCardRequest(this);

        if (mBindInfo == null) {
            finish();
        }
        String withoutPay = mBindInfo.getWithoutPay();
        String channel = mBindInfo.getChannel();
        String name = null;
        String idCard = null;
        // Stored values take priority; otherwise the field text is read, and the result overwrites
        // the name and ID that isFormValid wrote.
        if (hasStoredName) {
            name = nameText;
        } else {
            name = mTrueName.getText().toString();
        }
        if (hasStoredId) {
            idCard = this.idText;
        } else {
            idCard = mIdCard.getText().toString();
        }
        mBindInfo.setmName(name);
        mBindInfo.setmIdCard(idCard);
        mBindInfo.setmPhone(mMobilePhone.getRealText().toString());
        String bindFlag = mBindInfo.getBindFlag();
        String payOrder = "";
        String spNo = "";
        String price = "";
        String depositAmount = "";
        // Order number, spNo and price are sent only for the payment sources 0 and 2; every other
        // source sends empty strings.
        if (mBindInfo.getmBindFrom() == 0
                || mBindInfo.getmBindFrom() == 2) {
            // The order number, spNo and price are taken from the activity's own fields.
            payOrder = mOrderNo;
            spNo = mSpNo;
            price = mPrice;

            // deposit_amount is sent only when balance pay is enabled and DirectPayPay, easypay
            // and post_info are all non-null; otherwise it stays "".
            if (mEnabledBalancePay) {
                DirectPayPay directPayPay = PayDataManager.getInstance().getDirectPayPay();
                if (null != directPayPay && null != directPayPay.easypay
                        && null != directPayPay.easypay.post_info) {
                    depositAmount = directPayPay.easypay.post_info.deposit_amount;
                }
            }
        }

        // The card number comes from mBindInfo, the second argument is fixed at "2", and the next
        // two arguments are empty.
        request.sendRequest(mBindInfo.getmBankCard(), "2", "", "", name, mBindInfo.getmPhone(), idCard,
                channel, withoutPay, bindFlag, payOrder, spNo, price, depositAmount,
                new BindSecondCheckHandler(this));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Statistics for this page are recorded under the name "BindSecond" on resume and pause.
        PayStatisticsUtil.onResume(this, "BindSecond");
    }

    @Override
    protected void onPause() {
        super.onPause();
        PayStatisticsUtil.onPause(this, "BindSecond");
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        LogUtil.logd("onActivityResult requestCode=" + requestCode + "#resultCode=" + resultCode);
        // Request code 0 with result 20 is passed on to the previous page, and this page closes.
        if (requestCode == 0
                && resultCode == 20) {
            // 把结果传回上一级并关闭本页
            setResult(resultCode);
            finish();
            return;
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

}
