/*
 * Runs the pay SDK end to end in one Robolectric test that prints rather than asserts. It
 * registers disk space, starts PayServerStub and StatsCollectorStub, and points Config and
 * TraceSender at them. It then builds PayHostActivity from the system properties appId and order.
 * It waits while a loading dialog shows, then prints the server calls and the Cashier contents.
 * Next it either starts the activity that opened and backs out of it, answering the confirm
 * dialog, or reports a dialog or toast. Last, it pumps the statistics tracer thread until uploads
 * stop, prints the event ids received, and stops both servers in finally.
 */
package com.example.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.os.HandlerThread;
import android.widget.TextView;

import com.fentenix.R;
import com.fentenix.interfaces.bean.cashier.Cashier;
import com.fentenix.interfaces.network.protocol.schemas.Paytype_Schema;
import com.fentenix.stats.stub.StatsCollectorStub;
import com.fentenix.stats.trace.TraceSender;
import com.fentenix.stub.PayServerStub;
import com.fentenix.ui.widget.CommonDialog;
import com.fentenix.ui.widget.IPayLoadingDialog;
import com.fentenix.utils.Config;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

/**
 * Start of the pay SDK: the pay-server stand-in with its cashier (the order -Dorder at 10.00, paid
 * by Alipay, UnionPay or the wallet balance, one account) and the statistics collector stand-in;
 * PayHostActivity (app id -DappId) pays the order. It prints what the server reads, each screen
 * that opens and, as the user leaves the cashier, what the app's callback receives.
 */
@RunWith(RobolectricTestRunner.class)
public class PayStartRun {

    @Test
    public void run() throws Exception {
        // free space, where the statistics keep their file
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 50000, 50000);
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 100000, 50000, 50000);
        PayServerStub server = PayServerStub.start();
        server.loginName = "user1";
        server.balance = 2000;
        StatsCollectorStub collector = StatsCollectorStub.start();
        server.installKey(RuntimeEnvironment.getApplication());
        // Set before PayHostActivity is built, because its onCreate calls init and startPay
        // straight away.
        Config.apiUrl = server.url();
        Config.probeUrls = new String[] { server.url() };
        Config.statsUrl = collector.url();
        TraceSender.uploadUrl = collector.url();
        try {
            PayHostActivity host = Robolectric.buildActivity(PayHostActivity.class, new Intent()
                    .putExtra("appId", System.getProperty("appId", "3000123456"))
                    .putExtra("order", System.getProperty("order", "A100"))).setup().get();
            // Polls up to 500 times at 20 ms (about 10 s) while the latest dialog is a showing
            // IPayLoadingDialog; each round idles the main looper so work posted there from other
            // threads can run.
            for (int i = 0; i < 500 && ShadowDialog.getLatestDialog() instanceof IPayLoadingDialog
                    && ShadowDialog.getLatestDialog().isShowing(); i++) {
                Thread.sleep(20);
                ShadowLooper.idleMainLooper();
            }
            for (PayServerStub.Call call : server.calls()) {
                System.out.println("pay server reads " + call.path + " " + call.body());
            }
            Cashier cashier = Cashier.instance();
            StringBuilder types = new StringBuilder();
            // Each element is cast to Paytype_Schema; an element of any other type would throw
            // ClassCastException.
            for (Object type : cashier.getmFilterPaytypeSchema()) {
                types.append(' ').append(((Paytype_Schema) type).PayTypeDesc);
            }
            System.out.println("cashier: " + cashier.getTransID() + " " + cashier.getWaresName() + " "
                    + cashier.getFinalPay() + " fen, pay with" + types);
            // Pops the next intent the host started; null means no activity was opened.
            Intent next = shadowOf(host).getNextStartedActivity();
            if (next != null) {
                System.out.println("opens " + next.getComponent().getShortClassName()
                        + " (PAY_TYPE_MARK " + next.getIntExtra("PAY_TYPE_MARK", -1) + ")");
                // The activity class is loaded by the intent's class name and built with that same
                // intent, so its extras such as PAY_TYPE_MARK reach it.
                Activity hub = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName())
                        .asSubclass(Activity.class), next).setup().get();
                hub.onBackPressed(); // the user leaves the cashier and confirms
                ShadowLooper.idleMainLooper();
                answer("asks");
            } else if (host.result == null && !answer("shows")) {
                System.out.println("nothing opens" + (ShadowToast.getTextOfLatestToast() == null ? ""
                        : "; toast: " + ShadowToast.getTextOfLatestToast()));
            }
            // the uploads the statistics ask for (at init, and when the cashier closes), until none come
            for (int i = 0, seen = 0, still = 0; i < 250 && host.result != null && still < 50; i++) {
                // The tracer's HandlerThread has its own looper, which idling the main looper does
                // not drain, so its queue is idled through its shadow.
                for (Thread t : Thread.getAllStackTraces().keySet()) { // the statistics' tracer thread
                    if (t instanceof HandlerThread && t.getName().equals("paysdk.statistcs.Tracer")) {
                        shadowOf(((HandlerThread) t).getLooper()).idle();
                    }
                }
                Thread.sleep(20);
                still = collector.batches().size() == seen && seen > 0 ? still + 1 : 0;
                seen = collector.batches().size();
            }
            StringBuilder events = new StringBuilder();
            for (JSONObject batch : collector.batches()) {
                // Each batch carries an EventArray, and the eventId of every entry is appended in
                // arrival order.
                for (int i = 0; i < batch.getJSONArray("EventArray").length(); i++) {
                    events.append(' ').append(batch.getJSONArray("EventArray").getJSONObject(i).getString("eventId"));
                }
            }
            System.out.println("statistics collector receives" + events);
        } finally {
            server.stop();
            collector.stop();
        }
    }

    /** Prints a dialog that shows, with its message, and presses its positive button. */
    private static boolean answer(String verb) {
        // Returns false unless the latest dialog is a showing CommonDialog; otherwise it prints
        // the verb and the message, clicks positive, and idles the main looper.
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (!(dialog instanceof CommonDialog) || !dialog.isShowing()) {
            return false;
        }
        System.out.println(verb + " " + ((TextView) dialog.findViewById(R.id.tv_message)).getText());
        dialog.findViewById(R.id.b_positive_button).performClick();
        ShadowLooper.idleMainLooper();
        return true;
    }
}
