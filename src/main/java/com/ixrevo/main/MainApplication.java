/*
 * Sets up process-wide state at start-up: every channel gets a per-process WebView data directory
 * and the DataMode.isDebug flag, while only the channel that PackageUtil.isChannelXinMa accepts
 * installs multidex in attachBaseContext and initialises GMSDK, Firebase and Audience Network in
 * onCreate. getOAID stores the device OAID in DataMode.OAID through an asynchronous listener.
 */
package com.ixrevo.main;

import android.app.Application;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.os.Build;
import android.webkit.WebView;

import androidx.multidex.MultiDex;

import com.bun.miitmdid.core.MdidSdkHelper;
import com.bun.miitmdid.interfaces.IIdentifierListener;
import com.bun.miitmdid.interfaces.IdSupplier;
import com.facebook.ads.AudienceNetworkAds;
import com.global.sdk.GMSDK;
import com.google.firebase.FirebaseApp;
import com.safedk.android.internal.DexBridge;
import com.safedk.android.utils.Logger;
import com.util.DataMode;
import com.util.PackageUtil;

public class MainApplication extends Application {

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);

        // Other channels skip multidex and keep only the attached base context.
        if (!PackageUtil.isChannelXinMa(this))
            return;

        // 分包
        MultiDex.install(this);
        android.support.multidex.MultiDex.install(this);
    }

    public void getOAID() {
        //拿到oaid
        MdidSdkHelper.InitSdk(this, true, new IIdentifierListener() {

            @Override
            public void OnSupport(boolean isSupport, IdSupplier idSupplier) {
                // A null or unsupported supplier leaves DataMode.OAID unchanged.
                if(idSupplier == null) {
                    return;
                }

                if(idSupplier.isSupported()) {
                    DataMode.OAID = idSupplier.getOAID();
                }

            }
        });
    }

    public static boolean isApkDebugable(Context context) {
        // Any exception falls back to false.
        try {
            ApplicationInfo info = context.getApplicationInfo();
            return (info.flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
        } catch (Exception e) {

        }
        return false;
    }

    @Override
    public void onCreate() {
        Logger.d("SafeDK|SafeDK: App> Lcom/ixrevo/main/MainApplication;->onCreate()V");
        DexBridge.appClassOnCreateBefore(this);
        super.onCreate();

        // 解决 Android P WebView多进程问题
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            String processName = getProcessName();
            String packageName = getPackageName();
            // From Android P, processes may not share a WebView data directory, so each non-main
            // process uses its own name as the suffix, and this must happen before any WebView is
            // created in it.
            if (!packageName.equals(processName)) {
                WebView.setDataDirectorySuffix(processName);
            }
        }

        // 设置DEBUG标签
        DataMode.isDebug = isApkDebugable(this);


        // 仅该渠道初始化以下SDK
        if (!PackageUtil.isChannelXinMa(this))
            return;

        // The config name is chosen before initApplication so the "tw" channel loads its own
        // config file.
        if (PackageUtil.getChannel(this).equals("tw")) {
            GMSDK.setConfigName("GMConfig_tw.xml");
        }
        GMSDK.initApplication(this);

        FirebaseApp.initializeApp(this);

        AudienceNetworkAds.initialize(this);
    }

}
