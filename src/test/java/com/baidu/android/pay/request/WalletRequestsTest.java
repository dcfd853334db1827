/*
 * Runs the wallet screens' requests end to end against a WalletServerStub that is started before
 * each test and stopped after it; results arrive as Messages on a main-looper Handler. setUp
 * resets the managers' static singletons by reflection so they bind to this test's application. It
 * seeds the server with one order, a user, a payment password, a balance and two cards, and points
 * HostConfig at it. Each step sends a request and waits for the message the handler keeps. It then
 * checks the message's what code, the error code in arg2, or the response in its data bundle.
 * Server state, such as bound cards and last parameters, is read directly.
 */
package com.baidu.android.pay.request;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.baidu.android.pay.SafePay;
import com.baidu.android.pay.cache.CacheDatabase;
import com.baidu.android.pay.cache.CacheManager;
import com.baidu.android.pay.config.HostConfig;
import com.baidu.android.pay.data.BindFastInfo;
import com.baidu.android.pay.data.PayDataManager;
import com.baidu.android.pay.model.BaseResponse;
import com.baidu.android.pay.model.BondCard;
import com.baidu.android.pay.model.CheckCardInfoResponse;
import com.baidu.android.pay.model.DirectPayContentResponse;
import com.baidu.android.pay.model.DirectPayPay;
import com.baidu.android.pay.model.DirectPayPostInfo;
import com.baidu.android.pay.model.FastPayResponse;
import com.baidu.android.pay.model.GetCardInfoResponse;
import com.baidu.android.pay.model.PayInfo;
import com.baidu.android.pay.model.QueryTransResponse;
import com.baidu.android.pay.net.HttpCallbackAdapter;
import com.baidu.android.pay.net.PayManager;
import com.baidu.android.pay.request2.NetworkSender;
import com.baidu.android.pay.request2.PayRequest;
import com.baidu.android.pay.request2.PaymentRequest;
import com.baidu.android.pay.request2.PwdRequest;
import com.baidu.android.pay.request2.TransQueryRequest;
import com.baidu.android.pay.stub.WalletServerStub;
import com.baidu.android.pay.util.Account;
import com.baidu.android.pay.util.PasswordUtil;

import java.io.IOException;
import java.lang.reflect.Field;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/** The requests the wallet screens send, through the cache to the wallet server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class WalletRequestsTest {
    /**
     * DEBIT is seeded as card type 2 and already bound, CREDIT as type 1 and unbound; both use
     * PHONE.
     */
    private static final String DEBIT = "6222020000001234", CREDIT = "4367420000005678", PHONE = "13812345678",
            ID = "11010519491231002X";

    private Application app;
    private WalletServerStub server;
    /**
     * The last message the handler received; await clears it so each request sees only its own
     * result.
     */
    private Message result;

    /** Keeps the last result message a request posts, as the screens' handlers get it. */
    private final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            // Message.obtain(msg) copies the message, since the looper recycles the original once
            // handleMessage returns.
            result = Message.obtain(msg);
        }
    };

    @Before
    public void setUp() throws Exception {
        // The managers keep the first Context of the process; each test has a fresh application.
        Field db = CacheDatabase.class.getDeclaredField("instance");
        db.setAccessible(true);
        // If a database instance survives from an earlier test, its helper is closed before the
        // instance is dropped, so a new database is opened.
        if (db.get(null) != null) {
            Field helper = CacheDatabase.class.getDeclaredField("dbHelper");
            helper.setAccessible(true);
            ((android.database.sqlite.SQLiteOpenHelper) helper.get(db.get(null))).close();
        }
        // Each listed static field is cleared, boolean fields to false and the others to null, so
        // the next getInstance builds against this test's application.
        for (Object[] f : new Object[][] {{CacheManager.class, "instance"}, {CacheManager.class, "mainHandler"},
                {CacheDatabase.class, "instance"}, {Account.class, "instance"}, {NetworkSender.class, "prepared"},
                {PayDataManager.class, "instance"}}) {
            Field field = ((Class<?>) f[0]).getDeclaredField((String) f[1]);
            field.setAccessible(true);
            field.set(null, field.getType() == boolean.class ? Boolean.FALSE : null);
        }
        app = RuntimeEnvironment.getApplication();
        WalletServerStub.Settings s = new WalletServerStub.Settings();
        // Order A100 at amount 1250, which the pay data later reports as the price "1250".
        s.orders.put("A100", 1250L);
        s.bduss = "U1";
        s.trueName = "张三";
        s.certificateCode = ID;
        // The payment password the check accepts; "000000" is the wrong one tried later.
        s.payPassword = "135790";
        // A balance of 5000 lets a 1250 payment pass isBalanceSufficient, while 5001 is refused.
        s.balance = 5000;
        s.goodsName = "月卡";
        s.cards.put(DEBIT, new WalletServerStub.Card("工商银行", 2, PHONE));
        s.cards.get(DEBIT).bound = true;
        s.cards.put(CREDIT, new WalletServerStub.Card("招商银行", 1, PHONE));
        server = WalletServerStub.start(s);
        // Both wallet hosts point at the started server, so every request reaches it.
        HostConfig.getInstance().setWalletHosts(server.host(), server.host());
        // Saves bduss "U1", the value the server was seeded with.
        Account.getInstance(app).saveBduss("U1");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Waits for the request's result message. */
    private Message await() throws InterruptedException {
        // Polls up to 500 times with 20 ms sleeps, about 10 seconds, idling the main looper each
        // round so a posted result reaches the handler.
        for (int i = 0; i < 500 && result == null; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
        assertNotNull("no result", result);
        Message m = result;
        result = null;
        return m;
    }

    private Object answer() throws InterruptedException {
        Message m = await();
        // answer() is for requests expected to succeed: what must be -57344, and the failure text
        // shows obj and arg2. The response sits in the data bundle under extra_pay_result.
        assertEquals(String.valueOf(m.obj) + " " + m.arg2, -57344, m.what);
        return m.getData().getSerializable("extra_pay_result");
    }

    @Test
    public void orderPasswordAndBalancePayReachTheServerAndFillThePayData() throws Exception {
        PayInfo order = new PayInfo();
        order.mParams = "order_no=A100&sp_no=S1";
        PayDataManager data = PayDataManager.getInstance();
        data.setPayInfo(order);

        // Asks for the pay content of the order parameters; the reply carries user, pay and sp
        // parts.
        new PayRequest(app).requestContent(order.mParams, "", handler);
        DirectPayContentResponse res = (DirectPayContentResponse) answer();
        // As the welcome screen keeps it.
        data.setUser(res.content.user);
        data.setDirectPayPay(res.content.pay);
        data.setSp(res.content.sp);
        // updatePayInfo fills the order number, sp number and price from what was set, as the
        // following asserts show.
        data.updatePayInfo();
        assertEquals("A100", data.getPayInfo().mOrderNo);
        assertEquals("S1", data.getPayInfo().mSpNO);
        assertEquals("1250", data.getPayInfo().mPrice);
        assertEquals("月卡", data.getOrderInfo().goods_name);
        assertEquals(ID, data.getCertificateCode());
        BondCard card = data.getPayBondCards()[0];
        assertEquals(DEBIT, card.account_no);
        assertEquals(PHONE, card.mobile);
        assertTrue(data.isWalletEnabled() && data.hasUsableDebitCard() && data.isBalancePayEnabled());
        assertTrue(data.isBalanceSufficient("1250"));
        assertFalse(data.isBalanceSufficient("5001"));

        // The password check the password screens send: wrong, then right.
        String seed = PasswordUtil.getSeed();
        SafePay safePay = SafePay.getInstance();
        // The password goes through handlePwd with a fresh seed, which SafePay also encrypts;
        // "000000" is not the seeded password.
        new PwdRequest(app).requestPayCheck(PasswordUtil.handlePwd("000000", seed), safePay.getpw(), safePay.encrypt(seed), handler);
        Message wrong = await();
        assertEquals(WalletServerStub.ERR_PWD_WRONG, wrong.what);
        assertTrue((String) wrong.obj, ((String) wrong.obj).contains("2"));
        new PwdRequest(app).requestPayCheck(PasswordUtil.handlePwd("135790", seed), safePay.getpw(), safePay.encrypt(seed), handler);
        assertTrue(answer() instanceof BaseResponse);

        // Balance pay through the callback stack: refused as not done, until the order is paid.
        final String[] body = new String[1];
        HttpCallbackAdapter callback = new HttpCallbackAdapter() {
            @Override
            public void onSuccess(String content) {
                body[0] = content;
            }

            @Override
            public void onFailure(IOException e) {
                body[0] = "failed " + e;
            }
        };
        // balancePay reports through the HttpCallbackAdapter rather than the handler, so the loop
        // below polls body[0], which is set on success or on failure.
        new PayManager(app).balancePay("135790", data.getDirectPayPay().balance.post_info, callback);
        for (int i = 0; i < 500 && body[0] == null; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
        // Order A100 is still unpaid, so the server answers with ERR_UNPAID, and it recorded
        // amount 1250 and pay_type 1 for the pay call.
        assertEquals(WalletServerStub.ERR_UNPAID, DirectPayPay.Response.createResponse(body[0]).error_code);
        assertEquals("1250", server.lastParams("/_u/cashdesk/wireless_pay").get("amount"));
        assertEquals("1", server.lastParams("/_u/cashdesk/wireless_pay").get("pay_type"));

        // No network: the screens' no-network code.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        new TransQueryRequest(app).query("A100", "", handler);
        assertEquals(-57346, await().what);
    }

    @Test
    public void bindNewCardAndPayReachTheServer() throws Exception {
        PayInfo order = new PayInfo();
        // bind supplies the channel, without-pay and bind-flag values the card requests pass on;
        // with bind-from 0 the bind flag sent is "2", as checked after the card check.
        order.payFrom = "";
        PayDataManager.getInstance().setPayInfo(order);
        BindFastInfo bind = new BindFastInfo();
        bind.setmBindFrom(0);

        // Looks up the credit card's bank and type; with "1" as the last argument, in the next
        // call, the same card is refused.
        new CardInfoRequest(app).sendRequest("2", CREDIT, "", "0", handler);
        GetCardInfoResponse info = (GetCardInfoResponse) answer();
        assertEquals(1, info.content.card_info.card_type);
        assertEquals("招商银行", info.content.card_info.bank_name);
        bind.setmBankInfo(info.content);
        // A credit card is refused for a transfer.
        new CardInfoRequest(app).sendRequest("2", CREDIT, "", "1", handler);
        Message refused = await();
        // A refusal arrives with what -57345 and the server's error code in arg2.
        assertEquals(-57345, refused.what);
        assertEquals(WalletServerStub.ERR_CARD_UNSUPPORTED, refused.arg2);

        // The card check sends the SMS code; resending it through MessageCodeRequest reports a
        // failure as a failed send.
        new MessageCodeRequest(app).sendMessageCode(CREDIT, "1", "12", "1228", "张三", PHONE, ID,
                bind.getChannel(), bind.getWithoutPay(), bind.getBindFlag(), "A100", "S1", "1250", "", handler);
        // Sent with "12" where the later successful check sends "123", the card info is rejected:
        // what -57351, with ERR_CARD_INFO in arg2.
        Message badCvv = await();
        assertEquals(-57351, badCvv.what);
        assertEquals(WalletServerStub.ERR_CARD_INFO, badCvv.arg2);
        new CheckCardRequest(app).sendRequest(CREDIT, "1", "123", "1228", "张三", PHONE, ID,
                bind.getChannel(), bind.getWithoutPay(), bind.getBindFlag(), "A100", "S1", "1250", "", handler);
        // The check's answer sets whether the SMS code must be checked, and the server keeps the
        // code it sent to PHONE for lastSmsCode.
        bind.setmNeedSms(((CheckCardInfoResponse) answer()).content.send_sms_by_bfb);
        assertTrue(bind.isNeedCheckSms());
        assertEquals("2", server.lastParams("/_u/wireless/card_check/").get("bind_flag"));
        String code = server.lastSmsCode(PHONE);

        // A wrong code fails with ERR_SMS_CODE, and the real one passes.
        new PaymentRequest(app).requestPayment(PHONE, "000000", "A100", "S1", "1250", handler);
        assertEquals(WalletServerStub.ERR_SMS_CODE, await().arg2);
        new PaymentRequest(app).requestPayment(PHONE, code, "A100", "S1", "1250", handler);
        answer();

        // Pay with the new card, setting the payment password, then poll the payment's state.
        new DopayRequest(app).payWithCreditCard("1250", CREDIT, "1228", "123", PHONE, "1", "张三",
                ID, code, "246810", "246810", bind.getChannel(), postInfo(), handler);
        Message accepted = await();
        assertEquals(-57344, accepted.what);
        Bundle data = accepted.getData();
        // A card payment answers with the binding pay mode and a FastPayResponse, and afterwards
        // the server has CREDIT bound.
        assertEquals(DirectPayPay.PAY_MODE_BINDING, data.getInt("extra_pay_type"));
        FastPayResponse fast = (FastPayResponse) data.getSerializable("extra_pay_result");
        assertEquals("A100", fast.content.order_no);
        assertTrue(server.settings.cards.get(CREDIT).bound);

        new TransQueryRequest(app).query(fast.content.order_no, fast.content.bank_no, handler);
        // The payment stays in trans_state "1" until markPaid. After that it reads "0" and carries
        // notify text naming the order.
        assertEquals("1", ((QueryTransResponse) answer()).content.trans_state);
        server.markPaid("A100");
        new TransQueryRequest(app).query(fast.content.order_no, fast.content.bank_no, handler);
        QueryTransResponse paid = (QueryTransResponse) answer();
        assertEquals("0", paid.content.trans_state);
        assertTrue(paid.content.notify.contains("order_no=A100"));

        // The new password works, and a card is bound with the SMS code.
        String seed = PasswordUtil.getSeed();
        new PwdRequest(app).requestPayCheck(PasswordUtil.handlePwd("246810", seed), SafePay.getInstance().getpw(),
                SafePay.getInstance().encrypt(seed), handler);
        answer();
        // Unbinds DEBIT on the server so that bindCard has a card to bind.
        server.settings.cards.get(DEBIT).bound = false;
        new BindCardRequest(app).bindCard(DEBIT, "张三", ID, PHONE, code, "", "", "", "", "", handler);
        answer();
        assertTrue(server.settings.cards.get(DEBIT).bound);
    }

    /**
     * The order, sp and amount the pay call posts, matching the seeded order A100.
     */
    private static DirectPayPostInfo postInfo() {
        DirectPayPostInfo p = new DirectPayPostInfo();
        p.order_no = "A100";
        p.sp_no = "S1";
        p.amount = "1250";
        return p;
    }
}
