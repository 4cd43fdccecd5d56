package com.global.sdk.util;

import android.content.Context;
import android.content.pm.PackageManager;

public class CheckApkExist {

    private static final String FACEBOOK_PKG = "com.facebook.katana";

    /** True when the Facebook app is installed. */
    public static boolean checkFacebookExist(Context context) {
        return isInstalled(context, FACEBOOK_PKG);
    }

    public static boolean isInstalled(Context context, String packageName) {
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
