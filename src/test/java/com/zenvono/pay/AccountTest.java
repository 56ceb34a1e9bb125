/*
 * Tests of the SDK account screens: registration, input checks, saved-token login, the token
 * screen and password reset. Registration starts from the login screen, which finishes once the
 * register screen opens with a user name the server supplies. Later tests log a user in, restart,
 * and start again so that the saved token, the isMemory preference or an AccountStore entry
 * decides which screen, if any, appears. Views are addressed by resource id names, and the effects
 * are checked against the users, passwords and request paths the server records.
 */
package com.zenvono.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.selvozo.jwdmwapp.ZuoYaoJi;
import com.zenvono.pay.activity.ForgetPWDActivity;
import com.zenvono.pay.activity.LoginActivity;
import com.zenvono.pay.activity.LoginUseTokenActivity;
import com.zenvono.pay.activity.RegisterActivity;
import com.zenvono.pay.db.AccountStore;
import com.zenvono.pay.dialog.ProgressPopup;
import com.zenvono.pay.entity.UserInfo;
import com.zenvono.pay.utils.CommonUtil;
import com.zenvono.pay.utils.PrefUtils;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

public class AccountTest extends FlowBase {

    private RegisterActivity registerScreen() {
        // Opening the register screen is expected to finish the login screen.
        LoginActivity login = loginScreen();
        click(login, "tv_register");
        assertTrue(login.isFinishing());
        RegisterActivity reg = next(login, RegisterActivity.class);
        // The name field is filled asynchronously with a name from the server, so the wait keeps
        // tests from typing over an empty field.
        waitUntil(() -> !text(reg, "et_name").isEmpty());
        return reg;
    }

    @Test
    public void registerWithTheServersRandomNameThenSliderThenLoggedIn() {
        RegisterActivity reg = registerScreen();
        String name = text(reg, "et_name");
        // The proposed name must not belong to any user yet.
        assertNull(server.user(name));
        type(reg, "et_pwd", "newpass4");
        click(reg, "btn_register");
        waitUntil(() -> shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() instanceof ProgressPopup);
        assertEquals("newpass4", server.user(name).password());
        // The account exists on the server before the login completes, while the progress popup is
        // up.
        assertFalse(loggedIn());
        waitUntil(FlowBase::loggedIn);
        assertGameLoggedIn(name);
        assertEquals(name, AccountStore.getInstance(reg).getAllUsers().get(0).getUsername());
    }

    @Test
    public void registerChecksInputAndShowsServerRefusal() {
        server.createUser("taken01", "pass01");
        RegisterActivity reg = registerScreen();
        // Each row holds a name, a password and the string resource of the expected toast; the
        // rows show that six characters pass both length checks while five fail, and that an
        // all-digit name is refused.
        String[][] cases = {{"", "pass04", "need_username_and_password"}, {"abc123", "", "need_username_and_password"},
                {"12345678", "pass04", "username_not_all_num"}, {"abc12", "pass04", "username_len"},
                {"abc123", "pass0", "anfan_pwd_len"}}; // the fields take at most 15 and 20
        for (String[] c : cases) {
            type(reg, "et_name", c[0]);
            type(reg, "et_pwd", c[1]);
            click(reg, "btn_register");
            assertEquals(str(c[2]), lastToast());
        }
        // None of the refused inputs may reach the server.
        assertFalse(server.requests().contains("api/account/register"));
        type(reg, "et_name", "taken01");
        type(reg, "et_pwd", "pass04");
        click(reg, "btn_register");
        waitUntil(() -> "用户名已存在".equals(lastToast()));
        assertFalse(loggedIn());
    }

    @Test
    public void savedTokenWithAutoLoginLogsInWithoutAScreen() throws Exception {
        server.createUser("player05", "pass05");
        login("player05", "pass05");
        // The saved token survives the restart; with the isMemory preference left at its default,
        // the next start is expected to log in with no screen at all.
        restart();
        ZuoYaoJi game = start();
        waitUntil(FlowBase::loggedIn);
        assertNull(shadowOf(game).getNextStartedActivity());
        assertGameLoggedIn("player05");
    }

    @Test
    public void autoLoginOffShowsTokenScreen() throws Exception {
        server.createUser("player05", "pass05");
        login("player05", "pass05");
        restart();
        // Turning isMemory off is expected to show the token screen for the saved account instead
        // of logging in.
        PrefUtils.putBoolean(RuntimeEnvironment.getApplication(), "isMemory", false);
        Intent intent = shadowOf(start()).getNextStartedActivity();
        LoginUseTokenActivity tokenScreen = build(intent, LoginUseTokenActivity.class);
        assertEquals("player05", text(tokenScreen, "tv_account"));
        click(tokenScreen, "btn_switch_account");
        assertTrue(tokenScreen.isFinishing());
        assertEquals("player05", text(next(tokenScreen, LoginActivity.class), "et_name"));
        assertFalse(loggedIn());
        // A fresh token screen is built from the same intent, because the previous one is already
        // finishing.
        click(tokenScreen = build(intent, LoginUseTokenActivity.class), "btn_enter_game");
        waitUntil(FlowBase::loggedIn);
        assertGameLoggedIn("player05");
    }

    @Test
    public void savedAccountWithoutTokenFillsLoginScreen() {
        UserInfo saved = new UserInfo();
        // The user is saved with id, name and password but no token, so the start is expected to
        // show the filled login screen instead of the token screen.
        saved.setUserId(server.createUser("player05", "pass05").id());
        saved.username = "player05";
        saved.password = "pass05";
        AccountStore.getInstance(RuntimeEnvironment.getApplication()).saveUser(saved);
        LoginActivity login = next(start(), LoginActivity.class);
        assertEquals("player05/pass05", text(login, "et_name") + "/" + text(login, "et_pwd"));
        click(login, "btn_login");
        waitUntil(FlowBase::loggedIn);
        assertGameLoggedIn("player05");
    }

    @Test
    public void forgottenPasswordIsResetByPhoneCode() {
        server.createUser("player06", "oldpass6");
        server.setPhone("player06", "13800000006");
        LoginActivity login = loginScreen();
        type(login, "et_name", "player06");
        type(login, "et_pwd", "oldpass");
        click(login, "tv_reset_Pwd");
        // The reset screen is started for a result, so the login screen can react when it closes.
        ShadowActivity.IntentForResult asked = shadowOf(login).getNextStartedActivityForResult();
        ForgetPWDActivity forget = build(asked.intent, ForgetPWDActivity.class);
        type(forget, "et_phone", "13800000006");
        click(forget, "anfan_btn_getcode");
        waitUntil(() -> CommonUtil.getCodeSentMessage().equals(lastToast()));
        // The code is the one the server last sent to this number.
        type(forget, "et_code", server.lastSmsCode("13800000006"));
        type(forget, "et_pwd", "newpass6");
        click(forget, "btn_submit");
        waitUntil(forget::isFinishing);
        assertEquals(str("zs_forget_succ"), lastToast());
        assertEquals("newpass6", server.user("player06").password());
        // Passes the reset screen's result code back as onActivityResult would; the login screen
        // is then expected to keep the name and empty the password that held "oldpass".
        shadowOf(login).receiveResult(asked.intent, shadowOf(forget).getResultCode(), null);
        assertEquals("player06/", text(login, "et_name") + "/" + text(login, "et_pwd"));
    }

    @Test
    public void forgottenPasswordChecksInputAndShowsServerRefusals() {
        server.createUser("player06", "oldpass6");
        server.setPhone("player06", "13800000006");
        LoginActivity login = loginScreen();
        click(login, "tv_reset_Pwd");
        ForgetPWDActivity forget = build(shadowOf(login).getNextStartedActivity(), ForgetPWDActivity.class);
        // A ten-digit number is refused before any request.
        type(forget, "et_phone", "1380000000");
        click(forget, "anfan_btn_getcode");
        assertEquals(str("need_input_phone"), lastToast());
        type(forget, "et_phone", "13900000000");
        click(forget, "anfan_btn_getcode");
        waitUntil(() -> "该手机号未绑定账号".equals(lastToast()));
        // A two-digit code and a three-character password are each refused locally, with the
        // number already filled in.
        String[][] cases = {{"12", "newpass6", "need_input_correct_code"}, {"123456", "new", "anfan_pwd_len"}};
        type(forget, "et_phone", "13800000006");
        for (String[] c : cases) {
            type(forget, "et_code", c[0]);
            type(forget, "et_pwd", c[1]);
            click(forget, "btn_submit");
            assertEquals(str(c[2]), lastToast());
        }
        // The code field still holds "123456" from the last row, so with a valid password the
        // request reaches the server and is refused there.
        type(forget, "et_pwd", "newpass6");
        click(forget, "btn_submit");
        waitUntil(() -> "验证码错误".equals(lastToast()));
        assertEquals("oldpass6", server.user("player06").password());
        assertFalse(forget.isFinishing());
    }
}
