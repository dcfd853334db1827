package com.baidu.android.pay.data;

import android.app.Activity;
import android.text.TextUtils;

import com.baidu.android.pay.Constants;
import com.baidu.android.pay.PayResultHelper;
import com.baidu.android.pay.model.BondCard;
import com.baidu.android.pay.model.CashdeskResponse;
import com.baidu.android.pay.model.DirectPayPay;
import com.baidu.android.pay.model.PayInfo;
import com.baidu.android.pay.model.PayStateContent;
import com.baidu.android.pay.model.UserModel;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

/**
 * The data of the payment in progress, shared by the wallet screens: the order (PayInfo), and
 * from the order answer the user, the pay modes (DirectPayPay) and the merchant. Amounts are in
 * fen. clear() drops it all once the caller has its result.
 */
public final class PayDataManager {

    /**
     * There is one instance per process, shared by the screens of a payment, so each new doPay
     * clears it first.
     */
    private static PayDataManager instance;

    private PayInfo payInfo;

    private UserModel user;

    private CashdeskResponse.SP sp;

    private DirectPayPay pay;

    private boolean balancePayEnabled;

    private PayDataManager() {
    }

    public static synchronized PayDataManager getInstance() {
        if (instance == null) {
            instance = new PayDataManager();
        }
        return instance;
    }

    /**
     * After clear, the getters give null, empty arrays, "" or false until the next order comes.
     */
    public synchronized void clear() {
        payInfo = null;
        user = null;
        sp = null;
        pay = null;
        balancePayEnabled = false;
    }

    public PayInfo getPayInfo() {
        return payInfo;
    }

    public void setPayInfo(PayInfo payInfo) {
        this.payInfo = payInfo;
    }

    public UserModel getUser() {
        return user;
    }

    public void setUser(UserModel user) {
        this.user = user;
    }

    public CashdeskResponse.SP getSp() {
        return sp;
    }

    public void setSp(CashdeskResponse.SP sp) {
        this.sp = sp;
    }

    public DirectPayPay getDirectPayPay() {
        return pay;
    }

    /** Balance pay starts enabled when the order offers it (a balance with its post info). */
    public void setDirectPayPay(DirectPayPay pay) {
        this.pay = pay;
        // Recomputed on every set, which replaces an earlier setBalancePayEnabled.
        balancePayEnabled = pay != null && pay.balance != null && pay.balance.post_info != null;
    }

    /** Takes the order number, merchant, goods name and price the server gave into the PayInfo. */
    public void updatePayInfo() {
        DirectPayPay.OrderInfo order = getOrderInfo();
        if (order == null) {
            return;
        }
        // The order answer may come before any PayInfo exists; one is made then.
        if (payInfo == null) {
            payInfo = new PayInfo();
        }
        // Empty server values keep what PayInfo already held.
        if (!TextUtils.isEmpty(order.order_no)) {
            payInfo.mOrderNo = order.order_no;
        }
        if (!TextUtils.isEmpty(order.sp_no)) {
            payInfo.mSpNO = order.sp_no;
        }
        if (!TextUtils.isEmpty(order.goods_name)) {
            payInfo.mGoodName = order.goods_name;
        }
        if (!TextUtils.isEmpty(order.total_amount)) {
            payInfo.mPrice = order.total_amount;
        }
    }

    /** What the user pays; discount "1" marks it as the discounted price. */
    public void setUserPayAmount(String amount, String discount) {
        if (payInfo == null) {
            payInfo = new PayInfo();
        }
        // Both replace the earlier values, even with null.
        payInfo.mPayAmount = amount;
        payInfo.mDiscount = discount;
    }

    public boolean isBalancePayEnabled() {
        return balancePayEnabled;
    }

    public void setBalancePayEnabled(boolean enabled) {
        balancePayEnabled = enabled;
    }

    public DirectPayPay.OrderInfo getOrderInfo() {
        return pay == null ? null : pay.order_info;
    }

    /** A payer without an account name may log in or register instead. */
    public boolean shouldShowLoginOrReg() {
        // False while no user is known yet.
        return user != null && TextUtils.isEmpty(user.display_name);
    }

    public boolean isZeroInterestSupported() {
        // Only an exact "1" counts.
        return pay != null && pay.easypay != null && "1".equals(pay.easypay.zero_interest);
    }

    /** A wallet user is one with a payment password: one who can pay with it. */
    public boolean isWalletEnabled() {
        return hasPayPassword();
    }

    /** Going to the bind screens asks for the password first when the user has one. */
    public boolean isPwdNeeded() {
        return hasPayPassword();
    }

    public boolean hasPayPassword() {
        return user != null && user.hasMobilePwd();
    }

    /** The server sends the bound card numbers masked ("*") rather than whole. */
    public boolean isCardNoMasked() {
        for (BondCard card : getPayBondCards()) {
            // One masked card is enough to count all of them as masked; no bound cards gives
            // false.
            if (card.account_no != null && card.account_no.indexOf('*') >= 0) {
                return true;
            }
        }
        return false;
    }

    /** The wallet balance in fen; "" when the order offers no balance pay. */
    public String getBalance() {
        if (pay == null || pay.balance == null || pay.balance.balance_amount == null) {
            return "";
        }
        return pay.balance.balance_amount;
    }

    public boolean hasBalance() {
        // An empty or unparsable balance counts as 0, which means no balance.
        return fen(getBalance()).signum() > 0;
    }

    /** The balance covers the price (fen). */
    public boolean isBalanceSufficient(String price) {
        // E.g. balance "500" and price "300" give true; an empty or unparsable price counts as 0.
        return hasBalance() && fen(getBalance()).compareTo(fen(price)) >= 0;
    }

    /** The bound cards, never null. */
    public BondCard[] getPayBondCards() {
        // A new array on each call, so editing it does not change the pay data.
        if (pay == null || pay.easypay == null || pay.easypay.bind_card_arr == null) {
            return new BondCard[0];
        }
        List<BondCard> cards = new ArrayList<BondCard>();
        for (BondCard card : pay.easypay.bind_card_arr) {
            // Null entries from the server are dropped, so callers need no null checks.
            if (card != null) {
                cards.add(card);
            }
        }
        return cards.toArray(new BondCard[cards.size()]);
    }

    /** The bound debit cards: transfers and balance top-ups take only these. */
    public BondCard[] getTransferBondCards() {
        List<BondCard> cards = new ArrayList<BondCard>();
        for (BondCard card : getPayBondCards()) {
            // Only type 2 (debit) is kept; credit cards (1) and other types are left out.
            if (card.card_type == 2) {
                cards.add(card);
            }
        }
        return cards.toArray(new BondCard[cards.size()]);
    }

    public boolean hasBoundCard() {
        return getPayBondCards().length > 0;
    }

    public boolean hasUsableCard() {
        return hasComplete(getPayBondCards());
    }

    public boolean hasDebitCard() {
        return getTransferBondCards().length > 0;
    }

    public boolean hasUsableDebitCard() {
        return hasComplete(getTransferBondCards());
    }

    /** A card the balance can be topped up from (a debit card) is bound. */
    public boolean isBalanceCardAvailable() {
        return hasDebitCard();
    }

    /** The holder name a new card must carry, "" when the user has none yet. */
    public String getCardName() {
        return getTrueName();
    }

    public String getTrueName() {
        return user == null || user.true_name == null ? "" : user.true_name;
    }

    public String getCertificateCode() {
        return user == null || user.certificate_code == null ? "" : user.certificate_code;
    }

    /**
     * A discount changes what is paid: the amount the pay modes send back becomes the user's
     * amount. The screen then goes on.
     */
    public void handleDiscount(Activity activity, DirectPayPay.Discount discount, PayDataCallback callback) {
        // Without a discount or pay data nothing changes, but the callback still runs.
        if (discount != null && discount.hasDiscount() && pay != null) {
            String amount = discount.discount_info.amount_user_pay;
            // Both pay modes get the discounted amount, so it is charged whichever one the user
            // picks.
            if (pay.easypay != null && pay.easypay.post_info != null) {
                pay.easypay.post_info.amount = amount;
            }
            if (pay.balance != null && pay.balance.post_info != null) {
                pay.balance.post_info.amount = amount;
            }
        }
        if (callback != null) {
            callback.onCompleted();
        }
    }

    /** Leaving the bind-only flow: the caller hears it was cancelled. */
    public void exitBind(Activity activity) {
        notifyCaller(activity, Constants.PAY_STATUS_CANCEL);
    }

    /** The card is bound (bind-only flow): the caller hears success. */
    public void handleBindSuccess(Activity activity) {
        notifyCaller(activity, Constants.PAY_STATUS_SUCCESS);
    }

    /** The card's details are completed (complete-only flow): the caller hears success. */
    public void handleCompleteSuccess(Activity activity) {
        notifyCaller(activity, Constants.PAY_STATUS_SUCCESS);
    }

    private void notifyCaller(Activity activity, int state) {
        PayStateContent content = new PayStateContent();
        // The bind flows have no order, so the order number and notify are empty rather than null.
        content.order_no = "";
        content.notify = "";
        PayResultHelper.notifyPayResult(activity, state, PayResultHelper.buildPayState(state, content));
    }

    private static boolean hasComplete(BondCard[] cards) {
        for (BondCard card : cards) {
            // Any complete card is enough; an empty list gives false.
            if (card.isCompled()) {
                return true;
            }
        }
        return false;
    }

    private static BigDecimal fen(String amount) {
        try {
            // Surrounding spaces are ignored; anything unparsable counts as 0, never as an error.
            return TextUtils.isEmpty(amount) ? BigDecimal.ZERO : new BigDecimal(amount.trim());
        } catch (NumberFormatException e) {
            return BigDecimal.ZERO;
        }
    }
}
