/*
 * Loads a JSON object from an asset file into a static field and answers string lookups from it.
 */
package com.zenvono.net.util;

import android.content.Context;

import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;

/**
 * 说明：读取 assets/zenvono_config.json 中的 SDK 配置
 */
public class ConfigReader {

    private static final String FILE = "zenvono_config.json";
    /**
     * Starts empty, so get() returns empty strings until load() succeeds; a failed load keeps
     * whatever was already there.
     */
    private static JSONObject config = new JSONObject();

    public static void load(Context context) {
        try (InputStream in = context.getAssets().open(FILE)) {
            config = new JSONObject(HttpClient.readText(in));
        } catch (IOException | org.json.JSONException e) {
            Logger.error("ConfigReader", "读取配置失败：" + e.getMessage());
        }
    }

    /**
     * 没有该项时返回空字符串
     */
    public static String get(String key) {
        return config.optString(key, "");
    }
}
