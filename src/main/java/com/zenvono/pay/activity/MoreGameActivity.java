/*
 * Shows the more-games list through the list base class and also listens for row taps. A tap opens
 * the row's url in WebActivity, with the game name as the title; a row without a url only shows a
 * toast.
 */
package com.zenvono.pay.activity;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.zenvono.net.SdkEntry;
import com.zenvono.pay.callback.ResponseHandler;

import org.json.JSONObject;

/**
 * 更多游戏：列出推荐的游戏（名称、简介），点击在网页页面打开游戏地址。
 */
public class MoreGameActivity extends ServerListActivity implements AdapterView.OnItemClickListener {

    @Override
    public String getAnfanTitle() {
        return getString("zs_more_game_title");
    }

    @Override
    protected String getEmptyText() {
        return getString("zs_more_game_empty");
    }

    @Override
    protected String getItemLayout() {
        return "item_more_game";
    }

    @Override
    protected void request(ResponseHandler handler) {
        SdkEntry.getUserApi().getMoreGames(this, handler);
    }

    @Override
    public View onCreateView() {
        // listView is ready only after super.onCreateView, so the click listener is set after that
        // call.
        View view = super.onCreateView();
        listView.setOnItemClickListener(this);
        return view;
    }

    @Override
    protected void bindItem(View view, JSONObject item) {
        ((TextView) findViewByName(view, "tv_game_name")).setText(item.optString("name"));
        ((TextView) findViewByName(view, "tv_game_desc")).setText(item.optString("desc"));
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The base class maps the tapped position back to that row's JSON object.
        JSONObject game = getItem(position);
        String url = game.optString("url");
        // optString gives an empty string for a missing url, which stops here with a toast instead
        // of opening an empty page.
        if (TextUtils.isEmpty(url)) {
            showShortToast(getString("zs_more_game_no_url"));
            return;
        }
        // Only url and title are passed, with no pay-result index, unlike the recharge page.
        Intent intent = new Intent(this, WebActivity.class);
        intent.putExtra("url", url);
        intent.putExtra("title", game.optString("name"));
        startActivity(intent);
    }
}
