/*
 * Reports ad impression revenue to Firebase Analytics and AppsFlyer, and offers two audio helpers
 * for the Egret runtime. upLoad logs each impression to Firebase at once, then adds its revenue to
 * two separate running totals kept in SharedPreferences. Each total is sent as its own event and
 * reset to zero once it reaches 0.01 USD. The preference files and the Firebase instance are
 * created lazily from ObjectUtil.mainActivity, so that activity must be set before the first
 * report.
 */
package com.gm88;

import android.content.Context;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.os.Bundle;
import android.util.Log;

import com.appsflyer.AppsFlyerLib;
import com.appsflyer.attribution.AppsFlyerRequestListener;
import com.google.android.gms.ads.AdValue;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.util.ObjectUtil;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

import org.egret.egretnativeandroid.EgretNativeAndroid;

public class AdDataReportUtil {

    private static final String TAG = "AdDataReportUtil";
    /**
     * Holds Firebase revenue not yet sent as a Total_Ads_Revenue_001 event; it is kept apart from
     * afPref so each destination keeps its own remainder.
     */
    private static SharedPreferences taichiPref;
    private static SharedPreferences afPref;
    private static AudioManager.OnAudioFocusChangeListener mAudioFocusListener = new AudioManager.OnAudioFocusChangeListener() {
        @Override
        public void onAudioFocusChange(int focusChange) {
        }
    };

    /**
     * Opened on first use; a null ObjectUtil.mainActivity here throws, and upLoad catches that,
     * ending the report early.
     */
    private static SharedPreferences getTaichiPref() {
        if (taichiPref == null) {
            taichiPref = ObjectUtil.mainActivity.getSharedPreferences("TaichiTroasCache", Context.MODE_PRIVATE);
        }
        return taichiPref;
    }

    private static SharedPreferences getAfPref() {
        if (afPref == null) {
            afPref = ObjectUtil.mainActivity.getSharedPreferences("AfPrefCache", Context.MODE_PRIVATE);
        }
        return afPref;
    }

    private static FirebaseAnalytics mFirebaseAnalytics;

    private static FirebaseAnalytics getFirebaseAnalytics() {
        if (mFirebaseAnalytics == null) {
            mFirebaseAnalytics = FirebaseAnalytics.getInstance(ObjectUtil.mainActivity);
        }
        return mFirebaseAnalytics;
    }

    public static void upLoad(AdValue adValue) {

        // Every exception is swallowed silently, so a failure skips the remaining steps without
        // telling the caller.
        try {
            // Converts micros to currency units, for example 2500 micros gives 0.0025.
            double impressionRevenue = adValue.getValueMicros() / 1E06;
            Bundle params = new Bundle();
            params.putDouble(FirebaseAnalytics.Param.VALUE, impressionRevenue);
            params.putString(FirebaseAnalytics.Param.CURRENCY, "USD");

            // precision type codes: 0 unknown, 1 estimated, 2 publisher provided, 3 precise
            String precisionTypeName = "Invalid";
            // Any code outside 0 to 3 keeps the label Invalid.
            switch (adValue.getPrecisionType()) {
                case 0:
                    precisionTypeName = "UNKNOWN";
                    break;
                case 1:
                    precisionTypeName = "ESTIMATED";
                    break;
                case 2:
                    precisionTypeName = "PUBLISHER_PROVIDED";
                    break;
                case 3:
                    precisionTypeName = "PRECISE";
                    break;
                default:
                    break;
            }

            //insert to firebase
            params.putString("precisionType", precisionTypeName);
            getFirebaseAnalytics().logEvent("Ad_Impression_Revenue", params);

            double cachedTroas = 0;
            float prevTroas = getTaichiPref().getFloat("TaichiTroasCache", 0);
            cachedTroas = impressionRevenue + prevTroas;
            SharedPreferences.Editor editor = getTaichiPref().edit();
            // The comparison is made on the float value. For example, three impressions of 0.004
            // build up 0.004, then 0.008, then 0.012. The third crosses 0.01, so 0.012 is logged
            // and the cache goes back to 0.
            if ((float) cachedTroas >= 0.01) {
                {
                    Bundle troasBundle = new Bundle();
                    troasBundle.putDouble(FirebaseAnalytics.Param.VALUE, (float) cachedTroas);
                    troasBundle.putString(FirebaseAnalytics.Param.CURRENCY, "USD");
                    getFirebaseAnalytics().logEvent("Total_Ads_Revenue_001", troasBundle);
                }
                editor.putFloat("TaichiTroasCache", 0);
            } else {
                editor.putFloat("TaichiTroasCache", (float) cachedTroas);
            }
            // If an exception occurs before this commit, the edit is dropped and the previous
            // total stays stored.
            editor.commit();

            //af Ad revenue
            double cachedRevenue = 0;
            float afPrevRevenue = getAfPref().getFloat("value", 0);
            cachedRevenue = impressionRevenue + afPrevRevenue;
            SharedPreferences.Editor afEditor = getAfPref().edit();
            // Applies the same threshold rule as above to the separate AppsFlyer total, stored
            // under the key value.
            if ((float) cachedRevenue >= 0.01) {
                Map<String, Object> eventValue = new HashMap<String, Object>();
                eventValue.put("af_revenue", (float) cachedRevenue);
                eventValue.put("af_currency", "USD");
                AppsFlyerLib.getInstance().logEvent(ObjectUtil.mainActivity, "af_ad_revenue", eventValue, new AppsFlyerRequestListener() {
                    @Override
                    public void onSuccess() {
                        Log.d(TAG, "onSuccess");
                    }

                    @Override
                    public void onError(int i, String s) {
                        Log.d(TAG, "onError:" + s);
                    }
                });
                // The cache resets as soon as the event is handed off, before onSuccess or onError
                // runs, so an error result does not restore the amount.
                afEditor.putFloat("value", 0);
            } else {
                afEditor.putFloat("value", (float) cachedRevenue);
            }
            afEditor.commit();
        } catch (Exception e) {

        }
    }

   
    public static void init() {
        try {
            AudioManager audioManager = (AudioManager) ObjectUtil.mainActivity.getApplicationContext().getSystemService(Context.AUDIO_SERVICE);
            
            // Calls abandonAudioFocus with a null listener; any exception, such as from a null
            // mainActivity, is only logged.
            audioManager.abandonAudioFocus(null);
        } catch (Exception e) {
            Log.d("==", e.toString());
        }
    }

    /**
     * Walks a chain of private fields by reflection, starting from ObjectUtil.nativeAndroid, and
     * calls onStart on the last object found; a missing class, field or method throws and is only
     * logged.
     */
    public static void init0() {
        try {
            Field outerHolderField = Class.forName("org.egret.egretnativeandroid.EgretNativeAndroid").getDeclaredField("b");
            EgretNativeAndroid egretNativeAndroid = ObjectUtil.nativeAndroid;
            outerHolderField.setAccessible(true);
            Object outerHolder = outerHolderField.get(egretNativeAndroid);
            System.out.println(egretNativeAndroid);
            // Reads field b of class c from the object obtained above.
            Field innerHolderField = Class.forName("org.egret.egretnativeandroid.c").getDeclaredField("b");
            innerHolderField.setAccessible(true);
            Object innerHolder = innerHolderField.get(outerHolder);
            // Loads AndroidNativePlayer through this class's loader before the next lookup; if the
            // class is missing, the chain stops here.
            AdDataReportUtil.class.getClassLoader().loadClass("org.egret.runtime.core.AndroidNativePlayer");
            // Reads the same field b of class c again, this time from innerHolder.
            Field listenerField = Class.forName("org.egret.egretnativeandroid.c").getDeclaredField("b");
            listenerField.setAccessible(true);
            Object interruptionListener = listenerField.get(innerHolder);
            //update interruption listener
            Method onStart = Class.forName("org.egret.runtime.component.device.AudioInterruptionListener").getDeclaredMethod("onStart");
            onStart.setAccessible(true);
            // invoke throws if interruptionListener is not an AudioInterruptionListener, and the
            // catch below logs it.
            onStart.invoke(interruptionListener);
        } catch (Exception e) {
            Log.d("==", e.toString());
        }
    }
}
