/*
 * Shows a server-supplied JSON array as a list. load() switches the empty view to loading and
 * calls the subclass's request with a handler. On a code-1 reply the handler parses the data into
 * JSONObject rows, which the inner adapter passes to the subclass's bindItem. Subclasses supply
 * the empty text, the row layout name, the request and the row binding. The empty view tracks the
 * loading, empty, has-data and error states, and clicking it in the error state runs load() again
 * through onNetErrorClick.
 */
package com.zenvono.pay.activity;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.zenvono.pay.callback.ResponseHandler;
import com.zenvono.pay.utils.LogUtil;
import com.zenvono.pay.view.EmptyView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * 列表页：向服务器取一个 JSON 数组显示出来；空列表显示空视图，请求失败时点击空视图重试。
 * 消息、礼包、充值记录、更多游戏共用。
 */
public abstract class ServerListActivity extends BaseActivity implements EmptyView.NetErrorClickListener {

    protected ListView listView;
    private EmptyView emptyView;
    /**
     * Each successful load replaces this list outright rather than changing it; the adapter always
     * reads whichever list is current.
     */
    private List<JSONObject> items = new ArrayList<>();

    private final BaseAdapter adapter = new BaseAdapter() {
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
            // Recycled rows are reused as they are, so bindItem must set every field it touches or
            // values from another row remain.
            View view = convertView != null ? convertView : inflateViewByXML(getItemLayout());
            bindItem(view, getItem(position));
            return view;
        }
    };

    /**
     * 空视图“暂无”后面的文字
     */
    protected abstract String getEmptyText();

    protected abstract String getItemLayout();

    /**
     * 发出列表请求
     */
    protected abstract void request(ResponseHandler handler);

    protected abstract void bindItem(View view, JSONObject item);

    @Override
    public View onCreateView() {
        View view = inflateViewByXML("activity_list");
        listView = (ListView) findViewByName(view, "lv_list");
        emptyView = (EmptyView) findViewByName(view, "empty_view");
        emptyView.setEmptyText(getEmptyText());
        emptyView.setNetErrorListener(this);
        // The ListView hides itself and shows emptyView whenever the adapter is empty, which also
        // covers the loading and error states before any rows exist.
        listView.setEmptyView(emptyView);
        listView.setAdapter(adapter);
        return view;
    }

    @Override
    protected void initData() {
        load();
    }

    private void load() {
        emptyView.changeEmptyViewState(EmptyView.STATE_LOADING);
        request(new ResponseHandler(this) {
            @Override
            public void onStart() {
            }

            @Override
            public void onResult(int code, String data) {
                // Only code 1 counts as success; for any other code the list stays null and data
                // itself is shown as the toast text. A code-1 reply that is not a JSON array of
                // objects also gives null, and the parse-error string is shown instead. For
                // example, code 1 with "[]" gives an empty list and the empty state, while code 1
                // with "{" gives null and the error state.
                List<JSONObject> list = code == 1 ? parseArray(data) : null;
                if (list == null) {
                    showShortToast(code == 1 ? getString("af_json_error") : data);
                    emptyView.changeEmptyViewState(EmptyView.STATE_NET_ERROR);
                    return;
                }
                // On failure this assignment is skipped, so rows from an earlier successful load
                // stay listed under the error state.
                items = list;
                adapter.notifyDataSetChanged();
                emptyView.changeEmptyViewState(list.isEmpty() ? EmptyView.STATE_EMPTY : EmptyView.STATE_HAS_DATA);
            }

            @Override
            public void onError(int code, String msg) {
                LogUtil.i(getTag(), "获取列表失败：" + msg);
                emptyView.changeEmptyViewState(EmptyView.STATE_NET_ERROR);
            }
        });
    }

    @Override
    public void onNetErrorClick(View view) {
        load();
    }

    /**
     * Same lookup as the adapter's getItem; position must be within 0 to count-1 or the list
     * throws.
     */
    protected JSONObject getItem(int position) {
        return items.get(position);
    }

    /**
     * 回复的 data 是 JSON 数组；空串视为空列表，格式错误返回 null
     */
    private static List<JSONObject> parseArray(String data) {
        // Null or empty data returns an empty list, not null, so the caller shows the empty state
        // rather than the error state. A JSONException from the array itself or from an element
        // that is not an object discards everything parsed so far.
        List<JSONObject> list = new ArrayList<>();
        if (TextUtils.isEmpty(data)) {
            return list;
        }
        try {
            JSONArray array = new JSONArray(data);
            for (int i = 0; i < array.length(); i++) {
                list.add(array.getJSONObject(i));
            }
            return list;
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }
}
