// Stand-in for the Egret native runtime (org.egret.egretnativeandroid): keeps the game's interfaces, records what the app sends to JS and plays the game's part from a script.
package org.egret.egretnativeandroid;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ConfigurationInfo;
import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;

import org.egret.runtime.launcherInterface.INativePlayer;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class EgretNativeAndroid {

    /** The runtime's settings, as the host app fills them before initialize. */
    public static class EgretNativeAndroidConfig {
        public boolean showFPS;
        public int fpsLogTime;
        public boolean disableNativeRender;
        public boolean clearCache;
        public long loadingTimeout;
        public boolean immersiveMode;
        public boolean useCutout;
        public String preloadPath;
        public String cachePath;
    }

    /** The most recently created runtime. */
    public static volatile EgretNativeAndroid last;

    public final EgretNativeAndroidConfig config = new EgretNativeAndroidConfig();
    /** Every callExternalInterface as {name, message}, in order. */
    public final List<String[]> calls = Collections.synchronizedList(new ArrayList<>());

    private final Context context;
    private final Map<String, INativePlayer.INativeInterface> interfaces = new ConcurrentHashMap<>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private FrameLayout rootLayout;

    public EgretNativeAndroid(Context context) {
        this.context = context;
        config.cachePath = context.getCacheDir().getAbsolutePath() + "/egret/";
        last = this;
    }

    /** True when the device reports OpenGL ES 2.0 or later, or does not say. */
    public boolean checkGlEsVersion() {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        ConfigurationInfo info = am == null ? null : am.getDeviceConfigurationInfo();
        int version = info == null ? ConfigurationInfo.GL_ES_VERSION_UNDEFINED : info.reqGlEsVersion;
        return version == ConfigurationInfo.GL_ES_VERSION_UNDEFINED || version >= 0x20000;
    }

    public void setExternalInterface(String name, INativePlayer.INativeInterface callback) {
        interfaces.put(name, callback);
    }

    /** The app's message to the game's JS: recorded and printed. */
    public void callExternalInterface(String name, String message) {
        calls.add(new String[]{name, message});
        System.out.println("JS <- " + name + " " + message);
    }

    /** Calls the registered interface as the game's JS would. */
    public void call(String name, String message) {
        INativePlayer.INativeInterface callback = interfaces.get(name);
        if (callback == null) {
            System.out.println("JS -> " + name + " (no interface registered)");
            return;
        }
        callback.callback(message);
    }

    /** Starts the game: once the main looper is free, reports it running, then plays the script. */
    public boolean initialize(String url) {
        getRootFrameLayout();
        mainHandler.post(() -> {
            call("@onState", "{\"state\":\"running\"}");
            playScript(readScript(), 0);
        });
        return true;
    }

    public FrameLayout getRootFrameLayout() {
        if (rootLayout == null) {
            rootLayout = new FrameLayout(context);
        }
        return rootLayout;
    }

    public void pause() {
    }

    public void resume() {
    }

    public void exitGame() {
    }

    /** Lines NAME<TAB>MESSAGE of the file named by -Degret.script; blank lines and # comments skipped. */
    private static List<String[]> readScript() {
        List<String[]> steps = new ArrayList<>();
        String path = System.getProperty("egret.script");
        if (path == null || path.isEmpty()) {
            return steps;
        }
        try {
            for (String line : Files.readAllLines(Paths.get(path), StandardCharsets.UTF_8)) {
                if (line.trim().isEmpty() || line.startsWith("#")) {
                    continue;
                }
                int tab = line.indexOf('\t');
                steps.add(tab < 0 ? new String[]{line.trim(), ""}
                        : new String[]{line.substring(0, tab), line.substring(tab + 1)});
            }
        } catch (IOException e) {
            System.out.println("egret.script not readable: " + path + " (" + e + ")");
        }
        return steps;
    }

    /** One step per main-looper turn, so work the previous step posted runs first. */
    private void playScript(List<String[]> steps, int index) {
        if (index >= steps.size()) {
            return;
        }
        mainHandler.post(() -> {
            call(steps.get(index)[0], steps.get(index)[1]);
            playScript(steps, index + 1);
        });
    }
}
