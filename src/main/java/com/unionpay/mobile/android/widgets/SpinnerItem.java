/*
 * Shows a spinner of eight localized labels and submits the two-character code at the same
 * position in a fixed code list. The constructor fills the adapter with the labels, selects the
 * entry whose code matches the JSON "value", and adds the spinner to the container it inherits. A
 * selection listener records the chosen position, and getValue and getInputValue map that position
 * back to its code.
 */
package com.unionpay.mobile.android.widgets;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.RelativeLayout;
import android.widget.Spinner;

import com.unionpay.mobile.android.global.DisplayConfig;
import com.unionpay.mobile.android.languages.LanguageStrings;
import com.unionpay.mobile.android.resource.DrawableCache;

import java.util.ArrayList;

import org.json.JSONObject;

public final class SpinnerItem extends FormItem {
	/**
	 * Parallel to the label list built in the constructor: spinner position i submits the code at
	 * index i, so both lists must keep the same order and length.
	 */
	private final static ArrayList CODES = new ArrayList(8);
	static {
		CODES.add("01");
		CODES.add("02");
		CODES.add("03");
		CODES.add("04");
		CODES.add("05");
		CODES.add("06");
		CODES.add("07");
		CODES.add("99");
	}

	private Spinner spinner = null;
	private ArrayAdapter adapter = null;
	private String selectedItem = null;
	private int selectedPosition = 0;
	private int index = 0;

	public SpinnerItem(Context ctx, int index, JSONObject item) {
		super(ctx, item);

		this.index = index;

		spinner = new Spinner(context);

		// 准备数据
		ArrayList array = new ArrayList(8);
		array.add(LanguageStrings.instance.codeLabel01);
		array.add(LanguageStrings.instance.codeLabel02);
		array.add(LanguageStrings.instance.codeLabel03);
		array.add(LanguageStrings.instance.codeLabel04);
		array.add(LanguageStrings.instance.codeLabel05);
		array.add(LanguageStrings.instance.codeLabel06);
		array.add(LanguageStrings.instance.codeLabel07);
		array.add(LanguageStrings.instance.codeLabel99);
		adapter = new ArrayAdapter(context,
				android.R.layout.simple_spinner_item, array);

		// A read-only spinner also gets the plain item layout for its drop-down entries, and
		// further down it is disabled, made unclickable and unfocusable.
		int layoutId = readonly ? android.R.layout.simple_spinner_item
				: android.R.layout.simple_spinner_dropdown_item;
		adapter.setDropDownViewResource(layoutId);
		spinner.setAdapter(adapter);

		Drawable drawable = DrawableCache.getInstance(context).getDrawable(
				2015);
		spinner.setBackgroundDrawable(drawable);

		// 注册监听器
		spinner.setOnItemSelectedListener(itemSelectedListener);

		if (readonly) {
			spinner.setEnabled(false);
			spinner.setClickable(false);
			spinner.setFocusable(false);
		}

		// An unknown or malformed value falls back to position 0. For example, "07" selects
		// position 6, while "7" (one character) or null selects position 0, code "01".
		int selection = indexOfCode(super.getValue());
		spinner.setSelection(selection);

		RelativeLayout.LayoutParams lp2 = new RelativeLayout.LayoutParams(
				LayoutParams.FILL_PARENT, DisplayConfig.spinnerHeight);

		lp2.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
		lp2.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
		container.addView(spinner, lp2);
	}

	/** The chosen code, which the form submits. */
	@Override
	public String getValue() {
		// Unlike the superclass, this returns the code for the current selection instead of the
		// "value" read from the JSON.
		return getInputValue();
	}

	public final String getInputValue() {

		// selectedPosition starts at 0 and is then set by the listener, so before any selection
		// event this returns the first code, "01".
		if (selectedPosition >= 0 && selectedPosition <= CODES.size())
			return (String) CODES.get(selectedPosition);
		else
			return "";
	}

	/**
	 * Keeps selectedPosition in step with the spinner; the initial setSelection in the constructor
	 * also fires this listener.
	 */
	private AdapterView.OnItemSelectedListener itemSelectedListener = new AdapterView.OnItemSelectedListener() {

		public final void onItemSelected(AdapterView parent, View view,
				int position, long id) {
			// The chosen label text is stored here, but getInputValue reads only selectedPosition.
			selectedItem = spinner.getSelectedItem().toString();
			selectedPosition = position;
		}

		public final void onNothingSelected(AdapterView parent) {
		}

	};

	/**
	 * Every entry maps to a code, so the field always reports valid.
	 */
	public final boolean isValid() {
		return true;
	}

	public final boolean isEditable() {
		return true;
	}

	/**
	 * Matches case-insensitively and returns the first hit; any code that is not exactly two
	 * characters returns 0 without searching.
	 */
	private static int indexOfCode(String code) {
		int index = 0;

		if (code == null || code.length() != 2)
			return index;

		for (int i = 0; i < CODES.size(); ++i) {
			if (((String) CODES.get(i)).equalsIgnoreCase(code)) {
				index = i;
				break;
			}
		}

		return index;
	}

}
