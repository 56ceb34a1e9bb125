package com.zenvono.pay.activity;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.zenvono.net.SdkEntry;
import com.zenvono.pay.callback.ResponseHandler;
import com.zenvono.pay.utils.CommonUtil;
import com.zenvono.pay.utils.LogUtil;
import com.zenvono.pay.utils.ResourceUtil;
import com.zenvono.pay.view.EmptyView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * 游戏礼包：列出领到的礼包（名称、内容、礼包码），点"复制"把礼包码复制到剪贴板。
 */
public class GameGiftBagActivity extends BaseActivity implements EmptyView.NetErrorClickListener {

    private ListView listView;
    private EmptyView emptyView;
    private GiftAdapter adapter;

    @Override
    public String getAnfanTitle() {
        return getString("zs_gift_title");
    }

    @Override
    public View onCreateView() {
        View view = inflateViewByXML("activity_list");
        listView = (ListView) findViewByName(view, "lv_list");
        emptyView = (EmptyView) findViewByName(view, "empty_view");
        emptyView.setEmptyText(getString("zs_gift_empty"));
        emptyView.setNetErrorListener(this);
        listView.setEmptyView(emptyView);
        adapter = new GiftAdapter();
        listView.setAdapter(adapter);
        return view;
    }

    @Override
    protected void initData() {
        loadGifts();
    }

    private void loadGifts() {
        emptyView.changeEmptyViewState(0);
        SdkEntry.getUserApi().getGifts(this, new ResponseHandler(this) {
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
                LogUtil.i(getTag(), "获取礼包失败：" + msg);
                emptyView.changeEmptyViewState(1);
            }
        });
    }

    @Override
    protected void onMyClick(View v) {
        // 列表项里的"复制"按钮，tag 是礼包码
        if (v.getId() == ResourceUtil.getId(this, "btn_copy")) {
            String code = (String) v.getTag();
            if (!TextUtils.isEmpty(code)) {
                CommonUtil.copyText(code, this);
                showShortToast(getString("zs_gift_copied"));
            }
        }
    }

    @Override
    public void onNetErrorClick(View view) {
        loadGifts();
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

    private class GiftAdapter extends BaseAdapter {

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
            View view = convertView != null ? convertView : inflateViewByXML("item_gift");
            JSONObject item = getItem(position);
            String code = item.optString("code");
            ((TextView) findViewByName(view, "tv_gift_name")).setText(item.optString("name"));
            ((TextView) findViewByName(view, "tv_gift_content")).setText(item.optString("content"));
            ((TextView) findViewByName(view, "tv_gift_code")).setText(String.format(getString("zs_gift_code"), code));
            View copyButton = findViewByName(view, "btn_copy");
            copyButton.setTag(code);
            copyButton.setEnabled(!TextUtils.isEmpty(code));
            copyButton.setOnClickListener(GameGiftBagActivity.this);
            return view;
        }
    }
}
