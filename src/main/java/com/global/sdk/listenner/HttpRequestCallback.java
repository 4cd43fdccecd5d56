package com.global.sdk.listenner;

import java.util.HashMap;

/**
 * Callback of an SDK request. Every method does nothing, so a caller overrides only the results it
 * handles (see com.global.sdk.network.HttpProxy for which result a request ends in).
 */
public class HttpRequestCallback {

    /** The raw response body. */
    public void onSuccess(String response) {
    }

    /** The response body parsed into the class the request named. */
    public void onSuccessObj(Object response) {
    }

    /** The server refused the request; msg is its message. */
    public void onFail(String msg) {
    }

    /** The request did not complete (network error, timeout, bad answer). */
    public void onError(String msg) {
    }

    /** Twitter's OAuth2 token answer, as field name -> value. */
    public void onTwitterSuccess(HashMap<String, String> twitterInfo) {
    }
}
