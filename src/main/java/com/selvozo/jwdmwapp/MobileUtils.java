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
    
	/**
	 * SIM states not listed below return "default".
	 */
	public static String SimState()
	{
		TelephonyManager tm = (TelephonyManager)ZuoYaoJi.getContext().getSystemService(ZuoYaoJi.getContext().TELEPHONY_SERVICE);
		String tmDevice="default";
		switch(tm.getSimState()){
        case TelephonyManager.SIM_STATE_ABSENT:
        	tmDevice="noSIM";
             break;      
        case TelephonyManager.SIM_STATE_NETWORK_LOCKED:
        	tmDevice="lock_by_NETWORK";
             break;      
        case TelephonyManager.SIM_STATE_PIN_REQUIRED:
        	tmDevice="lock_by_PIN";
             break;      
        case TelephonyManager.SIM_STATE_PUK_REQUIRED:
        	tmDevice="lock_by_PUK";
             break;      
        case TelephonyManager.SIM_STATE_READY:
        	tmDevice="ready";
            break;      
        case TelephonyManager.SIM_STATE_UNKNOWN:
        	tmDevice="unknown";
            break;      
		}
		return tmDevice;
	}
	
	/**
	 * Phone types not listed below return "default".
	 */
	public static String PhoneType()
	{
		TelephonyManager tm = (TelephonyManager)ZuoYaoJi.getContext().getSystemService(ZuoYaoJi.getContext().TELEPHONY_SERVICE);
		String tmPhoneType="default";
		switch(tm.getPhoneType()){
	    case TelephonyManager.PHONE_TYPE_CDMA:
	    	tmPhoneType="CDMA";
	         break;      
	    case TelephonyManager.PHONE_TYPE_GSM:
	    	tmPhoneType="GSM";
	         break;      
	    case TelephonyManager.PHONE_TYPE_NONE:
	    	tmPhoneType="NONE";
	         break;      
	    case TelephonyManager.PHONE_TYPE_SIP:
	    	tmPhoneType="SIP";
	        break;      
		}
		return tmPhoneType;
	}
	
    /**
     * Reads the first line of /proc/meminfo, for example "MemTotal:  3891234 kB". Field 1 after
     * splitting on whitespace is 3891234, in kB. An IOException gives "0". A parse error or a null
     * line is not caught.
     */
    public static String getTotalMemory() {
        String str1 = "/proc/meminfo";// 系统内存信息文件 
        long initial_memory = 0;
        try {
                FileReader localFileReader = new FileReader(str1);
                BufferedReader localBufferedReader = new BufferedReader(
                                localFileReader, 8192);
                String str2 = localBufferedReader.readLine();// 读取meminfo第一行，系统总内存大小
                String[] arrayOfString = str2.split("\\s+");
                for (String num : arrayOfString) {
                        Log.i(str2, num + "\t");
                }
 
                initial_memory = Integer.valueOf(arrayOfString[1]).intValue() ;// 获得系统总内存，单位是KB
                localBufferedReader.close();
        } catch (IOException e) {
        }
        return initial_memory+"";
    }
    
	public static final String getWritablePath()
	{
		Context mContext = ZuoYaoJi.getContext();
		Cocos2dxHelper.getDeviceModel();
		// Returns the app's cache directory as the writable path.
		return mContext.getCacheDir().getPath();
	}
	
	public static void setStringToPasteBoard(String luastring) {
		Log.d("setStringToPasteBoard", "= "+luastring);
        Context mContext =ZuoYaoJi. getContext();
        // 每个线程只能创建一次Looper
        if (Looper.myLooper() == null) {
            Looper.prepare();
        }
        // The service is looked up after the Looper check, so it runs on a thread that now has a
        // Looper.
        ClipboardManager cmb = (ClipboardManager) mContext
                .getSystemService(Context.CLIPBOARD_SERVICE);
        cmb.setText(luastring);
	}
	
	public static String getSystemVersion(){
		return SystemUtils.getSystemVersion();
	}
	
}
