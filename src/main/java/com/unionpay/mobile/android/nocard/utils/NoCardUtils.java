package com.unionpay.mobile.android.nocard.utils;

import com.unionpay.mobile.android.model.CardItem;
import com.unionpay.mobile.android.model.PaymentModel;
import com.unionpay.mobile.android.utils.JsonUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Reads the server's replies into the model. A reply carries "resp", "00" on success; the parse
 * methods answer 0 or one of the error codes the pages show through showError.
 */
public final class NoCardUtils {
	/** The server could not be reached. */
	public static final int ERROR_NETWORK = 1;
	/** The reply lacks what the page needs. */
	public static final int ERROR_NO_DATA = 2;
	/** The server turned the request down. */
	public static final int ERROR_SERVER = 3;
	/** The page asked for does not exist here. */
	public static final int ERROR_UNAVAILABLE = 4;

	private static final String RESP_OK = "00";

	private NoCardUtils() {
	}

	/**
	 * Reads a pay reply: "verify_info" (items still to verify) and "extra_info" (items still to
	 * fill in). With needsNextStep a reply holding neither is an error.
	 */
	public static int parseResult(PaymentModel model, JSONObject resp, boolean needsNextStep) {
		int res = checkResp(resp);
		if (res != 0) {
			return res;
		}
		model.verifyInfo = JsonUtils.getArray(resp, "verify_info");
		model.extraInfo = JsonUtils.getArray(resp, "extra_info");
		if (needsNextStep && isEmpty(model.verifyInfo) && isEmpty(model.extraInfo)) {
			return ERROR_NO_DATA;
		}
		return 0;
	}

	/**
	 * Reads the user's cards from "cards", each {type, id, pan, title}, in place of model.cards;
	 * the first becomes the selected one.
	 */
	public static int parseCardResult(PaymentModel model, JSONObject resp) {
		int res = checkResp(resp);
		if (res != 0) {
			return res;
		}
		JSONArray array = JsonUtils.getArray(resp, "cards");
		List<CardItem> cards = new ArrayList<CardItem>();
		for (int i = 0; array != null && i < array.length(); i++) {
			Object item = JsonUtils.getItem(array, i);
			if (item instanceof JSONObject) {
				JSONObject card = (JSONObject) item;
				cards.add(new CardItem(card.optInt("type", 0), JsonUtils.getString(card, "id"),
						JsonUtils.getString(card, "pan"), JsonUtils.getString(card, "title")));
			}
		}
		if (cards.isEmpty()) {
			return ERROR_NO_DATA;
		}
		model.cards = cards;
		model.selectedCardIndex = 0;
		return 0;
	}

	/** Reads any reply's "resp": 0 for "00", else the error code. */
	public static int checkResp(JSONObject resp) {
		if (resp == null) {
			return ERROR_NO_DATA;
		}
		return RESP_OK.equals(JsonUtils.getString(resp, "resp")) ? 0 : ERROR_SERVER;
	}

	private static boolean isEmpty(JSONArray array) {
		return array == null || array.length() == 0;
	}
}
