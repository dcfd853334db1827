/*
 * Wraps one SharedPreferences file with typed getters and setters that write through at once. Each
 * constructor picks the file: the "pay_default" file from the app-wide context, a named file, or a
 * given SharedPreferences. Each instance keeps one Editor for that file, and every put commits
 * before returning, so later reads on the same file see the value.
 */
package com.fentenix.interfaces.confighelper;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.fentenix.AppContext;
import com.fentenix.interfaces.network.protocol.schemas.Param_Schema;
import com.fentenix.utils.StringChecker;

import java.util.Iterator;
import java.util.Map;

public class PreferencesHelper {
	/**
	 * prefs and editor always refer to the same file; the constructors and setSharedPreferences
	 * replace both together, so writes land where reads come from.
	 */
	private SharedPreferences prefs;
	private SharedPreferences.Editor editor;

	public static final boolean BOOLEAN_DEFAULT = false;
	public static final float FLOAT_DEFAULT = 0;
	public static final int INT_DEFAULT = 0;

	public static final String DEFAULT_NAME = "pay_default";
	public static final String FEE_FILE = "pay_feefile";
	private Context context;

	
	public PreferencesHelper() {
		initPreferences(AppContext.getInstance().getContext());
	}
	
	public PreferencesHelper(Context context) {
		initPreferences(context);
	}

	private void initPreferences(Context context) {
		this.context = context;
		prefs = context.getSharedPreferences(PreferencesHelper.DEFAULT_NAME, context.MODE_PRIVATE);
		editor = prefs.edit();
	}

	public final void setSharedPreferences(SharedPreferences prefs) {
		this.prefs = prefs;
		this.editor = prefs.edit();
	}

	public PreferencesHelper(Context context, String preference) {
		this.context = context;
		prefs = context.getSharedPreferences(preference,
				context.MODE_PRIVATE);
		editor = prefs.edit();
	}

	public PreferencesHelper(SharedPreferences prefs) {
		this.prefs = prefs;
		this.editor = prefs.edit();
	}

	/**
	 * commit writes synchronously on the calling thread, and its boolean result is ignored here,
	 * so a failed write is not reported.
	 */
	public void put(String key, boolean value) {
		editor.putBoolean(key, value);
		editor.commit();
	}

	public boolean getBoolean(String key, boolean defValue) {
		return prefs.getBoolean(key, defValue);
	}

	public void put(String key, int value) {
		editor.putInt(key, value);
		editor.commit();
	}

	public int getInt(String key, int defValue) {
		return prefs.getInt(key, defValue);
	}

	public void put(String key, String value) {
		editor.putString(key, value);
		editor.commit();
	}

	/**
	 * All pairs are staged on the shared editor and saved by a single commit; a repeated ParamName
	 * keeps the last ParamValue, and a null array throws before anything is written.
	 */
	public void put(Param_Schema[] schemaParams) {
		for (int i = 0; i < schemaParams.length; i++) {
			editor.putString(schemaParams[i].ParamName,
					schemaParams[i].ParamValue);
		}
		editor.commit();
	}

	/**
	 * Keys and values are cast to String, so a non-String entry throws ClassCastException
	 * mid-loop, and pairs staged before it stay pending on the editor until a later commit.
	 */
	public void putMap(Map keyValMap) {
		Iterator it = keyValMap.entrySet().iterator();
		while (it.hasNext()) {
			Map.Entry entry = (Map.Entry) it.next();
			editor.putString((String) entry.getKey(),
					(String) entry.getValue());
		}
		editor.commit();
	}

	public void put_doEnc(String key, String value) {
		String enc = "";
		editor.putString("", enc);
		editor.commit();
	}

	public String getString(String key, String defValue) {
		return prefs.getString(key, defValue);
	}

	public String getString_doDes(String key, String defValue) {
		String enc = "";

		try {
			enc = prefs.getString("", "");
		} catch (Exception e) {
		}
		if (StringChecker.isNullOrEmpty(enc)) {
			return defValue;
		}

		String val = prefs.contains("") ? "" : enc;
		if (TextUtils.isEmpty(val)) {
			val = defValue;
		}
		return val;
	}

	public Map getAll() {
		return prefs.getAll();
	}

	/**
	 * Removes every key in the file, including keys written by other instances or code using the
	 * same file.
	 */
	public void clear() {
		editor.clear();
		editor.commit();
	}

	public void remove(String key, boolean addSet) {
		if (addSet) {
			key = "";
		}
		editor.remove(key);
		editor.commit();
	}
}
