package com.unionpay.mobile.android.model;

/**
 * A saved card or a pay option. Type 0 is a card bound to the user, paid by its id; other types
 * are paid by their card number.
 */
public final class CardItem {
	private final int type;
	private final String id;
	private final String pan;
	private final String title;

	/**
	 * All fields are final, so a card is changed by replacing its item.
	 */
	public CardItem(int type, String id, String pan, String title) {
		this.type = type;
		this.id = id;
		this.pan = pan;
		this.title = title;
	}

	public int getType() {
		return type;
	}

	public String getId() {
		return id;
	}

	public String getPan() {
		return pan;
	}

	/** Shown as HTML. */
	public String getTitle() {
		return title;
	}
}
