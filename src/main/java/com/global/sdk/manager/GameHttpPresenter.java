package com.global.sdk.manager;

import com.global.sdk.base.Config;
import com.global.sdk.listenner.HttpRequestCallback;
import com.global.sdk.model.SysSettingInfo;
import com.global.sdk.network.HttpProxy;
import com.global.sdk.util.ConfigManager;

import java.util.Map;

/**
 * Posts game-level requests through HttpProxy: the system settings and the real-name check.
 */
class GameHttpPresenter {

    static void doGetSysSetting(Map<String, String> params, Class pClass, final HttpRequestCallback callback) {
        HttpProxy.post(params, pClass, new HttpRequestCallback() {
            @Override
            public void onSuccessObj(Object response) {
                // HttpProxy delivers the parsed object before the raw answer.
                Config.getInstance().setSetting((SysSettingInfo) response);
            }

            @Override
            public void onSuccess(String response) {
                callback.onSuccess(response);
            }

            @Override
            public void onFail(String msg) {
                callback.onFail(msg);
            }

            @Override
            public void onError(String msg) {
                callback.onError(msg);
            }
        });
    }

    /**
     * Asks the real-name host whether the user (params user_name, hash) is verified: onSuccess when
     * verified, onFail when not. When a real-name base URL is configured it replaces the scheme and host
     * of url.
     */
    static void doRealNameCheck(String url, Map<String, String> params, Class pClass, HttpRequestCallback callback) {
        HttpProxy.postUrl(ConfigManager.getInstance().onRealNameHost(url), params, pClass, callback);
    }
}
