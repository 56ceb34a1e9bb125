/*
 * A single static check that compares the device's SDK level with HONEYCOMB.
 */
package com.zenvono.net.callback;

import android.os.Build;

/**
 * 说明：请求执行方式的判断
 */
public class NetworkChecker {

    /**
     * executeOnExecutor 从 API 11 起可用
     */
    public static boolean canUseExecutor() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB;
    }
}
