package com.baidu.android.pay.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.baidu.android.pay.Constants;

/**
 * The wallet SDK's own settings, kept in the preferences file Constants.PREFERENCES_NAME.
 */
public final class PreferencesManager {

    private static PreferencesManager instance;

    private final SharedPreferences prefs;

    private PreferencesManager(Context context) {
        prefs = context.getSharedPreferences(Constants.PREFERENCES_NAME, Context.MODE_PRIVATE);
    }

    /**
     * The application context is kept, so the singleton never holds an Activity. Every later call
     * gets the same instance whatever context it passes.
     */
    public static synchronized PreferencesManager getPreferencesManager(Context context) {
        if (instance == null) {
            instance = new PreferencesManager(context.getApplicationContext());
        }
        return instance;
    }

    /** The stored text, or null when the key was never written. */
    public String getString(String key) {
        return prefs.getString(key, null);
    }

    public void putString(String key, String value) {
        // commit writes synchronously and blocks the caller until the file is written.
        prefs.edit().putString(key, value).commit();
    }

    /** The stored number, or 0 when the key was never written. */
    public int getInt(String key) {
        return prefs.getInt(key, 0);
    }
}
