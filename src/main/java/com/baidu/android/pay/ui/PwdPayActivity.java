/*
 * Runs the six-digit password screen that pays an order either from the wallet balance or with a
 * bound card. initData decides once whether the balance covers the price and, if it does not,
 * loads the card list and picks the first complete card. initView and setAttribute then lay out
 * the amount, the goods name and the card row, and initEvent wires the buttons, which is why
 * initView must come before initEvent. Typing six digits enables the pay button. submitPay then
 * verifies the password and hands off to the SMS screen, or sends the card or balance pay request,
 * whose answer matchCode turns into a message for PwdPayStatHandler. isBalancePay, bondCards and
 * currentCardIndex are shared by the card list, the submit path and onResume.
 */
package com.baidu.android.pay.ui;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.android.pay.Constants;
import com.baidu.android.pay.SafePay;
import com.baidu.android.pay.net.HttpCallbackAdapter;
import com.baidu.android.pay.net.PayManager;
import com.baidu.android.pay.net.PwdRequest;
import com.baidu.android.pay.resource.ResourceHelper;
import com.baidu.android.pay.data.PayDataManager;
import com.baidu.android.pay.model.BalancePayResponse;
import com.baidu.android.pay.model.BondCard;
import com.baidu.android.pay.model.DirectPayPay;
import com.baidu.android.pay.model.DirectPayPostInfo;
import com.baidu.android.pay.model.FastPayResponse;
import com.baidu.android.pay.util.BaiduPayUtil;
import com.baidu.android.pay.util.DisplayUtil;
import com.baidu.android.pay.util.GlobalUtil;
import com.baidu.android.pay.util.JsonUtil;
import com.baidu.android.pay.util.PasswordUtil;
import com.baidu.android.pay.util.PayStatisticsUtil;
import com.baidu.android.pay.util.StatServiceEvent;
import com.baidu.android.pay.view.MessageDialog;
import com.baidu.android.pay.view.SixNumberPwdView;
import com.baidu.android.pay.view.SixNumberPwdView.SixNumberPwdChangedListener;

import java.io.IOException;
import java.io.Serializable;
import java.math.BigDecimal;

import org.json.JSONException;

/**
 * 支付密码支付界面
 * 
 */
public class PwdPayActivity extends BasePayActivity {

    private Button btnClose;

    private TextView payAmount;
    private TextView payAmountTip;
    /**
     * Shown only when balance pay is enabled but the balance does not cover the price; in that
     * case it replaces goodsName and the amount row.
     */
    private TextView balanceAmountTip;

    private TextView goodsName;
    /**
     * Hidden whenever its text is empty (see setErrorTip), and cleared on every change to the
     * password box.
     */
    private TextView errorTip;

    /**
     * Its value is read through getPwd() at submit time and either sent with the pay request or
     * passed on to the SMS screen.
     */
    SixNumberPwdView pwdInputBox;

    /**
     * Disabled in initView and enabled only while the password box holds exactly six characters.
     */
    Button btnPay;

    View errorArea;

    BondCard card;

    /**
     * Cards offered for this payment: pay cards for ordinary orders, transfer cards for transfers
     * and balance top-ups. It is left null when the balance pays.
     */
    BondCard[] bondCards;

    /**
     * Index into bondCards of the card that pays. initData starts it at the first complete card
     * and a tap on a list row changes it. It can equal bondCards.length when no card is complete,
     * which showSelectedCard and submitPay both check.
     */
    int currentCardIndex = 0;

    private LinearLayout ebpayLayout;

    private LinearLayout payAmountLayout;

    private RelativeLayout bankBgLayout;

    /**
     * Holds either the single collapsed row for the selected card (showSelectedCard) or the
     * expanded list (setBindingCards); each of them empties it before refilling.
     */
    private LinearLayout tipListLayout;

    View forgetPwd;

    /**
     * Created in initData; submitPay creates it again only if it is still null.
     */
    private PayManager payManager;

    /**
     * True while the full card list is shown, so back collapses the list instead of asking to
     * abandon the payment.
     */
    boolean cardListExpanded = false;

    /**
     * Set only in initData, and true only when balance pay is enabled and the balance covers
     * mPrice. It chooses the balance or card branch in initView, initEvent, setAttribute,
     * submitPay, matchCode and onResume.
     */
    private boolean isBalancePay = false;

    /** The card paying (its number), the wallet balance and the order, for the service line and a cancel. */
    String mAccountNo;

    String mBalance;

    String mOrderId;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Returns false without further setup when mPayinfo is null. Otherwise it marks the screen as
     * one-key pay, settles isBalancePay, loads the card list for card payments and caches the
     * balance and the order number.
     */
    @Override
    public boolean initData(Bundle savedInstanceState) {
        super.initData(savedInstanceState);
        if (mPayinfo == null) {
            return false;
        }
        isOneKeyPay = true;

        // The balance route is taken only when balance pay is enabled and isBalanceSufficient
        // reports that the balance covers mPrice; in every other case a card pays.
        if (mEnabledBalancePay) {
            boolean balanceSufficient =
                    PayDataManager.getInstance().isBalanceSufficient(mPrice);
            if (balanceSufficient) {
                isBalancePay = true;
                
            }
        }

        if (!isBalancePay) {
            // Transfers and balance top-ups draw from the transfer card list; all other orders
            // draw from the pay card list.
            if (!isZhuanZhang() && !isBalanceCharge()) {
                bondCards = PayDataManager.getInstance().getPayBondCards();
            } else {
                bondCards = PayDataManager.getInstance().getTransferBondCards();
            }

            // 跳过未完善信息的卡
            for (BondCard card : bondCards) {
                // Example: with cards [incomplete, complete, complete] the loop counts once and
                // stops, so currentCardIndex is 1; if no card is complete it ends equal to
                // bondCards.length.
                if (card.isCompled()) {
                    break;
                }
                currentCardIndex++;
            }
        }
        payManager = new PayManager(this);
        // mBalance is set only here, so the cancel and service-line dialogs pass on the balance as
        // it stood when the screen opened.
        mBalance = PayDataManager.getInstance().getBalance();
        mOrderId = mOrderNo;
        return true;
    }

    /**
     * The layoutName argument is not used; the one-key pay layout is inflated every time. Views
     * are found by resource name through ResourceHelper. The amount area is then chosen by the
     * balance state, the pay button starts disabled, and setAttribute fills in the texts.
     */
    @Override
    public void initView(String layoutName) {
        super.initView("ebpay_one_key_pay");
        setTitleText("ebpay_input_mobile_pwd");
        payAmountLayout = (LinearLayout) findViewById(ResourceHelper
                .getId(this, "pay_amount_layout"));
        goodsName = (TextView) findViewById(ResourceHelper.getId(this,
                "goods_name"));
        balanceAmountTip = (TextView) findViewById(ResourceHelper.getId(this,
                "pay_balance_amount_tip"));
        bankBgLayout = (RelativeLayout) findViewById(ResourceHelper.getId(
                this, "bank_bg_layout"));
        // The goods name alone is shown when the balance pays in full or when balance pay is off;
        // the remaining case, balance enabled but short, shows the combined tip instead.
        if (isBalancePay || !mEnabledBalancePay) {
            balanceAmountTip.setVisibility(View.GONE);
            goodsName.setVisibility(View.VISIBLE);
        } else {
            balanceAmountTip.setVisibility(View.VISIBLE);
            // 余额不足时提示余额和还需支付的金额，商品名称过长时截断
            String orderName = "";
            if (isHuaFeiCharge()) {
                orderName = "话费充值";
            } else {
                // Names longer than six characters are cut to five plus an ellipsis. A
                // seven-character name keeps its first five characters and becomes eight
                // characters with the dots. A null or short name passes through unchanged.
                int maxOrderNameLen = 6;
                if (PayDataManager.getInstance().getOrderInfo().goods_name != null
                        && PayDataManager.getInstance().getOrderInfo().goods_name.length() > maxOrderNameLen) {
                    orderName =
                            PayDataManager.getInstance().getOrderInfo().goods_name
                                    .substring(0, maxOrderNameLen - 1)
                                    + "...";
                } else {
                    orderName = PayDataManager.getInstance().getOrderInfo().goods_name;
                }
            }
            // The tip format receives the order name, the price, the current balance and the
            // getGroupPrice value, each turned into a BigDecimal by priceToBigDecimal before
            // formatting.
            String tip =
                    String.format(
                            ResourceHelper.getString(this,
                                    "ebpay_wallet_banlance_tip"), orderName,
                            priceToBigDecimal(mPrice).toString(),
                            priceToBigDecimal(PayDataManager.getInstance().getBalance())
                                    .toString(),
                            priceToBigDecimal(getGroupPrice()));
            SpannableStringBuilder style = new SpannableStringBuilder(tip);
            // The enlarged 18dp span starts right after the four characters of "还需支付" and runs to
            // the end of the tip, so only the amount still to pay is emphasized.
            int start = tip.lastIndexOf("还需支付") + 4;
            int end = tip.length();
            style.setSpan(new AbsoluteSizeSpan(18, true), start, end,
                    Spannable.SPAN_INCLUSIVE_INCLUSIVE);
            balanceAmountTip.setText(style);
            goodsName.setVisibility(View.GONE);
            payAmountLayout.setVisibility(View.GONE);
        }
        payAmount = (TextView) findViewById(ResourceHelper.getId(this,
                "pay_amount"));

        tipListLayout = (LinearLayout) findViewById(ResourceHelper.getId(this,
                "tip_list_layout"));

        payAmountTip = (TextView) findViewById(ResourceHelper.getId(this,
                "pay_amount_tip"));

        pwdInputBox =
                (SixNumberPwdView) findViewById(ResourceHelper.getId(this,
                        "pwdInputBox"));

        forgetPwd =
                findViewById(ResourceHelper.getId(this,
                        "forget_pwd"));

        errorTip = (TextView) findViewById(ResourceHelper.getId(this,
                "error_tip"));

        btnPay = (Button) findViewById(ResourceHelper.getId(this, "btn_pay"));
        // Enabled later by the password listener once six digits are typed.
        btnPay.setEnabled(false);
        btnClose = (Button) findViewById(ResourceHelper.getId(this, "btn_close"));

        errorArea =
                findViewById(ResourceHelper.getId(this, "error_area"));

        errorArea.setVisibility(View.GONE);
        ebpayLayout =
                (LinearLayout) findViewById(ResourceHelper.getId(this,
                        "layout_ebpay_ll"));
        if (ebpayLayout != null) {
            // In landscape the side padding is quadrupled, e.g. 10px left and right become 40px;
            // top and bottom keep their values.
            if (mOrition == Configuration.ORIENTATION_LANDSCAPE) {
                ebpayLayout.setPadding(ebpayLayout.getPaddingLeft() * 4,
                        ebpayLayout.getPaddingTop(),
                        ebpayLayout.getPaddingRight() * 4,
                        ebpayLayout.getPaddingBottom());
            }

        }

        // setAttribute uses payAmountTip, tipListLayout, payAmount and goodsName, so it must run
        // after all the lookups above.
        setAttribute();
        refreshSubmitButton();
    }

    /**
     * Wires the tap handlers. It relies on the views found in initView, so it must run after that
     * method.
     */
    @Override
    public void initEvent() {
        super.initEvent();
        // Tapping the bank area closes the screen; for balance pay the area is made unclickable
        // just below.
        bankBgLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // 余额支付时银行卡区域不可点击
        if (isBalancePay) {
            bankBgLayout.setClickable(false);
        }
        forgetPwd.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // mDialogMsg is handed over as the pwd argument, so it is stored under bind_pwd
                // only when it is non-empty; the bind flow is started with the change-password
                // page code and this screen closes.
                startBindWithPwd(Constants.PAGE_SET_PWD_PAY_OLD_PWD,
                        mDialogMsg);
                finish();
            }
        });

        btnPay.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                submitPay();
            }
        });

        btnClose.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closing asks for confirmation first; the dialog's message and buttons are filled
                // in onPrepareDialog.
                GlobalUtil.safeShowDialog(PwdPayActivity.this,
                        DIALOG_PWDPAY_CONFIM, "");
            }
        });

        pwdInputBox.addSixNumberPwdChangedListenter(new SixNumberPwdChangedListener() {

            @Override
            public void sixNumberPwdChangedAction(String number) {
                // Only an exact six-character value enables paying. Every change also resets the
                // button text and clears any error tip.
                if (number.length() == 6) {
                    btnPay.setEnabled(true);
                } else {
                    btnPay.setEnabled(false);
                }

                refreshSubmitButton();
                setErrorTip("");
            }
        });
    }

    /**
     * Fills the three dialogs this screen owns each time they are shown; any other id goes to the
     * base class. The cancel and abandon buttons that end the payment report the cancellation
     * through setResultCancel before finishing.
     */
    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        switch (id) {
        // Asks the user to complete their details; choosing to fill them opens NameAuthActivity
        // and closes this screen without reporting a cancel.
        case DIALOG_TIP_COMPLETE:
            MessageDialog messageDialog = (MessageDialog) dialog;
            messageDialog.setMessage(ResourceHelper.getString(
                    PwdPayActivity.this, "ebpay_tip_complete"));
            messageDialog.setCanceledOnTouchOutside(false);
            messageDialog.setNegativeButton(
                    ResourceHelper.getStringId(PwdPayActivity.this,
                            "ebpay_cancel"),
                    new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(
                                DialogInterface dialog, int which) {
                            setResultCancel(mPrice, mAccountNo,
                                    mBalance);
                            finish();
                        }
                    });
            messageDialog.setPositiveButton(ResourceHelper.getStringId(
                    PwdPayActivity.this, "ebpay_fill_info"),
                    new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(
                                DialogInterface dialog, int which) {
                            startActivityWithExtras(null,
                                    NameAuthActivity.class);
                            finish();
                        }
                    });
            break;

        // The message is whatever mDialogMsg holds. The positive button calls the service line
        // with the price, binding pay mode, sp number, card number, order id and balance, then
        // closes the screen.
        case DIALOG_ACCOUNT_LOCKED:
            messageDialog = (MessageDialog) dialog;
            messageDialog.setMessage(mDialogMsg);
            messageDialog.setCanceledOnTouchOutside(false);
            messageDialog.setNegativeButton(
                    ResourceHelper.getStringId(PwdPayActivity.this,
                            "ebpay_cancel"),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(
                                DialogInterface dialog, int which) {
                            setResultCancel(mPrice, mAccountNo,
                                    mBalance);
                            finish();
                        }
                    });
            messageDialog.setPositiveButtonText(ResourceHelper.getString(
                    PwdPayActivity.this, "ebpay_call_kefu"),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(
                                DialogInterface dialog, int which) {
                            BaiduPayUtil.toCallCenter(PwdPayActivity.this, mPrice,
                                    DirectPayPay.PAY_MODE_BINDING,
                                    mSpNo, mAccountNo, mOrderId,
                                    mBalance);
                            finish();
                        }
                    });
            break;
        case DIALOG_PWDPAY_CONFIM:
            messageDialog = (MessageDialog) dialog;
            messageDialog.setCanceledOnTouchOutside(false);
            // Balance top-ups, recognized by the pay-from tag, get their own message and button
            // text; all other payments use the generic abandon texts.
            if (mPayinfo != null
                    && "pay_from_balance_charge".equals(mPayinfo
                            .getPayFrom())) {
                messageDialog
                        .setMessage(ResourceHelper
                                .getString(PwdPayActivity.this,
                                        "ebpay_confirm_abandon_balance_charge"));
            } else {
                messageDialog.setMessage(ResourceHelper.getString(
                        PwdPayActivity.this,
                        "ebpay_confirm_abandon_pay"));
            }
            // The negative handler is empty, so choosing it neither reports a cancel nor closes
            // this screen.
            messageDialog.setNegativeButton(
                    ResourceHelper.getStringId(PwdPayActivity.this,
                            "ebpay_cancel"),
                    new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(
                                DialogInterface dialog, int which) {

                        }
                    });
            int txt =
                    ResourceHelper.getStringId(PwdPayActivity.this,
                            "ebpay_abandon_pay");
            if (mPayinfo != null
                    && "pay_from_balance_charge".equals(mPayinfo
                            .getPayFrom())) {
                txt =
                        ResourceHelper
                                .getStringId(PwdPayActivity.this,
                                        "ebpay_abandon_balance_charge");
            }
            messageDialog.setPositiveButton(txt, new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    setResultCancel(mPrice, mAccountNo,
                            mBalance);
                    finish();
                }
            });
            break;
        default:
            super.onPrepareDialog(id, dialog);
            break;
        }
    }

    /**
     * Ignores rapid repeat taps. For card pay, cards that need an SMS code only have the password
     * verified here and continue in PwdPaySmsActivity; other cards send the pay request directly.
     * Balance pay sends the password with the balance post info. The answers of both pay requests
     * go through matchCode.
     */
    final void submitPay() {
        if (isFastDoubleClick()) {
            return;
        }
        if (!isBalancePay) {
            // A missing list, an index past the end (no complete card) or a null entry ends the
            // screen without paying.
            if (bondCards == null || currentCardIndex >= bondCards.length
                    || bondCards[currentCardIndex] == null) {
                finish();
                return;
            }
            // For these cards the payment itself is made on the SMS screen; this branch only
            // checks the password with the server.
            if (bondCards[currentCardIndex].pay_need_sms_code()) {
                // A fresh seed is used to hash the typed password. The seed is sent encrypted by
                // SafePay, together with the key from getpw.
                String seed = PasswordUtil.getSeed();
                String hashedPwd = PasswordUtil.handlePwd(pwdInputBox.getPwd(), seed);

                // 加密随机种子
                String encryptedSeed = SafePay.getInstance().encrypt(seed);
                String key = SafePay.getInstance().getpw();
                GlobalUtil.safeShowDialog(this, DIALOG_WAIT,
                        ResourceHelper.getString(this, "ebpay_safe_handle"));
                PwdRequest pwdRequest = new PwdRequest(this);
                pwdRequest.verifyPwd(hashedPwd, key, encryptedSeed, new HttpCallbackAdapter() {
                    @Override
                    public void onSuccess(String content) {
                        PwdRequest.Response res =
                                PwdRequest.Response.createResponse(content);
                        // A successful check always goes on to verifySms(2). The total-pay timer
                        // ends only when mSpNo is non-null.
                        if (res.error_code == SUCCESS_SMS) {
                            if (mSpNo != null) {
                                PayStatisticsUtil.onEventEnd(
                                        PwdPayActivity.this,
                                        StatServiceEvent.TIME_ALL_PAY,
                                        mSpNo);
                            }
                            verifySms(2);

                        } else {
                            // An empty description is passed on as "", and passError then falls
                            // back to the default wrong-password text.
                            if (!TextUtils.isEmpty(res.error_desc)) {
                                passError(res.error_desc);
                            } else {
                                passError("");
                            }
                        }
                    }

                    @Override
                    public void onFailure(IOException e) {
                        GlobalUtil.networkExcuptionHandle(
                                PwdPayActivity.this, e);
                    }

                    @Override
                    public void onFinish() {
                        // The wait dialog is dismissed in onFinish here, whereas the pay callbacks
                        // below dismiss it in both onSuccess and onFailure.
                        dismissDialog(DIALOG_WAIT);
                    }
                });
            } else {
                // Counts the pay click, then stops the whole-flow timer and starts the pay-request
                // timer; all statistics are skipped when mSpNo is null.
                if (mSpNo != null) {
                    PayStatisticsUtil.onEvent(PwdPayActivity.this,
                            StatServiceEvent.ONE_KEY_CLICK_PAY, mSpNo);
                }
                GlobalUtil.safeShowDialog(PwdPayActivity.this,
                        DIALOG_WAIT,
                        ResourceHelper.getString(this, "ebpay_paying"));
                if (mSpNo != null) {
                    PayStatisticsUtil.onEventEnd(PwdPayActivity.this,
                            StatServiceEvent.TIME_ALL_PAY, mSpNo);
                    PayStatisticsUtil.onEventStart(PwdPayActivity.this,
                            StatServiceEvent.TIME_PAY, mSpNo);
                }
                // payManager is normally set in initData; this creates it again if it is still
                // null.
                if (payManager == null) {
                    payManager = new PayManager(this);
                }

                DirectPayPay pay = PayDataManager.getInstance().getDirectPayPay();
                // The card request is sent only when the stored direct-pay data carries easypay
                // post info.
                if (pay != null && pay.easypay != null && pay.easypay.post_info != null) {
                    DirectPayPostInfo postInfo = pay.easypay.post_info;
                    // Sends the selected card's number, its type as text, the mobile number, the
                    // holder name and the bank code together with the typed password; the two
                    // empty strings fill parameters this path leaves blank.
                    payManager.easyPay(mPayinfo.mPrice,
                            bondCards[currentCardIndex].account_no,
                            bondCards[currentCardIndex].card_type + "",
                            bondCards[currentCardIndex].mobile,
                            bondCards[currentCardIndex].true_name,
                            pwdInputBox.getPwd(), "", "",
                            bondCards[currentCardIndex].account_bank_code, postInfo, new HttpCallbackAdapter() {
                                @Override
                                public void onSuccess(String content) {
                                    dismissDialog(DIALOG_WAIT);
                                    // An empty body shows a toast and leaves the screen open for
                                    // another try.
                                    if (!TextUtils.isEmpty(content)) {
                                        // 解析支付接口返回的状态码
                                        DirectPayPay.Response res =
                                                DirectPayPay.Response
                                                        .createResponse(content);

                                        matchCode(res);
                                    } else {
                                        showToast(ResourceHelper.getString(PwdPayActivity.this,
                                                "ebpay_error_response_null"));
                                    }
                                }

                                @Override
                                public void onFailure(IOException e) {
                                    dismissDialog(DIALOG_WAIT);
                                    GlobalUtil.networkExcuptionHandle(
                                            PwdPayActivity.this, e);
                                }
                            });
                }
            }
        } else {
            if (payManager == null) {
                payManager = new PayManager(PwdPayActivity.this);
            }
            DirectPayPay pay = PayDataManager.getInstance().getDirectPayPay();
            // The balance checks from initData are run again here against the current data; if
            // either fails or there is no balance post info, no request is sent.
            if (mEnabledBalancePay) {
                boolean balanceSufficient =
                        PayDataManager.getInstance().isBalanceSufficient(mPrice);
                if (balanceSufficient) {
                    if (pay != null && pay.balance != null && pay.balance.post_info != null) {
                        DirectPayPostInfo postInfo = pay.balance.post_info;
                        GlobalUtil.safeShowDialog(PwdPayActivity.this, DIALOG_WAIT,
                                ResourceHelper.getString(PwdPayActivity.this, "ebpay_paying"));
                        payManager.balancePay(pwdInputBox.getPwd(), postInfo,
                                new HttpCallbackAdapter() {
                                    @Override
                                    public void onSuccess(String content) {
                                        dismissDialog(DIALOG_WAIT);
                                        if (!TextUtils.isEmpty(content)) {
                                            // 解析支付接口返回的状态码
                                            DirectPayPay.Response res = DirectPayPay.Response
                                                    .createResponse(content);

                                            matchCode(res);
                                        } else {
                                            showToast(ResourceHelper.getString(PwdPayActivity.this,
                                                    "ebpay_error_response_null"));
                                        }
                                    }

                                    @Override
                                    public void onFailure(IOException e) {
                                        dismissDialog(DIALOG_WAIT);
                                        GlobalUtil.networkExcuptionHandle(PwdPayActivity.this, e);
                                    }
                                });
                    }
                }
            }

        }
    }

    /**
     * Shows msg in the error line and hides the line when msg is null or empty; it does nothing
     * before initView has found the view.
     */
    void setErrorTip(String msg) {
        if (errorTip != null) {
            errorTip.setVisibility((!TextUtils.isEmpty(msg) ? View.VISIBLE
                    : View.GONE));
            errorTip.setText(msg);
        }
    }

    /**
     * The payment is left: the caller hears it was cancelled.
     */
    final void setResultCancel(String price, String accountNo, String balance) {
        callBackClientCancel();
    }

    /**
     * The password is right and the chosen card's bank wants an SMS code: the SMS screen pays with
     * the card and the password (started for the result requestCode).
     */
    final void verifySms(int requestCode) {
        // Starts from the intent's own extras so the order data travels on to the SMS screen, then
        // adds the selected card and the typed password. submitPay has already checked
        // currentCardIndex against the list.
        Bundle extra = getIntent().getExtras();
        if (extra == null) {
            extra = new Bundle();
        }
        extra.putSerializable("extra_bond_card", bondCards[currentCardIndex]);
        extra.putSerializable("extra_pay_pass", pwdInputBox.getPwd());
        startActivityForResultWithExtras(extra, PwdPaySmsActivity.class, requestCode);
    }

    /**
     * Acts on the pay answer as on a pay result message (PwdPayStatHandler): done goes on to the
     * result (a balance payment is finished, a card payment's state is queried), a wrong password
     * is typed again, a locked one offers the service line (dialog 17), any other refusal shows
     * the server's text.
     */
    final void matchCode(DirectPayPay.Response res) {
        // arg2 and obj carry the raw code and description in every case; only what and the data
        // bundle depend on the code.
        Message msg = Message.obtain();
        msg.arg2 = res.error_code;
        msg.obj = res.error_desc;
        // For code 0 the content is parsed into BalancePayResponse or FastPayResponse according to
        // isBalancePay and put in the bundle with the pay type. A JSONException switches what to
        // -57348, and the bundle is still attached.
        if (res.error_code == 0) {
            msg.what = -57344;
            Bundle data = new Bundle();
            data.putInt("extra_pay_type", isBalancePay ? DirectPayPay.PAY_MODE_BALANCE : DirectPayPay.PAY_MODE_BINDING);
            try {
                data.putSerializable("extra_pay_result", (Serializable) JsonUtil.fromJson(res.content,
                        isBalancePay ? BalancePayResponse.class : FastPayResponse.class));
            } catch (JSONException e) {
                msg.what = -57348;
            }
            msg.setData(data);
        } else if (res.error_code == 100015 || res.error_code == 100018) {
            msg.what = res.error_code;
        } else {
            msg.what = -57345;
        }
        // The handler is called directly, so the message is handled at once on this thread rather
        // than queued.
        new PwdPayStatHandler(this).handleMessage(msg);
        // The locked-account dialog is opened after the handler has run, and only for 100018.
        if (res.error_code == 100018) {
            GlobalUtil.safeShowDialog(this, DIALOG_ACCOUNT_LOCKED, "");
        }
    }

    /**
     * 支付密码错误时提示
     */
    protected void passError(String msg) {
        // A null or empty message falls back to the wrong-password string resource.
        if (TextUtils.isEmpty(msg)) {
            msg =
                    getString(ResourceHelper.getStringId(this,
                            "ebpya_password_wrong"));
        }

        showToast(msg);
    }

    /**
     * Shows desc as a toast, or the ebpay_error_cer_ string resource when desc is null or empty.
     */
    protected void verifySmsError(String desc) {
        if (TextUtils.isEmpty(desc)) {
            desc =
                    getString(ResourceHelper.getStringId(this,
                            "ebpay_error_cer_"));
        }
        showToast(desc);
    }

    /**
     * 设置控件属性
     */

    public void setAttribute() {
        // The amount starts as "0" and becomes priceToBigDecimal(mPrice).toString() when the price
        // is non-empty and converts; "元" is appended when it is shown.
        payAmountTip.setVisibility(View.GONE);
        String sPrice = "0";
        if (!TextUtils.isEmpty(mPrice)) {
            BigDecimal ipay = priceToBigDecimal(mPrice);
            if (ipay != null) {
                sPrice = ipay.toString();
            }
        }
        // With balance pay on, a sufficient balance shows the amount tip and hides the card list.
        // Otherwise the shown amount is the getGroupPrice value, normalized the same way and
        // falling back to "0" when empty.
        if (mEnabledBalancePay) {
            boolean balanceSufficient =
                    PayDataManager.getInstance().isBalanceSufficient(mPrice);
            if (balanceSufficient) {
                payAmountTip.setVisibility(View.VISIBLE);
                tipListLayout.setVisibility(View.GONE);
            } else {
                sPrice = getGroupPrice();
                BigDecimal ipay = priceToBigDecimal(sPrice);
                if (ipay != null) {
                    sPrice = ipay.toString();
                }
                if (TextUtils.isEmpty(sPrice)) {
                    sPrice = "0";
                }
            }

        }
        payAmount.setText((sPrice + "元"));
        // Transfers and phone top-ups get fixed labels. Balance top-ups prefer the stored order's
        // goods name and fall back to mGoodsName, as do all other orders.
        if (isZhuanZhang()) {
            goodsName.setText("转账");
        } else if (isHuaFeiCharge()) {
            goodsName.setText("话费充值");
        } else {
            if ("pay_from_balance_charge".equals(mPayinfo
                    .getPayFrom())) {
                if (PayDataManager.getInstance().getOrderInfo() != null
                        && PayDataManager.getInstance().getOrderInfo().goods_name != null) {
                    goodsName.setText(PayDataManager.getInstance().getOrderInfo().goods_name);
                } else {
                    goodsName.setText(mGoodsName);
                }
            } else {
                goodsName.setText(mGoodsName);
            }
        }
        // Only card payments with at least one card show the collapsed card row.
        if (!isBalancePay && bondCards != null && bondCards.length > 0) {
            showSelectedCard();
        }
    }

    /**
     * Keeps the last four characters behind four asterisks: 1234567890 becomes ****7890. A value
     * of three or fewer characters is appended whole, so 123 becomes ****123; null or empty gives
     * an empty string.
     */
    private String maskAccountNo(String accountNo) {
        if (TextUtils.isEmpty(accountNo)) {
            return "";
        }
        int len = accountNo.length();
        return "****"
                + (len > 3 ? accountNo.substring(len - 4) : accountNo);
    }

    /**
     * card_type 1 gets the credit label and every other value gets the debit label, each placed
     * after the bank name and a space.
     */
    private String describeCard(BondCard card) {
        if (card.card_type == 1) {
            return card.bank_name
                    + " "
                    + getString(ResourceHelper.getStringId(this,
                            "ebpay_pay_mode_credit"));
        }
        return card.bank_name
                + " "
                + getString(ResourceHelper.getStringId(this,
                        "ebpay_pay_mode_debit"));

    }

    /**
     * 设置卡的列表
     */
    public void setBindingCards(int selected) {
        // Returns before initView has found the layout. Otherwise it draws the selected card as a
        // header, then every other card as a tappable row with a 2px divider, and last a row for
        // using a new card.
        if (tipListLayout == null) {
            return;
        }
        cardListExpanded = true;
        tipListLayout.removeAllViews();
        tipListLayout
                .setBackgroundDrawable(ResourceHelper
                        .getDrawable(this, "ebpay_pwdpay_banklist_bg"));
        tipListLayout.setPadding(2, 2, 2, 2);
        showTopCard(selected);
        // The loop runs one step past the last card: i == bondCards.length builds the new-card row
        // and then stops. Example: with three cards and selected 1, rows are built for 0 and 2,
        // followed by the new-card row.
        for (int i = 0; i <= bondCards.length; i++) {

            if (i == selected) {
                // The selected card is skipped because showTopCard has already drawn it as the
                // header.
                continue;
            }

            LinearLayout.LayoutParams params =
                    new LinearLayout.LayoutParams(
                            LinearLayout.LayoutParams.MATCH_PARENT,
                            DisplayUtil.dip2px(PwdPayActivity.this, 40));
            if (i == bondCards.length) {
                TextView tip = new TextView(PwdPayActivity.this);
                tip
                        .setTextColor(ResourceHelper
                                .getColor(this, "ebpay_text_blue2"));
                tip.setTextSize(15);
                tip
                        .setBackgroundDrawable(ResourceHelper
                                .getDrawable(PwdPayActivity.this,
                                        "ebpay_pwdpay_down_selector"));
                tip.setText(ResourceHelper.getString(PwdPayActivity.this, "ebpay_use_new_bankcard"));
                tip.setGravity(Gravity.CENTER);
                tip.setLayoutParams(params);
                tip.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        startBindFirst(null);
                    }
                });
                tipListLayout.addView(tip);
                break;

            }
            LinearLayout tipLayout =
                    (LinearLayout) LayoutInflater.from(
                            PwdPayActivity.this).inflate(
                            ResourceHelper.getLayoutId(PwdPayActivity.this,
                                    "ebpay_one_key_tip_layout"), null);
            tipLayout
                    .setBackgroundDrawable(ResourceHelper.getDrawable(
                            PwdPayActivity.this,
                            "ebpay_pwdpay_middle_selector"));
            tipLayout.setPadding(DisplayUtil.dip2px(PwdPayActivity.this, 18),
                    0, DisplayUtil.dip2px(PwdPayActivity.this, 18), 0);
            TextView tipContent =
                    (TextView) tipLayout.findViewById(ResourceHelper.getId(
                            PwdPayActivity.this, "tip_content"));
            BondCard card = bondCards[i];
            ((TextView) tipLayout.findViewById(ResourceHelper.getId(
                    PwdPayActivity.this, "tip_type")))
                    .setText(describeCard(card));
            ((TextView) tipLayout.findViewById(ResourceHelper.getId(
                    PwdPayActivity.this, "tip_type")))
                    .setTextColor(ResourceHelper.getColor(this, "ebpay_black"));

            tipContent.setText(maskAccountNo(card.account_no));
            tipContent.setTextColor(ResourceHelper.getColor(this, "ebpay_black"));

            // 设置index
            tipLayout.setTag(i);

            tipLayout.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Picking a row only changes currentCardIndex and collapses the list; no
                    // request is sent until the pay button is pressed.
                    int index = ((Integer) v.getTag()).intValue();
                    // 选择索引
                    currentCardIndex = index;
                    showSelectedCard();
                }
            });
            tipLayout.setLayoutParams(params);
            tipListLayout.addView(tipLayout);

            View view = new View(PwdPayActivity.this);
            view
                    .setBackgroundColor(ResourceHelper
                            .getColor(this, "ebpay_gray_divider_line_color"));
            view.setLayoutParams(new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT, 2));
            tipListLayout.addView(view);
        }
    }

    final void showSelectedCard() {
        // Returns early before initView, or when currentCardIndex is past the list, e.g. when no
        // card is complete.
        if (tipListLayout == null || currentCardIndex >= bondCards.length) {
            return;
        }
        cardListExpanded = false;
        tipListLayout.removeAllViews();
        tipListLayout.setBackgroundColor(Color.TRANSPARENT);
        LinearLayout.LayoutParams params =
                new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.WRAP_CONTENT,
                        DisplayUtil.dip2px(PwdPayActivity.this, 40));

        LinearLayout tipLayout =
                (LinearLayout) LayoutInflater.from(PwdPayActivity.this).inflate(
                        ResourceHelper.getLayoutId(PwdPayActivity.this,
                                "ebpay_one_key_tip_layout"), null);
        tipLayout.setPadding(DisplayUtil.dip2px(PwdPayActivity.this, 18), 0,
                DisplayUtil.dip2px(PwdPayActivity.this, 18), 0);
        TextView tipContent =
                (TextView) tipLayout.findViewById(ResourceHelper.getId(
                        PwdPayActivity.this, "tip_content"));
        BondCard card = bondCards[currentCardIndex];
        // mAccountNo is set here, so the cancel and service-line dialogs receive the number of the
        // card last shown in the collapsed row.
        mAccountNo = card.account_no;
        ((TextView) tipLayout.findViewById(ResourceHelper.getId(
                PwdPayActivity.this, "tip_type"))).setText(describeCard(card));
        ((TextView) tipLayout.findViewById(ResourceHelper.getId(
                PwdPayActivity.this, "tip_type")))
                .setTextColor(ResourceHelper.getColor(this, "ebpay_text_blue2"));

        tipContent.setText(maskAccountNo(card.account_no));
        tipContent.setTextColor(ResourceHelper.getColor(this, "ebpay_text_blue2"));

        android.graphics.drawable.Drawable arrowDown =
                ResourceHelper.getDrawable(this, "bd_wallet_arrow_down");
        arrowDown.setBounds(0, 0, arrowDown.getMinimumWidth(),
                arrowDown.getMinimumHeight());
        tipContent.setCompoundDrawables(null, null, arrowDown, null);
        tipContent.setGravity(Gravity.LEFT);

        tipLayout.setLayoutParams(params);
        tipLayout.setBackgroundDrawable(null);
        // Tapping the collapsed row expands the list around the current card.
        tipLayout.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                setBindingCards(currentCardIndex);
            }
        });
        tipListLayout.addView(tipLayout);
    }

    /**
     * Draws the selected card as the list header with an up arrow and the top selector background.
     * The index is kept in the view tag, so tapping the header rebuilds the expanded list for the
     * same card.
     */
    private void showTopCard(int selected) {
        LinearLayout.LayoutParams params =
                new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.WRAP_CONTENT,
                        DisplayUtil.dip2px(PwdPayActivity.this, 40));

        LinearLayout tipLayout =
                (LinearLayout) LayoutInflater.from(PwdPayActivity.this).inflate(
                        ResourceHelper.getLayoutId(PwdPayActivity.this,
                                "ebpay_one_key_tip_layout"), null);
        tipLayout
                .setBackgroundDrawable(ResourceHelper.getDrawable(
                        PwdPayActivity.this, "ebpay_pwdpay_up_selector"));
        tipLayout.setPadding(DisplayUtil.dip2px(PwdPayActivity.this, 18), 0,
                DisplayUtil.dip2px(PwdPayActivity.this, 18), 0);
        TextView tipContent =
                (TextView) tipLayout.findViewById(ResourceHelper.getId(
                        PwdPayActivity.this, "tip_content"));
        BondCard card = bondCards[selected];
        ((TextView) tipLayout.findViewById(ResourceHelper.getId(
                PwdPayActivity.this, "tip_type"))).setText(describeCard(card));
        ((TextView) tipLayout.findViewById(ResourceHelper.getId(
                PwdPayActivity.this, "tip_type")))
                .setTextColor(ResourceHelper.getColor(this, "ebpay_text_blue2"));

        tipContent.setText(maskAccountNo(card.account_no));
        tipContent.setTextColor(ResourceHelper.getColor(this, "ebpay_text_blue2"));

        android.graphics.drawable.Drawable arrowUp =
                ResourceHelper.getDrawable(this, "bd_wallet_arrow_up");
        arrowUp.setBounds(0, 0, arrowUp.getMinimumWidth(),
                arrowUp.getMinimumHeight());
        tipContent.setCompoundDrawables(null, null, arrowUp, null);
        tipContent.setGravity(Gravity.LEFT);

        tipLayout.setTag(selected);

        tipLayout.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                setBindingCards((Integer) v.getTag());
            }
        });

        tipLayout.setLayoutParams(params);
        tipListLayout.addView(tipLayout);
        View view = new View(PwdPayActivity.this);
        view.setBackgroundColor(ResourceHelper.getColor(this, "ebpay_gray_divider_line_color"));
        view.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, 2));
        tipListLayout.addView(view);

    }

    // 支付密码支付界面一键支付按钮固定为“提交支付”
    final void refreshSubmitButton() {
        btnPay.setText(ResourceHelper.getString(PwdPayActivity.this,
                "ebpay_submit_pay"));
    }

    @Override
    public void onBackPressed() {
        // Back first collapses an open card list; otherwise it asks whether to abandon the payment
        // instead of closing straight away.
        if (cardListExpanded) {
            showSelectedCard();
        } else {
            GlobalUtil.safeShowDialog(PwdPayActivity.this,
                    DIALOG_PWDPAY_CONFIM, "");
        }
    }

    final void startBindWithPwd(int from, String pwd) {
        // Reuses the intent's extras so the order data reaches the bind screen, then adds bind_pwd
        // only when pwd is non-empty, and the page code under bind_base_from.
        Bundle bundle = getIntent().getExtras();
        if (bundle == null) {
            bundle = new Bundle();
        }

        if (!TextUtils.isEmpty(pwd)) {
            bundle.putString("bind_pwd", pwd);
        }

        bundle.putInt("bind_base_from", from);
        startBindFirst(bundle);
    }

    void startBindFirst(Bundle bundle) {
        // The new-card row passes null here; startBindWithPwd passes the prepared bundle.
        startActivityWithExtras(bundle, BindFirstActivity.class);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Redraws the collapsed card row on every return, e.g. from the bind or SMS screen, which
        // also resets cardListExpanded.
        if (!isBalancePay) {
            showSelectedCard();
        }
        // Paired with the onPause call, under the same PwdPayAct page name for statistics.
        PayStatisticsUtil.onResume(PwdPayActivity.this, "PwdPayAct");
    }

    @Override
    protected void onPause() {
        super.onPause();
        PayStatisticsUtil.onPause(PwdPayActivity.this, "PwdPayAct");
    }
}
