package com.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.hardware.display.DisplayManager;
import android.hardware.display.VirtualDisplay;
import android.media.MediaRecorder;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.util.Log;

import java.io.File;

/**
 * Records the screen to an MP4 file for the script's "screenRecord" call. Starting asks the user
 * for screen capture (startActivityForResult with REQUEST_CODE; the answer comes back through
 * MainBaseCore.onActivityResult). The script gets nativeSendJS("screenRecord", path) when a
 * recording ends, or "" when it was refused or failed.
 */
public class ScreenRecordUtil {
    private static final String TAG = "ScreenRecordUtil";
    public static final int REQUEST_CODE = 5101;

    private static ScreenRecordUtil instance;

    private Activity activity;
    private MediaProjection projection;
    private VirtualDisplay virtualDisplay;
    private MediaRecorder recorder;
    private String filePath = "";
    private boolean asking;

    private ScreenRecordUtil(Activity activity) {
        this.activity = activity;
    }

    public static ScreenRecordUtil getInstance(Activity activity) {
        if (instance == null) {
            instance = new ScreenRecordUtil(activity);
        }
        instance.activity = activity;
        return instance;
    }

    /** The instance made by getInstance(Activity), or null if there is none. */
    public static ScreenRecordUtil getInstance() {
        return instance;
    }

    /** open true asks for screen capture and starts recording; false stops the recording. */
    public void onStart(boolean open) {
        if (!open) {
            stopRecord();
            return;
        }
        if (recorder != null || asking) {
            return;
        }
        try {
            MediaProjectionManager mpm = (MediaProjectionManager) activity.getSystemService(Context.MEDIA_PROJECTION_SERVICE);
            activity.startActivityForResult(mpm.createScreenCaptureIntent(), REQUEST_CODE);
            asking = true;
        } catch (Exception e) {
            Log.e(TAG, "onStart: " + e);
            ObjectUtil.nativeSendJS("screenRecord", "");
        }
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != REQUEST_CODE) {
            return;
        }
        asking = false;
        if (resultCode != Activity.RESULT_OK || data == null) {
            ObjectUtil.nativeSendJS("screenRecord", "");
            return;
        }
        try {
            MediaProjectionManager mpm = (MediaProjectionManager) activity.getSystemService(Context.MEDIA_PROJECTION_SERVICE);
            projection = mpm.getMediaProjection(resultCode, data);
            projection.registerCallback(new MediaProjection.Callback() {
                @Override
                public void onStop() {
                    stopRecord();
                }
            }, new Handler(Looper.getMainLooper()));
            startRecord();
        } catch (Exception e) {
            Log.e(TAG, "onActivityResult: " + e);
            release();
            ObjectUtil.nativeSendJS("screenRecord", "");
        }
    }

    private void startRecord() throws Exception {
        DisplayMetrics dm = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getRealMetrics(dm);
        // Encoders want even sizes.
        int width = dm.widthPixels / 2 * 2;
        int height = dm.heightPixels / 2 * 2;
        File dir = activity.getExternalFilesDir(Environment.DIRECTORY_MOVIES);
        if (dir == null) {
            dir = new File(activity.getFilesDir(), Environment.DIRECTORY_MOVIES);
        }
        dir.mkdirs();
        filePath = new File(dir, "record_" + System.currentTimeMillis() + ".mp4").getAbsolutePath();

        recorder = new MediaRecorder();
        recorder.setVideoSource(MediaRecorder.VideoSource.SURFACE);
        recorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
        recorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);
        recorder.setVideoSize(width, height);
        recorder.setVideoFrameRate(30);
        recorder.setVideoEncodingBitRate(5 * 1024 * 1024);
        recorder.setOutputFile(filePath);
        recorder.prepare();
        virtualDisplay = projection.createVirtualDisplay("ScreenRecord", width, height, dm.densityDpi,
                DisplayManager.VIRTUAL_DISPLAY_FLAG_AUTO_MIRROR, recorder.getSurface(), null, null);
        recorder.start();
    }

    /** Ends the recording, if any, and tells the script where the file is. */
    private void stopRecord() {
        if (recorder == null) {
            release();
            return;
        }
        String path = filePath;
        try {
            recorder.stop();
        } catch (Exception e) {
            // stop() throws when nothing was recorded; the file is then unusable.
            Log.e(TAG, "stop: " + e);
            new File(path).delete();
            path = "";
        }
        release();
        ObjectUtil.nativeSendJS("screenRecord", path);
    }

    private void release() {
        MediaRecorder r = recorder;
        recorder = null;
        if (r != null) {
            r.release();
        }
        if (virtualDisplay != null) {
            virtualDisplay.release();
            virtualDisplay = null;
        }
        MediaProjection p = projection;
        projection = null;
        if (p != null) {
            // Stopping the projection calls Callback.onStop, which finds nothing left to stop.
            p.stop();
        }
    }
}
