/*
 * Read-only form row that shows its label and description text, either side by side at a given
 * width or stacked. It supplies no value and always reports itself valid and complete.
 */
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

	/**
	 * Set only by the width constructor; the two-argument constructor leaves it at 0.
	 */
	private int width = 0;

	public SummaryItem(Context context, int width, JSONObject jsonobject) {
		super(context, jsonobject);

		this.width = width;

		LinearLayout layout = new LinearLayout(this.context);
		RelativeLayout.LayoutParams rowParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.FILL_PARENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		contentLayout.addView(layout, rowParams);
		layout.setOrientation(LinearLayout.HORIZONTAL);

		// The label gets 40 percent, truncated to an int, and the value gets the rest minus the
		// left padding. For width 500 and itemPadding 20, that is 200 for the label and 280 for
		// the value.
		int labelWidth = (int) (this.width * 0.4f);
		int valueWidth = this.width - labelWidth
				- DisplayConfig.itemPadding;

		TextView label = new TextView(this.context);
		label.setTextSize(18f);
		label.setText(getLabel());
		label.setTextColor(0xff666666);
		label.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
		LinearLayout.LayoutParams labelParams = new LinearLayout.LayoutParams(
				labelWidth, LayoutParams.WRAP_CONTENT);
		labelParams.gravity = Gravity.TOP;
		labelParams.leftMargin = DisplayConfig.itemPadding;
		layout.addView(label, labelParams);

		TextView value = new TextView(this.context);
		value.setGravity(Gravity.CENTER_VERTICAL);
		value.setTextSize(18f);
		value.setText(getDescription());
		value.setTextColor(0xff004989);
		// Padding and right margin both use valuePadding, so the text ends that far inside the
		// view, and the view ends that far from the row's edge.
		value.setPadding(0, 0, DisplayConfig.valuePadding,
				0);
		LinearLayout.LayoutParams valueParams = new LinearLayout.LayoutParams(
				valueWidth, LayoutParams.WRAP_CONTENT);
		valueParams.gravity = Gravity.TOP;
		valueParams.rightMargin = DisplayConfig.valuePadding;
		layout.addView(value, valueParams);
	}

	/**
	 * Adds views to this widget itself rather than to contentLayout, stacking label then
	 * description and skipping each one that is null or empty.
	 */
	public SummaryItem(Context context, JSONObject jsonobject) {
		super(context, jsonobject);

		int padding = DisplayConfig.itemPadding;
		String label = getLabel();
		if (label != null && label.length() > 0) {
			TextView labelView = new TextView(this.context);
			labelView.setTextSize(20f);
			labelView.setText(getLabel());
			labelView.setTextColor(Color.GRAY);
			labelView.setPadding(padding, 0, padding, 0);
			addView(labelView);
		}

		String summary = getDescription();
		if (summary != null && summary.length() > 0) {
			TextView summaryView = new TextView(this.context);
			summaryView.setTextSize(18f);
			summaryView.setTextColor(Color.GRAY);
			summaryView.setText(getDescription());
			// Only the description gets bottom padding, leaving space under the row.
			summaryView.setPadding(padding, 0, padding, padding);
			addView(summaryView);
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

	/**
	 * A null value makes FormItem.getJsonEntry return an empty string for this item.
	 */
	@Override
	public String getValue() {
		return null;
	}
}
