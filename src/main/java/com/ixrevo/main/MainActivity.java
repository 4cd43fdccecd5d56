/*
 * Hosts an Egret native game runtime inside an Android activity and bridges it to platform
 * features. onCreate configures the runtime, initializes it against a fixed start URL and sets its
 * root layout as the content view. The two registration methods then expose named callbacks that
 * the game script invokes with string messages, most of them JSON parsed by Gson. Replies go back
 * through callExternalInterface or ObjectUtil's send helpers under names such as getAppInfoBack
 * and check_update. The static activity reference and static DataMode and HttpDown fields hold
 * state shared across callbacks. A back-press timestamp shared by onKeyDown and showClose
 * implements double-press exit.
 */
package com.ixrevo.main;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Toast;

import com.acngmhzc.gp.R;
import com.common.WebDetailActivity;
import com.ixrevo.main.other.AppUtils;
import com.ixrevo.main.other.DialogUtils;
import com.ixrevo.main.other.RunnableArgClass;
import com.global.sdk.GMSDK;
import com.google.gson.Gson;
import com.ironsource.mediationsdk.IronSource;
import com.util.DataMode;
import com.util.DeviceInfoUtils;
import com.util.HttpDown;
import com.util.IDUtil;
import com.util.ImgUtils;
import com.util.Language;
import com.util.NetWorkManager;
import com.util.ObjectUtil;
import com.util.OrientationWatch;
import com.util.PackageUtil;
import com.util.SDCardUtils;
import com.util.ScreenRecordUtil;
import com.util.SharedDataUtil;
import com.util.StringUtil;
import com.util.UpdateFile;
import com.util.UpdateManager;
import com.util.VerifyDevice;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.egret.egretnativeandroid.EgretNativeAndroid;
import org.egret.runtime.launcherInterface.INativePlayer;

import test.TestActivity;

public class MainActivity extends MainBaseGM88
{
    /**
     * Static handle to the current instance, assigned first thing in onCreate; bridge callbacks
     * and setKeepScreenOn go through it rather than through this.
     */
    public static MainActivity activity = null;
    private final String TAG = "MainActivity";
    /**
     * Milliseconds of the last back press that showed the exit tip; zero means no such press yet.
     * A second press within 600 ms of it exits the game.
     */
    private long keyDownBackTime;
    private String lastShareParams;
    private NetWorkManager netWorkManager;
    /**
     * Wall-clock time of the last onPause; onResume measures time spent in the background against
     * it.
     */
    private long hideTime;
    /**
     * Created at most once, by initOrientationWatch, and only when notch padding is known.
     */
    private OrientationWatch mOrientationWatch;
    /** The notch padding timer of the last orientation change. */
    private Timer mNotchTimer;

    /**
     * Order matters here: the runtime object exists before the GL check, its config is set and
     * ObjectUtil and IDUtil get it before super.onCreate, and interfaces are split into those
     * registered before initialize and those registered after the content view is set.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        // A non-null bundle means the activity is being recreated; that is only reported to the
        // script log, and any failure of the log call is swallowed.
        if(savedInstanceState!=null)
            try { ObjectUtil.sendJSLog("MainActivity--onCreate:"); }catch (Exception e){}
        activity = this;
        this.nativeAndroid = new EgretNativeAndroid(this);

        // Without GL ES 2.0 the activity shows a toast, still calls super.onCreate, and returns
        // without a content view or any bridge interfaces.
        if(!this.nativeAndroid.checkGlEsVersion()) {
            Toast.makeText(this, "This device does not support OpenGL ES 2.0.", Toast.LENGTH_LONG).show();
            super.onCreate(savedInstanceState);
            return;
        }
        // The FPS overlay follows the debug flag, while the remaining settings are fixed for every
        // build.
        nativeAndroid.config.showFPS = DataMode.isDebug;
        nativeAndroid.config.fpsLogTime = 30;
        nativeAndroid.config.disableNativeRender = false;
        nativeAndroid.config.clearCache = false;
        nativeAndroid.config.loadingTimeout = 0;
        nativeAndroid.config.immersiveMode = true;
        nativeAndroid.config.useCutout = true;

        ObjectUtil.init(this, nativeAndroid);
        IDUtil.init(this);

        super.onCreate(savedInstanceState);


        // Locks near-square screens to portrait before the runtime starts; other screens keep
        // whatever orientation the manifest requests.
        this.initScreenOrinentation();

        // Computes the notch data that getAppInfo later reports; while notchPadding stays null the
        // orientation watcher is never started.
        DeviceInfoUtils.initNotchParams(this);

        // Only getAppInfo is registered before initialize; every other interface is added by
        // setExtlInterfaceAfterInit once the view is in place.
        this.setExternalInterfaces();

        // The same start URL is handed to UpdateFile and to the runtime's initialize call.
        UpdateFile.open("http://homeland.com/index.html", this);
        this.getRunParame();

        boolean result = this.nativeAndroid.initialize("http://homeland.com/index.html");

        // On failure the method returns before setContentView, so the after-init interfaces are
        // never registered and the welcome image is not shown.
        if(!result) {
            Toast.makeText(this, "Initialize native failed.", Toast.LENGTH_LONG).show();
            return;
        }
        this.setContentView(this.nativeAndroid.getRootFrameLayout());
        //设置外部接口
        this.setExtlInterfaceAfterInit();

        // Offline at launch only produces a tip, with 5000 passed as its duration; loading
        // continues regardless.
        if(!ObjectUtil.isNetworkAvailable()){
            ObjectUtil.showTips(Language.g(R.string.net_error), 5000);
        }


        //显示欢迎图片
        showWelcomImg();
    }

    /**
     * Applies the flag to the content view of the static activity, so it needs onCreate to have
     * run.
     */
    private void setKeepScreenOn(boolean keep)
    {
        View view = MainActivity.activity.findViewById(android.R.id.content);
        view.setKeepScreenOn(keep);
    }
    /**
     * Example: 1080x1920 gives 1080/1920 = 0.5625, not above the threshold, so nothing is locked;
     * 1536x2048 gives 0.75, which is above it, so portrait is requested.
     */
    private void initScreenOrinentation(){
        //接近方形的屏幕固定为竖屏
        int[] wh = DeviceInfoUtils.getScreenSize(this);
        // Two thirds: any ratio above it means the screen is closer to square than 2:3.
        float portraitRatio = 0.6666667f;
        float longSide = Math.max(wh[0], wh[1]);
        float shortSide = Math.min(wh[0], wh[1]);
        float ratio = shortSide/longSide;
        if (ratio>portraitRatio) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }


    /**
     * When the stored flag is false the dialog's accept action persists the flag before
     * continuing, so later launches go straight to initAndSetupCallback.
     */
    private void checkAgreePrivacy(){
        if(SharedDataUtil.getBoolean("KEY_PRIVACY", false)){
            initAndSetupCallback();
        }else{
            AppUtils.showPrivacyDialog(MainActivity.this, new Runnable() {
                @Override
                public void run() {
                    SharedDataUtil.putBoolean("KEY_PRIVACY", true);
                    initAndSetupCallback();
                }
            });
        }
    }

    /**
     * Records when the app went to the background, pauses the runtime, requests garbage collection
     * and forwards the pause to IronSource.
     */
    @Override
    protected void onPause()
    {
        super.onPause();
        this.hideTime = System.currentTimeMillis();
        this.nativeAndroid.pause();

        Runtime.getRuntime().gc();
        IronSource.onPause(this);
    }

    /**
     * Resumes the runtime and IronSource. getRunParame(true) is called only after more than 4000
     * ms in the background; hideTime of zero means no pause has happened yet. Example: paused at t
     * and resumed at t+5000 triggers it, resumed at t+3000 does not.
     */
    @Override
    protected void onResume()
    {
        super.onResume();
        this.nativeAndroid.resume();
        // Debug logging of the current rotation only.
        Log.d("===", ""+ObjectUtil.getRotation(this, false));
        if(hideTime > 0 && System.currentTimeMillis() - hideTime > 1000 * 4){
            getRunParame(true);
        }

        IronSource.onResume(this);
    }

    /**
     * Saves the exit time as a millisecond string, shuts down the runtime, finishes the activity
     * and then ends the process with System.exit(0), so no code after this call runs.
     */
    private void exitGame()
    {
        SharedDataUtil.set("lastUserPlayTime", System.currentTimeMillis()+"");
        this.nativeAndroid.exitGame();
        this.finish();
        System.exit(0);
    }

    /**
     * The back key is always consumed. With backPressedType 1, which comes from the updateVersion
     * config, the press is handed to the script via showClose(false); otherwise a double press
     * within 600 ms exits. Example: press at 1000 shows the tip, press at 1400 (400 ms later)
     * exits, while a press at 1700 (700 ms later) shows the tip again and restarts the window.
     */
    @Override
    public boolean onKeyDown(int keyCode,  KeyEvent event) {
        boolean result;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (DataMode.backPressedType  == 1) {
                showClose(false);
                result = true;
            } else {
                // The zero check keeps the very first press from ever counting as a double press.
                if ((0 != this.keyDownBackTime) && (System.currentTimeMillis() - this.keyDownBackTime < 600)) {
                    this.exitGame();
                    result = true;
                } else {
                    this.keyDownBackTime = System.currentTimeMillis();
                    ObjectUtil.showTips(Language.g(R.string.exit_game), 0);
                    result = true;
                }

            }
        } else {
            // Every other key gets the base class handling.
            result = super.onKeyDown(keyCode, event);
        }
        return result;
    }

    /**
     * Handles both halves of the script-driven back flow. The key press calls this with false and
     * raises onBackPressed in the script; if the script calls the onBackPressed interface, this
     * runs with true, shows the tip and stamps the time, so the next key press within 600 ms exits
     * through the first branch.
     */
    private void showClose(boolean show){
        if ((0 != this.keyDownBackTime) && (System.currentTimeMillis() - this.keyDownBackTime < 600)) {
            this.exitGame();
        } else{
            if(show){
                this.keyDownBackTime = System.currentTimeMillis();
                ObjectUtil.showTips(Language.g(R.string.exit_game), 0);
            }else{
                ObjectUtil.sendToJS("onBackPressed", "");
            }
        }
    }

    /**
     * Holds the interfaces that must exist before the runtime is initialized.
     */
    private void setExternalInterfaces() {

        // Replies on getAppInfoBack with a JSON object carrying channel, keys, an ext block of
        // version, device, network and debug data, the notch data when known and a benchmark
        // level. As side effects it applies the stored keep-screen-on flag and starts the
        // orientation watcher.
        this.nativeAndroid.setExternalInterface("getAppInfo", new INativePlayer.INativeInterface() {
            public void callback(String message) {
                Map info;
                if(!message.equals("")){
                    Gson gson = new Gson();
                    info = gson.fromJson(message, Map.class);
                }
                info = new HashMap();
                info.put("channel", PackageUtil.getChannel(MainActivity.activity));
                info.put("javaKey", "YOUR_JAVA_KEY");
                info.put("kt_x_bu_ff_key", "8");
                HashMap ext = new HashMap();


                // Defaults to true until the keepScreenOn interface stores a value; the same value
                // is both reported and applied further down.
                boolean keepScreenOn = SharedDataUtil.getBoolean("keepScreenOn", true);
                ext.put("keepScreenOn", keepScreenOn);

                ext.put("versionCode", PackageUtil.getVersionCode(MainActivity.activity));
                ext.put("versionName", PackageUtil.getVersionName(MainActivity.activity));
                ext.put("channel", PackageUtil.getChannel(MainActivity.activity));

                // Extra identifiers are added only for the channel PackageUtil.isChannelXinMa()
                // accepts, including an IDFA entry put into the device map before it is nested in
                // ext.
                Map deviceInfo = DeviceInfoUtils.getDeviceAllInfo(MainActivity.activity, true);
                if(PackageUtil.isChannelXinMa()){
                    ext.put("uniqueid", MainBaseGM88.getUniqueGuid() );
                    ext.put("gm88_deviceid", MainBaseGM88.getDeviceid());
                    ext.put("newBind", true);
                    deviceInfo.put("IDFA", MainBaseGM88.getIDFA());
                }
                ext.put("deviceinfo", deviceInfo);
                ext.put("isDebug", DataMode.isDebug);
                ext.put("netWorkType", ObjectUtil.getNetWorkType());
                ext.put("isSimulator", VerifyDevice.verify(MainActivity.activity));
                ext.put("installApps", GMSDK.getInstallApps());
                info.put("ext", ext);

                setKeepScreenOn(keepScreenOn);
                info.put("useNativeNotch", true);

                // Notch fields are sent only when initNotchParams produced padding; the same
                // condition starts the watcher, which ignores repeat calls.
                if(DeviceInfoUtils.notchPadding != null){
                    info.put("screenSize", DeviceInfoUtils.getScreenSize(MainActivity.activity));
                    info.put("notchPadding", DeviceInfoUtils.notchPadding);
                    info.put("notchs", DeviceInfoUtils.notchs);
                    initOrientationWatch();

                }
                //跑分等级
                info.put("benchmarkLevel", DeviceInfoUtils.getBenchmarkLevel(MainActivity.activity));


                // Gson serializes the nested maps and the arrays into one JSON string for the
                // script.
                String s = new Gson().toJson(info);
                MainActivity.this.nativeAndroid.callExternalInterface("getAppInfoBack", s);
            }
        });

    }

    /**
     * Registered after initialize and setContentView; the base class registers its own interfaces
     * first.
     */
    @Override
    protected void setExtlInterfaceAfterInit() {
        super.setExtlInterfaceAfterInit();
        //返回键
        this.nativeAndroid.setExternalInterface("onBackPressed", new
                INativePlayer.INativeInterface() {
                    // Invoked by the script in response to its onBackPressed event; this is what
                    // arms the double-press exit.
                    public void callback(String message) {
                        Log.d(TAG, "====" + message);
                        showClose(true);
                    }
                });

        //版本更新
        this.nativeAndroid.setExternalInterface("updateVersion", new
                INativePlayer.INativeInterface() {
                    // Applies a remote config object. Gson parses untyped JSON numbers as Double,
                    // so each numeric field must be a JSON number to survive the Double cast; keys
                    // that are absent leave their DataMode value unchanged.
                    public void callback(String message) {
                        Gson gson = new Gson();
                        Map value = gson.fromJson(message, Map.class);
                        UpdateManager.getInstance(activity).init(message);
                        // String.valueOf turns a missing key into the text "null". A non-empty
                        // value stores closeSplashAD as "true", and an absent or empty one clears
                        // it, writing only when the stored state differs.
                        String adClose = String.valueOf(value.get("wx_ad_close_splashad"));
                        boolean closeFlag = SharedDataUtil.get("closeSplashAD").equals("true");
                        if (adClose == "null" || adClose.equals("")) {
                            if (closeFlag) {
                                SharedDataUtil.set("closeSplashAD", "");
                            }
                        } else{
                            if (!closeFlag) {
                                SharedDataUtil.set("closeSplashAD", "true");
                            }
                        }
                        //保存上次启动时间
                        SharedDataUtil.set("lastUserPlayTime", System.currentTimeMillis()+"");

                        value.containsKey("ad_delayCacheTime");
                        if(value.containsKey("adtv_replay")){
                            DataMode.adtv_replay = ((Double) value.get("adtv_replay")).intValue();
                        }

                        if(value.containsKey("adtv_times")){
                            DataMode.adtv_times = ((Double) value.get("adtv_times")).intValue();
                        }
                        if(value.containsKey("tv_autoload")){
                            DataMode.tv_autoload = ((Double) value.get("tv_autoload")).intValue();
                        }
                        if(value.containsKey("overtime_load")){
                            DataMode.overtime_load = ((Double) value.get("overtime_load")).intValue();
                        }

                        if(value.containsKey("open_log")){
                            // Only the number 1 enables logging; any other number disables it.
                            DataMode.openLog = ((Double) value.get("open_log")).intValue() == 1;
                        }
                        if(value.containsKey("sensor_log")){
                            DataMode.useSensorLog = ((Double) value.get("sensor_log")).intValue() == 1;
                        }

                        if( value.containsKey("backpressed_type"))
                        {
                            // Controls how onKeyDown treats the back key: 1 routes it through the
                            // script.
                            DataMode.backPressedType = ((Double) value.get("backpressed_type")).intValue();
                        }
                        if( value.containsKey("error_url"))
                        {
                            HttpDown.errorUrl = value.get("error_url").toString();
                        }

                        // A missing or empty shareUrl leaves the previous DataMode.shareUrl in
                        // place.
                        String shareUrl = String.valueOf(value.get("shareUrl"));
                        if(shareUrl != "null" && !shareUrl.equals("")){
                            DataMode.shareUrl = shareUrl;
                        }

                        // Can only switch the flag on; a later config without it does not switch
                        // it off.
                        if(String.valueOf(value.get("tap_open_qualify")).equals("true")){
                            DataMode.openTapQualify = true;
                        }
                        initPlatform(value);


                        // The network manager is created on the first updateVersion call and
                        // reused afterwards.
                        if(netWorkManager == null){
                            netWorkManager = new NetWorkManager(activity, false);
                        }
                    }
                });

        //下载文件
        this.nativeAndroid.setExternalInterface("downUpdateFile", new
                INativePlayer.INativeInterface() {
                    // The raw message is passed straight to UpdateFile without parsing.
                    public void callback(String message) {
                        UpdateFile.getInstance(activity).downFile(message);
                    }
                });
        this.nativeAndroid.setExternalInterface("downFile", new
                INativePlayer.INativeInterface() {
                    @Override
                    public void callback(String s) {
                        // Same as downUpdateFile but through downFile2.
                        UpdateFile.getInstance(activity).downFile2(s);
                    }
                });
        //删除WEB文件
        this.nativeAndroid.setExternalInterface("deleteEgretUpdateFile", new
                INativePlayer.INativeInterface() {
                    // "1" deletes only the cache, "2" only the update files, "3" clears the code
                    // preload marker and then the cache; null or any other value falls through and
                    // deletes both.
                    public void callback(String message) {
                        if(message != null){
                            if(message.equals("1")){
                                UpdateFile.deleteCacheFile();
                                return;
                            }else if(message.equals("2")){
                                UpdateFile.deleteEgretUpdateFile();
                                return;
                            }
                            else if(message.equals("3")){
                                //关闭代码预加载时， 删除预加载标记
                                UpdateFile.clearCodePreloadFile();
                                UpdateFile.deleteCacheFile();
                                return;
                            }
                        }
                        UpdateFile.deleteEgretUpdateFile();
                        UpdateFile.deleteCacheFile();
                    }

                });

        //短时间震动
        this.nativeAndroid.setExternalInterface("vibrateShort", new
                INativePlayer.INativeInterface() {
                    public void callback(String message) {
                        // Short vibration passes 100, the long one below passes 500.
                        ObjectUtil.vibrate(100);
                    }
                });
        //长时间震动
        this.nativeAndroid.setExternalInterface("vibrateLong", new
                INativePlayer.INativeInterface() {
                    public void callback(String message) {
                        ObjectUtil.vibrate(500);
                    }
                });

        //打开网页
        this.nativeAndroid.setExternalInterface("openUrl", new
                INativePlayer.INativeInterface() {
                    public void callback(String message) {
                        String url = message;
                        if(url.indexOf("http") != 0){
                            url = "file:///android_asset/game/"+url;
                        }

                        WebDetailActivity.open(activity, url);
                    }
                });
        //保存图片
        this.nativeAndroid.setExternalInterface("savePhoto", new
                INativePlayer.INativeInterface() {
                    public void callback(String message) {
                        // An http or https URL anywhere in the message downloads asynchronously
                        // and replies on savePhoto with "1" when state is 1, else "0". Any other
                        // message is saved directly and answered at once on processImgComplete, so
                        // the two paths reply under different names.
                        if(message.indexOf("http://") > -1 || message.indexOf("https://") > -1){
                            //下载
                            ImgUtils.downLoad(activity, message, false, new RunnableArgClass() {
                                @Override
                                public void run() {
                                    ObjectUtil.nativeSendJS("savePhoto", state==1?"1":"0");
                                }
                            });

                        }else{
                            ImgUtils.saveImageToGallery(activity, message, true, true);

                            MainActivity.this.nativeAndroid.callExternalInterface("processImgComplete", "");
                        }

                    }
                });

        this.nativeAndroid.setExternalInterface("savePhotoPng", new
                INativePlayer.INativeInterface() {
                    public void callback(String message) {

                        // Uses the same local save as savePhoto with one extra true argument, and
                        // always replies on processImgComplete.
                        ImgUtils.saveImageToGallery(activity, message, true, true, true);
                        MainActivity.this.nativeAndroid.callExternalInterface("processImgComplete", "");

                    }
                });

        //复制到剪贴板
        this.nativeAndroid.setExternalInterface("copyToClip", new
                INativePlayer.INativeInterface() {
                    public void callback(String message) {

                        ObjectUtil.copyToClip(message);
                    }
                });

        //获取手机信息
        this.nativeAndroid.setExternalInterface("getDeviceInfo", new
                INativePlayer.INativeInterface() {
                    public void callback(String message) {
                        // "1" asks only for available RAM, sent as a plain number string; anything
                        // else returns the full device info as JSON. Both reply on
                        // getDeviceInfoBack, so the script must know which form it requested.
                        if(message.equals("1")){
                            String ram = ""+SDCardUtils.getRAMAvailable(MainActivity.activity);

                            MainActivity.this.nativeAndroid.callExternalInterface("getDeviceInfoBack",  ram );
                            return;
                        }
                        Map deviceInfo = DeviceInfoUtils.getDeviceAllInfo(MainActivity.activity, true);
                        String s = new Gson().toJson(deviceInfo);
                        MainActivity.this.nativeAndroid.callExternalInterface("getDeviceInfoBack",  s );
                    }
                });

        //弹窗
        this.nativeAndroid.setExternalInterface("showModal", new
                INativePlayer.INativeInterface() {
                    public void callback(String message) {
                        Gson gson = new Gson();
                        // A missing title or content shows the text "null".
                        Map value = gson.fromJson(message, Map.class);
                        String title = String.valueOf(value.get("title"));
                        String content = String.valueOf(value.get("content"));
                        DialogUtils.showAlert(MainActivity.activity, title, content, null);
                    }
                });

        //弹出提示
        this.nativeAndroid.setExternalInterface("showTips", new
                INativePlayer.INativeInterface() {
                    public void callback(String message) {
                        // Shows the raw message as a long toast.
                        Toast.makeText(MainActivity.activity, message, Toast.LENGTH_LONG).show();
                    }
                });

        //退出游戏
        this.nativeAndroid.setExternalInterface("exitGame", new
                INativePlayer.INativeInterface() {
                    public void callback(String message) {
                        // Ends the process immediately; see exitGame.
                        exitGame();
                    }
                });

        //退出游戏带提示
        this.nativeAndroid.setExternalInterface("exitGameAlert", new
                INativePlayer.INativeInterface() {
                    // Shows a dialog that cannot be dismissed; both buttons end the game, and the
                    // positive one opens the url in a browser first. setCancelable is applied to
                    // the dialog returned by show().
                    public void callback(String message) {
                        Gson gson = new Gson();
                        Map value = gson.fromJson(message, Map.class);
                        final String url = String.valueOf(value.get("url"));
                        final String content = String.valueOf(value.get("content"));

                        AlertDialog.Builder dialog = new AlertDialog.Builder(activity);
                        dialog.setTitle("系统提示");
                        dialog.setMessage(content);
                        dialog.setPositiveButton("查看详情", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        ObjectUtil.openBrowser(url);
                                        exitGame();
                                    }
                                });
                        dialog.setNegativeButton("退出游戏", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        exitGame();
                                    }
                                });
                        AlertDialog alertDialog = dialog.show();
                        alertDialog.setCancelable(false);
                    }
                });

        //设置常亮
        this.nativeAndroid.setExternalInterface("keepScreenOn", new
                INativePlayer.INativeInterface() {
                    public void callback(String message) {
                        // Only the exact text "true" enables it; the value is persisted so
                        // getAppInfo reports and reapplies it on the next call.
                        boolean keep = message.equals("true") ? true : false;
                        SharedDataUtil.putBoolean("keepScreenOn", keep);
                        setKeepScreenOn(keep);
                    }
                });

        //添加推送监听
        this.nativeAndroid.setExternalInterface("addNotify", new
                INativePlayer.INativeInterface() {
                    public void callback(String message) {
                        Log.d("==========", "addNotify======================"+message);
                        Map value;
                        Gson gson = new Gson();
                        value = gson.fromJson(message, Map.class);

                    }
                });

        //移除推送监听
        this.nativeAndroid.setExternalInterface("removeNotify", new
                INativePlayer.INativeInterface() {
                    public void callback(String message) {
                        // Only logs the message.
                        Log.d("==========", "removeNotify======================"+message);
                    }
                });

        //屏幕旋转
        this.nativeAndroid.setExternalInterface("changeScreen", new
                INativePlayer.INativeInterface() {
                    // "0" switches to landscape only if the configuration is currently portrait;
                    // "1" always requests portrait; any other value is ignored. Either request
                    // replaces the lock set by initScreenOrinentation.
                    public void callback(String message) {
                        Log.d("==========", "changeScreen======================"+message);
                        if(message.equals("0")){
                            int type = activity.getResources().getConfiguration().orientation;
                            if (type == Configuration.ORIENTATION_PORTRAIT) {
                                MainActivity.this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                            }

                        }else if(message.equals("1")){
                            MainActivity.this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                        }
                    }
                });

        //写日志文本
        this.nativeAndroid.setExternalInterface("writeLog", new
                INativePlayer.INativeInterface() {
                    public void callback(String message) {
                        // The message must parse as JSON; if parsing throws, the exception is
                        // swallowed and nothing is written. On success the whole raw message is
                        // appended to the text file.
                        try{
                            Map value;
                            Gson gson = new Gson();
                            value = gson.fromJson(message, Map.class);
                            String code = String.valueOf(value.get("openid"));
                            String msg = String.valueOf(value.get("msg"));
                            StringUtil.writeTxt(activity, message, true);
                        }catch (Exception e){}
                    }
                });

        //更新广告平台
        this.nativeAndroid.setExternalInterface("update_adplatform", new
                INativePlayer.INativeInterface() {
                    // type must be a JSON number; list replaces DataMode.ad_platCodeLis with
                    // Gson's untyped map through an unchecked cast.
                    public void callback(String message) {
                        Gson gson = new Gson();
                        Map value = gson.fromJson(message, Map.class);
                        int key = ((Double) value.get("type")).intValue();
                        initPlatform(key);
                        DataMode.ad_platCodeLis = (Map<String, String>) value.get("list");
                    }
                });
        //检查更新
        this.nativeAndroid.setExternalInterface("check_update", new
                INativePlayer.INativeInterface() {
                    // Parses on the calling thread and runs UpdateFile.check_package on a new
                    // thread, replying on check_update. checkNum 1 means true; ui_name and ui_root
                    // are passed only when both keys exist, otherwise both are empty strings.
                    public void callback(String message) {
                        Gson gson = new Gson();
                        final Map value = gson.fromJson(message, Map.class);
                        final String list = String.valueOf(value.get("list"));
                        int ch = ((Double) value.get("checkNum")).intValue();
                        final boolean checkNum = ch == 1 ? true : false;
                        String ui_name = "";
                        String ui_root = "";
                        if(value.containsKey("ui_name") && value.containsKey("ui_root")){
                            ui_name = String.valueOf(value.get("ui_name"));
                            ui_root = String.valueOf(value.get("ui_root"));
                        }

                        // Final copies so the anonymous Runnable can capture them.
                        final String ui_name2 = ui_name;
                        final String ui_root2 = ui_root;

                        Thread t = new Thread(new Runnable() {
                            @Override
                            public void run() {
                                ObjectUtil.nativeSendJS("check_update",  UpdateFile.check_package(list, checkNum, ui_name2, ui_root2) );
                            }
                        });
                        t.start();

                    }
                });

        //检查资源包
        this.nativeAndroid.setExternalInterface("check_package", new
                INativePlayer.INativeInterface() {
                    // Same flow as check_update; only the reply name differs.
                    public void callback(String message) {
                        Gson gson = new Gson();
                        final Map value = gson.fromJson(message, Map.class);
                        final String list = String.valueOf(value.get("list"));
                        int ch = ((Double) value.get("checkNum")).intValue();
                        final boolean checkNum = ch == 1 ? true : false;
                        String ui_name = "";
                        String ui_root = "";
                        if(value.containsKey("ui_name") && value.containsKey("ui_root")){
                            ui_name = String.valueOf(value.get("ui_name"));
                            ui_root = String.valueOf(value.get("ui_root"));
                        }

                        final String ui_name2 = ui_name;
                        final String ui_root2 = ui_root;

                        Thread t = new Thread(new Runnable() {
                            @Override
                            public void run() {
                                ObjectUtil.nativeSendJS("check_package",  UpdateFile.check_package(list, checkNum, ui_name2, ui_root2) );
                            }
                        });
                        t.start();

                    }
                });


        //检查列表
        this.nativeAndroid.setExternalInterface("check_list", new
                INativePlayer.INativeInterface() {
                    public void callback(String message) {
                      // Runs the check synchronously on the calling thread and replies on
                      // check_list.
                      ObjectUtil.nativeSendJS("check_list",  UpdateFile.check_list() );
                    }
                });


        this.nativeAndroid.setExternalInterface("screenRecord", new
                INativePlayer.INativeInterface() {
                    public void callback(String message) {
                        // Only the exact text "true" passes true to the recorder.
                        boolean open = message.equals("true") ? true : false;
                        ScreenRecordUtil.getInstance(activity).onStart(open);
                    }
                });


        this.nativeAndroid.setExternalInterface("open_test_activity", new
                INativePlayer.INativeInterface() {
                    public void callback(String message) {
                        // Opens the test screen.
                        TestActivity.show(activity);
                    }
                });




    }


    @Override
    protected void onDestroy()
    {
        // Only forwards to the base class.
        super.onDestroy();


    }

    /**
     * Launch-time variant; onResume calls the true form after a long background stay.
     */
    private void getRunParame(){
        getRunParame(false);
    }
    private void getRunParame(boolean fromBack){
    }

    private void initAndSetupCallback(){
    }

    /**
     * Repeat calls return early, so only one watcher and listener exist.
     */
    private void initOrientationWatch(){
        if(mOrientationWatch != null) return;
        mOrientationWatch = new OrientationWatch(this);
        mOrientationWatch.setOnOrientationListener(new OrientationWatch.OnOrientationListener() {
            @Override
            public void onOrientationChanged(int orientation) {
                // Changes are ignored unless notch padding was computed at startup.
                if(DeviceInfoUtils.notchPadding != null){
                    final int finalOrientation = orientation;
                    // Each orientation change replaces the previous Timer with a new one. It first
                    // runs after 100 ms, then every 100 ms.
                    if (mNotchTimer != null) {
                        mNotchTimer.cancel();
                    }
                    // The task captures this local timer, so it cancels its own timer even after
                    // mNotchTimer has been replaced.
                    final Timer timer = new Timer();
                    mNotchTimer = timer;
                    timer.schedule(new TimerTask() {
                        @Override
                        public void run() {
                            try {
                                // Recomputes the padding on every tick; an exception is reported
                                // to the script log and stops this timer.
                                DeviceInfoUtils.setNotichPadding(activity);
                            }catch (Exception e){
                                ObjectUtil.sendJSLog("setNotichPadding--error:"+e.toString());
                                timer.cancel();
                                return;
                            }
                            // Stops once the side that matters has padding: orientation 1 checks
                            // index 0, orientation 3 checks index 1, and other values never match,
                            // so that timer keeps ticking until the next change cancels it.
                            // Example: orientation 3 with padding {0, 80} sends updateAppInfoBack
                            // on the first tick at 100 ms and cancels.
                            if((finalOrientation == 1 && DeviceInfoUtils.notchPadding[0] > 0) || (finalOrientation == 3 && DeviceInfoUtils.notchPadding[1] > 0)){
                                HashMap info = new HashMap();
                                info.put("screenSize", DeviceInfoUtils.getScreenSize(MainActivity.activity));
                                info.put("notchPadding", DeviceInfoUtils.notchPadding);
                                info.put("notchs", DeviceInfoUtils.notchs);
                                String s = new Gson().toJson(info);
                                MainActivity.this.nativeAndroid.callExternalInterface("updateAppInfoBack", s);
                                timer.cancel();
                            }
                        }

                    }, 100 , 100);


                }
            }
        });
        // Watching starts only after the listener is attached, so no change is missed unhandled.
        mOrientationWatch.startWatch();
    }


}
