package com.ixrevo.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;

import com.global.sdk.GMSDK;
import com.global.sdk.util.ConfigManager;
import com.util.PackageUtil;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

/** MainApplication starts the GM SDK only on the publisher's channels, with GMConfig_tw.xml for "tw". */
@RunWith(RobolectricTestRunner.class)
public class MainApplicationTest {

    /** Sets the manifest's CHANNEL, then attaches and creates a new MainApplication, as a launch does. */
    private static MainApplication launch(String channel) {
        Application env = RuntimeEnvironment.getApplication();
        shadowOf(env.getPackageManager()).getInternalMutablePackageInfo(env.getPackageName())
                .applicationInfo.metaData.putString("CHANNEL", channel);
        reset(null);
        MainApplication app = new MainApplication();
        shadowOf(app).callAttach(env.getBaseContext());
        app.onCreate();
        return app;
    }

    /** Forgets the cached channel and the SDK's application and config name (statics live across tests). */
    private static void reset(Application application) {
        ReflectionHelpers.setStaticField(PackageUtil.class, "channel", null);
        ReflectionHelpers.setStaticField(GMSDK.class, "application", application);
        GMSDK.setConfigName("GMConfig.xml");
    }

    @After
    public void restore() {
        reset(RuntimeEnvironment.getApplication());
        GMSDK.initApplication(RuntimeEnvironment.getApplication());
    }

    @Test
    public void sdkStartsOnlyOnThePublishersChannels() {
        launch("tap");
        assertNull(GMSDK.getApplication());

        MainApplication gp = launch("gp");
        assertSame(gp, GMSDK.getApplication());
        assertEquals("gm-gp-twitter-client", ConfigManager.getInstance().getOauth2Client());

        MainApplication tw = launch("tw");
        assertSame(tw, GMSDK.getApplication());
        assertEquals("gm-tw-twitter-client", ConfigManager.getInstance().getOauth2Client());
    }
}
