/*
 * A ListView with a pull header and a load-more footer, driven by touch and scroll events and
 * reported through IXListViewListener. onTouchEvent tracks a downward drag while the top of the
 * list shows, pads the header text by half the drag, and starts a refresh on a release past a 60
 * dp threshold. The refresh ends when the adapter reports a data change or pull refresh is
 * disabled. The footer's state gates loading more: a qualifying click or scroll moves it to
 * loading and calls onLoadMore. The view is its own scroll listener and forwards events to the one
 * callers set.
 */
package com.zenvono.pay.view;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.zenvono.pay.utils.DensityUtil;
import com.zenvono.pay.utils.ResourceUtil;

/**
 * 说明：带下拉刷新头部和“加载更多”底部的列表。
 * 头部总是存在（刷新关闭时高度为 0），所以数据行的 position 从 1 开始。
 * 点击底部或滚动到最后一行时开始加载更多：底部变为加载中并回调 onLoadMore。
 */
public class XListView extends ListView implements AbsListView.OnScrollListener {

    private final View headerView;
    private final TextView headerText;
    private final Footer footer;
    /**
     * Threshold in pixels, from 60 dp; pullDistance must exceed it on release to start a refresh.
     */
    private final int refreshThreshold;
    private boolean pullRefreshEnable = true;
    private boolean pullLoadEnable = true;
    /**
     * True from a release past the threshold until stopRefresh; while it is set, touches skip pull
     * tracking.
     */
    private boolean refreshing;
    /**
     * -1 means no gesture is being tracked; a MOVE without a prior DOWN then takes its own y as
     * the start.
     */
    private float lastY = -1;
    /**
     * Half of the net downward drag, in pixels, never below 0; it is also the header text's top
     * padding.
     */
    private float pullDistance;
    private IXListViewListener listViewListener;
    private OnScrollListener userScrollListener;
    /**
     * Kept so that a replaced adapter can be unregistered from refreshObserver.
     */
    private ListAdapter observedAdapter;

    /**
     * 数据变化即视为刷新结束
     */
    private final DataSetObserver refreshObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            // Any notifyDataSetChanged lands here, including one after a page of load-more, so
            // every data change ends a running refresh.
            stopRefresh();
        }

        @Override
        public void onInvalidated() {
            stopRefresh();
        }
    };

    public XListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        refreshThreshold = DensityUtil.dip2px(context, 60);
        headerView = ResourceUtil.inflateLayout(context, "view_xlist_header");
        headerText = headerView.findViewById(ResourceUtil.getId(context, "tv_xlist_header"));
        // Null data and isSelectable false keep the header out of clicks and selection.
        addHeaderView(headerView, null, false);
        setHeaderDividersEnabled(false);
        footer = new Footer(context);
        addFooterView(footer, null, false);
        footer.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clicks while loading or in the no-more state are ignored, so a tap during a load
                // does not start a second one.
                if (pullLoadEnable && (footer.state == Footer.STATE_NORMAL || footer.state == Footer.STATE_ERROR)) {
                    startLoadMore();
                }
            }
        });
        // Calls super because the override below only stores the caller's listener; this view
        // stays the real listener.
        super.setOnScrollListener(this);
        // Runs the enable path so the header text starts visible and reset.
        setPullRefreshEnable(true);
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        // Unregistering first keeps changes in a replaced adapter from ending a refresh here.
        if (observedAdapter != null) {
            observedAdapter.unregisterDataSetObserver(refreshObserver);
        }
        observedAdapter = adapter;
        if (adapter != null) {
            adapter.registerDataSetObserver(refreshObserver);
        }
        super.setAdapter(adapter);
    }

    public void setPullRefreshEnable(boolean enable) {
        pullRefreshEnable = enable;
        // Only the header text is hidden; the header row stays in the list.
        headerText.setVisibility(enable ? View.VISIBLE : View.GONE);
        if (!enable) {
            // Disabling also clears a running refresh and resets the header padding.
            stopRefresh();
        }
    }

    /**
     * 关闭后底部不再响应加载（文字隐藏，直到调用方再设置状态）
     */
    public void setPullLoadEnable(boolean enable) {
        pullLoadEnable = enable;
        if (enable) {
            footer.setState(Footer.STATE_NORMAL);
        } else {
            // footer.state is not changed, so stopLoadMore still resets a pending load; the click
            // and scroll triggers stay off because both check pullLoadEnable.
            footer.textView.setVisibility(View.GONE);
        }
    }

    public void setXListViewListener(IXListViewListener listener) {
        this.listViewListener = listener;
    }

    /**
     * 加载结束：仍处于加载中时底部恢复为“点击加载更多”
     */
    public void stopLoadMore() {
        // Error and no-more states are left alone, so a state the caller already set is kept.
        if (footer.state == Footer.STATE_LOADING) {
            footer.setState(Footer.STATE_NORMAL);
        }
    }

    public Footer getFooterView() {
        return footer;
    }

    private void startLoadMore() {
        // The state changes before the callback, so a stopLoadMore called synchronously inside
        // onLoadMore resets it.
        footer.setState(Footer.STATE_LOADING);
        if (listViewListener != null) {
            listViewListener.onLoadMore();
        }
    }

    private void stopRefresh() {
        refreshing = false;
        // Restores the pull prompt and zero padding whether or not a refresh was running.
        headerText.setText(ResourceUtil.getString(getContext(), "zv_xlist_pull"));
        headerText.setPadding(0, 0, 0, 0);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // With pull refresh off or a refresh running, events go straight to ListView.
        if (pullRefreshEnable && !refreshing) {
            switch (ev.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    // Raw screen y is used, so the list moving under the finger as the header
                    // grows does not alter the measured drag.
                    lastY = ev.getRawY();
                    pullDistance = 0;
                    break;
                case MotionEvent.ACTION_MOVE:
                    if (lastY < 0) {
                        lastY = ev.getRawY();
                    }
                    float dy = ev.getRawY() - lastY;
                    lastY = ev.getRawY();
                    // Position 0 is the header, so tracking happens only at the top. It starts
                    // only on a downward move; once started, upward moves shrink pullDistance
                    // again.
                    if (getFirstVisiblePosition() == 0 && (pullDistance > 0 || dy > 0)) {
                        // Half of the finger movement: at density 2.75 the 165 px threshold is
                        // passed only after more than 330 px of drag.
                        pullDistance = Math.max(0, pullDistance + dy / 2);
                        headerText.setPadding(0, (int) pullDistance, 0, 0);
                        headerText.setText(ResourceUtil.getString(getContext(),
                                pullDistance > refreshThreshold ? "zv_xlist_release" : "zv_xlist_pull"));
                    }
                    break;
                case MotionEvent.ACTION_UP:
                // A cancel is handled like a release, so a cancelled pull past the threshold still
                // starts a refresh.
                case MotionEvent.ACTION_CANCEL:
                    lastY = -1;
                    headerText.setPadding(0, 0, 0, 0);
                    // At density 2 the threshold is 120 px: a 250 px drag gives 125 and refreshes,
                    // while a 240 px drag gives exactly 120 and does not.
                    if (pullDistance > refreshThreshold) {
                        refreshing = true;
                        headerText.setText(ResourceUtil.getString(getContext(), "zv_xlist_refreshing"));
                        if (listViewListener != null) {
                            listViewListener.onRefresh();
                        }
                    }
                    pullDistance = 0;
                    break;
                default:
                    break;
            }
        }
        // The event still reaches ListView, so a pull also scrolls the list normally.
        return super.onTouchEvent(ev);
    }

    @Override
    public void setOnScrollListener(OnScrollListener listener) {
        // Stores the caller's listener instead of replacing this view as the real one; the two
        // methods below forward to it.
        this.userScrollListener = listener;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // 停止滚动时若已到最后一行（底部可见）则加载更多
        boolean hasData = getCount() > getHeaderViewsCount() + getFooterViewsCount();
        // Header and footer rows are not counted as data: an empty list has a count of 2 and never
        // loads more.
        if (scrollState == SCROLL_STATE_IDLE && hasData && pullLoadEnable
                && footer.state == Footer.STATE_NORMAL && getLastVisiblePosition() >= getCount() - 1) {
            startLoadMore();
        }
        if (userScrollListener != null) {
            // Forwarded after the load-more check, whether or not loading started.
            userScrollListener.onScrollStateChanged(view, scrollState);
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        if (userScrollListener != null) {
            userScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
        }
    }

    public interface IXListViewListener {
        void onRefresh();

        void onLoadMore();
    }

    /**
     * 说明：“加载更多”底部。0 普通，2 加载中，3 加载失败，4 没有更多
     */
    public static class Footer extends LinearLayout {

        public static final int STATE_NORMAL = 0;
        public static final int STATE_LOADING = 2;
        public static final int STATE_ERROR = 3;
        public static final int STATE_NO_MORE = 4;

        private final TextView textView;
        /**
         * Read directly by XListView, which as the enclosing class may access this private field.
         */
        private int state = STATE_NORMAL;

        public Footer(Context context) {
            super(context);
            setOrientation(VERTICAL);
            setGravity(Gravity.CENTER);
            LayoutInflater.from(context).inflate(ResourceUtil.getLayoutId(context, "view_xlist_footer"), this, true);
            textView = findViewById(ResourceUtil.getId(context, "tv_xlist_footer"));
        }

        public void setState(int state) {
            // The value is stored as given, but any value other than 2, 3 or 4 shows the normal
            // text; only 0 passes the checks that look for STATE_NORMAL.
            this.state = state;
            String name;
            switch (state) {
                case STATE_LOADING:
                    name = "zv_footer_loading";
                    break;
                case STATE_ERROR:
                    name = "zv_footer_error";
                    break;
                case STATE_NO_MORE:
                    name = "zv_footer_no_more";
                    break;
                default:
                    name = "zv_footer_normal";
                    break;
            }
            textView.setText(ResourceUtil.getString(getContext(), name));
            // Always made visible, which undoes the hiding done by setPullLoadEnable(false).
            textView.setVisibility(View.VISIBLE);
        }
    }
}
