package com.global.sdk.base;

import android.content.Context;
import android.os.Bundle;

import com.appsflyer.AppsFlyerLib;
import com.global.sdk.GMSDK;
import com.gm88.gmutils.SDKLog;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.HashMap;
import java.util.Map;

/**
 * Analytics events, handed to AppsFlyer, Facebook and Firebase. The Facebook app-events logger is not
 * part of this build, so its events are only written to the log.
 */
public class AfFbEvent {

    private static final String TAG = "AfFbEvent";

    /** One event name for all three trackers, each with its own parameters (any may be null). */
    public static void doEvent(String name, Bundle fbParams, Map<String, Object> afValues, Bundle fireParams) {
        doEventNew(name, name, name, afValues, fbParams, fireParams);
    }

    /** A name and parameters per tracker (any parameters may be null). */
    public static void doEventNew(String afName, String fbName, String fireName, Map<String, Object> afValues,
                                  Bundle fbParams, Bundle fireParams) {
        Context context = GMSDK.getApplication();
        if (context == null) {
            SDKLog.e(TAG, "no application, event dropped: " + afName);
            return;
        }
        AppsFlyerLib.getInstance().logEvent(context, afName, afValues, null);
        SDKLog.d(TAG, "facebook event " + fbName + " " + fbParams);
        FirebaseAnalytics.getInstance(context).logEvent(fireName, fireParams);
    }

    /** The same values (may be null) go to every tracker. */
    public static void doEventNew(String afName, String fbName, String fireName, Map values) {
        Map<String, Object> afValues = new HashMap<>();
        Bundle bundle = new Bundle();
        if (values != null) {
            for (Object key : values.keySet()) {
                Object value = values.get(key);
                afValues.put(String.valueOf(key), value);
                bundle.putString(String.valueOf(key), String.valueOf(value));
            }
        }
        doEventNew(afName, fbName, fireName, afValues, bundle, new Bundle(bundle));
    }

    /** A provider account was bound to the game account. */
    public static void doEventBind(String provider) {
        Map<String, Object> values = new HashMap<>();
        values.put("bind_method", provider);
        doEventNew("af_bind", "bind", "bind", values);
    }

    /** A new account was registered with the given login type. */
    public static void doEventReg(String loginType) {
        Map<String, Object> afValues = new HashMap<>();
        afValues.put("af_registration_method", loginType);
        Bundle fbParams = new Bundle();
        fbParams.putString("fb_registration_method", loginType);
        Bundle fireParams = new Bundle();
        fireParams.putString("method", loginType);
        doEventNew("af_complete_registration", "fb_mobile_complete_registration", "sign_up", afValues, fbParams, fireParams);
    }
}
