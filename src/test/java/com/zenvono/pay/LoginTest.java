/*
 * Login-flow tests built on FlowBase. The game starts, the one-key login screen opens, and from
 * there a guest, password, SMS-code or Facebook login is tried against the test server. Success is
 * judged by the SDK reporting a logged-in user and by the game's Lua LoginCB carrying that user's
 * token and id. Other tests cover the consent checkbox and its confirm dialog, local input checks
 * made before any request, and back presses, each of which reports a login cancel and makes the
 * game open the login screen again.
 */
package com.zenvono.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.pm.PackageInfo;
import android.telephony.TelephonyManager;
import android.widget.Button;
import android.widget.CheckBox;

import com.facebook.login.LoginManager;
import com.selvozo.jwdmwapp.ZuoYaoJi;
import com.zenvono.pay.activity.LoginActivity;
import com.zenvono.pay.activity.LoginOneKeyActivity;
import com.zenvono.pay.activity.VisitorLoginActivity;
import com.zenvono.pay.db.AccountStore;
import com.zenvono.pay.dialog.ConfirmDialog;
import com.zenvono.pay.dialog.ProgressPopup;
import com.zenvono.pay.utils.CommonUtil;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

public class LoginTest extends FlowBase {

    /**
     * The guest login endpoint, which must not appear in the server log while consent has not been
     * given.
     */
    private static final String GUEST = "api/account/guest/login";

    private VisitorLoginActivity guestScreen(LoginOneKeyActivity oneKey) {
        // The guest screen starts only after the server replies, so the helper waits for any
        // started activity.
        waitUntil(() -> shadowOf(oneKey).peekNextStartedActivity() != null);
        return next(oneKey, VisitorLoginActivity.class);
    }

    @Test
    public void guestSeesNameAndPasswordThenEntersThroughProgress() {
        LoginOneKeyActivity oneKey = next(start(), LoginOneKeyActivity.class);
        click(oneKey, "btn_other_login");
        VisitorLoginActivity guest = guestScreen(oneKey);
        String name = text(guest, "tv_username");
        // The shown name belongs to a guest account on the server, and the shown password matches
        // the one the server stored.
        assertTrue(server.user(name).guest());
        assertEquals(server.user(name).password(), text(guest, "tv_pwd"));
        click(guest, "btn_enter");
        // Entering first shows a progress popup while the user is not yet logged in; the login
        // completes later.
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() instanceof ProgressPopup);
        assertFalse(loggedIn());
        waitUntil(FlowBase::loggedIn);
        assertGameLoggedIn(name);
        // The guest account is also saved in AccountStore as its first entry.
        assertEquals(name, AccountStore.getInstance(guest).getAllUsers().get(0).getUsername());
    }

    @Test
    public void theDevicesGuestIsLoggedInAtOnceTheSecondTime() {
        TelephonyManager tm = RuntimeEnvironment.getApplication().getSystemService(TelephonyManager.class);
        // A fixed device id ties the guest to this device, so the second tap logs the same guest
        // in without opening the guest screen.
        shadowOf(tm).setDeviceId("860000000000001");
        LoginOneKeyActivity oneKey = next(start(), LoginOneKeyActivity.class);
        click(oneKey, "btn_other_login");
        String name = text(guestScreen(oneKey), "tv_username");
        // This second tap on the same one-key screen starts no new activity and logs in the guest
        // created by the first tap.
        click(oneKey, "btn_other_login");
        waitUntil(FlowBase::loggedIn);
        assertNull(shadowOf(oneKey).getNextStartedActivity());
        assertGameLoggedIn(name);
    }

    @Test
    public void uncheckedConsentAsksBeforeGuestLogin() {
        LoginOneKeyActivity oneKey = next(start(), LoginOneKeyActivity.class);
        CheckBox consent = view(oneKey, "af_cb_user_agree");
        // Unchecking consent makes the guest button ask first, through a ConfirmDialog.
        consent.performClick();
        assertFalse(consent.isChecked());
        click(oneKey, "btn_other_login");
        Dialog d = dialog();
        assertTrue(d instanceof ConfirmDialog && d.isShowing());
        // Cancel closes the dialog and leaves consent unchecked. The next tap then shows a new
        // dialog.
        tap(d, "af_btn_cancel");
        assertFalse(d.isShowing() || consent.isChecked());
        click(oneKey, "btn_other_login");
        assertTrue(dialog() != d && dialog() instanceof ConfirmDialog);
        assertFalse(server.requests().contains(GUEST));
        // Affirming checks the box and lets the guest login go on to the guest screen.
        tap(dialog(), "af_btn_affirm");
        assertTrue(consent.isChecked());
        guestScreen(oneKey);
    }

    @Test
    public void passwordLogin() {
        server.createUser("player03", "pass03");
        login("player03", "pass03");
        assertGameLoggedIn("player03");
    }

    @Test
    public void loginChecksInputAndShowsServerRefusal() {
        server.createUser("player03", "pass03");
        LoginActivity login = loginScreen();
        // Each case is refused locally with its own toast: a missing name, a missing password, and
        // a 5-character password that fails the length check.
        String[][] cases = {{"", "pass03", "need_username_and_password"}, {"player03", "", "need_username_and_password"},
                {"player03", "pass0", "anfan_pwd_len"}}; // the field takes at most 20
        for (String[] c : cases) {
            type(login, "et_name", c[0]);
            type(login, "et_pwd", c[1]);
            click(login, "btn_login");
            assertEquals(str(c[2]), lastToast());
        }
        // None of the three cases reached the login endpoint.
        assertFalse(server.requests().contains("api/account/login"));
        // A 20-character password passes the local check but is wrong, so the server refuses it.
        // The correct password then logs in.
        type(login, "et_pwd", "12345678901234567890");
        click(login, "btn_login");
        waitUntil(() -> "用户名或密码错误".equals(lastToast()));
        assertFalse(loggedIn());
        type(login, "et_pwd", "pass03");
        click(login, "btn_login");
        waitUntil(FlowBase::loggedIn);
    }

    @Test
    public void getCodeChecksPhoneThenStartsCountdown() {
        LoginActivity login = loginScreen();
        // 2380000000 is refused locally with the need-phone toast. 13800000003 is accepted, and
        // the server records an SMS code for it.
        type(login, "et_phone", "2380000000");
        click(login, "anfan_btn_getcode");
        assertEquals(str("need_input_phone"), lastToast());
        type(login, "et_phone", "13800000003");
        click(login, "anfan_btn_getcode");
        waitUntil(() -> CommonUtil.getCodeSentMessage().equals(lastToast()));
        assertNotNull(server.lastSmsCode("13800000003"));
        Button b = view(login, "anfan_btn_getcode");
        assertFalse(b.isEnabled());
        // Once the code is sent, the button is disabled and shows a number of seconds followed by
        // s.
        assertTrue(b.getText().toString().matches("\\d+s"));
    }

    @Test
    public void facebookLoginThroughItsStandIn() {
        LoginOneKeyActivity oneKey = next(start(), LoginOneKeyActivity.class);
        // Without the Facebook app installed, the button only shows a toast.
        click(oneKey, "btn_fb_login");
        assertEquals("請先安裝Facebook", lastToast());
        PackageInfo fb = new PackageInfo();
        fb.packageName = "com.facebook.katana";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(fb);
        click(oneKey, "btn_fb_login"); // the stand-in cancels
        assertFalse(server.requests().contains("api/account/oauth/login"));
        // Once a test user id is set, the Facebook login succeeds: the oauth endpoint is called,
        // and the server account created for it holds that id as its openid.
        LoginManager.setTestUserId("fb1001");
        click(oneKey, "btn_fb_login");
        waitUntil(FlowBase::loggedIn);
        assertTrue(server.requests().contains("api/account/oauth/login"));
        assertGameLoggedIn(ZenvoNoPaySdk.getInstance().getUser().getUsername());
        assertEquals("fb1001", server.user(ZenvoNoPaySdk.getInstance().getUser().getUsername()).facebookOpenid());
    }

    @Test
    public void backOnLoginScreensCancelsAndTheGameOpensLoginAgain() {
        ZuoYaoJi game = start();
        LoginOneKeyActivity oneKey = next(game, LoginOneKeyActivity.class);
        click(oneKey, "btn_register");
        LoginActivity login = next(oneKey, LoginActivity.class);
        // Back is pressed first on the password screen, then on the one-key screen. Each press
        // logs onLoginCancel, and the game starts the one-key screen again.
        for (android.app.Activity screen : new android.app.Activity[]{login, oneKey}) {
            // Clearing the log before each press means the cancel check sees only this press.
            ShadowLog.clear();
            screen.onBackPressed();
            idle();
            assertTrue(ShadowLog.getLogsForTag("cocos2d-x ghqnxs----").stream().anyMatch(l -> l.msg.endsWith("onLoginCancel")));
            next(game, LoginOneKeyActivity.class);
        }
    }
}
