package com.util;

import android.app.ActivityManager;
import android.content.Context;

public class SDCardUtils {

    /** The RAM still available to apps, in MB. */
    public static long getRAMAvailable(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
        am.getMemoryInfo(info);
        return info.availMem / (1024 * 1024);
    }
}
