/*
 * Drives the SDK's pay flow from start to finish under Robolectric. A test user is given a balance
 * and coupons on the local test server, and the game calls CommonSDK_Utils.RechargeAllData. The
 * tests then read GamePayActivity's views, tick coupon and balance options, and go through the
 * dialogs and the WebActivity pay page. Last, they check the orders the server recorded and the
 * callbacks the game logged. The helpers run in order: login seeds the user, payScreen builds the
 * started pay screen, submitToWebPage clicks pay and builds WebActivity, and bridge fetches the
 * page's JavaScript interface so a test can report the page's result.
 */
package com.zenvono.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Adapter;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.selvozo.jwdmwapp.CommonSDK_Utils;
import com.selvozo.jwdmwapp.ZuoYaoJi;
import com.zenvono.pay.activity.GamePayActivity;
import com.zenvono.pay.activity.WebActivity;
import com.zenvono.pay.dialog.FreePayDialog;
import com.zenvono.pay.dialog.PayDialog;
import com.zenvono.pay.dialog.TicketDialog;
import com.zenvono.pay.utils.ResourceUtil;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import standin.SdkServer.OrderView;
import testsupport.TestBase;

/** Pay as the game starts it (RechargeAllData), through GamePayActivity, the web pay page and the dialogs. */
public class PayTest extends TestBase {

    /**
     * Sets the server balance before login, so the pay screen that opens afterwards reads that
     * balance; returns the game activity.
     */
    private ZuoYaoJi login(double balance) {
        server.createUser("payer01", "secret1");
        server.setBalance("payer01", balance);
        return loginAs("payer01", "secret1");
    }

    /**
     * Passes cp-1 as the game's order id and the fee in yuan; the SDK starts GamePayActivity
     * asynchronously, so it polls until a start is queued on the game before building it with
     * next.
     */
    private static GamePayActivity payScreen(ZuoYaoJi game, float fee) {
        CommonSDK_Utils.RechargeAllData("cp-1", fee, "60钻石", "六十颗钻石", "60", "diamond60", "", "", "", "", "", "");
        waitUntil(() -> shadowOf(game).peekNextStartedActivity() != null);
        return next(game, GamePayActivity.class);
    }


    /** How many of the game's log lines (its listener's Log.d, the Lua it runs) contain the text. */
    private static long gameLog(String part) {
        // Counts lines rather than testing for presence, so a test can assert that a callback
        // fired exactly once, for example onPayFailure == 1 after a single failed result.
        return ShadowLog.getLogs().stream().filter(l -> l.msg.contains(part)).count();
    }

    /**
     * Log text of the command that closes the game's loading indicator; the failure, cancel and
     * refusal tests each expect it exactly once.
     */
    private static final String CANCEL_LOADING = "type=116,cancel = true";

    /**
     * Clicks pay, polls for the started WebActivity and returns its WebView; by then the tests
     * expect the order to exist on the server.
     */
    private static WebView submitToWebPage(GamePayActivity pay) {
        view(pay, "bt_pay").performClick();
        waitUntil(() -> shadowOf(pay).peekNextStartedActivity() != null);
        return view(next(pay, WebActivity.class), "wv_content");
    }

    /**
     * Fetches the page straight from the test server, because the shadow WebView records loaded
     * URLs but renders nothing; it is decoded as UTF-8 so the ¥ amounts compare.
     */
    private static String payPage(String url) throws Exception {
        try (InputStream in = new URL(url).openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    private static WebActivity.SdkBridge bridge(WebView web) {
        // Returns the object WebActivity registered under the name sdk; calling payResult on it
        // does what the page's window.sdk.payResult call would.
        return (WebActivity.SdkBridge) shadowOf(web).getJavascriptInterface("sdk");
    }

    @Test
    public void orderShowsOnPayScreenAndWebPageResultReachesGame() throws Exception {
        // Balance 2 plus coupons of 3 off and 1 off; the screen shows the first one added (3 off)
        // as its coupon.
        ZuoYaoJi game = login(2);
        String coupon = server.addCoupon("payer01", "满6减3", 3);
        server.addCoupon("payer01", "满6减1", 1);
        GamePayActivity pay = payScreen(game, 6f);
        assertEquals("購買 60钻石", text(pay, "tv_goods_name"));
        assertEquals("¥6.0", text(pay, "tv_amount"));
        assertEquals("2.0 元余额可用于抵扣", text(pay, "tv_balance"));
        assertEquals("满6减3", text(pay, "tv_ticket"));
        assertEquals("还需支付：¥6.00", text(pay, "tv_pay_amount"));
        ViewGroup methods = view(pay, "ll_pay");
        assertEquals(View.GONE, methods.getChildAt(1).getVisibility()); // the server offers no "iap" method
        // Discounts stack: ticking the coupon takes 6 to 3, then ticking the balance takes 3 - 2 =
        // 1.
        view(pay, "af_cb_ticket").performClick();
        assertEquals("还需支付：¥3.00", text(pay, "tv_pay_amount"));
        view(pay, "cb_amount").performClick();
        assertEquals("还需支付：¥1.00", text(pay, "tv_pay_amount"));

        // Picks the first method row, the one left visible, before submitting.
        methods.getChildAt(0).performClick();
        WebView web = submitToWebPage(pay);
        OrderView order = server.orders().get(0);
        assertEquals(coupon, order.couponId());
        String url = shadowOf(web).getLastLoadedUrl();
        // The trailing & requires order_id to come first, with more query parameters after it.
        assertTrue(url, url.startsWith("http://127.0.0.1:18631/pay/page?order_id=" + order.orderId() + "&"));
        String page = payPage(url);
        assertTrue(page, page.contains("window.sdk.payResult(false, \"" + order.orderId() + "\")"));
        assertTrue(page, page.contains("¥1.00")); // the coupon and the balance paid the rest
        // A false result has to reach the game as onPayFailure, close its loading once and leave
        // the order unpaid.
        bridge(web).payResult(false, order.orderId());
        waitUntil(() -> gameLog("onPayFailure") == 1);
        assertEquals(1, gameLog(CANCEL_LOADING));
        assertFalse(server.orders().get(0).paid());
    }

    @Test
    public void paidWebPageReachesGameOnceAndCloses() {
        // Zero balance and no coupons, so the full 6 goes to the web page.
        GamePayActivity pay = payScreen(login(0), 6f);
        WebView web = submitToWebPage(pay);
        Activity page = (Activity) web.getContext();
        bridge(web).payResult(true, server.orders().get(0).orderId());
        waitUntil(() -> gameLog("onPaySuccess") == 1);
        assertTrue(page.isFinishing());
        // A second result after the page finished has to be ignored; the main looper is drained so
        // any posted callback would already have run before the assertion.
        bridge(web).payResult(false, "again");
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(0, gameLog("onPayFailure"));
    }

    @Test
    public void backOnPayScreenCancelsTheGamesLoading() {
        GamePayActivity pay = payScreen(login(0), 6f);
        // Back finishes the screen and reports onPayCancel and the loading-close command to the
        // game, once each.
        view(pay, "iv_back").performClick();
        assertTrue(pay.isFinishing());
        assertEquals(1, gameLog("onPayCancel"));
        assertEquals(1, gameLog(CANCEL_LOADING));
    }

    @Test
    public void balanceCoveringTheFeePaysWithoutPageAndAnUntickedCouponIsNotSpent() {
        // Balance 12 covers the fee of 6; the coupon is ticked and then unticked, so only the
        // balance applies and 0.00 is left to pay.
        ZuoYaoJi game = login(12);
        server.addCoupon("payer01", "十元券", 10);
        GamePayActivity pay = payScreen(game, 6f);
        view(pay, "af_cb_ticket").performClick();
        view(pay, "af_cb_ticket").performClick();
        view(pay, "cb_amount").performClick();
        assertEquals("还需支付：¥0.00", text(pay, "tv_pay_amount"));

        // With nothing left to pay, the order is settled on the server and FreePayDialog appears
        // instead of WebActivity; the balance drops to 12 - 6 = 6 and couponId stays empty because
        // the coupon was unticked.
        view(pay, "bt_pay").performClick();
        waitUntil(() -> ShadowDialog.getLatestDialog() instanceof FreePayDialog);
        OrderView order = server.orders().get(0);
        assertTrue(order.paid());
        assertEquals("", order.couponId());
        assertEquals(6.0, server.user("payer01").balance(), 0.001);
        Dialog free = ShadowDialog.getLatestDialog();
        // Confirming dismisses the dialog and finishes the pay screen without starting another
        // activity.
        free.findViewById(ResourceUtil.getId(pay, "af_btn_affirm")).performClick();
        assertFalse(free.isShowing());
        assertTrue(pay.isFinishing());
        assertNull(shadowOf(pay).peekNextStartedActivity());
    }

    @Test
    public void orderTheServerRefusesShowsItsMessageAndFailsThePay() {
        ZuoYaoJi game = login(0);
        // Fee 0 with an empty description: the server refuses the order, its message is shown as a
        // toast, the game gets onPayFailure and the loading-close command, and no pay screen
        // starts.
        CommonSDK_Utils.RechargeAllData("cp-0", 0f, "60钻石", "", "60", "diamond60", "", "", "", "", "", "");
        waitUntil(() -> "订单金额错误".equals(lastToast()));
        assertEquals(1, gameLog("onPayFailure"));
        assertEquals(1, gameLog(CANCEL_LOADING));
        assertNull(shadowOf(game).peekNextStartedActivity());
    }

    @Test
    public void couponPickedInTicketDialogIsAppliedAndSent() {
        ZuoYaoJi game = login(0);
        server.addCoupon("payer01", "五元券", 5);
        String second = server.addCoupon("payer01", "两元半券", 2.5);
        GamePayActivity pay = payScreen(game, 6f);
        // With coupons of 5 and 2.5 off a fee of 6, ticking applies the first one: 6 - 5 = 1.
        view(pay, "af_cb_ticket").performClick();
        assertEquals("还需支付：¥1.00", text(pay, "tv_pay_amount"));
        // Tapping the coupon name opens TicketDialog, whose content view is a ListView with one
        // row per coupon.
        view(pay, "tv_ticket").performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof TicketDialog && dialog.isShowing());
        ListView list = (ListView) ((ViewGroup) dialog.findViewById(android.R.id.content)).getChildAt(0);
        Adapter rows = list.getAdapter();
        assertEquals(2, rows.getCount());
        assertEquals("五元券 ¥5", row(rows, 0, list));
        assertEquals("两元半券 ¥2.5", row(rows, 1, list));

        // Picking row 1 selects the 2.5 coupon. Idling the looper runs the dismissal posted by the
        // click, after which the screen shows that coupon ticked and 6 - 2.5 = 3.50. Submitting
        // then sends that coupon's id with the order.
        list.performItemClick(rows.getView(1, null, list), 1, rows.getItemId(1));
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
        assertEquals("两元半券", text(pay, "tv_ticket"));
        assertTrue(((CheckBox) view(pay, "af_cb_ticket")).isChecked());
        assertEquals("还需支付：¥3.50", text(pay, "tv_pay_amount"));
        submitToWebPage(pay);
        assertEquals(second, server.orders().get(0).couponId());
    }

    /**
     * Builds a row view and joins its name and value texts with a space; the ids are resolved by
     * name against the list's activity.
     */
    private static String row(Adapter rows, int i, ListView list) {
        View v = rows.getView(i, null, list);
        Activity a = (Activity) list.getContext();
        return ((TextView) v.findViewById(ResourceUtil.getId(a, "tv_ticket_name"))).getText() + " "
                + ((TextView) v.findViewById(ResourceUtil.getId(a, "tv_ticket_value"))).getText();
    }

    @Test
    public void landscapePicksMethodAndBalanceInPayDialogThenSubmits() throws Exception {
        ZuoYaoJi game = login(2);
        // Landscape has to be set before the pay screen is created; in that layout bt_pay opens
        // PayDialog rather than going to the page directly.
        RuntimeEnvironment.setQualifiers("+land");
        GamePayActivity pay = payScreen(game, 6f);
        assertEquals(View.GONE, view(pay, "rl_coupon").getVisibility()); // no coupons
        assertEquals("下一步", text(pay, "bt_pay"));
        view(pay, "bt_pay").performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof PayDialog && dialog.isShowing());
        RadioGroup methods = dialog.findViewById(ResourceUtil.getId(pay, "rg_pay_methods"));
        // Only one method radio is offered and it starts checked, with the full 6.00 shown before
        // the balance applies.
        assertEquals(1, methods.getChildCount());
        RadioButton web = (RadioButton) methods.getChildAt(0);
        assertTrue(web.isChecked());
        assertEquals("应付金额：¥6.00",
                ((TextView) dialog.findViewById(ResourceUtil.getId(pay, "tv_pay_amount"))).getText().toString());
        // Ticking cb_balance and confirming carries the choice back to the screen's cb_amount and
        // submits, leaving 6 - 2 = 4.00 for the page.
        dialog.findViewById(ResourceUtil.getId(pay, "cb_balance")).performClick();
        dialog.findViewById(ResourceUtil.getId(pay, "bt_pay_confirm")).performClick();
        assertFalse(dialog.isShowing());
        assertTrue(((CheckBox) view(pay, "cb_amount")).isChecked());
        waitUntil(() -> shadowOf(pay).peekNextStartedActivity() != null);
        WebView page = view(next(pay, WebActivity.class), "wv_content");
        String url = shadowOf(page).getLastLoadedUrl();
        assertTrue(url, url.contains("pay/page?order_id=" + server.orders().get(0).orderId()));
        assertTrue(payPage(url).contains("¥4.00")); // the balance of 2 paid the rest
    }
}
