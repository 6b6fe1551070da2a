/*
 * Renders order rows by passing every getView call to OrderLineListAdapter's static getView with
 * this adapter's context, item list and inflater, so recycling and binding happen there.
 */
package com.garsadex.pocket.subscribe.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.garsadex.pocket.crm_order.display.CrmOrderListAdapters.OrderLineListAdapter;

import java.util.List;

/**
 * 订单adapter
 *
 */
public class OrderAdapter extends AbstractSubscribeAdapter {

    public OrderAdapter(Context context, List<Object> items2) {
        super(context, items2);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        return OrderLineListAdapter.getView(context, items2, position, convertView, parent, inflater, 4);
    }
}
