package com.example.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.ViewGroup;
import android.widget.TextView;

import com.baidu.android.pay.config.HostConfig;
import com.baidu.android.pay.resource.ResourceHelper;
import com.baidu.android.pay.stub.WalletServerStub;
import com.baidu.android.pay.ui.LoginActivity;
import com.baidu.android.pay.view.MessageDialog;

import java.lang.reflect.Field;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;

/**
 * Start of the wallet SDK: the wallet server stand-in (one user with a payment password and a
 * balance, the order -Dorder of 12.50) and the login stand-in's user; WalletHostActivity pays the
 * order, and the user here signs in, types the payment password and pays, then leaves. It prints
 * each screen that opens, what the server answers, and what the app's callback receives.
 */
@RunWith(RobolectricTestRunner.class)
public class WalletStartRun {

    @Test
    public void run() throws Exception {
        String order = System.getProperty("order", "A100");
        WalletServerStub.Settings s = new WalletServerStub.Settings();
        // The amount is in hundredths: 1250 is the 12.50 order.
        s.orders.put(order, 1250L);
        s.bduss = "U1";
        s.displayName = "wallet user";
        s.payPassword = "135790";
        s.balance = 5000;
        s.goodsName = "example goods";
        WalletServerStub server = WalletServerStub.start(s);
        HostConfig.getInstance().setWalletHosts(server.host(), server.host());
        LoginActivity.tokenValue = "U1";
        // A connected Wi-Fi network, named as a device names it.
        Context app = RuntimeEnvironment.getApplication();
        NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        // newInstance takes no type name, so the private field is set by reflection and
        // getTypeName() then returns "WIFI".
        Field typeName = NetworkInfo.class.getDeclaredField("mTypeName");
        typeName.setAccessible(true);
        typeName.set(wifi, "WIFI");
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(wifi);
        try {
            Activity host = Robolectric.buildActivity(WalletHostActivity.class,
                    new Intent().putExtra("order", "order_no=" + order)).setup().get();
            // The first screen the host opens is the login screen.
            Activity login = open(host);
            ((ViewGroup) ((ViewGroup) login.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(1).performClick();
            // After login the host opens a screen, and that screen opens the pay screen. Both hops
            // are waited for.
            Activity pay = open(open(host));
            ((TextView) pay.findViewById(ResourceHelper.getId(pay, "pwdInputBox"))).setText(s.payPassword);
            pay.findViewById(ResourceHelper.getId(pay, "btn_pay")).performClick();
            Dialog answer = null;
            // This waits up to 500 rounds of 20 ms, about 10 s, for the reply dialog. If it never
            // shows, answer is null or another dialog and the next line fails.
            for (int i = 0; i < 500 && !(answer instanceof MessageDialog && answer.isShowing()); i++) {
                ShadowLooper.idleMainLooper();
                answer = ShadowDialog.getLatestDialog();
                Thread.sleep(20);
            }
            System.out.println("server answers: "
                    + ((TextView) answer.findViewById(ResourceHelper.getId(pay, "ebpay_dialog_message"))).getText());
            answer.dismiss();
            // btn_close brings up a dialog, and its positive button is pressed to leave.
            pay.findViewById(ResourceHelper.getId(pay, "btn_close")).performClick();
            ShadowDialog.getLatestDialog().findViewById(ResourceHelper.getId(pay, "ebpay_dialog_positive_btn")).performClick();
        } finally {
            server.stop();
        }
    }

    /** Waits for the screen to open the next one, prints its name and starts it. */
    private static Activity open(Activity from) throws Exception {
        // This waits 500 rounds of 20 ms, about 10 s. Each round first runs queued main-looper
        // work, so a start posted there is seen.
        for (int i = 0; i < 500; i++) {
            ShadowLooper.idleMainLooper();
            Intent next = shadowOf(from).getNextStartedActivity();
            if (next != null) {
                System.out.println("opens " + next.getComponent().getShortClassName());
                // The next screen is built from the started intent itself, so it receives that
                // intent's extras.
                return (Activity) Robolectric.buildActivity(Class.forName(next.getComponent().getClassName())
                        .asSubclass(Activity.class), next).setup().get();
            }
            Thread.sleep(20);
        }
        throw new AssertionError("nothing opened from " + from);
    }
}
