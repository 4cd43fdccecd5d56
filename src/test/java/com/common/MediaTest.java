/*
 * Triggers media actions through Game.call and checks their Android side effects under
 * Robolectric. These are the started intents, the files written to the app's external Pictures
 * directory, the VideoView placed in the main content frame, and the picture-in-picture activity.
 * setUp starts the game and drains every activity launch the start caused, so each test's
 * getNextStartedActivity sees only its own launch. The savePhoto test also serves image bytes from
 * a JDK HttpServer on a free loopback port.
 */
package com.common;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Environment;
import android.util.Base64;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.VideoView;

import com.acngmhzc.gp.R;
import com.ixrevo.main.Game;
import com.ixrevo.main.MainActivity;
import com.sun.net.httpserver.HttpServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowVideoView;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;

/** openUrl, savePhoto, savePhotoPng and playVideo, ScreenVideoActivity, PicInPicActivity. */
@RunWith(RobolectricTestRunner.class)
public class MediaTest {
    /**
     * Tests only compare this string with the URI recorded by the VideoView shadow.
     */
    private static final String VIDEO = "http://127.0.0.1:9/v.mp4";
    private MainActivity main;
    private Application app;

    @Before
    public void setUp() {
        main = Game.start();
        app = RuntimeEnvironment.getApplication();
        // The loop body is empty on purpose: each getNextStartedActivity call removes one queued
        // intent until none remain.
        while (shadowOf(app).getNextStartedActivity() != null) {
            // drop what the start opened
        }
    }

    @Test
    public void openUrlStartsWebDetailWithAssetOrHttpUrl() {
        Game.call("openUrl", "help/rule.html");
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(WebDetailActivity.class.getName(), intent.getComponent().getClassName());
        WebDetailActivity web = Robolectric.buildActivity(WebDetailActivity.class, intent).setup().get();
        WebView view = (WebView) ((ViewGroup) web.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals("file:///android_asset/game/help/rule.html", shadowOf(view).getLastLoadedUrl());

        // An http(s) address is expected to pass through unchanged in the "URL" extra.
        Game.call("openUrl", "https://example.com/n");
        assertEquals("https://example.com/n", shadowOf(app).getNextStartedActivity().getStringExtra("URL"));
    }

    @Test
    public void savePhotoSavesBase64AndUrlImages() throws Exception {
        byte[] png = {(byte) 0x89, 'P', 'N', 'G', 13, 10, 26, 10, 1};
        // The data URL carries the bytes Base64-encoded without line breaks, and the .png file
        // written must contain exactly those bytes.
        Game.call("savePhoto", "data:image/png;base64," + Base64.encodeToString(png, Base64.NO_WRAP));
        assertNotNull(Game.last("processImgComplete"));
        // If no .png file exists, indexing [0] throws, so the test fails with an index error
        // rather than an assertion message.
        assertArrayEquals(png, Files.readAllBytes(pictures(".png")[0].toPath()));

        byte[] jpg = {(byte) 0xff, (byte) 0xd8, (byte) 0xff, 7};
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // Only the path /p.jpg is served; it writes the fixed bytes with an exact Content-Length
        // and closes the stream.
        server.createContext("/p.jpg", ex -> {
            ex.sendResponseHeaders(200, jpg.length);
            try (OutputStream out = ex.getResponseBody()) {
                out.write(jpg);
            }
        });
        server.start();
        try {
            Game.call("savePhoto", "http://127.0.0.1:" + server.getAddress().getPort() + "/p.jpg");
            // The reply sent for savePhoto must carry value "1" before the server is stopped in
            // finally.
            assertEquals("1", Game.sent("savePhoto").get("value").getAsString());
        } finally {
            server.stop(0);
        }
        // The downloaded file is compared byte for byte with what the server sent.
        assertArrayEquals(jpg, Files.readAllBytes(pictures(".jpg")[0].toPath()));
    }

    @Test
    public void savePhotoPngSavesAsPng() {
        // savePhotoPng takes bare Base64 with no data: prefix; the test only counts .png files, so
        // three bytes are enough.
        Game.call("savePhotoPng", Base64.encodeToString(new byte[]{1, 2, 3}, Base64.NO_WRAP));
        assertNotNull(Game.last("processImgComplete"));
        assertEquals(1, pictures(".png").length);
    }

    @Test
    public void playVideoShowsAtPlaceAndStat0Hides() {
        // With stat 1, x and y are expected as the left and top margins and width and height as
        // the layout size, e.g. 10, 20, 300, 200, with playback started.
        Game.call("playVideo", "{\"stat\":1,\"url\":\"" + VIDEO + "\",\"x\":10,\"y\":20,\"width\":300,\"height\":200}");
        VideoView video = videoIn(main.findViewById(android.R.id.content));
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) video.getLayoutParams();
        assertArrayEquals(new int[]{10, 20, 300, 200}, new int[]{lp.leftMargin, lp.topMargin, lp.width, lp.height});
        assertEquals(VIDEO, shadowOf(video).getVideoURIString());
        assertEquals(ShadowVideoView.START, shadowOf(video).getCurrentVideoState());

        // stat 0 is expected to remove the VideoView from the content frame, so videoIn returns
        // null.
        Game.call("playVideo", "{\"stat\":0}");
        assertEquals(null, videoIn(main.findViewById(android.R.id.content)));
    }

    @Test
    public void screenVideoPlaysExtraAndKeepsBackKey() {
        Intent intent = new Intent(app, ScreenVideoActivity.class).putExtra("videourl", VIDEO);
        ScreenVideoActivity screen = Robolectric.buildActivity(ScreenVideoActivity.class, intent).setup().get();
        VideoView video = screen.findViewById(R.id.videoView);
        assertEquals(VIDEO, shadowOf(video).getVideoURIString());
        // Playback is expected to start only once the prepared listener fires, so the test invokes
        // it by hand with a null player.
        shadowOf(video).getOnPreparedListener().onPrepared(null);
        assertEquals(ShadowVideoView.START, shadowOf(video).getCurrentVideoState());

        // A full Back press, down then up, must not finish the activity.
        screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertFalse(screen.isFinishing());
    }

    @Test
    public void picInPicMovesGameViewAndReportsMode() {
        // The root frame is captured before opening; afterwards its parent must be the PiP
        // activity's content view, showing it was moved.
        FrameLayout game = Game.egret().getRootFrameLayout();
        PicInPicActivity.open(main, "x");
        Intent intent = shadowOf(app).getNextStartedActivity();
        PicInPicActivity pip = Robolectric.buildActivity(PicInPicActivity.class, intent).setup().get();
        assertSame(pip.findViewById(android.R.id.content), game.getParent());
        assertTrue(pip.isInPictureInPictureMode());

        // Mode changes are expected to be reported as "1" for entering and "0" for leaving through
        // onPInPChangedback.
        pip.onPictureInPictureModeChanged(true, new Configuration());
        assertEquals("1", Game.last("onPInPChangedback"));
        pip.onPictureInPictureModeChanged(false, new Configuration());
        assertEquals("0", Game.last("onPInPChangedback"));
    }

    private File[] pictures(String ext) {
        // listFiles returns null when the directory is missing or unreadable, and that case
        // becomes an empty array.
        File[] files = main.getExternalFilesDir(Environment.DIRECTORY_PICTURES).listFiles((d, n) -> n.endsWith(ext));
        return files == null ? new File[0] : files;
    }

    /**
     * Only direct children are scanned, so a VideoView nested deeper is not found and the method
     * returns null.
     */
    private static VideoView videoIn(ViewGroup group) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (child instanceof VideoView) {
                return (VideoView) child;
            }
        }
        return null;
    }
}
