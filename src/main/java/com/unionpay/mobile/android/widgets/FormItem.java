/*
 * Base for form rows that writes the key and value as one JSON member and adds highlighting, which
 * also centers the content.
 */
package com.unionpay.mobile.android.widgets;

import android.content.Context;
import android.view.Gravity;

import org.json.JSONObject;

public abstract class FormItem extends FormWidget implements FormWidget.Highlightable {

	public FormItem(Context context, JSONObject jsonobject) {
		super(context, jsonobject);
	}

	/**
	 * Key "card" and value "1234" give "card":"1234", with no braces; if either is null, the
	 * result is an empty string.
	 */
	@Override
	public String getJsonEntry() {
		StringBuffer sb = new StringBuffer();
		String key = getKey();
		String value = getValue();
		if (key != null && value != null) {
			sb.append("\"" + key + "\"");
			sb.append(":");
			sb.append("\"" + value + "\"");
		}
		return sb.toString();
	}

	public final void highlight() {
		setContentGravity(Gravity.CENTER);
		showHighlight();
	}

	public final void unhighlight() {
		hideHighlight();
	}

}
