package com.global.sdk.manager;

import com.global.sdk.listenner.HttpRequestCallback;
import com.global.sdk.model.SysSettingInfo;

import java.util.HashMap;
import java.util.Map;

/**
 * Game-level server requests (system settings). Builds the params and hands them to GameHttpPresenter.
 */
public class GameHttpManager {

    /**
     * Loads the server's system settings into Config (getSetting(), getSettingShareType()), then calls
     * callback.onSuccess with the raw answer; failures reach onFail / onError.
     */
    public static void doGetSysSetting(HttpRequestCallback callback) {
        Map<String, String> params = new HashMap<>();
        params.put("action", "syssetting");
        GameHttpPresenter.doGetSysSetting(params, SysSettingInfo.class, callback);
    }
}
