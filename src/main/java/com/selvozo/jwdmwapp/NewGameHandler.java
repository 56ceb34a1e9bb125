/*
 * Routes messages posted to this Handler by their what code: login, pay, user info and change user
 * go to CommonSDK_Utils, send-login, enter-game and error-data go to GameSendDataPT, and the
 * dialog code shows a toast. Payloads travel in msg.obj as one of the nested message classes, and
 * the sender must pair each code with its matching class, because the branches cast without
 * checking. The activity is held only through a weak reference, and only the toast branch uses it.
 * ZuoYaoJi builds the handler in onCreate, so the no-argument Handler constructor binds it to that
 * thread's looper, and every branch runs there.
 */
package com.selvozo.jwdmwapp;

import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import java.lang.ref.WeakReference;

public class NewGameHandler extends Handler {

    /**
     * Weak so that a queued message does not keep a finished activity from being collected;
     * showDialog drops the message when get() returns null.
     */
    private WeakReference<ZuoYaoJi> mActivity;

    /**
     * Called from ZuoYaoJi.onCreate, where each new activity replaces the static handler with a
     * fresh instance.
     */
    public NewGameHandler(ZuoYaoJi activity){
        mActivity = new WeakReference<ZuoYaoJi>(activity);
    }

    /**
     * Codes 0x01 to 0x0A drive the CommonSDK_Utils calls and the toast, and codes from 0x65 up
     * forward game events. All values must stay distinct, since a duplicate would not compile as a
     * switch label.
     */
    public static final int HANDLER_LOGIN = 0x01;
    public static final int HANDLER_PAY = 0x02;
    public static final int HANDLER_USERINFO = 0x03;
    public static final int HANDLER_CHANGEUSER = 0x04;
    public static final int HANDLER_DIALOG = 0x0A;

    public static final int HANDLER_SENDLOGIN = 0x65;
    public static final int HANDLER_SENDENTERGAME = 0x66;
    /**
     * The five codes 0x67 to 0x6B only log in handleMessage and trigger no call.
     */
    public static final int HANDLER_SenduserLevelChange = 0x67;
    public static final int HANDLER_SendcopyLevelChange = 0x68;
    public static final int HANDLER_SendPowerChange = 0x69;
    public static final int HANDLER_SendUserAction = 0x6A;
    public static final int HANDLER_SendSatffChange = 0x6B;
    public static final int HANDLER_SendErrorData = 0x6C;


    @Override
    public void handleMessage(Message msg){

        // A code not listed here leaves the switch with no effect and no log.
        switch (msg.what){
            case HANDLER_LOGIN:
                Log.d("handleMessage", "handleMessage--------------login");
                CommonSDK_Utils.Login2();
                break;
            case HANDLER_PAY:
                Log.d("handleMessage", "handleMessage--------------pay");
                // msg.obj must be a PayMessage: any other type throws ClassCastException, and null
                // throws NullPointerException on the first field read.
                PayMessage payMessage = (PayMessage) msg.obj;
                // Arguments follow the PayMessage constructor order; payAmount is the only float
                // among them.
                CommonSDK_Utils.RechargeAllData2(payMessage.orderId,payMessage.payAmount,payMessage.goodsName,payMessage.goodsDesc,payMessage.getGold,payMessage.goodsId,payMessage.param1,payMessage.param2,payMessage.param3,payMessage.param4,payMessage.param5,payMessage.param6);
                break;
            case HANDLER_USERINFO:
                Log.d("handleMessage", "handleMessage--------------userinfo");
                // Same contract as the pay branch: only a UserInfoMessage is accepted.
                UserInfoMessage userInfo = (UserInfoMessage) msg.obj;
                CommonSDK_Utils.UserInformationAllData2(userInfo.roleId,userInfo.roleName,userInfo.roleLv,userInfo.serverId,userInfo.serverName,userInfo.vip,userInfo.gold,userInfo.ext1,userInfo.ext2,userInfo.ext3);
                break;
            case HANDLER_CHANGEUSER:
                Log.d("handleMessage", "handleMessage--------------change");
                CommonSDK_Utils.ChangeUser2();
                break;
            case HANDLER_DIALOG:
                Log.d("handleMessage", "handleMessage--------------dialog");
                showDialog(msg);
                break;
            case HANDLER_SENDLOGIN:
                Log.d("handleMessage", "handleMessage--------------SendLogin");
                GameSendDataPT.SendLogin2();
                break;
            case HANDLER_SENDENTERGAME:
                Log.d("handleMessage", "handleMessage--------------SendEnterGame");
                GameSendDataPT.SendEnterGame2();
                break;
            case HANDLER_SenduserLevelChange:
                Log.d("handleMessage", "handleMessage--------------SenduserLevelChange");
                break;
            case HANDLER_SendcopyLevelChange:
                Log.d("handleMessage", "handleMessage--------------SendcopyLevelChange");
                break;
            case HANDLER_SendPowerChange:
                Log.d("handleMessage", "handleMessage--------------SendPowerChange");
                break;
            case HANDLER_SendUserAction:
                Log.d("handleMessage", "handleMessage--------------SendUserAction");
                break;
            case HANDLER_SendSatffChange:
                Log.d("handleMessage", "handleMessage--------------SendSatffChange");
                break;
            case HANDLER_SendErrorData:
                Log.d("handleMessage", "handleMessage--------------GameErrorData");
                GameSendDataPT.GameErrorData2();
                break;
        }





    }

    private void showDialog(Message msg){

        // The activity may be gone by the time the message is handled; then no toast is shown.
        ZuoYaoJi theActivity = mActivity.get();
        if (theActivity == null) {
            return;
        }


        // Reached only while the activity is alive; msg.obj must be a DialogMessage here as well.
        DialogMessage dialogMessage = (DialogMessage) msg.obj;
        Toast.makeText(theActivity.getApplicationContext(),dialogMessage.message,Toast.LENGTH_SHORT).show();


    }

    /**
     * Payload for HANDLER_USERINFO, read field by field into UserInformationAllData2 in
     * declaration order; serverId is the only int, and every other value is passed as a string.
     */
    public static class UserInfoMessage{

        public String roleId;
        public String roleName;
        public String roleLv;
        public int serverId;
        public String serverName;
        public String vip;
        public String gold;
        public String ext1;
        public String ext2;
        public String ext3;

        /**
         * Copies each argument into the same-named field with no checks, so a null reaches the SDK
         * call unchanged.
         */
        public UserInfoMessage(String roleId,String roleName,String roleLv,int serverId,String serverName,String vip,String gold,String ext1,String ext2,String ext3){

            this.roleId = roleId;
            this.roleName = roleName;
            this.roleLv = roleLv;
            this.serverId = serverId;
            this.serverName = serverName;
            this.vip = vip;
            this.gold = gold;
            this.ext1 = ext1;
            this.ext2 = ext2;
            this.ext3 = ext3;

        }
    }

    /**
     * Payload for HANDLER_PAY. Constructor arguments fill the fields in the same order.
     */
    public static class PayMessage{

        public String orderId;
        public float payAmount;
        public String goodsName;
        public String goodsDesc;
        public String getGold;
        public String goodsId;
        public String param1;
        public String param2;
        public String param3;
        public String param4;
        public String param5;
        public String param6;

        public PayMessage(String orderId,float payAmount,String goodsName,String goodsDesc,String getGold,String goodsId,String param1,String param2,String param3,String param4,String param5,String param6){

            this.orderId = orderId;
            this.payAmount = payAmount;
            this.goodsName = goodsName;
            this.goodsDesc = goodsDesc;
            this.getGold = getGold;
            this.goodsId = goodsId;
            this.param1 = param1;
            this.param2 = param2;
            this.param3 = param3;
            this.param4 = param4;
            this.param5 = param5;
            this.param6 = param6;

        }

    }

    /**
     * Payload for HANDLER_DIALOG; message is shown as a short toast.
     */
    public static class DialogMessage{
        public String message;
        public DialogMessage(String message){
            this.message = message;
        }
    }
}
