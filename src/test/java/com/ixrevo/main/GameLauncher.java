package com.ixrevo.main;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;

import org.egret.egretnativeandroid.EgretNativeAndroid;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import gmserver.GmBackend;

/**
 * The start: runs the app in its host (Robolectric stands in for Android). Starts the publisher's
 * backend stand-in, builds MainActivity, lets the Egret stand-in play the script named by
 * -Degret.script, starts each activity the app asked for, and saves the screen on top to
 * target/screen.png. Not a test: run it with `mvn -q test -Dtest=GameLauncher -Degret.script=...`.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GameLauncher {

    @Test
    public void run() throws Exception {
        GmBackend.start();
        Activity top = Robolectric.buildActivity(MainActivity.class).setup().get();
        idleUntilQuiet(top);
        Intent next;
        while ((next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
            System.out.println("started " + next);
            if (next.getComponent() == null) {
                continue;
            }
            Class<? extends Activity> cls = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
            top = Robolectric.buildActivity(cls, next).setup().get();
            idleUntilQuiet(top);
        }
        System.out.println("calls to the game: " + EgretNativeAndroid.last.calls.size());
        saveScreen(top, new File("target/screen.png"));
    }

    /**
     * Runs the main looper and draws frames of the screen, as a device does (animations such as the
     * splash fade end in a draw), until nothing new reaches the game for a while (10 s at most).
     */
    static void idleUntilQuiet(Activity top) throws InterruptedException {
        int seen = -1;
        int quiet = 0;
        for (long end = System.currentTimeMillis() + 10000; quiet < 5 && System.currentTimeMillis() < end; ) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Game.frame(top);
            int now = EgretNativeAndroid.last.calls.size();
            quiet = now == seen ? quiet + 1 : 0;
            seen = now;
            Thread.sleep(100);
        }
    }

    static void saveScreen(Activity activity, File file) throws Exception {
        Bitmap bitmap = Game.frame(activity);
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screen saved to " + file + " (" + bitmap.getWidth() + "x" + bitmap.getHeight() + ")");
    }
}
