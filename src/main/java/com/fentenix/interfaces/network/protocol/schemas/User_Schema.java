/*
 * Fills the logged-in user's name, token, ID, voucher and two expiry values from the User object
 * of a JSON answer. writeTo gives null, so this class is only ever read from the server, never
 * sent.
 */
package com.fentenix.interfaces.network.protocol.schemas;

import com.fentenix.interfaces.network.framwork.ABSIO;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用户信息 (Body "User" of the begin-session answer): the logged-in user, kept by
 * AccountCacheHelper.
 */
public class User_Schema extends ABSIO {
	public String loginName;
	public String token;
	public String userID;
	public String voucher;
	public long voExpire;
	public long tExpire;

	/**
	 * Receive-only, like View_Schema.
	 */
	@Override
	public JSONObject writeTo(JSONObject object) throws JSONException {
		return null;
	}

	@Override
	public void readFrom(JSONObject object) throws JSONException {
		if (null == object) {
			return;
		}
		// A missing string key leaves the field null. optLong gives 0 when an expiry is missing or
		// cannot be read as a number, so 0 means no usable expiry was sent.
		loginName = object.optString("LoginName", null);
		token = object.optString("Token", null);
		userID = object.optString("UserID", null);
		voucher = object.optString("Voucher", null);
		voExpire = object.optLong("VoExpire");
		tExpire = object.optLong("TExpire");
	}
}
