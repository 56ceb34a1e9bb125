// Stand-in for the Cocos2d-x engine's Cocos2dxHelper: no Lua engine; Lua code is only written to the log.
package org.cocos2dx.lib;

import android.os.Build;
import android.util.Log;

public class Cocos2dxHelper {

    public static void excuteLuaCode(String code) {
        Log.d("Cocos2dxHelper", "excuteLuaCode: " + code);
    }

    public static String getDeviceModel() {
        return Build.MODEL;
    }
}
