package com.global.sdk.manager;

import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;

import com.global.sdk.GMSDK;
import com.global.sdk.listenner.GlobalCallback;
import com.global.sdk.listenner.HttpRequestCallback;
import com.global.sdk.model.AccountPlatBalanceInfo;
import com.global.sdk.model.TranslationBean;
import com.global.sdk.network.HttpProxy;
import com.global.sdk.util.EventUtils;
import com.gm.wzsgdcz.sdk.model.User;
import com.gm88.gmutils.SDKLog;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

/**
 * Builds the SDK's server requests and hands them to GmHttpPresenter (or HttpProxy for the ones the
 * presenter has no method for). Every request is a form POST to the server address with an "action".
 *
 * <pre>
 * action          params (besides action)                          answer (JSON)
 * fastlogin       device                                           login fields: status, uid, token, nickname,
 *                                                                  face, days, new_user [paid, close_type, close_remark]
 * tokenlogin      uid, token (the saved user's)                    login fields
 * googlelogin     open_id                                          login fields
 * facebooklogin   open_id                                          login fields
 * linelogin       open_id                                          login fields
 * twitterlogin    open_id (old flow, type 7)                       login fields
 *                 or access_token (OAuth2 flow, from the Twitter token answer)
 * accountbind     uid, token, open_type (google|facebook|          status true: uid, token, nickname, face,
 *                 line|twitter), open_id or access_token,          open_nickname, open_face, open_sex
 *                 force ("1" = switch to the provider's account    [paid, close_type, change_account (bool)];
 *                 when it already has one, else "0")               status false: errortext, errorCode (int) [uid]:
 *                                                                  1001 token not accepted (log in instead),
 *                                                                  1002 bad provider credentials, 1003 the account
 *                                                                  has another account of that provider, 1004 the
 *                                                                  provider account is held by account uid
 * balance         uid, token                                       status, vipLevel (decimal string)
 * logintype       uid, token                                       status, login_type (the registration way)
 * statistics      uid, token                                       status, fire_ltv_over_1/_2/_4,
 *                                                                  fire_paycnts_x2_over_2, "fire_purchase_sev1.event"
 *                                                                  (bool), "fire_purchase_sev1.value" (string)
 * accountdetails  uid, token                                       status, details[] {channel, nickname, face, sex}
 * translate       id, text, lang (device language)                 status, target_text, extra (= id)
 * changepassword  uid, token, old_password ("" while none is set),  login fields
 *                 new_password
 * </pre>
 * open_id is this device's stable id plus the provider ("&lt;device&gt;_&lt;provider&gt;"): no provider SDK runs here.
 */
public class GmHttpManager {

    private static final String TAG = "GmHttpManager";

    /** Whether the Twitter OAuth2 bind under way may switch to the provider's account. */
    private static volatile boolean twitterBindForce;

    /** JS login type -> provider name (1 google, 2 facebook, 3 twitter, 4 line, 7 old twitter). */
    static String providerName(int type) {
        switch (type) {
            case 1:
                return "google";
            case 2:
                return "facebook";
            case 3:
            case 7:
                return "twitter";
            case 4:
                return "line";
            default:
                return null;
        }
    }

    /** The device's stable id: ANDROID_ID, or a UUID kept in SharedPreferences when there is none. */
    public static String getDeviceId() {
        Context context = GMSDK.getApplication();
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        if (id != null && !id.isEmpty() && !id.equals("9774d56d682e549c")) {
            return id;
        }
        SharedPreferences prefs = context.getSharedPreferences("gm_device", Context.MODE_PRIVATE);
        id = prefs.getString("uuid", null);
        if (id == null) {
            id = UUID.randomUUID().toString();
            prefs.edit().putString("uuid", id).commit();
        }
        return id;
    }

    private static Map<String, String> params(String action) {
        Map<String, String> params = new HashMap<>();
        params.put("action", action);
        return params;
    }

    /** action, and uid/token of the saved user (when there is one). */
    private static Map<String, String> userParams(String action) {
        Map<String, String> params = params(action);
        User user = FileUserInfoManager.getInstance().getUser();
        if (user != null) {
            params.put("uid", user.getUid());
            params.put("token", user.getToken());
        }
        return params;
    }

    /** Guest login of this device: 110 or 112. */
    public static void fastLogin() {
        Map<String, String> params = params("fastlogin");
        params.put("device", getDeviceId());
        GmHttpPresenter.doFastLogin(params, null, new LoginCallback(true));
    }

    /** Login with the saved user's token: 110 or 112. */
    public static void tokenLogin(User user) {
        Map<String, String> params = params("tokenlogin");
        params.put("uid", user.getUid());
        params.put("token", user.getToken());
        String logType = user.getLoginType() == null ? "" : user.getLoginType();
        GmHttpPresenter.doTokenLogin(logType, params, null, new LoginCallback(true));
    }

    /** Provider login for JS type 1 google, 2 facebook, 4 line, 7 old twitter: 110 or 112. */
    public static void providerLogin(int type) {
        String provider = providerName(type);
        Map<String, String> params = params(provider + "login");
        params.put("open_id", getDeviceId() + "_" + provider);
        switch (type) {
            case 1:
                // GmHttpPresenter reports Google failures (112) itself.
                GmHttpPresenter.doGoogleLogin(params, null, new LoginCallback(false));
                break;
            case 2:
                GmHttpPresenter.doFacebookLogin(params, null, new LoginCallback(true));
                break;
            case 4:
                GmHttpPresenter.doLINELogin(params, null, new LoginCallback(true));
                break;
            default:
                GmHttpPresenter.doTwitterLogin(params, null, new LoginCallback(true));
                break;
        }
    }

    /** Set before the Twitter OAuth2 page is opened for a bind (doBind(3, force)). */
    public static void setTwitterBindForce(boolean force) {
        twitterBindForce = force;
    }

    /**
     * Twitter OAuth2 token answer (access_token, ...): binds it when a bind runs, else logs in with it.
     */
    public static void doTwitterLogin(HashMap<String, String> twitterInfo) {
        if (EventUtils.getIntance().isBind()) {
            Map<String, String> params = userParams("accountbind");
            params.put("open_type", "twitter");
            params.put("access_token", twitterInfo.get("access_token"));
            params.put("force", twitterBindForce ? "1" : "0");
            GmHttpPresenter.doAccountBind("twitter", params, null, new BindCallback());
        } else {
            Map<String, String> params = params("twitterlogin");
            params.put("access_token", twitterInfo.get("access_token"));
            GmHttpPresenter.doTwitterLogin(params, null, new LoginCallback(true));
        }
    }

    /** Binds the provider of JS type 1, 2, 4 or 7 to the saved user: 701 or 702. */
    public static void accountBind(int type, boolean force) {
        String provider = providerName(type);
        Map<String, String> params = userParams("accountbind");
        params.put("open_type", provider);
        params.put("open_id", getDeviceId() + "_" + provider);
        params.put("force", force ? "1" : "0");
        GmHttpPresenter.doAccountBind(provider, params, null, new BindCallback());
    }

    static void getAccountPlatBalance(HttpRequestCallback callback) {
        GmHttpPresenter.getAccountPlatBalance(userParams("balance"), AccountPlatBalanceInfo.class, callback);
    }

    static void doGetLoginType() {
        GmHttpPresenter.doGetLoginType(userParams("logintype"));
    }

    static void doGetLoginTypeAndEvent() {
        GmHttpPresenter.doGetLoginTypeAndEvent(userParams("logintype"));
    }

    /** The bound accounts of the saved user: onSuccess(the answer with details[]) or onFailed(message). */
    public static void getAccountDetails(final GlobalCallback callback) {
        HttpProxy.post(userParams("accountdetails"), null, new HttpRequestCallback() {
            @Override
            public void onSuccess(String response) {
                callback.onSuccess(response);
            }

            @Override
            public void onFail(String msg) {
                callback.onFailed(msg);
            }

            @Override
            public void onError(String msg) {
                callback.onFailed(msg);
            }
        });
    }

    /** Translates text into the device language: 801 with the TranslationBean, or 802 with the message. */
    public static void translation(String id, String text) {
        Map<String, String> params = params("translate");
        params.put("id", id);
        params.put("text", text);
        params.put("lang", Locale.getDefault().getLanguage());
        HttpProxy.post(params, TranslationBean.class, new HttpRequestCallback() {
            @Override
            public void onSuccessObj(Object response) {
                CallBackManager.makeCallBack(801, (TranslationBean) response);
            }

            @Override
            public void onFail(String msg) {
                CallBackManager.makeCallBack(802, msg);
            }

            @Override
            public void onError(String msg) {
                CallBackManager.makeCallBack(802, msg);
            }
        });
    }

    /** Login outcome: a success loads the user's statistics; a failure is reported as 112 unless the presenter did. */
    private static class LoginCallback extends HttpRequestCallback {
        private final boolean reportFail;

        LoginCallback(boolean reportFail) {
            this.reportFail = reportFail;
        }

        @Override
        public void onSuccess(String response) {
            GmHttpPresenter.getUserStatistics(userParams("statistics"));
        }

        @Override
        public void onFail(String msg) {
            SDKLog.e(TAG, "login failed: " + msg);
            if (reportFail) {
                CallBackManager.makeCallBack(112, msg);
            }
        }
    }

    /** Bind outcome: the presenter reports 701; a failure becomes 702 {errorCode, uid?, errortext?}. */
    private static class BindCallback extends HttpRequestCallback {
        @Override
        public void onSuccess(String response) {
            EventUtils.getIntance().setBind(false);
        }

        @Override
        public void onFail(String msg) {
            EventUtils.getIntance().setBind(false);
            CallBackManager.makeCallBack(702, bindFailure(msg));
        }
    }

    /** 702 payload from a bind failure: from the whole answer (errorCode, uid, errortext) or a plain message. */
    public static JSONObject bindFailure(String msg) {
        JSONObject answer;
        try {
            answer = new JSONObject(msg);
        } catch (Exception notJson) {
            answer = new JSONObject();
        }
        JSONObject result = new JSONObject();
        try {
            result.put("errorCode", answer.optInt("errorCode", -1));
            if (answer.has("uid") && !answer.isNull("uid")) {
                result.put("uid", answer.getString("uid"));
            }
            result.put("errortext", answer.has("errortext") ? answer.optString("errortext") : msg);
        } catch (JSONException e) {
            SDKLog.e(TAG, "bindFailure", e);
        }
        return result;
    }
}
