/*
 * Runs BaiduPay.doPay end to end for a wallet user who has a password, a balance of 5000 and a
 * bound debit card. The flow goes through WelcomeActivity and the password, SMS and result
 * screens, and the tests check what reaches the PayCallBack and which request parameters the
 * server recorded. setUp resets the wallet's process-wide singletons and starts a
 * WalletServerStub, and tests change server.settings before welcome() to choose a path. The static
 * helpers resetWallet, next and await are also used by WalletBindTest. Screens are followed by
 * polling: each try idles the main looper, and a failed try sleeps 20 ms before the next.
 */
package com.baidu.android.pay.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.baidu.android.pay.BaiduPay;
import com.baidu.android.pay.PayCallBack;
import com.baidu.android.pay.cache.CacheDatabase;
import com.baidu.android.pay.cache.CacheManager;
import com.baidu.android.pay.config.HostConfig;
import com.baidu.android.pay.data.PayDataManager;
import com.baidu.android.pay.request2.NetworkSender;
import com.baidu.android.pay.resource.ResourceHelper;
import com.baidu.android.pay.stub.WalletServerStub;
import com.baidu.android.pay.util.Account;
import com.baidu.android.pay.util.PasswordUtil;
import com.baidu.android.pay.view.MessageDialog;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;

/** The app's BaiduPay.doPay through the wallet's screens to its PayCallBack, against the wallet server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class WalletPayTest {
    private static final String DEBIT = "6222020000001234", PHONE = "13812345678";

    /**
     * A fresh Robolectric application per test, given to resetWallet and doPay.
     */
    private Application app;
    private WalletServerStub server;
    /**
     * -1 means no result has been reported yet; state holds payDesc, which tests parse as JSON.
     */
    private int code = -1;
    private String state;
    /**
     * boundCardPaysWithTheSmsCode drops sp_no before calling welcome().
     */
    private String order = "order_no=A100&sp_no=S1";

    /**
     * Stores the state code and description that doPay's flow reports when it ends.
     */
    private final PayCallBack callBack = new PayCallBack() {
        @Override
        public void onPayResult(int stateCode, String payDesc) {
            code = stateCode;
            state = payDesc;
        }

        @Override
        public boolean isHideLoadingDialog() {
            return false;
        }
    };

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        resetWallet(app);
        WalletServerStub.Settings s = new WalletServerStub.Settings();
        s.orders.put("A100", 1250L);
        s.bduss = "U1";
        s.trueName = "张三";
        s.certificateCode = "11010519491231002X";
        s.payPassword = "135790";
        // A balance of 5000 covers the 1250 order, so the default path pays from the balance
        // (pay_type 1).
        s.balance = 5000;
        s.goodsName = "月卡";
        s.cards.put(DEBIT, new WalletServerStub.Card("工商银行", 2, PHONE));
        s.cards.get(DEBIT).bound = true;
        // Started after all settings are made; tests that change server.settings later must do so
        // before welcome().
        server = WalletServerStub.start(s);
        HostConfig.getInstance().setWalletHosts(server.host(), server.host());
    }

    /** The managers keep the first Context of the process; each test has a fresh application, on Wi-Fi. */
    public static void resetWallet(Application app) throws Exception {
        // CacheDatabase's instance is read by reflection; if one exists, its open SQLiteOpenHelper
        // is closed before the instance is cleared below.
        Field db = CacheDatabase.class.getDeclaredField("instance");
        db.setAccessible(true);
        if (db.get(null) != null) {
            Field helper = CacheDatabase.class.getDeclaredField("dbHelper");
            helper.setAccessible(true);
            ((android.database.sqlite.SQLiteOpenHelper) helper.get(db.get(null))).close();
        }
        // Each pair names a class and one of its static fields. set(null, ...) writes the static
        // value: FALSE for the boolean flag, null for the others, so each is built again from the
        // new application.
        for (Object[] f : new Object[][] {{CacheManager.class, "instance"}, {CacheManager.class, "mainHandler"},
                {CacheDatabase.class, "instance"}, {Account.class, "instance"}, {NetworkSender.class, "prepared"},
                {PayDataManager.class, "instance"}, {PasswordUtil.class, "instance"}}) {
            Field field = ((Class<?>) f[0]).getDeclaredField((String) f[1]);
            field.setAccessible(true);
            // A primitive boolean field cannot take null, so it is given Boolean.FALSE, which
            // unboxes.
            field.set(null, field.getType() == boolean.class ? Boolean.FALSE : null);
        }
        // A connected Wi-Fi network, named as a device names it (the pay statistics read the name).
        NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        // The type name is written into the private field, because the shadow's factory takes no
        // name argument.
        Field typeName = NetworkInfo.class.getDeclaredField("mTypeName");
        typeName.setAccessible(true);
        typeName.set(wifi, "WIFI");
        // The application's ConnectivityManager now reports this Wi-Fi network as the active one.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(wifi);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** The app's call, with its login; the welcome screen fetches the order. */
    private Activity welcome() {
        // userType and tokenValue form the login map; U1 matches the server's bduss.
        Map<String, String> login = new HashMap<String, String>();
        login.put("userType", "0");
        login.put("tokenValue", "U1");
        BaiduPay.getInstance().doPay(app, order, callBack, login);
        Intent welcome = shadowOf(app).getNextStartedActivity();
        // doPay must start WelcomeActivity first, and it is built from the Intent doPay sent.
        assertEquals(WelcomeActivity.class.getName(), welcome.getComponent().getClassName());
        return Robolectric.buildActivity(WelcomeActivity.class, welcome).setup().get();
    }

    /** The welcome screen opens the password screen. */
    private PwdPayActivity startPay() throws Exception {
        return Robolectric.buildActivity(PwdPayActivity.class, next(welcome(), PwdPayActivity.class)).setup().get();
    }

    /** Waits (answering the requests on the way) for the screen to open the next one. */
    public static Intent next(Activity from, Class<?> screen) throws InterruptedException {
        Intent started = null;
        // At most 500 tries with a 20 ms sleep each, about 10 seconds, before the nothing-opened
        // assertion fails.
        for (int i = 0; i < 500 && started == null; i++) {
            // Idling first runs the callbacks posted to the main looper, which may start the next
            // activity.
            ShadowLooper.idleMainLooper();
            started = shadowOf(from).getNextStartedActivity();
            if (started == null) {
                Thread.sleep(20);
            }
        }
        assertNotNull("nothing opened", started);
        // Checks that the activity started is the screen the caller expects, not just any
        // activity.
        assertEquals(screen.getName(), started.getComponent().getClassName());
        return started;
    }

    /**
     * Runs check after idling the main looper and retries on AssertionError; try 501 (i == 500)
     * rethrows it. Other exceptions end the wait at once.
     */
    static void await(Runnable check) throws InterruptedException {
        for (int i = 0; ; i++) {
            ShadowLooper.idleMainLooper();
            try {
                check.run();
                return;
            } catch (AssertionError e) {
                if (i == 500) {
                    throw e;
                }
                Thread.sleep(20);
            }
        }
    }

    private static void pay(PwdPayActivity screen, String pwd) throws Exception {
        // Past the screens' double-tap guard (500 ms since the last tap).
        Field lastClick = BaseActivity.class.getDeclaredField("sLastClickTime");
        lastClick.setAccessible(true);
        // The static last-tap time is zeroed so the tap below is not dropped as a double tap.
        lastClick.set(null, 0L);
        screen.pwdInputBox.setText(pwd);
        // The pay button must be enabled once the password is typed.
        assertTrue(screen.btnPay.isEnabled());
        screen.btnPay.performClick();
    }

    /** The result screen's Done hands the state to the app. */
    private JSONObject done(Activity screen) throws Exception {
        // Waits for the result screen, then taps its Done button, which calls onPayResult.
        Activity result = Robolectric.buildActivity(PayResultActivity.class, next(screen, PayResultActivity.class))
                .setup().get();
        result.findViewById(ResourceHelper.getId(result, "pay_result_done")).performClick();
        // state is the payDesc string from onPayResult, parsed as JSON.
        return new JSONObject(state);
    }

    @Test
    public void balancePayWithThePasswordReportsTheStateToTheApp() throws Exception {
        // The order is marked paid before paying, so no polling step is needed.
        server.markPaid("A100");
        PwdPayActivity screen = startPay();
        pay(screen, "135790");
        JSONObject paid = done(screen);
        assertEquals(0, code);
        assertEquals(0, paid.getInt("statecode"));
        assertEquals("A100", paid.getJSONObject("content").getString("order_no"));
        assertTrue(paid.getJSONObject("content").getString("notify").contains("order_no=A100"));
        // pay_type 1 is what a balance payment sends.
        assertEquals("1", server.lastParams("/_u/cashdesk/wireless_pay").get("pay_type"));
    }

    @Test
    public void wrongPasswordShowsTheServersMessageAndCanBeTypedAgain() throws Exception {
        server.markPaid("A100");
        final PwdPayActivity screen = startPay();
        pay(screen, "000000");
        final TextView tip = (TextView) screen.findViewById(ResourceHelper.getId(screen, "error_tip"));
        await(new Runnable() {
            @Override
            public void run() {
                assertEquals("支付密码错误，还可以输入2次", tip.getText().toString());
            }
        });
        assertEquals(View.VISIBLE, screen.errorArea.getVisibility());
        // A wrong password clears the box; code stays -1 because nothing is reported until the
        // payment ends.
        assertEquals("", screen.pwdInputBox.getPwd());
        assertEquals(-1, code);

        pay(screen, "135790");
        assertEquals(0, done(screen).getInt("statecode"));
    }

    @Test
    public void boundCardPaysWithTheSmsCode() throws Exception {
        order = "order_no=A100"; // the merchant's sp_no is optional
        // A balance of 0 makes the bound card pay, and needSmsToPay sends the flow to the SMS
        // screen.
        server.settings.balance = 0;
        server.settings.cards.get(DEBIT).needSmsToPay = true;
        PwdPayActivity screen = startPay();
        pay(screen, "135790");
        final PwdPaySmsActivity sms = Robolectric.buildActivity(PwdPaySmsActivity.class,
                next(screen, PwdPaySmsActivity.class)).setup().get();
        await(new Runnable() {
            @Override
            public void run() {
                // The tip masks PHONE, keeping its first three and last four digits.
                assertEquals("验证码已发送至手机138****5678", sms.tipView.getText().toString());
            }
        });
        ((TextView) sms.findViewById(ResourceHelper.getId(sms, "ebpay_message_vcode_id"))).setText(server.lastSmsCode(PHONE));
        sms.findViewById(ResourceHelper.getId(sms, "next_btn")).performClick();
        // The card payment is accepted; its state is queried until the bank has paid it.
        await(new Runnable() {
            @Override
            public void run() {
                assertNotNull(sms.mQueryTimer);
            }
        });
        server.markPaid("A100");
        // Advances the main looper's clock 3 seconds so the query timer fires and sees the order
        // paid.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        JSONObject paid = done(sms);
        assertEquals(0, paid.getInt("statecode"));
        // pay_type 2 marks the card payment, unlike the 1 of a balance payment.
        assertEquals("2", server.lastParams("/_u/cashdesk/wireless_pay").get("pay_type"));
    }

    @Test
    public void shortBalanceOffersToPayTheRestByCard() throws Exception {
        // An order of 20000 against a balance of 8000: the dialog shows 8000/100 = 80.00 and
        // (20000 − 8000)/100 = 120.00.
        server.settings.orders.put("A100", 20000L);
        server.settings.balance = 8000;
        // With no bound card, the rest must go to a card that is not yet bound.
        server.settings.cards.get(DEBIT).bound = false;
        Activity w = welcome();
        await(new Runnable() {
            @Override
            public void run() {
                assertTrue(ShadowDialog.getLatestDialog() instanceof MessageDialog);
            }
        });
        Dialog shortBalance = ShadowDialog.getLatestDialog();
        assertEquals("钱包余额80.00元不足，是否用银行卡支付剩余的120.00元？", ((TextView) shortBalance
                .findViewById(ResourceHelper.getId(w, "ebpay_dialog_message"))).getText().toString());
        // Agreeing to pay the rest by card opens PwdCheckActivity and leaves balance payment
        // enabled for the balance part.
        shortBalance.findViewById(ResourceHelper.getId(w, "ebpay_dialog_positive_btn")).performClick();
        // The rest is paid by a card: the password is checked before one is chosen.
        next(w, PwdCheckActivity.class);
        assertTrue(PayDataManager.getInstance().isBalancePayEnabled());
    }

    @Test
    public void leavingThePasswordScreenReportsCancel() throws Exception {
        PwdPayActivity screen = startPay();
        screen.findViewById(ResourceHelper.getId(screen, "btn_close")).performClick();
        // The close button asks for confirmation; its positive button leaves and reports code 2.
        ShadowDialog.getLatestDialog().findViewById(ResourceHelper.getId(screen, "ebpay_dialog_positive_btn")).performClick();
        assertEquals(2, code);
        assertEquals(2, new JSONObject(state).getInt("statecode"));
        // The cancel state also names the order in content.order_no.
        assertEquals("A100", new JSONObject(state).getJSONObject("content").getString("order_no"));
    }
}
