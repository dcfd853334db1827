/*
 * Mutable holder for one form field's settings: name, title, hint, an optional tip, and required
 * and loading flags. getOrderId and getFieldName both return fieldName, and isFinished and
 * isRequired both return the required flag.
 */
package com.fentenix.fastpay.state;

public final class PaySession {
	private String fieldName;
	private String title;
	/**
	 * hint and tip start as empty strings, while fieldName and title stay null until set.
	 */
	private String hint = "";
	private boolean hasTip = false;
	private String tip = "";
	/**
	 * The flags can only be turned on; no method here clears them.
	 */
	private boolean required = false;
	private boolean loading = false;

	public final void setLoading() {
		this.loading = true;
	}

	public final boolean isFinished() {
		return this.required;
	}

	public final void setRequired() {
		this.required = true;
	}

	public final String getOrderId() {
		return this.fieldName;
	}

	public final void setFieldName(String fieldName) {
		this.fieldName = fieldName;
	}

	public final String getTitle() {
		return this.title;
	}

	public final void setTitle(String title) {
		this.title = title;
	}

	public final String getHint() {
		return this.hint;
	}

	public final void setHint(String hint) {
		this.hint = hint;
	}

	public final boolean hasTip() {
		return this.hasTip;
	}

	public final void setHasTip(boolean hasTip) {
		this.hasTip = hasTip;
	}

	public final String getTip() {
		return this.tip;
	}

	/** The field's name in the protocol. */
	public final String getFieldName() {
		return this.fieldName;
	}

	/** Whether the field is sent (set by setRequired). */
	public final boolean isRequired() {
		return this.required;
	}

	public final void setTip(String tip) {
		this.tip = tip;
	}
}
