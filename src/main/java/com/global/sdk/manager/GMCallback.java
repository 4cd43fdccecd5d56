package com.global.sdk.manager;

import android.os.Message;

/**
 * The game's receiver of SDK results: msg.what is the result code, msg.obj its payload.
 * Called on the main thread.
 */
public interface GMCallback {

    void onCallBack(Message msg);
}
