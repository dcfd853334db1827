/*
 * Drives the card-binding and payment-password screens under Robolectric, from BaiduPay.doPay
 * through WelcomeActivity to the bind, password-set, password-check and result screens, against a
 * WalletServerStub built from the shared Settings s. setUp resets the wallet's process-wide state
 * and seeds s with order A100 and three cards. Each test then calls startPay or walletUser, which
 * start the server from s, so every change to s must come before that call. The class is its own
 * PayCallBack and PwdListener, and its fields hold the code and password the assertions read. open
 * waits for the screen the previous one started, and fill types into fields and taps a button.
 */
package com.baidu.android.pay.ui;

import static org.junit.Assert.*;
import static com.baidu.android.pay.ui.WalletPayTest.await;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.*;
import android.widget.TextView;

import com.baidu.android.pay.BaiduPay;
import com.baidu.android.pay.PayCallBack;
import com.baidu.android.pay.config.HostConfig;
import com.baidu.android.pay.resource.ResourceHelper;
import com.baidu.android.pay.stub.WalletServerStub;
import com.baidu.android.pay.util.PasswordUtil;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Collections;
import java.util.Map;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.*;

/** Binding a card (and paying with it) and the payment password screens, against the wallet server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class WalletBindTest implements PasswordUtil.PwdListener, PayCallBack {
    /**
     * These are the keys seeded into s.cards in setUp. CREDIT is seeded with type 1 and the other
     * two with type 2. walletUser binds only DEBIT, so DEBIT2 is still unbound when
     * cardIsBoundWithoutPaying binds it.
     */
    private static final String DEBIT = "6222020000001234", DEBIT2 = "6222020000004321", CREDIT = "4367420000005678",
            PHONE = "13812345678", ID = "11010519491231002X";

    /**
     * The server keeps working on this same object: tests read s.cards after a flow to see which
     * cards it marked bound.
     */
    private final WalletServerStub.Settings s = new WalletServerStub.Settings();
    private WalletServerStub server;
    /**
     * Stays -1 until onPayResult runs; the assertions expect 0 after a paid or bound flow.
     */
    private int code = -1;
    /**
     * Set by onSucceed to the password the flow returned, or to "failed" by onFail.
     */
    private String pwd;

    @Before
    public void setUp() throws Exception {
        // Cleared before seeding, so no cache or singleton from an earlier test's Context
        // survives.
        WalletPayTest.resetWallet(RuntimeEnvironment.getApplication());
        s.orders.put("A100", 1250L);
        s.bduss = "U1";
        for (String card : new String[] {DEBIT, DEBIT2, CREDIT}) {
            // All three cards share PHONE, so lastSmsCode(PHONE) finds the SMS code whichever card
            // the test binds.
            s.cards.put(card, new WalletServerStub.Card("工商银行", CREDIT.equals(card) ? 1 : 2, PHONE));
        }
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** The app pays the order; the screen the welcome screen opens. */
    private <T extends Activity> T startPay(Class<T> screen) throws Exception {
        // Started here rather than in setUp so that walletUser can change s first.
        server = WalletServerStub.start(s);
        return startPay(server, this, screen);
    }

    /**
     * bindForm passes a null app, so that flow has no PayCallBack.
     */
    private static <T extends Activity> T startPay(WalletServerStub server, PayCallBack app, Class<T> screen)
            throws Exception {
        // Both wallet hosts point at the local server, so every request the screens send reaches
        // it.
        HostConfig.getInstance().setWalletHosts(server.host(), server.host());
        // The token U1 matches the s.bduss seeded in setUp.
        BaiduPay.getInstance().doPay(RuntimeEnvironment.getApplication(), "order_no=A100&sp_no=S1", app,
                Collections.singletonMap("tokenValue", "U1"));
        // doPay starts WelcomeActivity through the application, so its Intent is taken from the
        // application's shadow.
        Intent welcome = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // setup() runs the create, start and resume steps, so the welcome screen sends its order
        // request before open waits for it to start screen.
        return open(Robolectric.buildActivity(WelcomeActivity.class, welcome).setup().get(), screen);
    }

    /** A new user pays order A100 with a card of the type (1 credit, 2 debit): the form after its number. */
    public static <T extends Activity> T bindForm(WalletServerStub server, int type, Class<T> screen) throws Exception {
        // Type 1 picks CREDIT; any other value picks DEBIT.
        String card = type == 1 ? CREDIT : DEBIT;
        // The server belongs to the caller, so the reset order and card are put on its own
        // settings rather than on s.
        WalletPayTest.resetWallet(RuntimeEnvironment.getApplication());
        server.settings.orders.put("A100", 1250L);
        server.settings.cards.put(card, new WalletServerStub.Card("工商银行", type, PHONE));
        BindFirstActivity first = startPay(server, null, BindFirstActivity.class);
        fill(first, "next_btn", "ebpay_card_no_id", card);
        return open(first, screen);
    }

    /** A wallet user with the password 135790 and a bound debit card, paying by card. */
    private PwdPayActivity walletUser() throws Exception {
        s.trueName = "张三";
        s.certificateCode = ID;
        s.payPassword = "135790";
        s.cards.get(DEBIT).bound = true;
        return startPay(PwdPayActivity.class);
    }

    private static <T extends Activity> T open(Activity from, Class<T> screen) throws Exception {
        // next asserts that the activity started is screen, and setup() brings the new screen to
        // resumed.
        return Robolectric.buildActivity(screen, WalletPayTest.next(from, screen)).setup().get();
    }

    private static <V extends View> V view(Activity a, String id) {
        // The resource name is resolved at run time and cast unchecked, so the caller's V must
        // match the view's real class.
        return (V) a.findViewById(ResourceHelper.getId(a, id));
    }

    private static String text(Activity a, String id) {
        return ((TextView) view(a, id)).getText().toString();
    }

    /** Types the texts into the fields (id, text, ...), then taps the button (past the double-tap guard). */
    private static void fill(Activity a, String button, String... fields) throws Exception {
        // fields come in pairs (id, text); an odd count reads past the end of the array.
        for (int i = 0; i < fields.length; i += 2) {
            ((TextView) view(a, fields[i])).setText(fields[i + 1]);
        }
        // The guard reads a static time, so zeroing it makes each tap look far from the last one.
        Field lastClick = BaseActivity.class.getDeclaredField("sLastClickTime");
        lastClick.setAccessible(true);
        lastClick.set(null, 0L);
        // A null button is passed for password boxes, which these tests advance without tapping
        // anything.
        if (button != null) {
            // The button id is the assertion message, so a disabled button is named in the
            // failure.
            assertTrue(button, view(a, button).isEnabled());
            view(a, button).performClick();
        }
    }

    /** The holder's name, id number and phone; the SMS code screen opens. */
    private static BindThirdActivity holder(Activity second) throws Exception {
        fill(second, "next_btn", "ebpay_true_name_id", "张三", "id_card", ID, "ebpay_mobile_phone_id", PHONE);
        return open(second, BindThirdActivity.class);
    }

    private void smsCode(BindThirdActivity third) throws Exception {
        // Types the code the server last sent to PHONE and taps next.
        fill(third, "next_btn", "ebpay_message_vcode_id", server.lastSmsCode(PHONE));
    }

    /** The card payment is accepted and queried until the bank paid; the result screen reports it. */
    private void paid(final BasePayActivity screen) throws Exception {
        // A non-null query timer means the card payment was accepted and polling began; the order
        // is marked paid only after that.
        await(() -> assertNotNull(screen.mQueryTimer));
        server.markPaid("A100");
        // Advances the main looper's clock by 3 seconds so the query timer fires and finds the
        // order paid.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        Activity result = open(screen, PayResultActivity.class);
        view(result, "pay_result_done").performClick();
        // Done hands the result to this class's onPayResult, where 0 means paid.
        assertEquals(0, code);
    }

    public void onPayResult(int stateCode, String payDesc) {
        code = stateCode;
    }

    public boolean isHideLoadingDialog() {
        return false;
    }

    public void onSucceed(String pwd) {
        this.pwd = pwd;
    }

    public void onFail() {
        pwd = "failed";
    }

    @Test
    public void debitCardIsBoundAndPaysWithANewPasswordTypedTwiceBadInputRefused() throws Exception {
        BindFirstActivity first = startPay(BindFirstActivity.class);
        // This number is not seeded in s.cards, so the server answers with the message the dialog
        // must show.
        fill(first, "next_btn", "ebpay_card_no_id", "6222029999999999");
        await(() -> assertEquals("暂不支持该银行卡", first.mDialogMsg));
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        fill(first, "next_btn", "ebpay_card_no_id", DEBIT);
        Activity second = open(first, BindSecondActivity.class);
        // This id number differs from ID only in its last character and is refused on the screen,
        // so no card_check request reaches the server.
        fill(second, "next_btn", "ebpay_true_name_id", "张三", "id_card", "110105194912310021", "ebpay_mobile_phone_id", PHONE);
        View toast = ShadowToast.getLatestToast().getView();
        assertEquals("请输入正确的身份证号码", ((TextView) toast.findViewById(android.R.id.message)).getText().toString());
        assertNull(server.lastParams("/_u/wireless/card_check/"));

        BindThirdActivity third = holder(second);
        smsCode(third);
        PwdSetActivity set = open(third, PwdSetActivity.class);
        fill(set, null, "pwdInputBox", "246810");
        PwdConfirmActivity confirm = open(set, PwdConfirmActivity.class);
        // A different confirmation shows an error and keeps the done button disabled; a matching
        // one then submits.
        fill(confirm, null, "pwdInputBox", "246811");
        assertEquals("两次输入的密码不一致，请重新输入", text(confirm, "error_tip"));
        assertFalse(confirm.mDoneButton.isEnabled());
        fill(confirm, "submit_btn", "pwdInputBox", "246810");
        paid(confirm);
        assertTrue(s.cards.get(DEBIT).bound);
        // The password set during binding is sent with the card payment as mobile_pass.
        assertTrue(server.lastParams("/_u/cashdesk/wireless_pay").containsKey("mobile_pass"));
    }

    @Test
    public void creditCardWithExpiryAndCvvIsBoundAndPays() throws Exception {
        PwdPayActivity pwdPay = walletUser();
        ViewGroup cards = view(pwdPay, "tip_list_layout");
        // The first entry of the list is tapped before the last one.
        cards.getChildAt(0).performClick();
        cards.getChildAt(cards.getChildCount() - 1).performClick(); // a new card
        BindFirstActivity first = open(pwdPay, BindFirstActivity.class);
        fill(first, "next_btn", "ebpay_card_no_id", CREDIT);
        Activity second = open(first, BindSecondCreditAcitvity.class);
        // Expiry and CVV are typed for a credit card; the pay request is later checked for
        // valid_date and cvv2.
        fill(second, "next_btn", "valid_data", "1228", "ebpay_cvv2_id", "123", "ebpay_mobile_phone_id", PHONE);
        BindThirdActivity third = open(second, BindThirdActivity.class);
        smsCode(third);
        paid(third);
        Map<String, String> pay = server.lastParams("/_u/cashdesk/wireless_pay");
        assertTrue(pay.containsKey("cvv2") && pay.containsKey("valid_date") && s.cards.get(CREDIT).bound);
    }

    @Test
    public void cardIsBoundWithoutPaying() throws Exception {
        PwdPayActivity pwdPay = walletUser();
        // The extra starts the bind flow on its own, so it ends with code 0 and sends no
        // wireless_pay request.
        Intent bind = new Intent(pwdPay, BindFirstActivity.class).putExtra("bind_base_from", 1);
        BindFirstActivity first = Robolectric.buildActivity(BindFirstActivity.class, bind).setup().get();
        fill(first, "next_btn", "ebpay_card_no_id", DEBIT2);
        // walletUser already set a password, so after the SMS code no password screens open.
        smsCode(holder(open(first, BindSecondActivity.class)));
        await(() -> assertEquals(0, code));
        assertTrue(s.cards.get(DEBIT2).bound);
        assertNull(server.lastParams("/_u/cashdesk/wireless_pay"));
    }

    @Test
    public void forgottenPasswordIsResetFromThePayScreenWhichThenPaysWithTheNewOne() throws Exception {
        PwdPayActivity pwdPay = walletUser();
        // A wrong password makes the pay screen show its forgot-password link.
        fill(pwdPay, "btn_pay", "pwdInputBox", "000000");
        await(() -> assertEquals(View.VISIBLE, pwdPay.forgetPwd.getVisibility()));
        pwdPay.forgetPwd.performClick();
        BindFirstActivity first = open(pwdPay, BindFirstActivity.class);
        fill(first, "next_btn", "ebpay_card_no_id", DEBIT);
        BindThirdActivity third = holder(open(first, BindSecondActivity.class));
        smsCode(third);
        PwdSetActivity set = open(third, PwdSetActivity.class);
        fill(set, null, "pwdInputBox", "246810");
        fill(open(set, PwdConfirmActivity.class), "submit_btn", "pwdInputBox", "246810");
        // After the reset the bind screens close; the request is checked only once third is
        // finishing.
        await(() -> assertTrue(third.isFinishing()));
        assertNotNull(server.lastParams("/_u/wireless/reset_pass"));

        // Back on the pay screen of the same order, which pays with the new password.
        PwdPayActivity again = open(third, PwdPayActivity.class);
        fill(again, "btn_pay", "pwdInputBox", "246810");
        paid(again);
    }

    @Test
    public void passwordIsChangedThenCheckedWithTheNewOne() throws Exception {
        PwdPayActivity pwdPay = walletUser();
        // editPwd reports the new password to this listener through onSucceed.
        PasswordUtil.getPassWordInstance().editPwd(pwdPay, this);
        PwdCheckActivity check = open(pwdPay, PwdCheckActivity.class);
        fill(check, null, "pwdInputBox", "000000");
        // The wrong old password shows the server's error and the forgot link; the right one then
        // opens PwdSetActivity.
        await(() -> assertEquals("支付密码错误，还可以输入2次", text(check, "error_tip")));
        assertEquals(View.VISIBLE, check.mForgetPasswd.getVisibility());
        fill(check, null, "pwdInputBox", "135790");
        PwdSetActivity set = open(check, PwdSetActivity.class);
        fill(set, null, "pwdInputBox", "246810");
        fill(open(set, PwdConfirmActivity.class), "submit_btn", "pwdInputBox", "246810");
        await(() -> assertEquals("246810", pwd));
        // Cleared so that the next await cannot pass on the value left by editPwd.
        pwd = null;

        // checkPwd must accept the new password and pass it to onSucceed.
        PasswordUtil.getPassWordInstance().checkPwd(pwdPay, this);
        PwdCheckActivity check2 = open(pwdPay, PwdCheckActivity.class);
        fill(check2, null, "pwdInputBox", "246810");
        await(() -> assertEquals("246810", pwd));
    }
}
