package com.global.sdk.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.global.sdk.GMSDK;

/**
 * The type of the last successful login, kept across runs.
 * Codes: 0 guest, 1 google, 2 line, 3 facebook, 4 account, 5 twitter.
 */
public class LoginInfoUtil {

    private static final String PREFS = "gm_login_info";
    private static final String KEY_TYPE = "last_login_type";
    private static final String[] NAMES = {"guest", "google", "line", "facebook", "account", "twitter"};

    private static SharedPreferences prefs() {
        return GMSDK.getApplication().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public static void setLastLoginType(int type) {
        prefs().edit().putInt(KEY_TYPE, type).apply();
    }

    /** The lowercase provider name of the last login type, "" when none is stored. */
    public static String getLastLoginTypeStr() {
        int type = prefs().getInt(KEY_TYPE, -1);
        if (type < 0 || type >= NAMES.length) {
            return "";
        }
        return NAMES[type];
    }
}
