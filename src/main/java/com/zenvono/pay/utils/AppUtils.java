/*
 * Reports whether a package is installed by asking PackageManager for its info;
 * NameNotFoundException means it is not installed.
 */
package com.zenvono.pay.utils;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * 说明：已安装应用的判断
 */
public class AppUtils {

    public static boolean isAppInstalled(Context context, String packageName) {
        try {
            // Flags 0 asks only for basic package info; the result itself is not used.
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
