package com.zenvono.pay;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.selvozo.jwdmwapp.ZuoYaoJi;
import com.zenvono.net.SdkEntry;
import com.zenvono.pay.activity.BaseActivity;
import com.zenvono.pay.activity.LoginActivity;
import com.zenvono.pay.activity.LoginOneKeyActivity;
import com.zenvono.pay.entity.UserInfo;
import com.zenvono.pay.utils.ResourceUtil;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Field;
import java.util.Collections;
import java.util.stream.Collectors;

import testsupport.TestBase;

/** Helpers for the login-flow tests: views by name, dialogs, the Lua the game ran, a settled SDK init. */
abstract class FlowBase extends TestBase {

    static String lua() {
        return ShadowLog.getLogsForTag("Cocos2dxHelper").stream().map(l -> l.msg).collect(Collectors.joining("\n"));
    }

    static String str(String name) {
        return ResourceUtil.getString(RuntimeEnvironment.getApplication(), name);
    }



    static void click(Activity a, String id) {
        view(a, id).performClick();
        idle();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static Dialog dialog() {
        return ShadowDialog.getLatestDialog();
    }

    static <V extends android.view.View> V in(Dialog d, String id) {
        return d.findViewById(ResourceUtil.getId(d.getContext(), id));
    }

    static void tap(Dialog d, String id) {
        in(d, id).performClick();
        idle();
    }

    static <T extends Activity> T build(Intent intent, Class<T> type) {
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    static boolean loggedIn() {
        return ZenvoNoPaySdk.getInstance().isUserLoggedIn();
    }

    /** The game was told of this login: its Lua LoginCB carries the session's token and user id. */
    void assertGameLoggedIn(String username) {
        UserInfo u = ZenvoNoPaySdk.getInstance().getUser();
        assertTrue(lua(), lua().contains("uc:LoginCB(\"\",\"" + u.getToken() + "\",\"" + u.getUserId() + "\""));
        assertTrue(username == null || server.user(username).token().equals(u.getToken()));
    }

    /** Launches the game and opens the login like Lua does, once the server's app settings are in. */
    ZuoYaoJi start() {
        ZuoYaoJi[] game = {null};
        awaitReply("api/app/init", () -> game[0] = launchAndOpenLogin());
        return game[0];
    }

    /** Runs the action, then waits until the server got another request to uri and every reply was handled. */
    void awaitReply(String uri, Runnable action) {
        int before = Collections.frequency(server.requests(), uri);
        action.run();
        waitUntil(() -> Collections.frequency(server.requests(), uri) > before);
        waitForReplies();
    }

    LoginActivity loginScreen() {
        LoginOneKeyActivity oneKey = next(start(), LoginOneKeyActivity.class);
        click(oneKey, "btn_register");
        return next(oneKey, LoginActivity.class);
    }

    ZuoYaoJi login(String name, String pwd) {
        LoginActivity login = loginScreen();
        ZuoYaoJi game = (ZuoYaoJi) ZenvoNoPaySdk.getInstance().getCurrentActivity();
        type(login, "et_name", name);
        type(login, "et_pwd", pwd);
        click(login, "btn_login");
        waitUntil(FlowBase::loggedIn);
        return game;
    }

    /** As after the app was killed: no user in memory, the saved accounts stay. */
    static void restart() throws Exception {
        Field f = ZenvoNoPaySdk.class.getDeclaredField("user");
        f.setAccessible(true);
        f.set(ZenvoNoPaySdk.getInstance(), null);
        SdkEntry.getAccountApi().setToken(null);
        BaseActivity.sActivities.clear();
        ShadowLog.clear();
    }
}
