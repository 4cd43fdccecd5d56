package com.global.sdk.manager;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.global.sdk.GMSDK;
import com.gm88.gmutils.SDKLog;

/**
 * Delivers SDK results to the GMCallback set with GMSDK.setCallBack, always through the main
 * looper's queue (also when called on the main thread).
 */
public class CallBackManager {

    private static final String TAG = "CallBackManager";

    public static void makeCallBack(int what, Object obj) {
        SDKLog.d(TAG, "makeCallBack " + what + " " + obj);
        Handler handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                GMCallback callback = GMSDK.getCallBack();
                if (callback == null) {
                    SDKLog.e(TAG, "no GMCallback for " + msg.what + " " + msg.obj);
                    return;
                }
                callback.onCallBack(msg);
            }
        };
        handler.sendMessage(handler.obtainMessage(what, obj));
    }
}
