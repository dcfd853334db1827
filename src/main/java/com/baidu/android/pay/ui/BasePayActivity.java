/*
 * Adds the pay-step logic on top of BaseActivity: restoring the pay result and balance flag,
 * handling the pay request's answer and showing the outcome. queryPayResult reads the pay mode
 * from the result message. A balance payment goes straight to success, and any other mode starts a
 * countdown timer that polls the order state every 3 seconds. showSuccessPay and showFailPay
 * record statistics and open PayResultActivity with the stored result Bundle. The poll timer is
 * cancelled after success and when the screen is destroyed.
 */
package com.baidu.android.pay.ui;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.baidu.android.pay.data.PayDataManager;
import com.baidu.android.pay.model.BalancePayResponse;
import com.baidu.android.pay.model.BalancePayResult;
import com.baidu.android.pay.model.DirectPayPay;
import com.baidu.android.pay.model.FastPayResponse;
import com.baidu.android.pay.model.FastPayResult;
import com.baidu.android.pay.model.PayStateContent;
import com.baidu.android.pay.request2.CardCompleteTask;
import com.baidu.android.pay.request2.TransQueryRequest;
import com.baidu.android.pay.resource.ResourceHelper;
import com.baidu.android.pay.util.GlobalUtil;
import com.baidu.android.pay.util.LogUtil;
import com.baidu.android.pay.util.PayStatisticsUtil;
import com.baidu.android.pay.util.StatServiceEvent;
import com.baidu.android.pay.view.MessageDialog;

import java.math.BigDecimal;

/**
 * 该类中封装了支付过程中共有的数据结构，联网用到的参数可能在子类新定义
 */
public abstract class BasePayActivity extends BaseActivity {
    public static final String PAY_RESULT_CONTENT = "pay_result_content";

    protected static final double DELTA_BIG_FEN2YUAN = 0.01;
    protected int mPayType;
    protected boolean mEnabledBalancePay = false;

    /**
     * 支付回调返回的PayStateContent
     */
    protected PayStateContent mPayContent;

    /**
     * 监听返回action
     */
    protected BroadcastReceiver mBackReceiver = new BackBroadcastReceiver(this);

    /**
     * 回调超时
     */
    long mPayTimeout = 0L;

    protected boolean initData(Bundle savedInstanceState) {
        // super runs first, so mOrderNo, mSpNo and the other order fields are set before this
        // class uses them.
        super.initData(savedInstanceState);
        if (savedInstanceState != null) {
            mPayContent = (PayStateContent) savedInstanceState.getSerializable("pay_result_content");
            mEnabledBalancePay = savedInstanceState.getBoolean("deliver_enable_balance_pay");
        } else {

            // On a fresh start the result content comes from the launching intent, and the balance
            // flag comes from the shared manager.
            mPayContent = (PayStateContent) getIntent().getSerializableExtra(PAY_RESULT_CONTENT);
            mEnabledBalancePay = PayDataManager.getInstance().isBalancePayEnabled();
        }
        return true;
    }

    protected void queryPayResult(Message msg) {
        // 统计快捷支付受理成功
        if (isOneKeyPay) {
            PayStatisticsUtil.onEvent(this, StatServiceEvent.ONE_KEY_PAY_ACCEPT_SUCCESS, mSpNo);
        } else {
            PayStatisticsUtil.onEvent(this, StatServiceEvent.BIND_PAY_ACCEPT_SUCCESS, mSpNo);
        }
        if (msg != null) {
            Bundle bundle = msg.getData();
            // The incoming data Bundle is kept, so the extras it carries are forwarded later to
            // PayResultActivity together with the result.
            mResultBundle = bundle;
            if (bundle != null) {
                mPayType = mResultBundle.getInt("extra_pay_type");
                mPayContent = new PayStateContent();
                // The order number is taken from this screen's order rather than from the
                // response.
                mPayContent.order_no = mOrderNo;
                // 为余额支付
                if (mPayType == DirectPayPay.PAY_MODE_BALANCE) {
                    BalancePayResponse balanceResponse = (BalancePayResponse) mResultBundle
                            .getSerializable("extra_pay_result");
                    if (balanceResponse != null && balanceResponse.content != null) {
                        BalancePayResult result = balanceResponse.content;
                        mPayContent.notify = result.notify;

                        // A balance payment needs no polling: the response's notify is stored and
                        // success is shown at once.
                        showSuccessPay();
                    }

                } else {
                    FastPayResponse fastpayResponse = (FastPayResponse) mResultBundle
                            .getSerializable("extra_pay_result");
                    if (fastpayResponse != null) {

                        if (null == mQueryHandler) {
                            mQueryHandler = new QueryResultHandler(BasePayActivity.this);
                        }
                        FastPayResult result = fastpayResponse.content;
                        if (result != null) {
                            // 查询
                            final String orderNo = result.order_no;
                            final String bankNo = result.bank_no;

                            /**
                             * default 20 sec, querying every 3 sec
                             */

                            mQueryTimer = new QueryCountDownTimer(BasePayActivity.this, mPayTimeout > 0 ? mPayTimeout
                                    : 20000L, 3000L, orderNo, bankNo);
                            mQueryTimer.start();
                            // Returning here keeps the wait dialog up while polling. Every other
                            // path falls through to the dismiss below.
                            return;
                        }
                    }
                }
            }
        }
        GlobalUtil.safeDismissDialog(this, DIALOG_WAIT);
    };

    private Bundle mResultBundle;

    /**
     * show pay success result
     */
    void showSuccessPay() {
        // Ends the TIME_PAY timing event before the result screen opens.
        PayStatisticsUtil.onEventEnd(BasePayActivity.this, StatServiceEvent.TIME_PAY, mSpNo);
        LogUtil.mark();
        GlobalUtil.safeDismissDialog(this, DIALOG_WAIT);
        if (isOneKeyPay) {
            PayStatisticsUtil.onEvent(this, StatServiceEvent.ONE_KEY_PAY_SUCCESS, mSpNo);
        } else {
            PayStatisticsUtil.onEvent(this, StatServiceEvent.BIND_PAY_SUCCESS, mSpNo);
        }

        if (mResultBundle == null) {
            mResultBundle = new Bundle();
        }

        mResultBundle.putSerializable(PAY_RESULT_CONTENT, mPayContent);
        mResultBundle.putInt("pay_result_status", PAY_STATUS_SUCCESS);
        // The result screen is opened with the kept Bundle, so it receives both the original
        // extras and the result content.
        startActivityForResultWithExtras(mResultBundle, PayResultActivity.class, 0);

        if (mQueryTimer != null) {
            // The timer is stopped after the result screen is opened, so no more polls are sent.
            mQueryTimer.cancel();
        }
    }

    void showFailPay(String errorMsg, String errorCode) {
        PayStatisticsUtil.onEventEnd(BasePayActivity.this, StatServiceEvent.TIME_PAY, mSpNo);
        GlobalUtil.safeDismissDialog(this, DIALOG_WAIT);
        if (isOneKeyPay) {
            PayStatisticsUtil.onEvent(this, StatServiceEvent.ONE_KEY_PAY_FAIL, errorCode);
        } else {
            PayStatisticsUtil.onEvent(this, StatServiceEvent.BIND_PAY_FAIL, errorCode);
        }
        LogUtil.logd("errorStr");
        // As on success, the Bundle from queryPayResult is reused when there was one.
        if (mResultBundle == null) {
            mResultBundle = new Bundle();
        }

        mResultBundle.putSerializable(PAY_RESULT_CONTENT, mPayContent);
        // Failure uses status 6 and carries the error text under pay_result_error. Its statistics
        // event is tagged with errorCode rather than mSpNo.
        mResultBundle.putInt("pay_result_status", PAY_STATUS_ERROR);
        mResultBundle.putString("pay_result_error", errorMsg);
        startActivityForResultWithExtras(mResultBundle, PayResultActivity.class, 0);
    }

    CountDownTimer mQueryTimer;

    TransQueryRequest mTransQuery;

    QueryResultHandler mQueryHandler;

    /** A pay state query is under way; the timer sends no other until its answer came. */
    boolean mQuerying = false;

    /** Time left of the pay state polling; 0 once it ran out. */
    long mTimeAmount = -1L;

    boolean mPayFinished = false;

    /**
     * 是不是一键支付 default false
     */
    protected boolean isOneKeyPay = false;

    /**
     * DIALOG_QUERY_ERROR is set up here as a single-button notice. super runs afterwards for every
     * id, so the base class can still configure its own dialogs.
     */
    protected void onPrepareDialog(int id, Dialog dialog) {
        switch (id) {
            case DIALOG_QUERY_ERROR:
                MessageDialog quitDialog = (MessageDialog) dialog;
                quitDialog.setMessage(ResourceHelper.getString(this, "ebpay_accept"));
                quitDialog.setCanceledOnTouchOutside(false);
                quitDialog.setPositiveButton(ResourceHelper.getStringId(this, "ebpay_confirm"),
                        new ErrorDialogClickListener(this));
                quitDialog.hideNegativeButton();
                break;
            default:
                break;
        }
        super.onPrepareDialog(id, dialog);
    }

    protected String getGroupPrice() {
        // The remainder is computed only when balance pay is enabled and the balance does not
        // cover mPrice. For example, a price of "500" with a balance of "200" gives "300". In
        // every other case the result is "0".
        if (mEnabledBalancePay && !PayDataManager.getInstance().isBalanceSufficient(mPrice)) {
            // 需要显示余额支付金额
            mPrice = TextUtils.isEmpty(mPrice) ? "0" : mPrice;
            BigDecimal price = new BigDecimal(mPrice);
            String balance = PayDataManager.getInstance().getBalance();
            balance = TextUtils.isEmpty(balance) ? "0" : balance;
            BigDecimal balanceBD = new BigDecimal(balance);
            BigDecimal result = price.subtract(balanceBD);
            if (result != null) {
                return result.toString();
            }
        }
        return "0";
    }

    /**
     * 判断是否是转账支付
     */
    protected boolean isZhuanZhang() {
        // mPayFrom is "" when there is no PayInfo, which yields false here and in the two checks
        // below.
        if (TextUtils.isEmpty(mPayFrom)) {
            return false;
        }
        return "pay_from_zhuanzhang".equals(mPayFrom);
    }

    /**
     * 判断是否是余额充值支付
     */
    protected boolean isBalanceCharge() {
        if (TextUtils.isEmpty(mPayFrom)) {
            return false;
        }
        return "pay_from_balance_charge".equals(mPayFrom);
    }

    /**
     * 判断是否是充话费支付
     */
    protected boolean isHuaFeiCharge() {
        if (TextUtils.isEmpty(mPayFrom)) {
            return false;
        }
        return "pay_from_huafei".equals(mPayFrom);
    }

    protected void completeCard(String cardNo, String trueName, String identityCode, String phoneNumber, String vcode, String pwd, String confirmPwd,
            String validDate, String cvv2, String channelNo, Handler handler) {
        // The card fields and the handler are passed positionally to the task, so their order
        // matters.
        new CardCompleteTask(BasePayActivity.this).execute(cardNo, trueName, identityCode, phoneNumber, vcode, pwd, confirmPwd,
                validDate, cvv2, channelNo, handler);
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.baidu.android.pay.ui.BaseActivity#onSaveInstanceState(android
     * .os.Bundle)
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        if (mPayContent != null) {
            // The same keys are read back in initData when the screen is recreated.
            outState.putSerializable("pay_result_content", mPayContent);
        }
        outState.putBoolean("deliver_enable_balance_pay", mEnabledBalancePay);
        super.onSaveInstanceState(outState);
    }

    /*
     * (non-Javadoc)
     * 
     * @see android.app.Activity#onDestroy()
     */
    @Override
    protected void onDestroy() {
        if (mQueryTimer != null) {
            // Cancelling the timer here stops any further poll ticks from reaching a destroyed
            // screen.
            mQueryTimer.cancel();
        }
        super.onDestroy();
    }

}
