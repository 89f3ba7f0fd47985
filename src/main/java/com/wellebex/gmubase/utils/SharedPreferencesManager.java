/*
 * One private preference file serves static typed setters and getters and instance helpers that
 * store arrays and maps as Gson JSON strings. The constructor fills the static context the static
 * methods depend on, and each later instance replaces it. Writes use apply, so they reach disk
 * asynchronously but are visible to reads at once.
 */
package com.wellebex.gmubase.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;

import java.util.List;
import java.util.Map;

/**
 * The app's preference file. The static members use the application context that the first
 * instance (made when the app starts) stored.
 */
public class SharedPreferencesManager {

    private static final String PREFS_NAME = "wellebex_prefs";
    private static Context sContext;
    private final SharedPreferences mPreferences;

    public SharedPreferencesManager(Context context) {
        // Falls back to the given context only when getApplicationContext returns null.
        sContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        mPreferences = prefs();
    }

    private static SharedPreferences prefs() {
        return sContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public static void setPreferenceValue(String key, String value) {
        prefs().edit().putString(key, value).apply();
    }

    public static void setPreferenceValue(String key, int value) {
        prefs().edit().putInt(key, value).apply();
    }

    public static void setPreferenceValue(String key, long value) {
        prefs().edit().putLong(key, value).apply();
    }

    public static void setPreferenceValue(String key, boolean value) {
        prefs().edit().putBoolean(key, value).apply();
    }

    public static String getStringPreferenceSaveValue(String key) {
        String value = prefs().getString(key, "");
        // A missing key reads as the default ""; the null check keeps the result non-null whatever
        // getString returns.
        return value == null ? "" : value;
    }

    public static long getLongPreferenceSaveValue(String key) {
        // Missing long keys read 0 and missing booleans false, indistinguishable from those values
        // stored.
        return prefs().getLong(key, 0L);
    }

    public static boolean getBooleanPreferenceSaveValue(String key) {
        return prefs().getBoolean(key, false);
    }

    /** A null array is kept apart from an empty one: it is stored as no value. */
    public void saveSharePreferStringArray(String key, String[] values) {
        if (values == null) {
            mPreferences.edit().remove(key).apply();
        } else {
            // Saved as a JSON array string, so {"a","b"} becomes ["a","b"] and an empty array
            // becomes [].
            mPreferences.edit().putString(key, new Gson().toJson(values)).apply();
        }
    }

    public String[] getSharedPreferStringArray(String key) {
        String json = mPreferences.getString(key, null);
        // Null for a missing key; otherwise the stored JSON is parsed into a new array.
        return json == null ? null : new Gson().fromJson(json, String[].class);
    }

    public void saveListMapDataToSharePreference(String key, Map<String, List<String>> map) {
        // Unlike the array saver, a null map is not removed: Gson writes it as the text null.
        mPreferences.edit().putString(key, new Gson().toJson(map)).apply();
    }

}
