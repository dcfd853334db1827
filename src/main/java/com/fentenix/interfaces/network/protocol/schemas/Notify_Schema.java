package com.fentenix.interfaces.network.protocol.schemas;

import com.fentenix.interfaces.network.framwork.ABSIO;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A page the SDK opens after a paid query (Body "NotifyUrl" of the query answer). Receive-only.
 */
public class Notify_Schema extends ABSIO {
	public String notifyUrl;

	@Override
	public JSONObject writeTo(JSONObject object) throws JSONException {
		return null;
	}

	@Override
	public void readFrom(JSONObject object) throws JSONException {
		if (null == object) {
			return;
		}
		// The key inside each element is NotifyUrl, the same name as the array.
		notifyUrl = object.optString("NotifyUrl", null);
	}
}
