/*
 * Checks that Result pulls resultStatus out of a PayTask answer and gives an empty string when it
 * cannot.
 */
package com.fentenix.pay.channel.alipay;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import com.alipay.sdk.app.PayTask;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ResultTest {

    @Test
    public void payAnswerGivesNotCompletedStatus() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        String answer = new PayTask(activity).pay("partner=\"p\"&out_trade_no=\"1\"&total_fee=\"0.01\"");
        // The library's PayTask, unshadowed under Robolectric, answers status 6002; AliPayTest's
        // first test pays against that answer.
        assertEquals("6002", new Result(answer).getResultStatus());
    }

    @Test
    public void statusIsNeverNull() {
        assertEquals("", new Result(null).getResultStatus());
        assertEquals("", new Result("garbage").getResultStatus());
        // The semicolon inside the memo braces does not split a field, and the status is found
        // though it is not first.
        assertEquals("6001", new Result("memo={a;b};resultStatus={6001};result={}").getResultStatus());
    }
}
