package com.util;

import android.content.Context;

public class SDCardUtils {

    /** The RAM still available to apps, in MB. */
    public static long getRAMAvailable(Context context) {
        return DeviceInfoUtils.getMemoryInfo(context).availMem / (1024 * 1024);
    }
}
