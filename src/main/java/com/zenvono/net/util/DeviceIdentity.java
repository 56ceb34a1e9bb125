/*
 * Collects device identifiers and the app version into public static fields, which other code
 * reads after init() has run. Until then every field is null.
 */
package com.zenvono.net.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

/**
 * 说明：设备标识，请求参数从这里读取
 */
public class DeviceIdentity {

    public static String imei;
    public static String androidId;
    public static String appVersion;
    /**
     * Set only from a non-empty IMEI; otherwise it keeps its earlier value, which is null if
     * nothing assigned it.
     */
    public static String uuid;

    public static void init(Context context) {
        imei = getImei(context);
        androidId = getAndroidId(context);
        try {
            appVersion = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            appVersion = "";
        }
        if (!TextUtils.isEmpty(imei)) {
            uuid = imei;
        }
    }

    /**
     * 没有电话权限或取不到时返回空字符串
     */
    public static String getImei(Context context) {
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            // A missing telephony service is treated like a device without an IMEI.
            String id = tm == null ? null : tm.getDeviceId();
            return id == null ? "" : id;
        } catch (SecurityException e) {
            return "";
        }
    }

    public static String getAndroidId(Context context) {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        return id == null ? "" : id;
    }
}
