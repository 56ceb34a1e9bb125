package com.zenvono.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.Instrumentation;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.selvozo.jwdmwapp.CommonSDK_Utils;
import com.selvozo.jwdmwapp.ZuoYaoJi;
import com.zenvono.net.SdkEntry;
import com.zenvono.pay.activity.CardActivity;
import com.zenvono.pay.activity.GameGiftBagActivity;
import com.zenvono.pay.activity.LoginActivity;
import com.zenvono.pay.activity.LoginUseTokenActivity;
import com.zenvono.pay.activity.MessageActivity;
import com.zenvono.pay.activity.RechargeActivity;
import com.zenvono.pay.activity.UCenterActivity;
import com.zenvono.pay.callback.ResponseHandler;
import com.zenvono.pay.dialog.BoundPhoneDialog;
import com.zenvono.pay.dialog.NoticeDialog;
import com.zenvono.pay.dialog.RealNameDialog;
import com.zenvono.pay.dialog.TipDialog;
import com.zenvono.pay.utils.PrefUtils;
import com.zenvono.pay.utils.ResourceUtil;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

public class AfterLoginTest extends FlowBase {

    /**
     * Consumes the next started activity, so each call reads the screen opened by the most recent
     * action.
     */
    private static String started(Activity from) {
        return shadowOf(from).getNextStartedActivity().getComponent().getShortClassName();
    }

    @Test
    public void welcomeBallBindPhoneRealNameThenNotices() {
        server.setBindPhoneRule(true, false, 600);
        server.setRealNameRule(true, false);
        server.addNotice("维护公告", "<p>今晚维护</p>", "去充值", "zy://go_charge");
        server.createUser("player07", "pass07");
        ZuoYaoJi game = login("player07", "pass07");
        // The welcome toast has its own layout; its tv_msg view holds "<name>，欢迎回到游戏！".
        TextView welcome = ShadowToast.getLatestToast().getView().findViewById(ResourceUtil.getId(game, "tv_msg"));
        assertEquals("player07，欢迎回到游戏！", welcome.getText().toString());
        ViewGroup content = game.findViewById(android.R.id.content);
        // The ball is expected to be the last child added to the content view; clicking it opens
        // the user centre.
        content.getChildAt(content.getChildCount() - 1).performClick();
        assertEquals(UCenterActivity.class.getName(), started(game));

        assertTrue(dialog() instanceof BoundPhoneDialog && dialog().isShowing());
        // bindtime is stored in seconds when the bind dialog appears, so it must lie within 5
        // seconds of the current time.
        long shownAt = PrefUtils.getLong(game, "bindtime", 0);
        assertTrue(Math.abs(System.currentTimeMillis() / 1000 - shownAt) < 5);
        // Cancelling the bind dialog is expected to lead straight to the real-name dialog.
        tap(dialog(), "af_btn_cancel");
        Dialog realName = dialog();
        assertTrue(realName instanceof RealNameDialog && realName.isShowing());
        ((TextView) in(realName, "et_real_name")).setText("张三");
        ((TextView) in(realName, "et_id_card")).setText("11010519491231002x");
        // The ID number ends in a lowercase x and is accepted.
        tap(realName, "af_btn_affirm");
        waitUntil(() -> server.user("player07").realName());
        waitUntil(() -> dialog() instanceof NoticeDialog);
        assertEquals(str("zv_real_name_success"), lastToast());
        assertFalse(realName.isShowing());
        assertEquals("维护公告", ((TextView) in(dialog(), "tv_notice_title")).getText().toString());
        tap(dialog(), "anfan_btn_confirm");
        assertEquals(RechargeActivity.class.getName(), started(game));
    }

    @Test
    public void bindPhoneWaitsForItsIntervalAndEnforcedRealNameIsChecked() {
        server.setBindPhoneRule(true, false, 3600);
        server.setRealNameRule(true, true);
        // The dialog was last shown 60 seconds ago, which is inside the 3600-second interval, so
        // no bind dialog appears and real-name comes first.
        PrefUtils.putLong(RuntimeEnvironment.getApplication(), "bindtime", System.currentTimeMillis() / 1000 - 60);
        server.createUser("player07", "pass07");
        login("player07", "pass07");
        Dialog d = dialog();
        assertTrue(d instanceof RealNameDialog && d.isShowing());
        assertEquals(View.GONE, in(d, "af_btn_cancel").getVisibility()); // enforced
        assertFalse(shadowOf(d).isCancelable());
        // Empty name, empty card number, and a 16-digit card number are each refused locally with
        // their own toast.
        String[][] cases = {{"", "", "zv_real_name_empty_name"}, {"张三", "", "zv_real_name_empty_card"},
                {"张三", "1101051949123100", "zv_real_name_invalid_card"}};
        for (String[] c : cases) {
            ((TextView) in(d, "et_real_name")).setText(c[0]);
            ((TextView) in(d, "et_id_card")).setText(c[1]);
            tap(d, "af_btn_affirm");
            assertEquals(str(c[2]), lastToast());
        }
        assertFalse(server.requests().contains("api/user/attest"));
        ((TextView) in(d, "et_id_card")).setText("110105194912310021");
        // The name field still holds 张三 from the last row; an 18-character number is accepted.
        tap(d, "af_btn_affirm");
        waitUntil(() -> !d.isShowing());
        assertTrue(server.user("player07").realName());
        // A log line ending in onRealNameRegister shows the game was told about the verification.
        assertTrue(ShadowLog.getLogsForTag("cocos2d-x ghqnxs----").stream().anyMatch(l -> l.msg.endsWith("onRealNameRegister")));
    }

    @Test
    public void boundAndVerifiedUserGoesStraightToNoticesWhoseButtonsOpenScreens() {
        server.setBindPhoneRule(true, true, 0);
        server.setRealNameRule(true, true);
        server.createUser("player08", "pass08");
        server.setPhone("player08", "13800000008");
        server.setRealName("player08", true);
        // The URLs and screens are parallel arrays; notices are expected to appear one at a time,
        // in the order they were added.
        String[] urls = {"zy://go_charge", "zy://go_message", "zy://go_coupon", "zy://go_gift"};
        Class<?>[] screens = {RechargeActivity.class, MessageActivity.class, CardActivity.class,
                GameGiftBagActivity.class};
        for (String url : urls) {
            server.addNotice(url, "<p>" + url + "</p>", "前往", url);
        }
        ZuoYaoJi game = login("player08", "pass08");
        for (int i = 0; i < urls.length; i++) {
            waitUntil(() -> dialog() instanceof NoticeDialog && dialog().isShowing());
            assertEquals(urls[i], ((TextView) in(dialog(), "tv_notice_title")).getText().toString());
            tap(dialog(), "anfan_btn_confirm");
            assertEquals(screens[i].getName(), started(game));
        }
        // Covers every dialog shown during the test, so neither dialog may have appeared even
        // briefly.
        assertTrue(ShadowDialog.getShownDialogs().stream()
                .noneMatch(d -> d instanceof BoundPhoneDialog || d instanceof RealNameDialog));
    }

    @Test
    public void frozenAccountRealNameForPayAndStaleTokenReplies() {
        server.createUser("player09", "pass09");
        server.freeze("player09");
        server.createUser("player10", "pass10");
        LoginActivity login = loginScreen();
        // The game activity that loginScreen started is read from this static field, since this
        // test does not launch the game itself.
        ZuoYaoJi game = (ZuoYaoJi) CommonSDK_Utils.ACTIVITY;
        type(login, "et_name", "player09");
        type(login, "et_pwd", "pass09");
        click(login, "btn_login");
        waitUntil(() -> dialog() instanceof TipDialog);
        assertEquals(str("account_freeze"), ((TextView) in(dialog(), "tv_message")).getText().toString());
        // The frozen account gets both the SDK's tip dialog and the game's login failure toast,
        // and the same screen then logs in another user.
        assertEquals("登录失败:" + str("af_account_frost"), lastToast()); // the game's onLoginFailure
        type(login, "et_name", "player10");
        type(login, "et_pwd", "pass10");
        click(login, "btn_login");
        waitUntil(FlowBase::loggedIn);

        server.setRealNameForPay(true);
        // With real-name required for payment, the order reply is expected to open the real-name
        // dialog, start no pay screen and end the game's loading through Lua.
        awaitReply("api/pay/order/create", () -> CommonSDK_Utils.RechargeAllData("cp1", 6f, "钻石", "60钻石", "60",
                "goods1", "", "", "", "", "", ""));
        assertTrue(dialog() instanceof RealNameDialog && dialog().isShowing());
        assertNull(shadowOf(game).getNextStartedActivity());
        assertTrue(lua().contains("type=116,cancel = true")); // the game's onPayFailure ends its loading

        Dialog shown = dialog();
        List<String> calls = new ArrayList<>();
        awaitReply("api/account/token/login", () -> SdkEntry.getAccountApi().tokenLogin(game, "stale",
                new ResponseHandler(game) {
                    // Left empty because only the outcome of the request is recorded.
                    public void onStart() {
                    }

                    public void onResult(int code, String data) {
                        calls.add(data);
                    }

                    public void onError(int code, String error) {
                        calls.add(error);
                    }
                }));
        // Exactly one entry is expected: the onError text, with onResult never called.
        assertEquals("[" + str("af_session_out_data") + "]", calls.toString());
        assertTrue(dialog() == shown); // no session tip for another session's token
    }

    @Test
    public void expiredSessionShowsTipAndLoginFailure() throws Exception {
        server.createUser("player09", "pass09");
        login("player09", "pass09");
        // The token is expired on the server only, so the restarted app still holds it locally.
        server.expireToken(ZenvoNoPaySdk.getInstance().getUser().getToken());
        restart();
        PrefUtils.putBoolean(RuntimeEnvironment.getApplication(), "isMemory", false);
        LoginUseTokenActivity tokenScreen = next(start(), LoginUseTokenActivity.class);
        click(tokenScreen, "btn_enter_game");
        waitUntil(() -> dialog() instanceof TipDialog);
        assertEquals(str("session_time_out"), ((TextView) in(dialog(), "tv_message")).getText().toString());
        assertEquals("登录失败:" + str("af_session_out_data"), lastToast());
        assertFalse(loggedIn());
    }

    @Test
    public void expiredSavedTokenWithAutoLoginShowsTipThenLoginScreen() throws Exception {
        server.createUser("player09", "pass09");
        login("player09", "pass09");
        server.expireToken(ZenvoNoPaySdk.getInstance().getUser().getToken());
        restart();
        ZuoYaoJi game = start();
        // With auto-login on, the expired token is expected to give a tip dialog and the failure
        // toast at start, followed by the one-key login screen.
        assertTrue(dialog() instanceof TipDialog);
        assertTrue(ShadowToast.showedToast("登录失败:" + str("af_session_out_data")));
        next(game, com.zenvono.pay.activity.LoginOneKeyActivity.class);
    }

    @Test
    public void logoutTellsTheGameAndRemovesTheBall() {
        server.createUser("player11", "pass11");
        ZuoYaoJi game = login("player11", "pass11");
        ViewGroup content = game.findViewById(android.R.id.content);
        // Child count while the ball is attached; logout is expected to remove exactly one view.
        int withBall = content.getChildCount();
        ZenvoNoPaySdk.getInstance().logout();
        assertTrue(lua().contains("uiqueue.setresponsetoui({type=999911})"));
        assertEquals(withBall - 1, content.getChildCount());
        assertFalse(loggedIn());
        Instrumentation host = InstrumentationRegistry.getInstrumentation();
        // Pausing and resuming the game must not add the ball back for a logged-out player.
        host.callActivityOnPause(game);
        host.callActivityOnResume(game);
        assertEquals(withBall - 1, content.getChildCount());
    }

    @Test
    public void failedSwitchOnAutoLoginTellsTheGame() {
        server.createUser("player12", "pass12");
        login("player12", "pass12");
        // The account is frozen after login, so the token login that Login() makes on auto-login
        // fails with the frost message.
        server.freeze("player12");
        awaitReply("api/account/token/login", CommonSDK_Utils::Login);
        assertTrue(ShadowToast.showedToast("登录失败:" + str("af_account_frost")));
    }
}
