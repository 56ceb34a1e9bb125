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
import com.zenvono.pay.view.EmptyView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的消息：列出服务器上的消息（标题、内容、时间），未读的标题前有红点。
 */
public class MessageActivity extends BaseActivity implements EmptyView.NetErrorClickListener {

    private ListView listView;
    private EmptyView emptyView;
    private MessageAdapter adapter;

    @Override
    public String getAnfanTitle() {
        return getString("zs_message_title");
    }

    @Override
    public View onCreateView() {
        View view = inflateViewByXML("activity_list");
        listView = (ListView) findViewByName(view, "lv_list");
        emptyView = (EmptyView) findViewByName(view, "empty_view");
        emptyView.setEmptyText(getString("zs_message_empty"));
        emptyView.setNetErrorListener(this);
        listView.setEmptyView(emptyView);
        adapter = new MessageAdapter();
        listView.setAdapter(adapter);
        return view;
    }

    @Override
    protected void initData() {
        loadMessages();
    }

    private void loadMessages() {
        emptyView.changeEmptyViewState(0);
        SdkEntry.getUserApi().getMessages(this, new ResponseHandler(this) {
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
                LogUtil.i(getTag(), "获取消息失败：" + msg);
                emptyView.changeEmptyViewState(1);
            }
        });
    }

    @Override
    public void onNetErrorClick(View view) {
        loadMessages();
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

    private class MessageAdapter extends BaseAdapter {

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
            View view = convertView != null ? convertView : inflateViewByXML("item_message");
            JSONObject item = getItem(position);
            long time = item.optLong("time");
            ((TextView) findViewByName(view, "tv_title")).setText(item.optString("title"));
            ((TextView) findViewByName(view, "tv_content")).setText(item.optString("content"));
            ((TextView) findViewByName(view, "tv_time")).setText(time > 0 ? CommonUtil.formatDate(time) : "");
            findViewByName(view, "iv_unread").setVisibility(item.optBoolean("read") ? View.GONE : View.VISIBLE);
            return view;
        }
    }
}
