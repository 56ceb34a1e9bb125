/*
 * Lists CardInfo coupons. setData copies the given list into its own list. getView fills each row
 * through a ViewHolder cached in the row's tag, showing the name, the amount rounded to a whole
 * number, and either a permanent label or a formatted end date. Layout, view ids and strings are
 * looked up by name through ResourceUtil.
 */
package com.zenvono.pay.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zenvono.pay.entity.CardInfo;
import com.zenvono.pay.utils.CommonUtil;
import com.zenvono.pay.utils.ResourceUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 说明：我的卡券列表，每行显示名称、面额（¥ + 取整）与有效期
 */
public class CardAdapter extends BaseAdapter {

    private final Context context;
    /**
     * setData clears and refills this list, so later changes to the caller's list do not reach the
     * rows until setData is called again.
     */
    private final List<CardInfo> cards = new ArrayList<>();

    public CardAdapter(Context context) {
        this.context = context;
    }

    public void setData(List<CardInfo> data) {
        cards.clear();
        // A null argument simply clears all rows.
        if (data != null) {
            cards.addAll(data);
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return cards.size();
    }

    @Override
    public CardInfo getItem(int position) {
        return cards.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            // The name lookups run only when a new row view is inflated; recycled views carry
            // their holder in the tag.
            convertView = LayoutInflater.from(context).inflate(ResourceUtil.getLayoutId(context, "item_card"), parent, false);
            holder = new ViewHolder();
            holder.nameText = convertView.findViewById(ResourceUtil.getId(context, "tv_card_name"));
            holder.amountText = convertView.findViewById(ResourceUtil.getId(context, "tv_card_amount"));
            holder.validityText = convertView.findViewById(ResourceUtil.getId(context, "tv_card_validity"));
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        CardInfo card = getItem(position);
        holder.nameText.setText(card.getName());
        // Math.round rounds to the nearest whole number, with halves rounding up: 9.5 shows as 10
        // and 9.49 as 9, and the result is inserted into the zv_money format.
        holder.amountText.setText(String.format(ResourceUtil.getString(context, "zv_money"),
                String.valueOf(Math.round(card.getAmount()))));
        // Both branches set the validity text, so a recycled row never keeps another card's date.
        if (card.isPermanent()) {
            holder.validityText.setText(ResourceUtil.getString(context, "zv_card_permanent"));
        } else {
            holder.validityText.setText(String.format(ResourceUtil.getString(context, "zv_card_validity"),
                    CommonUtil.formatDate(card.getEndTime())));
        }
        return convertView;
    }

    private static class ViewHolder {
        TextView nameText;
        TextView amountText;
        TextView validityText;
    }
}
