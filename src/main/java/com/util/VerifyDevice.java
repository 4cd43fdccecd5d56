/*
 * Decides whether the process seems to run on an emulator image by matching lowercased
 * android.os.Build values against known markers. Only when none match does it fall back to the
 * telephony network operator name. Every check is a plain prefix or substring test, and the lower
 * helper turns a null into an empty string.
 */
package com.util;

import android.content.Context;
import android.os.Build;
import android.telephony.TelephonyManager;

public class VerifyDevice {

    /**
     * True when the app runs on an emulator: the build values of the Android emulator, Genymotion
     * and other x86 images, or the emulator's network operator name "Android".
     */
    public static boolean verify(Context context) {
        // Each field goes through lower, so a null Build value becomes "" and fails every
        // startsWith or contains test instead of throwing.
        String fingerprint = lower(Build.FINGERPRINT);
        String model = lower(Build.MODEL);
        String product = lower(Build.PRODUCT);
        String hardware = lower(Build.HARDWARE);
        // A single match is enough to return true; BRAND and DEVICE count only together, e.g.
        // brand "generic_x86" with device "generic_x86" matches, while a generic brand on a
        // non-generic device does not.
        if (fingerprint.startsWith("generic") || fingerprint.contains("emulator")
                || model.contains("google_sdk") || model.contains("emulator")
                || model.contains("android sdk built for")
                || lower(Build.MANUFACTURER).contains("genymotion")
                || hardware.contains("goldfish") || hardware.contains("ranchu") || hardware.contains("vbox86")
                || product.contains("sdk") || product.contains("emulator") || product.contains("simulator")
                || product.contains("vbox86p")
                || (lower(Build.BRAND).startsWith("generic") && lower(Build.DEVICE).startsWith("generic"))) {
            return true;
        }
        // This runs only when no build value matched; a null service gives false, and any
        // exception from getSystemService or getNetworkOperatorName is turned into false.
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            return tm != null && "android".equals(lower(tm.getNetworkOperatorName()));
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Mapping null to "" lets the checks above chain string calls without null guards.
     */
    private static String lower(String s) {
        return s == null ? "" : s.toLowerCase();
    }
}
