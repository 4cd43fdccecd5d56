/*
 * Drives the SDK-facing bridge calls through Game.call on a started MainActivity and checks each
 * effect where Robolectric exposes it: log lines by tag, the next started activity intent, the
 * latest alert dialog, and the clipboard. start() clears the shadow log before each test, so
 * logged() only matches lines written after this test's start. The three helpers each read the
 * most recent side effect, so every check has to follow the call that produced it.
 */
package com.ixrevo.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;

import com.global.sdk.manager.FileUserInfoManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

/** The GM SDK's small interfaces: analytics, links, the SDK's screens. */
@RunWith(RobolectricTestRunner.class)
public class SdkInterfacesTest {

    private MainActivity main;

    @Before
    public void start() {
        // Clearing comes before Game.start so any startup log lines this test sees come from its
        // own start.
        ShadowLog.clear();
        main = Game.start();
    }

    private static boolean logged(String tag, String text) {
        // True when any log line under the tag contains the text as a substring, so "logEvent
        // spot_4" also matches a longer message that begins with it.
        return ShadowLog.getLogsForTag(tag).stream().anyMatch(l -> l.msg.contains(text));
    }

    private static String opened() {
        // getNextStartedActivity takes the queued intent off the queue, so successive calls return
        // intents in the order they were started; with none queued it returns null and getAction
        // would throw.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        return intent.getAction() + " " + intent.getDataString();
    }

    private static String dialog() {
        // Asserts the newest dialog is showing, then joins title and message as "title: message"
        // so a test can check both in one string.
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(d.isShowing());
        return shadowOf(d).getTitle() + ": " + shadowOf(d).getMessage();
    }

    @Test
    public void spotsAndEventsReachAnalyticsAndTheServiceCenter() {
        Game.call("doSpot", "{\"roleId\":\"r7\",\"roleName\":\"Hero\",\"roleLevel\":12}");
        assertTrue(logged("FirebaseAnalytics", "logEvent spot_4"));
        Game.call("doEventInfo", "tutorial_done");
        assertTrue(logged("FirebaseAnalytics", "logEvent tutorial_done"));
        Game.call("showServiceCenter", "");
        String shown = dialog();
        // The service-center dialog is expected to carry the roleName sent by the earlier doSpot
        // call, so this check depends on doSpot running first.
        assertTrue(shown, shown.startsWith("Customer service") && shown.contains("roleName: Hero"));
    }

    @Test
    public void linksStoreAndToken() {
        String pkg = main.getPackageName();
        Game.call("appstoreUpdateGame", "");
        assertEquals(Intent.ACTION_VIEW + " market://details?id=" + pkg, opened());
        Game.call("doOpenURLbyWeb", "https://news.example/");
        assertEquals(Intent.ACTION_VIEW + " https://news.example/", opened());
        Game.call("doOpenPlatform", "{\"type\":2,\"url\":\"fb://page/1\",\"url2\":\"https://facebook.com/1\"}");
        assertEquals(Intent.ACTION_VIEW + " https://facebook.com/1", opened()); // no app for fb://
        Game.call("showAppStoreScore", "");
        assertTrue(logged("ReviewManager", "review flow for " + pkg));
        Game.call("copyFireBaseToken", "");
        ClipboardManager clip = (ClipboardManager) main.getSystemService(Context.CLIPBOARD_SERVICE);
        // Only the package name and colon at the start are fixed by the test; the rest of the
        // clipboard text is not checked.
        assertTrue(clip.getPrimaryClip().getItemAt(0).getText().toString().startsWith(pkg + ":"));
    }

    @Test
    public void userCenterThenLoginAsGuest() {
        Game.call("showUserCenter", "");
        // Before any login the user center reports that no user is logged in.
        assertEquals("User center: Not logged in", dialog());
        Game.call("showLogin", "");
        AlertDialog login = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Login", shadowOf(login).getTitle().toString());
        shadowOf(login).clickOnItem(4); // Guest
        // The guest login finishes asynchronously, so the test polls until FileUserInfoManager
        // holds a user before reopening the user center and comparing its UID.
        assertTrue(Game.await(() -> FileUserInfoManager.getInstance().getUser() != null));
        Game.call("showUserCenter", "");
        assertTrue(dialog().startsWith("User center: UID: " + FileUserInfoManager.getInstance().getUser().getUid()));
    }
}
