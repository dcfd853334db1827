/*
 * Holds six card fields filled through setters; only bank name, card type and last number have
 * getters, and those three are what the card list reads to fill a row.
 */
package com.fentenix.ui.bankcard;

/**
 * One bound bank card as the card list shows it.
 */
public class BankCardItem {
	private String bindId;
	private String bankName;
	private String cardType;
	private int entrustPay;
	private String lastNo;
	private String msisdn;

	/**
	 * Puts every field back to its unset value, null for the strings and 0 for entrustPay, so the
	 * same instance can be filled again.
	 */
	public void reset() {
		bindId = null;
		bankName = null;
		cardType = null;
		entrustPay = 0;
		lastNo = null;
		msisdn = null;
	}

	public String getBankName() {
		return bankName;
	}

	public void setBankName(String bankName) {
		this.bankName = bankName;
	}

	public void setBindId(String bindId) {
		this.bindId = bindId;
	}

	public String getCardType() {
		return cardType;
	}

	public void setCardType(String cardType) {
		this.cardType = cardType;
	}

	public void setEntrustPay(int entrustPay) {
		this.entrustPay = entrustPay;
	}

	public String getLastNo() {
		return lastNo;
	}

	public void setLastNo(String lastNo) {
		this.lastNo = lastNo;
	}

	public void setMsisdn(String msisdn) {
		this.msisdn = msisdn;
	}
}
