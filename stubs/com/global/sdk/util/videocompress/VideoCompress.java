// Stand-in for the SDK's video transcoder (com.global.sdk.util.videocompress.VideoCompress): no codec here, so it copies the video unchanged.
package com.global.sdk.util.videocompress;

import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;

public class VideoCompress {

    public interface CompressListener {
        void onStart();

        void onSuccess();

        void onFail();

        void onProgress(float percent);
    }

    private VideoCompress() {
    }

    /** Copies srcPath to destPath on a worker thread; the listener hears the outcome on the main looper. */
    public static void compressVideoLow(String srcPath, String destPath, CompressListener listener) {
        Handler main = new Handler(Looper.getMainLooper());
        main.post(listener::onStart);
        new Thread(() -> {
            boolean copied;
            try {
                Files.copy(Paths.get(srcPath), Paths.get(destPath), StandardCopyOption.REPLACE_EXISTING);
                copied = true;
            } catch (IOException | RuntimeException e) {
                copied = false;
            }
            final boolean ok = copied;
            main.post(() -> {
                if (!ok) {
                    listener.onFail();
                    return;
                }
                listener.onProgress(100);
                listener.onSuccess();
            });
        }, "VideoCompress").start();
    }
}
