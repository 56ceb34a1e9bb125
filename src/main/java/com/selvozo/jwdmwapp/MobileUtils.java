/*
 * Device-information helpers that return strings: SIM state and phone type as labels, total memory
 * read from /proc/meminfo, and the cache directory path. A clipboard setter is included as well.
 * Most of them get their context from ZuoYaoJi.getContext().
 */
package com.selvozo.jwdmwapp;

import android.content.ClipboardManager;
import android.content.Context;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.util.Log;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;

import org.cocos2dx.lib.Cocos2dxHelper;

public class MobileUtils {
    public static String getOpenUDID() {
		return SystemUtils.getAndroidID();
    }
    
	public static String SimState()
	{
		TelephonyManager tm = (TelephonyManager)ZuoYaoJi.getContext().getSystemService(Context.TELEPHONY_SERVICE);
		// Any SIM state without a case here, such as one added in a newer platform release,
		// returns "default".
		String simState="default";
		switch(tm.getSimState()){
        case TelephonyManager.SIM_STATE_ABSENT:
        	simState="noSIM";
             break;      
        case TelephonyManager.SIM_STATE_NETWORK_LOCKED:
        	simState="lock_by_NETWORK";
             break;      
        case TelephonyManager.SIM_STATE_PIN_REQUIRED:
        	simState="lock_by_PIN";
             break;      
        case TelephonyManager.SIM_STATE_PUK_REQUIRED:
        	simState="lock_by_PUK";
             break;      
        case TelephonyManager.SIM_STATE_READY:
        	simState="ready";
            break;      
        case TelephonyManager.SIM_STATE_UNKNOWN:
        	simState="unknown";
            break;      
		}
		return simState;
	}
	
	public static String PhoneType()
	{
		TelephonyManager tm = (TelephonyManager)ZuoYaoJi.getContext().getSystemService(Context.TELEPHONY_SERVICE);
		// Phone types without a case return "default".
		String phoneType="default";
		switch(tm.getPhoneType()){
	    case TelephonyManager.PHONE_TYPE_CDMA:
	    	phoneType="CDMA";
	         break;      
	    case TelephonyManager.PHONE_TYPE_GSM:
	    	phoneType="GSM";
	         break;      
	    case TelephonyManager.PHONE_TYPE_NONE:
	    	phoneType="NONE";
	         break;      
	    case TelephonyManager.PHONE_TYPE_SIP:
	    	phoneType="SIP";
	        break;      
		}
		return phoneType;
	}
	
    public static String getTotalMemory() {
        String memInfoPath = "/proc/meminfo";// 系统内存信息文件 
        long totalMemoryKb = 0;
        try {
                FileReader fileReader = new FileReader(memInfoPath);
                BufferedReader reader = new BufferedReader(
                                fileReader, 8192);
                String firstLine = reader.readLine();// 读取meminfo第一行，系统总内存大小
                // The first line has the form "MemTotal: 3875640 kB", so splitting on whitespace
                // puts the number in fields[1].
                String[] fields = firstLine.split("\\s+");
                for (String num : fields) {
                        // Each field is logged, using the whole first line as the log tag.
                        Log.i(firstLine, num + "\t");
                }
 
                // The value is in kilobytes; if reading fails with IOException, totalMemoryKb
                // stays 0.
                totalMemoryKb = Integer.parseInt(fields[1]);// 获得系统总内存，单位是KB
                reader.close();
        } catch (IOException e) {
        }
        // Returns the kilobyte count as a string, or "0" when the file could not be read.
        return totalMemoryKb+"";
    }
    
	public static final String getWritablePath()
	{
		Context context = ZuoYaoJi.getContext();
		Cocos2dxHelper.getDeviceModel();
		// Returns the app's internal cache directory, which needs no storage permission.
		return context.getCacheDir().getPath();
	}
	
	public static void setStringToPasteBoard(String luastring) {
		Log.d("setStringToPasteBoard", "= "+luastring);
        Context context =ZuoYaoJi. getContext();
        // 每个线程只能创建一次Looper
        if (Looper.myLooper() == null) {
            Looper.prepare();
        }
        ClipboardManager clipboard = (ClipboardManager) context
                .getSystemService(Context.CLIPBOARD_SERVICE);
        clipboard.setText(luastring);
	}
	
	public static String getSystemVersion(){
		return SystemUtils.getSystemVersion();
	}
	
}
