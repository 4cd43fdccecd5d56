// Stand-in for the AppLovin MAX SDK (com.applovin): a rewarded ad per unit id; a non-empty unit id loads, showAd plays it.
package com.applovin.mediation.ads;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdWaterfallInfo;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.MaxReward;
import com.applovin.mediation.MaxRewardedAdListener;

import java.util.HashMap;
import java.util.Map;

public class MaxRewardedAd {

    private static final Map<String, MaxRewardedAd> instances = new HashMap<>();

    private final String adUnitId;
    private MaxRewardedAdListener listener;
    private MaxAd ad;
    private boolean ready;

    private MaxRewardedAd(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    /** One object per unit id. */
    public static synchronized MaxRewardedAd getInstance(String adUnitId, Activity activity) {
        MaxRewardedAd rewardedAd = instances.get(adUnitId);
        if (rewardedAd == null) {
            rewardedAd = new MaxRewardedAd(adUnitId);
            instances.put(adUnitId, rewardedAd);
        }
        return rewardedAd;
    }

    public void setListener(MaxRewardedAdListener listener) {
        this.listener = listener;
    }

    /** Answers on the main looper: onAdLoaded (then isReady) for a non-empty unit id, else onAdLoadFailed. */
    public void loadAd() {
        post(() -> {
            if (adUnitId == null || adUnitId.isEmpty()) {
                listener.onAdLoadFailed(adUnitId, error("Invalid ad unit id: " + adUnitId));
            } else {
                ad = new MaxAd(adUnitId, "AppLovin", 0.001);
                ready = true;
                listener.onAdLoaded(ad);
            }
        });
    }

    public boolean isReady() {
        return ready;
    }

    /**
     * Plays the loaded ad: displayed, started, completed, rewarded, hidden, each posted on the
     * main looper. Without a loaded ad it reports onAdDisplayFailed. Afterwards isReady is false.
     */
    public void showAd() {
        final MaxAd shown = ad;
        if (!ready) {
            post(() -> listener.onAdDisplayFailed(shown, error("Ad not ready")));
            return;
        }
        ready = false;
        post(() -> listener.onAdDisplayed(shown));
        post(() -> listener.onRewardedVideoStarted(shown));
        post(() -> listener.onRewardedVideoCompleted(shown));
        post(() -> listener.onUserRewarded(shown, new MaxReward(1, "reward")));
        post(() -> listener.onAdHidden(shown));
    }

    private static MaxError error(String message) {
        return new MaxError(-1, message, new MaxAdWaterfallInfo("Default Waterfall"));
    }

    private static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }
}
