/*
 * Fetches app settings through SdkEntry.initSdk and keeps the returned JSON in a static field that
 * the getters read. A successful result replaces the whole settings object. If that object holds
 * an update entry, the SDK singleton is asked to show the update dialog. Before a successful
 * fetch, or after a failed one, the getters fall back to defaults or empty strings.
 */
package com.zenvono.pay;

import android.content.Context;

import com.zenvono.net.SdkEntry;
import com.zenvono.pay.callback.ResponseHandler;
import com.zenvono.pay.utils.LogUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 说明：服务器下发的应用设置（绑定手机、实名认证规则，客服电话，分享链接，升级信息）
 */
public class AppInfo {

    private static JSONObject settings = new JSONObject();

    public static void init(Context context) {
        SdkEntry.initSdk(context, new ResponseHandler(context) {
            @Override
            public void onStart() {
            }

            @Override
            public void onResult(int code, String data) {
                // Only code 1 counts as success; any other code keeps the earlier settings.
                if (code != 1) {
                    LogUtil.e("AppInfo", "获取应用设置失败：" + data);
                    return;
                }
                try {
                    settings = new JSONObject(data);
                    JSONObject update = settings.optJSONObject("update");
                    if (update != null) {
                        ZenvoNoPaySdk.getInstance().showUpdateDialog(update);
                    }
                } catch (JSONException e) {
                    LogUtil.e("AppInfo", "应用设置解析失败");
                }
            }

            @Override
            public void onError(int code, String error) {
                LogUtil.e("AppInfo", "获取应用设置失败：" + error);
            }
        });
    }

    /**
     * {"need","enforce","interval"}，未获取时不需要绑定
     */
    public static JSONObject getBindPhoneConfig() throws JSONException {
        JSONObject config = settings.optJSONObject("bind_phone");
        // Builds a new default object on each call when bind_phone is absent or is not an object.
        return config != null ? config : new JSONObject("{\"need\":false,\"enforce\":false,\"interval\":0}");
    }

    /**
     * {"need","enforce"}，未获取时不需要实名
     */
    public static JSONObject getRealNameConfig() throws JSONException {
        JSONObject config = settings.optJSONObject("real_name");
        return config != null ? config : new JSONObject("{\"need\":false,\"enforce\":false}");
    }

    public static String getServiceNumber() {
        return settings.optString("service_number", "");
    }

    public static String getShareLink() {
        return settings.optString("share_link", "");
    }
}
