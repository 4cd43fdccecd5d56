/*
 * Covers MainActivity's start path and its information calls. Some tests build the activity step
 * by step with Robolectric.buildActivity after GmBackend.start(), so intermediate states can be
 * inspected: the splash before the game runs, or a create that stops early without OpenGL ES 2.0.
 * Others use Game.start() and then drive bridge calls and read the replies. Device conditions such
 * as no active network or the GL version are set on the shadow system services before the activity
 * is created, since the checks happen during startup.
 */
package com.ixrevo.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.pm.ConfigurationInfo;
import android.net.ConnectivityManager;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.acngmhzc.gp.R;
import com.google.gson.Gson;
import com.util.DataMode;
import com.util.DeviceInfoUtils;
import com.util.OrientationWatch;
import com.util.SharedDataUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import gmserver.GmBackend;

/** The start, getAppInfo / getDeviceInfo, updateVersion. */
@RunWith(RobolectricTestRunner.class)
public class StartAndInfoTest {

    @Test
    public void splashShownUntilTheGameRuns() {
        GmBackend.start();
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).create();
        ViewGroup content = c.get().findViewById(android.R.id.content);
        // Right after create the content view holds two children, with the splash image at index
        // 1.
        assertEquals(2, content.getChildCount());
        ImageView splash = (ImageView) content.getChildAt(1);
        assertEquals(R.drawable.splash, shadowOf(splash.getBackground()).getCreatedFromResId());
        // The net_error toast must not appear while a network is available.
        assertFalse(ShadowToast.showedToast(RuntimeEnvironment.getApplication().getString(R.string.net_error)));

        c.start().postCreate(null).resume().visible(); // @onState running, then the 300 ms fade
        Game.idle();
        Game.frame(c.get());
        // Once the game runs and the fade ends, the splash is removed and only the root frame
        // layout from Game.egret() remains.
        assertEquals(1, content.getChildCount());
        assertEquals(Game.egret().getRootFrameLayout(), content.getChildAt(0));
    }

    @Test
    public void oneStartLoadsTheSystemSettingsOnce() throws Throwable {
        GmBackend.start();
        List<String> actions = new CopyOnWriteArrayList<>();
        // The list collects the actions the backend receives and the lambda supplies a status-true
        // reply for each form, so afterwards the list shows every request one start made.
        Game.withBackend(actions, form -> "{\"status\":true}", () -> {
            Robolectric.buildActivity(MainActivity.class).setup();
            assertTrue(Game.await(() -> actions.contains("syssetting")));
            // The extra wait and idle give a duplicate syssetting request time to arrive before
            // the list is compared to exactly one entry.
            Thread.sleep(300);
            Game.idle();
            assertEquals(Collections.singletonList("syssetting"), actions);
        });
    }

    @Test
    public void offlineStartShowsNetError() {
        ConnectivityManager cm = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
        // A null active network makes the device look offline before the start begins.
        shadowOf(cm).setActiveNetworkInfo(null);
        Game.start();
        assertTrue(ShadowToast.showedToast(RuntimeEnvironment.getApplication().getString(R.string.net_error)));
    }

    @Test
    public void appAndDeviceInfo() {
        MainActivity a = Game.start();
        Game.call("getAppInfo", "");
        Map info = new Gson().fromJson(Game.reply("getAppInfoBack"), Map.class);
        assertEquals("gp", info.get("channel"));
        Map ext = (Map) info.get("ext");
        // Gson parses JSON numbers into Double when the target is a raw Map, so a versionCode of 1
        // reads back as 1.0.
        assertEquals(1.0, ext.get("versionCode"));
        assertEquals("1.0", ext.get("versionName"));
        assertEquals(true, ext.get("keepScreenOn"));
        assertTrue(ext.containsKey("gm88_deviceid")); // "gp" is a publisher channel
        Map device = (Map) ext.get("deviceinfo");
        assertEquals(android.os.Build.MODEL, device.get("model"));
        assertTrue(device.containsKey("IDFA"));
        assertTrue(a.findViewById(android.R.id.content).getKeepScreenOn());

        // With argument 1 the reply is expected to be digits only; with an empty argument it is
        // the full device JSON with model and availRam.
        Game.call("getDeviceInfo", "1");
        assertTrue(Game.last("getDeviceInfoBack").matches("\\d+"));
        Game.call("getDeviceInfo", "");
        device = new Gson().fromJson(Game.last("getDeviceInfoBack"), Map.class);
        assertEquals(android.os.Build.MODEL, device.get("model"));
        assertTrue(device.containsKey("availRam"));
    }

    @Test
    public void withoutGlEs2TheStartEndsAtItsToast() {
        ConfigurationInfo gl = new ConfigurationInfo();
        // reqGlEsVersion keeps the major version in the upper 16 bits, so 0x10000 reports ES 1.0
        // and fails the 2.0 check.
        gl.reqGlEsVersion = 0x10000;
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(ActivityManager.class)).setDeviceConfigurationInfo(gl);
        GmBackend.start();
        MainActivity a = Robolectric.buildActivity(MainActivity.class).create().get();
        assertTrue(ShadowToast.showedToast("This device does not support OpenGL ES 2.0."));
        // Android throws SuperNotCalledException after onCreate unless Activity.onCreate ran.
        assertTrue(ReflectionHelpers.<Boolean>getField(a, "mCalled"));
    }

    private static long timerThreads() {
        // java.util.Timer names its threads Timer-N by default, so counting live threads with that
        // prefix shows whether each turn leaves another timer running.
        return Thread.getAllStackTraces().keySet().stream().filter(t -> t.isAlive() && t.getName().startsWith("Timer-")).count();
    }

    /** With notch padding known, getAppInfo watches the orientation; each turn re-reads the padding on one timer. */
    @Test
    public void orientationTurnsKeepOneNotchTimer() {
        MainActivity a = Game.start();
        // The static is reset in finally so later tests start with no notch padding.
        DeviceInfoUtils.notchPadding = new int[]{0, 0, 0, 0};
        try {
            Game.call("getAppInfo", "");
            // The listener is read from the activity's private mOrientationWatch so turns can be
            // fed in without a real sensor.
            OrientationWatch.OnOrientationListener turn = ReflectionHelpers.getField(ReflectionHelpers.getField(a, "mOrientationWatch"), "listener");
            long before = timerThreads();
            turn.onOrientationChanged(0);
            turn.onOrientationChanged(2);
            turn.onOrientationChanged(0);
            // Three turns must leave at most one timer thread more than before; polling gives
            // replaced timers time to end.
            assertTrue(Game.await(() -> timerThreads() <= before + 1));
        } finally {
            DeviceInfoUtils.notchPadding = null;
        }
    }

    @Test
    public void updateVersionSetsTheConfig() {
        Game.start();
        DataMode.shareUrl = "";
        DataMode.openTapQualify = false;
        Game.call("updateVersion", "{\"adtv_replay\":2,\"adtv_times\":3,\"tv_autoload\":1,\"overtime_load\":30.9,"
                + "\"open_log\":1,\"sensor_log\":2,\"backpressed_type\":1,\"shareUrl\":\"http://s/\","
                + "\"tap_open_qualify\":true,\"wx_ad_close_splashad\":\"1\"}");
        assertEquals(2, DataMode.adtv_replay);
        assertEquals(3, DataMode.adtv_times);
        assertEquals(1, DataMode.tv_autoload);
        // overtime_load 30.9 is stored as the whole number 30, with the fraction dropped.
        assertEquals(30, DataMode.overtime_load);
        assertTrue(DataMode.openLog);
        // sensor_log 2 leaves useSensorLog false, while open_log 1 turns openLog on.
        assertFalse(DataMode.useSensorLog);
        assertEquals(1, DataMode.backPressedType);
        assertEquals("http://s/", DataMode.shareUrl);
        assertTrue(DataMode.openTapQualify);
        // wx_ad_close_splashad "1" is stored as the string true under closeSplashAD.
        assertEquals("true", SharedDataUtil.get("closeSplashAD"));
        assertFalse(SharedDataUtil.get("lastUserPlayTime").isEmpty());

        // A later call without that key clears closeSplashAD to an empty string, while the empty
        // shareUrl and the missing tap_open_qualify leave the earlier values in place.
        Game.call("updateVersion", "{\"backpressed_type\":0,\"shareUrl\":\"\"}");
        assertEquals("", SharedDataUtil.get("closeSplashAD"));
        assertEquals(0, DataMode.backPressedType);
        assertEquals("http://s/", DataMode.shareUrl);
        assertTrue(DataMode.openTapQualify);
    }
}
