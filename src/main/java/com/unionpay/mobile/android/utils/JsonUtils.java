package com.unionpay.mobile.android.utils;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Lenient JSON reads: texts are never null, so callers can use them directly.
 */
public final class JsonUtils {
	private JsonUtils() {
	}

	/**
	 * Returns the value under key as a string, or "" for a null object, a missing key or a JSON
	 * null.
	 */
	public static String getString(JSONObject json, String key) {
		// isNull is checked first because optString would turn a JSON null into the text "null";
		// it also covers a missing key.
		if (json == null || key == null || json.isNull(key)) {
			return "";
		}
		// A value that is not a string comes back as its text, so 1 gives "1".
		return json.optString(key, "");
	}

	/**
	 * Text to show, such as a button label; same rules as getString.
	 */
	public static String getText(JSONObject json, String key) {
		return getString(json, key);
	}

	/**
	 * Returns the array under key, or null when there is none.
	 */
	public static JSONArray getArray(JSONObject json, String key) {
		if (json == null || key == null) {
			return null;
		}
		// A value that is not an array also gives null.
		return json.optJSONArray(key);
	}

	/**
	 * Returns the item at index, or null when the array is null or the index is out of range.
	 */
	public static Object getItem(JSONArray array, int index) {
		if (array == null || index < 0 || index >= array.length()) {
			return null;
		}
		return array.opt(index);
	}
}
