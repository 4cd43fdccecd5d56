package com.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.util.Log;
import android.widget.Toast;

import com.google.gson.Gson;

import org.egret.egretnativeandroid.EgretNativeAndroid;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * The bridge to the game's script (nativeSendJS, sendToJS), to UpdateManager's handler (sendToMain),
 * and small helpers of the main activity: logs, tips, dialogs, network, vibration, clipboard, browser.
 */
public class ObjectUtil {
    private static final String TAG = "ObjectUtil";

    public static Activity mainActivity;
    public static EgretNativeAndroid nativeAndroid;

    public static void init(Activity activity, EgretNativeAndroid nativeAndroid) {
        ObjectUtil.mainActivity = activity;
        ObjectUtil.nativeAndroid = nativeAndroid;
    }

    /** Sends {"key":key,"value":value} to the script on "nativeSendJS" (a null key or value is left out). */
    public static void nativeSendJS(String key, String value) {
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("key", key);
        map.put("value", value);
        nativeAndroid.callExternalInterface("nativeSendJS", new Gson().toJson(map));
    }

    /** Sends {"key":key} to the script on "nativeSendJS". */
    public static void nativeSendJS(String key) {
        nativeSendJS(key, null);
    }

    /** Calls the script's interface name with msg. */
    public static void sendToJS(String name, String msg) {
        nativeAndroid.callExternalInterface(name, msg);
    }

    /**
     * Delivers Message(what, obj) to UpdateManager's handler on the main looper. Does nothing while
     * UpdateManager is not initialised (no instance or no handler yet).
     */
    public static void sendToMain(final int what, final String obj) {
        UpdateManager manager = UpdateManager.getInstance();
        if (manager == null || manager.mHandler == null) {
            return;
        }
        final Handler handler = manager.mHandler;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                handler.dispatchMessage(Message.obtain(handler, what, obj));
            }
        });
    }

    /** Diagnostic text for the script's error log (key NSType.jsErrorReport), also logged here. */
    public static void sendJSLog(String msg) {
        Log.d(TAG, "sendJSLog: " + msg);
        nativeSendJS(NSType.jsErrorReport, msg);
    }

    /** Ad-flow diagnostics, logged only when the script's config turned open_log on. */
    public static void appLog(String msg) {
        if (DataMode.openLog) {
            Log.d("appLog", msg);
        }
    }

    public static void nativeLog(String msg) {
        Log.d("nativeLog", msg);
    }

    public static void nativeLog(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static boolean isNetworkAvailable() {
        NetworkInfo info = getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /** 0: no network, 1: Wi-Fi, 2: any other network (mobile data...). */
    public static int getNetWorkType() {
        NetworkInfo info = getActiveNetworkInfo();
        if (info == null || !info.isConnected()) {
            return 0;
        }
        return info.getType() == ConnectivityManager.TYPE_WIFI ? 1 : 2;
    }

    private static NetworkInfo getActiveNetworkInfo() {
        ConnectivityManager cm = (ConnectivityManager) mainActivity.getSystemService(Context.CONNECTIVITY_SERVICE);
        return cm == null ? null : cm.getActiveNetworkInfo();
    }

    /** A Toast on the UI thread: long when ms is over 2000, short otherwise (0 = default). */
    public static void showTips(final String msg, final int ms) {
        mainActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(mainActivity, msg, ms > 2000 ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT).show();
            }
        });
    }

    /** The display rotation (Surface.ROTATION_0..3). The flag is not used. */
    public static int getRotation(Activity activity, boolean unused) {
        return activity.getWindowManager().getDefaultDisplay().getRotation();
    }

    public static void vibrate(long ms) {
        Vibrator vibrator = (Vibrator) mainActivity.getSystemService(Context.VIBRATOR_SERVICE);
        if (vibrator == null) {
            return;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            vibrator.vibrate(VibrationEffect.createOneShot(ms, VibrationEffect.DEFAULT_AMPLITUDE));
        } else {
            vibrator.vibrate(ms);
        }
    }

    public static void copyToClip(String text) {
        ClipboardManager cm = (ClipboardManager) mainActivity.getSystemService(Context.CLIPBOARD_SERVICE);
        cm.setPrimaryClip(ClipData.newPlainText("text", text));
    }

    /** Opens url in the external browser. */
    public static void openBrowser(String url) {
        try {
            mainActivity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        } catch (ActivityNotFoundException e) {
            Log.d(TAG, "openBrowser: no browser for " + url);
        }
    }

    /** Deletes a directory tree (or a file); a missing path is ignored. */
    public static void deleteFolder(File dir) {
        FileUtils.deleteFile(dir);
    }

    /** Like MainActivity's exitGame: stores the play time, stops the runtime, finishes and exits. */
    public static void exitGame() {
        SharedDataUtil.set("lastUserPlayTime", System.currentTimeMillis() + "");
        nativeAndroid.exitGame();
        mainActivity.finish();
        System.exit(0);
    }

    /** A message dialog with an OK button. */
    public static void showConfirm(final String title, final String msg) {
        mainActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                new AlertDialog.Builder(mainActivity).setTitle(title).setMessage(msg)
                        .setPositiveButton("确定", null).show();
            }
        });
    }

    /** The forced update: OK starts the download (UpdateManager.start2gDownLoad), the other button exits. */
    public static void showConfirmUpdate(final String title, final String msg) {
        mainActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                new AlertDialog.Builder(mainActivity).setTitle(title).setMessage(msg).setCancelable(false)
                        .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                UpdateManager.getInstance().start2gDownLoad();
                            }
                        })
                        .setNegativeButton("退出游戏", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                exitGame();
                            }
                        }).show();
            }
        });
    }

    /** The optional update: OK updates the files (sendToMain(6, "")), cancel skips it. */
    public static void showConfirmUpdate2(final String title, final String msg) {
        mainActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                new AlertDialog.Builder(mainActivity).setTitle(title).setMessage(msg).setCancelable(false)
                        .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                sendToMain(6, "");
                            }
                        })
                        .setNegativeButton("取消", null).show();
            }
        });
    }
}
