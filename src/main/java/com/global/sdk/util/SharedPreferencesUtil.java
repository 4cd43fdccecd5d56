package com.global.sdk.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.global.sdk.GMSDK;

/**
 * SDK flags in SharedPreferences, on the application's context.
 */
public class SharedPreferencesUtil {

    private static final String PREFS = "gm_sdk";

    private static SharedPreferences prefs() {
        return GMSDK.getApplication().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public static void saveBoolean(String key, boolean value) {
        prefs().edit().putBoolean(key, value).apply();
    }

    public static boolean getBoolean(String key, boolean defValue) {
        return prefs().getBoolean(key, defValue);
    }
}
