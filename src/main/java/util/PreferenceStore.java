/*
 * Wraps one SharedPreferences file named "settings"; init must run first, since every getter and
 * setter goes through the static field it sets.
 */
package util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's settings file. MyApplication opens it before anything reads or writes it.
 */
public final class PreferenceStore {

    public static SharedPreferences preferences;

    public static void init(Context context) {
        preferences = context.getSharedPreferences("settings", Context.MODE_PRIVATE);
    }

    public static void putBoolean(String key, boolean value) {
        // apply writes to disk in the background, while the new value is readable at once from the
        // same object.
        preferences.edit().putBoolean(key, value).apply();
    }

    public static boolean getBoolean(String key, boolean defaultValue) {
        return preferences.getBoolean(key, defaultValue);
    }

    public static void putString(String key, String value) {
        preferences.edit().putString(key, value).apply();
    }

    public static String getString(String key, String defaultValue) {
        return preferences.getString(key, defaultValue);
    }
}
