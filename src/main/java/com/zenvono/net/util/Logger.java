/*
 * Thin wrappers that pass a tag and message to android.util.Log at error or info level.
 */
package com.zenvono.net.util;

import android.util.Log;

/**
 * 说明：网络层日志
 */
public class Logger {

    public static void error(String tag, String msg) {
        Log.e(tag, msg);
    }

    public static void info(String tag, String msg) {
        Log.i(tag, msg);
    }
}
