/*
 * Covers the user-center list screens. After login, the floating ball opens UCenterActivity, and
 * each of its rows opens a list screen whose first row is read through the list adapter. The
 * @Before method seeds one message and one gift for player01, while pay records and more games are
 * added per test. The second test also checks the unread marker, copying a gift code to the
 * clipboard, a net error with retry, and that a game row opens WebActivity with its url and name.
 */
package com.zenvono.pay;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.*;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.selvozo.jwdmwapp.ZuoYaoJi;
import com.zenvono.pay.activity.*;
import com.zenvono.pay.utils.ResourceUtil;

import org.junit.Before;
import org.junit.Test;

import testsupport.TestBase;

public class ListScreensTest extends TestBase {

    /**
     * Set by openCenter, which each test calls after adding its own data.
     */
    private ZuoYaoJi game;
    private UCenterActivity center;

    @Before
    public void createPlayer() {
        server.createUser("player01", "secret1");
        server.addMessage("player01", "维护公告", "今晚维护");
        server.addGift("player01", "新手礼包", "金币x100", "GIFT-001");
    }

    /** Logs in, then opens the user center through the floating ball. */
    private void openCenter() {
        game = loginAs("player01", "secret1");
        ViewGroup content = game.findViewById(android.R.id.content);
        // Clicks the last child of the game's content view, which these tests take to be the
        // floating ball.
        content.getChildAt(content.getChildCount() - 1).performClick();
        center = next(game, UCenterActivity.class);
        // The message row becoming visible is the sign that the center has loaded.
        waitUntil(() -> view(center, "rl_msg").isShown());
    }

    /** Opens a list screen from its user-center row and waits until it has loaded. */
    private <T extends Activity> T open(String row, Class<T> type) {
        view(center, row).performClick();
        T screen = next(center, type);
        // Waits until the loading empty view hides; after that, either rows or another empty view
        // are in place.
        waitUntil(() -> !view(screen, "ll_empty_loading").isShown());
        return screen;
    }

    /** A view of the first row as the list's adapter draws it. */
    private static View cell(Activity a, String id) {
        ListView list = view(a, "lv_list");
        // Builds a fresh view for position 0 from the adapter instead of reading an on-screen
        // child, so the check does not depend on layout.
        return list.getAdapter().getView(0, null, list).findViewById(ResourceUtil.getId(a, id));
    }

    private static String cellText(Activity a, String id) {
        return ((TextView) cell(a, id)).getText().toString();
    }

    private static int rows(Activity a) {
        return ((ListView) view(a, "lv_list")).getAdapter().getCount();
    }

    @Test
    public void listsShowWhatTheServerHoldsAndEmptyView() {
        // The record must be added before the records screen opens. Its true flag shows up as the
        // paid status.
        server.addPayRecord("player01", "60钻石", 6, true);
        openCenter();
        MessageActivity messages = open("rl_msg", MessageActivity.class);
        assertEquals(1, rows(messages));
        assertEquals("维护公告", cellText(messages, "tv_title"));
        assertEquals("新手礼包", cellText(open("rl_gift", GameGiftBagActivity.class), "tv_gift_name"));
        PayRecordActivity records = open("rl_recharge_record", PayRecordActivity.class);
        assertEquals("60钻石", cellText(records, "tv_goods_name"));
        assertEquals("已支付", cellText(records, "tv_status"));
        MoreGameActivity games = open("rl_more_game", MoreGameActivity.class);
        // No games were added, so the list is empty and the empty view shows its two-part message.
        assertEquals(0, rows(games));
        ViewGroup none = view(games, "ll_empty_none");
        assertTrue(none.isShown());
        assertEquals("暂无推荐游戏", ((TextView) none.getChildAt(0)).getText() + "" + ((TextView) none.getChildAt(1)).getText());
    }

    @Test
    public void unreadDotGiftCopyGameRowAndNetErrorRetry() {
        server.addMoreGame("仙侠传", "新游", "http://127.0.0.1:18631/official");
        openCenter();
        // The message screen is opened twice. The first view shows the unread dot, and the second
        // does not, so opening the list once is enough to mark the message read.
        assertEquals(View.VISIBLE, cell(open("rl_msg", MessageActivity.class), "iv_unread").getVisibility());
        assertEquals(View.GONE, cell(open("rl_msg", MessageActivity.class), "iv_unread").getVisibility());

        GameGiftBagActivity gifts = open("rl_gift", GameGiftBagActivity.class);
        // The copy button in the first gift row puts the gift code on the system clipboard and
        // shows a toast.
        cell(gifts, "btn_copy").performClick();
        ClipboardManager clipboard = (ClipboardManager) gifts.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("GIFT-001", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("礼包码已复制", lastToast());

        ConnectivityManager cm = (ConnectivityManager) game.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = cm.getActiveNetworkInfo();
        // The network is cleared before the screen opens, so its first load ends in the net-error
        // view.
        shadowOf(cm).setActiveNetworkInfo(null);
        MoreGameActivity games = open("rl_more_game", MoreGameActivity.class);
        assertTrue(view(games, "tv_empty_net_error").isShown());
        shadowOf(cm).setActiveNetworkInfo(network);
        view(games, "empty_view").performClick();
        // After the retry one game row appears. Clicking it starts WebActivity with the game's url
        // and its name as extras.
        waitUntil(() -> rows(games) == 1);
        assertFalse(view(games, "empty_view").isShown());
        ((ListView) view(games, "lv_list")).performItemClick(null, 0, 0);
        Intent page = shadowOf(games).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), page.getComponent().getClassName());
        assertEquals("http://127.0.0.1:18631/official", page.getStringExtra("url"));
        assertEquals("仙侠传", page.getStringExtra("title"));
    }
}
