// Stand-in for the Testin Bugout crash reporter: reports nothing; only keeps the config it was given.
package com.testin.agent;

import android.app.Activity;
import android.view.MotionEvent;

public class Bugout {

    private static BugoutConfig config;

    public static void init(BugoutConfig bugoutConfig) {
        config = bugoutConfig;
    }

    public static void onResume(Activity activity) {
    }

    public static void onPause(Activity activity) {
    }

    public static void onDispatchTouchEvent(Activity activity, MotionEvent event) {
    }
}
