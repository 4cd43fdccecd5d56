package com.util;

import java.util.Map;

/**
 * Shared state of the app: login data, settings from the script's updateVersion config.
 */
public class DataMode {
    public static boolean isDebug = false;

    // 登录信息
    public static String openid = "";
    public static String glOpenid = "";
    public static String OAID = "";
    public static int refresh_token_overtime = 0;  // Unix seconds
    public static String gameRunParames = "";

    // updateVersion 配置
    public static int backPressedType = 0;  // 1: the script handles the back key
    public static int adtv_replay = 0;
    public static int adtv_times = 0;
    public static int tv_autoload = 0;      // 1: preload again after a show
    public static int overtime_load = 0;    // seconds, 0 = off
    public static boolean openLog = false;  // gates ObjectUtil.appLog
    public static boolean useSensorLog = false;
    public static String shareUrl = "";
    public static boolean openTapQualify = false;

    // 广告平台代码
    public static Map<String, String> ad_platCodeLis = null;
}
