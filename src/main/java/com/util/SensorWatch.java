package com.util;

import android.app.Activity;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

/**
 * Watches the accelerometer while a rewarded ad plays and calls back when the device is moved
 * (acceleration more than 2 m/s² off gravity). Runs only when the script turned sensor_log on
 * (DataMode.useSensorLog).
 */
public class SensorWatch {

    public interface ISensorCallBack {
        void action();
    }

    private static final float MOVE_THRESHOLD = 2.0f;
    private static SensorEventListener listener;

    /** Starts watching; with once the callback runs for the first movement only. */
    public static void start(final boolean once, Activity activity, final ISensorCallBack callBack) {
        stop(activity);
        if (!DataMode.useSensorLog) {
            return;
        }
        final SensorManager sm = (SensorManager) activity.getSystemService(Context.SENSOR_SERVICE);
        Sensor sensor = sm == null ? null : sm.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        if (sensor == null) {
            return;
        }
        listener = new SensorEventListener() {
            @Override
            public void onSensorChanged(SensorEvent event) {
                float x = event.values[0], y = event.values[1], z = event.values[2];
                double magnitude = Math.sqrt(x * x + y * y + z * z);
                if (Math.abs(magnitude - SensorManager.GRAVITY_EARTH) > MOVE_THRESHOLD) {
                    if (once) {
                        sm.unregisterListener(this);
                        if (listener == this) {
                            listener = null;
                        }
                    }
                    callBack.action();
                }
            }

            @Override
            public void onAccuracyChanged(Sensor sensor, int accuracy) {
            }
        };
        sm.registerListener(listener, sensor, SensorManager.SENSOR_DELAY_NORMAL);
    }

    /** Stops watching; does nothing when nothing is watched. */
    public static void stop(Activity activity) {
        if (listener == null) {
            return;
        }
        SensorManager sm = (SensorManager) activity.getSystemService(Context.SENSOR_SERVICE);
        if (sm != null) {
            sm.unregisterListener(listener);
        }
        listener = null;
    }
}
