package com.zenvono.pay.activity;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.zenvono.net.SdkEntry;
import com.zenvono.pay.callback.ResponseHandler;
import com.zenvono.pay.utils.LogUtil;
import com.zenvono.pay.view.EmptyView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * 更多游戏：列出推荐的游戏（名称、简介），点击在网页页面打开游戏地址。
 */
public class MoreGameActivity extends BaseActivity implements EmptyView.NetErrorClickListener, AdapterView.OnItemClickListener {

    private ListView listView;
    private EmptyView emptyView;
    private GameAdapter adapter;

    @Override
    public String getAnfanTitle() {
        return getString("zs_more_game_title");
    }

    @Override
    public View onCreateView() {
        View view = inflateViewByXML("activity_list");
        listView = (ListView) findViewByName(view, "lv_list");
        emptyView = (EmptyView) findViewByName(view, "empty_view");
        emptyView.setEmptyText(getString("zs_more_game_empty"));
        emptyView.setNetErrorListener(this);
        listView.setEmptyView(emptyView);
        adapter = new GameAdapter();
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        return view;
    }

    @Override
    protected void initData() {
        loadGames();
    }

    private void loadGames() {
        emptyView.changeEmptyViewState(0);
        SdkEntry.getUserApi().getMoreGames(this, new ResponseHandler(this) {
            @Override
            public void onStart() {
            }

            @Override
            public void onResult(int code, String data) {
                List<JSONObject> items = code == 1 ? parseArray(data) : null;
                if (items == null) {
                    showShortToast(code == 1 ? getString("af_json_error") : data);
                    emptyView.changeEmptyViewState(1);
                    return;
                }
                adapter.setData(items);
                emptyView.changeEmptyViewState(items.isEmpty() ? 3 : 2);
            }

            @Override
            public void onError(int code, String msg) {
                LogUtil.i(getTag(), "获取更多游戏失败：" + msg);
                emptyView.changeEmptyViewState(1);
            }
        });
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        JSONObject game = adapter.getItem(position);
        String url = game.optString("url");
        if (TextUtils.isEmpty(url)) {
            showShortToast(getString("zs_more_game_no_url"));
            return;
        }
        Intent intent = new Intent(this, WebActivity.class);
        intent.putExtra("url", url);
        intent.putExtra("title", game.optString("name"));
        startActivity(intent);
    }

    @Override
    public void onNetErrorClick(View view) {
        loadGames();
    }

    /**
     * 回复的 data 是 JSON 数组；空串视为空列表，格式错误返回 null
     */
    private static List<JSONObject> parseArray(String data) {
        List<JSONObject> items = new ArrayList<>();
        if (TextUtils.isEmpty(data)) {
            return items;
        }
        try {
            JSONArray array = new JSONArray(data);
            for (int i = 0; i < array.length(); i++) {
                items.add(array.getJSONObject(i));
            }
            return items;
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

    private class GameAdapter extends BaseAdapter {

        private List<JSONObject> items = new ArrayList<>();

        void setData(List<JSONObject> items) {
            this.items = items;
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public JSONObject getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = convertView != null ? convertView : inflateViewByXML("item_more_game");
            JSONObject item = getItem(position);
            ((TextView) findViewByName(view, "tv_game_name")).setText(item.optString("name"));
            ((TextView) findViewByName(view, "tv_game_desc")).setText(item.optString("desc"));
            return view;
        }
    }
}
