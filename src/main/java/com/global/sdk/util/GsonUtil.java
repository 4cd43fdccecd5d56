package com.global.sdk.util;

import com.google.gson.Gson;

public class GsonUtil {

    public static <T> T parseJsonWithGson(String json, Class<T> type) {
        return new Gson().fromJson(json, type);
    }
}
