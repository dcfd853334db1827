/*
 * Entering the screen sends the first code at once, from initEvent. resendSms,
 * onTipBottomRightClick, isFormValid and doPay are left package-private for the listener objects
 * wired in initEvent to reach. Both the SMS request and the pay request read the same card, order
 * and direct-pay post info. onDestroy stops the resend countdown.
 */
package com.baidu.android.pay.ui;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.baidu.android.pay.data.PayDataManager;
import com.baidu.android.pay.model.BondCard;
import com.baidu.android.pay.model.DirectPayPay;
import com.baidu.android.pay.model.DirectPayPostInfo;
import com.baidu.android.pay.request.DopayRequest;
import com.baidu.android.pay.request.MessageCodeRequest;
import com.baidu.android.pay.resource.ResourceHelper;
import com.baidu.android.pay.util.CheckUtils;
import com.baidu.android.pay.util.GlobalUtil;

/**
 * Pays with a bound card whose bank wants an SMS code: the code is sent to the card's phone on
 * entry (again at most once a minute), the user types it, and the card pays with it and the
 * payment password typed before ("extra_bond_card", "extra_pay_pass"); the payment's state is then
 * queried as on the password screen.
 */
public class PwdPaySmsActivity extends BasePayActivity {

    /**
     * The bound card from the intent; every request takes its account, holder and phone fields
     * from it.
     */
    BondCard cardInfo;

    TextView tipView;

    String channelNo = "";

    /**
     * Replaced on each resend and kept so onDestroy can cancel the running countdown.
     */
    CountDownTimer countDownTimer;

    Button sendSmsButton;

    private EditText smsCode;

    /**
     * Payment password from the previous screen, passed unchanged to whichever pay request runs.
     */
    private String payPass;

    @Override
    protected boolean initData(Bundle savedInstanceState) {
        super.initData(savedInstanceState);
        isOneKeyPay = true;
        cardInfo = (BondCard) getIntent().getSerializableExtra("extra_bond_card");
        payPass = getIntent().getStringExtra("extra_pay_pass");
        // False when the pay info or the card is missing; later steps use both without null
        // checks.
        return mPayinfo != null && cardInfo != null;
    }

    @Override
    protected void initView(String layoutName) {
        // The layout name passed in is ignored; this screen always uses its own layout.
        super.initView("ebpay_activity_pwdpay_sms");
        setTitleText("ebpay_sms_verify");
        tipView = (TextView) findViewById(ResourceHelper.getId(this, "sms_tip"));
        smsCode = (EditText) findViewById(ResourceHelper.getId(this, "ebpay_message_vcode_id"));
        sendSmsButton = (Button) findViewById(ResourceHelper.getId(this, "ebpay_get_vcode_id"));
        tipView.setText(ResourceHelper.getString(this, "ebpay_check_phone"));
    }

    @Override
    protected void initEvent() {
        super.initEvent();
        mTitleBack.setOnClickListener(new PwdPaySmsBackClickListener(this));
        sendSmsButton.setOnClickListener(new PwdPaySmsActionClickListener(this));
        findViewById(ResourceHelper.getId(this, "next_btn")).setOnClickListener(new PwdPaySmsSubmitClickListener(this));
        findViewById(ResourceHelper.getId(this, "tip_bottom_right")).setOnClickListener(new PwdPaySmsTipClickListener(this));
        // Sending here means the code goes out as soon as the listeners are in place, without a
        // tap.
        resendSms();
    }

    /** Has the code sent to the card's phone and locks the button for a minute. */
    final void resendSms() {
        // Locked before the request goes out, so a quick second tap cannot send another code; the
        // timer runs 60000 ms with a tick every 1000 ms.
        sendSmsButton.setClickable(false);
        countDownTimer = new SmsCountDownTimer(this, 60000L, 1000L).start();
        DirectPayPostInfo postInfo = postInfo();
        // The deposit amount falls back to an empty string when no direct-pay post info is held.
        new MessageCodeRequest(this).sendMessageCode(cardInfo.account_no, String.valueOf(cardInfo.card_type),
                cardInfo.verify_code, cardInfo.valid_date, cardInfo.true_name, cardInfo.mobile,
                cardInfo.certificate_code, channelNo, "0", "", mOrderNo, mSpNo, mPayinfo.mPrice,
                postInfo == null ? "" : postInfo.deposit_amount, new SmsCodeHandler(this));
    }

    /** No code came: the help dialog (dialog 23). */
    final void onTipBottomRightClick() {
        GlobalUtil.safeShowDialog(this, DIALOG_ITP_SMS, "");
    }

    final boolean isFormValid() {
        // The code must be exactly six digits after trimming: "12345" or "12a456" shows the
        // ebpay_error_cer toast and returns false.
        if (!CheckUtils.isVodeAvailable(smsCode.getText().toString())) {
            showToast(ResourceHelper.getString(this, "ebpay_error_cer"));
            return false;
        }
        return true;
    }

    /** Pays with the card, the SMS code and the payment password. */
    final void doPay() {
        GlobalUtil.safeShowDialog(this, DIALOG_WAIT, ResourceHelper.getString(this, "ebpay_paying"));
        String vcode = smsCode.getText().toString();
        PwdPaySmsHandler handler = new PwdPaySmsHandler(this);
        // Card type 1 takes the credit path, which also sends the expiry date and security code;
        // any other type pays as a debit card.
        if (cardInfo.card_type == 1) {
            new DopayRequest(this).payWithCreditCard(mPayinfo.mPrice, cardInfo.account_no, cardInfo.valid_date,
                    cardInfo.verify_code, cardInfo.mobile, "", cardInfo.true_name, cardInfo.certificate_code, vcode,
                    payPass, "", channelNo, postInfo(), handler);
        } else {
            new DopayRequest(this).payWithDebitCard(mPayinfo.mPrice, cardInfo.account_no, cardInfo.certificate_code,
                    cardInfo.true_name, cardInfo.mobile, vcode, "", payPass, "", channelNo, postInfo(), handler);
        }
    }

    private static DirectPayPostInfo postInfo() {
        DirectPayPay pay = PayDataManager.getInstance().getDirectPayPay();
        // Null when the data manager holds no direct-pay data or that data has no easypay part.
        return pay == null || pay.easypay == null ? null : pay.easypay.post_info;
    }

    @Override
    protected void onDestroy() {
        // The timer is null if the screen closes before initEvent ran.
        if (countDownTimer != null) {
            // Cancelling stops further ticks from reaching the destroyed screen.
            countDownTimer.cancel();
        }
        super.onDestroy();
    }
}
