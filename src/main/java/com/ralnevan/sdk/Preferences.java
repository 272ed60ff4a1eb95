package com.ralnevan.sdk;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The SDK's own private preferences file, in which it keeps its settings and state as strings.
 */
public final class Preferences {

    /** The name of the preferences file. */
    private static final String NAME = "com.ralnevan.sdk";

    private Preferences() {
    }

    /**
     * Saves a value.
     * @param context {@link Context}
     * @param key the name of the value
     * @param value the value to keep
     */
    public static void putString(Context context, String key, String value) {
        prefs(context).edit().putString(key, value).commit();
    }

    /**
     * Reads a saved value.
     * @param context {@link Context}
     * @param key the name of the value
     * @param defaultValue returned when nothing is saved under the key
     * @return the saved value, or defaultValue
     */
    public static String getString(Context context, String key, String defaultValue) {
        return prefs(context).getString(key, defaultValue);
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
    }
}
