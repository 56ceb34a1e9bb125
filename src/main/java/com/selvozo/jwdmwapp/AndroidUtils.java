/*
 * Static helpers used from the game's Lua side: they run Lua code, end or relaunch the process,
 * and report network state. RestartGame needs gActivity to be set first. The two push methods only
 * write a log line.
 */
package com.selvozo.jwdmwapp;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import org.cocos2dx.lib.Cocos2dxHelper;

public class AndroidUtils {
	
    public static Activity gActivity = null;
	public static int networkSt = 0;
    public static void excuteLuaCode(String luacode){
        Cocos2dxHelper.excuteLuaCode(luacode);
    }

    public static void SystemExit(){
    	android.os.Process.killProcess(android.os.Process.myPid());
    }
    public static void MiPush_setAlias(String openuuid){
    	Log.d("mipush", "MiPushClient.setAlias " + openuuid);
    }
    public static void MiPush_subscribe(String appId){
    	Log.d("mipush", "MiPushClient.subscribe " + appId);
    }
    
    public static int NetworkSt(){
    	return SystemUtils.getNetworkSt();
    }
    
    public static void RestartGame(){
		// Relaunches by starting the package's own launch intent with CLEAR_TOP, and only then
		// kills the current process, since the launch must be requested before the process dies.
		Intent intent = gActivity.getPackageManager().getLaunchIntentForPackage(gActivity.getPackageName());
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		gActivity.startActivity(intent);
		android.os.Process.killProcess(android.os.Process.myPid());
    }
    
}
