/*
 * Thin typed wrapper over one SharedPreferences file. Each write is a single-key apply(), and the
 * reads fall back to false, null or 0 when the key is missing.
 */
package com.minelix.app.twofa.otp.code.generate.AdsLoad;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Backup and list-screen flags in the private "SpHelper" file. An absent string reads as null.
 */
public class SpHelperUtil {
    private final SharedPreferences preferences;

    public SpHelperUtil(Context context) {
        // Built on the application context, so an instance does not keep hold of the activity that
        // created it.
        preferences = context.getApplicationContext().getSharedPreferences("SpHelper", Context.MODE_PRIVATE);
    }

    public void savedBooleanSharedPreferences(String key, boolean value) {
        // apply() returns before the disk write, but later reads in this process see the new value
        // at once.
        preferences.edit().putBoolean(key, value).apply();
    }

    public boolean getBooleanSharedPreferences(String key) {
        return preferences.getBoolean(key, false);
    }

    public void savedStringSharedPreferences(String key, String value) {
        preferences.edit().putString(key, value).apply();
    }

    public String getStringSharedPreferences(String key) {
        return preferences.getString(key, null);
    }

    public void savedLongSharedPreferences(String key, long value) {
        preferences.edit().putLong(key, value).apply();
    }

    public long getLongSharedPreferences(String key) {
        // A missing key reads as 0, the same as a stored 0.
        return preferences.getLong(key, 0);
    }
}
