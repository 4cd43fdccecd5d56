package com.util;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.graphics.Rect;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.DisplayCutout;
import android.view.View;
import android.view.WindowInsets;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class DeviceInfoUtils {
    /**
     * Safe-area padding in px for the current rotation: {left, right, top, bottom}. Null until a
     * display cutout (notch) has been found; once set it is never null again.
     */
    public static int[] notchPadding = null;
    /** The cutouts' rectangles in px for the current rotation, each {left, top, right, bottom}. */
    public static List<int[]> notchs = new ArrayList<int[]>();

    /**
     * Looks for a notch. MainActivity calls this before setContentView, when the window has no
     * insets yet: from Android 10 the display reports its cutout at once; otherwise the lookup runs
     * again once the decor view is attached, before the script can ask getAppInfo.
     */
    public static void initNotchParams(final Activity activity) {
        if (readNotch(activity, false)) {
            return;
        }
        View decor = activity.getWindow().getDecorView();
        decor.post(new Runnable() {
            @Override
            public void run() {
                readNotch(activity, false);
            }
        });
    }

    /**
     * Reads the padding again for the current rotation (MainActivity calls it from a Timer thread
     * after a rotation). Without a cutout the padding becomes zeros, never null.
     */
    public static void setNotichPadding(Activity activity) {
        readNotch(activity, true);
    }

    /** Fills notchPadding and notchs from the cutout; returns true when there is one. */
    private static boolean readNotch(Activity activity, boolean clearWhenNone) {
        DisplayCutout cutout = getCutout(activity);
        if (cutout == null || cutout.getBoundingRects().isEmpty()) {
            if (clearWhenNone) {
                notchPadding = new int[]{0, 0, 0, 0};
                notchs = new ArrayList<int[]>();
            }
            return false;
        }
        List<int[]> rects = new ArrayList<int[]>();
        for (Rect r : cutout.getBoundingRects()) {
            rects.add(new int[]{r.left, r.top, r.right, r.bottom});
        }
        notchs = rects;
        notchPadding = new int[]{cutout.getSafeInsetLeft(), cutout.getSafeInsetRight(),
                cutout.getSafeInsetTop(), cutout.getSafeInsetBottom()};
        return true;
    }

    private static DisplayCutout getCutout(Activity activity) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
            return null;
        }
        View decor = activity.getWindow().peekDecorView();
        WindowInsets insets = decor == null ? null : decor.getRootWindowInsets();
        if (insets != null && insets.getDisplayCutout() != null) {
            return insets.getDisplayCutout();
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            return activity.getWindowManager().getDefaultDisplay().getCutout();
        }
        return null;
    }

    /** The full screen size in px for the current rotation: {width, height}. */
    public static int[] getScreenSize(Activity activity) {
        DisplayMetrics dm = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getRealMetrics(dm);
        return new int[]{dm.widthPixels, dm.heightPixels};
    }

    /**
     * The device description sent to the script (a mutable map; callers add keys). With
     * withMemory the total and available RAM (MB) are included.
     */
    public static Map<String, Object> getDeviceAllInfo(Activity activity, boolean withMemory) {
        Map<String, Object> info = new HashMap<String, Object>();
        info.put("brand", Build.BRAND);
        info.put("manufacturer", Build.MANUFACTURER);
        info.put("model", Build.MODEL);
        info.put("device", Build.DEVICE);
        info.put("systemVersion", Build.VERSION.RELEASE);
        info.put("sdkInt", Build.VERSION.SDK_INT);
        info.put("language", Locale.getDefault().toString());
        info.put("cpuCores", Runtime.getRuntime().availableProcessors());
        info.put("cpuAbi", Build.SUPPORTED_ABIS.length > 0 ? Build.SUPPORTED_ABIS[0] : "");
        int[] wh = getScreenSize(activity);
        info.put("screenWidth", wh[0]);
        info.put("screenHeight", wh[1]);
        info.put("density", activity.getResources().getDisplayMetrics().density);
        if (withMemory) {
            ActivityManager.MemoryInfo mem = getMemoryInfo(activity);
            info.put("totalRam", mem.totalMem / (1024 * 1024));
            info.put("availRam", mem.availMem / (1024 * 1024));
        }
        return info;
    }

    /**
     * The device's performance tier from its RAM and CPU cores: 3 high (more than 5 GB reported,
     * i.e. a 6 GB phone, and 8 cores), 2 middle (more than 2 GB and 4 cores), 1 low.
     */
    public static int getBenchmarkLevel(Activity activity) {
        long totalMb = getMemoryInfo(activity).totalMem / (1024 * 1024);
        int cores = Runtime.getRuntime().availableProcessors();
        if (totalMb > 5 * 1024 && cores >= 8) {
            return 3;
        }
        if (totalMb > 2 * 1024 && cores >= 4) {
            return 2;
        }
        return 1;
    }

    static ActivityManager.MemoryInfo getMemoryInfo(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo mem = new ActivityManager.MemoryInfo();
        am.getMemoryInfo(mem);
        return mem;
    }
}
