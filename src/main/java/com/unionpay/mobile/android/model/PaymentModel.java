package com.unionpay.mobile.android.model;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * State of one payment shared by the pay pages.
 */
public final class PaymentModel {
	public String title = null;
	public String loadingText = null;
	/** Shown in a popup over the page when non-empty. */
	public String hintText = null;
	public String panTipUrl = null;
	public String userId = null;
	public String pan = null;
	/** "0" pays by card number, "1" by a bound card's id. */
	public String payType = null;
	public String registerUrl = null;

	public JSONArray verifyInfo = null;
	public JSONArray extraInfo = null;
	public JSONArray loginRules = null;

	/** Set while the user adds a new card from the saved-card list. */
	public boolean showAddCard = false;
	/** Rows of the card-number form, one JSON item each. */
	public JSONArray panInputConfig = null;

	public JSONObject addCardAction = null;
	public JSONObject loginAction = null;
	public JSONObject moreAction = null;
	public JSONObject payAction = null;

	/** The user's saved cards. */
	public List<CardItem> cards = new ArrayList<CardItem>();
	public List<CardItem> options = new ArrayList<CardItem>();
	/** Index in cards of the card to pay with; -1 when there is none. */
	public int selectedCardIndex = 0;

	public PayResult result = new PayResult();
}
