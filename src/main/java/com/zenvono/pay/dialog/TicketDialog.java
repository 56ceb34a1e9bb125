/*
 * Lists coupons in a TicketListView and reports the one the user taps to a listener set through
 * setListener. The list view is inflated and filled in the constructor and attached as content
 * only in onCreate, where CommonUtil then adjusts the window.
 */
package com.zenvono.pay.dialog;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.zenvono.pay.entity.Coupon;
import com.zenvono.pay.utils.CommonUtil;
import com.zenvono.pay.utils.DensityUtil;
import com.zenvono.pay.utils.LogUtil;
import com.zenvono.pay.utils.ResourceUtil;
import com.zenvono.pay.view.TicketListView;

import java.util.List;

public class TicketDialog extends BaseDialog implements AdapterView.OnItemClickListener {

    private TicketListView ticketList;
    private List<Coupon> tickets;
    private OnTicketSelectedListener listener;
    private Context context;

    public TicketDialog(Context context, List<Coupon> tickets) {
        super(context);
        this.context = context;
        this.tickets = tickets;
        // The root of the "dialog_ticket" layout must be a TicketListView for this cast; 10 dp of
        // side padding is then added.
        this.ticketList = (TicketListView) ResourceUtil.inflateLayout(context, "dialog_ticket");
        this.ticketList.setPadding(DensityUtil.dip2px(context, 10), 0, DensityUtil.dip2px(context, 10), 0);
        this.ticketList.setTicketData(this.tickets);
        this.ticketList.setOnItemClickListener(this);
        LogUtil.e("dia", this.ticketList.toString());
        setCanceledOnTouchOutside(true);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ticketList);
        CommonUtil.adjustDialogWindow(context, this);
    }

    public interface OnTicketSelectedListener {
        void onTicketSelected(Coupon coupon);
    }

    /**
     * Returns the dialog so the call can be chained after the constructor.
     */
    public TicketDialog setListener(OnTicketSelectedListener listener) {
        this.listener = listener;
        return this;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // position indexes the same list given to setTicketData, and setListener must have been
        // called before a row can be tapped. A tap doesn't close the dialog, which is left to the
        // listener or to an outside touch.
        Coupon coupon = tickets.get(position);
        listener.onTicketSelected(coupon);
    }
}
