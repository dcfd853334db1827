package com.fentenix.interfaces.network.protocol.schemas;

import com.fentenix.interfaces.network.framwork.ABSIO;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One server parameter (Body "ParamList"), kept in the pay_default preferences under its name
 * (send_times, query_max_times, events, nopwdlist, cur_rate ...). Receive-only.
 */
public class Param_Schema extends ABSIO {
	public String ParamName;
	public String ParamValue;

	@Override
	public JSONObject writeTo(JSONObject object) throws JSONException {
		// Receive-only: this class never sends anything, so it writes no fields and returns null.
		return null;
	}

	@Override
	public void readFrom(JSONObject object) throws JSONException {
		if (null == object) {
			return;
		}
		// A missing key leaves the field null, not "", so callers must check before using the name
		// or value.
		ParamName = object.optString("ParamName", null);
		ParamValue = object.optString("ParamValue", null);
	}
}
