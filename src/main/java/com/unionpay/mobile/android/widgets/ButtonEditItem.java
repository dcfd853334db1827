/*
 * Builds a numeric input row that takes up to eleven characters. When the JSON definition has a
 * non-empty "button_label", the field shrinks to about two thirds of the usable width and a
 * white-text button fills the rest on the right. A tap on that button sends the "button_action"
 * string from the same JSON to the ButtonClickListener set through setButtonListener; with no
 * listener set, the tap does nothing. Validation passes for read-only items and otherwise only
 * when exactly eleven characters are entered.
 */
package com.unionpay.mobile.android.widgets;

import android.content.Context;
import android.graphics.Color;
import android.text.InputFilter;
import android.text.InputType;
import android.view.Gravity;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import org.json.JSONObject;

import com.unionpay.mobile.android.global.DisplayConfig;
import com.unionpay.mobile.android.resource.DrawableCache;
import com.unionpay.mobile.android.utils.JsonUtils;

public final class ButtonEditItem extends InputItem {

	/**
	 * Stays null until setButtonListener is called, and the click handler checks for that.
	 */
	private ButtonClickListener buttonListener = null;

	private String buttonLabel = null;

	private String buttonAction = null;

	public ButtonEditItem(Context context, int width, JSONObject jsonobject) {
		// Passes straight through to the private constructor; the byte argument only selects that
		// overload.
		this(context, width, jsonobject, (byte) 0);
	}

	private ButtonEditItem(Context context, int width, JSONObject jsonobject, byte marker) {
		super(context, width, jsonobject, 1019);
		buttonLabel = JsonUtils.getString(jsonobject, "button_label");
		buttonAction = JsonUtils.getString(jsonobject, "button_action");
		// Caps entry at 11 characters, the same count isValid requires, so a valid value always
		// fills the field's maximum length.
		editView.addFilter(new InputFilter.LengthFilter(11));
		editView.setInputType(InputType.TYPE_CLASS_NUMBER);

		if (buttonLabel != null && buttonLabel.length() > 0) {
			// Division runs before the multiply. For itemWidth 500 and buttonSpacing 20, (480 / 3)
			// * 2 = 320, which leaves 500 - 320 = 180 for the button, so the spacing ends up
			// inside the button's share.
			int fieldWidth = (itemWidth - DisplayConfig.buttonSpacing) / 3 * 2;
			// 修改输入框占用空间
			RelativeLayout.LayoutParams fieldParams = new RelativeLayout.LayoutParams(
					fieldWidth, LayoutParams.WRAP_CONTENT);
			fieldParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT,
					RelativeLayout.TRUE);
			fieldParams.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
			// Replaces the field's layout so it sits on the left at the reduced width instead of
			// spanning the row.
			editView.setLayoutParams(fieldParams);

			TextView buttonView = new TextView(getContext());
			DrawableCache resources = DrawableCache.getInstance(getContext());
			buttonView.setBackgroundDrawable(resources.getDrawable(2008));
			buttonView.setGravity(Gravity.CENTER);
			buttonView.setText(buttonLabel);
			buttonView.setTextColor(Color.WHITE);
			buttonView.setTextSize(16f);
			buttonView.setShadowLayer(1, 0, -2, 0x66000000);
			// The action string is fixed at construction, so every tap sends the same value. The
			// listener is read at tap time, so one set later still receives taps.
			buttonView.setOnClickListener(new OnClickListener() {
				public void onClick(View view) {
					if (buttonListener != null) {
						buttonListener.onButtonAction(buttonAction);
					}
				}
			});

			RelativeLayout.LayoutParams paramButton = new RelativeLayout.LayoutParams(
					itemWidth - fieldWidth, DisplayConfig.buttonHeight);
			paramButton.addRule(RelativeLayout.ALIGN_PARENT_RIGHT,
					RelativeLayout.TRUE);
			paramButton.addRule(RelativeLayout.CENTER_VERTICAL,
					RelativeLayout.TRUE);

			// The button exists only in this branch; without a label the field keeps its default
			// layout.
			contentLayout.addView(buttonView, paramButton);
		}
	}

	public void setButtonListener(ButtonClickListener buttonListener) {
		this.buttonListener = buttonListener;
	}

	@Override
	public String getValue() {
		return editView.getText();
	}

	/**
	 * Checks only the length of the text, not which characters it holds.
	 */
	public boolean isValid() {
		if (readOnly) {
			return true;
		}
		String phoneNum = getValue();
		int count = phoneNum.length();
		if (11 == count) {
			return true;
		} else {
			return false;
		}
	}

	public interface ButtonClickListener {
		public void onButtonAction(String action);
	}
}
