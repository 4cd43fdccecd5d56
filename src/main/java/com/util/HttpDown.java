package com.util;

public class HttpDown {
    /** The "error_url" of the updateVersion config. */
    public static String errorUrl = "";
}
