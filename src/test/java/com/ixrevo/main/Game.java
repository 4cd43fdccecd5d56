package com.ixrevo.main;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpServer;

import org.egret.egretnativeandroid.EgretNativeAndroid;
import org.junit.function.ThrowingRunnable;
import org.robolectric.Robolectric;
import org.robolectric.util.ReflectionHelpers;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.function.Function;

import gmserver.GmBackend;

/** Starts the app as it starts (backend stand-in, then MainActivity) and plays the game's side. */
public final class Game {

    private Game() {
    }

    public static MainActivity start() {
        GmBackend.start();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        return activity;
    }

    /**
     * Runs body with the backend address pointing at a server on 127.0.0.1 that adds each request's action to
     * actions and answers answer(the form).
     */
    public static void withBackend(List<String> actions, Function<String, String> answer, ThrowingRunnable body) throws Throwable {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", ex -> {
            String form = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            actions.add(form.replaceAll(".*action=([a-z]+).*", "$1"));
            byte[] bytes = answer.apply(form).getBytes(StandardCharsets.UTF_8);
            ex.sendResponseHeaders(200, bytes.length);
            ex.getResponseBody().write(bytes);
            ex.close();
        });
        server.start();
        String backend = System.getProperty("gm.server");
        System.setProperty("gm.server", "http://127.0.0.1:" + server.getAddress().getPort() + "/");
        try {
            body.run();
        } finally {
            System.setProperty("gm.server", backend);
            server.stop(0);
        }
    }

    public static EgretNativeAndroid egret() {
        return EgretNativeAndroid.last;
    }

    /** Calls the interface as the game's JS does, then runs what it posted. */
    public static void call(String name, String message) {
        egret().call(name, message);
        idle();
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Draws one frame of the activity's window, as a device does. */
    public static Bitmap frame(Activity activity) {
        View view = activity.getWindow().getDecorView();
        // Robolectric ends a view animation on its own clock, before any draw, so a view removed
        // when its fade ends stays among the disappearing children; a device's next draw drops it.
        ViewGroup content = activity.findViewById(android.R.id.content);
        List<View> disappearing = ReflectionHelpers.getField(content, "mDisappearingChildren");
        if (disappearing != null) {
            disappearing.removeIf(child -> child.getAnimation() == null);
        }
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, view.getWidth()), Math.max(1, view.getHeight()), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    /** Idles the main looper until the condition holds (false after 10 s). */
    public static boolean await(BooleanSupplier condition) {
        for (long end = System.nanoTime() + 10_000_000_000L; System.nanoTime() < end; ) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            if (condition.getAsBoolean()) {
                return true;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                return false;
            }
        }
        return false;
    }

    /** The last message sent to the game on NAME, waiting for it up to 10 s (null if none came). */
    public static String reply(String name) {
        await(() -> last(name) != null);
        return last(name);
    }

    /** The last message sent so far on NAME, or null. */
    public static String last(String name) {
        synchronized (egret().calls) {
            for (int i = egret().calls.size() - 1; i >= 0; i--) {
                if (egret().calls.get(i)[0].equals(name)) {
                    return egret().calls.get(i)[1];
                }
            }
        }
        return null;
    }

    /** The last nativeSendJS message with that key, waiting for it up to 10 s (null if none came). */
    public static JsonObject sent(String key) {
        await(() -> lastSent(key) != null);
        return lastSent(key);
    }

    /** The last nativeSendJS message with that key so far, or null. */
    public static JsonObject lastSent(String key) {
        synchronized (egret().calls) {
            for (int i = egret().calls.size() - 1; i >= 0; i--) {
                String[] c = egret().calls.get(i);
                if (c[0].equals("nativeSendJS")) {
                    JsonObject o = JsonParser.parseString(c[1]).getAsJsonObject();
                    if (o.has("key") && o.get("key").getAsString().equals(key)) {
                        return o;
                    }
                }
            }
        }
        return null;
    }
}
