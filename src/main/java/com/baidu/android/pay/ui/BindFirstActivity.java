/*
 * Runs the first step of card binding: it shows or collects a card number and sends it with a
 * CardInfoRequest whose arguments depend on the bind source kept in mBindInfo. initData builds a
 * new BindFastInfo from Intent extras on first creation, or checks the restored one after
 * recreation. initView sets tips and the card field for that source. isFormValid picks the number
 * into mCardNoText, and doPay sends it with a BindFirstCardInfoHandler, so isFormValid must run
 * before doPay. Sources 2 and 5 need an already bound card and source 3 may carry one; isFirstBind
 * and source 1 change what the back key does.
 */
package com.baidu.android.pay.ui;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.baidu.android.pay.data.BindFastInfo;
import com.baidu.android.pay.data.PayDataManager;
import com.baidu.android.pay.model.BondCard;
import com.baidu.android.pay.request.CardInfoRequest;
import com.baidu.android.pay.resource.ResourceHelper;
import com.baidu.android.pay.util.GlobalUtil;
import com.baidu.android.pay.util.LogUtil;
import com.baidu.android.pay.util.PayStatisticsUtil;
import com.baidu.android.pay.util.StatServiceEvent;
import com.baidu.android.pay.view.DivisionEditText;
import com.baidu.android.pay.view.MessageDialog;

/**
 * 绑卡第一步：输入或确认卡号，并根据绑卡来源提交。
 */
public class BindFirstActivity extends BindBaseActivity {

    /**
     * Only read in onTipCenterLeftClick, where 1 selects "credit" and any other value selects
     * "debit", and it is reset to 1 after each click.
     */
    int bankType = 1; // 银行类型。 1：信用卡，其他：储蓄卡
    /**
     * Taken from the "has_binded_card" extra on first entry or from mBindInfo after recreation; it
     * supplies the last four digits for display and account_no for submission.
     */
    BondCard bondCard; // 已绑定的卡
    /**
     * Written by isFormValid and read by doPay; if the field is disabled and bondCard is null, it
     * keeps whatever value it held before.
     */
    protected String mCardNoText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        tongji(StatServiceEvent.NEXT_FIRST);
    }

    /**
     * 初始化绑卡数据
     */
    @Override
    protected boolean initData(Bundle savedInstanceState) {
        LogUtil.logd("initData savedInstanceState=" + (savedInstanceState == null));
        if (savedInstanceState == null) {
            // Created before super.initData only on first entry; on recreation the existing
            // mBindInfo is not replaced here.
            mBindInfo = new BindFastInfo();
        }
        super.initData(savedInstanceState);
        if (savedInstanceState == null) {
            // 第一次进入则重新设置数据，否则使用savedInstanceState当中的数据，不重新赋值
            int bindFrom = getIntent().getIntExtra("bind_base_from", 0);
            isFirstBind = getIntent().getBooleanExtra("bind_is_first", false);
            String pwd = getIntent().getStringExtra("bind_pwd");
            mBindInfo.setPwd(pwd);
            mBindInfo.setmBindFrom(bindFrom);
            // Sources 2 and 5 cannot continue without the bound card, so a missing extra makes
            // initialization return false.
            if (bindFrom == 2 || bindFrom == 5) {
                bondCard = (BondCard) getIntent().getExtras().getSerializable("has_binded_card");
                if (bondCard == null) {
                    return false;
                }
                // The bank type comes from the card's card_type, the same field initView tests
                // against 2 for the debit label.
                mBindInfo.setBankType(bondCard.card_type);
                mBindInfo.setmHasBindedCard(bondCard);
            } else if (bindFrom == 3) {
                bondCard = (BondCard) getIntent().getExtras().getSerializable("has_binded_card");
                if (bondCard != null) {
                    mBindInfo.setBankType(bondCard.card_type);
                    mBindInfo.setmHasBindedCard(bondCard);
                }
            }
        } else {
            // Read back from the key written in onSaveInstanceState, defaulting to false.
            isFirstBind = savedInstanceState.getBoolean("bind_is_first",false);
            if(mBindInfo == null)
                return false;
            
            // The restored data is checked more strictly: sources 2 and 5 also fail on an empty
            // account_no, while source 3 fails only when a card exists without one.
            if (mBindInfo.getmBindFrom() == 2
                    || mBindInfo.getmBindFrom() == 5) {
                bondCard = mBindInfo.getmHasBindedCard();
                if (bondCard == null || TextUtils.isEmpty(bondCard.account_no)) {
                    return false;
                }
            } else if (mBindInfo.getmBindFrom() == 3) {
                bondCard = mBindInfo.getmHasBindedCard();
                if (bondCard != null && TextUtils.isEmpty(bondCard.account_no)) {
                    return false;
                }
            }
        }

        // Any other source passes here; an unknown one is then cancelled by the default case in
        // initView.
        return true;
    }

    /**
     * 根据来源，初始化相应的页面
     */
    @Override
    protected void initView(String layoutName) {
        super.initView(layoutName);

        setSubTitle(null);
        mCardNo.setViewType(DivisionEditText.VIEW_TYPE_BANKCARD);
        if (mBindInfo == null) {
            finish();
        }

        // Cases that reach the end of the switch go on to hide the bank, date, CVV, user, contact
        // and protocol areas; the early returns and the default case skip that hiding.
        switch (mBindInfo.getmBindFrom()) {
        /**
         * 初始化首次绑卡的UI
         */
        case 0:
            // Source 0 cannot continue without payment info, so it cancels back to the client and
            // returns.
            if (mPayinfo == null) {
                callBackClientCancel();
                return;
            }
            if (isZhuanZhang()) {
                setTipTopLeft(ResourceHelper.getString(this, "ebpay_tip_zhuanzhuang"));
            } else if (isBalanceCharge()) {
                setTipTopLeft(ResourceHelper.getString(this, "ebpay_tip_balance_charge"));
            } else {
                setTipTopLeft(ResourceHelper.getString(this, "ebpay_account_safe"));
            }
            refreshCardName();
            break;

        case 1:
            // When tobeActiveSetPwd is set, the title and top tip change to the set-password
            // texts.
            if(this.tobeActiveSetPwd){
                setTitleText("ebpay_set_phone_paycode");
                setTipTopLeft(ResourceHelper.getString(this, "ebpay_tobe_active_set_pwd_tips"));
            }else{
                setTipTopLeft(ResourceHelper.getString(this, "ebpay_account_safe"));
            }
            refreshCardName();
            break;
        /**
         * 初始化已绑卡的UI
         */
        case 2:
        case 5: {
            // Cases 2 and 5 share one block: only source 2 needs payment info, while source 5
            // picks its tip from tobeActiveSetPwd.
            if (mBindInfo.getmBindFrom() == 2) {
                if (mPayinfo == null) {
                    callBackClientCancel();
                    return;
                }
                if (isZhuanZhang()) {
                    setTipTopLeft(ResourceHelper.getString(this, "ebpay_tip_zhuanzhuang"));
                }
                else{
                    setTipTopLeft(ResourceHelper.getString(this, "ebpay_tip_compl"));
                }
            } else {
                if(this.tobeActiveSetPwd){
                    setTitleText("ebpay_set_phone_paycode");
                    setTipTopLeft(ResourceHelper.getString(this, "ebpay_tobe_active_set_pwd_tips"));
                }else{
                    setTipTopLeft(ResourceHelper.getString(this, "ebpay_only_complete_top_left_tip"));
                }
            }
            refreshCardName();
            if (bondCard == null) {
                finish();
            }
            String cardNo = bondCard.getLast4Num();
            // When masked, the field shows the card summary and is disabled, which makes
            // isFormValid use bondCard.account_no; for example card_type 2 with last four "1234"
            // gives bank_name, the debit label, the last-digits label and "1234", and any other
            // card_type uses the credit label.
            if (PayDataManager.getInstance().isCardNoMasked()) {
                /* 卡号显示特殊处理 --start */
                mCardNo.setFormatEnable(false);
                if (bondCard.card_type == 2) {
                    mCardNo.setText(bondCard.bank_name + " "
                            + ResourceHelper.getString(this, "ebpay_pay_mode_debit") + " "
                            + ResourceHelper.getString(this, "ebpay_last_nums") + cardNo);
                } else {
                    mCardNo.setText(bondCard.bank_name + " "
                            + ResourceHelper.getString(this, "ebpay_pay_mode_credit") + " "
                            + ResourceHelper.getString(this, "ebpay_last_nums") + cardNo);
                }
                /* 卡号显示特殊处理 --end */
                mCardNo.setEnabled(false);
            } else {
                // When not masked, the field stays editable and shows the last four digits as a
                // hint through the ebpay_hint_last4num format string.
                mCardNo.setHint(String.format(getString(ResourceHelper.getResourceId(this,
                        "ebpay_hint_last4num")), cardNo));
            }
            setTipCenterLeft(null);
        }
            break;
        /**
         * 初始化修改支付密码的UI
         */
        case 3:
            // Source 3 hides the card name rows and shows the last-four hint only when a bound
            // card was provided.
            setTipTopLeft(ResourceHelper.getString(this, "ebpay_tip_find_pwd"));
            hideCardNameArea();
            hideLineCardArea();
            setTipCenterLeft(null);
            if (bondCard != null) {
                String cardNo = bondCard.getLast4Num();
                mCardNo.setHint(String.format(getString(ResourceHelper.getResourceId(this,
                        "ebpay_hint_last4num")), cardNo));
            }
            break;
        default:
            callBackClientCancel();
            return;
        }
        // 隐藏其余区域
        hideLineBankArea();
        hideBankArea();
        hideLineDateArea();
        hideDateArea();
        hideLineCvvArea();
        hideCvvArea();
        hideUserArea();
        hideContactArea();
        hideProtocolArea();
        setTipBottomRight(null);
    }

    /**
     * Hides the card name area and its divider when PayDataManager has no card name, and otherwise
     * shows the name.
     */
    private void refreshCardName() {
        String cardName = PayDataManager.getInstance().getCardName();
        if (TextUtils.isEmpty(cardName)) {
            hideCardNameArea();
            hideLineCardArea();
        } else {
            setCardName(cardName);
        }
    }

    /**
     * 取得要提交的卡号，不做校验
     */
    @Override
    protected boolean isFormValid() {
        // 卡号不可编辑时使用已绑定卡的卡号
        if (!mCardNo.isEnabled()) {
            if (bondCard != null) {
                mCardNoText = bondCard.account_no;
            }
        } else {
            mCardNoText = mCardNo.getRealText();

        }

        // Always returns true, so doPay sends whatever number was chosen above, even an empty one.
        return true;
    }

    @Override
    protected void doPay() {
        GlobalUtil.safeShowDialog(this, DIALOG_WAIT,
                ResourceHelper.getString(this, "ebpay_safe_handle"));
        // 根据绑卡来源提交卡信息
        CardInfoRequest executor = new CardInfoRequest(this);
        // The first argument follows the source (0 gives "2", 1 gives "1", 2 gives "3", 3 gives
        // "4", 5 gives "6"); the last argument is "1" for isZhuanZhang, "2" for balance charge and
        // "0" otherwise; the second and third carry the typed number and the stored account
        // number.
        switch (mBindInfo.getmBindFrom()) {
        case 0:
            if (mPayinfo == null) {
                callBackClientCancel();
                return;
            }

            if (isZhuanZhang()) {// 转账
                executor.sendRequest("2", mCardNoText, "", "1", new BindFirstCardInfoHandler(this));
            } else if ("pay_from_balance_charge".equals(mPayFrom)) {// 余额充值
                executor.sendRequest("2", mCardNoText, "", "2", new BindFirstCardInfoHandler(this));
            } else {
                executor.sendRequest("2", mCardNoText, "", "0", new BindFirstCardInfoHandler(this));
            }
            break;
        case 1:
            executor.sendRequest("1", mCardNoText, "", "0", new BindFirstCardInfoHandler(this));
            break;
        case 2:
            if (mPayinfo == null) {
                callBackClientCancel();
                return;
            }

            // When masked, the second slot is empty and mCardNoText, which then holds
            // bondCard.account_no, goes into the third slot; when not masked, the typed number
            // goes second and the stored account third.
            if (PayDataManager.getInstance().isCardNoMasked()) {
                if (isZhuanZhang()) {
                    executor.sendRequest("3", "", mCardNoText, "1", new BindFirstCardInfoHandler(this));
                }else if(isBalanceCharge()){
                    executor.sendRequest("3", "", mCardNoText, "2", new BindFirstCardInfoHandler(this));
                } else {

                    executor.sendRequest("3", "", mCardNoText, "0", new BindFirstCardInfoHandler(this));
                }
            } else {
                if (isZhuanZhang()) {
                    executor.sendRequest("3", mCardNoText, bondCard.account_no, "1",
                            new BindFirstCardInfoHandler(this));
                }else if(isBalanceCharge()){
                    executor.sendRequest("3", mCardNoText, bondCard.account_no, "2",
                            new BindFirstCardInfoHandler(this));
                } else {
                    executor.sendRequest("3", mCardNoText, bondCard.account_no, "0",
                            new BindFirstCardInfoHandler(this));
                }
            }
            break;
        case 3:
            // Source 3 sends the stored account number when a card is known and an empty string
            // otherwise.
            if (bondCard != null) {
                executor.sendRequest("4", mCardNoText, bondCard.account_no, "0", new BindFirstCardInfoHandler(
                        this));
            } else {
                 executor.sendRequest("4", mCardNoText, "", "0", new BindFirstCardInfoHandler(this));
            }
            break;
        case 5:
            // Source 5 uses the same masked and unmasked split as source 2, but its last argument
            // is always "0".
            if (PayDataManager.getInstance().isCardNoMasked()) {
                executor.sendRequest("6", "", mCardNoText, "0", new BindFirstCardInfoHandler(this));
            } else {
                if (bondCard == null) {
                    finish();
                }
                executor.sendRequest("6", mCardNoText, bondCard.account_no, "0", new BindFirstCardInfoHandler(
                        this));
            }
            break;
        default:
            callBackClientCancel();
            return;
        }
    }

    @Override
    protected void onTipCenterLeftClick() {
        Intent intent = new Intent(this, WebViewActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("webview_title", "ebpay_supported_cards");
        // Source 0 with isZhuanZhang or balance charge opens the debit-only bank list without a
        // bank_type; other source-0 cases open the full bank list, and all other sources open the
        // sign list, both with a bank_type.
        if (mBindInfo.getmBindFrom() == 0) {
            if (isZhuanZhang()) {
                bundle.putString("jump_url",
                        "https://www.wallet.example/content/mywallet/h5/bank_list.html?debit_only=1");
            }else if(isBalanceCharge()){
                bundle.putString("jump_url",
                        "https://www.wallet.example/content/mywallet/h5/bank_list.html?debit_only=1");
            } else {
                if (bankType == 1) {
                    bundle.putString("bank_type", "credit");
                } else {
                    bundle.putString("bank_type", "debit");
                }
                bundle.putString("jump_url", "https://www.wallet.example/content/mywallet/h5/bank_list.html");
            }
        } else {
            if (bankType == 1) {
                bundle.putString("bank_type", "credit");
            } else {
                bundle.putString("bank_type", "debit");
            }
            bundle.putString("jump_url", "https://www.wallet.example/content/mywallet/h5/sign_list.html");
        }
        // Resetting here makes the next click default to "credit".
        bankType = 1;
        intent.putExtras(bundle);
        startActivity(intent);
    }

    @Override
    protected void onPrepareDialog(int id, final Dialog dialog) {
        switch (id) {
        case DIALOG_PROMPT:
            // The cast requires the dialog built for DIALOG_PROMPT to be a MessageDialog; it shows
            // mDialogMsg, does not close on an outside touch, and its left and right buttons use
            // BindFirstTipLeftListener and BindFirstDismissListener.
            final MessageDialog m = (MessageDialog) dialog;
            m.setMessage(mDialogMsg);
            m.setCanceledOnTouchOutside(false);
            m.setLeftButton(
                    ResourceHelper.getResourceId(BindFirstActivity.this, "ebpay_choose_credit_tip2"),
                    new BindFirstTipLeftListener(BindFirstActivity.this));
            m.setRightButton(ResourceHelper.getResourceId(BindFirstActivity.this, "ebpay_confirm"),
                    new BindFirstDismissListener(BindFirstActivity.this));
            break;
        default:
            super.onPrepareDialog(id, dialog);
            break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        LogUtil.logd("onActivityResult requestCode=" + requestCode + "#resultCode=" + resultCode);
        // Request code 0 with result 20 is ignored here, while BindSecondActivity passes the same
        // pair back with setResult and finishes.
        if (requestCode == 0
                && resultCode == 20) {
            return;
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        PayStatisticsUtil.onPause(this, "BindFirst");
    }

    @Override
    protected void onResume() {
        super.onResume();
        PayStatisticsUtil.onResume(this, "BindFirst");
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        LogUtil.logd("onSaveInstanceState" + (bondCard == null));
        // Stored under the same key that initData reads when savedInstanceState is not null.
        outState.putBoolean("bind_is_first", isFirstBind);
        super.onSaveInstanceState(outState);
    }

    /**
     * Set from the "bind_is_first" extra, or from saved state, in initData.
     */
    private boolean isFirstBind = false;

    @Override
    public void onBackPressed() {
        // Source 1 leaves binding through PayDataManager.exitBind and closes the page; otherwise a
        // first bind asks through confimExitClient, and every other case uses the default back
        // behaviour.
        if (mBindInfo.getmBindFrom() == 1) {
            PayDataManager.getInstance().exitBind(this);
            finish();
        } else if (isFirstBind) {
            confimExitClient();
        } else {
            super.onBackPressed();
        }
    }

}
