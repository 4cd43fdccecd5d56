/*
 * Wraps one AppLovin MAX rewarded ad unit behind IRewardVideoClass and reports the results to an
 * Egret game through the "openGDTVBack" external interface. init starts the SDK, and the first
 * preloadAD or createAD call binds the ad unit. preloadAD loads with isCaching set, so onAdLoaded
 * keeps the ad for later. createAD shows a ready ad at once; otherwise it clears isCaching, so
 * onAdLoaded shows the ad as soon as it arrives. The listener callbacks move playStat and
 * playComple, which the game reads through checkHaveAward, and the shared flags isLoading and
 * isCaching decide whether a loaded ad is held or shown.
 */
package com.common.applovin;

import android.app.Activity;
import android.os.Handler;
import android.util.Log;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.MaxReward;
import com.applovin.mediation.MaxRewardedAdListener;
import com.applovin.mediation.ads.MaxRewardedAd;
import com.applovin.sdk.AppLovinSdk;
import com.applovin.sdk.AppLovinSdkConfiguration;
import com.common.IRewardVideoClass;
import com.facebook.ads.AdSettings;
import com.google.gson.Gson;
import com.util.DataMode;
import com.util.ObjectUtil;
import com.util.SensorWatch;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.egret.egretnativeandroid.EgretNativeAndroid;

public class RewardVideoApplovinActivity
        implements MaxRewardedAdListener, IRewardVideoClass {

    private final String TAG = "RewardedAd";
    /**
     * Counts failed preload attempts in a row; reTryLoad uses it for backoff, and onAdLoaded sets
     * it back to zero.
     */
    private int retryAttempt = 0;
    private MaxRewardedAd mRewardedAd;

    private EgretNativeAndroid nativeAndroid;
    private Activity activity;
    private static RewardVideoApplovinActivity instance;
    /**
     * Epoch millis when the last load began; createAD uses it to spot a stalled load, and
     * onAdLoaded uses it to log the load cost.
     */
    private double stime = 0;
    public double price;

    private String currentCode;
    private  MaxAd currentMaxAd;
    private String acttype;

    /**
     * Stays 0 until the first ad call; preloadAD sets 1 and createAD sets 2 if they run before the
     * SDK is ready, and the SDK callback sets 9.
     */
    private  int adIsInit;
    private boolean playComple;
    /**
     * 0 means not shown or failed, 1 means showing, 2 means rewarded; checkHaveAward returns it.
     */
    private int playStat;
    /**
     * When true, a finished load is kept in the cache instead of shown.
     */
    private boolean isCaching;

    /**
     * Only the first call stores the activity and the bridge, so later arguments are ignored.
     */
    public static RewardVideoApplovinActivity getInstance(Activity context, EgretNativeAndroid _nativeAndroid) {
        if (instance == null) {
            instance = new RewardVideoApplovinActivity();
            instance.activity = context;
            instance.nativeAndroid = _nativeAndroid;
        }
        return instance;
    }




    public static void sdkTest(Activity act){
        AppLovinSdk.getInstance(act).showMediationDebugger();
    }


    @Override
    public void init() {

        AdSettings.setDataProcessingOptions(new String[]{});

        AppLovinSdk.getInstance(activity).setMediationProvider( "max" );
        AppLovinSdk.initializeSdk( activity, new AppLovinSdk.SdkInitializationListener()
        {
            @Override
            public void onSdkInitialized(final AppLovinSdkConfiguration configuration)
            {
                Log.d(TAG, "success");
                // A value above zero here means an ad call came before the SDK finished starting.
                if(adIsInit>0){
                    ObjectUtil.appLog("RewardError:init=complete");
                }
                adIsInit=9;
            }
        });

    }

    @Override
    public void preloadAD(String codeId) {
        // A load already in flight is not restarted; only its cache flag would differ.
        if (isLoading) return;
        ObjectUtil.appLog("===========预加载===============" + codeId);
        isCaching = true;
        price = 0;
        if (adIsInit == 0){
            ObjectUtil.appLog("RewardError:preloadAD=noinit");
            adIsInit=1;
        }

        // The ad unit is bound once, so later calls with a different codeId keep using the first
        // one.
        if(mRewardedAd==null){
            init( codeId);
        }
        loadRewardedAd();
    }

    @Override
    public void cancelAD() {
        // Applies only while a play request's load is pending, so that onAdLoaded caches the ad
        // instead of showing it after the game gave up.
        if (!isCaching) {
            if (isLoading) {
                isCaching = true;
            }
        }
    }


    @Override
    public void createAD(String acttype, String codeId) {
        this.acttype = acttype;
        playComple = false;
        playStat =0;

        if (adIsInit == 0){
            ObjectUtil.appLog("RewardError:createAD=noinit");
            adIsInit=2;
        }



        if(mRewardedAd==null){
            init(codeId);
        }

        reportADumeng(0);

        // Counts seconds since the last load began. For example, with overtime_load at 10 and a
        // load started 15 s ago, cds is 15, the stuck load is dropped and a new one is issued.
        double cd = (System.currentTimeMillis() - stime) / 1000;
        int cds = (int) cd;
        int overtimeLoad = 0;

        if (isLoading && DataMode.overtime_load != 0 && cds > DataMode.overtime_load) {
            overtimeLoad = 1;
            isLoading = false;
        }

        // A load is still running, so clearing isCaching makes onAdLoaded show the ad when it
        // arrives.
        if (isLoading) {
            isCaching = false;
        } else {

            if (!mRewardedAd.isReady()) {
                ObjectUtil.appLog("===========加载===============" + codeId + (overtimeLoad == 1 ? "===cd=" + cds : ""));
                loadRewardedAd();
            } else {
                price =0;
                isCaching = false;
                playStat =1;
                addWatch();
                mRewardedAd.showAd();
            }
        }
    }

    private void addWatch() {
        SensorWatch.start(true, activity, new SensorWatch.ISensorCallBack() {
            @Override
            public void action() {
                String addata="";
                // currentMaxAd stays null until a load succeeds, so the exception is swallowed and
                // an empty string is logged.
                try{addata =  currentMaxAd.toString();}catch(Exception e){}

                ObjectUtil.nativeLog("sensorlog:"+addata);
            }
        });

    }

    private void init(String codeId) {

        currentCode = codeId;

        // Registers this object as the listener, so every load and display callback below goes to
        // this instance.
        mRewardedAd = MaxRewardedAd.getInstance( codeId, activity );
        mRewardedAd.setListener( this );
    }

    boolean isLoading;
    void loadRewardedAd() {
        // Marks the load start; createAD and cancelAD read isLoading to decide between waiting,
        // caching and reloading.
        stime = System.currentTimeMillis();
        isLoading = true;
        mRewardedAd.loadAd();
    }

    @Override
    public void onAdLoaded(final MaxAd maxAd) {
        // Rewarded ad is now loaded and ready to be displayed
        retryAttempt = 0;
        isLoading = false;
        Log.d(TAG, "onAdLoaded---isCaching=" + isCaching);
        if (mRewardedAd.isReady()) {
            // Keeps the expected revenue of the loaded ad in the public price field.
            price = maxAd.getRevenue();
            ObjectUtil.appLog("加载成功===：isCaching=" + isCaching + "==" + currentCode +"--"+maxAd.getNetworkName()+ "--" +  price + "--cost=" + ((System.currentTimeMillis() - stime) / 1000));
        }
        currentMaxAd = maxAd;
        // Preloads end here, and the ad waits for createAD's isReady branch.
        if (isCaching) {
            return;
        }
        playStat =1;
        addWatch();
        mRewardedAd.showAd();
    }

    @Override
    public void onAdLoadFailed(final String adUnitId, final MaxError error) {
        // Rewarded ad failed to load
        // Retry with exponentially higher delays up to a maximum delay (in this case 64 seconds)
        Log.d(TAG, "onAdFailedToLoad---isCaching=" + isCaching);
        isLoading = false;
        // A failed preload retries with backoff, but a failed play request reports type 2 to the
        // game and does not retry. isCaching is cleared here, and preloadAD sets it again.
        if (isCaching) {
            isCaching = false;
            reTryLoad();
        } else {
            reportADStat(2, error.getCode(), error.getMessage()+ "--" + error.getWaterfall().getName());
            reportADumeng(2);
        }
    }



    private void reTryLoad() {
        retryAttempt++;
        // The delay is 2^min(6, attempt) seconds: attempt 1 gives 2 s, attempt 3 gives 8 s, and
        // attempt 6 or later gives 64 s.
        long delayMillis = TimeUnit.SECONDS.toMillis((long) Math.pow(2, Math.min(6, retryAttempt)));

        // A Handler built with no arguments posts to the Looper of the calling thread.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                preloadAD(currentCode);
            }
        }, delayMillis);
    }

    @Override
    public void onAdDisplayFailed(final MaxAd maxAd, final MaxError error) {
        reportADStat(2, error.getCode(), "AdFailedToShow:" + error.getMessage()+ "--" + error.getWaterfall().getName());
        reportADumeng(2);
        playStat = 0;
        // When tv_autoload is 1, a new preload starts after a failed show, and also after the ad
        // closes in onAdHidden.
        if (DataMode.tv_autoload == 1) {
            preloadAD(currentCode);
        }
    }

    @Override
    public void onAdDisplayed(final MaxAd maxAd) {
    }

    @Override
    public void onAdHidden(final MaxAd ad) {
        Log.d("RewardedAd", "Ad was dismissed." + mRewardedAd.isReady());
        // Type 3 is sent if onUserRewarded fired during this show; otherwise type 4 is sent.
        reportADStatOver(playComple?3:4,ad,ad.getNetworkName());
        reportADumeng(playComple?3:4);
        ObjectUtil.appLog("===========播结束===============" + (playComple?"播完":"未播完") +"--"+ad.getNetworkName() );
        if (DataMode.tv_autoload == 1) {
            preloadAD(currentCode);
        }
    }

    @Override
    public void onAdClicked(final MaxAd ad) {

    }



    //  RewardedVideo

    @Override
    public void onRewardedVideoStarted(final MaxAd maxAd) {
        ObjectUtil.appLog("===========播放===============" + maxAd.getNetworkName() + "--price=" + maxAd.getRevenue());
    }

    @Override
    public void onRewardedVideoCompleted(final MaxAd maxAd) {

    }

    @Override
    public void onUserRewarded(final MaxAd maxAd, final MaxReward maxReward) {
        // Rewarded ad was displayed and user should receive the reward
        Log.d(TAG, "Rewarded user: " + maxReward.getAmount() + " " + maxReward.getLabel()+ " " + maxAd.toString());
        playComple = true;
        playStat = 2;
    }


    /**
     * Maps a network name to the numeric id sent as adfirmid and ad_source. Unknown names give 0,
     * and the caller then adds the raw name as well.
     */
    private int getAdfirmid(String name ){
        switch (name){
            case "AdColony": return 8;
            case "Pangle": return 5;
            case "Vungle": return 7;
            case "Mintegral": return 4;
            case "APPLOVIN_EXCHANGE": return 1;
            case "Facebook": return 3;
            case "Google AdMob": return 2;
            case "Unity Ads": return 6;
            case "AppLovin": return 1;
            default: return  0;
        }
    }

    @Override
    public int checkHaveAward(String acttype) {
        // Answers only for the acttype of the latest createAD, and gives 0 for null or any other
        // acttype.
        if(acttype==null||!acttype.equals(this.acttype)){
            return 0;
        }else{
            return playStat;
        }
    }

    private void reportADStatOver(int adtype){
        reportADStatOver(adtype,null,"");
    }

    private void reportADStatOver(int adtype, MaxAd ad, String adfirmName) {
        Log.d("==========", "reportADStat======================" + adtype);
        Map<String, Object> map = new HashMap<>();
        map.put("adtype", adtype);
        if (adtype == 3&&currentCode !=null) {//广告成功
            // Scales the revenue by one million; for example, a revenue of 0.0125 is sent as
            // 12500.0.
            double amountPriceToCenterWan = ad.getRevenue() * 1000 * 1000;
            map.put("adcode", amountPriceToCenterWan);
            int id = getAdfirmid(adfirmName);
            if(id==0)map.put("adfirm_name", adfirmName);
            map.put("adfirmid", id);
            map.put("group", 2);
            map.put("ad_source", id);
            map.put("ad_estimated__revenue", amountPriceToCenterWan);
            map.put("ad_currency", "");
            map.put("precision", ad.getRevenuePrecision());
        }

        String jsonStr = new Gson().toJson(map);
        nativeAndroid.callExternalInterface("openGDTVBack", jsonStr);

        // The sensor watch started before showAd is stopped when the ad ends; reportADStat stops
        // it on errors.
        if (adtype == 3 || adtype == 4) {
            SensorWatch.stop(activity);
        }
    }

    private void reportADStat(int adtype, int errcode, String errmsg) {
        Log.d("==========", "reportADStat======================" + adtype);
        Map<String, Object> map = new HashMap<>();
        map.put("adtype", adtype);
        map.put("errorCode", errcode);
        map.put("errMsg", errmsg);

        String jsonStr = new Gson().toJson(map);
        nativeAndroid.callExternalInterface("openGDTVBack", jsonStr);
        ObjectUtil.appLog("====失败："+ errcode+"--"+ errmsg);

        SensorWatch.stop(activity);
    }

    private void reportADumeng(int adtype) {
        Map<String, Object> map2 = new HashMap<>();
        map2.put("acttype", acttype);
        map2.put("openid",DataMode.openid);
    }
}
