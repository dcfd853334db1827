package com.fentenix.protocol;

import java.io.Serializable;
import java.lang.reflect.Array;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A protocol element read from its JSON object. Serializable, so a page and its elements can go
 * into an intent.
 */
public abstract class JsonFieldParser implements Serializable {

	public abstract void parseJson(JSONObject json) throws JSONException;

	/**
	 * The array under key, each entry a new cls read with parseJson: a cls[] of the array's length.
	 */
	public static Object parseArray(Class cls, String key, JSONObject json) throws JSONException {
		// A missing key, or a value that is not an array, throws JSONException.
		JSONArray array = json.getJSONArray(key);
		// The array has cls as its runtime element type, so the caller can cast the result to
		// cls[].
		Object result = Array.newInstance(cls, array.length());
		for (int i = 0; i < array.length(); i++) {
			JsonFieldParser each;
			try {
				// cls needs an accessible no-argument constructor; if one cannot be used,
				// JSONException is thrown. A cls that is not a JsonFieldParser fails the cast
				// instead.
				each = (JsonFieldParser) cls.newInstance();
			} catch (InstantiationException | IllegalAccessException e) {
				throw new JSONException("cannot make " + cls.getName() + ": " + e);
			}
			each.parseJson(array.getJSONObject(i));
			Array.set(result, i, each);
		}
		return result;
	}

	/** Same as parseArray. */
	public static Object parse(Class cls, String key, JSONObject json) throws JSONException {
		return parseArray(cls, key, json);
	}
}
