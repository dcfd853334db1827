package com.unionpay.mobile.android.nocard.views;

import com.unionpay.mobile.android.utils.JsonUtils;

import org.json.JSONObject;

/**
 * Builds the bodies of the pages' requests as JSON fragments ("key":"value" pairs joined by ","),
 * the form the form rows give their entries in.
 */
final class RequestBuilder {
	private RequestBuilder() {
	}

	/**
	 * A payment by card number; panEntries holds the card entries ("pan" and any other rows).
	 * source tells a typed number ("1") from a saved one ("2").
	 */
	static String buildPanData(String payType, String panEntries, String source, String version) {
		// Order is pay_type, the card entries, source, version; panEntries goes in as given, so it
		// must already be "key":"value" pairs.
		return entry("pay_type", payType) + "," + panEntries + "," + entry("source", source) + ","
				+ entry("version", version);
	}

	/** A payment with a card bound to the user, named by its id. */
	static String buildCardData(String payType, String cardId, String source, String version) {
		return entry("pay_type", payType) + "," + entry("card_id", cardId) + "," + entry("source", source) + ","
				+ entry("version", version);
	}

	/** The command an action sends, its "action". */
	static String getCommand(JSONObject action) {
		// An action without "action" gives "", not null.
		return JsonUtils.getString(action, "action");
	}

	/**
	 * entry("version", "2") gives "version":"2"; the value goes in as given.
	 */
	private static String entry(String key, String value) {
		return "\"" + key + "\":\"" + value + "\"";
	}
}
