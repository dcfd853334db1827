package com.example.host;

import android.app.Activity;
import android.os.Bundle;

import com.baidu.android.pay.BaiduPay;
import com.baidu.android.pay.PayCallBack;

/** A pretend app that pays an order (extra "order", the order text) with the wallet SDK and prints the result. */
public class WalletHostActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The extra is handed to the SDK as it stands; WalletStartRun sets it to "order_no="
        // followed by the order id.
        BaiduPay.getInstance().doPay(this, getIntent().getStringExtra("order"), new PayCallBack() {
            @Override
            public void onPayResult(int stateCode, String payDesc) {
                // Printing is the only handling of the result, so the start run reads the pay
                // state from standard output.
                System.out.println("PayCallBack.onPayResult(" + stateCode + ", " + payDesc + ")");
            }

            @Override
            public boolean isHideLoadingDialog() {
                return false;
            }
        });
    }
}
