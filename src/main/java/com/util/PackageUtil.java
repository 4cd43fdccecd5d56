/*
 * Reads package data through the PackageManager: the manifest "CHANNEL" meta-data, kept in a
 * static after the first lookup, and the version code and name. The channel tests compare that
 * cached value with fixed names.
 */
package com.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

/**
 * Package data: the channel (manifest meta-data "CHANNEL"), version code and name.
 */
public class PackageUtil {
    /**
     * Null means not read yet; after the first call it holds the result, even "", so a failed
     * lookup is never retried.
     */
    private static String channel = null;  // read once

    /** The channel from the manifest meta-data "CHANNEL", "" when missing. */
    public static String getChannel(Context ctx) {
        if (channel == null) {
            String value = "";
            try {
                ApplicationInfo info = ctx.getPackageManager().getApplicationInfo(ctx.getPackageName(), PackageManager.GET_META_DATA);
                if (info.metaData != null && info.metaData.get("CHANNEL") != null) {
                    // String.valueOf also covers numeric meta-data, which Bundle returns as a
                    // number rather than a String.
                    value = String.valueOf(info.metaData.get("CHANNEL"));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            channel = value;
        }
        return channel;
    }

    public static int getVersionCode(Context ctx) {
        PackageInfo info = getPackageInfo(ctx);
        // 0 when the package info can't be read.
        return info == null ? 0 : info.versionCode;
    }

    public static String getVersionName(Context ctx) {
        PackageInfo info = getPackageInfo(ctx);
        return info == null || info.versionName == null ? "" : info.versionName;
    }

    /** True for the publisher's (GM88) channels: "gp" and "tw". */
    public static boolean isChannelXinMa(Context ctx) {
        String c = getChannel(ctx);
        // getChannel never returns null, so equals needs no null check.
        return c.equals("gp") || c.equals("tw");
    }

    public static boolean isChannelXinMa() {
        return isChannelXinMa(ObjectUtil.mainActivity);
    }

    public static boolean isChannelTap() {
        return getChannel(ObjectUtil.mainActivity).equals("tap");
    }

    private static PackageInfo getPackageInfo(Context ctx) {
        try {
            return ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            // Null lets both callers fall back to 0 or "".
            return null;
        }
    }
}
