package com.baidu.android.pay.util;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.baidu.android.pay.Constants;
import com.baidu.android.pay.util.codec.MD5;

import java.security.SecureRandom;

/**
 * The payment password. The password never leaves the device as typed: handlePwdSimple gives its
 * digest, and handlePwd binds that digest to a one-time seed (sent encrypted beside it), so the
 * server, which keeps the digest, can check it. The singleton also runs the password screens:
 * checkPwd has the user type the password and checks it with the server, setPwd has a new one
 * typed twice and sent, editPwd checks the old one and sets a new one; the screens report back through the *Succeed / *Fail methods, which pass
 * the outcome to the listener that started them.
 */
public final class PasswordUtil {

    /** The password screens read here what they are for: 1 check, 2 set, 3 change. */
    public static final String EXTRA_FROM = "pwd_from";

    /**
     * Screens are named by string, so this class refers to no ui class.
     */
    private static final String CHECK_SCREEN = "com.baidu.android.pay.ui.PwdCheckActivity";

    private static final String SET_SCREEN = "com.baidu.android.pay.ui.PwdSetActivity";

    private static final String PAY_SCREEN = "com.baidu.android.pay.ui.PwdPayActivity";

    /**
     * One shared SecureRandom gives every seed.
     */
    private static final SecureRandom RANDOM = new SecureRandom();

    private static PasswordUtil instance;

    /**
     * Each flow holds one listener. Starting the flow again replaces the one waiting, which then
     * never hears back.
     */
    private PwdListener checkListener;

    private PwdListener setListener;

    private PwdListener editListener;

    /** Told how a password screen ended: onSucceed gets the password typed. */
    public interface PwdListener {
        void onSucceed(String pwd);

        void onFail();
    }

    private PasswordUtil() {
    }

    public static synchronized PasswordUtil getPassWordInstance() {
        // Lazily built; synchronized so two threads cannot make two instances.
        if (instance == null) {
            instance = new PasswordUtil();
        }
        return instance;
    }

    /** A fresh one-time seed: 16 hex digits. */
    public static String getSeed() {
        StringBuilder seed = new StringBuilder();
        for (int i = 0; i < 16; i++) {
            // Each draw gives one lower-case hex digit, so the seed carries 16 × 4 = 64 random
            // bits.
            seed.append(Character.forDigit(RANDOM.nextInt(16), 16));
        }
        return seed.toString();
    }

    /** The password's digest, as the server keeps it. */
    public static String handlePwdSimple(String pwd) {
        return MD5.toMD5(pwd);
    }

    /** The password's digest bound to the seed: md5(digest + seed). */
    public static String handlePwd(String pwd, String seed) {
        // The seed is appended to the digest and hashed again, e.g. md5(md5("123456") + seed); a
        // new seed gives a different value for the same password.
        return MD5.toMD5(handlePwdSimple(pwd) + seed);
    }

    /** Opens the check screen (with the activity's extras) and tells the listener how it ended. */
    public void checkPwd(Activity activity, PwdListener listener) {
        checkListener = listener;
        start(activity, activity.getIntent().getExtras(), CHECK_SCREEN, 1);
    }

    /** The server accepted the password typed on the check screen. */
    public void checkPwdSucceed(String pwd) {
        // The listener is cleared before it is called, so each flow reports once, and a callback
        // that starts a new check keeps its own new listener.
        PwdListener listener = checkListener;
        checkListener = null;
        if (listener != null) {
            listener.onSucceed(pwd);
        }
    }

    public void checkPwdFail(String reason) {
        LogUtil.d("PasswordUtil", "password check failed: " + reason);
        PwdListener listener = checkListener;
        checkListener = null;
        if (listener != null) {
            listener.onFail();
        }
    }

    /**
     * Opens the check screen for a password change (with the activity's extras): the old password
     * is checked, the new one typed twice and sent; the listener gets the new one.
     */
    public void editPwd(Activity activity, PwdListener listener) {
        editListener = listener;
        start(activity, activity.getIntent().getExtras(), CHECK_SCREEN, 3);
    }

    public void editPwdSucceed(String pwd) {
        PwdListener listener = editListener;
        editListener = null;
        if (listener != null) {
            listener.onSucceed(pwd);
        }
    }

    /** The password change was left; the old password stays. */
    public void editPwdFail() {
        LogUtil.d("PasswordUtil", "password not changed");
        PwdListener listener = editListener;
        editListener = null;
        if (listener != null) {
            listener.onFail();
        }
    }

    /** Opens the screens that set a new password, with the given extras (the bind info). */
    public void setPwd(Activity activity, Bundle extras, PwdListener listener) {
        setListener = listener;
        start(activity, extras, SET_SCREEN, 2);
    }

    public void setPwdSucceed(String pwd) {
        PwdListener listener = setListener;
        setListener = null;
        if (listener != null) {
            listener.onSucceed(pwd);
        }
    }

    public void setPwdFail() {
        PwdListener listener = setListener;
        setListener = null;
        if (listener != null) {
            listener.onFail();
        }
    }

    /**
     * A forgotten password was set anew through a card: the bind screens close, and a check that
     * was waiting for the old password takes the new one. Where none waits, the reset began on the
     * pay screen, which closed then: it opens again with the order the bind flow kept.
     */
    public void forgetPasswdSucceed(Activity activity, String pwd) {
        // The broadcast goes out first so the bind screens close before anything else opens.
        activity.sendBroadcast(new Intent(Constants.ACTION_BACK));
        // This must be read before checkPwdSucceed clears it: no waiting check means the pay
        // screen has to be opened again.
        if (checkListener == null) {
            // The pay screen gets 0, none of the password-screen values.
            start(activity, activity.getIntent().getExtras(), PAY_SCREEN, 0);
        }
        // Without a waiting check this call does nothing.
        checkPwdSucceed(pwd);
    }

    private static void start(Activity activity, Bundle extras, String screen, int from) {
        Intent intent = new Intent().setClassName(activity, screen);
        if (extras != null) {
            // The extras are copied first, so the EXTRA_FROM put after them wins over any
            // "pwd_from" they carry.
            intent.putExtras(extras);
        }
        intent.putExtra(EXTRA_FROM, from);
        // This is not started for a result; the screens report through the *Succeed and *Fail
        // calls.
        activity.startActivity(intent);
    }
}
