/*
 * Wraps a single AdMob rewarded ad for an Egret game and reports each outcome to the game's
 * JavaScript side as JSON through the "openGDTVBack" external interface. createAD either shows a
 * cached ad that is still fresh or starts a load, and preloadAD loads one ahead of time without
 * showing it. Shared flags drive every path: isLoading marks a load in flight, isCaching means a
 * loaded ad is kept rather than shown, and loadCount makes callbacks from superseded loads do
 * nothing. Playback state (playStat, playComple) is set by the show callbacks and read back
 * through checkHaveAward.
 */
package com.common.admob;

import android.app.Activity;
import android.util.Log;

import androidx.annotation.NonNull;

import com.common.IRewardVideoClass;
import com.gm88.AdDataReportUtil;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdInspectorError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdValue;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.OnAdInspectorClosedListener;
import com.google.android.gms.ads.OnPaidEventListener;
import com.google.android.gms.ads.OnUserEarnedRewardListener;
import com.google.android.gms.ads.RequestConfiguration;
import com.google.android.gms.ads.ResponseInfo;
import com.google.android.gms.ads.initialization.AdapterStatus;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;
import com.google.gson.Gson;
import com.util.DataMode;
import com.util.ObjectUtil;
import com.util.SensorWatch;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.Nullable;

import org.egret.egretnativeandroid.EgretNativeAndroid;

public class RewardVideoAdmobAdActivity implements IRewardVideoClass {

    /**
     * Maximum age, in seconds, of a cached ad. It is measured from the moment its load started
     * (stime), so 3600 means one hour.
     */
    private int expire_time = 60*60; //缓存时间
    private static RewardVideoAdmobAdActivity instance;
    private Activity activity;
    private final String TAG = "RewardedAd";
    private static final String AD_UNIT_ID = "ca-app-pub-3940256099942544/5224354917";
    private RewardedAd mRewardedAd;
    private EgretNativeAndroid nativeAndroid;
    private String acttype;
    private String currentCode;
    private boolean playComple;
    /**
     * Playback state returned by checkHaveAward: 0 means none or failed, 1 means shown and
     * waiting, 2 means the reward was earned.
     */
    private int playStat;
    /**
     * Initialization marker: 0 means not yet initialized, 1 or 2 mean preloadAD or createAD ran
     * before initialization finished, and 9 means done.
     */
    private int adIsInit;
    private boolean isCaching;
    boolean isLoading;
    private AdValue record_adValue;

    /**
     * Lazy singleton. The activity and Egret bridge given on the first call are kept, and the
     * arguments of later calls are ignored.
     */
    public static RewardVideoAdmobAdActivity getInstance(Activity acticity, EgretNativeAndroid egretNativeAndroid){
        if(instance == null){
            instance = new RewardVideoAdmobAdActivity();
            instance.activity = acticity;
            instance.nativeAndroid = egretNativeAndroid;
        }
        return instance;
    }

    /**
     * Registers the given device ids as test devices, then opens the ad inspector and logs any
     * error it reports when closed.
     */
    public static void sdkTest(Activity context, List<String> list){
        //测试广告
        RequestConfiguration requestConfiguration
                = new RequestConfiguration.Builder()
                .setTestDeviceIds(list)
                .build();
        MobileAds.setRequestConfiguration(requestConfiguration);
        MobileAds.openAdInspector(context, new OnAdInspectorClosedListener() {
            @Override
            public void onAdInspectorClosed(@Nullable AdInspectorError adInspectorError) {
                Log.d("", String.valueOf(adInspectorError));
            }
        });
    }
    @Override
    public void init() {
        //初始化
        MobileAds.initialize(activity, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {
                Log.d(TAG,"success");
                // A nonzero value here means an ad call ran before initialization completed, so
                // the late completion is logged before the state is marked as done.
                if(adIsInit > 0){
                    ObjectUtil.appLog("RewardError:init=complete");
                }
                adIsInit = 9;
            }
        });
    }

    /**
     * Joins the adapters' non-empty status descriptions as ", name=desc" pairs, for example ",
     * a=x, b=y". Any exception keeps whatever was built so far, and the result is an empty string
     * when no adapter has a description.
     */
    private String getAdapterStatusMap(){
        String descriptions = "";
        try{
            Map<String, AdapterStatus> adMap =  MobileAds.getInitializationStatus().getAdapterStatusMap();
            for (Map.Entry<String, AdapterStatus> entry : adMap.entrySet()){
                String description = entry.getValue().getDescription();
                if(description != null && description.length() > 0) {
                    descriptions = descriptions + ", "+entry.getKey() + "=" + description;
                }
            }
        }catch (Exception e){

        }
        return descriptions;
    }

    @Override
    public void preloadAD(String code) {
        // A load is already in flight, and its result will either be cached or shown according to
        // isCaching.
        if(isLoading){
            return;
        }
        if(adIsInit == 0){
            ObjectUtil.appLog("RewardError:preloadAD=noinit--"+getAdapterStatusMap());
            adIsInit = 1;
        }
        if(mRewardedAd == null){
            ObjectUtil.appLog("===========预加载==============="+code);
            // Set before loading so onAdLoaded keeps the ad instead of showing it.
            isCaching = true;
            price = 0;//木有获取到
            loadRewardedAd(code);
        }
    }

    /**
     * If a load started by createAD is still running, switching it to caching means the ad is
     * stored when it arrives rather than shown.
     */
    @Override
    public void cancelAD() {
        if(!isCaching){
            if(isLoading){
                isCaching = true;
            }
        }
    }

    @Override
    public void createAD(String actType, String code) {
        //请求广告看视频
        acttype = actType;
        currentCode = code;
        playComple = false;
        playStat = 0;
        reportADumeng(0);
        if(adIsInit == 0){
            ObjectUtil.appLog("RewardError:createAD=noinit--"+getAdapterStatusMap());
            adIsInit = 2;
        }
        // Seconds since the latest load started. For example, a load begun 12.4 s ago gives 12.
        // Because stime starts at 0, this value is huge before the first load, but no ad is cached
        // then.
        int ntime = (int)((System.currentTimeMillis()-stime)/1000.0);
        boolean isOver = false;
        // A load running longer than overtime_load seconds (0 disables the check) is abandoned.
        // For example, with a limit of 10 and ntime 12, isLoading is cleared and a fresh load
        // starts below, and the loadCount guard then ignores the old load's callback.
        if(isLoading && DataMode.overtime_load != 0){
            if(ntime > DataMode.overtime_load){
                isLoading = false;
                isOver = true;
            }
        }
        // Cleared before the isLoading check so that a load still in flight shows its ad as soon
        // as it arrives.
        isCaching = false;
        if(isLoading){
            return;
        }
        if(mRewardedAd != null){
            if(ntime <= expire_time){
                price = 0;//木有获取到
                showRewardedVideo();
                return;
            }
        }
        // Any cached ad reaching this point is older than expire_time. It must be cleared because
        // loadRewardedAd does nothing while an ad is held.
        mRewardedAd = null;
        ObjectUtil.appLog("===========加载==============="+currentCode+((isOver)?("==="+"cd="+ntime):""));
        loadRewardedAd(currentCode);
    }

    /**
     * Starts SensorWatch with a callback that logs the current ad's response id and adapter
     * responses. Any exception, for example when no ad is held, leaves both strings empty.
     */
    private void addWatch(){
        SensorWatch.start(true,activity, new SensorWatch.ISensorCallBack(){
            @Override
            public void action(){
                String reqId = "";
                String adapterRes = "";
                try{
                    ResponseInfo adInfo = mRewardedAd.getResponseInfo();
                    reqId = "ResponseId="+adInfo.getResponseId();
                    adapterRes =adInfo.getAdapterResponses().toString();
                }catch (Exception e){
                }
                ObjectUtil.nativeLog("sensorlog:"+reqId, adapterRes);
            }
        });
    }

    /**
     * Start time, in milliseconds, of the latest load. createAD uses it both for the overtime
     * check and for cache age.
     */
    private double stime = 0;
    /** Counts the loads started; only the answer of the latest one is taken. */
    private int loadCount;
    private void loadRewardedAd(String code) {
        // Does nothing while an ad is held, so callers clear mRewardedAd first to force a reload.
        if(mRewardedAd == null){
            stime = System.currentTimeMillis();
            AdRequest adRequest = new AdRequest.Builder().build();
            isLoading = true;
            // Each callback captures this sequence number and compares it with loadCount, so only
            // the newest load may change state.
            final int load = ++loadCount;


            RewardedAd.load(activity, code,
                    adRequest, new RewardedAdLoadCallback(){
                        @Override
                        public void onAdLoaded(@NonNull RewardedAd rewardedAd) {
                            // A load that createAD dropped for running over the overtime limit.
                            if (load != loadCount) {
                                return;
                            }
                            mRewardedAd =  rewardedAd;
                            isLoading = false;
                            String adinfo = "";
                            try {
                                ResponseInfo adInfo = mRewardedAd.getResponseInfo();
                                adinfo =""+adInfo.getResponseId() + "--" + getAdfirmName(adInfo.getMediationAdapterClassName());
                            }catch (Exception e){
                            }
                            // The paid value from any earlier ad is reset so that prices logged
                            // and reported belong to this ad.
                            record_adValue = null;
                            mRewardedAd.setOnPaidEventListener(new OnPaidEventListener() {
                                @Override
                                public void onPaidEvent(@NonNull AdValue adValue) {
                                    Log.d(TAG, String.format("Paid event of value %d microcents in currency %s of precision %s%n" +
                                                    " occurred for ad unit %s from ad network %s.",
                                            adValue.getValueMicros(),
                                            adValue.getCurrencyCode(),
                                            adValue.getPrecisionType(),
                                            mRewardedAd.getAdUnitId(),
                                            mRewardedAd.getResponseInfo().getMediationAdapterClassName()));
                                    // Kept so that the show log, the dismiss log and the
                                    // completion report can include this ad's value.
                                    record_adValue = adValue;
                                    AdDataReportUtil.upLoad(record_adValue);
                                }
                            });
                            Log.d(TAG, "onAdLoaded---isCaching="+isCaching);
                            ObjectUtil.appLog("加载成功===："+"isCaching="+isCaching+"=="+currentCode+"--"+adinfo+"--cost="+(System.currentTimeMillis()-stime)/1000.0);
                            if (isCaching) {
                                //仅预加载，不播放
                            }else {
                                showRewardedVideo();
                            }
                        }

                        @Override
                        public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                            Log.d(TAG, "onAdFailedToLoad---isCaching="+isCaching);
                            if (load != loadCount) {
                                return;
                            }
                            isLoading = false;
                            // A failed preload is dropped silently. A failed load for a show is
                            // reported to the game as adtype 2 with the SDK error code.
                            if (isCaching) {
                                //预加载失败不通知
                                isCaching = false;
                            }else {
                                //通知失败
                                reportADStat(2,loadAdError.getCode(),loadAdError.getMessage());
                                reportADumeng(2);
                            }
                        }
                    });
        }
    }

    /**
     * Requires mRewardedAd to be non-null. The content callback is attached before show() so that
     * no event is missed.
     */
    private void showRewardedVideo() {
        // 你的app可使用FullScreenContentCallback来监听播放事件的发生
        addWatch();
        playStat = 1;//等待
        mRewardedAd.setFullScreenContentCallback(new FullScreenContentCallback() {
            @Override
            public void onAdShowedFullScreenContent() {
                // 当广告播放时调用
                Log.d(TAG, "Ad was shown.");
                String adinfo = "";
                try {
                    ResponseInfo adInfo = mRewardedAd.getResponseInfo();
                    adinfo =""+adInfo.getResponseId() + "--" + getAdfirmName(adInfo.getMediationAdapterClassName());
                    if(record_adValue != null){
                        // Converts micros to currency units, for example 1500000 becomes 1.5.
                        adinfo += "--price="+record_adValue.getValueMicros()/1000f/1000;
                    }
                }catch (Exception e){
                }
                ObjectUtil.appLog("===========播放==============="+adinfo);
            }

            @Override
            public void onAdFailedToShowFullScreenContent(@NonNull AdError adError) {
                // Called when ad fails to show.
                Log.d(TAG, "Ad failed to show.");
                reportADStat(2,adError.getCode(),"AdFailedToShow:"+adError.getMessage());
                reportADumeng(2);
                // The failed ad is discarded, and with tv_autoload set to 1 a replacement is
                // preloaded.
                playStat = 0;
                mRewardedAd = null;
                if(DataMode.tv_autoload == 1){
                    preloadAD(currentCode);
                }
            }

            @Override
            public void onAdDismissedFullScreenContent() {
                // Called when ad is dismissed.
                // Don't forget to set the ad reference to null so you
                // don't show the ad a second time.
                Log.d(TAG, "Ad was dismissed.");
                // Reports 3 if onUserEarnedReward fired before dismissal, and 4 otherwise.
                // mRewardedAd is cleared only after these reads, so it is still valid here.
                reportADStatOver(playComple?3:4,0,mRewardedAd.getResponseInfo().getMediationAdapterClassName());
                reportADumeng(playComple?3:4);
                String adinfo = (playComple?"播完":"未播完")+"--"+mRewardedAd.getResponseInfo().getResponseId() + "--" + getAdfirmName(mRewardedAd.getResponseInfo().getMediationAdapterClassName());
                if(record_adValue != null){
                    adinfo += "--price="+record_adValue.getValueMicros()/1000f/1000;
                }
                ObjectUtil.appLog("===========播结束==============="+adinfo);
                // Clearing the ad prevents it from being shown twice and allows preloadAD to load
                // a new one.
                mRewardedAd = null;
                if(DataMode.tv_autoload == 1){
                    preloadAD(currentCode);
                }
            }
        });
        OnUserEarnedRewardListener rewardListener = new OnUserEarnedRewardListener() {
            @Override
            public void onUserEarnedReward(@NonNull RewardItem rewardItem) {
                // Handle the reward.
                int rewardAmount = rewardItem.getAmount();
                String rewardType = rewardItem.getType();
                // Both flags are set so that the dismiss report says completed and checkHaveAward
                // returns 2.
                playComple = true;
                playStat = 2;
            }
        };
        mRewardedAd.show(activity,rewardListener);
    }


    /**
     * Maps a mediation adapter class name to a numeric source id. For example, AdMobAdapter gives
     * 2, and any unlisted name gives 0.
     */
    private int getAdfirmid(String adfirmName){
        int id = 0;
        id = 9;
        switch (adfirmName){
            case "com.google.ads.mediation.facebook.FacebookMediationAdapter": id = 3; break;
            case "com.google.ads.mediation.admob.AdMobAdapter": id = 2; break;
            case "com.google.ads.mediation.ironsource.IronSourceAdapter": id = 9; break;
            case "com.applovin.mediation.ApplovinAdapter": id = 1; break;
            case "com.google.ads.mediation.applovin.AppLovinMediationAdapter": id = 1; break;
            case "com.google.ads.mediation.ironsource.IronSourceRewardedAdapter": id = 9; break;
            case "com.google.ads.mediation.ironsource.IronSourceMediationAdapter": id = 9; break;
            case "com.google.ads.mediation.pangle.PangleMediationAdapter": id = 5; break;
            case "com.google.ads.mediation.unity.UnityAdapter": id = 6; break;
            case "com.google.ads.mediation.unity.UnityMediationAdapter": id = 6; break;
            case "com.google.ads.mediation.mintegral.MintegralMediationAdapter": id = 4; break;
            case "com.google.ads.mediation.vungle.VungleMediationAdapter": id = 7; break;
            default: id = 0; break;//未知
        }
        return id;
    }
    /**
     * Returns the last dot-separated segment with "Adapter" removed, so
     * "com.google.ads.mediation.admob.AdMobAdapter" becomes "AdMob". A null input makes split
     * throw, the exception is caught, and null is returned.
     */
    private String getAdfirmName(String adfirmName){
        String name = adfirmName;
        try {
            String[] sp = adfirmName.split("\\.");
            name = sp[sp.length-1];
            name = name.replace("Adapter","");
        }catch (Exception e){

        }
        return name;
    }

    @Override
    public int checkHaveAward(String actType) {
        // The state is reported only for the action type passed to the latest createAD. Any other
        // type, or null, gets 0.
        if(actType != null && actType.equals(acttype)) {
            return playStat;
        }
        return 0;
    }

    /**
     * 0：看视频开始
     * 2：视频拉取失败
     * 3:视频播放完毕
     * 4:视频播放未完毕
     */
    private void reportADStatOver(int adtype){
        reportADStatOver(adtype,0,"");
    }
    private void reportADStatOver(int adtype,double adcpmPrice,String adfirmName){
        Log.d("==========","reportADStat======================"+adtype);
        Map<String,Object> datas = new HashMap<>();
        datas.put("adtype",adtype);
        // Source and revenue fields are added only for a completed view. When the adapter is
        // unknown (id 0), the raw class name is sent as well.
        if(adtype == 3 && currentCode != null){//播完
            int adsource = getAdfirmid(adfirmName);
            if(adsource == 0){
                datas.put("adfirm_name",adfirmName);
            }
            datas.put("adfirmid",adsource);
            datas.put("group",1);
            try{
                // Revenue fields are present only if a paid event arrived for this ad. The value
                // is sent in micros, alongside its currency and precision.
                if(record_adValue != null){
                    datas.put("adcode",record_adValue.getValueMicros());
                    datas.put("ad_source",adsource);
                    //上报谷歌广告价格
                    datas.put("ad_estimated__revenue",record_adValue.getValueMicros());
                    datas.put("ad_currency",record_adValue.getCurrencyCode());
                    datas.put("precision",record_adValue.getPrecisionType());
                }
            }catch (Exception e){
                ObjectUtil.sendJSLog("ad_error:"+e.toString());
            }
        }
        String ret = new Gson().toJson(datas);
        nativeAndroid.callExternalInterface("openGDTVBack", ret);
        // Both end states, completed or not, stop the SensorWatch started in showRewardedVideo.
        if(adtype == 3 || adtype == 4){
            SensorWatch.stop(activity);
        }
    }
    /**
     * Sends a failure report (adtype, SDK error code and message) to the game, logs it, and stops
     * SensorWatch.
     */
    private void reportADStat(int adtype,int errorCode,String errMsg){
        Log.d("==========","reportADStat======================"+adtype);
        Map<String,Object> datas = new HashMap<>();
        datas.put("adtype",adtype);
        datas.put("errorCode",errorCode);
        datas.put("errMsg",errMsg);
        String ret = new Gson().toJson(datas);
        nativeAndroid.callExternalInterface("openGDTVBack", ret);
        ObjectUtil.appLog("====失败："+errorCode+"--"+errMsg);
        SensorWatch.stop(activity);
    }

    public double price;
    private void reportADumeng(int adtype){
        return;
    }
}
