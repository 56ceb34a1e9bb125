package com.zenvono.net.util;

import android.content.Context;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * 说明：读取 assets/zenvono_config.json 中的 SDK 配置
 */
public class ConfigReader {

    private static final String FILE = "zenvono_config.json";
    private static JSONObject config = new JSONObject();

    public static void load(Context context) {
        try (InputStream in = context.getAssets().open(FILE)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            config = new JSONObject(out.toString("UTF-8"));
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
