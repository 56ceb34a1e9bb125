/*
 * Shows the pay records list through the list base class. Each row shows goods name, order id,
 * fee, time and status, and the status text is colored by whether it means paid.
 */
package com.zenvono.pay.activity;

import android.graphics.Color;
import android.view.View;
import android.widget.TextView;

import com.zenvono.net.SdkEntry;
import com.zenvono.pay.callback.ResponseHandler;
import com.zenvono.pay.utils.CommonUtil;

import org.json.JSONObject;

/**
 * 充值记录：列出订单（商品、订单号、金额、时间、支付状态）。
 */
public class PayRecordActivity extends ServerListActivity {

    @Override
    public String getAnfanTitle() {
        return getString("zs_record_title");
    }

    @Override
    protected String getEmptyText() {
        return getString("zs_record_empty");
    }

    @Override
    protected String getItemLayout() {
        return "item_pay_record";
    }

    @Override
    protected void request(ResponseHandler handler) {
        SdkEntry.getUserApi().getPayRecords(this, handler);
    }

    @Override
    protected void bindItem(View view, JSONObject item) {
        // The status is shown exactly as the server sends it.
        String status = item.optString("status");
        // A missing or zero time gives 0, and the time label below is then left blank.
        long time = item.optLong("time");
        ((TextView) findViewByName(view, "tv_goods_name")).setText(item.optString("goods_name"));
        ((TextView) findViewByName(view, "tv_order_id")).setText(String.format(getString("zs_record_order"), item.optString("order_id")));
        ((TextView) findViewByName(view, "tv_fee")).setText(String.format(getString("zs_record_fee"), item.optString("fee")));
        ((TextView) findViewByName(view, "tv_time")).setText(time > 0 ? CommonUtil.formatDate(time) : "");
        // Green is used only when the status equals the zs_record_paid resource text exactly. Any
        // other value, including an empty one, is grey.
        TextView statusText = (TextView) findViewByName(view, "tv_status");
        statusText.setText(status);
        // 已支付显示绿色，其他状态灰色
        statusText.setTextColor(getString("zs_record_paid").equals(status)
                ? Color.parseColor("#06BE77") : Color.parseColor("#888888"));
    }
}
