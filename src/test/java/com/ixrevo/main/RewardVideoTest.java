/*
 * Drives rewarded video through openGDTV and checks what the app sends on openGDTVBack, counted by
 * adtype, and the checkTVAward state. update_adplatform is called first in most tests to pick the
 * ad platform and its unit list; without it the ad goes to ADSDK. The tests use backs(3) for an ad
 * that played and backs(2) for a load that failed. loadStartedAgo moves the admob load's start
 * time back, so age limits can be tested without waiting. The revenue test calls
 * AdDataReportUtil.upLoad directly and reads its two preference caches and the logged events.
 */
package com.ixrevo.main;

import static org.junit.Assert.assertEquals;

import android.content.SharedPreferences;

import com.common.admob.RewardVideoAdmobAdActivity;
import com.common.applovin.RewardVideoApplovinActivity;
import com.gm88.AdDataReportUtil;
import com.google.android.gms.ads.AdValue;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.util.DataMode;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

import java.util.UUID;

/** Rewarded video (openGDTV and its companions) and the ad revenue report. */
@RunWith(RobolectricTestRunner.class)
public class RewardVideoTest {

    @Before
    public void start() {
        // The ad singletons and the revenue caches keep the previous test's activity and files.
        for (Class<?> c : new Class<?>[]{RewardVideoAdmobAdActivity.class, RewardVideoApplovinActivity.class}) {
            ReflectionHelpers.setStaticField(c, "instance", null);
        }
        ReflectionHelpers.setStaticField(AdDataReportUtil.class, "taichiPref", null);
        ReflectionHelpers.setStaticField(AdDataReportUtil.class, "afPref", null);
        // Set back to 0 because the overtime test sets overtime_load to 30.
        DataMode.overtime_load = 0;
        DataMode.tv_autoload = 0;
        Game.start();
    }

    private static JsonObject json(String s) {
        return JsonParser.parseString(s).getAsJsonObject();
    }

    /** The messages sent on openGDTVBack with that adtype. */
    private static long backs(int adtype) {
        // Same lock Game takes when reading calls, held while the list is streamed.
        synchronized (Game.egret().calls) {
            return Game.egret().calls.stream().filter(c -> c[0].equals("openGDTVBack")
                    && json(c[1]).get("adtype").getAsInt() == adtype).count();
        }
    }

    private static JsonObject award(String acttype) {
        Game.call("checkTVAward", "{\"acttype\":\"" + acttype + "\"}");
        // checkTVAward answers through nativeSendJS, so the last such message must carry that key.
        JsonObject sent = json(Game.last("nativeSendJS"));
        assertEquals("checkTVAward", sent.get("key").getAsString());
        return json(sent.get("value").getAsString());
    }

    private static float pref(String file, String key) {
        SharedPreferences p = RuntimeEnvironment.getApplication().getSharedPreferences(file, 0);
        // -1 when the key is absent.
        return p.getFloat(key, -1);
    }

    /** Ages the admob load (its start time; the app reads the wall clock). */
    private static void loadStartedAgo(int seconds) {
        // stime holds wall-clock milliseconds as a double; 3601 s moves it 3,601,000 ms back, just
        // over an hour.
        ReflectionHelpers.setField(RewardVideoAdmobAdActivity.getInstance(null, null), "stime",
                (double) (System.currentTimeMillis() - seconds * 1000L));
    }

    private static void openTV(String adid, String acttype) {
        Game.call("openGDTV", "{\"adid\":\"" + adid + "\",\"acttype\":\"" + acttype + "\"}");
    }

    @Test
    public void admobPlaysThePlatformsUnitRewardsAndReportsRevenue() {
        Game.call("update_adplatform", "{\"type\":1,\"list\":{\"1\":\"admob-unit\"}}");
        openTV("", "box"); // the list's unit replaces the game's (empty, unloadable) id
        JsonObject back = json(Game.reply("openGDTVBack"));
        // One play with AdMob: adtype 3, adfirmid 2, group 1 and adcode 1000.
        assertEquals(3, back.get("adtype").getAsInt());
        assertEquals(2, back.get("adfirmid").getAsInt()); // AdMobAdapter
        assertEquals(1, back.get("group").getAsInt());
        assertEquals(1000, back.get("adcode").getAsInt());
        // After the play, checkTVAward for box gives playStat 2 with the group, while another
        // acttype gives 0.
        assertEquals(json("{\"playStat\":2,\"group\":1}"), award("box"));
        assertEquals(0, award("other").get("playStat").getAsInt());
        // The ad paid 0.001, under a cent, so it stays in the cache.
        assertEquals(0.001f, pref("TaichiTroasCache", "TaichiTroasCache"), 1e-6); // paid value kept
    }

    @Test
    public void applovinPlaysTheGamesUnitWhenTheListHasNone() {
        Game.call("update_adplatform", "{\"type\":2,\"list\":{}}");
        // A new unit id each run, with no unit in the list.
        openTV("max-" + UUID.randomUUID(), "box");
        JsonObject back = json(Game.reply("openGDTVBack"));
        assertEquals(3, back.get("adtype").getAsInt());
        assertEquals(1, back.get("adfirmid").getAsInt()); // AppLovin
        assertEquals(2, back.get("group").getAsInt());
        // AppLovin's adcode is read as a double.
        assertEquals(1000.0, back.get("adcode").getAsDouble(), 1e-6);
        assertEquals(json("{\"playStat\":2,\"group\":2}"), award("box"));
    }

    @Test
    public void withoutPlatformTheAdGoesToAdsdk() {
        // ADSDK is set to show, and without update_adplatform the answer has only adtype 3.
        com.global.sdk.ADSDK.getInstance().setShow(true);
        openTV("x", "box");
        assertEquals(json("{\"adtype\":3}"), json(Game.reply("openGDTVBack")));
    }

    @Test
    public void preloadedAdIsKeptThenPlayedWithinTheHourNotAfter() {
        Game.call("update_adplatform", "{\"type\":1,\"list\":{}}");
        Game.call("preloadTV", "unit-a");
        // Preloading alone sends nothing on openGDTVBack.
        assertEquals(0, backs(3));
        openTV("", "box"); // an empty id cannot load: only the kept ad can play
        assertEquals(1, backs(3));

        Game.call("preloadTV", "unit-a");
        loadStartedAgo(3601);
        openTV("", "box"); // kept for over an hour: dropped, the empty id is loaded and fails
        assertEquals(1, backs(3));
        // The old ad is not played again; the empty id adds one failed load.
        assertEquals(1, backs(2));
    }

    @Test
    public void cancelledAdIsKeptForTheNextOpen() {
        Game.call("update_adplatform", "{\"type\":1,\"list\":{}}");
        // Game.egret().call, unlike Game.call, does not idle the looper, so the load is still
        // running when cancelTV comes.
        Game.egret().call("openGDTV", "{\"adid\":\"unit-b\",\"acttype\":\"box\"}"); // still loading
        Game.call("cancelTV", "");
        assertEquals(0, backs(3));
        openTV("", "box");
        assertEquals(1, backs(3));
    }

    @Test
    public void loadOverTheOvertimeIsDroppedForANewOne() {
        // A load older than 30 s counts as over time.
        DataMode.overtime_load = 30;
        Game.call("update_adplatform", "{\"type\":1,\"list\":{}}");
        Game.egret().call("openGDTV", "{\"adid\":\"unit-old\",\"acttype\":\"box\"}"); // in flight
        Game.egret().call("openGDTV", "{\"adid\":\"unit-c\",\"acttype\":\"box\"}"); // waits for it
        loadStartedAgo(31);
        openTV("unit-c", "box"); // 31 s: the first load is dropped, its late ad too; unit-c loads and plays once
        assertEquals(0, backs(2));
        // No load failed and only one ad played, though three opens were asked for.
        assertEquals(1, backs(3));
    }

    @Test
    public void revenueUnderOneCentIsCarriedUntilTheSumReachesIt() {
        ShadowLog.clear();
        // AdValue's value is in micros: 4000 is 0.004 USD, so two make 0.008, still under a cent.
        AdDataReportUtil.upLoad(new AdValue(3, "USD", 4000));
        AdDataReportUtil.upLoad(new AdValue(3, "USD", 4000));
        assertEquals(0.008f, pref("TaichiTroasCache", "TaichiTroasCache"), 1e-6);
        assertEquals(0.008f, pref("AfPrefCache", "value"), 1e-6);
        // Neither the Firebase nor the AppsFlyer event has been logged yet.
        assertEquals(0, logs("FirebaseAnalytics", "Total_Ads_Revenue_001") + logs("AppsFlyerLib", "af_ad_revenue"));
        AdDataReportUtil.upLoad(new AdValue(3, "USD", 4000)); // 0.012 is logged, the caches reset
        assertEquals(0f, pref("TaichiTroasCache", "TaichiTroasCache"), 0);
        assertEquals(0f, pref("AfPrefCache", "value"), 0);
        assertEquals(1, logs("FirebaseAnalytics", "Total_Ads_Revenue_001"));
        assertEquals(1, logs("AppsFlyerLib", "af_ad_revenue"));
    }

    private static long logs(String tag, String event) {
        // Counts log lines under that tag whose message contains the event name.
        return ShadowLog.getLogsForTag(tag).stream().filter(l -> l.msg.contains(event)).count();
    }
}
