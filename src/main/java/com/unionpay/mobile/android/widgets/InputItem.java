package com.unionpay.mobile.android.widgets;

import android.content.Context;
import android.graphics.drawable.Drawable;

import org.json.JSONObject;

import com.unionpay.mobile.android.resource.DrawableCache;

/**
 * A form row whose input is typed into a ClearableEditView showing the icon with the given id.
 * The item's "placeholder" is the hint and its "value" the starting text.
 */
public abstract class InputItem extends FormItem {
	protected ClearableEditView editView = null;
	protected int itemWidth = 0;
	/** A read-only row counts as valid whatever it holds. */
	protected boolean readOnly = false;

	public InputItem(Context context, int width, JSONObject jsonobject, int iconId) {
		this(context, width, jsonobject, iconId, (byte) 0);
	}

	public InputItem(Context context, int width, JSONObject jsonobject, int iconId, byte marker) {
		super(context, jsonobject);
		itemWidth = width;
		readOnly = readonly;

		Drawable icon = DrawableCache.getInstance(context).getDrawable(iconId);
		// The icon comes from DrawableCache by id; the row's label goes into the edit view too.
		editView = new ClearableEditView(context, getLabel(), 0, icon);
		editView.setHint(getPlaceholder());
		// super.getValue is the configured value; this class's getValue would read the still empty
		// field.
		editView.setText(super.getValue());
		if (readOnly) {
			editView.setReadOnly();
		}
		// contentLayout was set by FormWidget's constructor, which has run by now.
		contentLayout.addView(editView);
	}

	/** The text typed in. */
	@Override
	public String getValue() {
		// From here on getValue is the typed text; getDescription still gives the configured
		// value.
		return editView.getText();
	}
}
