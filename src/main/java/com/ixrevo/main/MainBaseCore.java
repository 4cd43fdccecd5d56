package com.ixrevo.main;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;

import com.acngmhzc.gp.R;
import com.google.gson.Gson;
import com.util.DataMode;
import com.util.ScreenRecordUtil;
import com.util.SharedDataUtil;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import net.sourceforge.simcpux.Util;

import org.egret.egretnativeandroid.EgretNativeAndroid;
import org.egret.runtime.launcherInterface.INativePlayer;

/**
 * Base activity that bridges the Egret JS runtime and native code through named external
 * interfaces. The static activity field always points at the most recently created instance.
 */
public class MainBaseCore extends Activity {
    private final String TAG = "MainBaseCore";

    public static MainBaseCore activity;
    public EgretNativeAndroid nativeAndroid;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Assigned before any interface is registered, because the splash show and hide methods
        // look up the content view through this static field.
        activity = this;
        // This dereferences nativeAndroid, so that field must already be non-null at this point.
        setSysExternalInterfaces();
    }

    private ImageView _splashImageView;

    /**
     * Lays the splash image over the content view until hideWelcomeImg fades it out.
     */
    protected void showWelcomImg() {
        ViewGroup contentLayout = activity.findViewById(android.R.id.content);

        ImageView image = new ImageView(this);
        _splashImageView = image;
        image.setBackgroundResource(R.drawable.splash); // 设置一个图片
        contentLayout.addView(image);
    }

    protected void hideWelcomeImg() {
        // Does nothing if the splash was never shown or has already been removed.
        if (_splashImageView != null) {
            AlphaAnimation animation = new AlphaAnimation(1.0f, 0.0f);
            animation.setDuration(300);
            _splashImageView.startAnimation(animation);
            // After the 300 ms fade, the view is removed and the field cleared, so later calls do
            // nothing.
            animation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // Checked again because two quick hide calls start two fades. The first one to
                    // end removes the view, and the second then finds null.
                    if (_splashImageView != null) {
                        ViewGroup contentLayout = activity.findViewById(android.R.id.content);
                        contentLayout.removeView(_splashImageView);
                        _splashImageView = null;
                    }
                }
            });
        }
    }

    private void setSysExternalInterfaces() {
        // onState 是关键字，用于接收Js 的 run 消息（Js引擎启动完成的回调）
        nativeAndroid.setExternalInterface("@onState", new INativePlayer.INativeInterface() {
            public void callback(String message) {
                Log.d("MainBaseCore", "Native get onState message: " + message);
                // The splash is closed only once the engine's onState message contains "running".
                if (message.indexOf("running") > 0) {
                    // Js启动完毕，关闭入场动画
                    hideWelcomeImg();
                }
            }
        });

        // onJSError是关键字，用于接收Js错误消息
        nativeAndroid.setExternalInterface("@onJSError", new INativePlayer.INativeInterface() {
            public void callback(String message) {
                Log.e("MainBaseCore", "Native get onJSError message: " + message);
            }
        });
        // onError是关键字，用于接收Native的错误反馈消息
        nativeAndroid.setExternalInterface("@onError", new INativePlayer.INativeInterface() {
            public void callback(String message) {
                Log.e("MainBaseCore", "Native get onError message: " + message);
            }
        });

        // 内存不足回调
        nativeAndroid.setExternalInterface("getMemoryWarning", new INativePlayer.INativeInterface() {
            public void callback(String message) {
                Log.d("MainBaseCore", "Native get getMemoryWarning message: " + message);
            }
        });

    }

    protected void shareMessage(Map<String, Object> valuedataVO, String img, String url) {

    }

    /**
     * Registers the game-level calls that JS can make. It uses nativeAndroid, so call it only
     * after the engine exists.
     */
    protected void setExtlInterfaceAfterInit() {

        nativeAndroid.setExternalInterface("shareMessage",
                new INativePlayer.INativeInterface() {
                    public void callback(String message) {
                        // The message must be a JSON object with "title" and "imgurl". If either
                        // key is missing, toString throws a NullPointerException.
                        Map<String, Object> data = new Gson().fromJson(message, Map.class);
                        String title = data.get("title").toString();
                        String imgurl = data.get("imgurl").toString();
                        shareMessage(data, title, imgurl);
                    }
                });

        nativeAndroid.setExternalInterface("quicklogin",
                new INativePlayer.INativeInterface() {
                    public void callback(String message) {
                        // The whole message is the openid. It is stored before being echoed back
                        // to JS.
                        String openid = message;
                        DataMode.openid = openid;
                        quickLoginSendToJS(openid, null);
                    }
                });

        nativeAndroid.setExternalInterface("loginwx",
                new INativePlayer.INativeInterface() {
                    public void callback(String message) {
                        loginwx(message);
                    }
                });

        nativeAndroid.setExternalInterface("showAppStoreScore",
                new INativePlayer.INativeInterface() {
                    public void callback(String message) {
                        openAppScore();
                    }
                });

        nativeAndroid.setExternalInterface("changeLanguage", new INativePlayer.INativeInterface() {
            public void callback(String langCode) {
                // 切换语言，传进来的是个整型数字
                try {
                    // The language arrives as a numeric string. Text that does not parse is
                    // ignored and the stored value stays as it was.
                    int id = Integer.parseInt(langCode);
                    SharedDataUtil.putInt("global_lang", id);
                } catch (Exception e) {
                }
            }
        });
    }


    protected void openAppScore() {
        Log.d("MainBaseCore", "openAppScore");
    }

    protected void loginwx() {
        loginwx("");
    }

    // 这个函数可以直接被子类重写
    protected void loginwx(String data) {
        // ANDROID_ID stays empty if the lookup fails. The openid is then built from the OAID
        // alone.
        String deviceId = "";
        try {
            deviceId = Settings.Secure.getString(this.activity.getContentResolver(),
                    Settings.Secure.ANDROID_ID);
        } catch (Exception e) {
        }
        String openid = DataMode.OAID + deviceId;
        // Expiry is now in Unix seconds plus 2,592,000 (30 days). For example, 1,700,000,000
        // becomes 1,702,592,000.
        int currenttime = (int) (System.currentTimeMillis() / 1000);
        DataMode.refresh_token_overtime = currenttime + 30 * 24 * 3600;
        Map<String, Object> userInfo = new HashMap<String, Object>();
        userInfo.put("nick", "");
        userInfo.put("figureurl", "");
        userInfo.put("gender", 0);
        loginSendToJS(openid, userInfo);
    }

    /**
     * Scales to 150x150 and recycles the source, so the caller must not use the passed bitmap
     * afterwards.
     */
    private byte[] getThumb(Bitmap bitmap) {
        Bitmap thumb = Bitmap.createScaledBitmap(bitmap, 150, 150, true);
        bitmap.recycle();
        return Util.bmpToByteArray(thumb, true);
    }

    /**
     * The else branch concatenates, so "img" gives "img1700000000000". A null type gives only the
     * millisecond digits.
     */
    private static String buildTransaction(final String type) {
        return (type == null) ? String.valueOf(System.currentTimeMillis()) : type
                + System.currentTimeMillis();
    }

    /**
     * 向egret传一个登录统一消息
     *
     * @param openid
     * @param userInfo
     */
    public void loginSendToJS(String openid, Map<String, Object> userInfo) {
        loginSendToJS(openid, userInfo, null);
    }

    /**
     * 向egret传一个登录统一消息
     *
     * @param openid
     * @param userInfo
     */
    public void loginSendToJS(String openid, Map<String, Object> userInfo, Map<String, Object> extraData) {
        // Sends the unified login payload to JS as "loginBack". The openid is also kept in
        // DataMode.
        Map data = new HashMap<String, Object>();
        DataMode.openid = openid;
        data.put("openid", openid); // uid
        data.put("session_key", ""); // token
        data.put("expirationDate", DataMode.refresh_token_overtime); // token过期时间
        data.put("app_url_query", DataMode.gameRunParames);     // url参数
        data.put("userinfo", userInfo); // 用户信息
        // Extra entries are put last, so an extra key with the same name replaces a standard field
        // such as "openid".
        if (extraData != null) { // 额外信息
            Iterator<Map.Entry<String, Object>> iteratorEngEntry = extraData
                    .entrySet().iterator();
            while (iteratorEngEntry.hasNext()) {
                Map.Entry<String, Object> entry = iteratorEngEntry.next();
                String key = entry.getKey();
                data.put(key, entry.getValue());
            }
        }

        String callBackData = new Gson().toJson(data);
        nativeAndroid.callExternalInterface("loginBack", callBackData);
        // Cleared after sending, so the launch URL query reaches JS with one login message only.
        DataMode.gameRunParames = "";
        sendAppVersionToJS();
        setUMengID();
    }

    /**
     * 登录失败回调
     *
     * @param errorCode
     */
    public void loginFailSendToJS(int errorCode) {
        Map data = new HashMap<String, Object>();
        data.put("fail", errorCode);
        String callBackData = new Gson().toJson(data);
        nativeAndroid.callExternalInterface("loginFail", callBackData);
    }

    /**
     * 向egret传一个快速登录消息 部分登录会自动登录的功能
     *
     * @param openid
     * @param extraData
     */
    public void quickLoginSendToJS(String openid, Map<String, Object> extraData) {
        // Like loginSendToJS but lighter: there is no session key, expiry or userinfo. Extra keys
        // can still replace "openid" or "app_url_query".
        Map data = new HashMap<String, Object>();
        data.put("openid", openid);
        data.put("app_url_query", DataMode.gameRunParames);     // url参数
        if (extraData != null) {
            Iterator<Map.Entry<String, Object>> iteratorEngEntry = extraData
                    .entrySet().iterator();
            while (iteratorEngEntry.hasNext()) {
                Map.Entry<String, Object> entry = iteratorEngEntry.next();
                String key = entry.getKey();
                data.put(key, entry.getValue());
            }
        }
        String callBackData = new Gson().toJson(data);
        nativeAndroid.callExternalInterface("quickLoginBack", callBackData);
        // Cleared so the URL query is delivered only once.
        DataMode.gameRunParames = "";
        setUMengID();
        sendAppVersionToJS();
    }

    private void sendAppVersionToJS() {
    }

    private void setUMengID() {
    }

    @Override
    protected void onResume() {
        super.onResume();

    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // 录屏信息回调
        if (requestCode == ScreenRecordUtil.REQUEST_CODE) {
            ScreenRecordUtil.getInstance().onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * @param requestCode  The request code passed in {@link #requestPermissions(String[], int)}
     * @param permissions  The requested permissions. Never null.
     * @param grantResults The grant results for the corresponding permissions
     *                     which is either {@link PackageManager#PERMISSION_GRANTED}
     *                     or {@link PackageManager#PERMISSION_DENIED}. Never null.
     * @see #requestPermissions(String[], int)
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    }

    /**
     * Called by the system when the device configuration changes while your
     * activity is running.  Note that this will <em>only</em> be called if
     * you have selected configurations you would like to handle with the
     * {@link android.R.attr#configChanges} attribute in your manifest.  If
     * any configuration change occurs that is not selected to be reported
     * by that attribute, then instead of reporting it the system will stop
     * and restart the activity (to have it launched with the new
     * configuration).
     *
     * <p>At the time that this function has been called, your Resources
     * object will have been updated to return resource values matching the
     * new configuration.
     *
     * @param newConfig The new device configuration. This may be null, in which
     *                  case you can rely on getResources().getConfiguration().
     */
    @Override
    public void onConfigurationChanged(final Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        Log.d(TAG, "onConfigurationChanged " + this + ": " + newConfig.toString());
        if (newConfig != null) {
            float fontScale = newConfig.fontScale;

        }
    }

    /**
     * This is called when the overall system is running low on memory, and
     * would like actively running processes to tighten their belts.  While
     * the exact point at which this will be called is not defined, generally
     * it will happen around the time all background process have been killed,
     * that is before reaching the point of killing processes hosting
     * service and foreground UI that we would like to avoid killing.
     * <p>
     * <p>Applications that want to be nice can implement this method to release
     * any caches or other unnecessary resources they may be holding on to.
     * The system will perform a garbage collection for you after returning from this method.
     * <p>
     * <p>Preferably, a well-behaved component should rely on
     * {@link #onTrimMemory} to handle memory trimming issues that are safe, controlled and
     * aimed specifically at dealing with memory being trimmed from the UI or other application elements.
     */
    @Override
    public void onLowMemory() {
        super.onLowMemory();
        Log.d(TAG, "onLowMemory " + this);
        // A low-memory call can arrive before the engine exists, so JS is notified only when it
        // does.
        if (nativeAndroid != null) {
            nativeAndroid.callExternalInterface("memoryWarn", "1");
        }
    }

    /**
     * 系统提示可以清理内存时调用
     * @param level
     */
    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
        Log.d(TAG, "onTrimMemory " + this + ": " + level);

    }
}
