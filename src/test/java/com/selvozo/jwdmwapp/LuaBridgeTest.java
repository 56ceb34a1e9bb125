/*
 * Tests of the static methods Lua calls on AndroidUtils, MobileUtils and CommonSDK_Utils, and of
 * the SDK callbacks that run Lua code back in the game. Each executed Lua chunk is observed as a
 * log line tagged Cocos2dxHelper and prefixed "excuteLuaCode: "; lua() strips the prefix and joins
 * the chunks, and count() counts exact occurrences. Device facts are planted through Robolectric
 * shadows of the activity's system services before the utility methods read them. Tests needing
 * the SDK either clear the static init flag and wait for getIsinit, or log in a user created on
 * the test server, whose recorded users and orders are then checked.
 */
package com.selvozo.jwdmwapp;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Looper;
import android.os.Message;
import android.os.Process;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.zenvono.pay.ZenvoNoPaySdk;
import com.zenvono.pay.activity.GamePayActivity;
import com.zenvono.pay.activity.LoginOneKeyActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowProcess;

import java.util.stream.Collectors;

import standin.SdkServer;
import testsupport.TestBase;

/** The static calls Lua makes into the game shell, and the SDK events that run Lua in return. */
public class LuaBridgeTest extends TestBase {

    /**
     * Matched verbatim by count(), so any change to spacing or quoting in the Lua text the game
     * runs makes these assertions fail.
     */
    private static final String CANCEL_LOADING = "local uiqueue=require'uiqueue';uiqueue.setresponsetoui({type=116,cancel = true});";
    private static final String LOGOUT = "local uiqueue=require'uiqueue';uiqueue.setresponsetoui({type=999911});";

    /** The Lua code run so far, one chunk a line. */
    private static String lua() {
        // Each log message becomes one line; replace removes the prefix wherever it occurs, not
        // only at the start.
        return ShadowLog.getLogsForTag("Cocos2dxHelper").stream().map(l -> l.msg.replace("excuteLuaCode: ", ""))
                .collect(Collectors.joining("\n"));
    }

    private static int count(String chunk) {
        // A limit of -1 keeps trailing empty pieces, so a chunk at the very end is still counted:
        // splitting "xAyA" on "A" gives three pieces, which means two occurrences.
        return lua().split(java.util.regex.Pattern.quote(chunk), -1).length - 1;
    }

    private static void network(ZuoYaoJi game, NetworkInfo info) {
        // A null info means no active network at all.
        shadowOf(game.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(info);
    }

    private static NetworkInfo connected(int type) {
        // The arguments are detailed state, network type, subtype 0, available true, and the
        // coarse state.
        return ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0, true,
                NetworkInfo.State.CONNECTED);
    }

    private ZuoYaoJi initedGame() {
        // Clearing the flag makes initialisation run again against this test's server, and the
        // wait means CommonSDK_Utils calls made afterwards find it done.
        CommonSDK_Utils.isInited = false;
        ZuoYaoJi game = launchGame();
        waitUntil(CommonSDK_Utils::getIsinit);
        return game;
    }

    @Test
    public void deviceCallsReturnTheDevicesFacts() {
        ZuoYaoJi game = launchGame();
        // ANDROID_ID is planted so getOpenUDID can be compared with a known value.
        Settings.Secure.putString(game.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4");
        TelephonyManager tm = game.getSystemService(TelephonyManager.class);
        shadowOf(tm).setSimState(TelephonyManager.SIM_STATE_READY);
        shadowOf(tm).setPhoneType(TelephonyManager.PHONE_TYPE_GSM);
        network(game, connected(ConnectivityManager.TYPE_WIFI));

        // WiFi maps to 1; the next test shows that mobile maps to 2 and no connection maps to 0.
        assertEquals(1, AndroidUtils.NetworkSt());
        assertEquals("a1b2c3d4", MobileUtils.getOpenUDID());
        assertEquals("ready", MobileUtils.SimState());
        assertEquals("GSM", MobileUtils.PhoneType());
        assertTrue(Long.parseLong(MobileUtils.getTotalMemory()) > 0);
        assertEquals(game.getCacheDir().getPath(), MobileUtils.getWritablePath());
        assertEquals(Build.VERSION.RELEASE, MobileUtils.getSystemVersion());
        MobileUtils.setStringToPasteBoard("邀请码 X7");
        ClipboardManager clip = (ClipboardManager) game.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("邀请码 X7", clip.getPrimaryClip().getItemAt(0).getText().toString());

        AndroidUtils.SystemExit();
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
        // Clears the kill recorded by SystemExit, so the later wasKilled check proves that
        // RestartGame kills the process itself.
        ShadowProcess.clearKilledProcesses();
        AndroidUtils.RestartGame();
        Intent restart = shadowOf(game).getNextStartedActivity();
        assertEquals(ZuoYaoJi.class.getName(), restart.getComponent().getClassName());
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }

    @Test
    public void networkAndSimStatesMapToLuaValues() {
        ZuoYaoJi game = launchGame();
        network(game, null);
        assertEquals(0, AndroidUtils.NetworkSt());
        network(game, connected(ConnectivityManager.TYPE_MOBILE));
        assertEquals(2, AndroidUtils.NetworkSt());
        // A disconnected WiFi network also gives 0, so the state counts as well as the type.
        network(game, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));
        assertEquals(0, AndroidUtils.NetworkSt());

        TelephonyManager tm = game.getSystemService(TelephonyManager.class);
        shadowOf(tm).setSimState(TelephonyManager.SIM_STATE_ABSENT);
        assertEquals("noSIM", MobileUtils.SimState());
        // PERM_DISABLED is expected to give "default", not "noSIM".
        shadowOf(tm).setSimState(TelephonyManager.SIM_STATE_PERM_DISABLED);
        assertEquals("default", MobileUtils.SimState());
        shadowOf(tm).setPhoneType(TelephonyManager.PHONE_TYPE_CDMA);
        assertEquals("CDMA", MobileUtils.PhoneType());
    }

    @Test
    public void channelLoginOpensSdkLogin() {
        ZuoYaoJi game = initedGame();
        // The call is expected to reach the main looper, so it is idled before the started
        // activity is read.
        CommonSDK_Utils.BtnChannelLogin();
        shadowOf(Looper.getMainLooper()).idle();
        next(game, LoginOneKeyActivity.class);
    }

    @Test
    public void loginCancelOpensLoginAgain() {
        ZuoYaoJi game = initedGame();
        CommonSDK_Utils.Login();
        shadowOf(Looper.getMainLooper()).idle();
        // Backing out of the login screen is expected to open it again rather than leave the
        // player without a login.
        next(game, LoginOneKeyActivity.class).onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        next(game, LoginOneKeyActivity.class);
    }

    @Test
    public void loginSuccessRunsLuaLoginCB() {
        // The expected LoginCB arguments are, in order: empty, the token the server issued, the
        // user id, the OS release, and empty.
        SdkServer.UserView user = server.createUser("player01", "secret1");
        loginAs("player01", "secret1");
        String token = server.user("player01").token();
        assertTrue(lua().contains("local uc=require'adpat_code/sdk/AndroidSDK_common';uc:LoginCB(\"\",\"" + token
                + "\",\"" + user.id() + "\",\"" + Build.VERSION.RELEASE + "\",\"\");"));
    }

    @Test
    public void roleReportReachesServer() {
        server.createUser("player02", "secret2");
        loginAs("player02", "secret2");
        // Arguments used: role id "r77", role name, level "12", zone id 3 and zone name; the
        // remaining strings are left empty.
        CommonSDK_Utils.UserInformationAllData("r77", "勇者", "12", 3, "三区", "1", "100", "", "", "");
        waitUntil(() -> "r77".equals(server.user("player02").roleId()));
        SdkServer.UserView u = server.user("player02");
        assertEquals("勇者|12|3|三区", u.roleName() + "|" + u.roleLevel() + "|" + u.zoneId() + "|" + u.zoneName());
    }

    @Test
    public void rechargeStartsSdkPayAndCancelRunsLuaCancelLoading() {
        server.createUser("player03", "secret3");
        ZuoYaoJi game = loginAs("player03", "secret3");
        // Price 6f is expected to reach the server as fee 6.0 under the goods name "60钻石".
        CommonSDK_Utils.RechargeAllData("cp1", 6f, "60钻石", "钻石", "60", "goods1", "", "", "", "", "", "");
        // The pay screen starts asynchronously, after the order exists; peek leaves the intent in
        // the queue so next() can still take it.
        waitUntil(() -> shadowOf(game).peekNextStartedActivity() != null);
        GamePayActivity pay = next(game, GamePayActivity.class);
        SdkServer.OrderView order = server.orders().get(0);
        assertEquals("player03|60钻石|6.0", order.username() + "|" + order.goodsName() + "|" + order.fee());
        // No cancel chunk may run before the player leaves the pay screen.
        assertEquals(0, count(CANCEL_LOADING));
        pay.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(count(CANCEL_LOADING) > 0);
    }

    @Test
    public void refusedOrderRunsLuaCancelLoading() {
        server.createUser("player04", "secret4");
        loginAs("player04", "secret4");
        // A price of 0 is expected to be refused with a toast and a single cancel chunk, and no
        // order is stored on the server.
        CommonSDK_Utils.RechargeAllData("cp2", 0f, "免费", "", "0", "goods0", "", "", "", "", "", "");
        waitUntil(() -> count(CANCEL_LOADING) == 1);
        assertEquals("订单金额错误", lastToast());
        assertTrue(server.orders().isEmpty());
    }

    @Test
    public void sdkLogoutAndChangeUserRunLuaLogout() {
        ZuoYaoJi game = initedGame();
        ZenvoNoPaySdk.getInstance().logout();
        // Counts are cumulative over the log, so the user change is expected to add exactly one
        // more logout chunk.
        assertEquals(1, count(LOGOUT));
        ZenvoNoPaySdk.getInstance().changeUser(game);
        assertEquals(2, count(LOGOUT));
    }

    @Test
    public void dialogMessageShowsToast() {
        launchGame();
        // A HANDLER_DIALOG message carrying a DialogMessage is expected to appear as a toast with
        // the same text, not as a dialog.
        ZuoYaoJi.mainHandler.sendMessage(Message.obtain(null, NewGameHandler.HANDLER_DIALOG,
                new NewGameHandler.DialogMessage("网络异常，请重试")));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("网络异常，请重试", lastToast());
    }
}
