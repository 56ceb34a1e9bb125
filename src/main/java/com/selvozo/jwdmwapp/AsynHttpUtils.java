/*
 * Runs a form-encoded POST on a new thread for each call and hands the response text to a Callback
 * on the main thread. post() starts the thread, request() does the blocking I/O, and the static
 * mainHandler moves the result back to the main looper. On any exception the callback is not
 * called; only an error log line is written, so callers get no signal of failure.
 */
package com.selvozo.jwdmwapp;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.zenvono.net.util.HttpClient;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * 后台线程发送表单 POST，结果回到主线程
 */
public class AsynHttpUtils {

    public interface Callback {
        void onResponse(String response);
    }

    /**
     * Bound to the main looper when the class loads, so every callback runs on the UI thread
     * whichever thread called post().
     */
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    public static void post(final String url, final String body, final Callback callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    final String response = request(url, body);
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onResponse(response);
                        }
                    });
                } catch (Exception e) {
                    Log.e("AsynHttpUtils", "post " + url + " failed: " + e.getMessage());
                }
            }
        }).start();
    }

    private static String request(String url, String body) throws Exception {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        try {
            conn.setConnectTimeout(15000);
            conn.setReadTimeout(15000);
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
            try (OutputStream out = conn.getOutputStream()) {
                out.write(body.getBytes(StandardCharsets.UTF_8));
            }
            // getInputStream throws for error status codes, and that exception lands in post()'s
            // catch instead of reaching the callback.
            try (InputStream in = conn.getInputStream()) {
                return HttpClient.readText(in);
            }
        } finally {
            conn.disconnect();
        }
    }
}
