/*
 * Checks the JSON state string that PayResultHelper.buildPayState builds for a pay status. It also
 * checks that PayDataManager.exitBind broadcasts the exit action and drops the stored pay info.
 */
package com.baidu.android.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.baidu.android.pay.data.PayDataManager;
import com.baidu.android.pay.model.PayInfo;
import com.baidu.android.pay.model.PayStateContent;

import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PayResultHelperTest {

    @Test
    public void buildPayStateGivesTheCallersMessage() throws Exception {
        PayStateContent content = new PayStateContent();
        content.order_no = "A100";
        content.notify = "order_no=A100&pay_result=1";
        // Success maps to statecode 0 and copies the content's order_no and notify into a nested
        // content object.
        JSONObject state = new JSONObject(PayResultHelper.buildPayState(Constants.PAY_STATUS_SUCCESS, content));
        assertEquals(0, state.getInt("statecode"));
        assertEquals("A100", state.getJSONObject("content").getString("order_no"));
        assertEquals("order_no=A100&pay_result=1", state.getJSONObject("content").getString("notify"));

        // With null content the state has no content key; cancel maps to 2 and error to 6.
        JSONObject cancel = new JSONObject(PayResultHelper.buildPayState(Constants.PAY_STATUS_CANCEL, null));
        assertEquals(2, cancel.getInt("statecode"));
        assertFalse(cancel.has("content"));
        assertEquals(6, new JSONObject(PayResultHelper.buildPayState(Constants.PAY_STATUS_ERROR, content)).getInt("statecode"));
    }

    @Test
    public void leavingTheBindFlowClosesTheScreensAndDropsThePayData() {
        // exitBind takes an Activity, and a started Robolectric activity serves here.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        PayDataManager.getInstance().setPayInfo(new PayInfo());
        PayDataManager.getInstance().exitBind(activity);

        // Only the last broadcast the application sent is checked, so earlier broadcasts do not
        // matter.
        List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        assertEquals(Constants.ACTION_EXIT, sent.get(sent.size() - 1).getAction());
        assertNull(PayDataManager.getInstance().getPayInfo());
    }
}
