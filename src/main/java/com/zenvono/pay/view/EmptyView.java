/*
 * A placeholder for a list that inflates view_empty and shows one of three child layouts, chosen
 * by an integer state. changeEmptyViewState stores the state and sets each child's visibility. It
 * also shows or hides the whole view for states 1 to 3. A click anywhere on the view reaches the
 * retry listener only in the network-error state.
 */
package com.zenvono.pay.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.zenvono.pay.utils.ResourceUtil;

/**
 * 说明：列表的空页面。状态 0 加载中，1 网络错误（点击重试），2 有数据（隐藏自己），3 暂无数据。
 * 状态 0 不改变可见性：列表已有数据时加载下一页不会盖住列表。
 */
public class EmptyView extends FrameLayout {

    public static final int STATE_LOADING = 0;
    public static final int STATE_NET_ERROR = 1;
    public static final int STATE_HAS_DATA = 2;
    public static final int STATE_EMPTY = 3;

    private View loadingLayout;
    private View netErrorView;
    private View emptyLayout;
    private TextView emptyText;
    private NetErrorClickListener netErrorListener;
    /**
     * Read by the click handler; changed only through changeEmptyViewState.
     */
    private int state = STATE_LOADING;

    public EmptyView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(ResourceUtil.getLayoutId(context, "view_empty"), this, true);
        loadingLayout = findViewById(ResourceUtil.getId(context, "ll_empty_loading"));
        netErrorView = findViewById(ResourceUtil.getId(context, "tv_empty_net_error"));
        emptyLayout = findViewById(ResourceUtil.getId(context, "ll_empty_none"));
        emptyText = findViewById(ResourceUtil.getId(context, "tv_empty_text"));
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clicks in any other state, or with no listener set, do nothing.
                if (state == STATE_NET_ERROR && netErrorListener != null) {
                    netErrorListener.onNetErrorClick(v);
                }
            }
        });
        // Starts in the loading state, so the loading layout shows before the first result
        // arrives.
        changeEmptyViewState(STATE_LOADING);
    }

    public void changeEmptyViewState(int state) {
        this.state = state;
        // Each child is visible only in its own state. In state 2 all three are gone. A value
        // outside 0 to 3 hides every child and leaves the view's own visibility unchanged.
        loadingLayout.setVisibility(state == STATE_LOADING ? View.VISIBLE : View.GONE);
        netErrorView.setVisibility(state == STATE_NET_ERROR ? View.VISIBLE : View.GONE);
        emptyLayout.setVisibility(state == STATE_EMPTY ? View.VISIBLE : View.GONE);
        // Trace: after 1 and then 2 the view is gone; a following 0 only swaps the children, so
        // the view stays gone until a 1 or a 3.
        if (state == STATE_HAS_DATA) {
            setVisibility(View.GONE);
        } else if (state == STATE_NET_ERROR || state == STATE_EMPTY) {
            setVisibility(View.VISIBLE);
        }
    }

    /**
     * 空页面显示“暂无” + text
     */
    public void setEmptyText(String text) {
        emptyText.setText(text);
    }

    public void setNetErrorListener(NetErrorClickListener listener) {
        this.netErrorListener = listener;
    }

    public interface NetErrorClickListener {
        void onNetErrorClick(View view);
    }
}
