// Stand-in for the AppLovin MAX SDK (com.applovin): the SDK object and its initialization.
package com.applovin.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

public class AppLovinSdk {

    private static AppLovinSdk instance;
    private String mediationProvider;

    public interface SdkInitializationListener {
        void onSdkInitialized(AppLovinSdkConfiguration configuration);
    }

    public static synchronized AppLovinSdk getInstance(Context context) {
        if (instance == null) {
            instance = new AppLovinSdk();
        }
        return instance;
    }

    /** No debugger screen here: only logs. */
    public void showMediationDebugger() {
        Log.d("AppLovinSdk", "showMediationDebugger, provider=" + mediationProvider);
    }

    public void setMediationProvider(String provider) {
        mediationProvider = provider;
    }

    /** Completes on the main looper and calls the listener once. */
    public static void initializeSdk(Context context, SdkInitializationListener listener) {
        new Handler(Looper.getMainLooper()).post(() -> listener.onSdkInitialized(new AppLovinSdkConfiguration()));
    }
}
