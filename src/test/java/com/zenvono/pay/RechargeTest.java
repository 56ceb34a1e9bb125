/*
 * Tests the recharge path reached from the user center. openCenter logs in and taps the floating
 * ball, and openRecharge then opens RechargeActivity, keeping the intent so a result can later be
 * returned to the center. An amount is picked from the preset buttons or typed into AmountDialog,
 * confirmed in ChargeTipDialog, and opens WebActivity on the server's pay page. The tests then
 * report a paid or unpaid result through the page's JavaScript interface. A server in-app billing
 * flag hides the recharge button.
 */
package com.zenvono.pay;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.*;
import android.webkit.WebView;
import android.widget.TextView;

import com.selvozo.jwdmwapp.ZuoYaoJi;
import com.zenvono.pay.activity.*;
import com.zenvono.pay.dialog.*;
import com.zenvono.pay.utils.ResourceUtil;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import testsupport.TestBase;

public class RechargeTest extends TestBase {

    /**
     * Set by openCenter; kept so a test can hand the recharge result back to it.
     */
    private UCenterActivity center;
    /**
     * The intent the center used to start RechargeActivity, needed so receiveResult matches that
     * request.
     */
    private Intent rechargeIntent;

    private void openCenter() {
        server.createUser("player01", "secret1");
        ZuoYaoJi game = loginAs("player01", "secret1");
        ViewGroup content = game.findViewById(android.R.id.content);
        // The floating ball is the last view added to the game's content frame.
        content.getChildAt(content.getChildCount() - 1).performClick();
        center = next(game, UCenterActivity.class);
        // The tests wait until tv_name is shown before touching anything in the center.
        waitUntil(() -> view(center, "tv_name").isShown());
    }

    private RechargeActivity openRecharge() {
        openCenter();
        view(center, "btn_charge").performClick();
        rechargeIntent = shadowOf(center).peekNextStartedActivity();
        return next(center, RechargeActivity.class);
    }

    /**
     * Resolves the id by name against the dialog's own context.
     */
    private static View dialogView(Dialog d, String id) {
        return d.findViewById(ResourceUtil.getId(d.getContext(), id));
    }

    private static String amountText(RechargeActivity r) {
        return ((TextView) view(r, "tv_amount")).getText().toString();
    }

    /** Types into the other-amount dialog and confirms it. */
    private static void otherAmount(RechargeActivity r, String typed) {
        // The dialog has to be dismissed on confirm, even when the input is empty.
        view(r, "btn_other_amount").performClick();
        Dialog d = ShadowDialog.getLatestDialog();
        assertTrue(d instanceof AmountDialog);
        ((TextView) dialogView(d, "et_amount")).setText(typed);
        dialogView(d, "af_btn_affirm").performClick();
        assertFalse(d.isShowing());
    }

    @Test
    public void presetAmountRechargeOpensPayPageAndRefreshesBalance() {
        RechargeActivity recharge = openRecharge();
        ViewGroup amounts = view(recharge, "ll_amounts");
        ((ViewGroup) amounts.getChildAt(0)).getChildAt(1).performClick();
        assertEquals("充值金额：¥30", amountText(recharge));
        view(recharge, "btn_recharge").performClick();
        Dialog tip = ShadowDialog.getLatestDialog();
        assertTrue(tip instanceof ChargeTipDialog);
        // Confirming the tip creates a server order of 30 and loads its pay page, with order_id as
        // the only query parameter.
        dialogView(tip, "af_btn_affirm").performClick();
        waitUntil(() -> shadowOf(recharge).peekNextStartedActivity() != null);
        WebActivity web = next(recharge, WebActivity.class);
        assertEquals(1, server.orders().size());
        assertEquals(30.0, server.orders().get(0).fee(), 0);
        String orderId = server.orders().get(0).orderId();
        WebView webView = view(web, "wv_content");
        assertEquals("http://127.0.0.1:18631/pay/page?order_id=" + orderId, shadowOf(webView).getLastLoadedUrl());
        ((WebActivity.SdkBridge) shadowOf(webView).getJavascriptInterface("sdk")).payResult(true, orderId);
        assertTrue(recharge.isFinishing());
        assertTrue(web.isFinishing());
        assertEquals(20, shadowOf(recharge).getResultCode());
        // The balance is raised before result 20 is delivered to the center, so the 30.00 shown
        // proves the center fetched it from the server, formatted to two decimals.
        server.setBalance("player01", 30);
        shadowOf(center).receiveResult(rechargeIntent, 20, null);
        waitUntil(() -> ((TextView) view(center, "tv_amount")).getText().toString().equals("30.00"));
    }

    @Test
    public void otherAmountConfirmTipAndUnpaidPage() {
        RechargeActivity recharge = openRecharge();
        assertEquals("充值金额：¥6", amountText(recharge));
        view(recharge, "btn_other_amount").performClick();
        TextView input = (TextView) dialogView(ShadowDialog.getLatestDialog(), "et_amount");
        // A typed 0 is cleared from the field at once, and confirming empty input keeps the
        // previous amount of 6.
        input.setText("0");
        assertEquals("", input.getText().toString());
        otherAmount(recharge, "");
        assertEquals("充值金额：¥6", amountText(recharge));
        // The typed 50 becomes the amount and is echoed into the other-amount button's label.
        otherAmount(recharge, "50");
        assertEquals("充值金额：¥50", amountText(recharge));
        assertEquals("其他金额（50元）", ((TextView) view(recharge, "btn_other_amount")).getText().toString());

        view(recharge, "btn_recharge").performClick();
        Dialog tip = ShadowDialog.getLatestDialog();
        // The tip colours the account name with a ForegroundColorSpan; the first span has to cover
        // exactly player01.
        Spanned message = (Spanned) ((TextView) dialogView(tip, "tv_message")).getText();
        ForegroundColorSpan[] spans = message.getSpans(0, message.length(), ForegroundColorSpan.class);
        assertEquals("player01", message.subSequence(message.getSpanStart(spans[0]), message.getSpanEnd(spans[0])).toString());
        // Cancelling the tip starts nothing.
        dialogView(tip, "af_btn_cancel").performClick();
        assertFalse(tip.isShowing());
        assertNull(shadowOf(recharge).peekNextStartedActivity());

        view(recharge, "btn_recharge").performClick();
        dialogView(ShadowDialog.getLatestDialog(), "af_btn_affirm").performClick();
        waitUntil(() -> shadowOf(recharge).peekNextStartedActivity() != null);
        WebActivity web = next(recharge, WebActivity.class);
        assertEquals(50.0, server.orders().get(0).fee(), 0);
        WebView webView = view(web, "wv_content");
        ((WebActivity.SdkBridge) shadowOf(webView).getJavascriptInterface("sdk")).payResult(false, server.orders().get(0).orderId());
        assertEquals("充值未完成，请重试", lastToast());
        assertFalse(web.isFinishing());
        assertFalse(recharge.isFinishing());
    }

    @Test
    public void inAppBillingGameHasNoRecharge() {
        // With in-app billing on, the center hides btn_charge.
        server.setIap(true);
        openCenter();
        assertFalse(view(center, "btn_charge").isShown());
    }
}
