package com.zenvono.pay.activity;

import android.graphics.Color;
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
 * 充值记录：列出订单（商品、订单号、金额、时间、支付状态）。
 */
public class PayRecordActivity extends BaseActivity implements EmptyView.NetErrorClickListener {

    private ListView listView;
    private EmptyView emptyView;
    private RecordAdapter adapter;

    @Override
    public String getAnfanTitle() {
        return getString("zs_record_title");
    }

    @Override
    public View onCreateView() {
        View view = inflateViewByXML("activity_list");
        listView = (ListView) findViewByName(view, "lv_list");
        emptyView = (EmptyView) findViewByName(view, "empty_view");
        emptyView.setEmptyText(getString("zs_record_empty"));
        emptyView.setNetErrorListener(this);
        listView.setEmptyView(emptyView);
        adapter = new RecordAdapter();
        listView.setAdapter(adapter);
        return view;
    }

    @Override
    protected void initData() {
        loadRecords();
    }

    private void loadRecords() {
        emptyView.changeEmptyViewState(0);
        SdkEntry.getUserApi().getPayRecords(this, new ResponseHandler(this) {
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
                LogUtil.i(getTag(), "获取充值记录失败：" + msg);
                emptyView.changeEmptyViewState(1);
            }
        });
    }

    @Override
    public void onNetErrorClick(View view) {
        loadRecords();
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

    private class RecordAdapter extends BaseAdapter {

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
            View view = convertView != null ? convertView : inflateViewByXML("item_pay_record");
            JSONObject item = getItem(position);
            String status = item.optString("status");
            long time = item.optLong("time");
            ((TextView) findViewByName(view, "tv_goods_name")).setText(item.optString("goods_name"));
            ((TextView) findViewByName(view, "tv_order_id")).setText(String.format(getString("zs_record_order"), item.optString("order_id")));
            ((TextView) findViewByName(view, "tv_fee")).setText(String.format(getString("zs_record_fee"), item.optString("fee")));
            ((TextView) findViewByName(view, "tv_time")).setText(time > 0 ? CommonUtil.formatDate(time) : "");
            TextView statusText = (TextView) findViewByName(view, "tv_status");
            statusText.setText(status);
            // 已支付显示绿色，其他状态灰色
            statusText.setTextColor(getString("zs_record_paid").equals(status)
                    ? Color.parseColor("#06BE77") : Color.parseColor("#888888"));
            return view;
        }
    }
}
