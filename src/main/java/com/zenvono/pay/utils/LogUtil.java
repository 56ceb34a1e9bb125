/*
 * Wraps android.util.Log error, info and debug calls behind one static switch. The switch is off
 * until setLogEnabled(true) is called, and messages are dropped while it is off.
 */
package com.zenvono.pay.utils;

import android.util.Log;

/**
 * 说明：SDK 日志，SD 卡目录下有 log.en 文件时打开
 */
public class LogUtil {

    /**
     * Static and shared by every caller; false by default.
     */
    private static boolean logEnabled;

    public static void setLogEnabled(boolean enabled) {
        logEnabled = enabled;
    }

    public static void e(String tag, String msg) {
        if (logEnabled) {
            Log.e(tag, msg);
        }
    }

    public static void i(String tag, String msg) {
        if (logEnabled) {
            Log.i(tag, msg);
        }
    }

    public static void d(String tag, String msg) {
        if (logEnabled) {
            Log.d(tag, msg);
        }
    }
}
