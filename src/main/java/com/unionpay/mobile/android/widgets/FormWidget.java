package com.unionpay.mobile.android.widgets;

import android.content.Context;
import android.graphics.Color;
import android.widget.RelativeLayout;

import org.json.JSONObject;

/**
 * One row of a pay form built from a JSON item: the item's "name" is the key it submits under,
 * and subclasses put their input into contentLayout.
 */
public abstract class FormWidget extends InputField {
	public static interface Highlightable {
		public void highlight();

		public void unhighlight();
	}

	/**
	 * The top byte 0x33 is the alpha, about 20% opaque, so the row stays readable under it.
	 */
	private static final int HIGHLIGHT_COLOR = 0x33158A98;

	/** The container between label and tip that holds the row's input. */
	protected RelativeLayout contentLayout = null;

	public FormWidget(Context context, JSONObject item) {
		super(context, item);
		// Anything set into contentLayout during super() is lost: the field's "= null" runs after
		// super returns.
		contentLayout = container;
	}

	public final String getKey() {
		return getName();
	}

	/**
	 * The item's JSON "value", also for rows whose getValue reports their input instead.
	 */
	public final String getDescription() {
		// super.getValue skips subclass overrides, so this stays the configured value.
		return super.getValue();
	}

	public abstract boolean isValid();

	/**
	 * Whether the row holds something to submit; a row can be complete and still fail isValid.
	 */
	public boolean isComplete() {
		String value = getValue();
		// Any non-empty text counts, even spaces alone.
		return value != null && value.length() > 0;
	}

	/**
	 * The row's entry in the submitted JSON, as "key":"value".
	 */
	public abstract String getJsonEntry();

	/**
	 * These need contentLayout, so they work only once this constructor has run.
	 */
	protected final void setContentGravity(int gravity) {
		contentLayout.setGravity(gravity);
	}

	protected final void showHighlight() {
		contentLayout.setBackgroundColor(HIGHLIGHT_COLOR);
	}

	protected final void hideHighlight() {
		contentLayout.setBackgroundColor(Color.TRANSPARENT);
	}
}
