/*
 * Stores and reads string values in the application's default SharedPreferences.
 */
package com.alvitia.rentaren.utopic.Utility;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * Methods to get or set SharedPreferences values.
 */
class SharedPreferencesControl {
    final static String MAC_ID = "MAC_ID";

    static void setDefaults(String key, String value, Context ctx) {
        final SharedPreferences.Editor edit = PreferenceManager.getDefaultSharedPreferences(ctx).edit();
        edit.putString(key, value);

        // apply writes to disk asynchronously and returns at once.
        edit.apply();
    }

    static String getDefaultS(String key, Context ctx) {
        SharedPreferences prefs =
                PreferenceManager.getDefaultSharedPreferences(ctx);

        // Returns null when the key has never been set.
        return prefs.getString(key, null);
    }
}
