/*
 * Holds a title, a value string and a finished flag that setFinished turns on. value starts empty,
 * and title starts null.
 */
package com.fentenix.fastpay.state;

public final class PayStatus {
	private boolean finished = false;
	private String title;
	private String value = "";

	public final void setFinished() {
		this.finished = true;
	}

	public final void setTitle(String title) {
		this.title = title;
	}

	public final String getTitle() {
		return this.title;
	}

	public final void setValue(String value) {
		this.value = value;
	}

	public final String getValue() {
		return this.value;
	}
}
