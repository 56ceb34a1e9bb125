/*
 * Sends HTTP requests and returns a two-element array of the status code text and the body. The
 * form request copies the caller's parameters, adds the shared product, channel and login-token
 * fields, URL-encodes them once and retries only on IOException. Both request methods finish in
 * readResult, which always disconnects. readText is also used by other classes to read whole
 * streams.
 */
package com.zenvono.net.util;

import android.text.TextUtils;

import com.zenvono.net.SdkEntry;
import com.zenvono.net.callback.UrlEncoder;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

/**
 * 说明：HTTP 请求。返回 {状态码, 内容}，状态码不是 200 时内容为 null。
 */
public class HttpClient {

    /**
     * Static values that the form request adds to every call; they stay empty strings until other
     * code assigns them.
     */
    public static String productId = "";
    public static String appKey = "";
    public static String channelId = "";

    private static final int TIMEOUT = 15000;

    /**
     * No method is set, so the connection uses HttpURLConnection's default GET.
     */
    public static String[] request(String url) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        conn.setConnectTimeout(TIMEOUT);
        conn.setReadTimeout(TIMEOUT);
        return readResult(conn);
    }

    /**
     * POST 表单。参数之外带上产品 id、渠道和登录后的 _token；args 非空时以逗号连接作为 tokens。
     * IOException 时再试 retries 次。
     */
    public static String[] request(String url, Map<String, String> params, int retries, String... args)
            throws IOException {
        // Copying keeps the caller's map unchanged when fields are added.
        Map<String, String> all = new HashMap<>(params);
        all.put("product_id", productId);
        all.put("channel_id", channelId);
        String token = SdkEntry.getAccountApi().getToken();
        // A _token supplied by the caller wins over the stored login token.
        if (!all.containsKey("_token") && !TextUtils.isEmpty(token)) {
            all.put("_token", token);
        }
        if (args != null && args.length > 0) {
            // For example, args "a" and "b" become tokens=a,b.
            all.put("tokens", TextUtils.join(",", args));
        }
        byte[] body = encode(all).getBytes(StandardCharsets.UTF_8);
        // The total number of tries is retries + 1, e.g. retries 2 allows up to three tries; zero
        // or a negative value allows one.
        for (int attempt = 0; ; attempt++) {
            try {
                HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
                conn.setConnectTimeout(TIMEOUT);
                conn.setReadTimeout(TIMEOUT);
                conn.setRequestMethod("POST");
                conn.setDoOutput(true);
                conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
                try (OutputStream out = conn.getOutputStream()) {
                    out.write(body);
                }
                // A non-200 status returns normally and is not retried.
                return readResult(conn);
            } catch (IOException e) {
                if (attempt >= retries) {
                    throw e;
                }
            }
        }
    }

    static String encode(Map<String, String> params) throws IOException {
        StringBuilder sb = new StringBuilder();
        // Pair order follows HashMap iteration, not insertion order.
        for (Map.Entry<String, String> entry : params.entrySet()) {
            if (sb.length() > 0) {
                sb.append('&');
            }
            String value = entry.getValue() == null ? "" : entry.getValue();
            sb.append(UrlEncoder.encode(entry.getKey(), "UTF-8")).append('=')
                    .append(UrlEncoder.encode(value, "UTF-8"));
        }
        return sb.toString();
    }

    private static String[] readResult(HttpURLConnection conn) throws IOException {
        try {
            int status = conn.getResponseCode();
            if (status != HttpURLConnection.HTTP_OK) {
                return new String[]{String.valueOf(status), null};
            }
            try (InputStream in = conn.getInputStream()) {
                return new String[]{String.valueOf(status), readText(in)};
            }
        } finally {
            conn.disconnect();
        }
    }

    /** Reads the whole stream as UTF-8 text. */
    public static String readText(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
        // Bytes are decoded only after the whole stream is collected, so a multi-byte character
        // split across reads stays intact. The caller closes the stream.
        return out.toString("UTF-8");
    }
}
