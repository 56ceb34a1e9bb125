/*
 * Static entry point the game calls into the SDK. Each method gets the ZenvoNoPaySdk singleton and
 * passes its arguments through unchanged, so all SDK state lives in that singleton rather than
 * here.
 */
package com.zenvono.pay;

import android.app.Activity;
import android.app.Application;

import com.zenvono.pay.entity.OrderInfo;
import com.zenvono.pay.inter.ZenvoNoSDKListener;

/**
 * 说明：游戏调用的 SDK 静态入口，转交给 ZenvoNoPaySdk
 */
public class ZenvoNoSDK {

    /**
     * 在 Application.onCreate 中调用
     */
    public static void init(Application application, String appsFlyerKey) {
        ZenvoNoPaySdk.getInstance().initAppsFlyer(application, appsFlyerKey);
    }

    /**
     * Hands over the Activity and the callback listener; the login pages later read a listener
     * back from the same singleton through getListener.
     */
    public static void sdkInit(Activity activity, ZenvoNoSDKListener listener) {
        ZenvoNoPaySdk.getInstance().init(activity, listener);
    }

    public static void Login(Activity activity) {
        ZenvoNoPaySdk.getInstance().autoLogin(activity);
    }

    public static void setRoleData(Activity activity, String roleId, String roleName, int level, String serverId,
            String serverName) {
        ZenvoNoPaySdk.getInstance().reportRole(activity, roleId, roleName, level, serverId, serverName);
    }

    public static void roleUpgrade(Activity activity, int level, String levelName) {
        ZenvoNoPaySdk.getInstance().reportLevelUp(activity, level, levelName);
    }

    public static void pay(Activity activity, OrderInfo orderInfo) {
        ZenvoNoPaySdk.getInstance().pay(activity, orderInfo);
    }

    /**
     * Reads the singleton's static debug flag, so no instance is needed.
     */
    public static boolean isDebugMode() {
        return ZenvoNoPaySdk.isDebugEnabled();
    }
}
