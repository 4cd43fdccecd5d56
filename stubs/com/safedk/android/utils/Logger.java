// Stand-in for SafeDK (com.safedk.android.utils.Logger): writes to the Android log.
package com.safedk.android.utils;

import android.util.Log;

public class Logger {

    private Logger() {
    }

    public static void d(String message) {
        Log.d("SafeDK", message);
    }
}
