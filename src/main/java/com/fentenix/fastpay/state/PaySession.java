package com.fentenix.fastpay.state;

public final class PaySession {
	private String orderId;
	private String transactionId;
	private String channel = "";
	private boolean cancelable = false;
	private String message = "";
	private boolean finished = false;
	private boolean loading = false;

	public final void setLoading() {
		this.loading = true;
	}

	public final boolean isFinished() {
		return this.finished;
	}

	public final void setFinished() {
		this.finished = true;
	}

	public final String getOrderId() {
		return this.orderId;
	}

	public final void setOrderId(String orderId) {
		this.orderId = orderId;
	}

	public final String getTransactionId() {
		return this.transactionId;
	}

	public final void setTransactionId(String transactionId) {
		this.transactionId = transactionId;
	}

	public final String getChannel() {
		return this.channel;
	}

	public final void setChannel(String channel) {
		this.channel = channel;
	}

	public final boolean isCancelable() {
		return this.cancelable;
	}

	public final void setCancelable(boolean cancelable) {
		this.cancelable = cancelable;
	}

	public final String getMessage() {
		return this.message;
	}

	/** The field's name in the protocol (the order id). */
	public final String getFieldName() {
		return this.orderId;
	}

	/** Whether the field is sent (set by setFinished). */
	public final boolean isRequired() {
		return this.finished;
	}

	public final void setMessage(String message) {
		this.message = message;
	}
}
