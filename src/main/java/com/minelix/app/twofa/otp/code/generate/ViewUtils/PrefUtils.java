/*
 * Wraps one private SharedPreferences file behind a static instance. init must run before
 * getInstance, which returns null until then. Getters take a default, which is false or 0 when
 * none is passed, and setters save with apply.
 */
package com.minelix.app.twofa.otp.code.generate.ViewUtils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * App settings in the private "AppPrefs" file. MainApplication sets the instance up, so callers
 * need no Context.
 */
public class PrefUtils {
    private static PrefUtils instance;
    private final SharedPreferences preferences;

    private PrefUtils(Context context) {
        preferences = context.getSharedPreferences("AppPrefs", Context.MODE_PRIVATE);
    }

    public static void init(Context context) {
        // A later call replaces the instance; both read the same file.
        instance = new PrefUtils(context);
    }

    public static PrefUtils getInstance() {
        return instance;
    }

    public String getString(String key, String def) {
        return preferences.getString(key, def);
    }

    public void putString(String key, String value) {
        // apply updates what reads see at once and writes the file in the background, so the call
        // does not wait for the disk.
        preferences.edit().putString(key, value).apply();
    }

    public boolean getBoolean(String key) {
        return preferences.getBoolean(key, false);
    }

    public boolean getBoolean(String key, boolean def) {
        return preferences.getBoolean(key, def);
    }

    public void putBoolean(String key, boolean value) {
        preferences.edit().putBoolean(key, value).apply();
    }

    public long getLong(String key) {
        return preferences.getLong(key, 0);
    }

    public long getLong(String key, long def) {
        return preferences.getLong(key, def);
    }

    public void putLong(String key, long value) {
        preferences.edit().putLong(key, value).apply();
    }

    public int getInt(String key) {
        return preferences.getInt(key, 0);
    }

    public int getInt(String key, int def) {
        return preferences.getInt(key, def);
    }

    public void putInt(String key, int value) {
        preferences.edit().putInt(key, value).apply();
    }
}
