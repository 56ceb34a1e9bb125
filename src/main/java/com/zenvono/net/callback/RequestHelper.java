/*
 * Runs each API call as an AsyncTask: send checks its inputs, turns the relative path into a full
 * URL and starts a RequestTask, which calls the callback's onStart, performs the HTTP call through
 * HttpClient in the background, and back on the main thread passes the body to onSuccess or calls
 * onFailure, optionally after a toast. The two send overloads differ only in the error toast; the
 * shorter one always shows it.
 */
package com.zenvono.net.callback;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;
import android.text.TextUtils;
import android.widget.Toast;

import com.zenvono.net.util.HttpClient;
import com.zenvono.net.util.Logger;
import com.zenvono.pay.ZenvoNoPaySdk;

import java.util.Map;

/**
 * 说明：请求封装类
 */
public class RequestHelper {

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public static boolean send(Context context, String uri, Map<String, String> params,
            ApiCallback callback, String... args) {
        boolean result = false;
        // When uri is null or empty, or callback or context is null, no task starts, no callback
        // method runs and false is returned.
        if (!TextUtils.isEmpty(uri) && callback != null && context != null) {
            RequestTask requestTask = new RequestTask(context, UrlBuilder.buildUrl(uri), params, callback);
            requestTask.setArgs(args);
            // On the thread pool executor several requests can run side by side; otherwise plain
            // execute uses AsyncTask's default executor.
            if (NetworkChecker.canUseExecutor()) {
                requestTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            } else {
                requestTask.execute();
            }
            result = true;
        }

        return result;
    }

    /**
     * 发送请求
     *
     * @param context
     * @param uri
     * @param params
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public static boolean send(Context context, String uri, Map<String, String> params,
            ApiCallback callback, boolean showErrorToast, String... args) {
        boolean result = false;
        if (!TextUtils.isEmpty(uri) && callback != null && context != null) {
            RequestTask requestTask =
                    new RequestTask(context, UrlBuilder.buildUrl(uri), params, callback, showErrorToast);
            requestTask.setArgs(args);
            if (NetworkChecker.canUseExecutor()) {
                requestTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            } else {
                requestTask.execute();
            }
            result = true;
        }

        return result;
    }


    private static class RequestTask<T>
            extends AsyncTask<T, Void, String[]> {
        String url;
        Map<String, String> params;
        private ApiCallback callback;
        private ResponseParser<T> parser;
        private Context context;
        private String[] args;
        /**
         * Neither constructor sets it, so it stays 0; it is passed to HttpClient with the URL and
         * parameters.
         */
        private int retries;
        /**
         * Defaults to true, which is what the four-argument constructor keeps.
         */
        private boolean showErrorToast = true;

        public RequestTask(Context context, String url, Map<String, String> params,
                ApiCallback callback) {
            this.url = url;
            this.params = params;
            this.context = context;
            this.callback = callback;
        }

        public void setArgs(String[] args) {
            this.args = args;
        }

        public RequestTask(Context context, String url, Map<String, String> params,
                ApiCallback callback, boolean showErrorToast) {
            this(context, url, params, callback);
            this.showErrorToast = showErrorToast;
        }

        @Override
        protected void onPreExecute() {
            // Runs on the main thread before doInBackground, so onStart always comes before
            // onSuccess or onFailure.
            callback.onStart();
            super.onPreExecute();
        }


        @Override
        protected void onPostExecute(String[] result) {

            handleResult(result);

        }

        @Override
        protected String[] doInBackground(T... params) {
            return doRequest(params);
        }

        protected String[] doRequest(T... params) {
            String[] result = null;
            // With no network no request is made and null is returned, which handleResult treats
            // as a failure.
            if (NetworkState.isAvailable(context)) {
                try {
                    if (this.params != null) {

                        result = HttpClient.request(url, this.params, retries,
                                args);
                    } else {
                        // With a null parameter map the single-argument request is used, so args
                        // and retries are not passed.
                        result = HttpClient.request(url);
                    }
                } catch (Exception e) {
                    Logger.error("GetDataTask", "请求数据异常：" + "srcUrl" + url + "  Exception " +
                            e.getMessage());
                    e.printStackTrace();
                }

            }

            return result;
        }

        protected void handleResult(String[] result) {
            // result[0] is read as a status code and result[1] as the body; a missing array or a
            // null body counts as failure.
            if (result == null || result[1] == null) {

                if (showErrorToast) {
                    // Network is checked again here to pick the message: no network gives
                    // net_error; otherwise {"500", null} shows "500:" before the server_exception
                    // text, and a null result shows that text alone.
                    if (!NetworkState.isAvailable(context)) {
                        Toast.makeText(context, ZenvoNoPaySdk.getLocalizedString("net_error"),
                                Toast.LENGTH_SHORT).show();
                    } else {
                        String errCode = "";
                        if (result != null) {
                            errCode += result[0] + ":";
                        }
                        Toast.makeText(context, errCode + ZenvoNoPaySdk
                                        .getLocalizedString("server_exception"),
                                Toast.LENGTH_SHORT).show();
                    }
                }
                // Whatever the cause, this branch reports code 0 with an empty message.
                callback.onFailure(0,"");
            } else {
                // With no parser set, the raw body string result[1] goes straight to onSuccess.
                if (parser != null) {
                    try {

                        T data = parser.parse(result[1]);
                        callback.onSuccess(data);
                    } catch (Exception ex) {
                        Logger.info("GetDataTask", "转json异常：" + "srcUrl" + url + "  Exception " +
                                ex.getMessage());
                        if (context != null) {
                            callback.onFailure(0,ZenvoNoPaySdk
                                    .getLocalizedString("af_json_error"));
                        }
                    }
                } else {
                    callback.onSuccess(result[1]);
                }
            }
        }
    }


}
