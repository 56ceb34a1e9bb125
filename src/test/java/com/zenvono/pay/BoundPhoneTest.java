/*
 * Drives the phone binding screen end to end against the test server. Each test opens
 * BoundPhoneActivity with a title extra, types a phone number, asks for an SMS code, reads that
 * code back from the server and submits it. The checks land in three places: the activity's result
 * code, the server's user record and the first account saved in AccountStore on the device. The
 * refusal and no-code cases end at toasts and at the customer-service screens the activity starts.
 */
package com.zenvono.pay;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;
import android.widget.TextView;

import com.zenvono.pay.activity.*;
import com.zenvono.pay.db.AccountStore;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import testsupport.TestBase;

public class BoundPhoneTest extends TestBase {

    private static final String PHONE = "13800138000";

    /**
     * The tests pass either the bind title or the unbind title here, and each title gets different
     * behaviour: the unbind screen has a disabled phone field and finishes with result code 4.
     */
    private static BoundPhoneActivity open(String title) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BoundPhoneActivity.class).putExtra("title", title);
        return Robolectric.buildActivity(BoundPhoneActivity.class, intent).setup().get();
    }


    /**
     * Sending a code is asynchronous, so this waits for the code-sent toast. Only after that toast
     * can the code be read with server.lastSmsCode.
     */
    private void getCode(BoundPhoneActivity screen) {
        view(screen, "anfan_btn_getcode").performClick();
        waitUntil(() -> "验证码已发送，请注意查收".equals(lastToast()));
    }

    /**
     * Reads only the first saved account, so it relies on the logged-in player being the only one
     * AccountStore holds.
     */
    private String storedPhone() {
        return AccountStore.getInstance(RuntimeEnvironment.getApplication()).getAllUsers().get(0).getPhone();
    }

    @Test
    public void bindThenUnbindPhone() {
        server.createUser("player01", "secret1");
        loginAs("player01", "secret1");
        BoundPhoneActivity bind = open("绑定手机");
        type(bind, "et_phone", PHONE);
        getCode(bind);
        type(bind, "et_code", server.lastSmsCode(PHONE));
        view(bind, "anfan_bound_phone_boundbtn").performClick();
        waitUntil(bind::isFinishing);
        // A bind finishes with result code 2 and an unbind with result code 4.
        assertEquals(2, shadowOf(bind).getResultCode());
        assertEquals(PHONE, server.user("player01").phone());
        assertEquals(PHONE, storedPhone());

        BoundPhoneActivity unbind = open("解绑手机");
        assertFalse(view(unbind, "et_phone").isEnabled());
        getCode(unbind);
        type(unbind, "et_code", server.lastSmsCode(PHONE));
        view(unbind, "anfan_bound_phone_boundbtn").performClick();
        waitUntil(unbind::isFinishing);
        assertEquals(4, shadowOf(unbind).getResultCode());
        // Unbinding leaves an empty string, not null, both on the server and in the local store.
        assertEquals("", server.user("player01").phone());
        assertEquals("", storedPhone());
    }

    @Test
    public void bindRefusals() {
        server.createUser("player01", "secret1");
        server.createUser("player02", "secret2");
        server.setPhone("player02", PHONE);
        loginAs("player01", "secret1");
        BoundPhoneActivity bind = open("绑定手机");
        // Seven digits fail the local phone check, so the toast appears at once and no wait is
        // needed.
        type(bind, "et_phone", "1380013");
        view(bind, "anfan_btn_getcode").performClick();
        assertEquals("请输入正确的手机号码", lastToast());
        type(bind, "et_phone", PHONE);
        view(bind, "anfan_btn_getcode").performClick();
        // This number is already bound to player02, so the server refuses to send a code.
        waitUntil(() -> "该手机号已被绑定".equals(lastToast()));
        type(bind, "et_phone", "13900139000");
        getCode(bind);
        // A two-character code fails the local check before any request is sent.
        type(bind, "et_code", "12");
        view(bind, "anfan_bound_phone_boundbtn").performClick();
        assertEquals("请输入正确的验证码", lastToast());
        // Picks a six-digit code that surely differs from the one sent, so the server receives a
        // wrong code and answers with an error toast.
        type(bind, "et_code", server.lastSmsCode("13900139000").equals("000000") ? "111111" : "000000");
        view(bind, "anfan_bound_phone_boundbtn").performClick();
        waitUntil(() -> "验证码错误".equals(lastToast()));
        // After a wrong code the screen stays open, and the player's phone on the server is still
        // empty.
        assertFalse(bind.isFinishing());
        assertEquals("", server.user("player01").phone());
    }

    @Test
    public void noCodeOpensServiceReplyPageWithTokenOrMessenger() {
        server.createUser("player01", "secret1");
        loginAs("player01", "secret1");
        BoundPhoneActivity bind = open("绑定手机");
        view(bind, "tv_not_receive_code").performClick();
        KefuActivity kefu = next(bind, KefuActivity.class);
        view(kefu, "fl_ss").performClick();
        WebActivity web = next(kefu, WebActivity.class);
        // The WebView inside WebActivity loads the service reply page, with the player's token as
        // its only query value.
        String url = shadowOf((WebView) view(web, "wv_content")).getLastLoadedUrl();
        assertEquals("https://pay.example/service/reply?token=" + server.user("player01").token(), url);
        view(kefu, "fl_rg").performClick();
        // The other row asks the Messenger package to open a user chat link, so the test reads
        // that request from the started-activity queue.
        Intent chat = shadowOf(kefu).getNextStartedActivity();
        assertEquals("com.facebook.orca", chat.getPackage());
        assertTrue(chat.getDataString().startsWith("fb-messenger://user/"));
    }
}
