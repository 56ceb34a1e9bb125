package com.zenvono.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.zenvono.pay.activity.LoginOneKeyActivity;
import com.zenvono.pay.activity.VisitorLoginActivity;

import org.junit.Test;

import testsupport.TestBase;

public class LoginFlowTest extends TestBase {

    @Test
    public void guestLoginShowsNewGuestAccount() {
        LoginOneKeyActivity oneKey = next(launchAndOpenLogin(), LoginOneKeyActivity.class);
        view(oneKey, "btn_other_login").performClick();
        waitUntil(() -> org.robolectric.Shadows.shadowOf(oneKey).peekNextStartedActivity() != null);
        VisitorLoginActivity visitor = next(oneKey, VisitorLoginActivity.class);
        assertTrue(((TextView) view(visitor, "tv_username")).getText().toString().startsWith("guest"));
    }

    @Test
    public void passwordLogin() {
        server.createUser("player01", "secret1");
        loginAs("player01", "secret1");
        assertEquals("player01", ZenvoNoPaySdk.getInstance().getUser().getUsername());
    }
}
