package com.util;

/**
 * The "key" values of the messages sent to the script on "nativeSendJS".
 */
public class NSType {
    public static final String pay = "pay";
    public static final String jsErrorReport = "jsErrorReport";
    public static final String reload = "reload";
}
