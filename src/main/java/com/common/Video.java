package com.common;

import android.app.Activity;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.VideoView;

/**
 * Plays a video in a view laid over the game at the place the script gives (px), for the
 * script's "playVideo" call. One video at a time; hide() removes it.
 */
public class Video {
    private static Video instance;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private VideoView videoView;

    public static synchronized Video getInstance() {
        if (instance == null) {
            instance = new Video();
        }
        return instance;
    }

    /** Plays url at x, y with the given width and height, replacing any video shown before. */
    public void builder(final Activity activity, final String url, final int x, final int y,
                        final int width, final int height) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                removeView();
                ViewGroup content = activity.findViewById(android.R.id.content);
                VideoView view = new VideoView(activity);
                FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(width, height);
                lp.gravity = Gravity.TOP | Gravity.LEFT;
                lp.leftMargin = x;
                lp.topMargin = y;
                content.addView(view, lp);
                videoView = view;
                view.setVideoURI(Uri.parse(url));
                view.start();
            }
        });
    }

    /** Stops and removes the video; does nothing when none is shown. */
    public void hide() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                removeView();
            }
        });
    }

    private void removeView() {
        if (videoView == null) {
            return;
        }
        videoView.stopPlayback();
        ViewGroup parent = (ViewGroup) videoView.getParent();
        if (parent != null) {
            parent.removeView(videoView);
        }
        videoView = null;
    }
}
