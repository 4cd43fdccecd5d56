package com.global.sdk.listenner;

/**
 * Result of a GMSDK query (account details, purchase list).
 */
public interface GlobalCallback {

    void onSuccess(String result);

    void onFailed(String msg);
}
