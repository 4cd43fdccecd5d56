package com.global.sdk;

import com.global.sdk.manager.CallBackManager;

/**
 * Sends a result code to the game, on the same channel as CallBackManager.
 */
public class UserControl {

    public static void sendMsg(int what, String obj) {
        CallBackManager.makeCallBack(what, obj);
    }
}
