/*
 * Sends one named event with no parameters to both Firebase Analytics and AppsFlyer.
 */
package com.zenvono.pay;

import android.content.Context;
import android.os.Bundle;

import com.appsflyer.AppsFlyerLib;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.HashMap;

/**
 * 说明：SDK 流程节点的统计事件（Firebase 与 AppsFlyer）
 */
public class EventReporter {

    public static void logEvent(Context context, String event) {
        FirebaseAnalytics.getInstance(context).logEvent(event, new Bundle());
        // An empty map is passed, so the event carries only its name.
        AppsFlyerLib.getInstance().trackEvent(context, event, new HashMap<String, Object>());
    }
}
