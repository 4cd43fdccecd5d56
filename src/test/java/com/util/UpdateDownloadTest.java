/*
 * Runs Game's update download paths against a local HttpServer on a free port, which serves bytes
 * from the files map and records each request's Range header. setUp starts that server and the
 * game, then sends an updateVersion with code 0 before each test calls downUpdateFile or downFile.
 * end() waits for the last updateLoading value to show the outcome: "7_" when done, "4_..." when
 * failed. The zip tests then read the unpacked entries under UpdateFile.getPreloadRoot(), and the
 * range tests compare the recorded headers. The two forced-update tests send an updateVersion with
 * code 5 and drive the shadowed dialogs and the install Intent through Robolectric.
 */
package com.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.ixrevo.main.Game;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ConcurrentHashMap;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/** downUpdateFile / downFile and the unzip and 416 rules they rest on. */
@RunWith(RobolectricTestRunner.class)
public class UpdateDownloadTest {
    private HttpServer server;
    /**
     * Keyed by request path, such as "/v2/game.zip", and read by the handler on the server's
     * threads, hence concurrent; any path not in it gets 404.
     */
    private final Map<String, byte[]> files = new ConcurrentHashMap<>();
    /** The Range header of each request (null when none). */
    private final List<String> ranges = new ArrayList<>();
    /** Whether a range request gets the whole file (200), as from a server without range support; else 416. */
    private volatile boolean wholeForRange;
    private String base;

    @Before
    public void setUp() throws Exception {
        // Port 0 lets the system pick a free port, which is read back into base after start.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", ex -> {
            String range = ex.getRequestHeaders().getFirst("Range");
            // The handler adds here on the server's thread while tests read the list, so both
            // sides lock the same list.
            synchronized (ranges) {
                ranges.add(range);
            }
            byte[] body = files.get(ex.getRequestURI().getPath());
            // && binds tighter than ||, so this is (range and not wholeForRange) or no body. A
            // missing path gets 404 with or without Range, a Range request for a known path gets
            // 416 unless wholeForRange is set, and every other request gets 200 with the whole
            // body.
            if (range != null && !wholeForRange || body == null) { // this server answers no range request
                // A length of -1 means the response has no body.
                ex.sendResponseHeaders(body == null ? 404 : 416, -1);
            } else {
                ex.sendResponseHeaders(200, body.length);
                try (OutputStream out = ex.getResponseBody()) {
                    out.write(body);
                }
            }
            ex.close();
        });
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
        // Each test starts from a game that has had an updateVersion with code 0, min_code 0 and
        // weight 1; forcedUpdate sends a second one.
        Game.start();
        Game.call("updateVersion", "{\"code\":0,\"min_code\":0,\"weight\":1}");
    }

    @After
    public void tearDown() {
        // stop(0) does not wait for open exchanges; each test binds a new server and port in
        // setUp.
        server.stop(0);
    }

    @Test
    public void downUpdateFileUnzipsIntoPreloadWithProgress() throws Exception {
        files.put("/v2/game.zip", zip("index.js", "v2", "res/a.json", "{}"));
        Game.call("downUpdateFile", base + "/v2/game.zip");
        assertEquals("7_", end());
        // Besides the final "7_", at least one updateLoading call during the download must have
        // carried exactly "1_1000".
        assertTrue(Game.egret().calls.stream().anyMatch(c -> c[0].equals("updateLoading") && c[1].equals("1_1000")));
        assertEquals("v2", read(UpdateFile.getPreloadRoot() + "index.js"));
        assertEquals("{}", read(UpdateFile.getPreloadRoot() + "res/a.json"));
    }

    @Test
    public void downFileWithWrongMd5Fails() throws Exception {
        files.put("/b/b.zip", zip("b.txt", "b"));
        Game.call("downFile", "{\"url\":\"" + base + "/b/b.zip\",\"md5\":\"00000000000000000000000000000000\","
                + "\"unzip\":1,\"check\":0,\"stopRange\":1}");
        assertEquals("4_更新失败，建议重启游戏", end());
        assertTrue(Game.last("nativeSendJS").contains("md5 mismatch"));
        // A failed check must leave no entry unpacked in the preload folder.
        assertFalse(new File(UpdateFile.getPreloadRoot() + "b.txt").exists());
    }

    @Test
    public void rangeAnswered416IsRetriedWhole() throws Exception {
        byte[] z = zip("c.txt", "c");
        files.put("/c/c.zip", z);
        // BigInteger(1, ...) reads the 16 digest bytes as non-negative, and %032x left-pads to 32
        // hex digits, so a digest that starts with a zero byte still gives 32 characters.
        String md5 = String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(z)));
        Game.call("downFile", "{\"url\":\"" + base + "/c/c.zip\",\"md5\":\"" + md5 + "\",\"unzip\":1,\"check\":0}");
        assertEquals("7_", end());
        synchronized (ranges) {
            // Exactly two requests, in order: "bytes=0-", which the handler answers with 416, then
            // one without Range, which gets 200 and the whole zip.
            assertArrayEquals(new String[]{"bytes=0-", null}, ranges.toArray());
        }
        assertEquals("c", read(UpdateFile.getPreloadRoot() + "c.txt"));
    }

    @Test
    public void wholeFileAnsweredToARangeReplacesThePartOnDisk() throws Exception {
        byte[] z = zip("e.txt", "e");
        files.put("/e/e.zip", z);
        wholeForRange = true;
        File part = new File(UpdateFile.getPreloadRoot() + "e.zip");
        part.getParentFile().mkdirs();
        Files.write(part.toPath(), Arrays.copyOf(z, 10)); // an earlier download's first bytes
        String md5 = String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(z)));
        Game.call("downFile", "{\"url\":\"" + base + "/e/e.zip\",\"md5\":\"" + md5 + "\",\"unzip\":1,\"check\":0}");
        assertEquals("7_", end());
        synchronized (ranges) {
            // A single request that resumes after the 10 bytes already on disk. The matching md5
            // and the unpacked e.txt show that the 200 body took the place of those bytes.
            assertArrayEquals(new String[]{"bytes=10-"}, ranges.toArray());
        }
        assertEquals("e", read(UpdateFile.getPreloadRoot() + "e.txt"));
    }

    @Test
    public void unzipRefusesEntryOutsideItsFolder() throws Exception {
        // Unpacked as named, "../slip.txt" would land in the parent folder of the preload root.
        files.put("/d/d.zip", zip("d.txt", "d", "../slip.txt", "x"));
        Game.call("downFile", "{\"url\":\"" + base + "/d/d.zip\",\"unzip\":1,\"check\":0,\"stopRange\":1}");
        assertTrue(end().startsWith("4_"));
        File root = new File(UpdateFile.getPreloadRoot());
        // d.txt comes before the bad entry in the zip, yet neither it nor the escaping file may be
        // left on disk.
        assertFalse(new File(root.getParentFile(), "slip.txt").exists());
        assertFalse(new File(root, "d.txt").exists());
    }

    private void forcedUpdate() {
        // apkurl is the /apk/ folder of the local server. The wifi test serves 5.apk there, while
        // the mobile-data test serves nothing, so its request gets 404.
        Game.call("updateVersion", "{\"code\":5,\"min_code\":2,\"weight\":30,\"apkurl\":\"" + base + "/apk/\"}");
    }

    /** The dialog on top once its message is msg (waiting up to 10 s). */
    private static AlertDialog dialog(String msg) {
        // Polls through Game.await until the latest AlertDialog's message equals msg; msg also
        // becomes the assertion message if the wait times out.
        assertTrue(msg, Game.await(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && msg.equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()))));
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    @Test
    public void forcedUpdateOnWifiDownloadsTheApkAndInstallsIt() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // A connected wifi network, under which the flow shows the install prompt rather than the
        // mobile-data prompt.
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        byte[] apk = new byte[10000];
        // The fixed seed gives the same 10000 bytes on every run, and they are compared byte for
        // byte with the installed file.
        new Random(5).nextBytes(apk);
        files.put("/apk/5.apk", apk);
        forcedUpdate();
        dialog("系统为你下载了最新版本，是否安装？").getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Game.idle();
        // getShownDialogs still lists a dialog after it closes, so the ProgressDialog is found
        // even if hidden; its progress must have reached 100.
        ProgressDialog progress = (ProgressDialog) ShadowDialog.getShownDialogs().stream()
                .filter(d -> d instanceof ProgressDialog).findFirst().get();
        assertEquals(100, progress.getProgress());

        Intent install = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals("com.acngmhzc.gp.gmFileProvider", install.getData().getAuthority());
        assertTrue((install.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        // The content URI's path is the absolute path of Download/5.apk in the app's external
        // files folder, which is how the FileProvider stub builds its URIs.
        assertEquals(new File(app.getExternalFilesDir("Download"), "5.apk").getPath(), install.getData().getPath());
        assertArrayEquals(apk, Files.readAllBytes(new File(install.getData().getPath()).toPath()));
    }

    @Test
    public void forcedUpdateOnMobileDataThatGets404ShowsTheFailure() {
        forcedUpdate();
        // No network info is set here, and the prompt quotes the weight of 30 as 30.0M.
        dialog("游戏有重要更新，请下载最新版本（将消耗30.0M流量），确定吗？").getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        dialog("更新失败，请手动下载最新版本");
        // After the 404 failure, no ProgressDialog may still be showing.
        assertTrue(ShadowDialog.getShownDialogs().stream().noneMatch(d -> d instanceof ProgressDialog && d.isShowing()));
    }

    /** The last updateLoading once the download ended: "7_" done, "4_..." failed. */
    private static String end() {
        // The await result is not checked: on a timeout, end returns whatever updateLoading value
        // came last, and the caller's assertion fails on that value.
        Game.await(() -> {
            String s = Game.last("updateLoading");
            return s != null && (s.equals("7_") || s.startsWith("4_"));
        });
        return Game.last("updateLoading");
    }

    /**
     * Takes pairs of name and text, so zip("a", "1", "b", "2") gives entries a and b holding UTF-8
     * "1" and "2"; an odd count throws ArrayIndexOutOfBoundsException after the last name's entry
     * is opened.
     */
    private static byte[] zip(String... nameText) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            for (int i = 0; i < nameText.length; i += 2) {
                zip.putNextEntry(new ZipEntry(nameText[i]));
                zip.write(nameText[i + 1].getBytes(StandardCharsets.UTF_8));
                zip.closeEntry();
            }
        }
        return bytes.toByteArray();
    }

    /**
     * Decodes the whole file as UTF-8; a missing file throws NoSuchFileException.
     */
    private static String read(String path) throws Exception {
        return new String(Files.readAllBytes(new File(path).toPath()), StandardCharsets.UTF_8);
    }
}
