/*
 * Reads the status and error text from the intent, then fills the result view: success shows the
 * paid amount, and any other status colours the mark and shows the error text. The done button and
 * back both call report.
 */
package com.baidu.android.pay.ui;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.baidu.android.pay.resource.ResourceHelper;

/**
 * Outcome of a payment: "pay_result_status" 0 paid (with the amount), 6 failed (with
 * "pay_result_error"). Done, or back, hands the outcome and its "pay_result_content" to the app:
 * success, or error 6.
 */
public class PayResultActivity extends BasePayActivity {

    private int mStatus;

    private String mError;

    @Override
    protected boolean initData(Bundle savedInstanceState) {
        super.initData(savedInstanceState);
        // A missing status counts as success, so the paid view is the default.
        mStatus = getIntent().getIntExtra("pay_result_status", PAY_STATUS_SUCCESS);
        mError = getIntent().getStringExtra("pay_result_error");
        return true;
    }

    @Override
    protected void initView(String layoutName) {
        super.initView("ebpay_activity_pay_result");
        setTitleText("ebpay_pay_result_title");
        View mark = findViewById(ResourceHelper.getId(this, "pay_result_mark"));
        TextView tip = (TextView) findViewById(ResourceHelper.getId(this, "pay_result_tip"));
        TextView detail = (TextView) findViewById(ResourceHelper.getId(this, "pay_result_detail"));
        // Every status other than PAY_STATUS_SUCCESS takes the failure branch, not just 6.
        if (mStatus == PAY_STATUS_SUCCESS) {
            tip.setText(ResourceHelper.getString(this, "ebpay_pay_success"));
            // The amount is mPrice turned into a BigDecimal by priceToBigDecimal and put into the
            // ebpay_pay_result_amount format.
            detail.setText(String.format(ResourceHelper.getString(this, "ebpay_pay_result_amount"),
                    priceToBigDecimal(mPrice).toString()));
        } else {
            mark.setBackgroundColor(ResourceHelper.getColor(this, "ebpay_pay_failure"));
            tip.setText(ResourceHelper.getString(this, "ebpay_pay_fail"));
            // A null or empty error leaves the detail line blank.
            detail.setText(TextUtils.isEmpty(mError) ? "" : mError);
        }
        findViewById(ResourceHelper.getId(this, "pay_result_done")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                report();
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Back reports the same outcome as the done button instead of only closing.
        report();
    }

    final void report() {
        if (mStatus == PAY_STATUS_SUCCESS) {
            callBackClientSuccess(mPayContent);
        } else {
            callBackClientError(PAY_STATUS_ERROR, mPayContent);
        }
    }
}
