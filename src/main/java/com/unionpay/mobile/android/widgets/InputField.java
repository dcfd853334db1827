/*
 * Builds one vertical form row from a JSON description: the constructor reads the row's text and
 * flags from the JSON object, then stacks a label, a RelativeLayout container and a tip, or only
 * the container when the type is "string". Subclasses put their own input widget into the shared
 * container and use the protected helpers to show, restyle or retext the label and tip afterwards.
 * Those helpers do nothing when the label or tip view was never created.
 */
package com.unionpay.mobile.android.widgets;

import android.content.Context;
import android.graphics.Color;
import android.text.TextPaint;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TextView.BufferType;

import com.unionpay.mobile.android.global.DisplayConfig;
import com.unionpay.mobile.android.utils.JsonUtils;

import org.json.JSONObject;

abstract class InputField extends LinearLayout {
	/**
	 * Contract for widgets that report whether their input is valid and editable, and what text
	 * they submit.
	 */
	public static interface FieldValueProvider {
		public boolean isValid();

		public boolean isEditable();

		public String getInputValue();
	}

	protected Context context = null;
	protected int textColor = Color.BLACK;
	protected int hintColor = Color.GRAY;

	private String name = null;
	private String value = null;
	private String type = null;
	private String label = null;
	private String tip = null;
	private String placeholder = null;
	protected boolean readonly = false;
	protected String regexp = null;

	private TextView labelView = null;
	protected TextView tipView = null;
	protected RelativeLayout container = null;

	private boolean hasMargin = false;

	/**
	 * Every setting is read from the JSON before any view is built, because the type, label and
	 * tip decide which views exist. The views are added in a fixed order, so they stack top to
	 * bottom as label, container, tip.
	 */
	public InputField(Context ctx, JSONObject item) {
		super(ctx);

		context = ctx;

		label = JsonUtils.getString(item, "label");
		placeholder = JsonUtils.getString(item, "placeholder");
		tip = JsonUtils.getString(item, "tip");
		name = JsonUtils.getString(item, "name");
		value = JsonUtils.getString(item, "value");
		type = JsonUtils.getString(item, "type");
		regexp = JsonUtils.getString(item, "regexp");

		// Only a "readonly" value equal to "true", in any letter case, makes the row read-only;
		// anything else leaves it editable.
		String rd = JsonUtils.getString(item, "readonly");
		if (rd != null && rd.equalsIgnoreCase("true"))
			readonly = true;

		// Any non-empty "margin" string turns the margin on; its content is not read.
		String margin = JsonUtils.getString(item, "margin");
		if (margin.length() > 0)
			hasMargin = true;

		LayoutParams lp = new LayoutParams(LayoutParams.FILL_PARENT,
				LayoutParams.WRAP_CONTENT);
		this.setLayoutParams(lp);
		this.setBackgroundColor(Color.TRANSPARENT);
		this.setOrientation(VERTICAL);

		this.setPadding(2, 2, 2, 2);

		// "string" fields only get the container, without label and tip
		if (type.equalsIgnoreCase("string")) {
			addContainer();
		} else {
			labelView = new TextView(context);
			labelView.setTextSize(20.0F);
			labelView.setText("");
			labelView.setTextColor(textColor);
			lp = new LayoutParams(LayoutParams.FILL_PARENT,
					LayoutParams.WRAP_CONTENT);
			lp.leftMargin = DisplayConfig.labelLeftMargin;
			this.addView(labelView, lp);
			// An empty or missing label still keeps its view in the layout but hides it with GONE,
			// so showLabel can bring it back later.
			if (label != null && label.length() != 0)
				labelView.setText(label);
			else
				labelView.setVisibility(View.GONE);

			addContainer();

			tipView = new TextView(context);
			tipView.setTextSize(15.0F);
			tipView.setTextColor(hintColor);

			lp = new LayoutParams(LayoutParams.FILL_PARENT,
					LayoutParams.WRAP_CONTENT);

			// Without a margin, the tip keeps the left margin the fresh LayoutParams already has.
			lp.leftMargin = hasMargin ? DisplayConfig.tipLeftMargin : lp.leftMargin;
			this.addView(tipView, lp);
			// As with the label, an empty tip keeps a hidden view that showTip can reveal.
			if (tip != null && tip.length() > 0)
				tipView.setText(tip);
			else
				tipView.setVisibility(View.GONE);
		}

	}

	public final String getName() {
		return name;
	}

	public final String getLabel() {
		return label;
	}

	public final String getTip() {
		return tip;
	}

	public final String getPlaceholder() {
		return placeholder;
	}

	public String getValue() {
		return value;
	}

	/**
	 * For "string" rows no label view exists, so this call and the other label helpers do nothing.
	 */
	protected final void showLabel() {
		if (labelView != null)
			labelView.setVisibility(View.VISIBLE);
	}

	protected final void showTip() {
		if (tipView != null)
			tipView.setVisibility(View.VISIBLE);

	}

	/**
	 * Empty or null text is ignored, so these setters cannot clear a label or tip that was already
	 * set.
	 */
	protected final void setLabelText(CharSequence text, BufferType type) {
		if (labelView != null && text != null && text.length() > 0)
			labelView.setText(text, type);
	}

	protected final void setTipText(String text) {
		if (tipView != null && text != null && text.length() > 0)
			tipView.setText(text);
	}

	protected final void highlightLabel() {
		if (labelView != null)
			labelView.setTextColor(0xFF158A98);
	}

	protected final void setLabelTextSize(int size) {
		if (labelView != null && size > 0)
			labelView.setTextSize(size);
	}

	protected final void boldLabel() {
		if (labelView != null) {
			TextPaint tp = labelView.getPaint();
			tp.setFakeBoldText(true);
		}
	}

	/**
	 * Subclasses add their input widget to this container, so it must exist before a subclass
	 * constructor uses it.
	 */
	private void addContainer() {
		container = new RelativeLayout(context);
		LayoutParams lp1 = new LayoutParams(LayoutParams.FILL_PARENT,
				LayoutParams.WRAP_CONTENT);
		this.addView(container, lp1);
	}
}
