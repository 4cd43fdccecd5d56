package com.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Persistent key/value data in the SharedPreferences file "gameData" of ObjectUtil.mainActivity's
 * application. Writes use commit() so a value set right before System.exit is kept.
 */
public class SharedDataUtil {
    private static SharedPreferences getPref() {
        return ObjectUtil.mainActivity.getApplicationContext().getSharedPreferences("gameData", Context.MODE_PRIVATE);
    }

    /** The stored string, "" when absent. */
    public static String get(String key) {
        return getPref().getString(key, "");
    }

    public static void set(String key, String value) {
        getPref().edit().putString(key, value).commit();
    }

    /** The number that set() stored as a decimal string; 0 when absent or not a number. */
    public static long getLong(String key) {
        try {
            return Long.parseLong(get(key).trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    public static boolean getBoolean(String key, boolean defValue) {
        return getPref().getBoolean(key, defValue);
    }

    public static void putBoolean(String key, boolean value) {
        getPref().edit().putBoolean(key, value).commit();
    }

    public static void putInt(String key, int value) {
        getPref().edit().putInt(key, value).commit();
    }
}
