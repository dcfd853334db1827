package com.unionpay.mobile.android.widgets;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import org.json.JSONObject;

import com.unionpay.mobile.android.global.DisplayConfig;

public final class SummaryItem extends FormItem {

	private int width = 0;

	/**
	 * Shows label and value side by side: the label takes 40% of width and the value takes the
	 * rest after padding, e.g. 500 gives 200 and 300 minus itemPadding.
	 */
	public SummaryItem(Context context, int width, JSONObject jsonobject) {
		super(context, jsonobject);

		this.width = width;

		LinearLayout layout = new LinearLayout(this.context);
		RelativeLayout.LayoutParams layoutparams1 = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.FILL_PARENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		contentLayout.addView(layout, layoutparams1);
		layout.setOrientation(LinearLayout.HORIZONTAL);

		int labelWidth = (int) (this.width * 0.4f);
		int valueWidth = this.width - labelWidth
				- DisplayConfig.itemPadding;

		TextView label = new TextView(this.context);
		label.setTextSize(18f);
		label.setText(getLabel());
		label.setTextColor(0xff666666);
		label.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
		LinearLayout.LayoutParams layoutparams2 = new LinearLayout.LayoutParams(
				labelWidth, LayoutParams.WRAP_CONTENT);
		layoutparams2.gravity = Gravity.TOP;
		layoutparams2.leftMargin = DisplayConfig.itemPadding;
		layout.addView(label, layoutparams2);

		TextView value = new TextView(this.context);
		value.setGravity(Gravity.CENTER_VERTICAL);
		value.setTextSize(18f);
		value.setText(getDescription());
		value.setTextColor(0xff004989);
		value.setPadding(0, 0, DisplayConfig.valuePadding,
				0);
		LinearLayout.LayoutParams layoutparams3 = new LinearLayout.LayoutParams(
				valueWidth, LayoutParams.WRAP_CONTENT);
		layoutparams3.gravity = Gravity.TOP;
		layoutparams3.rightMargin = DisplayConfig.valuePadding;
		layout.addView(value, layoutparams3);
	}

	/**
	 * Shows label and description one above the other and skips any that are null or empty.
	 */
	public SummaryItem(Context context, JSONObject jsonobject) {
		super(context, jsonobject);

		int l = DisplayConfig.itemPadding;
		String label = getLabel();
		if (label != null && label.length() > 0) {
			TextView TextView1 = new TextView(this.context);
			TextView1.setTextSize(20f);
			TextView1.setText(getLabel());
			TextView1.setTextColor(Color.GRAY);
			TextView1.setPadding(l, 0, l, 0);
			addView(TextView1);
		}

		String summary = getDescription();
		if (summary != null && summary.length() > 0) {
			TextView textView1 = new TextView(this.context);
			textView1.setTextSize(18f);
			textView1.setTextColor(Color.GRAY);
			textView1.setText(getDescription());
			textView1.setPadding(l, 0, l, l);
			addView(textView1);
		}
	}

	@Override
	public boolean isValid() {
		return true;
	}

	@Override
	public boolean isComplete() {
		return true;
	}

	@Override
	public String getValue() {
		return null;
	}
}
