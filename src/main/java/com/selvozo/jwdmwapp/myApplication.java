/*
 * Initializes the imported pay SDK with an app key once per process, before any activity starts.
 */
package com.selvozo.jwdmwapp;

import android.app.Application;

import com.zenvono.pay.ZenvoNoSDK;

public class myApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        ZenvoNoSDK.init(this, "YOUR_ZENVONO_APP_KEY");
    }
}
