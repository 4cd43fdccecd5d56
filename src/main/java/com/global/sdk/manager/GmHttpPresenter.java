/*
 * Sends the SDK's account requests through HttpProxy and turns each reply into stored state,
 * analytics events and caller callbacks. Most login variants end in loginSuccCommit. It stores the
 * user through saveUser, reports retention and registration events, then hands token and uid to
 * sendLoginSuccCallBack, while most failures go through loginFailCommit or bindFailCommit. State
 * shared between calls lives in singletons. EventUtils chooses between bind and login paths and
 * marks token-login mode, LoginInfoUtil keeps the last login type, and Config holds the user and
 * the server settings read later. The lower half holds thin wrappers for question, order, role,
 * balance, FAQ and feedback requests that check a status flag or pass the callback straight
 * through.
 */
package com.global.sdk.manager;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.LocaleList;
import android.util.Log;

import com.appsflyer.AppsFlyerLib;
import com.global.sdk.GMSDK;
import com.global.sdk.R;
import com.global.sdk.UserControl;
import com.global.sdk.base.AfFbEvent;
import com.global.sdk.base.Config;
import com.global.sdk.listenner.HttpRequestCallback;
import com.global.sdk.model.AccountPlatBalanceInfo;
import com.global.sdk.model.CommonProblemsInfo;
import com.global.sdk.model.CommonProblemsSecondInfo;
import com.global.sdk.model.FeedbackDetailInfo;
import com.global.sdk.model.FeedbackListInfo;
import com.global.sdk.model.LoginTypeBean;
import com.global.sdk.model.MessageInfo;
import com.global.sdk.model.OrderInfo;
import com.global.sdk.model.QuestionTotalInfo;
import com.global.sdk.model.RoleListInfo;
import com.global.sdk.network.HttpProxy;
import com.global.sdk.ui.RealNameCheckActivity;
import com.global.sdk.ui.dialog.AgreementDialog;
import com.global.sdk.ui.dialog.CloseDownNoticeDialog;
import com.global.sdk.util.ConfigManager;
import com.global.sdk.util.EventUtils;
import com.global.sdk.util.GlobalUtil;
import com.global.sdk.util.GsonUtil;
import com.global.sdk.util.LoginInfoUtil;
import com.global.sdk.util.StringUtils;
import com.global.sdk.util.ToastUtil;
import com.gm.wzsgdcz.sdk.model.User;
import com.gm88.gmutils.SDKLog;

import java.io.File;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Package-private, with only static members and no field besides TAG, so everything carried
 * between calls sits in Config, EventUtils, LoginInfoUtil and FileUserInfoManager.
 */
class GmHttpPresenter {

    private static final String TAG = GmHttpPresenter.class.getSimpleName();

    /**
     * Guest login. pClass is not forwarded: the post passes null as the response class, and only
     * the string onSuccess is overridden to receive the reply for fastlogin.
     */
    static void doFastLogin(Map<String, String> params, Class pClass, final HttpRequestCallback pCallback) {
        HttpProxy.post(params, null, new HttpRequestCallback() {
            @Override
            public void onSuccess(String response) {
                fastlogin(response, pCallback);
            }

            @Override
            public void onFail(String msg) {
                // onFail carries the server text, so an event is logged with it. onError below
                // passes an empty string instead, which makes loginFailCommit fall back to the
                // localized failure text and log no event.
                loginFailCommit("ownLogin_guest_failure", pCallback, msg);
                SDKLog.d(TAG, "activite error..." + msg);
            }

            @Override
            public void onError(String msg) {
                loginFailCommit("ownLogin_guest_timeout", pCallback, "");
            }
        });
    }

    /**
     * Shared failure reporter for logins. The onError handlers that call it all pass an empty msg,
     * and then the caller gets the localized login_failed string and no event is sent. A non-empty
     * msg is logged under eventName in three bundles keyed fb_message, af_message and
     * fire_message, and is then passed to onFail unchanged.
     */
    static void loginFailCommit(String eventName, HttpRequestCallback pCallback, String msg) {

        if (msg.isEmpty()) {
            pCallback.onFail(GMSDK.getActivity().getResources().getString(R.string.login_failed));
        } else {
            Bundle properties = new Bundle();
            properties.putString("fb_message", msg);
            Map<String, Object> eventValue = new HashMap<>();
            eventValue.put("af_message", msg);
            Bundle properties4Fire = new Bundle();
            properties4Fire.putString("fire_message", msg);
            AfFbEvent.doEvent(eventName, properties, eventValue, properties4Fire);
            pCallback.onFail(msg);
        }
        // The test toast appears only when an activity exists and ConfigManager reports auto-test
        // mode. It runs after onFail, so the caller has already been told.
        if (GMSDK.getActivity() != null) {
            if (ConfigManager.getInstance().autoTestStatus()) {
                ToastUtil.toast(GMSDK.getActivity(), "登录失败");
            }
        }
    }

    /**
     * Same shape as loginFailCommit, including the login_failed fallback, but with the bind toast
     * text. Callers choose it when EventUtils.isBind() is true and pass event names starting with
     * ownBind_.
     */
    static void bindFailCommit(String eventName, HttpRequestCallback pCallback, String msg) {

        if (msg.isEmpty()) {
            pCallback.onFail(GMSDK.getActivity().getResources().getString(R.string.login_failed));
        } else {
            Bundle properties = new Bundle();
            properties.putString("fb_message", msg);

            Map<String, Object> eventValue = new HashMap<>();
            eventValue.put("af_message", msg);
            Bundle properties4Fire = new Bundle();
            properties4Fire.putString("fire_message", msg);
            AfFbEvent.doEvent(eventName, properties, eventValue, properties4Fire);
            pCallback.onFail(msg);
        }
        if (GMSDK.getActivity() != null) {
            if (ConfigManager.getInstance().autoTestStatus()) {
                ToastUtil.toast(GMSDK.getActivity(), "绑定失败");
            }
        }
    }

    /**
     * Copies purchase and value flags from the reply into Config. Keys are read literally, so
     * fire_purchase_sev1.event is a single key that contains a dot, not a nested path. Each getter
     * throws on a missing key, which stops the chain: setters before that key have already run and
     * later ones keep their old values. Only onSuccess is overridden.
     */
    static void getUserStatistics(Map<String, String> params) {
        HttpProxy.post(params, null, new HttpRequestCallback() {
            @Override
            public void onSuccess(String response) {
                try {
                    SDKLog.d(TAG, "getUserStatistics result：" + response);
                    JSONObject object = new JSONObject(response);
                    if (object.getBoolean("status")) {
                        Config.getInstance().setFire_ltv_over_1(object.getBoolean("fire_ltv_over_1"));
                        Config.getInstance().setFire_ltv_over_2(object.getBoolean("fire_ltv_over_2"));
                        Config.getInstance().setFire_ltv_over_4(object.getBoolean("fire_ltv_over_4"));
                        Config.getInstance().setFire_paycnts_x2_over_2(object.getBoolean("fire_paycnts_x2_over_2"));
                        Config.getInstance().setFire_purchase_sev1(object.getBoolean("fire_purchase_sev1.event"));
                        Config.getInstance().setFire_purchase_sev1_value(object.getString("fire_purchase_sev1.value"));
                    }
                } catch (Exception e) {
                    SDKLog.e(TAG, "getUserStatistics Exception:" + e.getMessage());
                }
            }
        });
    }

    /**
     * Records 0 as the last login type before loginSuccCommit, so any later getLastLoginTypeStr
     * lookup sees it. Passes the fixed type guest with no account name.
     */
    static void fastlogin(String response, HttpRequestCallback callback) {
        SDKLog.d(TAG, "result：" + response);
        LoginInfoUtil.setLastLoginType(0);
        loginSuccCommit(response, "ownLogin_guest_success", "guest", "", callback);
    }

    /**
     * Token login. logType supplies the type string for event names and for the saved user. An
     * EventUtils login state of 1 selects the account-token branch, and each branch that sees 1
     * resets it to 0 so the next token login takes the auto branch.
     */
    static void doTokenLogin(final String logType, Map<String, String> params, Class pClass, final HttpRequestCallback pCallback) {
        HttpProxy.post(params, pClass, new HttpRequestCallback() {
            @Override
            public void onSuccess(String response) {
                tokenlogin(logType, response, pCallback);
            }

            @Override
            public void onFail(String msg) {
                // For any state other than 1 the event name embeds the stored last type string. If
                // getLastLoginTypeStr returns guest, for example, the event is
                // ownLogin_auto_guest_failure.
                if (EventUtils.getIntance().getGm_login_statue() != 1) {
                    loginFailCommit("ownLogin_auto_" + LoginInfoUtil.getLastLoginTypeStr() + "_failure", pCallback, msg);
                } else {
                    loginFailCommit("ownLogin_account_token_failure", pCallback, msg);
                    EventUtils.getIntance().setGm_login_statue(0);
                }
            }

            @Override
            public void onError(String msg) {
                SDKLog.e(TAG, "activite error..." + msg);
                if (EventUtils.getIntance().getGm_login_statue() != 1) {
                    loginFailCommit("ownLogin_auto_" + LoginInfoUtil.getLastLoginTypeStr() + "_timeout", pCallback, "");
                } else {
                    loginFailCommit("ownLogin_account_token_timeout", pCallback, "");
                    EventUtils.getIntance().setGm_login_statue(0);
                }
            }
        });
    }

    /**
     * Success half of token login. The login event with method auto is sent first, in all three
     * bundles and for both branches. The same state check as in doTokenLogin then picks the
     * success event name, and state 1 is cleared only after loginSuccCommit returns.
     */
    private static void tokenlogin(final String logType, String response, HttpRequestCallback pCallback) {
        Map<String, Object> eventValue = new HashMap<>();
        eventValue.put("login_method", "auto");
        Bundle properties = new Bundle();
        properties.putString("method", "auto");
        Bundle properties4Fire = new Bundle();
        properties4Fire.putString("login_method", "auto");

        AfFbEvent.doEventNew("af_login", "login", "login", eventValue, properties, properties4Fire);

        SDKLog.d(TAG, "result：" + response);
        if (EventUtils.getIntance().getGm_login_statue() != 1) {
            loginSuccCommit(response, "ownLogin_auto_" + logType + "_success", logType, "", pCallback);
        } else {
            if (GMSDK.getActivity() != null) {
                if (ConfigManager.getInstance().autoTestStatus()) {
                    ToastUtil.toast(GMSDK.getActivity(), "登录成功");
                }
            }
            loginSuccCommit(response, "ownLogin_account_token_success", logType, "", pCallback);
            EventUtils.getIntance().setGm_login_statue(0);
        }
    }

    /**
     * Login or bind, depending on EventUtils.isBind(), which picks the failure event names. Unlike
     * doTwitterLogin, doLINELogin and doGoogleLogin, this method forwards pClass to the post.
     */
    static void doFacebookLogin(Map<String, String> params, Class pClass, final HttpRequestCallback pCallback) {
        HttpProxy.post(params, pClass, new HttpRequestCallback() {
            @Override
            public void onSuccess(String response) {
                facebooklogin(response, pCallback);
                // The bind event goes out after facebooklogin, so by then loginSuccCommit has
                // already run saveUser.
                if (EventUtils.getIntance().isBind()) {
                    AfFbEvent.doEventBind("facebook");
                }
            }

            @Override
            public void onFail(String msg) {
                if (EventUtils.getIntance().isBind()) {
                    bindFailCommit("ownBind_facebook_failure", pCallback, msg);
                } else {
                    loginFailCommit("ownLogin_facebook_failure", pCallback, msg);
                }
            }

            @Override
            public void onError(String msg) {
                if (EventUtils.getIntance().isBind()) {
                    bindFailCommit("ownBind_facebook_timeout", pCallback, "");
                } else {
                    loginFailCommit("ownLogin_facebook_timeout", pCallback, "");
                }
            }
        });
    }

    /**
     * Writes last login type 3 first. On the bind path the type string given to loginSuccCommit is
     * read back through getLastLoginTypeStr, so it depends on the value just written. The login
     * path passes the literal facebook.
     */
    private static void facebooklogin(String response, HttpRequestCallback callback) {
        LoginInfoUtil.setLastLoginType(3);
        if (EventUtils.getIntance().isBind()) {
            loginSuccCommit(response, "", LoginInfoUtil.getLastLoginTypeStr(), "", callback);
            if (GMSDK.getActivity() != null) {
                if (ConfigManager.getInstance().autoTestStatus()) {
                    ToastUtil.toast(GMSDK.getActivity(), "绑定成功");
                }
            }
        } else {
            loginSuccCommit(response, "ownLogin_facebook_success", "facebook", "", callback);
            if (GMSDK.getActivity() != null) {
                if (ConfigManager.getInstance().autoTestStatus()) {
                    ToastUtil.toast(GMSDK.getActivity(), "登录成功");
                }
            }
        }
    }

    /**
     * Same bind/login split as doFacebookLogin, except that the bind event is sent from inside
     * twitterlogin.
     */
    static void doTwitterLogin(Map<String, String> params, Class pClass, final HttpRequestCallback pCallback) {
        HttpProxy.post(params, null, new HttpRequestCallback() {
            @Override
            public void onSuccess(String response) {
                twitterlogin(response, pCallback);
            }

            @Override
            public void onFail(String msg) {
                if (EventUtils.getIntance().isBind()) {
                    bindFailCommit("ownBind_twitter_failure", pCallback, msg);
                } else {
                    loginFailCommit("ownLogin_twitter_failure", pCallback, msg);
                }
            }

            @Override
            public void onError(String msg) {
                if (EventUtils.getIntance().isBind()) {
                    bindFailCommit("ownBind_twitter_timeout", pCallback, "");
                } else {
                    loginFailCommit("ownLogin_twitter_timeout", pCallback, "");
                }
            }
        });
    }

    /**
     * Records type 5 and otherwise mirrors facebooklogin. On the bind path doEventBind runs
     * between loginSuccCommit and the test toast.
     */
    private static void twitterlogin(String response, HttpRequestCallback pCallback) {
        LoginInfoUtil.setLastLoginType(5);
        if (EventUtils.getIntance().isBind()) {
            loginSuccCommit(response, "", LoginInfoUtil.getLastLoginTypeStr(), "", pCallback);
            AfFbEvent.doEventBind("twitter");
            if (GMSDK.getActivity() != null) {
                if (ConfigManager.getInstance().autoTestStatus()) {
                    ToastUtil.toast(GMSDK.getActivity(), "绑定成功");
                }
            }
        } else {
            loginSuccCommit(response, "ownLogin_twitter_success", "twitter", "", pCallback);
            if (GMSDK.getActivity() != null) {
                if (ConfigManager.getInstance().autoTestStatus()) {
                    ToastUtil.toast(GMSDK.getActivity(), "登录成功");
                }
            }
        }
    }

    /**
     * Same split as doFacebookLogin; the bind event follows linelogin.
     */
    static void doLINELogin(Map<String, String> params, Class pClass, final HttpRequestCallback pCallback) {
        HttpProxy.post(params, null, new HttpRequestCallback() {
            @Override
            public void onSuccess(String response) {
                linelogin(response, pCallback);
                if (EventUtils.getIntance().isBind()) {
                    AfFbEvent.doEventBind("line");
                }
            }

            @Override
            public void onFail(String msg) {
                if (EventUtils.getIntance().isBind()) {
                    bindFailCommit("ownBind_line_failure", pCallback, msg);
                } else {
                    loginFailCommit("ownLogin_line_failure", pCallback, msg);
                }
            }

            @Override
            public void onError(String msg) {
                if (EventUtils.getIntance().isBind()) {
                    bindFailCommit("ownBind_line_timeout", pCallback, "");
                } else {
                    loginFailCommit("ownLogin_line_timeout", pCallback, "");
                }
            }
        });
    }

    /**
     * Records type 2 and mirrors facebooklogin with the line event name and type string.
     */
    private static void linelogin(String response, HttpRequestCallback callback) {
        LoginInfoUtil.setLastLoginType(2);
        if (EventUtils.getIntance().isBind()) {
            loginSuccCommit(response, "", LoginInfoUtil.getLastLoginTypeStr(), "", callback);
            if (GMSDK.getActivity() != null) {
                if (ConfigManager.getInstance().autoTestStatus()) {
                    ToastUtil.toast(GMSDK.getActivity(), "绑定成功");
                }
            }
        } else {
            loginSuccCommit(response, "ownLogin_line_success", "line", "", callback);
            if (GMSDK.getActivity() != null) {
                if (ConfigManager.getInstance().autoTestStatus()) {
                    ToastUtil.toast(GMSDK.getActivity(), "登录成功");
                }
            }
        }
    }

    /**
     * Login or bind. Its failure handlers bypass loginFailCommit and bindFailCommit and log no
     * event. They show the matching test toast, notify the caller themselves and then send code
     * 112 with ACTION_LOGIN_FAILED through UserControl.
     */
    static void doGoogleLogin(Map<String, String> params, Class pClass, final HttpRequestCallback pCallback) {
        HttpProxy.post(params, null, new HttpRequestCallback() {
            @Override
            public void onSuccess(String response) {
                googlelogin(response, pCallback);
                if (EventUtils.getIntance().isBind()) {
                    AfFbEvent.doEventBind("google");
                }
            }

            @Override
            public void onFail(String msg) {
                Bundle properties = new Bundle();
                properties.putString("fb_message", msg);
                Map<String, Object> eventValue = new HashMap<>();
                eventValue.put("af_message", msg);
                Bundle properties4Fire = new Bundle();
                properties4Fire.putString("fire_message", msg);
                if (EventUtils.getIntance().isBind()) {
                    if (GMSDK.getActivity() != null) {
                        if (ConfigManager.getInstance().autoTestStatus()) {
                            ToastUtil.toast(GMSDK.getActivity(), "绑定失败");
                        }
                    }
                } else {
                    if (GMSDK.getActivity() != null) {
                        if (ConfigManager.getInstance().autoTestStatus()) {
                            ToastUtil.toast(GMSDK.getActivity(), "登录失败");
                        }
                    }
                }
                pCallback.onFail(msg);
                UserControl.sendMsg(112, "ACTION_LOGIN_FAILED");
            }

            @Override
            public void onError(String msg) {
                if (EventUtils.getIntance().isBind()) {
                    if (GMSDK.getActivity() != null) {
                        if (ConfigManager.getInstance().autoTestStatus()) {
                            ToastUtil.toast(GMSDK.getActivity(), "绑定失败");
                        }
                    }
                } else {
                    if (GMSDK.getActivity() != null) {
                        if (ConfigManager.getInstance().autoTestStatus()) {
                            ToastUtil.toast(GMSDK.getActivity(), "登录失败");
                        }
                    }
                }
                // onError swaps the transport message for the localized login_failed text; the raw
                // msg only reaches the log.
                pCallback.onFail(GMSDK.getActivity().getResources().getString(R.string.login_failed));
                SDKLog.e(TAG, "activite error..." + msg);
                UserControl.sendMsg(112, "ACTION_LOGIN_FAILED");
            }
        });
    }

    /**
     * This login does not update the last login type. It passes a fixed type string and an empty
     * event name to loginSuccCommit. Both failure paths send code 112 with ACTION_LOGIN_FAILED
     * after notifying the caller, and onError uses the localized login_failed text.
     */
    static void doQooLogin(Map<String, String> params, Class pClass, final HttpRequestCallback pCallback) {
        HttpProxy.post(params, null, new HttpRequestCallback() {
            @Override
            public void onSuccess(String response) {
                loginSuccCommit(response, "", "qooapp", "", pCallback);
            }

            @Override
            public void onFail(String msg) {
                pCallback.onFail(msg);
                UserControl.sendMsg(112, "ACTION_LOGIN_FAILED");
            }

            @Override
            public void onError(String msg) {
                pCallback.onFail(GMSDK.getActivity().getResources().getString(R.string.login_failed));
                SDKLog.e(TAG, "activite error..." + msg);
                UserControl.sendMsg(112, "ACTION_LOGIN_FAILED");
            }
        });
    }

    /**
     * Requests the platform balance through GmHttpManager and keeps only the VIP level, parsed to
     * an int for Config ("3" becomes 3). It then calls AiHelpManager.updateUserInfo with six "0"
     * strings. A null info or null level leaves Config unchanged. saveUser and accountbind call
     * this after each user save.
     */
    static void getUserVipLevel() {
        GmHttpManager.getAccountPlatBalance(new HttpRequestCallback() {
            @Override
            public void onSuccessObj(Object response) {
                super.onSuccessObj(response);
                AccountPlatBalanceInfo info = (AccountPlatBalanceInfo) response;
                if (info != null && info.getVipLevel() != null) {
                    Config.getInstance().setGmVipLevel(Integer.parseInt(info.getVipLevel()));
                    AiHelpManager.updateUserInfo("0", "0", "0", "0", "0", "0");
                }
            }
        });
    }

    /**
     * Central success path for logins. saveUser stores the user first, then retention and
     * registration reporting run, then sendLoginSuccCallBack notifies the caller, and the
     * agreement dialog comes last. A JSONException from this method's own steps becomes onFail
     * with its message. Any other exception is only logged, so the caller may hear nothing.
     */
    static void loginSuccCommit(String response, String eventName, String loginType, String accountName, HttpRequestCallback callback) {
        try {
            Log.i(TAG, "loginSuccCommit");
            JSONObject jsonObject = new JSONObject(response);
            String uid = "";
            if (jsonObject.has("uid")) {
                uid = jsonObject.getString("uid");
            }

            // 保存用户登录信息
            saveUser(response, loginType, accountName);

            // days and new_user are read with getInt and getBoolean, which throw when the key is
            // missing. The response must carry both, or the caller gets onFail instead of success.
            if (jsonObject.getInt("days") != 0) {
                // Nonzero counts go to doAppflyerLeft, where only 2, 3 and 7 produce an event.
                doAppflyerLeft(jsonObject.getInt("days"));
            }
            // A new user triggers the registration-type lookup with null params, which hands the
            // work to GmHttpManager.doGetLoginTypeAndEvent.
            if (jsonObject.getBoolean("new_user")) {
                doGetLoginTypeAndEvent(null);
            }

            // close_type and close_remark are optional and default to empty strings. Only a
            // close_type of "1" changes the outcome in sendLoginSuccCallBack.
            String close_type = "";
            if (jsonObject.has("close_type")) {
                close_type = jsonObject.getString("close_type");
            }
            String close_remark = "";
            if (jsonObject.has("close_remark")) {
                close_remark = jsonObject.getString("close_remark");
            }
            // saveUser has already stored the user in Config, and sendLoginSuccCallBack reads the
            // uid from there for the real-name check. This call must therefore stay after
            // saveUser. The token and uid lookups throw if either key is missing, and the caller
            // then gets onFail from the catch below.
            sendLoginSuccCallBack(jsonObject.getString("token"), jsonObject.getString("uid"), close_type, close_remark, response, callback);

            // The dialog shows only when Config enables the popup and the reply marks a new user;
            // optBoolean defaults to false, so a missing key never shows it. This step also runs
            // after a closed-account result, because sendLoginSuccCallBack returns normally in
            // that case.
            if (Config.getInstance().isEnable_agreement_popup()) {
                Log.i(TAG, "isEnable_agreement_popup:" + Config.getInstance().isEnable_agreement_popup());
                Log.i("xlftest", "new_user:" + jsonObject.optBoolean("new_user", false));
                if (jsonObject.optBoolean("new_user", false)) {
                    new AgreementDialog(GMSDK.getActivity()).show();
                }
            }

        } catch (JSONException e) {
            // String.valueOf turns a null exception message into the text null rather than passing
            // null to onFail.
            SDKLog.e(TAG, "activite error...", e);
            callback.onFail(String.valueOf(e.getMessage()));
        } catch (Exception e) {
            // Runtime errors, including ones raised from inside the caller's callbacks, end here
            // and are only logged.
            SDKLog.e(TAG, "activite error...", e);
        }
    }

    /**
     * 保存用户登录信息
     *
     * @param response
     */
    static void saveUser(String response, String loginType, String accountName) {
        // Builds a new User from the reply. token, uid, nickname and face are required, and a
        // missing one throws into the catch before Config or the file store is touched, which
        // leaves the previous user in place. face is stored through setSid, and lastTime is the
        // current epoch time in milliseconds as a decimal string.
        try {
            JSONObject jsonObject = new JSONObject(response);
            User pUser = new User();
            pUser.setToken(jsonObject.getString("token"));
            pUser.setUid(jsonObject.getString("uid"));
            pUser.setNickname(jsonObject.getString("nickname"));
            pUser.setSid(jsonObject.getString("face"));
            pUser.setLastTime(new Date().getTime() + "");
            // Only a non-empty loginType is written to the User. The password flows pass empty
            // strings, so their new User carries no login type.
            if (StringUtils.isEmpty(loginType)) {
                loginType = LoginInfoUtil.getLastLoginTypeStr();
            } else {
                pUser.setLoginType(loginType);
            }
            // paid and close_type are optional, and absent keys leave the User's defaults.
            if (jsonObject.has("paid")) {
                pUser.setPaid(jsonObject.getBoolean("paid"));
            }
            //账号是否关闭
            if (jsonObject.has("close_type")) {
                String close_type = jsonObject.getString("close_type");
                pUser.setClose_type(close_type);
            }
            // accountName is set only when non-empty, which among the callers here means account
            // login and register.
            if (!StringUtils.isEmpty(accountName)) {
                pUser.setAccountName(accountName);
            }
            //AppflyerBase 帐号设置
            AppsFlyerLib.getInstance().setCustomerUserId(jsonObject.getString("uid"));
            // The user reaches Config before the file store and before the VIP lookup starts.
            // sendLoginSuccCallBack relies on this when it reads the uid from Config.
            Config.getInstance().setmUser(pUser);
            FileUserInfoManager.getInstance().saveUser(pUser);

            getUserVipLevel();
        } catch (Exception e) {
            // Failures are logged and swallowed, so callers such as loginSuccCommit carry on with
            // whatever user Config already held.
            SDKLog.e(TAG, "activite error...", e);
        }
    }

    /**
     * Records type 1, then follows the same bind/login split as facebooklogin.
     */
    private static void googlelogin(String response, HttpRequestCallback callback) {
        LoginInfoUtil.setLastLoginType(1);
        if (EventUtils.getIntance().isBind()) {
            loginSuccCommit(response, "", LoginInfoUtil.getLastLoginTypeStr(), "", callback);
            if (GMSDK.getActivity() != null) {
                if (ConfigManager.getInstance().autoTestStatus()) {
                    ToastUtil.toast(GMSDK.getActivity(), "绑定成功");
                }
            }
        } else {
            loginSuccCommit(response, "ownLogin_google_success", "google", "", callback);
            if (GMSDK.getActivity() != null) {
                if (ConfigManager.getInstance().autoTestStatus()) {
                    ToastUtil.toast(GMSDK.getActivity(), "登录成功");
                }
            }
        }
    }

    /**
     * Sends the registration event for the given type string; called once the registration-type
     * lookup reports success.
     */
    private static void doAppflyerRegist(String type) {
        SDKLog.e(TAG, "上报注册方式");
        //上报注册方式
        AfFbEvent.doEventReg(type);
    }

    /**
     * Maps the days count from the reply to one event name, used for all three analytics targets.
     * Each of 2, 3 and 7 has its own name; any other value, for example 5, sends nothing.
     */
    private static void doAppflyerLeft(int days) {
        //上报日参与
        switch (days) {
            case 2:
                AfFbEvent.doEventNew("nextday_left", "nextday_left", "nextday_left", null);
                break;
            case 3:
                AfFbEvent.doEventNew("thirdday_left", "thirdday_left", "thirdday_left", null);
                break;
            case 7:
                AfFbEvent.doEventNew("sevenday_left", "sevenday_left", "sevenday_left", null);
                break;
            default:
                break;
        }
    }

    /**
     * Fetches login types for a caller. With status true, Gson parses the whole reply into a
     * LoginTypeBean, which is stored in Config, and the raw reply goes to onSuccess. With status
     * false, the entire body, not an errortext field, goes to onFail. A parse error gives onFail
     * with an empty string. Every forward checks for a null callback, so null is accepted.
     */
    static void doGetLastLoginType(Map<String, String> params, Class clazz, final HttpRequestCallback httpRequestCallback) {
        HttpProxy.post(params, null, new HttpRequestCallback() {
            @Override
            public void onSuccess(String response) {
                try {
                    SDKLog.d(TAG, "doGetLastLoginType result：" + response);
                    JSONObject jsonObject = new JSONObject(response);
                    if (jsonObject.getBoolean("status")) {
                        LoginTypeBean bean = GsonUtil.parseJsonWithGson(response, LoginTypeBean.class);
                        Config.getInstance().setmLoginTypeBean(bean);
                        if (httpRequestCallback != null) {
                            httpRequestCallback.onSuccess(response);
                        }
                    } else {
                        if (httpRequestCallback != null) {
                            httpRequestCallback.onFail(response);
                        }
                    }
                } catch (Exception e) {
                    SDKLog.e(TAG, "activite error...", e);
                    if (httpRequestCallback != null) {
                        httpRequestCallback.onFail("");
                    }
                }
            }

            @Override
            public void onFail(String msg) {
                if (httpRequestCallback != null) {
                    httpRequestCallback.onFail(msg);
                }
            }
        });
    }

    /**
     * Refreshes the stored LoginTypeBean. Null params hand the work to
     * GmHttpManager.doGetLoginType. Otherwise the post runs here, and a failure, a false status or
     * a parse error all leave Config as it was without telling anyone.
     */
    static void doGetLoginType(Map<String, String> params) {

        if (params == null) {
            GmHttpManager.doGetLoginType();
        } else {
            HttpProxy.post(params, null, new HttpRequestCallback() {
                @Override
                public void onSuccess(String response) {
                    try {
                        SDKLog.d(TAG, "doGetLoginType result：" + response);
                        JSONObject jsonObject = new JSONObject(response);
                        if (jsonObject.getBoolean("status")) {
                            LoginTypeBean bean = GsonUtil.parseJsonWithGson(response, LoginTypeBean.class);
                            Config.getInstance().setmLoginTypeBean(bean);
                        }
                    } catch (Exception e) {
                        SDKLog.e(TAG, "activite error...", e);
                    }
                }

                @Override
                public void onFail(String msg) {

                }
            });
        }
    }

    /**
     * Same null/non-null split as doGetLoginType. On success it stores the login_type string in
     * Config and reports it as the registration event.
     */
    static void doGetLoginTypeAndEvent(Map<String, String> params) {

        if (params == null) {
            GmHttpManager.doGetLoginTypeAndEvent();
        } else {
            HttpProxy.post(params, null, new HttpRequestCallback() {
                @Override
                public void onSuccess(String response) {
                    try {
                        SDKLog.d(TAG, "doGetLoginTypeAndEvent result：" + response);
                        JSONObject jsonObject = new JSONObject(response);
                        if (jsonObject.getBoolean("status")) {
                            SDKLog.e(TAG, "获取注册方式成功");
                            String login_type = jsonObject.getString("login_type");
                            Config.getInstance().setLoginType(login_type);
                            doAppflyerRegist(login_type);
                        }
                    } catch (Exception e) {
                        SDKLog.e(TAG, "activite error...", e);
                    }
                }

                @Override
                public void onFail(String msg) {

                }
            });
        }
    }

    /**
     * 获取注册登录方式
     */
    static void doGetLoginType(Map<String, String> params, final HttpRequestCallback httpRequestCallback) {

        // Overload that reports the login_type string rather than the bean. With status true the
        // string is stored in Config and passed to onSuccess, so a login_type of account arrives
        // as the string account. A false status and a parse error both produce the fixed text
        // NetWork Error. The callback is used without a null check, so it must be non-null.
        HttpProxy.post(params, null, new HttpRequestCallback() {
            @Override
            public void onSuccess(String response) {
                try {
                    SDKLog.d(TAG, "doGetLoginTypeAndEvent result：" + response);
                    JSONObject jsonObject = new JSONObject(response);
                    if (jsonObject.getBoolean("status")) {
                        String login_type = jsonObject.getString("login_type");
                        Config.getInstance().setLoginType(login_type);
                        httpRequestCallback.onSuccess(login_type);
                    } else {
                        httpRequestCallback.onFail("NetWork Error");
                    }
                } catch (Exception e) {
                    httpRequestCallback.onFail("NetWork Error");
                    SDKLog.e(TAG, "activite error...", e);
                }
            }

            @Override
            public void onFail(String msg) {
                httpRequestCallback.onFail(msg);
            }
        });
    }

    /**
     * Account registration. params is passed on to register so it can read user_name once the
     * reply arrives. isBind suppresses the retention and new-user events there.
     */
    static void doRegister(final boolean isBind, Map<String, String> params, Class pClass, final HttpRequestCallback pCallback) {
        HttpProxy.post(params, pClass, new HttpRequestCallback() {
            @Override
            public void onSuccess(String response) {
                register(isBind, response, params, pCallback);
            }

            @Override
            public void onFail(String msg) {
                pCallback.onFail(msg);
                SDKLog.e(TAG, "activite error..." + msg);
            }
        });
    }

    /**
     * Records type 4. On status true it saves the user with type account and the posted user_name,
     * then refreshes login types. Outside bind it reports the retention and new-user events, and
     * then onSuccess gets the raw reply. days and new_user are read only when isBind is false, so
     * a bind reply may omit them. Any exception ends in onFail with the localized login_failed
     * text, even one raised after saveUser has run.
     */
    private static void register(boolean isBind, String response, Map<String, String> params, HttpRequestCallback callback) {
        try {
            LoginInfoUtil.setLastLoginType(4);
            JSONObject result = new JSONObject(response);
            if (result.getBoolean("status")) {
                saveUser(response, "account", params.get("user_name"));
                doGetLoginType(null);
                if (!isBind) {
                    if (result.getInt("days") != 0) {
                        doAppflyerLeft(result.getInt("days"));
                    }
                    if (result.getBoolean("new_user")) {
                        doGetLoginTypeAndEvent(null);
                    }
                }
                callback.onSuccess(response);
            } else {
                // With status false, errortext is required: if it is missing, getString throws and
                // the catch sends login_failed instead.
                int errorno = 0;
                if (result.has("errorno")) {
                    errorno = result.getInt("errorno");
                }
                callback.onFail(result.getString("errortext"));
            }
        } catch (Exception e) {
            callback.onFail(GMSDK.getActivity().getResources().getString(R.string.login_failed));
            SDKLog.e(TAG, "activite error...", e);
        }
    }

    /**
     * Account login. params is final so onSuccess can pass user_name on to accountLogin. On
     * failure, code 112 goes out through sendLoginFaildCallBack before the caller's onFail.
     */
    static void doAccountLogin(final Map<String, String> params, Class pClass, final HttpRequestCallback pCallback) {
        HttpProxy.post(params, pClass, new HttpRequestCallback() {
            @Override
            public void onSuccess(String response) {
                accountLogin(params, response, pCallback);
            }

            @Override
            public void onFail(String msg) {
                if (GMSDK.getActivity() != null) {
                    if (ConfigManager.getInstance().autoTestStatus()) {
                        ToastUtil.toast(GMSDK.getActivity(), "登陆失败");
                    }
                }
                sendLoginFaildCallBack(msg);
                pCallback.onFail(msg);
                SDKLog.e(TAG, "activite error..." + msg);
            }
        });
    }

    /**
     * Records type 4 and refreshes login types before loginSuccCommit, which stores user_name as
     * the account name.
     */
    private static void accountLogin(Map<String, String> params, String response, HttpRequestCallback callback) {
        LoginInfoUtil.setLastLoginType(4);
        doGetLoginType(null);
        loginSuccCommit(response, "ownLogin_account_success", "account", params.get("user_name"), callback);
    }

    /**
     * Binds through HttpProxy.bindPost rather than post. On failure the caller simply gets msg.
     */
    static void doAccountBind(final String openCode, Map<String, String> params, Class pClass, final HttpRequestCallback pCallback) {
        HttpProxy.bindPost(params, pClass, new HttpRequestCallback() {

            @Override
            public void onSuccess(String response) {
                accountbind(openCode, response, pCallback);
            }

            @Override
            public void onFail(String msg) {
                pCallback.onFail(msg);
                SDKLog.e(TAG, "activite error..." + msg);
                String bindType = "ownBind_" + openCode + "_timeout";
            }
        });
    }

    /**
     * With status true the caller's onSuccess fires first, before the reply becomes a User. Errors
     * in that inner step are only logged, after the caller has already seen success. The user is
     * saved to Config and the file store, and then a bind summary goes out as code 701. status
     * false forwards errortext, and a reply that is not JSON or lacks status sends the exception
     * message.
     */
    private static void accountbind(String openCode, String response, HttpRequestCallback callback) {
        JSONObject result = null;
        try {
            result = new JSONObject(response);
            if (result.getBoolean("status")) {
                callback.onSuccess(response);
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    User pUser = new User();
                    pUser.setToken(jsonObject.getString("token"));
                    pUser.setUid(jsonObject.getString("uid"));
                    pUser.setNickname(jsonObject.getString("nickname"));
                    pUser.setSid(jsonObject.getString("face"));
                    pUser.setLastTime(new Date().getTime() + "");
                    String loginType = LoginInfoUtil.getLastLoginTypeStr();
                    if (jsonObject.has("paid")) {
                        pUser.setPaid(jsonObject.getBoolean("paid"));
                    }
                    //账号是否关闭
                    if (jsonObject.has("close_type")) {
                        String close_type = jsonObject.getString("close_type");
                        pUser.setClose_type(close_type);
                    }
                    AppsFlyerLib.getInstance().setCustomerUserId(jsonObject.getString("uid"));
                    Config.getInstance().setmUser(pUser);
                    FileUserInfoManager.getInstance().saveUser(pUser);

                    getUserVipLevel();
                    // All five bind fields are required. If open_nickname is missing, for example,
                    // the throw comes after the user is already saved, and no 701 callback is
                    // sent.
                    JSONObject bindInfo = new JSONObject();
                    bindInfo.put("uid", jsonObject.getString("uid"));
                    bindInfo.put("token", jsonObject.getString("token"));
                    bindInfo.put("open_nickname", jsonObject.getString("open_nickname"));
                    bindInfo.put("open_face", jsonObject.getString("open_face"));
                    bindInfo.put("open_sex", jsonObject.getString("open_sex"));

                    // change_account becomes the string 1 only when the key is present and true;
                    // false and absent both give 0.
                    if (jsonObject.has("change_account")) {
                        if (jsonObject.getBoolean("change_account")) {
                            bindInfo.put("change_account", "1");
                        } else {
                            bindInfo.put("change_account", "0");
                        }
                    } else {
                        bindInfo.put("change_account", "0");
                    }
                    CallBackManager.makeCallBack(701, bindInfo);
                } catch (Exception e) {
                    SDKLog.e(TAG, "activite error...", e);
                }
            } else {
                callback.onFail(result.getString("errortext"));
            }
        } catch (Exception e) {
            callback.onFail(e.getMessage());
            SDKLog.e(TAG, "activite error...", e);
        }
    }

    /**
     * Password reset. On status true the reply is saved as the user with empty type and account
     * name, so neither is set on the new User, and onSuccess then gets the raw reply. pClass is
     * forwarded, but only the string onSuccess is overridden.
     */
    static void doForgetPass(Map<String, String> params, Class pClass, final HttpRequestCallback callback) {
        HttpProxy.post(params, pClass, new HttpRequestCallback() {
            @Override
            public void onSuccess(String response) {
                try {
                    JSONObject result = new JSONObject(response);
                    if (result.getBoolean("status")) {
                        saveUser(response, "", "");
                        callback.onSuccess(response);
                    } else {
                        callback.onFail(result.getString("errortext"));
                    }
                } catch (Exception e) {
                    callback.onFail(e.getMessage());
                }
            }

            @Override
            public void onFail(String msg) {
                callback.onFail(msg);
            }
        });
    }

    /**
     * Same handling as doForgetPass, but public and posting with no response class.
     */
    public static void changePassword(Map<String, String> params, final HttpRequestCallback callback) {
        HttpProxy.post(params, null, new HttpRequestCallback() {
            @Override
            public void onSuccess(String response) {
                try {
                    JSONObject result = new JSONObject(response);
                    if (result.getBoolean("status")) {
                        saveUser(response, "", "");
                        callback.onSuccess(response);
                    } else {
                        callback.onFail(result.getString("errortext"));
                    }
                } catch (Exception e) {
                    callback.onFail(e.getMessage());
                }
            }

            @Override
            public void onFail(String msg) {
                callback.onFail(msg);
            }
        });
    }

    /**
     * Checks status and forwards either the raw reply or errortext; nothing is stored.
     */
    static void getDevicePayInfo(Map<String, String> params, Class pClass, final HttpRequestCallback callback) {
        HttpProxy.post(params, pClass, new HttpRequestCallback() {
            @Override
            public void onSuccess(String response) {
                try {
                    JSONObject result = new JSONObject(response);
                    if (result.getBoolean("status")) {
                        callback.onSuccess(response);
                    } else {
                        callback.onFail(result.getString("errortext"));
                    }
                } catch (Exception e) {
                    callback.onFail(e.getMessage());
                }
            }

            @Override
            public void onFail(String msg) {
                callback.onFail(msg);
            }
        });
    }

    /**
     * Typed variant: the reply arrives as an object through onSuccessObj and is cast to
     * QuestionTotalInfo. A wrong type or a null object throws inside the try and reaches the
     * caller as onFail with the exception message. status true passes the same object on; false
     * passes its errortext.
     */
    static void getQuestionTotal(Map<String, String> params, Class pClass, final HttpRequestCallback callback) {
        HttpProxy.post(params, pClass, new HttpRequestCallback() {
            @Override
            public void onSuccessObj(Object response) {
                try {
                    QuestionTotalInfo result = (QuestionTotalInfo) response;

                    if (result.status) {
                        callback.onSuccessObj(result);
                    } else {
                        callback.onFail(result.errortext);
                    }
                } catch (Exception e) {
                    callback.onFail(e.getMessage());
                }
            }

            @Override
            public void onFail(String msg) {
                callback.onFail(msg);
            }
        });
    }

    /**
     * Same cast-and-check pattern with CommonProblemsInfo.
     */
    static void getQuestionComment(Map<String, String> params, Class pClass, final HttpRequestCallback callback) {
        HttpProxy.post(params, pClass, new HttpRequestCallback() {
            @Override
            public void onSuccessObj(Object response) {
                try {
                    CommonProblemsInfo result = (CommonProblemsInfo) response;

                    if (result.status) {
                        callback.onSuccessObj(result);
                    } else {
                        callback.onFail(result.errortext);
                    }
                } catch (Exception e) {
                    callback.onFail(e.getMessage());
                }
            }

            @Override
            public void onFail(String msg) {
                callback.onFail(msg);
            }
        });
    }

    /**
     * Same cast-and-check pattern with CommonProblemsSecondInfo.
     */
    static void getQuestionCommentSecond(Map<String, String> params, Class pClass, final HttpRequestCallback callback) {
        HttpProxy.post(params, pClass, new HttpRequestCallback() {
            @Override
            public void onSuccessObj(Object response) {
                try {
                    CommonProblemsSecondInfo result = (CommonProblemsSecondInfo) response;

                    if (result.status) {
                        callback.onSuccessObj(result);
                    } else {
                        callback.onFail(result.errortext);
                    }
                } catch (Exception e) {
                    callback.onFail(e.getMessage());
                }
            }

            @Override
            public void onFail(String msg) {
                callback.onFail(msg);
            }
        });
    }

    /**
     * Same cast-and-check pattern with AccountPlatBalanceInfo.
     */
    static void getAccountPlatBalance(Map<String, String> params, Class pClass, final HttpRequestCallback callback) {
        HttpProxy.post(params, pClass, new HttpRequestCallback() {
            @Override
            public void onSuccessObj(Object response) {
                try {
                    AccountPlatBalanceInfo result = (AccountPlatBalanceInfo) response;

                    if (result.status) {
                        callback.onSuccessObj(result);
                    } else {
                        callback.onFail(result.errortext);
                    }
                } catch (Exception e) {
                    callback.onFail(e.getMessage());
                }
            }

            @Override
            public void onFail(String msg) {
                callback.onFail(msg);
            }
        });
    }

    /**
     * Same cast-and-check pattern with RoleListInfo.
     */
    static void getRoleList(Map<String, String> params, Class pClass, final HttpRequestCallback callback) {
        HttpProxy.post(params, pClass, new HttpRequestCallback() {
            @Override
            public void onSuccessObj(Object response) {
                try {
                    RoleListInfo result = (RoleListInfo) response;

                    if (result.status) {
                        callback.onSuccessObj(result);
                    } else {
                        callback.onFail(result.errortext);
                    }
                } catch (Exception e) {
                    callback.onFail(e.getMessage());
                }
            }

            @Override
            public void onFail(String msg) {
                callback.onFail(msg);
            }
        });
    }

    /**
     * Same cast-and-check pattern with OrderInfo.
     */
    static void getOrderList(Map<String, String> params, Class pClass, final HttpRequestCallback callback) {
        HttpProxy.post(params, pClass, new HttpRequestCallback() {
            @Override
            public void onSuccessObj(Object response) {
                try {
                    OrderInfo result = (OrderInfo) response;

                    if (result.status) {
                        callback.onSuccessObj(result);
                    } else {
                        callback.onFail(result.errortext);
                    }
                } catch (Exception e) {
                    callback.onFail(e.getMessage());
                }
            }

            @Override
            public void onFail(String msg) {
                callback.onFail(msg);
            }
        });
    }

    //problemCenter interface

    static void getCategoryProblem(Map<String, String> params, Class pClass, HttpRequestCallback callback) {

        // FAQ requests use HttpProxy's feedback helpers with relative paths: GET for the list and
        // POST for clicks. The caller's callback receives the result directly, with no status
        // check here.
        HttpProxy.get4Feedback("/api/faq/list", params, pClass, callback);

    }

    static void faqClick(Map<String, String> params, Class pClass, HttpRequestCallback callback) {

        HttpProxy.post4Feedback("/api/faq/click", params, pClass, callback);

    }

    //Feedback interface

    public static void createFeedback(Map<String, String> params, List<File> imgs, HttpRequestCallback callback) {

        // Create and reply both upload the image files together with the form params and pass no
        // response class.
        HttpProxy.upload4FeedbackFile("/api/feedback/create", params, null, callback, imgs);

    }

    public static void postFeedbackReply(Map<String, String> params, List<File> imgs, HttpRequestCallback callback) {

        HttpProxy.upload4FeedbackFile("/api/feedback/reply", params, null, callback, imgs);
    }

    /**
     * Posted with no response class. The later feedback calls name MessageInfo, FeedbackListInfo
     * or FeedbackDetailInfo as the class to parse into.
     */
    public static void feedbackIgnore(Map<String, String> params, HttpRequestCallback callback) {

        HttpProxy.post4Feedback("/api/feedback/ignore", params, null, callback);
    }

    public static void pollNewMessage(Map<String, String> params, HttpRequestCallback callback) {

        HttpProxy.post4Feedback("/api/poll", params, MessageInfo.class,
            callback);
    }

    public static void getUserFeedbackList(Map<String, String> params, HttpRequestCallback callback){

        HttpProxy.post4Feedback("/api/feedback/list", params, FeedbackListInfo.class,
                callback);


    }

    public static void getFeedbackDetail(Map<String, String> params, HttpRequestCallback callback){

        // Detail uses GET, while the list above is posted.
        HttpProxy.get4Feedback("/api/feedback/detail", params, FeedbackDetailInfo.class, callback);


    }

    /**
     * Fire and forget: both handlers are empty, so nothing reaches pCallback.
     */
    static void doHeartBeat(Map<String, String> params, Class pClass, final HttpRequestCallback pCallback) {
        HttpProxy.post(params, pClass, new HttpRequestCallback() {
            @Override
            public void onSuccessObj(Object response) {

            }

            @Override
            public void onFail(String msg) {

            }
        });
    }

    /**
     * Final step of loginSuccCommit. A close_type of "1" marks a closed account: code 112 goes out
     * with an empty message, the closure notice shows close_remark, and the method returns without
     * calling the caller's onSuccess or onFail. Otherwise the caller gets the raw reply first,
     * then code 110 with a token and uid object, then the optional real-name check.
     */
    private static void sendLoginSuccCallBack(String token, String uid, String close_type, String close_remark, String root, HttpRequestCallback callback) {
        try {
            if (StringUtils.isEquals(close_type, "1"))
            {
                sendLoginFaildCallBack("");
                checkCloseAccount(close_remark);
                return;
            }else{
                callback.onSuccess(root);
            }

            JSONObject loginInfo = new JSONObject();
            loginInfo.put("token", token);
            loginInfo.put("uid", uid);
            if (GMSDK.getActivity() != null) {
                if (ConfigManager.getInstance().autoTestStatus()) {
                    ToastUtil.toast(GMSDK.getActivity(), "登录成功");
                }
            }

            Log.i("sendLoginSuccCallBack", uid + "");
            CallBackManager.makeCallBack(110, loginInfo);
            // From Android N on, the first entry of the default LocaleList gives the language;
            // older versions read Locale.getDefault.
            String currentLanguage = null;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                currentLanguage = LocaleList.getDefault().get(0).getLanguage();
            } else {
                currentLanguage = Locale.getDefault().getLanguage();
            }

            // The real-name check runs only when Config enables it and the device language is vi.
            // Without a realname config, gameId and appKey stay empty and the request is still
            // sent.
            if (Config.getInstance().getEnableRealName() && currentLanguage.equals("vi")) {
                String appKey = "";
                String gameId = "";
                if (Config.getInstance().getSetting().getRealname_config() != null && Config.getInstance().getSetting().getRealname_config().getAppota() != null) {
                    gameId = Config.getInstance().getSetting().getRealname_config().getAppota().getGame_id();
                    appKey = Config.getInstance().getSetting().getRealname_config().getAppota().getSecret_key();
                } else {
                    SDKLog.d(TAG, "realname gameId = null");
                }


                // userName holds the uid of the user that saveUser stored in Config. The hash is
                // the MD5 of uid, a pipe and the secret key, so uid 1001 with key k hashes the
                // string 1001|k.
                String userName = Config.getInstance().getmUser().getUid();
                String hash = GlobalUtil.getMD5(userName + "|" + appKey);
                String realNameUrl = "https://id.gamota.com/api/v1/" + gameId + "/check";

                Map<String, String> params = new HashMap<>();
                params.put("user_name", userName);
                params.put("hash", hash);
                String finalGameId = gameId;
                // Success only logs. On failure the profile address, built from game id, user name
                // and hash, is stored in Config before RealNameCheckActivity starts, so the
                // activity can read it.
                GameHttpPresenter.doRealNameCheck(realNameUrl, params, null, new HttpRequestCallback() {
                    @Override
                    public void onSuccess(String response) {
                        Log.d(TAG, "已实名");
                    }

                    @Override
                    public void onFail(String msg) {
                        Log.d(TAG, "未实名");

                        Intent intent = new Intent();
                        Config.getInstance().setRealNameUrl("https://id.gamota.com/v1/profile/" + finalGameId + "?user_name=" + userName + "&hash=" + hash);
                        intent.setClass(GMSDK.getActivity(), RealNameCheckActivity.class);

                        GMSDK.getActivity().startActivity(intent);

                    }
                });


            }else{
                SDKLog.d(TAG,"关闭实名认证");
            }

        } catch (JSONException e) {
            // A JSONException from building the login info is printed and swallowed; by then the
            // caller's onSuccess has already run.
            e.printStackTrace();
        }
    }

    /**
     * Sends code 112 with msg through CallBackManager; the closed-account path passes an empty
     * string.
     */
    private static void sendLoginFaildCallBack(String msg) {
        CallBackManager.makeCallBack(112, msg);
    }

    /**
     * Shows the closure notice on the current activity with the server's remark text.
     */
    private static void checkCloseAccount(String close_remark){
        CloseDownNoticeDialog dialog = new CloseDownNoticeDialog(GMSDK.getActivity(), close_remark);
        dialog.show();
    }

}
