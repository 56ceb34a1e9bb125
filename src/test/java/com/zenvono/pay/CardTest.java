/*
 * Checks the card list screen. A notice dialog shown after login leads to CardActivity, whose
 * XListView pages cards from the test server five at a time through a clickable footer, and each
 * row opens CardDetailActivity. The second test covers the empty page, a load with no active
 * network and its retry, and a failed page load. Network loss is faked by clearing the
 * ConnectivityManager shadow's active network and later restoring the saved NetworkInfo.
 */
package com.zenvono.pay;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.Context;
import android.net.*;
import android.view.*;
import android.widget.TextView;

import com.selvozo.jwdmwapp.ZuoYaoJi;
import com.zenvono.pay.activity.*;
import com.zenvono.pay.dialog.NoticeDialog;
import com.zenvono.pay.utils.ResourceUtil;
import com.zenvono.pay.view.XListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import testsupport.TestBase;

public class CardTest extends TestBase {


    /**
     * The footer label is how these tests see the paging state: ready to load more, loading,
     * failed, or no more.
     */
    private static String footer(XListView list) {
        return ((TextView) list.getFooterView().findViewById(ResourceUtil.getId(list.getContext(), "tv_xlist_footer")))
                .getText().toString();
    }

    /** Loads the next page through the footer and waits for the reply. */
    private static void loadMore(XListView list) {
        // The loading label is asserted right after the click, before any wait, so the click must
        // set it at once.
        list.getFooterView().performClick();
        assertEquals("加载中...", footer(list));
        waitUntil(() -> !footer(list).equals("加载中..."));
    }

    @Test
    public void noticeOpensCardsPagedByFiveWithDetails() {
        server.createUser("player01", "secret1");
        server.addCards("player01", 7);
        server.addNotice("卡券到账", "<p>送你卡券</p>", "去看看", "zy://go_coupon");
        ZuoYaoJi game = loginAs("player01", "secret1");
        waitUntil(() -> ShadowDialog.getLatestDialog() instanceof NoticeDialog);
        Dialog notice = ShadowDialog.getLatestDialog();
        notice.findViewById(ResourceUtil.getId(game, "anfan_btn_confirm")).performClick();
        CardActivity cards = next(game, CardActivity.class);
        XListView list = view(cards, "anfan_list");
        // The tests treat the adapter count as two more than the cards shown. Here 5 of the 7
        // cards arrive with the first page.
        waitUntil(() -> list.getAdapter().getCount() - 2 == 5);
        assertEquals("点击加载更多", footer(list));
        loadMore(list);
        // After the second page all 7 cards are in and the footer says there are no more. A
        // further click leaves it unchanged.
        assertEquals(7, list.getAdapter().getCount() - 2);
        assertEquals("没有更多了", footer(list));
        list.getFooterView().performClick();
        assertEquals("没有更多了", footer(list));

        // Positions 1 and 2 open the first two cards the server added: a voucher worth 10 and a
        // gift card worth 20.
        list.performItemClick(null, 1, 0);
        CardDetailActivity voucher = next(cards, CardDetailActivity.class);
        assertTrue(text(voucher, "af_card_name").startsWith("代金券"));
        assertEquals("¥10", text(voucher, "af_card_sum"));
        assertEquals("适用游戏：本游戏", text(voucher, "af_card_game"));
        // A voucher shows a date range, hides its rule line and shows the state icon. The gift
        // card below instead shows its rule and a permanent validity, and hides the icon.
        assertTrue(text(voucher, "af_card_time").matches("有效期：\\d{4}-\\d\\d-\\d\\d 至 \\d{4}-\\d\\d-\\d\\d"));
        assertEquals(View.GONE, view(voucher, "af_card_rule").getVisibility());
        assertEquals(View.VISIBLE, view(voucher, "iv_state").getVisibility());
        list.performItemClick(null, 2, 0);
        CardDetailActivity gift = next(cards, CardDetailActivity.class);
        assertTrue(text(gift, "af_card_name").startsWith("礼包卡"));
        assertEquals("¥20", text(gift, "af_card_sum"));
        assertEquals("每个账号限用一次", text(gift, "af_card_rule"));
        assertEquals("有效期：永久有效", text(gift, "af_card_time"));
        assertEquals(View.GONE, view(gift, "iv_state").getVisibility());
    }

    @Test
    public void emptyNetErrorRetryAndEmptyLastPage() {
        server.createUser("player01", "secret1");
        ZuoYaoJi game = loginAs("player01", "secret1");
        // This screen is built without an intent after login. The player has no cards yet, so the
        // empty view appears once the first load returns.
        CardActivity empty = Robolectric.buildActivity(CardActivity.class).setup().get();
        ViewGroup none = view(empty, "ll_empty_none");
        waitUntil(none::isShown);
        // The empty message is split between the first child of the empty layout and
        // tv_empty_text, so the test joins them.
        assertEquals("暂无我的卡券", ((TextView) none.getChildAt(0)).getText() + text(empty, "tv_empty_text"));

        ConnectivityManager cm = (ConnectivityManager) game.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = cm.getActiveNetworkInfo();
        // With no active network, this screen's first load ends in the net-error empty view.
        shadowOf(cm).setActiveNetworkInfo(null);
        CardActivity cards = Robolectric.buildActivity(CardActivity.class).setup().get();
        XListView list = view(cards, "anfan_list");
        waitUntil(() -> view(cards, "tv_empty_net_error").isShown());
        shadowOf(cm).setActiveNetworkInfo(network);
        server.addCards("player01", 5);
        // Clicking the empty view retries the load. With the network back and 5 cards on the
        // server, the list fills and the empty view hides.
        view(cards, "empty_view").performClick();
        waitUntil(() -> list.getAdapter().getCount() - 2 == 5);
        assertFalse(view(cards, "empty_view").isShown());
        // Dropping the network only for the next page makes the footer show the retry label while
        // the 5 loaded cards stay. Clicking again after the network is restored ends with no more
        // and still 5 cards, since the server holds exactly 5.
        shadowOf(cm).setActiveNetworkInfo(null);
        loadMore(list);
        assertEquals("加载失败，点击重试", footer(list));
        shadowOf(cm).setActiveNetworkInfo(network);
        loadMore(list);
        assertEquals(5, list.getAdapter().getCount() - 2);
        assertEquals("没有更多了", footer(list));
        assertFalse(view(cards, "empty_view").isShown());
    }
}
