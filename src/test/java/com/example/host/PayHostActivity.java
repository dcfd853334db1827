package com.example.host;

import android.app.Activity;
import android.os.Bundle;

import com.fentenix.interfaces.callback.IPayResultCallback;
import com.fentenix.sdk.main.FenteNix;

/**
 * A pretend app that starts the pay SDK with its app id (extra "appId") and pays an order (extra
 * "order", the app's order id) with it, printing what the callback receives.
 */
public class PayHostActivity extends Activity {
    /** The last result the callback received, as it was printed; null until then. */
    public String result;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // init runs before startPay, both in onCreate. A missing extra passes null, as
        // getStringExtra returns null when absent.
        FenteNix.init(this, FenteNix.PORTRAIT, getIntent().getStringExtra("appId"));
        FenteNix.startPay(this, getIntent().getStringExtra("order"), new IPayResultCallback() {
            @Override
            public void onPayResult(int resultCode, String signValue, String resultInfo) {
                // Stored before printing; PayStartRun polls this field, and it stays null if no
                // callback comes.
                result = "IPayResultCallback.onPayResult(" + resultCode + ", " + signValue + ", " + resultInfo + ")";
                System.out.println(result);
            }
        });
    }
}
