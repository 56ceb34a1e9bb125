/*
 * Lists the user's cards page by page in an XListView, five per request, with an EmptyView
 * covering the loading, empty and network-error states. The first page is requested from
 * onCreateView; later pages come from the list's load-more callback, and tapping the network-error
 * view retries. Each page is appended to the cards list, which is handed whole to the adapter, and
 * the page counter moves forward only after a non-empty page. Tapping a row opens
 * CardDetailActivity with the chosen card.
 */
package com.zenvono.pay.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.zenvono.net.SdkEntry;
import com.zenvono.net.callback.NetworkState;
import com.zenvono.pay.ZenvoNoPaySdk;
import com.zenvono.pay.adapter.CardAdapter;
import com.zenvono.pay.callback.ResponseHandler;
import com.zenvono.pay.entity.CardInfo;
import com.zenvono.pay.entity.UserInfo;
import com.zenvono.pay.utils.LogUtil;
import com.zenvono.pay.utils.ResourceUtil;
import com.zenvono.pay.view.EmptyView;
import com.zenvono.pay.view.XListView;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的卡券
 */
public class CardActivity extends BaseActivity implements AdapterView.OnItemClickListener, EmptyView.NetErrorClickListener, XListView.IXListViewListener {
    private XListView listView;
    EmptyView emptyView;
    private CardAdapter adapter;
    private List<CardInfo> cards;
    UserInfo userInfo = ZenvoNoPaySdk.getInstance().getUser();
    /**
     * The next page to request, starting at 1. The callbacks also use it to tell a first load from
     * a later one.
     */
    private int page = 1;
    private final int pageSize = 5;

    @Override
    public String getAnfanTitle() {
        return ZenvoNoPaySdk.getLocalizedString("af_card");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView() {
        View view = getLayoutInflater().inflate(ResourceUtil.getLayoutId(this, "activity_card"), null);
        listView = view.findViewById(ResourceUtil.getId(this, "anfan_list"));
        listView.setXListViewListener(this);
        emptyView = view.findViewById(ResourceUtil.getId(this, "empty_view"));
        emptyView.setEmptyText(getAnfanTitle());
        emptyView.setNetErrorListener(this);
        listView.setEmptyView(emptyView);
        // Only load-more is used; onRefresh does nothing.
        listView.setPullRefreshEnable(false);
        emptyView.changeEmptyViewState(EmptyView.STATE_LOADING);
        adapter = new CardAdapter(this);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        cards = new ArrayList<>();
        loadCards();
        return view;
    }

    @Override
    protected void initViews() {

    }

    // Loads the next page of cards
    protected void loadCards() {
        SdkEntry.getPayApi().getCards(this, page, pageSize, new ResponseHandler(this) {

            @Override
            public void onResult(int result, String message) {
                // Ends the footer's loading state before the outcome is inspected.
                listView.stopLoadMore();
                try {
                    if (result == 1) {
                        List<CardInfo> cardInfoList = CardInfo.parseList(result, message);
                        if (cardInfoList != null && cardInfoList.size() > 0) {
                            emptyView.changeEmptyViewState(EmptyView.STATE_HAS_DATA);
                            cards.addAll(cardInfoList);
                            adapter.setData(cards);
                            page++;
                            // A short page means there is nothing more to fetch. For example, 12
                            // cards arrive as 5, 5 and 2; after the third request page is 4 and
                            // load-more is switched off.
                            if (cardInfoList.size() < pageSize) {
                                listView.setPullLoadEnable(false);
                                listView.getFooterView().setState(XListView.Footer.STATE_NO_MORE);
                            }
                        } else {
                            // An empty first page shows the empty state; an empty later page only
                            // marks the end of the list.
                            if (page == 1) {
                                emptyView.changeEmptyViewState(EmptyView.STATE_EMPTY);
                            } else {
                                emptyView.changeEmptyViewState(EmptyView.STATE_HAS_DATA);
                                listView.setPullLoadEnable(false);
                                listView.getFooterView().setState(XListView.Footer.STATE_NO_MORE);
                            }
                        }
                    } else {
                        if (page == 1) {
                            emptyView.changeEmptyViewState(EmptyView.STATE_EMPTY);
                        } else {
                            listView.getFooterView().setState(XListView.Footer.STATE_ERROR);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // A parsing error is handled the same way as a failed request.
                    onError(result, message);
                }
            }

            @Override
            public void onStart() {
            }

            @Override
            public void onError(int result, String message) {
                LogUtil.i(tag, "s----没有消息数据");
                if (page == 1) {
                    // On the first page, a failure shows the empty state when a network is
                    // available and the net-error state otherwise. On later pages only the footer
                    // shows the error.
                    if (NetworkState.isAvailable(CardActivity.this)) {
                        emptyView.changeEmptyViewState(EmptyView.STATE_EMPTY);
                    } else {
                        emptyView.changeEmptyViewState(EmptyView.STATE_NET_ERROR);
                    }
                } else {
                    listView.getFooterView().setState(XListView.Footer.STATE_ERROR);
                }
            }
        });
    }

    @Override
    public void onRefresh() {

    }

    @Override
    public void onLoadMore() {
        emptyView.changeEmptyViewState(EmptyView.STATE_LOADING);
        loadCards();
    }

    @Override
    protected void onMyClick(View view) {

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (cards != null && cards.size() > 0) {
            // Row positions run one ahead of the list index, so position 1 opens cards.get(0).
            CardInfo card = cards.get(position - 1);
            Intent intent = new Intent(this, CardDetailActivity.class);
            // This key must match the one CardDetailActivity.initData reads.
            intent.putExtra("CardDetailActivity", card);
            startActivity(intent);
        }
    }

    @Override
    public void onNetErrorClick(View view) {
        // page does not change after a failure, so the retry asks for the same page again.
        emptyView.changeEmptyViewState(EmptyView.STATE_LOADING);
        loadCards();
    }
}
