// Stand-in for the AppsFlyer SDK's AppsFlyerLib: no network; calls are only written to the log.
package com.appsflyer;

import android.app.Application;
import android.content.Context;
import android.util.Log;

import java.util.Map;

/**
 * Each method only writes its arguments to the log. Unlike the AppsFlyer SDK, nothing is sent, and
 * init never calls back the conversion listener it is given.
 */
public class AppsFlyerLib {

    private static final String TAG = "AppsFlyerLib";
    private static final AppsFlyerLib INSTANCE = new AppsFlyerLib();

    public static AppsFlyerLib getInstance() {
        return INSTANCE;
    }

    public void setImeiData(String imei) {
        Log.d(TAG, "setImeiData: " + imei);
    }

    public void setAndroidIdData(String androidId) {
        Log.d(TAG, "setAndroidIdData: " + androidId);
    }

    public void init(String devKey, AppsFlyerConversionListener listener) {
        Log.d(TAG, "init: " + devKey);
    }

    public void startTracking(Application application) {
        Log.d(TAG, "startTracking");
    }

    public void trackEvent(Context context, String eventName, Map<String, Object> eventValues) {
        Log.d(TAG, "trackEvent: " + eventName + " " + eventValues);
    }
}
