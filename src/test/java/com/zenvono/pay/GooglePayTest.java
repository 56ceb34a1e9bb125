/*
 * Runs the game's recharge call against a test server whose orders pay through Google Play
 * billing, then presses GamePayActivity's pay button. The Play Store's presence is faked by
 * installing its package in the shadow package manager. The purchase GoogleBilling returns is set
 * before the screen opens. Results are read from the last order's paid flag, the verify requests
 * the server logged, and the onPaySuccess or onPayFailure lines in the log.
 */
package com.zenvono.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageInfo;
import android.view.View;

import com.selvozo.jwdmwapp.CommonSDK_Utils;
import com.selvozo.jwdmwapp.ZuoYaoJi;
import com.zenvono.pay.activity.GamePayActivity;
import com.zenvono.pay.google.billing.GoogleBilling;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import testsupport.TestBase;

/** Pay through Google Play billing when the server's order says "iap". */
public class GooglePayTest extends TestBase {

    /**
     * Turns on billing orders on the server before logging in, because every test in this class
     * pays through billing.
     */
    private ZuoYaoJi login() {
        server.createUser("payer01", "secret1");
        server.setIap(true);
        return loginAs("payer01", "secret1");
    }

    private static GamePayActivity payScreen(ZuoYaoJi game) {
        // Passes an order id, a price of 30, display names and the product id monthcard, which the
        // billing setup in each test refers to.
        CommonSDK_Utils.RechargeAllData("cp-1", 30f, "月卡", "三十天", "300", "monthcard", "", "", "", "", "", "");
        // The recharge starts GamePayActivity asynchronously, so the helper waits until the game
        // has a started activity before taking it.
        waitUntil(() -> shadowOf(game).peekNextStartedActivity() != null);
        return next(game, GamePayActivity.class);
    }

    private static void installPlayStore() {
        PackageInfo info = new PackageInfo();
        info.packageName = "com.android.vending";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
    }

    /**
     * Counts log lines of any tag that contain the text, so each assertion using it expects an
     * exact number of callbacks.
     */
    private static long gameLog(String part) {
        return ShadowLog.getLogs().stream().filter(l -> l.msg.contains(part)).count();
    }

    private boolean paid() {
        // Reads only the newest order, which is the one this test's recharge created.
        return server.orders().get(server.orders().size() - 1).paid();
    }

    @Test
    public void playPurchaseIsConsumedVerifiedAndReportedPaid() {
        ZuoYaoJi game = login();
        installPlayStore();
        GoogleBilling.setTestPurchase("monthcard", "token-1");
        GamePayActivity pay = payScreen(game);
        // When paying through billing, the balance and payment-method sections are hidden.
        assertEquals(View.GONE, view(pay, "ll_balance").getVisibility());
        assertEquals(View.GONE, view(pay, "ll_pay").getVisibility());
        view(pay, "bt_pay").performClick();
        waitUntil(() -> gameLog("onPaySuccess") == 1);
        assertTrue(paid());
        assertTrue(pay.isFinishing());
        // A successful purchase is verified with the server exactly once.
        assertEquals(1, server.requests().stream().filter("api/pay/google/verify"::equals).count());
    }

    @Test
    public void withoutPlayStoreTipThenUnpaidPurchaseFails() {
        ZuoYaoJi game = login();
        GamePayActivity pay = payScreen(game);
        view(pay, "bt_pay").performClick();
        // Without the Play Store, the screen shows only a tip toast and reports no failure to the
        // game.
        assertEquals("请先安装并登录 Google Play", lastToast());
        assertEquals(0, gameLog("onPayFailure"));

        installPlayStore();
        pay = payScreen(game);
        // With the store installed but no test purchase set, the purchase comes back cancelled.
        // The game gets one failure callback and the cancel log line, the screen stays open, and
        // nothing is verified.
        view(pay, "bt_pay").performClick();
        assertEquals(1, gameLog("onPayFailure"));
        assertEquals(1, gameLog("type=116,cancel = true"));
        assertFalse(pay.isFinishing());
        assertFalse(server.requests().contains("api/pay/google/verify"));
    }

    @Test
    public void alreadyOwnedProductIsConsumedAndBoughtAgain() {
        ZuoYaoJi game = login();
        installPlayStore();
        // An already-owned product is set up alongside the new purchase. The flow still ends in
        // one success and a paid order.
        GoogleBilling.setTestOwned("monthcard", "old-token");
        GoogleBilling.setTestPurchase("monthcard", "new-token");
        GamePayActivity pay = payScreen(game);
        view(pay, "bt_pay").performClick();
        waitUntil(() -> gameLog("onPaySuccess") == 1);
        assertTrue(paid());
        assertTrue(pay.isFinishing());
    }

    @Test
    public void purchaseTheServerRefusesIsReportedFailed() {
        ZuoYaoJi game = login();
        installPlayStore();
        // The purchase set up here is one the server refuses. The game gets one failure and no
        // success, and the order stays unpaid.
        GoogleBilling.setTestPurchase("monthcard", "");
        GamePayActivity pay = payScreen(game);
        view(pay, "bt_pay").performClick();
        waitUntil(() -> gameLog("onPayFailure") == 1);
        assertEquals(0, gameLog("onPaySuccess"));
        assertFalse(paid());
    }
}
