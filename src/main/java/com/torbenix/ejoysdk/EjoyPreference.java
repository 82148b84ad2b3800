/*
 * Keeps strings in a private SharedPreferences file, opened anew on each call from the context
 * given to EjoySDK.init, which must run first.
 */
package com.torbenix.ejoysdk;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The SDK's own values, kept in SharedPreferences of EjoySDK's context.
 */
public class EjoyPreference {
    private static final String PREFERENCE_NAME = "ejoysdk";

    private static SharedPreferences getPreferences() {
        return EjoySDK.getInstance().getCtx().getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Returns null when the key was never set.
     */
    public static String getString(String key) {
        return getPreferences().getString(key, null);
    }

    public static void setString(String key, String value) {
        // apply updates the in-memory values at once, so a following getString sees them, and
        // writes to disk in the background.
        getPreferences().edit().putString(key, value).apply();
    }
}
