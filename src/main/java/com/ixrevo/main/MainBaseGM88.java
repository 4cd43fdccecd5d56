/*
 * Connects the game's JavaScript layer to the GMSDK login, bind, pay, share and reward-video
 * services from inside the main activity. setExtlInterfaceAfterInit registers named handlers that
 * JS calls. Each handler records the request kind in apiType and loginType, then calls into GMSDK.
 * init installs one GMCallback whose msg.what switch sends each SDK result back to JS. Login and
 * bind results often make a second round trip through getAccountDetails, which picks the account
 * entry for loginType and replies on the JS channel chosen by apiType. apiType, loginType and
 * acttype are shared fields, so a second request made before the first result arrives gets both
 * results on the later request's channel.
 */
package com.ixrevo.main;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;

import com.common.IRewardVideoClass;
import com.common.Video;
import com.common.admob.RewardVideoAdmobAdActivity;
import com.common.applovin.RewardVideoApplovinActivity;
import com.ixrevo.main.other.RunnableArgClass;
import com.global.sdk.ADSDK;
import com.global.sdk.GMSDK;
import com.global.sdk.base.Config;
import com.global.sdk.listenner.GlobalCallback;
import com.global.sdk.manager.GMCallback;
import com.global.sdk.util.UrlUtils;
import com.gm88.gmutils.SDKLog;
import com.gm88.gmutils.ToastHelper;
import com.google.android.gms.tasks.Task;
import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;
import com.google.gson.Gson;
import com.util.DataMode;
import com.util.ImgUtils;
import com.util.NSType;
import com.util.ObjectUtil;
import com.util.StringUtil;
import com.util.UpdateFile;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.egret.runtime.launcherInterface.INativePlayer;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * gm88接入sdk
 */
public class MainBaseGM88 extends MainBaseCore {
    /**
     * 登录方式，用于存储当前选择登录的方式
     * 1是google
     * 2是facebook
     * 3是twitter
     * 4是line
     */
    private int loginType;

    private final String TAG = "MainBaseGM88";
    /**
     * 获取用户信息类型
     * 5是getLoginInfo调用
     * 0是登录调用
     * 1是绑定来调用
     * 2是取一键登录信息的调用
     * 8是带强切的绑定来调用
     */
    private int apiType;

    //当前广告或分享的回调名
    private String acttype;

    /**
     * Maps loginType codes 1 to 4 to the channel string that getAccountDetails compares with each
     * entry's channel field. An unmapped loginType becomes the string "null" through
     * String.valueOf, so no entry matches and the lookup fails.
     */
    public static final Map typeConfig = new HashMap();
    static {
        typeConfig.put(1,"google");
        typeConfig.put(2,"facebook");
        typeConfig.put(3,"twitter");
        typeConfig.put(4,"line");
    }

    /**
     * Stays false until initPlatform reads twitter_new equal to 1. While it is false, formatType
     * sends Twitter requests (loginType 3) as type 7.
     */
    private boolean twitter_new_login;
    /**
     * Returns the ad id from Config, but returns the unique GUID instead when the ad id equals the
     * constant compared below. A null ad id is passed through unchanged. Every userinfo map built
     * in this class uses it as the device field.
     */
    public static String getDeviceid() {
        String deviceid = Config.getInstance().getAd();
        if (null != deviceid && deviceid.equals("00000000-0000-0000-0000-000000000000")) {
            deviceid = Config.getInstance().getUniqueGuid();
        }
        return deviceid;
    }

    public static String getUniqueGuid() {
        return Config.getInstance().getUniqueGuid();
    }

    public static String getIDFA() {
        return Config.getInstance().getAd();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * 初始化平台配置
     *  twitter_new 是否使用twitter新登录接口
     *  adPlatform 视频广告平台，未配置时不初始化
     */
    public void initPlatform(Map detailMap) {
        // A null map leaves both the Twitter flag and the video platform unchanged.
        if (detailMap == null)
            return;

        //是否使用twitter新登录接口
        boolean twitter_new = detailMap.containsKey("twitter_new");
        // Gson parses JSON numbers in a raw Map as Double, which is why the value is cast. A
        // string value here would throw ClassCastException. A present value other than 1 sets the
        // flag to false.
        if (twitter_new)
            twitter_new_login = ((Double) detailMap.get("twitter_new")).intValue() == 1;

        // Without adPlatform no video platform is chosen and useSelfVideo stays 0. In that state
        // checkTVAward, preloadTV and cancelTV return early, and openGDTV falls back to ADSDK.
        if (!detailMap.containsKey("adPlatform"))
            return;

        initPlatform(detailMap.containsKey("adPlatform") ? ((Double) detailMap.get("adPlatform")).intValue() : 1);
    }

    //选择视频广告平台
    //1 admob 2 applovin
    public void initPlatform(int useSelfVideo) {
        // Only the first successful call has an effect. Once useSelfVideo is nonzero, later calls
        // return without initialising again.
        if (this.useSelfVideo != 0) return;
        //1是admob 2是applovin
        this.useSelfVideo = (useSelfVideo < 1 || useSelfVideo > 2) ? 2 : useSelfVideo;
        // getVideoObj reads the field that was just assigned, so the assignment must come first.
        // Here the field is always 1 or 2, so the result is not null.
        getVideoObj().init();
    }

    //根据平台获取广告id
    public String getADidByPlatform(String adId) {
        // The lookup key is the platform number as a string, for example "2", matching the keys of
        // DataMode.ad_platCodeLis. If the table has an entry for the current platform, that entry
        // replaces the id sent by JS. Otherwise the JS id is returned unchanged.
        String key = "" + useSelfVideo;
        if (DataMode.ad_platCodeLis != null && DataMode.ad_platCodeLis.containsKey(key)) {
            //1是admob 2是applovin
            return String.valueOf(DataMode.ad_platCodeLis.get(key));
        }
        return adId;
    }

    //视频广告平台，0未初始化 1是admob 2是applovin
    private int useSelfVideo = 0;

    /**
     * Returns the singleton for platform 1 or 2, and null while no platform is initialised. Every
     * caller checks for null before using it. Each call fetches the instance again through
     * getInstance, using the shared activity and nativeAndroid.
     */
    private IRewardVideoClass getVideoObj() {
        if (useSelfVideo == 1)
            return RewardVideoAdmobAdActivity.getInstance(activity, nativeAndroid);
        else if (useSelfVideo == 2)
            return RewardVideoApplovinActivity.getInstance(activity, nativeAndroid);
        return null;
    }

    /**
     * Sets the single callback that receives every SDK result before handing the activity to
     * GMSDK. This order lets the init result codes 100 and 101 reach the switch below.
     */
    private void init() {
        GMSDK.setCallBack(new GMCallback() {
            //回调结果处理
            @Override
            public void onCallBack(Message msg) {
                // msg.what selects the kind of result. msg.obj holds a JSONObject for bind and
                // login results and is read as a String for pay failures. Codes not listed here
                // are ignored.
                switch (msg.what) {
                    case 100:
                        //初始化成功
                        Config.getInstance().getAd();
                        Config.getInstance().setBintToast(true);
                        break;
                    case 101:
                        //初始化失败
                        ObjectUtil.sendJSLog("GM88-initError:"+msg.obj);
                        break;
                    //广告加载
                    case 511:
                        //初始化成功
                        reportADStat(3);
                        break;
                    case 512:
                        //视频广告错误回调
                        reportADStat(2, 1, "" + msg.obj);
                        break;
                    case 514:
                        //视频广告错误回调
                        reportADStat(2, 0, "" + msg.obj);
                        break;
                    case 701:
                        //绑定成功
                        if (apiType == 8) {
                            JSONObject bindJson = (JSONObject) msg.obj;
                            try {
                                // glOpenid is updated before the remaining fields are read. If any
                                // later key is missing, control jumps to the catch, which sends a
                                // log line instead of a reply.
                                DataMode.glOpenid = bindJson.getString("uid");
                                String nickname = bindJson.getString("open_nickname");
                                String figureurl = bindJson.getString("open_face");
                                int gender = StringUtil.getValue(bindJson.getString("open_sex"), 0);
                                int changeAccount = StringUtil.getValue(bindJson.getString("change_account"), 0);
                                Map userinfo = new HashMap();
                                userinfo.put("nick", nickname);
                                userinfo.put("figureurl", figureurl);
                                userinfo.put("gender", gender);
                                userinfo.put("device", getDeviceid());
                                userinfo.put("sns_account", DataMode.glOpenid);
                                userinfo.put("sns_platform", loginType);
                                bindChangeSuccessToJS("", userinfo, changeAccount);
                            } catch (Exception e) {
                                ObjectUtil.sendJSLog("GM88-bindChangeError:loginType=" + loginType + "user=" + DataMode.glOpenid + "---" + bindJson.toString());
                            }
                        }
                        else {
                            getAccountDetails();
                        }
                        break;
                    case 702:
                        //绑定失败
                        int errorCode = 0;
                        String gmId = "";
                        try {
                            JSONObject jsobj = (JSONObject) msg.obj;
                            errorCode = jsobj.getInt("errorCode");
                            if (jsobj.has("uid"))
                                gmId = jsobj.getString("uid");
                            Log.e("MainBaseGM88","绑定失败"+jsobj.toString());
                            // Error code 1000 is kept out of the JS log. All other codes are
                            // logged.
                            if (errorCode != 1000)
                                ObjectUtil.sendJSLog("GM88-bindError:loginType=" + loginType +"user="+ DataMode.glOpenid+"---" + jsobj.toString());
                        }
                        catch (Exception e) {
                            Log.d("Error", "ACTION_BIND_FAILED" + e.toString());
                        }
                        // Code 1001 turns the bind into a login of the same type after 30 ms on a
                        // new Timer thread. That result comes back as message 110, 111 or 112 and
                        // is handled with the unchanged apiType. For example, with apiType 1, a
                        // success still ends in bindSuccessToJS.
                        if (errorCode == 1001) {
                            //错误码1001时延迟30ms改为登录
                            new Timer().schedule(new TimerTask() {
                                @Override
                                public void run() {
                                    GMSDK.doLogin(formatType(loginType));
                                }
                            }, 30);
                        }
                        else {
                            // Any other code goes to the channel of the request that started it,
                            // with state 2, the SDK error code and the uid.
                            if (apiType == 8)
                                bindChangeFailToJS(2, errorCode, gmId);
                            else
                                bindFailToJS(2, errorCode, gmId);
                        }
                        break;
                    case 110:
                        //登录成功
                        //回调可能是用户ID，或者用户帐号和一些展示用的信息
                        GMSDK.getFcmToken();
                        JSONObject resultJs = (JSONObject) msg.obj;
                        Log.e("MainBaseGM88","登录成功"+resultJs.toString());
                        String loginId = "";
                        // A missing uid is swallowed, and glOpenid is then set to an empty string.
                        try {
                            loginId = resultJs.getString("uid");
                        }
                        catch (JSONException e) {
                        }
                        DataMode.glOpenid = loginId;
                        // The value is in epoch seconds: the current time plus 2592000, which is
                        // 30 × 86400. For example, a login at 1,700,000,000 s expires at
                        // 1,702,592,000.
                        DataMode.refresh_token_overtime = ((int)(System.currentTimeMillis() / 1000)) + 2592000; // 设置本地过期时间(30天)
                        FireBaseGame.upateUser();       //  更新fcm
                        GMSDK.checkOrderRepair();  //  order修复流程
                        // Quick login (apiType 2) skips the profile fetch. It replies at once with
                        // the openid that JS supplied, the installed share apps and a minimal
                        // userinfo. Every other login continues into getAccountDetails.
                        if (apiType == 2) {
                            Map extra = new HashMap();
                            extra.put("shareList", GMSDK.getInstallApps());
                            Map userinfo = new HashMap();
                            userinfo.put("device", getDeviceid());
                            userinfo.put("sns_account", DataMode.glOpenid);
                            extra.put("userinfo", userinfo);
                            quickLoginSendToJS(DataMode.openid, extra);
                        }
                        else {
                            getAccountDetails();
                        }
                        break;
                    case 111:
                        //登录被取消
                        Log.e("MainBaseGM88","登录取消==="+msg.obj);
                        ToastHelper.toast(MainBaseGM88.this,"登录已取消");
                        // A cancel sends state 3 on the bind, forced-bind or login channel, chosen
                        // by apiType. Quick login (2) and getLoginInfo (5) both fall through to
                        // loginFailSendToJS.
                        if (apiType == 1)
                            bindFailToJS(3);
                        else if (apiType == 8)
                            bindChangeFailToJS(3);
                        else
                            loginFailSendToJS(3);
                        break;
                    case 112:
                        //登录失败，如网络问题
                        ToastHelper.toast(MainBaseGM88.this,"登录失败，请重试");
                        ObjectUtil.sendJSLog("GM88-loginError:loginType=" + loginType +"---apiType=" + apiType + "---"+msg.obj);
                        if (apiType == 1)
                            bindFailToJS(2);
                        else if (apiType == 8)
                            bindChangeFailToJS(2);
                        else {
                            // A failed quick login still answers through quickLoginSendToJS, with
                            // an empty openid, fail set to 1 and the share list. Plain logins send
                            // loginFail with state 2.
                            if (apiType == 2) {
                                Map extra = new HashMap();
                                extra.put("shareList", GMSDK.getInstallApps());
                                extra.put("fail", 1);
                                quickLoginSendToJS("", extra);
                            }
                            else
                                loginFailSendToJS(2);
                        }
                        break;
                    case 200:
                        //购买成功
                        sendPayResult(1, null);
                        break;
                    case 201:
                        //购买取消
                        sendPayResult(-1, null);
                        break;
                    case 202:
                        //购买失败
                        sendPayResult(-2, msg.obj);
                        ObjectUtil.sendJSLog("GM88-payError:"+msg.obj);
                        break;
                    case 501:
                        // Each share result reports 1, 2 or 3 to whichever callback name acttype
                        // last held.
                        Log.e("MainBaseGM88","分享成功==="+msg.obj);
                        reportShareStat(1);
                        break;
                    case 502:
                        Log.e("MainBaseGM88","分享失败==="+msg.getWhen());
                        reportShareStat(2);
                        break;
                    case 503:
                        Log.e("MainBaseGM88","分享取消==="+msg.obj);
                        reportShareStat(3);
                        break;
                }
            }
        });
        GMSDK.initMainActivity(this);    //初始化方法 暴露了程序主Activity
    }

    //扩展js接口
    @Override
    protected void setExtlInterfaceAfterInit() {
        super.setExtlInterfaceAfterInit();
        //----------------------广告相关--------------------------
        nativeAndroid.setExternalInterface("checkTVAward", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String message) {
                Log.d("==========", "checkTVAward======================" + message);
                // Without a video platform, checkTVAward gets no reply at all.
                if (getVideoObj() == null) return;

                Map map = new Gson().fromJson(message, Map.class);
                String acttype = String.valueOf(map.get("acttype"));
                int state = getVideoObj().checkHaveAward(acttype);
                Map resultMap = new HashMap();
                resultMap.put("playStat", state);
                // group tells JS which platform answered, 1 or 2.
                resultMap.put("group", useSelfVideo);
                String result = new Gson().toJson(resultMap);
                ObjectUtil.nativeSendJS("checkTVAward", result);
            }
        });

        // 打开激励视频
        // 参数说明{"adid":"xxx","acttype":"xxx"}
        // 未初始化视频广告平台时交给ADSDK展示
        nativeAndroid.setExternalInterface("openGDTV", new INativePlayer.INativeInterface() {
            @Override
            public void callback(final String message) {
                Log.d("==========", "openGDTV======================" + message);
                Map map = new Gson().fromJson(message, Map.class);
                String adid = String.valueOf(map.get("adid"));
                String acttype = String.valueOf(map.get("acttype"));
                // Writes the shared field, not the local variable. reportShareStat uses this field
                // as its callback name, so an ad request also changes where later share results
                // are sent.
                MainBaseGM88.this.acttype = acttype;

                // With a platform, the ad id may be swapped for the platform's id before createAD.
                // Without one, ADSDK gets adType 13 and the raw message. HashMap.toString produces
                // {key=value} text, not JSON.
                if (getVideoObj() != null) {
                    adid = getADidByPlatform(adid);
                    getVideoObj().createAD(acttype, adid);
                }
                else {
                    map = new HashMap();
                    map.put("adType", 13);
                    map.put("info", message);
                    ADSDK.getInstance().doShowAD(map.toString());
                }
            }
        });

        nativeAndroid.setExternalInterface("preloadTV", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String message) {
                if (getVideoObj() == null) return;

                message.split(",");
                // The whole message is used as the ad id, mapped per platform.
                String adid = getADidByPlatform(message);
                getVideoObj().preloadAD(adid);
            }
        });

        // 取消激励视频
        nativeAndroid.setExternalInterface("cancelTV", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String message) {
                Log.d("==========", "cancelTV======================" + message);
                if (getVideoObj() == null) return;
                getVideoObj().cancelAD();
            }
        });

        //----------------------GM88SDK相关--------------------------
        //GM88支付协议
        nativeAndroid.setExternalInterface("pay", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String message) {
                // The JS object is passed to doPay as a Gson map, so its numbers arrive as Double.
                Map map = new Gson().fromJson(message, Map.class);
                GMSDK.doPay(map);
            }
        });

        //打开登录界面
        nativeAndroid.setExternalInterface("showLogin", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String message) {
                GMSDK.showLogin();
            }
        });

        /**
         * 玩家客服界面
         */
        nativeAndroid.setExternalInterface("showServiceCenter", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String message) {
                GMSDK.showServiceCenter();
            }
        });

        /**
         * 玩家信息，绑定界面
         */
        nativeAndroid.setExternalInterface("showUserCenter", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String message) {
                GMSDK.showUserCenter();
            }
        });

        //跳转游戏对应的app store页
        nativeAndroid.setExternalInterface("appstoreUpdateGame", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String message) {
                UrlUtils.launchAppDetail();
            }
        });

        //获取支付商品列表
        nativeAndroid.setExternalInterface("getPayPrice", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String message) {
                // Success and failure both send the SDK string unchanged to getPayPrice. JS has to
                // tell them apart by content.
                GMSDK.getPurchaseList(new GlobalCallback() {
                    @Override
                    public void onSuccess(String msg) {
                        SDKLog.d(TAG, "doPurchaseListDone=" + msg);
                        ObjectUtil.nativeSendJS("getPayPrice", msg);
                    }

                    @Override
                    public void onFailed(String msg) {
                        SDKLog.d(TAG, "doPurchaseListDone=" + msg);
                        ObjectUtil.nativeSendJS("getPayPrice", msg);
                    }
                });
            }
        });

        //打点上传日志
        nativeAndroid.setExternalInterface("doSpot", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String message) {
                // Every top-level JS field is copied into extra, and spotType is fixed to "4". If
                // an exception occurs, the partly built object is still sent.
                Map oldmap = new Gson().fromJson(message,Map.class);
                JSONObject jsonMap = new JSONObject();
                try {
                    jsonMap.put("spotType", "4");
                    JSONObject propertiesObj = new JSONObject();

                    for (Object key : oldmap.keySet()) {
                        Object value = oldmap.get(key);
                        propertiesObj.put((String) key, value);
                    }
                    jsonMap.put("extra",propertiesObj);
                } catch (Exception e) {
                }
                GMSDK.doSpot(jsonMap.toString());
            }
        });

        //事件打点上传
        nativeAndroid.setExternalInterface("doEventInfo", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String message) {
                GMSDK.doEventInfo(message);
            }
        });

        //GM88账号绑定,message结构{"type":1}
        nativeAndroid.setExternalInterface("loginBind", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String message) {
                // apiType 1 makes the later 110 or 701 result answer on loginBind. With a login
                // key the request logs in instead of binding, and the result is still answered as
                // a bind.
                apiType = 1;
                Map map = new Gson().fromJson(message, Map.class);
                // type must be a JSON number. If it is absent, unboxing the null throws
                // NullPointerException.
                int type = ((Double) map.get("type")).intValue();
                loginType = type;
                if (map.containsKey("login"))
                    GMSDK.doLogin(formatType(loginType));
                else
                    GMSDK.doBind(formatType(loginType));
            }
        });

        //GM88账号强切，message结构{"type":1}
        nativeAndroid.setExternalInterface("loginBindAndChange", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String message) {
                // apiType 8 routes every result to loginBindAndChange. The extra true argument
                // selects the doBind overload used for the forced switch.
                apiType = 8;
                Map map = new Gson().fromJson(message, Map.class);
                int type = ((Double) map.get("type")).intValue();
                loginType = type;
                GMSDK.doBind(formatType(loginType), true);
            }
        });

        //快速登录
        nativeAndroid.setExternalInterface("quicklogin", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String message) {
                Map map = new Gson().fromJson(message, Map.class);
                int type = ((Double) map.get("type")).intValue();
                String openid = String.valueOf(map.get("openid"));
                // The openid from JS is stored in DataMode.openid for the reply to message 110.
                // isGuest logs in with type 6; otherwise the SDK's default login runs, and
                // loginType does not pick the method.
                apiType = 2;
                loginType = type;
                DataMode.openid = openid;
                if (map.containsKey("isGuest"))
                    GMSDK.doLogin(6);
                else
                    GMSDK.doLogin();
            }
        });

        //获取用户绑定信息
        nativeAndroid.setExternalInterface("getLoginInfo", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String message) {
                // message is a bare integer string such as "2", and a non-number throws
                // NumberFormatException. On a mismatch, loginType is replaced, so the lookup
                // searches the channel that JS asked for.
                int type = Integer.parseInt(message);
                if (type != loginType) {
                    loginType = type;
                    ObjectUtil.sendJSLog("GM88-getLoginInfo type no same:loginType="+ loginType + "---key="+message);
                }
                apiType = 5;
                getAccountDetails();
            }
        });

        //退出登录
        nativeAndroid.setExternalInterface("logout", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String message) {
                //登出
                GMSDK.doLogout();
            }
        });

        //打开网页
        nativeAndroid.setExternalInterface("doOpenURLbyWeb", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String message) {
                GMSDK.doOpenURLbyWeb(message);
            }
        });

        //打开facebook,googleplay等链接
        // {"type":1,"url":"appurl","url2":"weburl"}
        nativeAndroid.setExternalInterface("doOpenPlatform", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String message) {
                Map map = new Gson().fromJson(message, Map.class);
                String url = String.valueOf(map.get("url"));
                String ios_url = String.valueOf(map.get("url2"));
                // type is parsed through its string form, so 1 and 1.0 both give 1. It is passed
                // to openPlatform as a string.
                int type = (int)Double.parseDouble(String.valueOf(map.get("type")));
                GMSDK.openPlatform(type + "", url, ios_url);
            }
        });

        //分享本地图片字节数组 ，shareImageByBase64
        // {"platform":1,"base64":"xxxx","openurl":"","content":"","tag":"droid"}
        // content (内容，可空)
        // tag (自定义字段，可空)
        nativeAndroid.setExternalInterface("shareImageByBase64", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String message) {
                // acttype is set before sharing so that results 501 to 503 answer
                // shareImageByBase64.
                acttype = "shareImageByBase64";
                Map map = new Gson().fromJson(message, Map.class);
                final int platform = ((Double) map.get("platform")).intValue();
                final String base64 = String.valueOf(map.get("base64"));
                final String openurl = String.valueOf(map.get("openurl"));
                String content = String.valueOf(map.get("content"));
                // tag defaults to an empty string when absent. Other missing fields become the
                // text "null" through String.valueOf.
                final String tag = map.containsKey("tag") ? String.valueOf(map.get("tag")) : "";

                // For platform 1 the open URL is appended after two spaces. For example, content
                // "Hi" with openurl "u" becomes "Hi  u".
                if(platform == 1){
                    content = content + "  " + openurl;
                }

                final String fcontent= content;
                // The image is saved to the gallery first. The share runs only when the callback
                // reports state 1, and it uses the saved path.
                ImgUtils.saveImageToGallery(MainBaseCore.activity, base64, true, new RunnableArgClass() {
                    @Override
                    public void run() {
                        if (state == 1)
                            GMSDK.doShareImage(platform, path, openurl, fcontent, tag);
                    }
                });
            }
        });

        //分享网络图片，shareImageByUrl
        // {"platform":1,"link":"xxxxx","openurl":"","content":"","tag":"droid" }
        // content (内容，可空)
        // tag (自定义字段，可空)
        nativeAndroid.setExternalInterface("shareImageByUrl", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String message) {
                acttype = "shareImageByUrl";
                Map map = new Gson().fromJson(message, Map.class);
                final int platform = ((Double) map.get("platform")).intValue();
                final String link = String.valueOf(map.get("link"));
                final String openurl = String.valueOf(map.get("openurl"));
                final String content = String.valueOf(map.get("content"));
                final String tag = map.containsKey("tag") ? String.valueOf(map.get("tag")) : "";
                // Platform 1 shares the remote link directly, without downloading it. Other
                // platforms download it first and share the local path.
                if(platform == 1){
                    GMSDK.doShareImage(platform, link, openurl, content + "  " + openurl, tag);
                    return;
                }

                ImgUtils.downGif(link,  MainBaseCore.activity, false, new RunnableArgClass() {
                    @Override
                    public void run() {
                        if (state == 1)
                            GMSDK.doShareImage(platform, path, openurl, content, tag);
                    }
                });
            }
        });

        //分享本地资源图片
        //参数 assetsurl，优先使用预加载目录中的文件，否则取asset中的图片
        nativeAndroid.setExternalInterface("shareImageByAsset", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String result) {
                acttype = "shareImageByAsset";
                Map map = new Gson().fromJson(result, Map.class);
                String content = String.valueOf(map.get("content"));
                final int platform = ((Double) map.get("platform")).intValue(); //分享平台
                // The asset path gets the prefix game/. For example, assetsurl a.jpg becomes
                // game/a.jpg.
                String file = "game/" + map.get("assetsurl"); //本地资源路径
                final String openurl = String.valueOf(map.get("openurl"));
                final String tag = map.containsKey("tag") ? String.valueOf(map.get("tag")) : "";

                // A file under the preload root takes priority over the asset. Only the platform 1
                // URL suffix is applied to it, and the debug swap below is skipped.
                String fileName = UpdateFile.getPreloadRoot() + map.get("assetsurl");
                File dest = new File(fileName);
                if (dest.exists()) {
                    GMSDK.doShareImage(platform, fileName, openurl, platform == 1 ? content + "  " + openurl : content, tag);
                    return;
                }

                // In debug mode a fixed asset replaces the requested one, and the text is marked.
                if (DataMode.isDebug) {
                    file= "debug/suit_bannar/suit_1_bg.jpg";
                    content = "【Debug图片】" + content;
                }

                if (platform == 1) {
                    content = content + "  " + openurl;
                }

                // An empty path from saveAssetImage means nothing is shared.
                String imgPath = ImgUtils.saveAssetImage(MainBaseCore.activity, file, false);
                if (!imgPath.equals(""))
                    GMSDK.doShareImage(platform, imgPath, openurl, content, tag);
            }
        });

        //复制firebase的token
        nativeAndroid.setExternalInterface("copyFireBaseToken", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String message) {
                FireBaseGame.copyToken();
            }
        });

        //参数
        /*{"stat":,"url":"","x":,"y":,"width":,"height":}
            stat;   // 0隐藏 其他播放
            url;    // 视频路径
            x;      // 视频x
            y;      // 视频y
            width;  // 宽
            height; // 高
         */
        nativeAndroid.setExternalInterface("playVideo", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String message) {
                Map messageMap = new Gson().fromJson(message, Map.class);
                // stat 0 hides the player and ignores every other field. Any other value builds
                // the player at the given position and size, with each number truncated to int.
                int isPlay = ((Double) messageMap.get("stat")).intValue();
                if (isPlay == 0) {
                    Video.getInstance().hide();
                    return;
                }
                String url = String.valueOf(messageMap.get("url"));
                int x = ((Double) messageMap.get("x")).intValue();
                int y = ((Double) messageMap.get("y")).intValue();
                int width = ((Double) messageMap.get("width")).intValue();
                int height = ((Double) messageMap.get("height")).intValue();
                Video.getInstance().builder(ObjectUtil.mainActivity, url, x, y, width, height);
            }
        });

        // The SDK callback and the activity handoff happen only after every handler above has been
        // registered.
        init();
    }

    /**
     * 获取绑定帐号信息
     * getAccountDetails
     **/
    private void getAccountDetails() {
        // Fetches all linked accounts and builds userinfo from the first details entry whose
        // channel matches loginType. apiType then picks the reply: 1 goes to loginBind, 8 to
        // loginBindAndChange with change_account 0, 5 to getLoginInfo, and any other value to
        // loginSendToJS with the share list.
        GMSDK.getAccountDetails(new GlobalCallback() {
            @Override
            public void onSuccess(String s) {
                // A null or empty success string sends no reply; it is only logged.
                if (s != null && !s.equals("")) {
                    try {
                        Map map = new Gson().fromJson(s, Map.class);
                        // A missing details list, a wrong type or a missing nickname cast fails
                        // inside the try. Each of these is reported through getDetailsFail.
                        ArrayList list = (ArrayList) map.get("details");
                        String key = String.valueOf(typeConfig.get(loginType));
                        Map findUser = null;
                        for (int i=0; i<list.size(); i++) {
                            Map user = (Map)list.get(i);
                            // Only the first matching entry is used, and entries without a channel
                            // are skipped.
                            if (user.get("channel") != null && user.get("channel").equals(key)) {
                                findUser = user;
                                break;
                            }
                        }

                        if (findUser == null) {
                            getDetailsFail("user is null, loginType=" + loginType);
                            return;
                        }

                        String nickname = String.valueOf(findUser.get("nickname"));
                        String figureurl = String.valueOf(findUser.get("face"));
                        int gender = StringUtil.getValue(findUser.get("sex"), 0);
                        Map userinfo = new HashMap();
                        userinfo.put("nick", nickname);
                        userinfo.put("figureurl", figureurl);
                        userinfo.put("gender", gender);
                        userinfo.put("device", getDeviceid());
                        // sns_account is the uid stored by the preceding login or bind result, not
                        // a field of the entry.
                        userinfo.put("sns_account", DataMode.glOpenid);
                        userinfo.put("sns_platform", loginType);

                        if (apiType == 1)
                            bindSuccessToJS("", userinfo);
                        else if (apiType == 8)
                            bindChangeSuccessToJS("", userinfo, 0);
                        else if (apiType == 5)
                            reurnLoginInfo("", userinfo);
                        else {
                            Map extra = new HashMap();
                            extra.put("shareList", GMSDK.getInstallApps());
                            loginSendToJS("", userinfo, extra);
                            // After a plain login (apiType 0), an empty openid is filled from
                            // glOpenid. Other apiType values leave it as it is.
                            if (apiType == 0 && DataMode.openid.equals(""))
                                DataMode.openid = DataMode.glOpenid;
                        }
                    } catch (Exception e) {
                        Log.i("error:", e.toString());
                        getDetailsFail(e.toString());
                    }
                }
                Log.d(TAG, "onSuccess=====" + s);
            }

            @Override
            public void onFailed(String msg) {
                Log.d(TAG, "onFailed=====" + msg);
                getDetailsFail(msg);
            }
        });
    }

    /**
     * 格式化登录方式type，对于未转换过的twitter继续走老登录
     * @param type
     * @return
     */
    private int formatType(int type) {
        //当不是新twitter login和不是用的条件登录
        if (loginType == 3 && !twitter_new_login) {
            // The test reads the field loginType, and every caller passes that same field. For
            // example, loginType 3 with twitter_new_login false turns 3 into 7; with the flag
            // true, 3 passes through.
            type = 7;
        }
        return type;
    }

    @Override
    protected void loginwx(String result) {
        // apiType 0 marks a plain login. Its success ends in loginSendToJS and may seed
        // DataMode.openid.
        apiType = 0;
        Map map = new Gson().fromJson(result, Map.class);
        int type = ((Double) map.get("type")).intValue();
        loginType = type;
        GMSDK.doLogin(formatType(loginType));
    }

    @Override
    protected void openAppScore() {
        // If the review request fails, nothing is shown. The flow's result is only logged, because
        // the review API does not report whether the user left a review.
        ReviewManager manager = ReviewManagerFactory.create(this);
        Task<ReviewInfo> request = manager.requestReviewFlow();
        request.addOnCompleteListener(task -> {
            if (task.isSuccessful()) {
                ReviewInfo reviewInfo = task.getResult();
                Task<Void> flow = manager.launchReviewFlow(this, reviewInfo);
                flow.addOnCompleteListener(flowTask -> {
                    Log.d(TAG, "addOnCompleteListener="+flowTask.isSuccessful());
                });
            }
        });
    }

    /**
     * 用户绑定成功回调
     * userinfo 用户信息
     */
    private void bindSuccessToJS(String acttype, Map userinfo) {
        Map map = new HashMap();
        map.put("userinfo", userinfo);
        String result = new Gson().toJson(map);
        ObjectUtil.nativeSendJS("loginBind", result);
    }

    /**
     * 用户绑定失败返回 errorCode 默认是-1
     * */
    private void bindFailToJS(int state) {
        // The short form, used for cancels and generic failures, fills gm88_id with "0".
        this.bindFailToJS(state, -1, "0");
    }
    private void bindFailToJS(int state, int errorCode, String gm88_id) {
        // fail carries the state (2 for failure, 3 for cancel), along with the SDK errorCode and
        // uid when they are known.
        Map map = new HashMap();
        map.put("fail", state);
        map.put("errorCode", errorCode);
        map.put("gm88_id", gm88_id);
        String result = new Gson().toJson(map);
        ObjectUtil.nativeSendJS("loginBind", result);
    }

    /**
     * 用户绑定成功回调
     * userinfo 用户信息
     */
    private void bindChangeSuccessToJS(String acttype, Map userinfo, int change_account) {
        Map map = new HashMap();
        map.put("userinfo", userinfo);
        // change_account is 0 when reached through getAccountDetails. It is the SDK value when
        // reached from the 701 bind result.
        map.put("change_account", change_account);
        String result = new Gson().toJson(map);
        ObjectUtil.nativeSendJS("loginBindAndChange", result);
    }

    /**
     * 用户绑定失败返回 errorCode 默认是-1
     * */
    private void bindChangeFailToJS(int state) {
        this.bindChangeFailToJS(state, -1, "0");
    }
    private void bindChangeFailToJS(int state, int errorCode, String gm88_id) {
        Map map = new HashMap();
        map.put("fail", state);
        map.put("errorCode", errorCode);
        map.put("gm88_id", gm88_id);
        String result = new Gson().toJson(map);
        ObjectUtil.nativeSendJS("loginBindAndChange", result);
    }

    private void getDetailsFail(String error) {
        // Every failure is first logged to JS with both type codes, then answered once on the
        // channel for apiType.
        ObjectUtil.sendJSLog("GM88-getDetailsFail:loginType="+loginType+"---apiType=" +apiType+"---"+error);
        // A failure with apiType 5 returns an empty JSON object to getLoginInfo; 8 answers
        // loginBindAndChange. Any other value than 1, 5 and 8 is reported as loginFail.
        if (apiType == 1) {
            bindFailToJS(2);
        }
        else if (apiType == 8) {
            bindChangeFailToJS(2);
        }
        else if(apiType == 5){
            Map returnMap = new HashMap();
            ObjectUtil.nativeSendJS("getLoginInfo", new Gson().toJson(returnMap));
        }
        else {
            loginFailSendToJS(2);
        }
    }

    /**
     * 获取用户信息回调
     * userinfo 用户信息
     */
    private void reurnLoginInfo(String acttype, Map userinfo) {
        Map map = new HashMap();
        map.put("userinfo", userinfo);
        String result = new Gson().toJson(map);
        ObjectUtil.nativeSendJS("getLoginInfo", result);
    }

    /**
     * 发送登录失败原因
     *
     * @param fail
     */
    @Override
    public void loginFailSendToJS(int fail) {
        // platform echoes loginType so JS knows which login failed. The reply goes straight to
        // loginFail through callExternalInterface.
        Map map = new HashMap();
        map.put("fail", fail);
        map.put("platform", loginType);
        String result = new Gson().toJson(map);
        nativeAndroid.callExternalInterface("loginFail", result);
    }

    /**
     * 发送支付结果
     *
     * @param value
     */
    private void sendPayResult(int value, Object obj) {
        // Sends NSType.pay and the value through nativeSendJS. errorno is added only when obj is
        // JSON text. A non-string obj or bad JSON is caught, and the result is sent without
        // errorno.
        Map map = new HashMap();
        map.put("key", NSType.pay);
        map.put("value", value);
        try {
            if (obj != null) {
                Map result = new Gson().fromJson((String) obj, Map.class);
                Object errorno = result.get("errorno");
                map.put("errorno", errorno);
            }
        } catch (Exception e) {
        }
        String result = new Gson().toJson(map);
        ObjectUtil.nativeAndroid.callExternalInterface("nativeSendJS", result);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        GMSDK.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        GMSDK.onNewIntent(intent);
    }

    @Override
    public void onBackPressed() {
        // Back presses go only to GMSDK; the superclass handler is never called.
        GMSDK.onBackPressed();
    }

    @Override
    protected void onResume() {
        super.onResume();
        GMSDK.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        GMSDK.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        GMSDK.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        GMSDK.onActivityResult(requestCode, resultCode, data);
    }

    ///////////////////////////////////////////////////////////
    ///////////////////////////////////////////////////////////
    //返回JS方法处理

    private void reportADStat(int adtype) {
        // Delegates with limitTime 0.
        reportADStat(adtype, 0);
    }

    private void reportADStat(int adtype, double limitTime) {
        Log.d("==========", "reportADStat======================" + adtype);
        Map map = new HashMap();
        // JS receives only adtype on openGDTVBack, for example {"adtype":3} after an ad load.
        map.put("adtype", adtype);
        String result = new Gson().toJson(map);
        nativeAndroid.callExternalInterface("openGDTVBack", result);
    }

    /**
     * errorCode	int	错误类型代码
     * errMsg String 错误信息
     */
    private void reportADStat(int adtype, int errorCode, String errMsg) {
        Log.d("==========", "reportADStat======================" + adtype);
        Map map = new HashMap();
        // The error form also carries errorCode and errMsg. For example, message 512 gives adtype
        // 2, errorCode 1 and the stringified msg.obj.
        map.put("adtype", adtype);
        map.put("errorCode", errorCode);
        map.put("errMsg", errMsg);
        String result = new Gson().toJson(map);
        nativeAndroid.callExternalInterface("openGDTVBack", result);
    }

    private void reportShareStat(int errorCode) {
        Log.d("==========", "reportShareStat======================" + errorCode);
        // The callback name is whatever a share handler or openGDTV last stored. Before either has
        // run, acttype is null.
        ObjectUtil.nativeSendJS(acttype, "" + errorCode);
    }
}
