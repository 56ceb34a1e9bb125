/*
 * Tests the user center opened from the floating ball after login. It checks the name, balance,
 * avatar and unread markers, the auto-login switch, changing user, the link rows, password change,
 * account binding, and how the markers clear. A user is created on the test server before each
 * test. login keeps the game activity and the ball, the content frame's last child, and openCenter
 * clicks the ball and waits until the container above rl_head is shown. Server changes made after
 * login, such as the balance, show once the center has loaded.
 */
package com.zenvono.pay;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.drawable.BitmapDrawable;
import android.view.*;
import android.widget.*;

import com.facebook.login.LoginManager;
import com.facebook.share.widget.ShareDialog;
import com.selvozo.jwdmwapp.CommonSDK_Utils;
import com.selvozo.jwdmwapp.ZuoYaoJi;
import com.zenvono.pay.activity.*;
import com.zenvono.pay.db.AccountStore;
import com.zenvono.pay.dialog.MoneyIntroDialog;
import com.zenvono.pay.utils.PrefUtils;
import com.zenvono.pay.utils.ResourceUtil;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.*;

import java.lang.reflect.Field;
import java.util.concurrent.TimeUnit;

import testsupport.TestBase;

public class UserCenterTest extends TestBase {

    private ZuoYaoJi game;
    /**
     * Set by login; the tests click it and inspect its dot child.
     */
    private View ball;

    @Before
    public void createPlayer() {
        server.createUser("player01", "secret1");
    }

    private void login() {
        game = loginAs("player01", "secret1");
        ViewGroup content = game.findViewById(android.R.id.content);
        ball = content.getChildAt(content.getChildCount() - 1);
    }

    /** Clicks the floating ball and waits for the pay config reply to show the content. */
    private UCenterActivity openCenter() {
        ball.performClick();
        UCenterActivity center = next(game, UCenterActivity.class);
        // Two levels above rl_head is the container that becomes visible once the pay config reply
        // has arrived or failed.
        waitUntil(() -> ((View) view(center, "rl_head").getParent().getParent()).isShown());
        return center;
    }


    private static boolean luaLogout() {
        // Scans every log line, so once it returns true it stays true for the rest of the test.
        return ShadowLog.getLogs().stream().anyMatch(l -> l.msg.contains("excuteLuaCode") && l.msg.contains("type=999911"));
    }

    private static void click(Dialog d, String id) {
        d.findViewById(ResourceUtil.getId(d.getContext(), id)).performClick();
    }


    @Test
    public void showsAccountBalanceAvatarAndRedDots() {
        server.addMessage("player01", "欢迎", "内容");
        login();
        // Set after login, so 12.00 can only come from the center's own fetch.
        server.setBalance("player01", 12);
        RedDotManager dots = RedDotManager.getInstance();
        // One message and no gifts are seeded, so only the message marker should turn on.
        waitUntil(() -> dots.hasUnreadMessage() && !dots.hasUnreadGift());
        UCenterActivity center = openCenter();
        waitUntil(() -> text(center, "tv_amount").equals("12.00"));
        assertEquals("player01", text(center, "tv_name"));
        ImageView head = view(center, "iv_head");
        // The avatar is set asynchronously, so the test polls until the bitmap is 16 pixels wide.
        waitUntil(() -> ((BitmapDrawable) head.getDrawable()).getBitmap().getWidth() == 16);
        assertEquals(View.VISIBLE, view(center, "iv_msg_tip").getVisibility());
        assertEquals(View.GONE, view(center, "iv_gift_tip").getVisibility());
    }

    @Test
    public void showsItsContentWhenThePayConfigCannotBeLoaded() {
        login();
        // With the server stopped the config request fails, yet openCenter's wait still has to
        // end.
        server.stop();
        openCenter();
    }

    @Test
    public void autoLoginToggleKeepsIsMemoryAndAutoLoginFollows() throws Exception {
        login();
        UCenterActivity center = openCenter();
        view(center, "tb_auto_login").performClick();
        assertFalse(PrefUtils.getBoolean(center, "isMemory", true));
        assertTrue(text(center, "tv_auto").startsWith("自动登录已关闭"));
        // the game starts again in a new process: no user in memory, only the stored account
        Field user = ZenvoNoPaySdk.class.getDeclaredField("user");
        user.setAccessible(true);
        user.set(ZenvoNoPaySdk.getInstance(), null);
        ZenvoNoPaySdk.initialized = false;
        game = launchGame();
        waitUntil(() -> ZenvoNoPaySdk.initialized);
        CommonSDK_Utils.Login();
        // Idling the main looper runs the posted start of the login activity.
        ShadowLooper.idleMainLooper();
        next(game, LoginUseTokenActivity.class);
    }

    @Test
    public void changeUserAfterConfirmLogsOutToLua() {
        login();
        UCenterActivity center = openCenter();
        view(center, "bt_change_user").performClick();
        // Cancel only closes the confirm dialog: the center stays open and no logout is logged.
        click(ShadowDialog.getLatestDialog(), "af_btn_cancel");
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertFalse(center.isFinishing() || luaLogout());
        view(center, "bt_change_user").performClick();
        // Confirm clears the stored accounts, removes the ball from its parent, finishes the
        // center and sends the logout to Lua.
        click(ShadowDialog.getLatestDialog(), "af_btn_affirm");
        assertTrue(AccountStore.getInstance(game).getAllUsers().isEmpty());
        assertNull(ball.getParent());
        assertTrue(center.isFinishing());
        assertTrue(luaLogout());
    }

    @Test
    public void officialSiteBalanceIntroMessengerAndShareRows() {
        login();
        UCenterActivity center = openCenter();
        view(center, "rl_card").performClick();
        WebActivity web = next(center, WebActivity.class);
        // The official-site row opens WebActivity on the server's official page.
        assertEquals("http://127.0.0.1:18631/official", shadowOf((android.webkit.WebView) view(web, "wv_content")).getLastLoadedUrl());
        view(center, "tv_money_intro").performClick();
        assertTrue(ShadowDialog.getLatestDialog() instanceof MoneyIntroDialog);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        view(center, "rl_kefu").performClick();
        // Without that package installed, the support row shows a toast; once it is installed, the
        // row opens a messenger URI aimed at that package.
        assertEquals("請先安裝Messenger", lastToast());
        assertNull(shadowOf(center).getNextStartedActivity());
        PackageInfo messenger = new PackageInfo();
        messenger.packageName = "com.facebook.orca";
        shadowOf(center.getPackageManager()).installPackage(messenger);
        view(center, "rl_kefu").performClick();
        Intent chat = shadowOf(center).getNextStartedActivity();
        assertEquals("fb-messenger://user/YOUR_FB_PAGE_ID/", chat.getDataString());
        assertEquals("com.facebook.orca", chat.getPackage());
        // Share goes through the Facebook ShareDialog with the server's share link.
        view(center, "rl_share_game").performClick();
        assertEquals("http://127.0.0.1:18631/share", ShareDialog.getLastShown().getContentUrl().toString());
    }

    @Test
    public void revisePasswordChecksOldPasswordOnServer() {
        login();
        UCenterActivity center = openCenter();
        view(center, "rl_update_pwd").performClick();
        RevisePasswordActivity revise = next(center, RevisePasswordActivity.class);
        // Mismatched new passwords are refused locally, and a wrong old password is refused by the
        // server. The right one changes the password on the server and finishes the activity.
        type(revise, "et_old_pwd", "wrong1");
        type(revise, "et_new_pwd", "newpass1");
        type(revise, "et_confirm_pwd", "newpass2");
        view(revise, "btn_submit").performClick();
        assertEquals("两次输入的新密码不一致", lastToast());
        type(revise, "et_confirm_pwd", "newpass1");
        view(revise, "btn_submit").performClick();
        waitUntil(() -> "原密码错误".equals(lastToast()));
        type(revise, "et_old_pwd", "secret1");
        view(revise, "btn_submit").performClick();
        waitUntil(revise::isFinishing);
        assertEquals("密码修改成功", lastToast());
        assertEquals("newpass1", server.user("player01").password());
    }

    @Test
    public void bindFacebookThroughStandIn() {
        login();
        UCenterActivity center = openCenter();
        // Draining pending replies first keeps the bind-status reply from landing after the bind
        // and overwriting its result.
        waitForReplies(); // the bind status reply lands before the bind's own
        view(center, "tv_bind").performClick();
        // No test user id is set yet, so the first attempt binds nothing.
        ShadowLooper.idleMainLooper();
        assertEquals("", server.user("player01").facebookOpenid());
        LoginManager.setTestUserId("fb1001");
        view(center, "tv_bind").performClick();
        waitUntil(() -> text(center, "tv_bind").equals("已绑定"));
        assertEquals("fb1001", server.user("player01").facebookOpenid());
        // Reopening shows the bound state is loaded again from the server.
        center.finish();
        UCenterActivity again = openCenter();
        waitUntil(() -> text(again, "tv_bind").equals("已绑定"));
    }

    @Test
    public void redDotsClearAfterListsAreReadAndNextHeartbeat() {
        server.addMessage("player01", "欢迎", "内容");
        server.addGift("player01", "新手礼包", "金币", "GIFT-001");
        login();
        RedDotManager dots = RedDotManager.getInstance();
        waitUntil(() -> dots.hasUnreadMessage() && dots.hasUnreadGift());
        // Child 1 of the ball is its unread dot.
        View ballDot = ((ViewGroup) ball).getChildAt(1);
        assertEquals(View.VISIBLE, ballDot.getVisibility());
        UCenterActivity center = openCenter();
        assertTrue(view(center, "iv_msg_tip").isShown() && view(center, "iv_gift_tip").isShown());
        view(center, "rl_msg").performClick();
        next(center, MessageActivity.class);
        view(center, "rl_gift").performClick();
        next(center, GameGiftBagActivity.class);
        waitUntil(() -> server.requests().contains("api/user/gifts") && server.requests().contains("api/user/messages"));
        // Leaving after both lists were opened hides the ball's dot at once. Idling 60 seconds of
        // looper time lets the next heartbeat clear the manager's flags, so a reopened center
        // shows neither marker.
        center.onBackPressed();
        assertEquals(View.GONE, ballDot.getVisibility());
        ShadowLooper.idleMainLooper(60, TimeUnit.SECONDS);
        waitUntil(() -> !dots.hasUnreadMessage() && !dots.hasUnreadGift());
        center = openCenter();
        assertEquals(View.GONE, view(center, "iv_msg_tip").getVisibility());
        assertEquals(View.GONE, view(center, "iv_gift_tip").getVisibility());
    }
}
