/*
 * Bridges the game's Lua layer and a login and payment SDK through shared static state. init must
 * run first, because it sets ACTIVITY and mainHandler, which later calls use. The Lua-facing
 * Login, ChangeUser, UserInformationAllData and RechargeAllData only post a message to
 * mainHandler; the matching methods ending in 2 hold the SDK calls. SDK callbacks go back to Lua
 * through LoginCB, Logout and CancelLoading. The flags isNewRole and submited decide whether role
 * data is reported as a new role, a first login or a level-up.
 */
package com.selvozo.jwdmwapp;

import android.app.Activity;
import android.os.Build;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import com.zenvono.pay.ZenvoNoSDK;
import com.zenvono.pay.entity.OrderInfo;
import com.zenvono.pay.inter.ZenvoNoSDKListener;

public class CommonSDK_Utils {
	/**
	 * Set by init; every SDK call and Toast here uses it, so init must run before anything else.
	 */
	public static Activity ACTIVITY = null;
	public static boolean isLogin = false;
	public static boolean isInited = false;
	/**
	 * True once role data has been sent for the current login; Login2, Logout and
	 * loginOutStatusRest clear it, so the next role report is treated as a first login.
	 */
	public static boolean submited = false;
	private static String TAG = "cocos2d-x ghqnxs----";
	public static String accountno;
	public static NewGameHandler mainHandler;
	public static boolean isNewRole = false;
	public static String roleIds = "";
	public static String roleNames = "";
	public static String roleLvs = "";
	public static String serverIds = "";
	public static String serverNames = "";
	public static String vips = "";
	public static String golds = "";
	public static String ext1s = "";
	public static String ext2s = "";
	public static String ext3s = "";
	/**
	 * Last level reported to the SDK; UserInformationAllData2 compares currentRoleLV with it to
	 * decide whether to report an upgrade.
	 */
	public static int beforeRoleLV = 0;
	public static int currentRoleLV = 0;
	public static String orderid = "";
	public static float currencyAmount = 0;



	//初始化函数
	public static void init(Activity act,NewGameHandler handler){
		Log.d(TAG,TAG+"init");
		mainHandler = handler;
		ACTIVITY = act;
		initCPInfo();
	}


	public static void initCPInfo() {
		Log.d(TAG,TAG+"initCPInfo");
		// One listener serves the whole session. Init success sets isInited, and login success
		// forwards the token and openId to Lua. Login cancel reopens login, and user change and
		// logout both go through Logout. Pay failure or cancel stops the Lua loading spinner.
		ZenvoNoSDK.sdkInit(ACTIVITY, new ZenvoNoSDKListener() {
			@Override
			public void onInitSuccess() {
				Log.d(TAG,TAG+"onInitSuccess");
				isInited = true;
			}

			@Override
			public void onInitFailure(String errorMsg) {
				Log.d(TAG,TAG+"onInitFailure");
				Toast.makeText(ACTIVITY, "初始化失败:" + errorMsg, Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onLoginSuccess(String openId, String token) {
				Log.d(TAG,TAG+"onLoginSuccess");
				// userID is passed empty, sessionID carries the token and productID carries the
				// openId, so the Lua side must read these by position, not by name.
				LoginCB("", token, openId,"");
			}

			@Override
			public void onLoginFailure(String errorMsg) {
				Log.d(TAG,TAG+"onLoginFailure");
				Toast.makeText(ACTIVITY, "登录失败:" + errorMsg, Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onLoginCancel() {
				Log.d(TAG,TAG+"onLoginCancel");
				// Cancelling posts a fresh login request, so the login screen comes back instead
				// of leaving the player signed out.
				Login();
			}

			@Override
			public void onChangeUser() {
				Log.d(TAG,TAG+"onChangeUser");
				Logout();
			}

			@Override
			public void onLogout() {
				Log.d(TAG,TAG+"onLogout");
				Logout();
			}

			@Override
			public void onPreventWallowQuery(String message) {
				Log.d(TAG,TAG+"onPreventWallowQuery");
			}

			@Override
			public void onRealNameRegister(String message) {
				Log.d(TAG,TAG+"onRealNameRegister");
			}

			@Override
			public void onPaySuccess(String message) {
				Log.d(TAG,TAG+"onPaySuccess");
			}

			@Override
			public void onPayFailure(String message) {
				Log.d(TAG,TAG+"onPayFailure");
				CancelLoading();
			}

			@Override
			public void onPayCancel() {
				Log.d(TAG,TAG+"onPayCancel");
				CancelLoading();
			}

			@Override
			public void onPayUnderway(String message) {
				Log.d(TAG,TAG+"onPayUnderway");
			}

		});
	}
	
	//是否已经初始化过
	public static boolean getIsinit(){
		Log.d(TAG,TAG+"isInited = " + isInited);
		return isInited;
	}
	
	//通过mainHandler转到主线程执行登录
	public static void Login(){
		Log.d(TAG,TAG+"Login1");
		Message mes = new Message();
		mes.what = NewGameHandler.HANDLER_LOGIN;
		// The SDK login runs wherever mainHandler handles the message; if init has not set
		// mainHandler, this call throws NullPointerException.
		mainHandler.sendMessage(mes);
	}

	public static void Login2() {
		// Clearing both flags makes the first role report after this login take the first-login
		// branch in UserInformationAllData2.
		isNewRole = false;
		submited = false;
		Log.d(TAG, TAG + "Login2");
		ZenvoNoSDK.Login(ACTIVITY);
	}

	//转义后放入lua字符串字面量
	private static String luaEscape(String value) {
		if (value == null) {
			return null;
		}
		// Backslashes are doubled first, so the backslashes added for quotes are not doubled
		// again; for example, a"b becomes a\"b.
		return value.replace("\\", "\\\\").replace("\"", "\\\"").replace("\n", "\\n").replace("\r", "\\r");
	}

	/*
	 *登录返回 登录成功执行lua代码通知到LUA
	 * */
	public static void LoginCB(String userID, String sessionID, String productID, String isChangeData) {
		Log.d(TAG,TAG+"loginCB");
		// Fills five quoted Lua arguments: the three login values, the Android release string, and
		// isChangeData. Each one goes through luaEscape, so a quote inside a token cannot close
		// the literal.
		AndroidUtils.excuteLuaCode(String.format("local uc=require'adpat_code/sdk/AndroidSDK_common';uc:LoginCB(\"%s\",\"%s\",\"%s\",\"%s\",\"%s\");",luaEscape(userID),luaEscape(sessionID),luaEscape(productID),luaEscape(Build.VERSION.RELEASE),luaEscape(isChangeData)));
	}
	
	public static void BtnChannelLogin(){
		
		Log.d(TAG,TAG+"BtnChannelLogin");
		
		Login();
	}
	
	public static void loginAccountSuc(String userName) {
		Log.d(TAG,TAG+"loginAccountSuc uid：" + userName + " acconno" + accountno);
	}
	
	
	public static void LoginToken(String serverID) {
	}

	public static void ChangeUser() {
		Log.d(TAG,TAG+"ChangeUser");
		Message mes = new Message();
		mes.what = NewGameHandler.HANDLER_CHANGEUSER;
		mainHandler.sendMessage(mes);
	}

	public static void ChangeUser2() {
		Log.d(TAG,TAG+"ChangeUser2");
	}
	/*
	 * 通知lua层退出
	 * 重置状态变量
	 */
	public static void Logout() {
		// Lua is notified first, then the Java flags are cleared so the next login starts from a
		// clean state.
		AndroidUtils.excuteLuaCode("local uiqueue=require'uiqueue';uiqueue.setresponsetoui({type=999911});");
		isLogin = false;
		isNewRole = false;
		submited = false;
		Log.d(TAG,TAG+"Logout");
	}

	public static void loginOutStatusRest() {
		Log.d(TAG,TAG+"loginOutStatusRest");
		// Unlike Logout, this also clears accountno and does not notify Lua.
		accountno = "";
		isLogin = false;
		submited = false;
	}

	public static void CreateRole(String roleId) {
		Log.d(TAG,TAG+"CreateRole");
		isNewRole = true;
	}
	
	/*
	 * 游戏角色信息采集信息
	 * 通过mainHandler转去处理
	 */
	public static void UserInformationAllData(String roleId, String roleName, String roleLv, int serverId, String serverName, String vip, String gold, String ext1, String ext2, String ext3) {
		Log.d(TAG,TAG+"UserInformationAllData");
		Message mes = new Message();
		mes.what = NewGameHandler.HANDLER_USERINFO;
		// All ten arguments are bundled into one object because a Message carries a single obj.
		mes.obj = new NewGameHandler.UserInfoMessage(roleId,roleName,roleLv,serverId,serverName,vip,gold,ext1,ext2,ext3);
		mainHandler.sendMessage(mes);
	}
	/*
	 * 
	 * 记录下角色信息
	 * 安峰的在这里传入角色信息
	 * 
	 */
	public static void UserInformationAllData2(String roleId, String roleName, String roleLv, int serverId, String serverName, String vip, String gold, String ext1, String ext2, String ext3) {
		Log.d(TAG,TAG+"UserInformationAllData2");
		roleNames = roleName;
		roleIds = roleId;
		roleLvs = roleLv;
		serverNames = serverName;
		serverIds = "" + serverId;
		vips = vip;
		golds = gold;
		ext1s = ext1;
		ext2s = ext2;
		ext3s = ext3;
		// roleLv must be a decimal integer string, or Integer.parseInt throws
		// NumberFormatException before anything is sent to the SDK.
		currentRoleLV = Integer.parseInt(roleLv);
		// A role created during this login is sent once as new. An existing role is sent once per
		// login, and after that only a level rise is reported. Example: after a first send at
		// level 10, a call at 12 calls roleUpgrade and sets beforeRoleLV to 12, and a later call
		// at 12 sends nothing.
		if(isNewRole){
			isNewRole = false;
			//新角色
			ZenvoNoSDK.setRoleData(ACTIVITY, roleId, roleName, Integer.parseInt(roleLv), "" + serverId, serverName);
			submited = true;
			beforeRoleLV = currentRoleLV;
			
		}else{
			//老角色
			if(!submited){
				//同一用户第一次登陆
				submited = true;
				ZenvoNoSDK.setRoleData(ACTIVITY, roleId, roleName, Integer.parseInt(roleLv), "" + serverId, serverName);
				beforeRoleLV = currentRoleLV;
			}else{
				//老角色是否升级
				if(currentRoleLV>beforeRoleLV){
					ZenvoNoSDK.roleUpgrade(ACTIVITY, Integer.parseInt(roleLv), roleName);
					beforeRoleLV = currentRoleLV;
				}
			}
		}
		
		isLogin = false;
	}

	public static void RechargeAllData(String orderid, float payAmount, String name, String desc, String getdiamond, String goodsId, String param1, String param2, String param3, String param4, String param5, String param6) {
		Log.d(TAG,TAG+"RechargeAllData Pay orderid:" + orderid + " payamount:" + payAmount + " goodsName:" + name + " goodsDesc" + desc + " goodids:" + goodsId);
		Message mes = new Message();
		mes.what = NewGameHandler.HANDLER_PAY;
		mes.obj = new NewGameHandler.PayMessage(orderid,payAmount,name,desc,getdiamond,goodsId,param1,param2,param3,param4,param5,param6);
		mainHandler.sendMessage(mes);
	}


	public static void RechargeAllData2(String orderid, float payAmount, String name, String desc, String getdiamond, String goodsId, String param1, String param2, String param3, String param4, String param5, String param6) {
		Log.d(TAG,TAG+"RechargeAllData2 Pay orderid:" + orderid + " payamount:" + payAmount + " goodsName:" + name + " goodsDesc" + desc);
		OrderInfo order = new OrderInfo();
	    order.setOrderId(orderid);
	    order.setGoodsDesc(desc);
	    order.setGoodsName(name);
	    order.setProductId(goodsId);	
	    // The float is sent in its string form, so an amount of 6 becomes "6.0".
	    order.setPayAmount(String.valueOf(payAmount));
	    order.setGenerateOrderId("");
	    ZenvoNoSDK.pay(ACTIVITY,order);
	}
	/*
	 * 支付失败或取消时
	 * 取消转圈
	 */
	public static void CancelLoading(){
		Log.d(TAG,TAG+"CancelLoading");
		// Sends cancel = true on the loading response, so the Lua side stops waiting for a payment
		// result.
		AndroidUtils.excuteLuaCode("local uiqueue=require'uiqueue';uiqueue.setresponsetoui({type=116,cancel = true});");
	}

	public static void PostGift(String giftNo) {
		Log.d(TAG,TAG+"PostGift");
	}

	public static void SDKonStart() {
	    Log.d(TAG,TAG+"SDKonStart");
	}

	public static void SDKdestory() {
	    Log.d(TAG,TAG+"SDKdestory");
	}

	public static void SDKonResume() {
	    Log.d(TAG,TAG+"SDKonResume");
	}

	public static void SDKonPause() {
	    Log.d(TAG,TAG+"SDKonPause");
	}

	public static void SDKonStop() {
	    Log.d(TAG,TAG+"SDKonStop");
	}

}
