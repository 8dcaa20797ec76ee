/*
 * One shared instance, made lazily from the application context, reads and writes the app's
 * settings file, which is named after the package.
 */
package com.dallavan.audiovideocutter.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's settings, kept in SharedPreferences.
 */
public class PreferenceHelper {
    private static PreferenceHelper instance;
    private final SharedPreferences preferences;

    private PreferenceHelper(Context context) {
        preferences = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
    }

    /**
     * synchronized so that two threads cannot build two instances. Keeping the application context
     * means no activity is held.
     */
    public static synchronized PreferenceHelper getInstance(Context context) {
        if (instance == null) {
            instance = new PreferenceHelper(context.getApplicationContext());
        }
        return instance;
    }

    /** The stored value of the key, or defaultValue when there is none. */
    public <T> T get(String key, Class<T> type, T defaultValue) {
        // getAll finds a value of any stored type. type.cast throws ClassCastException when the
        // stored type differs, e.g. an int read with String.class.
        Object value = preferences.getAll().get(key);
        return value == null ? defaultValue : type.cast(value);
    }

    public void put(String key, int value) {
        // apply writes in the background and returns at once.
        preferences.edit().putInt(key, value).apply();
    }

    public void putString(String key, String value) {
        preferences.edit().putString(key, value).apply();
    }
}
