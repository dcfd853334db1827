/*
 * A clickable text span that draws in the link colour resource without an underline, and opens
 * WebViewActivity with no extras when tapped.
 */
package com.baidu.android.pay.ui;

import android.content.Intent;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

import com.baidu.android.pay.resource.ResourceHelper;

class WebViewLinkSpan extends ClickableSpan {
	final BindBaseActivity activity;

	WebViewLinkSpan(BindBaseActivity activity) {
		super();
		this.activity = activity;
	}

	@Override
	public void updateDrawState(TextPaint ds) {
		// The colour is looked up from the activity's base context each time the draw state is
		// updated.
		ds.setColor(ResourceHelper.getColor(activity.getBaseContext(), "ebpay_text_link_nomal"));
		ds.setUnderlineText(false);
	}

	@Override
	public void onClick(View widget) {
		Intent intent = new Intent(activity, WebViewActivity.class);
		activity.startActivity(intent);
	}
}
