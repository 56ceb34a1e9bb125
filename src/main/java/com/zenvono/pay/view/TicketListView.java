/*
 * A ListView that owns its list of coupons and a private adapter. setTicketData copies the given
 * list into the owned one and notifies the adapter. Each row is inflated from item_ticket by name,
 * or reused when ListView passes a convertView, and then filled with the coupon's name and its
 * formatted value.
 */
package com.zenvono.pay.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.zenvono.pay.entity.Coupon;
import com.zenvono.pay.utils.ResourceUtil;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

/**
 * 说明：代金券列表，每行显示面值（如 ¥5）与名称。没有头部，position 即列表下标。
 */
public class TicketListView extends ListView {

    /**
     * An owned copy, so later changes to the caller's list do not reach the rows until
     * setTicketData is called again.
     */
    private final List<Coupon> tickets = new ArrayList<>();
    private final TicketAdapter adapter = new TicketAdapter();

    public TicketListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setAdapter(adapter);
    }

    public void setTicketData(List<Coupon> data) {
        tickets.clear();
        // Null clears the list and leaves zero rows.
        if (data != null) {
            tickets.addAll(data);
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * 5.0 显示为 ¥5，5.5 显示为 ¥5.5
     */
    private String formatValue(double value) {
        // String.valueOf gives the double's shortest decimal text, so BigDecimal sees 5.5 rather
        // than its binary expansion. stripTrailingZeros turns 5.0 into 5, and toPlainString then
        // prints 10.0 as 10 instead of 1E+1.
        String number = new BigDecimal(String.valueOf(value)).stripTrailingZeros().toPlainString();
        // zv_money is used as a format pattern that takes the number string as its one argument.
        return String.format(ResourceUtil.getString(getContext(), "zv_money"), number);
    }

    private class TicketAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return tickets.size();
        }

        @Override
        public Coupon getItem(int position) {
            return tickets.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The row position doubles as the item id.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            Context context = getContext();
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(ResourceUtil.getLayoutId(context, "item_ticket"), parent, false);
            }
            Coupon coupon = getItem(position);
            // Both text views are looked up by name on every bind; no holder is kept on the row.
            TextView nameText = convertView.findViewById(ResourceUtil.getId(context, "tv_ticket_name"));
            TextView valueText = convertView.findViewById(ResourceUtil.getId(context, "tv_ticket_value"));
            nameText.setText(coupon.getName());
            valueText.setText(formatValue(coupon.getValue()));
            return convertView;
        }
    }
}
