package com.unionpay.mobile.android.nocard.views;

/**
 * Sends the pages' requests to the server. Each goes out in the background: a reply is handed to
 * the current page's handleResponse, a failure to its showError.
 */
public interface PanelRequester {
	/** Sends command with data, a JSON fragment. */
	void sendCommand(String command, String data);

	/** Asks for the cards of the user named in userEntry, a JSON fragment. */
	void queryUser(String userEntry);

	/** Asks for the ways a user can log in. */
	void queryLogin();

	/** Unbinds the user's card with the given id. */
	void unbindCard(String cardId);
}
