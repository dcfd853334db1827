/*
 * A name and value pair kept as JSON under "Name" and "Value". parseJson leaves a field as it is
 * when its key is missing. toJson writes both fields onto the caller's object and returns that
 * object.
 */
package com.fentenix.protocol.element;

import com.fentenix.protocol.JsonFieldParser;

import org.json.JSONException;
import org.json.JSONObject;

public class CardEntity extends JsonFieldParser {
	public String name;
	public String value;

	@Override
	public final void parseJson(JSONObject json) throws JSONException {
		if (json == null)
			return;
		if (json.has("Name"))
			name = json.getString("Name");
		if (json.has("Value"))
			value = json.getString("Value");
	}

	public final JSONObject toJson(JSONObject json) throws JSONException {
		if (json == null)
			return null;
		// org.json removes a key when put is given null, so a null name or value is left out.
		json.put("Name", name);
		json.put("Value", value);
		return json;
	}

}
