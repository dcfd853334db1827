package com.fentenix.interfaces.network.protocol.schemas;

import com.fentenix.interfaces.network.framwork.ABSIO;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 优惠活动 (Body "Activities"): a title for the cashier's notice line and the page it opens.
 * Receive-only.
 */
public class Activity_Schema extends ABSIO {
	public String Title;
	public String Url;

	@Override
	public JSONObject writeTo(JSONObject object) throws JSONException {
		return null;
	}

	@Override
	public void readFrom(JSONObject object) throws JSONException {
		if (null == object) {
			return;
		}
		Title = object.optString("Title", null);
		// A missing key gives null for either field, not "".
		Url = object.optString("Url", null);
	}
}
