/*
 * Tests the update-file calls against real files written under UpdateFile.getPreloadRoot() and the
 * engine's cache path, then checks which files each call deletes or reports. put() creates any
 * missing parent folders and writes the text as UTF-8. ask() clears the recorded engine calls
 * before each request, so Game.sent reads the reply to this call rather than an older one. The
 * last two tests call UpdateFile.getFileDirByUrl and StringUtil.getValue directly, without the
 * bridge.
 */
package com.ixrevo.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.google.gson.Gson;
import com.util.StringUtil;
import com.util.UpdateFile;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Map;

/** deleteEgretUpdateFile, check_package / check_update, check_list and the rules under them. */
@RunWith(RobolectricTestRunner.class)
public class UpdateFilesTest {

    private static File put(String path, String text) throws IOException {
        File f = new File(path);
        // mkdirs does nothing when the folders already exist, so the same path can be written
        // again after a delete.
        f.getParentFile().mkdirs();
        Files.write(f.toPath(), text.getBytes(StandardCharsets.UTF_8));
        return f;
    }

    /** Calls NAME and waits for the nativeSendJS reply with key NAME (sent from a worker thread). */
    private static String ask(String name, String message) {
        Game.egret().calls.clear();
        Game.call(name, message);
        return Game.sent(name).get("value").getAsString();
    }

    @Test
    public void deleteEgretUpdateFile() throws IOException {
        Game.start();
        String root = UpdateFile.getPreloadRoot();
        String cache = Game.egret().config.cachePath;
        File res = put(root + "resource/a.json", "");
        File pack3 = put(root + "resource/packs/3_1/b.json", "");
        File code = put(root + "game/main.js", "");
        File cached = put(cache + "c.bin", "");

        // Mode 1 deletes only the cache and leaves preload resources and code.
        Game.call("deleteEgretUpdateFile", "1");
        assertFalse(cached.exists());
        assertTrue(res.exists() && code.exists());

        put(cached.getPath(), "");
        // Mode 2 deletes resources, packs and game code under the preload root and keeps the
        // cache.
        Game.call("deleteEgretUpdateFile", "2");
        assertFalse(res.exists() || pack3.exists() || code.exists());
        assertTrue(cached.exists());

        put(res.getPath(), "");
        put(pack3.getPath(), "");
        Game.call("deleteEgretUpdateFile", "3");  // old resources go, the current pack 3 stays
        assertFalse(res.exists() || cached.exists());
        assertTrue(pack3.exists());

        put(cached.getPath(), "");
        // An empty mode is expected to remove everything left, including the pack kept by mode 3
        // and the cache.
        Game.call("deleteEgretUpdateFile", "");
        assertFalse(pack3.exists() || cached.exists());
    }

    @Test
    public void checkPackageUpdateAndList() throws IOException {
        Game.start();
        String packs = UpdateFile.getPreloadRoot() + "pandaHomeLand/";
        // p1's list uses CRLF line ends and both its files exist, so p1 is complete; p3's list
        // names gone.png, which is never written, and p2 has no list file at all.
        put(packs + "p1.txt", "a.png\r\nsub/b.png");
        put(packs + "a.png", "");
        put(packs + "sub/b.png", "");
        put(packs + "p3.txt", "a.png\ngone.png");
        put(UpdateFile.getPreloadRoot() + "ui/main.txt", "m.png");
        put(UpdateFile.getPreloadRoot() + "ui/m.png", "");

        String list = "{\"list\":\"main,p1,p2,p3\",\"ui_name\":\"main\",\"ui_root\":\"ui/\",\"checkNum\":";
        // With checkNum 1 the missing file and the missing list both count, giving p3 then p2;
        // main is complete through its list under ui_root.
        assertEquals("p3,p2", ask("check_package", list + "1}"));
        assertEquals("p2", ask("check_update", list + "0}"));  // without checkNum only the lists count
        // Without ui_name and ui_root, main is reported as well; the only main.txt written is
        // under ui/.
        assertEquals("p3,p2,main", ask("check_update", "{\"list\":\"main,p1,p2,p3\",\"checkNum\":1}"));

        String files = ask("check_list", "");
        // Only containment is checked, so order and extra entries are free; pack files appear
        // relative to the pack folder with a leading slash, and the ui file with its full path.
        assertTrue(new HashSet<>(Arrays.asList(files.split(","))).containsAll(
                Arrays.asList("/p1.txt", "/a.png", "/sub/b.png", "/p3.txt", UpdateFile.getPreloadRoot() + "ui/m.png")));
    }

    @Test
    public void fileDirByUrl() {
        assertEquals("http/homeland.com/", UpdateFile.getFileDirByUrl("http://homeland.com/index.html"));
        // The scheme becomes the first folder, the colon before the port is written as #0A, so
        // :8080 turns into #0A8080, and the file name is dropped.
        assertEquals("https/cdn.x.com#0A8080/game/", UpdateFile.getFileDirByUrl("https://cdn.x.com:8080/game/index.html"));
    }

    @Test
    public void getValueReadsGsonNumbers() {
        Map m = new Gson().fromJson("{\"sex\":1,\"s\":\"2\",\"d\":\"1.0\",\"x\":\"boy\"}", Map.class);
        // Gson reads 1 as the Double 1.0, which getValue turns into the int 1; the strings "2" and
        // "1.0" give 2 and 1, and plain text or a missing key falls back to the default 7.
        assertEquals(1, StringUtil.getValue(m.get("sex"), 0));
        assertEquals(2, StringUtil.getValue(m.get("s"), 0));
        assertEquals(1, StringUtil.getValue(m.get("d"), 0));
        assertEquals(7, StringUtil.getValue(m.get("x"), 7));
        assertEquals(7, StringUtil.getValue(m.get("none"), 7));
    }
}
