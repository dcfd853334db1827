package com.unionpay.mobile.android.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.ViewGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class HintPopupTest {
	@Test
	public void showsTheHintBelowItsAnchorUntilClosed() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		TextView anchor = new TextView(activity);
		activity.setContentView(anchor);
		ShadowLooper.idleMainLooper();

		HintPopup popup = new HintPopup(activity, "请在30分钟内完成支付");
		popup.show(anchor, "请在30分钟内完成支付");
		assertTrue(popup.isShowing());
		assertEquals("请在30分钟内完成支付", popup.textView.getText().toString());

		ViewGroup bar = (ViewGroup) ((ScrollView) popup.textView.getParent()).getParent();
		bar.getChildAt(0).performClick();
		assertFalse(popup.isShowing());
		popup.dismiss();
	}
}
