package com.global.sdk;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Base64;

import com.common.ScreenVideoActivity;
import com.global.sdk.base.AfFbEvent;
import com.global.sdk.base.Config;
import com.global.sdk.listenner.GlobalCallback;
import com.global.sdk.listenner.HttpRequestCallback;
import com.global.sdk.manager.AiHelpManager;
import com.global.sdk.manager.CallBackManager;
import com.global.sdk.manager.FileUserInfoManager;
import com.global.sdk.manager.GMCallback;
import com.global.sdk.manager.GameHttpManager;
import com.global.sdk.manager.GmHttpManager;
import com.global.sdk.model.ShareBean;
import com.global.sdk.pay.PlayBilling;
import com.global.sdk.ui.ShareActivity;
import com.global.sdk.util.CheckApkExist;
import com.global.sdk.util.ConfigManager;
import com.global.sdk.util.EventUtils;
import com.gm.wzsgdcz.sdk.model.User;
import com.gm88.gmutils.SDKLog;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.messaging.FirebaseMessaging;

import net.aihelp.init.AIHelpSupport;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

/**
 * The SDK's entry points for the game: init, login and bind, pay, share, analytics, the SDK's screens
 * and the host activity's lifecycle. Results reach the GMCallback set with setCallBack (codes in
 * CallBackManager's callers: 100/101 init, 110/111/112 login, 200/201/202 pay, 501-503 share,
 * 701/702 bind, 801/802 translation).
 */
public class GMSDK {

    private static final String TAG = "GMSDK";

    private static Application application;
    /** The current game activity: the one given to initMainActivity, then the last one resumed. */
    private static Activity activity;
    private static GMCallback callBack;
    private static String configName = "GMConfig.xml";
    private static boolean configLoaded;
    /** The state and PKCE code verifier of the Twitter OAuth2 authorization under way (openTwitterOAuth2). */
    private static String twitterState, twitterVerifier;

    public static Activity getActivity() {
        return activity;
    }

    public static Application getApplication() {
        return application;
    }

    /** The receiver set with setCallBack, or null. */
    public static GMCallback getCallBack() {
        return callBack;
    }

    /** The config asset to read (default GMConfig.xml); call before initApplication. */
    public static void setConfigName(String name) {
        configName = name;
    }

    public static void initApplication(Application app) {
        application = app;
        configLoaded = ConfigManager.getInstance().init(app, configName);
        SDKLog.d(TAG, "config " + configName + (configLoaded ? " loaded" : " not loaded"));
    }

    public static void setCallBack(GMCallback callback) {
        callBack = callback;
    }

    /**
     * Keeps the game's main activity, loads the server's system settings into Config, then reports 100
     * (also when the settings could not be loaded); 101 when the config was not loaded.
     */
    public static void initMainActivity(Activity mainActivity) {
        activity = mainActivity;
        if (application == null) {
            application = mainActivity.getApplication();
        }
        if (!configLoaded) {
            CallBackManager.makeCallBack(101, "config " + configName + " not loaded");
            return;
        }
        GameHttpManager.doGetSysSetting(new HttpRequestCallback() {
            @Override
            public void onSuccess(String response) {
                CallBackManager.makeCallBack(100, "init success");
            }

            @Override
            public void onFail(String msg) {
                SDKLog.e(TAG, "system settings not loaded: " + msg);
                CallBackManager.makeCallBack(100, "init success");
            }

            @Override
            public void onError(String msg) {
                SDKLog.e(TAG, "system settings not loaded: " + msg);
                CallBackManager.makeCallBack(100, "init success");
            }
        });
    }

    // ------------------------------------------------------------------ login and bind

    /** Logs in with the saved user's token, or as a guest when no user is saved: 110 or 112. */
    public static void doLogin() {
        runOnMain(new Runnable() {
            @Override
            public void run() {
                EventUtils.getIntance().setBind(false);
                User user = FileUserInfoManager.getInstance().getUser();
                if (user != null && user.getToken() != null && !user.getToken().isEmpty()) {
                    GmHttpManager.tokenLogin(user);
                } else {
                    GmHttpManager.fastLogin();
                }
            }
        });
    }

    /** Login of a type: 1 google, 2 facebook, 3 twitter (OAuth2), 4 line, 6 guest, 7 old twitter. */
    public static void doLogin(final int type) {
        runOnMain(new Runnable() {
            @Override
            public void run() {
                EventUtils.getIntance().setBind(false);
                switch (type) {
                    case 6:
                        GmHttpManager.fastLogin();
                        break;
                    case 1:
                    case 2:
                    case 4:
                    case 7:
                        GmHttpManager.providerLogin(type);
                        break;
                    case 3:
                        openTwitterOAuth2();
                        break;
                    default:
                        CallBackManager.makeCallBack(112, "unknown login type " + type);
                        break;
                }
            }
        });
    }

    public static void doBind(int type) {
        doBind(type, false);
    }

    /**
     * Binds the provider of the type (1, 2, 3, 4, 7 as in doLogin) to the logged-in account: 701 or 702.
     * With force, a provider account that already has a game account is switched to.
     */
    public static void doBind(final int type, final boolean force) {
        runOnMain(new Runnable() {
            @Override
            public void run() {
                if (FileUserInfoManager.getInstance().getUser() == null) {
                    CallBackManager.makeCallBack(702, GmHttpManager.bindFailure("not logged in"));
                    return;
                }
                switch (type) {
                    case 1:
                    case 2:
                    case 4:
                    case 7:
                        EventUtils.getIntance().setBind(true);
                        GmHttpManager.accountBind(type, force);
                        break;
                    case 3:
                        EventUtils.getIntance().setBind(true);
                        GmHttpManager.setTwitterBindForce(force);
                        openTwitterOAuth2();
                        break;
                    default:
                        CallBackManager.makeCallBack(702, GmHttpManager.bindFailure("unknown bind type " + type));
                        break;
                }
            }
        });
    }

    /**
     * Opens Twitter's OAuth2 authorize page; its redirect twitterkit://&lt;package&gt;?code=... comes back
     * to TwitterLoginOAuth2Activity, which finishes the login or bind.
     */
    private static void openTwitterOAuth2() {
        byte[] random = new byte[32];
        new SecureRandom().nextBytes(random);
        twitterVerifier = Base64.encodeToString(random, Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING);
        twitterState = UUID.randomUUID().toString();
        String challenge;
        try {
            byte[] sha256 = MessageDigest.getInstance("SHA-256").digest(twitterVerifier.getBytes(StandardCharsets.US_ASCII));
            challenge = Base64.encodeToString(sha256, Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING);
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
        Uri uri = Uri.parse("https://twitter.com/i/oauth2/authorize").buildUpon()
                .appendQueryParameter("response_type", "code")
                .appendQueryParameter("client_id", ConfigManager.getInstance().getOauth2Client())
                .appendQueryParameter("redirect_uri", "twitterkit://" + application.getPackageName())
                .appendQueryParameter("scope", "tweet.read users.read")
                .appendQueryParameter("state", twitterState)
                .appendQueryParameter("code_challenge", challenge)
                .appendQueryParameter("code_challenge_method", "S256")
                .build();
        if (!startView(uri.toString())) {
            if (EventUtils.getIntance().isBind()) {
                EventUtils.getIntance().setBind(false);
                CallBackManager.makeCallBack(702, GmHttpManager.bindFailure("no browser for Twitter"));
            } else {
                CallBackManager.makeCallBack(112, "no browser for Twitter");
            }
        }
    }

    /**
     * The PKCE code verifier of the Twitter authorization under way when state is its state, once; else ""
     * (a redirect that this app did not ask for).
     */
    public static String takeTwitterVerifier(String state) {
        if (twitterState == null || !twitterState.equals(state)) {
            return "";
        }
        twitterState = null;
        return twitterVerifier;
    }

    /** Forgets the logged-in user; the next doLogin() is a guest login. */
    public static void doLogout() {
        FileUserInfoManager.getInstance().clearUser();
        Config.getInstance().setmUser(null);
        EventUtils.getIntance().setBind(false);
    }

    /** The accounts bound to the logged-in user: onSuccess(JSON with details[]) or onFailed(message). */
    public static void getAccountDetails(GlobalCallback callback) {
        if (FileUserInfoManager.getInstance().getUser() == null) {
            callback.onFailed("not logged in");
            return;
        }
        GmHttpManager.getAccountDetails(callback);
    }

    // ------------------------------------------------------------------ pay

    /**
     * Buys map's productId through Google Play for the logged-in user (the other keys go along as the
     * order's payload): 200 paid, 201 cancelled, 202 failed with {"errorno":..,"errortext":..}.
     */
    public static void doPay(Map map) {
        User user = FileUserInfoManager.getInstance().getUser();
        String productId = map == null ? "" : text(map.get("productId"));
        if (user == null) {
            CallBackManager.makeCallBack(202, payError(-1, "not logged in"));
            return;
        }
        if (productId.isEmpty()) {
            CallBackManager.makeCallBack(202, payError(-1, "no productId"));
            return;
        }
        JSONObject payload = new JSONObject();
        try {
            for (Object key : map.keySet()) {
                payload.put(String.valueOf(key), text(map.get(key)));
            }
        } catch (JSONException e) {
            SDKLog.e(TAG, "doPay", e);
        }
        PlayBilling.getInstance().launchBillingFlow(activity, productId, user.getUid(), payload.toString(),
                new PlayBilling.PurchasesListener() {
                    @Override
                    public void onResult(int responseCode, String debugMessage, List<PlayBilling.Purchase> purchases) {
                        if (responseCode == PlayBilling.OK && !purchases.isEmpty()) {
                            deliver(purchases.get(0));
                        } else if (responseCode == PlayBilling.USER_CANCELED) {
                            CallBackManager.makeCallBack(201, "cancel");
                        } else {
                            CallBackManager.makeCallBack(202, payError(responseCode, debugMessage));
                        }
                    }
                });
    }

    /** Consumes the purchase and reports it paid (200). */
    private static void deliver(PlayBilling.Purchase purchase) {
        PlayBilling.getInstance().consume(purchase.purchaseToken);
        CallBackManager.makeCallBack(200, purchaseJson(purchase).toString());
    }

    /** Google Play's purchases not delivered yet: onSuccess(JSON array) or onFailed({"errorno","errortext"}). */
    public static void getPurchaseList(final GlobalCallback callback) {
        PlayBilling.getInstance().queryPurchases(new PlayBilling.PurchasesListener() {
            @Override
            public void onResult(int responseCode, String debugMessage, List<PlayBilling.Purchase> purchases) {
                if (responseCode == PlayBilling.OK) {
                    JSONArray list = new JSONArray();
                    for (PlayBilling.Purchase p : purchases) {
                        list.put(purchaseJson(p));
                    }
                    callback.onSuccess(list.toString());
                } else {
                    callback.onFailed(payError(responseCode, debugMessage));
                }
            }
        });
    }

    /** Order repair: delivers (200) each Google Play purchase that was paid but not delivered. */
    public static void checkOrderRepair() {
        PlayBilling.getInstance().queryPurchases(new PlayBilling.PurchasesListener() {
            @Override
            public void onResult(int responseCode, String debugMessage, List<PlayBilling.Purchase> purchases) {
                if (responseCode != PlayBilling.OK) {
                    SDKLog.d(TAG, "checkOrderRepair: " + responseCode + " " + debugMessage);
                    return;
                }
                for (PlayBilling.Purchase p : purchases) {
                    deliver(p);
                }
            }
        });
    }

    private static String payError(int errorno, String errortext) {
        JSONObject result = new JSONObject();
        try {
            result.put("errorno", errorno);
            result.put("errortext", errortext);
        } catch (JSONException e) {
            SDKLog.e(TAG, "payError", e);
        }
        return result.toString();
    }

    private static JSONObject purchaseJson(PlayBilling.Purchase p) {
        JSONObject result = new JSONObject();
        try {
            result.put("orderId", p.orderId);
            result.put("productId", p.productId);
            result.put("purchaseToken", p.purchaseToken);
            result.put("payload", p.payload);
        } catch (JSONException e) {
            SDKLog.e(TAG, "purchaseJson", e);
        }
        return result;
    }

    /** A map value as text; Gson's whole-number doubles lose their ".0". */
    private static String text(Object value) {
        if (value == null) {
            return "";
        }
        if (value instanceof Double && (Double) value == Math.rint((Double) value)) {
            return String.valueOf(((Double) value).longValue());
        }
        return String.valueOf(value).trim();
    }

    // ------------------------------------------------------------------ analytics and info

    /** Game data points {"spotType":..,"extra":{..}}: an analytics event "spot_&lt;spotType&gt;" with the extra
     * values; role fields in extra also go to the customer-service user info. */
    public static void doSpot(String json) {
        try {
            JSONObject spot = new JSONObject(json);
            JSONObject extra = spot.optJSONObject("extra");
            Map<String, Object> values = new HashMap<>();
            if (extra != null) {
                Iterator<String> keys = extra.keys();
                while (keys.hasNext()) {
                    String key = keys.next();
                    values.put(key, extra.get(key));
                }
                if (extra.has("roleId")) {
                    AiHelpManager.updateUserInfo(extra.optString("roleId"), extra.optString("roleName"),
                            extra.optString("roleServer"), extra.optString("serverName"),
                            extra.optString("roleLevel"), extra.optString("vipLevel"));
                }
            }
            String name = "spot_" + spot.optString("spotType");
            AfFbEvent.doEventNew(name, name, name, values);
        } catch (JSONException e) {
            SDKLog.e(TAG, "doSpot: not JSON: " + json, e);
        }
    }

    /** A named analytics event without values. */
    public static void doEventInfo(String eventName) {
        AfFbEvent.doEventNew(eventName, eventName, eventName, null);
    }

    /** Fetches this install's Firebase messaging token (logged). */
    public static void getFcmToken() {
        FirebaseMessaging.getInstance().getToken().addOnCompleteListener(new OnCompleteListener<String>() {
            @Override
            public void onComplete(Task<String> task) {
                if (task.isSuccessful()) {
                    SDKLog.d(TAG, "fcm token " + task.getResult());
                } else {
                    SDKLog.e(TAG, "fcm token failed", task.getException());
                }
            }
        });
    }

    /** Translates text into the device language: 801 TranslationBean or 802 message. */
    public static void translation2Text(String id, String text) {
        GmHttpManager.translation(id, text);
    }

    /** The device's id, model and system as JSON text. */
    public static String getDeviceInfo() {
        JSONObject info = new JSONObject();
        try {
            info.put("device_id", GmHttpManager.getDeviceId());
            info.put("brand", Build.BRAND);
            info.put("model", Build.MODEL);
            info.put("os_version", Build.VERSION.RELEASE);
            info.put("sdk_int", Build.VERSION.SDK_INT);
            info.put("language", Locale.getDefault().toString());
            info.put("package", application.getPackageName());
        } catch (JSONException e) {
            SDKLog.e(TAG, "getDeviceInfo", e);
        }
        return info.toString();
    }

    /** The share apps installed: "facebook", "twitter", "line". */
    public static List<String> getInstallApps() {
        List<String> apps = new ArrayList<>();
        if (CheckApkExist.checkFacebookExist(application)) {
            apps.add("facebook");
        }
        if (CheckApkExist.isInstalled(application, "com.twitter.android")) {
            apps.add("twitter");
        }
        if (CheckApkExist.isInstalled(application, "jp.naver.line.android")) {
            apps.add("line");
        }
        return apps;
    }

    // ------------------------------------------------------------------ links, video, share

    public static void doOpenURLbyWeb(String url) {
        startView(url);
    }

    /** Opens url in the app that handles it (type names the platform), else url2 on the web. */
    public static void openPlatform(String type, String url, String url2) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        if (intent.resolveActivity(application.getPackageManager()) != null && startView(url)) {
            return;
        }
        SDKLog.d(TAG, "openPlatform " + type + ": no app for " + url);
        startView(url2);
    }

    /** Views url; false when no activity takes it. */
    private static boolean startView(String url) {
        try {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
            return true;
        } catch (ActivityNotFoundException e) {
            SDKLog.e(TAG, "no activity for " + url);
            return false;
        }
    }

    /** Starts the intent from the current activity, or as a new task from the application. */
    private static void startActivity(Intent intent) {
        Context context = activity != null ? activity : application;
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /**
     * Plays url full screen with the picture pic, in landscape (orientation 0) or portrait (1).
     */
    public static void playVideo(String url, String pic, final int orientation) {
        application.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity created, Bundle savedInstanceState) {
                if (created instanceof ScreenVideoActivity) {
                    application.unregisterActivityLifecycleCallbacks(this);
                    created.setRequestedOrientation(orientation == 0
                            ? ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE
                            : ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
                }
            }

            @Override
            public void onActivityStarted(Activity a) {
            }

            @Override
            public void onActivityResumed(Activity a) {
            }

            @Override
            public void onActivityPaused(Activity a) {
            }

            @Override
            public void onActivityStopped(Activity a) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity a, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity a) {
            }
        });
        Intent intent = new Intent(application, ScreenVideoActivity.class);
        intent.putExtra("videourl", url);
        intent.putExtra("pic", pic);
        startActivity(intent);
    }

    /**
     * Shares an image (a local file, or a web address) with content and the link openurl. platform
     * (1 twitter, 2 facebook, 3 line, 4 system) is what the game offered; the share screen lets the
     * user pick. Result 501 / 502 / 503.
     */
    public static void doShareImage(int platform, String image, String openurl, String content, String tag) {
        boolean remote = image != null && (image.startsWith("http://") || image.startsWith("https://"));
        startShare(platform, remote ? "image" : "localImage", shareBean(openurl, content, image, tag));
    }

    /** Shares the local video file like a local image. Result 501 / 502 / 503. */
    public static void doShareVideo(int platform, String mp4Path, String openurl, String content, String title) {
        startShare(platform, "localImage", shareBean(openurl, content, mp4Path, title));
    }

    /**
     * Shares the game's store page with the invite {"shareID","shareName","uName","server","code"}: the
     * values travel as the store link's install referrer. Result 501 / 502 / 503.
     */
    public static void doShare(String json) {
        try {
            JSONObject share = new JSONObject(json);
            StringBuilder referrer = new StringBuilder();
            Iterator<String> keys = share.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                if (referrer.length() > 0) {
                    referrer.append('&');
                }
                referrer.append(key).append('=').append(URLEncoder.encode(share.optString(key), "UTF-8"));
            }
            String link = "https://play.google.com/store/apps/details?id=" + application.getPackageName()
                    + "&referrer=" + URLEncoder.encode(referrer.toString(), "UTF-8");
            String name = share.optString("shareName");
            startShare(0, "link", shareBean(link, name, "", name));
        } catch (Exception e) {
            SDKLog.e(TAG, "doShare: " + json, e);
            CallBackManager.makeCallBack(502, "0");
        }
    }

    private static ShareBean shareBean(String link, String message, String photoUrl, String title) {
        ShareBean bean = new ShareBean();
        bean.setLink_type("permalink");
        bean.setLink(link);
        bean.setMessage(message);
        bean.setPhoto_url(photoUrl);
        bean.setTitle(title);
        return bean;
    }

    /** Opens the share screen (ShareActivity) with the bean and its type (image, localImage, link). */
    private static void startShare(int platform, String type, ShareBean bean) {
        SDKLog.d(TAG, "share " + type + " platform " + platform);
        Bundle shareInfo = new Bundle();
        shareInfo.putSerializable("shareBeanInfo", bean);
        Intent intent = new Intent(application, ShareActivity.class);
        intent.putExtra("shareInfo", shareInfo);
        intent.putExtra("type", type);
        startActivity(intent);
    }

    // ------------------------------------------------------------------ the SDK's screens

    /** Login ways; a pick calls doLogin, cancel reports 111. */
    public static void showLogin() {
        showWays("Login", new String[]{"Google", "Facebook", "Twitter", "LINE", "Guest"}, false);
    }

    /** Bind ways; a pick calls doBind, cancel reports 111. */
    public static void showBind() {
        showWays("Bind account", new String[]{"Google", "Facebook", "Twitter", "LINE"}, true);
    }

    private static void showWays(String title, String[] names, final boolean bind) {
        final int twitter = ConfigManager.getInstance().getOauth2Client().isEmpty() ? 7 : 3;
        final int[] types = {1, 2, twitter, 4, 6};
        showDialog(new AlertDialog.Builder(activity)
                .setTitle(title)
                .setItems(names, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (bind) {
                            doBind(types[which]);
                        } else {
                            doLogin(types[which]);
                        }
                    }
                })
                .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                })
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        CallBackManager.makeCallBack(111, "cancel");
                    }
                }));
    }

    /** The logged-in user's uid and nickname, with bind, switch account and logout. */
    public static void showUserCenter() {
        User user = FileUserInfoManager.getInstance().getUser();
        AlertDialog.Builder builder = new AlertDialog.Builder(activity).setTitle("User center");
        if (user == null) {
            builder.setMessage("Not logged in")
                    .setPositiveButton("Login", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            showLogin();
                        }
                    });
        } else {
            builder.setMessage("UID: " + user.getUid() + "\nNickname: " + user.getNickname())
                    .setPositiveButton("Bind", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            showBind();
                        }
                    })
                    .setNeutralButton("Switch account", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            showLogin();
                        }
                    })
                    .setNegativeButton("Logout", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            doLogout();
                        }
                    });
        }
        showDialog(builder);
    }

    /** Offers the order repair (checkOrderRepair). */
    public static void showOrderRepair() {
        showDialog(new AlertDialog.Builder(activity)
                .setTitle("Order repair")
                .setMessage("Deliver purchases that were paid but not received?")
                .setPositiveButton("Repair", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        checkOrderRepair();
                    }
                })
                .setNegativeButton(android.R.string.cancel, null));
    }

    /** The customer-service screen with the user info AiHelpManager keeps. */
    public static void showServiceCenter() {
        AIHelpSupport.show(activity);
    }

    private static void showDialog(final AlertDialog.Builder builder) {
        runOnMain(new Runnable() {
            @Override
            public void run() {
                builder.show();
            }
        });
    }

    private static void runOnMain(Runnable r) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            r.run();
        } else {
            new Handler(Looper.getMainLooper()).post(r);
        }
    }

    // ------------------------------------------------------------------ host lifecycle

    public static void onResume(Activity resumed) {
        activity = resumed;
    }

    public static void onPause() {
    }

    /** Forgets the current activity when it is finishing. */
    public static void onDestroy() {
        if (activity != null && activity.isFinishing()) {
            activity = null;
        }
    }

    public static void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    public static void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    }

    public static void onNewIntent(Intent intent) {
    }

    /** Back closes the current activity, as Activity's own back does. */
    public static void onBackPressed() {
        if (activity != null) {
            activity.finish();
        }
    }
}
