/*
 * Sends device and player telemetry as signed form posts. Device fields are read once, when the
 * class loads. SendGameStart stores the handler and posts the start event, so it must run first;
 * otherwise mainHandler is null in the other senders. SendLogin, SendEnterGame and GameErrorData
 * save their arguments into static fields and post a message, and the matching method ending in 2
 * builds the body from those fields. Each body is the parameter string plus an md5 sign of that
 * string, and responses are only logged.
 */
package com.selvozo.jwdmwapp;

import android.os.Message;
import android.util.Log;

public class GameSendDataPT {
	/**
	 * Each posting method overwrites this with the "initdata" config value before building its
	 * URL.
	 */
	public static String STARTNETBASIC = "https://collect.example/";
	public static final String STARTNETWORK = "collect_init";
	public static final String ENTERGAMENETWORK = "collect_enter_game";
	public static final String ERRORNETWORK = "collect_error_msg";
	public static final String LOGINNETWORK = "collect_login_register";
	public static final String LVCHANGENETWORK = "push_equipment_info.php";
	public static final String POWERCHANGENETWORK = "push_equipment_info.php";
	public static final String QUITNETWORK = "push_equipment_info.php";
	public static final String SATFFCHANGENETWORK = "push_equipment_info.php";
	public static final String RECHANGENETWORK = "push_equipment_info.php";
	public static final String COPYCHANGENETWORK = "push_equipment_info.php";
	public static final String USERACTIONNETWORK = "push_equipment_info.php";
	
	public static final String GAMELANGUAGE = "CN";
	
	/**
	 * Static initializers run once, when the class is first used, so these values, timestamp
	 * included, stay the same for every post made in the process.
	 */
	public static String udid = SystemUtils.getAndroidID();
	public static String deviceModel = SystemUtils.getPhoneModel();
	public static String deviceCPU = SystemUtils.getDeviceCPU();
	public static String accountNumber = SystemUtils.getNativePhoneNumber();	
	public static String androidVersion = SystemUtils.getSystemVersion();
	public static String channelname = SystemUtils.getJson("channel");
	public static String ipaddress = SystemUtils.getIP();
	public static String deviceMemory = SystemUtils.getAvailMemory();
	public static String timestamp = SystemUtils.getTimestamp();
	public static String wifiname = SystemUtils.getWifiName();
	public static String androidid = SystemUtils.getDeviceID();
	public static String appversion = SystemUtils.getAppversion();
	public static String playerUid = "";
	public static String serverId = "";
	public static String playerId = "";
	public static String errfrm = "";
	public static String errstr = "";
	public static NewGameHandler mainHandler = null;
	public static void SendGameStart(NewGameHandler handler) {
		STARTNETBASIC = SystemUtils.getJson("initdata");
		mainHandler = handler;
		// Keys are kept in alphabetical order, as in the other senders; the sign covers this exact
		// string, so adding or reordering a key changes the sign.
		String params = "androidid="+androidid
                +"&appversion="+appversion
                +"&channel="+channelname
                +"&cpu="+deviceCPU
				 +"&device_id="+udid
				 +"&device_model="+deviceModel	
				 +"&ip="+ipaddress
				 +"&memory="+deviceMemory
				 +"&mobile="+accountNumber
				 +"&platform=android"
				 +"&sys_version="+androidVersion		
				 +"&timestamp="+timestamp
				 +"&wifiname="+wifiname;
		// The sign is computed over the parameters without the sign field, and is then appended as
		// the last field.
		String sign = SystemUtils.md5(params);
		String body = params + "&sign=" + sign;
		Log.d("http----", "http----    SendGameStart   "+body + " urls:"+STARTNETBASIC);
		// The URL is the configured base followed directly by the endpoint name, with no separator
		// added.
		AsynHttpUtils.post(STARTNETBASIC+STARTNETWORK, body, new AsynHttpUtils.Callback() {
			@Override
			public void onResponse(final String response) {
				Log.d("httpresponse", "httpresponse----------  "+response);
			}
		});
	}
	
	public static void SendLogin(String uid) {
		// The uid is kept in a static field because the message carries no data; SendLogin2,
		// SendEnterGame2 and GameErrorData2 all read it later.
		playerUid = uid;
    	Message mes = new Message();
		mes.what = NewGameHandler.HANDLER_SENDLOGIN;
		mainHandler.sendMessage(mes);
	}
	
	public static void SendLogin2() {
		STARTNETBASIC = SystemUtils.getJson("initdata");
		String params = "androidid="+androidid
				+"&appversion="+appversion
				+"&channel="+channelname
				+"&cpu="+deviceCPU
				+"&device_id="+udid
				+"&device_model="+deviceModel
				+"&ip="+ipaddress
				+"&memory="+deviceMemory
				+"&mobile="+accountNumber
				+"&platform=android"
				+"&sys_version="+androidVersion
				+"&timestamp="+timestamp
				+"&uid="+playerUid
				+"&wifiname="+wifiname;
		String sign = SystemUtils.md5(params);
		String body = params + "&sign=" + sign;
		Log.d("http----", "http----    SendLogin    "+body);
		AsynHttpUtils.post(STARTNETBASIC+LOGINNETWORK, body, new AsynHttpUtils.Callback() {
			@Override
			public void onResponse(final String response) {
				Log.d("httpresponse", "httpresponse----------   "+response);
			}
		});
	}
	
	public static void SendEnterGame(String serid,String roleId) {
	  // These two fields also feed GameErrorData2, so an error report carries the server and role
	  // last passed here.
	  serverId = serid;
	  playerId = roleId;
	  Message mes = new Message();
	  mes.what = NewGameHandler.HANDLER_SENDENTERGAME;
	  mainHandler.sendMessage(mes);
	}
	
	public static void SendEnterGame2() {
		STARTNETBASIC = SystemUtils.getJson("initdata");
		String params = "androidid="+androidid
				+"&appversion="+appversion
				+"&channel="+channelname
				+"&cpu="+deviceCPU
				+"&device_id="+udid
				+"&device_model="+deviceModel
				+"&ip="+ipaddress
				+"&memory="+deviceMemory
				+"&mobile="+accountNumber
				+"&platform=android"
				+"&rid="+playerId
				+"&server="+serverId
				+"&sys_version="+androidVersion
				+"&timestamp="+timestamp
				+"&uid="+playerUid
				+"&wifiname="+wifiname;
		String sign = SystemUtils.md5(params);
		String body = params + "&sign=" + sign;
		Log.d("http----", "http----    SendEnterGame     "+body);
		AsynHttpUtils.post(STARTNETBASIC+ENTERGAMENETWORK, body, new AsynHttpUtils.Callback() {
			@Override
			public void onResponse(final String response) {
				Log.d("httpresponse", "httpresponse----------   "+response);
			}
		});
	}
	
	public static void SenduserLevelChange(String lvBef,String lvAfter,String getLvMethod) {
		
	}
	
	public static void SendcopyLevelChange(String lvNum,String copyResult) {
		
	}
	
	public static void SendRecharge(String rechangeType,String money,String rcOrder) {
		
	}
	
	public static void SendPowerChange(String powerBf,String powerAf) {
		
	}
	
	public static void SendUserAction(String sysId,String actId,String params) {
		
	}
	
	public static void SendSatffChange(String sysId,String actId,String pay,String obtain) {
		
	}
	
	public static void SendQuit() {

	}
	
	public static void GameErrorData(String errorform,String errstring){
		// Stored for GameErrorData2, which sends them as the msg and type fields.
		errfrm = errorform;
		errstr = errstring;
		Message mes = new Message();
		mes.what = NewGameHandler.HANDLER_SendErrorData;
		mainHandler.sendMessage(mes);
	}

	public static void GameErrorData2() {
		// Like the other senders, this re-reads the base URL first, so a config change takes
		// effect on the next post.
		STARTNETBASIC = SystemUtils.getJson("initdata");
		String params = "androidid="+androidid
				+"&appversion="+appversion
				+"&channel="+channelname
				+"&cpu="+deviceCPU
				+"&device_id="+udid
				+"&device_model="+deviceModel
				+"&ip="+ipaddress
				+"&memory="+deviceMemory
				+"&mobile="+accountNumber
				+"&msg="+errstr
				+"&platform=android"
				+"&rid="+playerId
				+"&server="+serverId
				+"&sys_version="+androidVersion
				+"&timestamp="+timestamp
				+"&type="+errfrm
				+"&uid="+playerUid
				+"&wifiname="+wifiname;
		String sign = SystemUtils.md5(params);
		String body = params + "&sign=" + sign;
		Log.d("http----", "http----    HANDLER_SendErrorData     "+body);
		AsynHttpUtils.post(STARTNETBASIC+ERRORNETWORK, body, new AsynHttpUtils.Callback() {
			@Override
			public void onResponse(final String response) {
				Log.d("httpresponse", "httpresponse----------   "+response);
			}
		});
	}
}
