// Stand-in for the AppsFlyer SDK (com.appsflyer.AppsFlyerLib): events go to the log instead of AppsFlyer's servers.
package com.appsflyer;

import android.content.Context;
import android.util.Log;

import com.appsflyer.attribution.AppsFlyerRequestListener;

import java.util.Map;

public class AppsFlyerLib {

    private static final String TAG = "AppsFlyerLib";
    private static final AppsFlyerLib INSTANCE = new AppsFlyerLib();

    private volatile String customerUserId;

    private AppsFlyerLib() {
    }

    public static AppsFlyerLib getInstance() {
        return INSTANCE;
    }

    public void logEvent(Context context, String eventName, Map<String, Object> eventValues,
                         AppsFlyerRequestListener listener) {
        Log.d(TAG, "logEvent " + eventName + " " + eventValues + " user " + customerUserId);
        // onSuccess comes at once on the calling thread; AppsFlyer calls it after its server
        // answers.
        if (listener != null) {
            listener.onSuccess();
        }
    }

    public void setCustomerUserId(String id) {
        customerUserId = id;
    }
}
