/*
 * Checks the shell-side bridge calls of MainActivity: back-key handling, screen and orientation
 * control, clipboard, toasts, dialogs, the game log file, language, vibration and the exit alert.
 * Calls that end the process run inside exits(), which installs a SecurityManager that allows
 * every permission but turns System.exit into a SecurityException and records the attempt. Tests
 * that change static settings such as DataMode.backPressedType restore them in finally blocks,
 * because static fields keep their values for later tests in the same JVM.
 */
package com.ixrevo.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.ClipboardManager;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Vibrator;
import android.view.KeyEvent;

import com.acngmhzc.gp.R;
import com.util.DataMode;
import com.util.SharedDataUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.security.Permission;

/** The back key, and the small interfaces of the game's shell. */
@RunWith(RobolectricTestRunner.class)
public class ShellInterfacesTest {

    /**
     * Set inside checkExit, which runs on whatever thread calls System.exit, and read back in
     * exits() after the runnable returns or throws.
     */
    private static volatile boolean exitTried;

    /** Runs r with System.exit refused; true when the app tried to exit. */
    private static boolean exits(Runnable r) {
        // The previous manager is kept so the finally block can put it back even when r throws.
        SecurityManager old = System.getSecurityManager();
        exitTried = false;
        System.setSecurityManager(new SecurityManager() {
            // Both checkPermission overloads allow everything, so only checkExit blocks anything,
            // and the later setSecurityManager(old) call in finally is also permitted.
            @Override public void checkPermission(Permission p) { }
            @Override public void checkPermission(Permission p, Object context) { }
            @Override public void checkExit(int status) {
                exitTried = true;
                throw new SecurityException("exit " + status);
            }
        });
        try {
            r.run();
        } catch (RuntimeException e) {
            // A RuntimeException is swallowed only when an exit attempt was recorded, which covers
            // the SecurityException thrown from checkExit; any other failure still fails the test.
            if (!exitTried) throw e;
        } finally {
            System.setSecurityManager(old);
        }
        return exitTried;
    }

    private static boolean pressBack(MainActivity a) {
        // Sends only the ACTION_DOWN event and reports whether that press led to System.exit.
        return exits(() -> a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
    }

    @Test
    public void backTwiceWithin600msExits() throws Exception {
        MainActivity a = Game.start();
        Game.call("updateVersion", "{\"backpressed_type\":0}");
        // The first press shows the exit_game toast and does not exit.
        assertFalse(pressBack(a));
        Game.idle();
        assertEquals(a.getString(R.string.exit_game), ShadowToast.getTextOfLatestToast());
        assertFalse(a.isFinishing());
        Thread.sleep(650);  // the app reads the wall clock
        // After the 650 ms wait the window opened by the first press has lapsed, so this press
        // counts as a new first press; only the press right after it, well inside 600 ms, exits.
        assertFalse(pressBack(a));
        assertTrue(pressBack(a));
        assertTrue(a.isFinishing());
        // The exit path is expected to store lastUserPlayTime before finishing.
        assertFalse(SharedDataUtil.get("lastUserPlayTime").isEmpty());
    }

    @Test
    public void backGoesToTheGameWithBackpressedType1() {
        MainActivity a = Game.start();
        Game.call("updateVersion", "{\"backpressed_type\":1}");
        try {
            assertFalse(pressBack(a));
            assertFalse(pressBack(a));
            // With type 1 each press is forwarded to the game as an onBackPressed call instead of
            // the exit logic, so two presses give exactly two calls and no finish.
            long n = Game.egret().calls.stream().filter(c -> c[0].equals("onBackPressed")).count();
            assertEquals(2, n);
            assertFalse(a.isFinishing());
        } finally {
            // Without this reset type 1 would stay in the static field and change back-key
            // handling in later tests.
            DataMode.backPressedType = 0;
        }
    }

    @Test
    public void keepScreenOnAndChangeScreen() {
        MainActivity a = Game.start();
        Game.call("keepScreenOn", "false");
        assertFalse(a.findViewById(android.R.id.content).getKeepScreenOn());
        Game.call("getAppInfo", "");
        // getAppInfo reports the keepScreenOn flag, so the false just set must appear in its
        // reply.
        assertTrue(Game.last("getAppInfoBack").contains("\"keepScreenOn\":false"));
        Game.call("keepScreenOn", "true");
        assertTrue(a.findViewById(android.R.id.content).getKeepScreenOn());
        assertTrue(SharedDataUtil.getBoolean("keepScreenOn", false));

        Game.call("changeScreen", "0");  // the device is in portrait
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, a.getRequestedOrientation());
        // Starting from portrait, both 0 and 2 are expected to request landscape, and 1 requests
        // portrait.
        Game.call("changeScreen", "2");
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, a.getRequestedOrientation());
        Game.call("changeScreen", "1");
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, a.getRequestedOrientation());
    }

    @Test
    public void clipTipsAndModal() {
        MainActivity a = Game.start();
        Game.call("copyToClip", "code-123");
        ClipboardManager cm = a.getSystemService(ClipboardManager.class);
        assertEquals("code-123", cm.getPrimaryClip().getItemAt(0).getText().toString());
        Game.call("showTips", "hello");
        assertEquals("hello", ShadowToast.getTextOfLatestToast());
        Game.call("showModal", "{\"title\":\"T\",\"content\":\"C\"}");
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(d.isShowing());
        assertEquals("T", shadowOf(d).getTitle().toString());
        assertEquals("C", shadowOf(d).getMessage().toString());
    }

    @Test
    public void writeLogAndChangeLanguage() throws Exception {
        MainActivity a = Game.start();
        File log = new File(a.getFilesDir(), "gameLog.txt");
        // The file lives in filesDir and the expected content below is exact, so any earlier
        // content is removed first.
        log.delete();
        Game.call("writeLog", "{\"openid\":\"u1\",\"msg\":\"m1\"}");
        // Input that is not JSON is expected to add no line, so the file holds just the first
        // message and its newline.
        Game.call("writeLog", "not json");
        assertEquals("{\"openid\":\"u1\",\"msg\":\"m1\"}\n", new String(Files.readAllBytes(log.toPath()), "UTF-8"));

        Game.call("changeLanguage", "2");
        // A non-numeric language code is expected to be ignored, leaving the 2 stored by the
        // previous call.
        Game.call("changeLanguage", "en");
        assertEquals(2, a.getSharedPreferences("gameData", 0).getInt("global_lang", -1));
    }

    @Test
    public void vibrate() {
        MainActivity a = Game.start();
        Vibrator v = a.getSystemService(Vibrator.class);
        Game.call("vibrateShort", "");
        // The shadow reports the duration of the most recent vibrate request: 100 ms for the short
        // one, then 500 ms for the long one.
        assertEquals(100, shadowOf(v).getMilliseconds());
        Game.call("vibrateLong", "");
        assertEquals(500, shadowOf(v).getMilliseconds());
    }

    @Test
    public void exitGameAlertButtonsExit() {
        Application app = RuntimeEnvironment.getApplication();
        MainActivity a = Game.start();
        Game.call("exitGameAlert", "{\"url\":\"http://127.0.0.1/news\",\"content\":\"bye\"}");
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("bye", shadowOf(d).getMessage().toString());
        // The alert cannot be dismissed with back, so its buttons are the only way out.
        assertFalse(shadowOf(d).isCancelable());
        // The positive button both opens the url and tries to exit; the click runs inside exits(),
        // and the browser intent is read afterwards.
        assertTrue(exits(() -> {
            d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            Game.idle();
        }));
        Intent browser = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("http://127.0.0.1/news", browser.getDataString());
        assertTrue(a.isFinishing());

        MainActivity b = Game.start();
        Game.call("exitGameAlert", "{\"url\":\"http://127.0.0.1/news\",\"content\":\"bye\"}");
        AlertDialog d2 = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(exits(() -> {
            d2.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
            Game.idle();
        }));
        // The first browser intent was already taken off the queue above, so null here shows the
        // negative button exits without starting any activity.
        assertNull(shadowOf(app).getNextStartedActivity());
        assertTrue(b.isFinishing());
    }
}
