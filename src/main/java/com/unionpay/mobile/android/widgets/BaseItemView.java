package com.unionpay.mobile.android.widgets;

import android.content.Context;
import android.widget.RelativeLayout;

import org.json.JSONObject;

/**
 * An input row whose validity is decided by isInputValid.
 */
public abstract class BaseItemView extends InputItem {
	protected int viewWidth = 0;
	protected ClearableEditView editText = null;
	protected RelativeLayout layout = null;
	/** Set for a read-only row, which is accepted as it is. */
	protected boolean complete = false;

	public BaseItemView(Context context, int width, JSONObject jsonobject, int iconId) {
		super(context, width, jsonobject, iconId);
		// The parent's fields under the names subclasses use; both refer to the same objects.
		viewWidth = itemWidth;
		editText = editView;
		layout = contentLayout;
		// Taken once, at construction; later changes to readOnly do not reach it.
		complete = readOnly;
	}

	public abstract boolean isInputValid();

	@Override
	public boolean isValid() {
		return isInputValid();
	}
}
