/*
 * Static helpers that read device, network and app details, plus entries from a bundled JSON
 * asset, all through one Context obtained from ZuoYaoJi.getContext(). The identifier and lookup
 * getters turn a missing value or a refused permission into an empty string rather than null or an
 * exception. The asset is parsed once and cached in the shared config field under the class lock;
 * md5 does not use the context.
 */
package com.selvozo.jwdmwapp;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.zenvono.net.util.HttpClient;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Collections;

/**
 * 设备信息与游戏配置，经 ZuoYaoJi.getContext() 取得。配置来自 assets/game_config.json。
 */
public class SystemUtils {

    /**
     * Null until the first successful getJson read; it stays null after a failed read, so the next
     * call tries the asset again.
     */
    private static JSONObject config;

    private static Context context() {
        return ZuoYaoJi.getContext();
    }

    public static String getPackageName() {
        return context().getPackageName();
    }

    public static String getAndroidID() {
        String id = Settings.Secure.getString(context().getContentResolver(), Settings.Secure.ANDROID_ID);
        return id == null ? "" : id;
    }

    /**
     * 设备 IMEI，没有电话权限时为空
     */
    public static String getDeviceID() {
        try {
            String id = telephony().getDeviceId();
            return id == null ? "" : id;
        } catch (SecurityException e) {
            return "";
        }
    }

    public static String getNativePhoneNumber() {
        try {
            String number = telephony().getLine1Number();
            return number == null ? "" : number;
        } catch (SecurityException e) {
            return "";
        }
    }

    public static String getPhoneModel() {
        return Build.MODEL;
    }

    public static String getSystemVersion() {
        return Build.VERSION.RELEASE;
    }

    public static String getDeviceCPU() {
        // The first entry of SUPPORTED_ABIS is the preferred ABI; an empty array yields an empty
        // string.
        return Build.SUPPORTED_ABIS.length > 0 ? Build.SUPPORTED_ABIS[0] : "";
    }

    public static String getAppversion() {
        try {
            return context().getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    /**
     * 可用内存，单位 MB
     */
    public static String getAvailMemory() {
        ActivityManager am = (ActivityManager) context().getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
        am.getMemoryInfo(info);
        // Integer division truncates: 3,221,225,472 available bytes become "3072MB", and 1,572,863
        // bytes become "1MB".
        return info.availMem / (1024 * 1024) + "MB";
    }

    public static String getTimestamp() {
        // Whole seconds since the epoch; the millisecond part is dropped by integer division.
        return String.valueOf(System.currentTimeMillis() / 1000);
    }

    /**
     * 0 无网络，1 WiFi，2 移动网络
     */
    public static int getNetworkSt() {
        ConnectivityManager cm = (ConnectivityManager) context().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        if (info == null || !info.isConnected()) {
            return 0;
        }
        // Any connected type other than WiFi, not only cellular, is reported as 2.
        return info.getType() == ConnectivityManager.TYPE_WIFI ? 1 : 2;
    }

    public static String getWifiName() {
        WifiInfo info = wifi().getConnectionInfo();
        String ssid = info == null ? null : info.getSSID();
        // Removes every double quote, so a quoted SSID such as "HomeNet" comes back as HomeNet.
        return ssid == null ? "" : ssid.replace("\"", "");
    }

    /**
     * WiFi 地址，取不到时用第一个非回环的 IPv4 地址
     */
    public static String getIP() {
        WifiInfo info = wifi().getConnectionInfo();
        int ip = info == null ? 0 : info.getIpAddress();
        // Zero means there is no WiFi address, which sends the lookup to the interface scan below.
        if (ip != 0) {
            // getIpAddress packs the address low byte first, so 0x0100A8C0 is read from the bottom
            // byte up and yields 192.168.0.1.
            return (ip & 0xff) + "." + (ip >> 8 & 0xff) + "." + (ip >> 16 & 0xff) + "." + (ip >> 24 & 0xff);
        }
        try {
            for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                for (InetAddress address : Collections.list(ni.getInetAddresses())) {
                    if (!address.isLoopbackAddress() && address instanceof Inet4Address) {
                        // The first non-loopback IPv4 address in enumeration order wins; IPv6
                        // addresses are skipped.
                        return address.getHostAddress();
                    }
                }
            }
        } catch (SocketException e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * 游戏配置中的一项，没有时为空
     */
    public static synchronized String getJson(String key) {
        // Because the method is synchronized, concurrent first calls parse the asset only once.
        if (config == null) {
            try (InputStream in = context().getAssets().open("game_config.json")) {
                config = new JSONObject(HttpClient.readText(in));
            } catch (IOException | JSONException e) {
                e.printStackTrace();
                return "";
            }
        }
        // optString with a default gives an empty string for a missing key; non-string values come
        // back converted to text.
        return config.optString(key, "");
    }

    /**
     * 小写十六进制的 md5
     */
    public static String md5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                // Masking gives 0 to 255 and %02x pads to two digits, e.g. byte 10 becomes "0a"
                // and byte -1 becomes "ff", so the result is always 32 characters.
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static TelephonyManager telephony() {
        return (TelephonyManager) context().getSystemService(Context.TELEPHONY_SERVICE);
    }

    private static WifiManager wifi() {
        return (WifiManager) context().getApplicationContext().getSystemService(Context.WIFI_SERVICE);
    }
}
