package com.fentenix.interfaces.network.protocol.schemas;

import com.fentenix.interfaces.network.framwork.ABSIO;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 广告信息 (Body "AD"): the address of the image the cashier shows over its pay-type list.
 * Receive-only.
 */
public class AD_Schema extends ABSIO {
	public String ADUri;

	@Override
	public JSONObject writeTo(JSONObject object) throws JSONException {
		// Receive-only: it writes nothing and returns null.
		return null;
	}

	@Override
	public void readFrom(JSONObject object) throws JSONException {
		if (null == object) {
			return;
		}
		// A missing ADUri gives null, not an empty string, so absent and blank can be told apart.
		ADUri = object.optString("ADUri", null);
	}
}
