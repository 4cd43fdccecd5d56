package com.util;

import android.app.Activity;
import android.view.OrientationEventListener;

/**
 * Reports how the device is held, as the display rotation it calls for (Surface.ROTATION_0..270
 * = 0..3), each time that rotation changes.
 */
public class OrientationWatch {

    public interface OnOrientationListener {
        void onOrientationChanged(int orientation);
    }

    private final OrientationEventListener eventListener;
    private OnOrientationListener listener;
    private int lastRotation = -1;

    public OrientationWatch(Activity activity) {
        eventListener = new OrientationEventListener(activity) {
            @Override
            public void onOrientationChanged(int degrees) {
                if (degrees == ORIENTATION_UNKNOWN) {
                    return;
                }
                int rotation = toRotation(degrees);
                if (rotation != lastRotation) {
                    lastRotation = rotation;
                    if (listener != null) {
                        listener.onOrientationChanged(rotation);
                    }
                }
            }
        };
    }

    /**
     * The sensor gives the device's clockwise turn in degrees (90 = left side up); the display
     * turns the other way, so 90 degrees is Surface.ROTATION_270 (3) and 270 is ROTATION_90 (1).
     */
    private static int toRotation(int degrees) {
        int quarter = ((degrees + 45) / 90) % 4;
        return (4 - quarter) % 4;
    }

    public void setOnOrientationListener(OnOrientationListener listener) {
        this.listener = listener;
    }

    public void startWatch() {
        eventListener.enable();
    }
}
