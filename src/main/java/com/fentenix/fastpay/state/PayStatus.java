package com.fentenix.fastpay.state;

public final class PayStatus {
	private boolean finished = false;
	private String returnUrl;
	private String extra = "";

	public final void setFinished() {
		this.finished = true;
	}

	public final void setReturnUrl(String returnUrl) {
		this.returnUrl = returnUrl;
	}

	public final String getReturnUrl() {
		return this.returnUrl;
	}

	public final void setExtra(String extra) {
		this.extra = extra;
	}

	public final String getExtra() {
		return this.extra;
	}
}
