package com.util;

import android.app.Activity;
import android.provider.Settings;
import android.util.Log;

public class IDUtil {
    /** The device's ANDROID_ID, read by init; "" when it cannot be read. */
    public static String androidId = "";

    /**
     * Reads the device id. Called from MainActivity.onCreate before super.onCreate, so it uses only
     * the activity's content resolver.
     */
    public static void init(Activity activity) {
        try {
            String id = Settings.Secure.getString(activity.getContentResolver(), Settings.Secure.ANDROID_ID);
            androidId = id == null ? "" : id;
        } catch (Exception e) {
            Log.e("IDUtil", "init: " + e);
        }
    }
}
