/*
 * Covers the share popup's targets and the SDK quit dialog. openPopup waits for SDK init, then
 * shows SharePopupWindow anchored on the game's decor view, and click finds its rows by resource
 * name. Apps are made present by registering activities and intent filters with the shadow package
 * manager. A target therefore shows a toast while nothing can handle its intent and starts an
 * intent once something can.
 */
package com.zenvono.pay;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.*;
import android.view.View;

import com.selvozo.jwdmwapp.ZuoYaoJi;
import com.zenvono.pay.dialog.*;
import com.zenvono.pay.utils.ResourceUtil;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import testsupport.TestBase;

public class ShareTest extends TestBase {

    /**
     * The text the SMS, copy and second-package targets are checked to send, including the
     * server's share link.
     */
    private static final String TEXT = "我正在玩《指尖魔域》，快来和我一起玩吧！下载地址：http://127.0.0.1:18631/share";

    private ZuoYaoJi game;
    private SharePopupWindow popup;

    private void click(String id) {
        popup.getContentView().findViewById(ResourceUtil.getId(game, id)).performClick();
    }

    private void openPopup() {
        game = launchGame();
        waitUntil(() -> ZenvoNoPaySdk.initialized);
        View anchor = game.getWindow().getDecorView();
        popup = new SharePopupWindow(game, anchor);
        popup.show(anchor);
    }

    @Test
    public void shareByAppsSmsAndClipboard() throws Exception {
        openPopup();
        assertTrue(popup.isShowing());
        // No matching apps are registered yet, so each row only shows a toast and starts nothing.
        click("ll_weixin");
        assertEquals("未检测到微信，请先安装微信", lastToast());
        click("ll_qq");
        assertEquals("未检测到QQ，请先安装QQ", lastToast());
        assertNull(shadowOf(game).getNextStartedActivity());
        click("ll_dx");
        assertEquals("未检测到短信应用", lastToast());
        assertNull(shadowOf(game).getNextStartedActivity());
        // A component with a SENDTO sms filter lets the SMS row resolve its intent.
        ComponentName messages = new ComponentName("com.android.mms", "com.android.mms.ui.ComposeMessageActivity");
        shadowOf(game.getPackageManager()).addActivityIfNotPresent(messages);
        IntentFilter sendTo = new IntentFilter(Intent.ACTION_SENDTO);
        sendTo.addCategory(Intent.CATEGORY_DEFAULT);
        sendTo.addDataScheme("sms");
        shadowOf(game.getPackageManager()).addIntentFilterForActivity(messages, sendTo);
        click("ll_dx");
        Intent sms = shadowOf(game).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, sms.getAction());
        // The SMS intent carries NEW_TASK, a bare sms: URI and the text in sms_body.
        assertTrue((sms.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        assertEquals("sms:", sms.getDataString());
        assertEquals(TEXT, sms.getStringExtra("sms_body"));
        // Copy puts the same text on the clipboard as the first clip item and confirms with a
        // toast.
        click("ll_copy");
        ClipboardManager clipboard = (ClipboardManager) game.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(TEXT, clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("已复制到剪贴板", lastToast());
    }

    @Test
    public void qqHdTakesTheShareWhenPhoneQqIsAbsent() throws Exception {
        openPopup();
        ComponentName qqHd = new ComponentName("com.tencent.minihd.qq", "com.tencent.mobileqq.activity.JumpActivity");
        shadowOf(game.getPackageManager()).addActivityIfNotPresent(qqHd);
        IntentFilter filter = new IntentFilter(Intent.ACTION_SEND);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataType("text/*");
        shadowOf(game.getPackageManager()).addIntentFilterForActivity(qqHd, filter);
        click("ll_qq");
        Intent share = shadowOf(game).getNextStartedActivity();
        assertEquals(qqHd, share.getComponent());
        assertEquals(TEXT, share.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void quitDialogFromSdk() {
        game = launchGame();
        // Cancel dismisses the dialog and leaves the game running; confirming a second dialog
        // finishes the game activity.
        ZenvoNoPaySdk.getInstance().showQuitDialog(game);
        Dialog quit = ShadowDialog.getLatestDialog();
        assertTrue(quit instanceof QuitDialog);
        assertTrue(quit.isShowing());
        quit.findViewById(ResourceUtil.getId(game, "af_btn_cancel")).performClick();
        assertFalse(quit.isShowing());
        assertFalse(game.isFinishing());
        ZenvoNoPaySdk.getInstance().showQuitDialog(game);
        ShadowDialog.getLatestDialog().findViewById(ResourceUtil.getId(game, "af_btn_affirm")).performClick();
        assertTrue(game.isFinishing());
    }
}
