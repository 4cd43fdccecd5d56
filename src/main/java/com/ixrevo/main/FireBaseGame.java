/*
 * Holds two static Firebase helpers. upateUser tags Crashlytics reports with the device id under
 * the custom key "gaid" and with DataMode.glOpenid as the user id. copyToken fetches the FCM
 * registration token asynchronously and copies it to the clipboard once the fetch succeeds.
 */
package com.ixrevo.main;

import android.util.Log;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.firebase.messaging.FirebaseMessaging;
import com.util.DataMode;
import com.util.ObjectUtil;

public class FireBaseGame {
    private static final String TAG = "FireBaseGame";

    /**
     * 更新已有用户的信息
     */
    public static void upateUser() {
        // Any exception, such as from the device id lookup, is swallowed, so the user tags may
        // simply not be set.
        try {
            String gaid = MainBaseGM88.getDeviceid();
            FirebaseCrashlytics instance = FirebaseCrashlytics.getInstance();

            instance.setCustomKey("gaid", gaid);
            instance.setUserId(DataMode.glOpenid);

        } catch (Exception ex) {
        }
    }

    public static void copyToken() {

        FirebaseMessaging.getInstance().getToken()
                .addOnCompleteListener(new OnCompleteListener<String>() {
                    @Override
                    public void onComplete(Task<String> task) {

                        // On failure the clipboard is left unchanged and only a warning is logged.
                        if (!task.isSuccessful()) {
                            Log.w(TAG, "Fetching FCM registration token failed", task.getException());
                            return;
                        }

                        // Get new FCM registration token
                        String token = task.getResult();
                        ObjectUtil.copyToClip(token);
                        Log.d(TAG, "===");
                    }
                });
    }
}
